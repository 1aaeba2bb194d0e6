package com.aldabex.birthdaygreetingcardsmaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * POJO class representing the gradient colors configuration.
 *
 * <p>Top-level wrapper containing all gradient definitions.
 */
public class GradientConfig {

    // ── Fields ─────────────────────────────────────────────────────────────

    @SerializedName("Gradient")
    private List<GradientItem> Gradient;

    // ── Nested models ──────────────────────────────────────────────────────

    /**
     * A single gradient definition with its colors and a name.
     */
    public static class GradientItem {

        /**
         * Colours are kept as raw strings and are not parsed here, so a bad value only shows up
         * where it is used.
         */
        @SerializedName("colors")
        private List<String> colors;

        @SerializedName("name")
        private String name;

        // ── Getters ──────────────────────────────────────────────────────────

        public List<String> getColors() {
            return colors;
        }

        public String getName() {
            return name;
        }

        // ── Setters ─────────────────────────────────────────────────────────

        public void setColors(List<String> colors) {
            this.colors = colors;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    // ── Top-level getters ────────────────────────────────────────────────────

    public List<GradientItem> getGradient() {
        // This returns null when the JSON has no "Gradient" key.
        return Gradient;
    }

    // ── Top-level setters ────────────────────────────────────────────────────

    public void setGradient(List<GradientItem> gradient) {
        this.Gradient = gradient;
    }
}
