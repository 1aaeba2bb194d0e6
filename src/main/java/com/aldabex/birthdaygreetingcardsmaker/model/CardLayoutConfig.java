/*
 * Holds the editor canvas width and height for other code to read, and formats colour ints as
 * strings. getInstance builds a new object on every call.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

import android.content.Context;

/**
 * Sizes of the editor canvas and of the card image behind it. A new config is made whenever either
 * size becomes known.
 */
public class CardLayoutConfig {

    private final Context context;
    private final int layoutWidth;
    private final int layoutHeight;

    private CardLayoutConfig(Context context, int[] layoutSize, int[] imageSize) {
        this.context = context;
        // layoutSize needs at least two entries, width at index 0 and height at index 1, or this
        // throws ArrayIndexOutOfBoundsException.
        this.layoutWidth = layoutSize[0];
        this.layoutHeight = layoutSize[1];
    }

    /**
     * @param layoutSize canvas width and height
     * @param imageSize  card image width and height
     */
    public static CardLayoutConfig getInstance(Context context, int[] layoutSize, int[] imageSize) {
        return new CardLayoutConfig(context, layoutSize, imageSize);
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * The colour as a "#AARRGGBB" string, the form the entities store.
     */
    public String toColorString(int color) {
        // %08X prints the int as eight upper-case hex digits, zero-padded, alpha first; for
        // example, 0xFFFF0000 gives "#FFFF0000" and 0x80 gives "#00000080".
        return String.format("#%08X", color);
    }
}
