/*
 * Parsed template catalogue. Each category carries per-language titles, the grid and strip column
 * counts, the template size and its templates. Each template points either to a downloadable zip
 * or, when ad is set, to an ad link. Gson fills the fields by their SerializedName keys, and there
 * are no setters.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * POJO class representing the template catalog stored under "TemplateData35".
 */
public class TemplateData {

    @SerializedName("category")
    private List<TemplateCategory> category;

    public List<TemplateCategory> getCategory() { return category; }

    /**
     * A template category: a title per language code, the column counts for the grid and the
     * horizontal strip (a fraction shows part of the next item), and the template size.
     */
    public static class TemplateCategory {

        @SerializedName("name")
        private HashMap<String, String> name;

        @SerializedName("grid")
        private int grid;

        /**
         * A double, so the horizontal strip can show a partial column; for example 2.5 shows two
         * items and half of the third.
         */
        @SerializedName("grid_hor")
        private double grid_hor;

        /**
         * width and height are given once per category, so all of its templates share one size.
         */
        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        @SerializedName("templates")
        private List<Template> templates;

        public HashMap<String, String> getName() { return name; }

        public int getGrid() { return grid; }

        public double getGrid_hor() { return grid_hor; }

        public int getWidth() { return width; }

        public int getHeight() { return height; }

        public List<Template> getTemplates() { return templates; }

        /**
         * One template: its zip at cardurl, or, for an ad entry, a link at adurl.
         */
        public static class Template {

            @SerializedName("id")
            private String id;

            @SerializedName("thumb")
            private String thumb;

            @SerializedName("cardurl")
            private String cardurl;

            @SerializedName("ad")
            private boolean ad;

            @SerializedName("adurl")
            private String adurl;

            public String getId() { return id; }

            public String getThumb() { return thumb; }

            public String getCardurl() { return cardurl; }

            public boolean isAd() { return ad; }

            public String getAdurl() { return adurl; }
        }
    }
}
