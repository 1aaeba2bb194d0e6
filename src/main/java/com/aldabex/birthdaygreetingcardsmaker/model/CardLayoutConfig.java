package com.aldabex.birthdaygreetingcardsmaker.model;

import android.content.Context;

/**
 * Sizes of the editor canvas and of the card image behind it, and the conversions between card
 * image pixels and canvas pixels. A new config is made whenever either size becomes known.
 */
public class CardLayoutConfig {

    private final Context context;
    private final int layoutWidth;
    private final int layoutHeight;
    private final int imageWidth;
    private final int imageHeight;

    private CardLayoutConfig(Context context, int[] layoutSize, int[] imageSize) {
        this.context = context;
        this.layoutWidth = layoutSize[0];
        this.layoutHeight = layoutSize[1];
        this.imageWidth = imageSize[0];
        this.imageHeight = imageSize[1];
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
    public String getColor(int color) {
        return String.format("#%08X", color);
    }

    /**
     * Card image x to canvas x; a zero image width leaves the value as it is.
     */
    public float toCanvasX(float x) {
        return imageWidth == 0 ? x : x * layoutWidth / imageWidth;
    }

    public float toCanvasY(float y) {
        return imageHeight == 0 ? y : y * layoutHeight / imageHeight;
    }

    /**
     * Canvas x to card image x; a zero canvas width leaves the value as it is.
     */
    public float toCardX(float x) {
        return layoutWidth == 0 ? x : x * imageWidth / layoutWidth;
    }

    public float toCardY(float y) {
        return layoutHeight == 0 ? y : y * imageHeight / layoutHeight;
    }
}
