/*
 * Holds app configuration that Gson decodes from JSON. Each private field is tied to its JSON key
 * by @SerializedName, so renaming a Java field keeps the mapping but changing an annotation string
 * breaks it. Two nested types describe the elements of the two typed arrays. Nothing here
 * validates or fills defaults: an absent key leaves String and List fields null and int fields 0,
 * and every getter returns the stored reference itself.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * POJO class representing the app's configuration.
 * Gson fills the fields through their {@code @SerializedName} annotations.
 */
public class AppConfig {

    // ── Top-level fields ───────────────────────────────────────────────────

    @SerializedName("ADMOB_ID_BANNER")
    private String ADMOB_ID_BANNER;

    @SerializedName("ADMOB_ID_INTERSTITIAL")
    private String ADMOB_ID_INTERSTITIAL;

    /**
     * Gson builds a list of AdItem from the JSON array under this key. A missing key leaves it
     * null, so callers must check before iterating.
     */
    @SerializedName("Ads")
    private List<AdItem> Ads;

    @SerializedName("FollowUsOnInstagram")
    private String FollowUsOnInstagram;

    @SerializedName("Images")
    private List<ImageItem> Images;

    /**
     * Kept as the raw int that was read. No unit or range is enforced here, and a missing key
     * gives 0.
     */
    @SerializedName("RefreshBanner")
    private int RefreshBanner;

    @SerializedName("RefreshInterstitial")
    private int RefreshInterstitial;

    /**
     * The elements are typed as Object, so Gson picks their Java types from the JSON itself.
     * Objects become maps, arrays become lists, numbers become Double and strings become String,
     * so callers must inspect each element's type.
     */
    @SerializedName("Wordings")
    private List<Object> Wordings;

    // ── Nested models ──────────────────────────────────────────────────────

    /**
     * An ad item in the Ads array.
     */
    public static class AdItem {

        @SerializedName("Name")
        private String Name;

        @SerializedName("URL")
        private String URL;

        @SerializedName("Version")
        private int Version;

        // ── Getters ──────────────────────────────────────────────────────────

        public String getName() { return Name; }

        public String getURL() { return URL; }

        public int getVersion() { return Version; }

        // ── Setters ──────────────────────────────────────────────────────────

        public void setName(String name) { this.Name = name; }

        public void setURL(String url) { this.URL = url; }

        public void setVersion(int version) { this.Version = version; }
    }

    /**
     * An image item in the Images array.
     */
    public static class ImageItem {

        /**
         * ImageItem uses the same three keys as AdItem but is a separate class. Gson therefore
         * decodes the Images and Ads arrays into distinct types.
         */
        @SerializedName("Name")
        private String Name;

        @SerializedName("URL")
        private String URL;

        @SerializedName("Version")
        private int Version;

        // ── Getters ──────────────────────────────────────────────────────────

        public String getName() { return Name; }

        public String getURL() { return URL; }

        public int getVersion() { return Version; }

        // ── Setters ──────────────────────────────────────────────────────────

        public void setName(String name) { this.Name = name; }

        public void setURL(String url) { this.URL = url; }

        public void setVersion(int version) { this.Version = version; }
    }

    // ── Top-level getters ────────────────────────────────────────────────────

    public String getADMOB_ID_BANNER() { return ADMOB_ID_BANNER; }

    public String getADMOB_ID_INTERSTITIAL() { return ADMOB_ID_INTERSTITIAL; }

    /**
     * Returns the live list rather than a copy, so a caller that adds or removes items changes
     * this config.
     */
    public List<AdItem> getAds() { return Ads; }

    public String getFollowUsOnInstagram() { return FollowUsOnInstagram; }

    public List<ImageItem> getImages() { return Images; }

    public int getRefreshBanner() { return RefreshBanner; }

    public int getRefreshInterstitial() { return RefreshInterstitial; }

    public List<Object> getWordings() { return Wordings; }

    // ── Top-level setters ────────────────────────────────────────────────────

    public void setADMOB_ID_BANNER(String value) { this.ADMOB_ID_BANNER = value; }

    public void setADMOB_ID_INTERSTITIAL(String value) { this.ADMOB_ID_INTERSTITIAL = value; }

    /**
     * Stores the given reference as is and accepts null. Later getAds() calls return that same
     * object.
     */
    public void setAds(List<AdItem> value) { this.Ads = value; }

    public void setFollowUsOnInstagram(String value) { this.FollowUsOnInstagram = value; }

    public void setImages(List<ImageItem> value) { this.Images = value; }

    public void setRefreshBanner(int value) { this.RefreshBanner = value; }

    public void setRefreshInterstitial(int value) { this.RefreshInterstitial = value; }

    public void setWordings(List<Object> value) { this.Wordings = value; }
}
