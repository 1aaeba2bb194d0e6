/*
 * Checks what happens each time a template opens in the editor: openings are counted in the
 * apprater preferences, AdsApplication counts the interstitials shown, and on the third counted
 * opening the rate prompt appears in place of one interstitial. openTemplate builds the editor
 * with the template extras, and ratingDialog picks out the prompt by comparing the shown-dialog
 * count from before the opening and by matching the message text. Once dontshowagain is set, or
 * while the device is offline, no prompt appears.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rating prompt or interstitial when a template opens in the editor. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private SharedPreferences rater() {
        // The preferences file the prompt logic keeps; tests read and seed launch_count and
        // dontshowagain here.
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /** Opens a template the way the template list does. */
    private ActivityEdit openTemplate() {
        // Source TEMPLATES, the template id and its archive URL, as the template list sends them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("IMAGE", "TEMPLATES")
                .putExtra("TEMPLATEID", "t1")
                .putExtra("CARDURL", "http://127.0.0.1:1/templates/t1.zip");
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /** The rating dialog this opening showed, or null. */
    private AlertDialog ratingDialog(ActivityEdit edit, int dialogsBefore) {
        // No new dialog since dialogsBefore, or a latest dialog that is not an AlertDialog, means
        // this opening showed no prompt; comparing counts keeps a prompt left from an earlier
        // opening from being picked up.
        if (ShadowDialog.getShownDialogs().size() == dialogsBefore
                || !(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            return null;
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Other AlertDialogs may be shown, so only one whose message equals rate_message and that
        // is still showing counts as the prompt.
        boolean rating = message != null
                && edit.getString(R.string.rate_message).equals(message.getText().toString());
        return rating && dialog.isShowing() ? dialog : null;
    }

    /** Opens a template and returns the rating dialog it showed, or null. */
    private AlertDialog openAndGetRating() {
        int before = ShadowDialog.getShownDialogs().size();
        ActivityEdit edit = openTemplate();
        return ratingDialog(edit, before);
    }

    @Test
    public void earlyOpeningsShowTheInterstitialThenTheRatingPromptOnce() {
        AdsApplication app = (AdsApplication) RuntimeEnvironment.getApplication();
        assertNull(openAndGetRating());
        // "edit_templates" then "edit"
        assertEquals(2, app.interstitialCount);
        // First opening: two interstitials and launch_count 1; the second brings the interstitials
        // to four. The third shows the prompt, adds only one interstitial (five) and sets
        // dontshowagain as the prompt appears, before any answer.
        assertEquals(1, rater().getLong("launch_count", 0));
        assertNull(openAndGetRating());
        assertEquals(4, app.interstitialCount);

        int before = ShadowDialog.getShownDialogs().size();
        ActivityEdit third = openTemplate();
        AlertDialog dialog = ratingDialog(third, before);
        assertTrue(dialog != null);
        assertEquals(5, app.interstitialCount);
        assertTrue(rater().getBoolean("dontshowagain", false));

        // The positive answer opens the app's store page
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(third).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + third.getPackageName(), store.getDataString());

        // With dontshowagain set, the fourth opening is back to two interstitials, seven in all,
        // and shows no prompt.
        assertNull(openAndGetRating());
        assertEquals(7, app.interstitialCount);
    }

    @Test
    public void dontShowAgainStopsThePromptWhateverTheCount() {
        // Even with a count of 10 no prompt appears once dontshowagain is true; edit is the last
        // interstitial screen and the count stays at 2.
        rater().edit().putLong("launch_count", 10).putBoolean("dontshowagain", true).commit();
        assertNull(openAndGetRating());
        AdsApplication app = (AdsApplication) RuntimeEnvironment.getApplication();
        assertEquals("edit", app.interstitialScreen);
        assertEquals(2, app.interstitialCount);
    }

    @Test
    public void offlineOpeningNeitherCountsNorPrompts() {
        // A stored count of 2 would make the next counted opening the prompt one, yet offline
        // launch_count stays 2, dontshowagain stays false and only one interstitial is shown.
        rater().edit().putLong("launch_count", 2).commit();
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertNull(openAndGetRating());
        assertEquals(1, ((AdsApplication) RuntimeEnvironment.getApplication()).interstitialCount);
        assertEquals(2, rater().getLong("launch_count", 0));
        assertFalse(rater().getBoolean("dontshowagain", false));
    }
}
