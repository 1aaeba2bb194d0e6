/*
 * Holds a template's three layer lists and offers getters only. It has no setters, so the lists
 * are filled only by reflective parsing; until then, each one is null.
 */
package com.aldabex.birthdaygreetingcardsmaker.model;

import com.aldabex.birthdaygreetingcardsmaker.model.ChildViewContainer.ChildView;
import com.aldabex.birthdaygreetingcardsmaker.model.ClipArtModel.ClipArtEntity;
import com.aldabex.birthdaygreetingcardsmaker.model.ClipArtModel.TextArtEntity;

import java.util.List;

/**
 * The layers of a downloaded template (its card.json): stickers, texts and photo slots, placed in
 * card image pixels. Sticker urls and fonts are file names under the template's stickers/ and
 * fonts/ folders.
 */
public class CardTemplate {

    private List<ClipArtEntity> clipArtEntity;
    private List<TextArtEntity> textArtEntity;
    /**
     * The photo slots, read only through getIMAGEBean.
     */
    private List<ChildView> IMAGE;

    public List<ClipArtEntity> getClipArtEntity() { return clipArtEntity; }

    public List<TextArtEntity> getTextArtEntity() { return textArtEntity; }

    public List<ChildView> getIMAGEBean() { return IMAGE; }
}
