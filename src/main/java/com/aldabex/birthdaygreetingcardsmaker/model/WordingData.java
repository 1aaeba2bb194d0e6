/*
 * Parsed wordings for the quotes dialog: Gson fills the categories list by its SerializedName
 * keys, and each category offers its name and the list of wording texts.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Wordings for the quotes dialog, read from assets/Wordings.json: categories, each with a name and
 * its wordings.
 */
public class WordingData {

    @SerializedName("categories")
    private List<WordingCategory> categories;

    public List<WordingCategory> getCategories() {
        return categories;
    }

    public static class WordingCategory {

        @SerializedName("name")
        private String name;

        @SerializedName("wordings")
        private ArrayList<String> wordings;

        public String getName() {
            return name;
        }

        /**
         * Returns the stored list itself, so a caller that changes it changes this category.
         */
        public ArrayList<String> getWordings() {
            return wordings;
        }
    }
}
