/*
 * Describes collage layouts that Gson decodes from JSON: a root list of groups, each with an int
 * Size and a list of lists of cells. Each cell carries sizes, a margin list, a boolean flag,
 * orientation, weights and two int ids. The classes only store these values. Nothing checks that
 * Size matches the number of inner lists, that parentId equals some cell's id, or that weights
 * relate to weightSum.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * POJO class representing the collage configuration.
 *
 * <p>Top-level wrapper containing all collage layout groups.
 */
public class CollageConfig {

    // ── Fields ─────────────────────────────────────────────────────────────

    @SerializedName("Collage")
    private List<CollageGroup> Collage;

    // ── Nested models ──────────────────────────────────────────────────────

    /**
     * A collage layout group of a given size.
     */
    public static class CollageGroup {

        /**
         * Two levels of JSON arrays: the outer list holds inner lists, and each inner list holds
         * CollageCell objects. An empty inner array yields an empty list, while a missing key
         * yields null for the whole field.
         */
        @SerializedName("Array")
        private List<List<CollageCell>> Array;

        @SerializedName("Size")
        private int Size;

        // ── Nested: individual collage cell ────────────────────────────

        public static class CollageCell {

            /**
             * Read from a JSON boolean and left false when the key is absent. Its getter is named
             * isCMask, the usual form for a boolean property.
             */
            @SerializedName("cMask")
            private boolean cMask;

            @SerializedName("height")
            private int height;

            @SerializedName("id")
            private int id;

            /**
             * Gson reads each JSON number in this array as a Double, so a JSON 4 arrives as 4.0.
             * The code does not fix how many values the list holds.
             */
            @SerializedName("margin")
            private List<Double> margin;

            @SerializedName("orientation")
            private int orientation;

            /**
             * Plain int with no lookup here that turns it into a cell reference. A missing key
             * gives 0.
             */
            @SerializedName("parentId")
            private int parentId;

            /**
             * weight and weightSum are stored independently, and no ratio is computed. For
             * example, with weight 1 and weightSum 3, the class just keeps 1 and 3.
             */
            @SerializedName("weight")
            private int weight;

            @SerializedName("weightSum")
            private int weightSum;

            @SerializedName("width")
            private int width;

            // ── Getters ──────────────────────────────────────────────

            public boolean isCMask() {
                return cMask;
            }

            public int getHeight() {
                return height;
            }

            public int getId() {
                return id;
            }

            public List<Double> getMargin() {
                return margin;
            }

            public int getOrientation() {
                return orientation;
            }

            public int getParentId() {
                return parentId;
            }

            public int getWeight() {
                return weight;
            }

            public int getWeightSum() {
                return weightSum;
            }

            public int getWidth() {
                return width;
            }

            // ── Setters ──────────────────────────────────────────────

            public void setCMask(boolean cMask) {
                this.cMask = cMask;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setMargin(List<Double> margin) {
                this.margin = margin;
            }

            public void setOrientation(int orientation) {
                this.orientation = orientation;
            }

            public void setParentId(int parentId) {
                this.parentId = parentId;
            }

            public void setWeight(int weight) {
                this.weight = weight;
            }

            public void setWeightSum(int weightSum) {
                this.weightSum = weightSum;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }

        // ── Getters ──────────────────────────────────────────────────────────

        public List<List<CollageCell>> getArray() {
            // Returns the live nested lists, so changes made through them alter this group
            // directly.
            return Array;
        }

        public int getSize() {
            return Size;
        }

        // ── Setters ─────────────────────────────────────────────────────────

        public void setArray(List<List<CollageCell>> array) {
            this.Array = array;
        }

        public void setSize(int size) {
            this.Size = size;
        }
    }

    // ── Top-level getters ────────────────────────────────────────────────────

    public List<CollageGroup> getCollage() {
        return Collage;
    }

    // ── Top-level setters ────────────────────────────────────────────────────

    public void setCollage(List<CollageGroup> collage) {
        // Stores the given list reference without copying, and null is accepted.
        this.Collage = collage;
    }
}
