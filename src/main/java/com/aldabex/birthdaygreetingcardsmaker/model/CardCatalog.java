/*
 * Mirrors a JSON catalog that Gson decodes into three nested levels: the root list of categories,
 * each category's list of card entries, and each entry's list of frame slots. Data is reached
 * top-down through getCards(), then getCards_details(), then getFrame(). Each level returns the
 * very lists it holds, so edits made through a getter change the catalog in place. No field is
 * checked or defaulted: a missing key leaves lists, strings and the name map null, and numbers 0.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * POJO class representing the card catalog.
 *
 * <p>Top-level wrapper containing all available card categories.
 */
public class CardCatalog {

    // ── Fields ─────────────────────────────────────────────────────────────

    @SerializedName("cards")
    private List<CardCategory> cards;

    // ── Nested models ──────────────────────────────────────────────────────

    /**
     * A single card category.
     */
    public static class CardCategory {

        /**
         * Gson reads the JSON array under this key into a list of CardEntry. The field is null
         * when the key is absent and an empty list when the array is empty.
         */
        @SerializedName("cards_details")
        private List<CardEntry> cards_details;

        @SerializedName("cat_no")
        private int cat_no;

        @SerializedName("grid")
        private int grid;

        /**
         * This is the only double among the category's numbers. A fractional JSON value is kept
         * intact here, while grid, width and height must hold whole numbers to fit their int
         * fields.
         */
        @SerializedName("grid_hor")
        private double grid_hor;

        @SerializedName("height")
        private int height;

        /**
         * Declared as a concrete HashMap, so Gson builds one with the JSON object's property names
         * as keys and their string values as values. A HashMap keeps no key order, so iterating it
         * need not follow the JSON order.
         */
        @SerializedName("name")
        private java.util.HashMap<String, String> name;

        @SerializedName("thumb")
        private String thumb;

        @SerializedName("width")
        private int width;

        // ── Nested: individual card entry ──────────────────────────────────

        public static class CardEntry {

            /**
             * Plain int read from JSON. Nothing here checks that it is unique within a category.
             */
            @SerializedName("card_no")
            private int card_no;

            @SerializedName("card_path")
            private String card_path;

            /**
             * Each entry owns its own list of FrameSlot objects, read from the JSON array under
             * this key. The list is null when the key is missing.
             */
            @SerializedName("frame")
            private List<FrameSlot> frame;

            @SerializedName("thumb")
            private String thumb;

            // ── Getters ──────────────────────────────────────────────────

            public int getCard_no() {
                return card_no;
            }

            public String getCard_path() {
                return card_path;
            }

            public List<FrameSlot> getFrame() {
                return frame;
            }

            public String getThumb() {
                return thumb;
            }

            // ── Setters ─────────────────────────────────────────────────

            public void setCard_no(int cardNo) {
                this.card_no = cardNo;
            }

            public void setCard_path(String cardPath) {
                this.card_path = cardPath;
            }

            public void setFrame(List<FrameSlot> frame) {
                this.frame = frame;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            // ── Nested: frame slot ──────────────────────────────────────

            public static class FrameSlot {

                /**
                 * These keys are upper-case, and Gson matches names case-sensitively by default.
                 * The JSON must therefore spell HEIGHT, SRNO, WIDTH, X and Y exactly this way, or
                 * the fields stay 0.
                 */
                @SerializedName("HEIGHT")
                private int HEIGHT;

                @SerializedName("SRNO")
                private int SRNO;

                @SerializedName("WIDTH")
                private int WIDTH;

                /**
                 * X and Y are stored as read. Nothing here compares them with the category's width
                 * and height, so a slot may lie outside those bounds.
                 */
                @SerializedName("X")
                private int X;

                @SerializedName("Y")
                private int Y;

                // ── Getters ──────────────────────────────────────────────

                public int getHEIGHT() {
                    return HEIGHT;
                }

                public int getSRNO() {
                    return SRNO;
                }

                public int getWIDTH() {
                    return WIDTH;
                }

                public int getX() {
                    return X;
                }

                public int getY() {
                    return Y;
                }

                // ── Setters ─────────────────────────────────────────────

                public void setHEIGHT(int height) {
                    this.HEIGHT = height;
                }

                public void setSRNO(int srNo) {
                    this.SRNO = srNo;
                }

                public void setWIDTH(int width) {
                    this.WIDTH = width;
                }

                public void setX(int x) {
                    this.X = x;
                }

                public void setY(int y) {
                    this.Y = y;
                }
            }
        }

        // ── Getters ──────────────────────────────────────────────────────────

        public List<CardEntry> getCards_details() {
            // Returns the stored list itself, or null if the key was absent. It is not a copy.
            return cards_details;
        }

        public int getCat_no() {
            return cat_no;
        }

        public int getGrid() {
            return grid;
        }

        public double getGrid_hor() {
            return grid_hor;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Hands out the live map, so a put() made by a caller changes this category's names.
         */
        public java.util.HashMap<String, String> getName() {
            return name;
        }

        public String getThumb() {
            return thumb;
        }

        public int getWidth() {
            return width;
        }

        // ── Setters ─────────────────────────────────────────────────────────

        public void setCards_details(List<CardEntry> cardsDetails) {
            this.cards_details = cardsDetails;
        }

        public void setCat_no(int catNo) {
            this.cat_no = catNo;
        }

        public void setGrid(int grid) {
            this.grid = grid;
        }

        public void setGrid_hor(double gridHor) {
            this.grid_hor = gridHor;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * Keeps the caller's map reference without copying, so later changes to that map show
         * through getName().
         */
        public void setName(java.util.HashMap<String, String> name) {
            this.name = name;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    // ── Top-level getters ────────────────────────────────────────────────────

    public List<CardCategory> getCards() {
        // Returns null rather than an empty list when the decoded JSON had no cards key or after
        // setCards(null).
        return cards;
    }

    // ── Top-level setters ────────────────────────────────────────────────────

    public void setCards(List<CardCategory> cards) {
        this.cards = cards;
    }
}
