/*
 * Holds the sticker catalogue as parsed data: a list of categories, each giving a thumbnail path,
 * a display name and the paths of the stickers shown under it.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

import java.util.List;

/**
 * Sticker catalogue ("StickerData35" or assets/Stickers.json): categories, each with a thumbnail,
 * a name and the paths of its stickers.
 */
public class StickerGroup {

    private List<Sticker> sticker;

    public List<Sticker> getSticker() {
        return sticker;
    }

    public static class Sticker {
        private String thumb;
        private String name;
        private List<String> array;

        public String getThumb() {
            return thumb;
        }

        public String getName() {
            return name;
        }

        public List<String> getArray() {
            return array;
        }
    }
}
