package common.promo.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the promotion tracking service: it only writes each click to the log.
 */
public class PromoTracker {

    public PromoTracker(Context context) {
    }

    /** Records a click from the app {@code source} on the promoted {@code target}. */
    public void trackClick(String source, String target) {
        Log.i("PromoTracker", "click " + source + " -> " + target);
    }
}
