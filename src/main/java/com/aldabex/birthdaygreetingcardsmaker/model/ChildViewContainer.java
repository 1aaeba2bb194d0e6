package com.aldabex.birthdaygreetingcardsmaker.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.aldabex.birthdaygreetingcardsmaker.util.AppStorage;

import java.util.List;

/**
 * <p>Top-level container holding a list of {@link ChildView} entries, each
 * representing an overlay image placed on the greeting card canvas.  Each
 * child view stores its position, size, serial number (SRNO), and optional
 * serialised bitmap data for persistence.
 */
public class ChildViewContainer {

    // ── Fields ────────────────────────────────────────────────────────────

    private List<ChildView> IMAGE;

    // ── Getters / Setters ──────────────────────────────────────────────────

    /**
     * Creates a child view for the given URL,
     * populated with a default 100x100 size at position (100,100).
     *
     * @param url the asset URL of the overlay image
     *
     * @return a new {@link ChildView} with default dimensions
     */
    public static ChildView getDefaultChildView(String url) {
        // The defaults below give a 100 by 100 view placed at (100, 100). SRNO, BITMAP and params
        // stay null and id stays 0.
        ChildView ch = new ChildView();
        ch.WIDTH = 100;
        ch.HEIGHT = 100;
        ch.X = 100;
        ch.Y = 100;
        ch.url = url;
        return ch;
    }

    /**
     * Returns the list of child views.
     *
     * @return the child view list
     */
    public List<ChildView> getIMAGE() {
        return IMAGE;
    }

    /**
     * Sets the child view list.
     *
     * @param image the list of child views
     */
    public void setIMAGE(List<ChildView> image) {
        this.IMAGE = image;
    }

    // ── Inner class ───────────────────────────────────────────────────────

    /**
     * Represents a single overlay image placed on the card canvas.
     */
    public static class ChildView implements java.io.Serializable, Cloneable {


        /**
         * Height of the child view.
         */
        private int HEIGHT;

        /**
         * Serial number of the child view.
         */
        private String SRNO;

        /**
         * Width of the child view.
         */
        private int WIDTH;

        /**
         * X coordinate of the child view on the canvas.
         */
        private int X;

        /**
         * Y coordinate of the child view on the canvas.
         */
        private int Y;


        /**
         * Serialised bitmap data (optional).
         */
        private byte[] BITMAP;

        /**
         * URL of the original asset used to create this child view.
         */
        private String url;

        /**
         * The id and params fields are not set by getDefaultChildView; callers assign them
         * afterwards.
         */
        private int id;

        /**
         * Layout params are kept in a holder and not stored directly; getParams and setParams
         * convert between the two.
         */
        LayoutParamsHolder params;

        /**
         * Returns the rendered bitmap for this child view.
         *
         * @param ctx the application context for AppStorage access
         *
         * @return the bitmap, or null if not set
         */
        public Bitmap getBitmap(Context ctx) {
            // The null check avoids calling AppStorage when no bitmap was ever stored.
            if (BITMAP == null) return null;
            return AppStorage.getInstance(ctx).toBitmap(BITMAP);
        }

        /**
         * Returns the height of the child view.
         *
         * @return the height
         */
        public int getHEIGHT() {
            return HEIGHT;
        }

        public int getId() {
            return id;
        }

        public RelativeLayout.LayoutParams getParams() {
            // Returns null until setParams has been called.
            return params == null ? null : params.getLayoutParams();
        }

        /**
         * Returns the serial number of this child view.
         *
         * @return the SRNO value
         */
        public String getSRNO() {
            return SRNO;
        }

        /**
         * Returns the source asset URL.
         *
         * @return the URL string, or null
         */
        public String getUrl() {
            return url;
        }

        /**
         * Returns the width of the child view.
         *
         * @return the width
         */
        public int getWIDTH() {
            return WIDTH;
        }

        /**
         * Returns the X coordinate of the child view.
         *
         * @return the X coordinate
         */
        public int getX() {
            return X;
        }

        /**
         * Returns the Y coordinate of the child view.
         *
         * @return the Y coordinate
         */
        public int getY() {
            return Y;
        }

        /**
         * Serialises and stores the bitmap of this child view.
         *
         * @param ctx the application context for AppStorage access
         * @param bmp the bitmap to serialise
         */
        public void setBitmap(Context ctx, Bitmap bmp) {
            // There is no null check here, unlike getBitmap; a null bitmap is passed straight to
            // AppStorage.toBytes.
            this.BITMAP = AppStorage.getInstance(ctx).toBytes(bmp);
        }

        /**
         * Sets the height for this child view.
         *
         * @param height the height
         */
        public void setHEIGHT(int height) {
            this.HEIGHT = height;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setParams(RelativeLayout.LayoutParams params) {
            // A new holder is created on every call, so a holder shared with a clone is not
            // changed by this call.
            this.params = new LayoutParamsHolder();
            this.params.setLayoutParams(params);
        }

        /**
         * Sets the serial number for this child view.
         *
         * @param SRNO the serial number
         */
        public void setSRNO(String SRNO) {
            this.SRNO = SRNO;
        }

        /**
         * Sets the asset URL for this child view.
         *
         * @param url the URL string
         */
        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Sets the width for this child view.
         *
         * @param width the width
         */
        public void setWIDTH(int width) {
            this.WIDTH = width;
        }

        /**
         * Sets the X coordinate for this child view.
         *
         * @param x the X coordinate
         */
        public void setX(int x) {
            this.X = x;
        }

        /**
         * Sets the Y coordinate for this child view.
         *
         * @param y the Y coordinate
         */
        public void setY(int y) {
            this.Y = y;
        }

        /**
         * super.clone() makes a shallow copy: the BITMAP array and the params holder stay shared
         * with the original until one side replaces them.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        private static final long serialVersionUID = 1L;
    }

    // ── Constants ─────────────────────────────────────────────────────────

    private static final long serialVersionUID = 1L;
}
