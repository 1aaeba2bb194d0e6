/*
 * Counts template openings in the "apprater" preferences. The listener is static, so the one set
 * last through any instance is the one used by the static showRatingPrompt; with none set, nothing
 * is counted or shown.
 */
package com.aldabex.birthdaygreetingcardsmaker.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides, each time a template is opened, between asking for a rating and showing the
 * interstitial: the rating is asked on the LAUNCHES_UNTIL_PROMPT-th opening, unless
 * "dontshowagain" is stored; every other opening shows the interstitial.
 */
public class RatingHelper {

    public static final String PREFS = "apprater";
    public static final String KEY_COUNT = "launch_count";
    public static final String KEY_DONT_SHOW = "dontshowagain";
    public static final int LAUNCHES_UNTIL_PROMPT = 3;

    private static RatingListener ratingListener;

    public interface RatingListener {
        void onShowInterstitial();

        /** The editor lets the listener store the answer ("dontshowagain"). */
        void onShowRate(SharedPreferences.Editor editor);
    }

    public void setRatingListener(RatingListener listener) {
        ratingListener = listener;
    }

    public static void showRatingPrompt(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (ratingListener == null) {
            return;
        }
        if (preferences.getBoolean(KEY_DONT_SHOW, false)) {
            ratingListener.onShowInterstitial();
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // The count is stored before deciding. For example, a stored 2 becomes 3 and asks for the
        // rating, while a stored 0 or 1 gives the interstitial. Any count from 3 up asks again,
        // until the listener stores dontshowagain through the editor.
        long count = preferences.getLong(KEY_COUNT, 0) + 1;
        editor.putLong(KEY_COUNT, count);
        editor.apply();
        if (count >= LAUNCHES_UNTIL_PROMPT) {
            // The same editor is passed on after its apply, so the listener's answer needs its own
            // apply or commit to be saved.
            ratingListener.onShowRate(editor);
        } else {
            ratingListener.onShowInterstitial();
        }
    }
}
