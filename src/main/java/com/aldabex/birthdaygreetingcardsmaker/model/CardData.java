package com.aldabex.birthdaygreetingcardsmaker.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.aldabex.birthdaygreetingcardsmaker.util.AppStorage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>Serializable container that holds the data of a single card:
 * the card bitmap, its thumbnail, clip-arts, text-arts and child views.
 *
 * <p>Bitmaps are stored as byte arrays converted through AppStorage.
 */
public class CardData implements Serializable {

    // ── Fields ────────────────────────────────────────────────────────────

    private byte[] cardBitmap;

    /**
     * The default ID is 0 until CardManager.addCard assigns one.
     */
    private int cardId;

    private int cardIndex;

    /**
     * The lists are ArrayList because that type is Serializable, which is required for this object
     * to be serialised as a whole.
     */
    private ArrayList<ChildViewContainer.ChildView> childViewList;

    private ArrayList<ClipArtModel.ClipArtEntity> clipartList;

    private ArrayList<ClipArtModel.TextArtEntity> textartList;

    /**
     * Bitmaps are held as byte arrays because Bitmap itself is not Serializable.
     */
    private byte[] thumbBitmap;

    // ── Getters ───────────────────────────────────────────────────────────

    /**
     * Returns the full-resolution card bitmap, converted from its byte array.
     *
     * @param context the application context for AppStorage access
     *
     * @return the card bitmap
     */
    public Bitmap getCardBitmap(Context context) {
        // Each call decodes the bytes again, so callers get a new Bitmap every time.
        return AppStorage.getInstance(context).toBitmap(cardBitmap);
    }

    /**
     * Returns the unique card identifier.
     *
     * @return the card ID
     */
    public int getCardId() {
        return cardId;
    }

    /**
     * Returns the card's index in the card list.
     *
     * @return the card position index
     */
    public int getCardIndex() {
        return cardIndex;
    }

    /**
     * Returns the list of child views overlaid on this card.
     *
     * @return the child view list, or {@code null} if none
     */
    public ArrayList<ChildViewContainer.ChildView> getChildViewList() {
        return childViewList;
    }

    /**
     * Returns the list of clip-art entities on this card.
     *
     * @return the clip-art list, or {@code null} if none
     */
    public ArrayList<ClipArtModel.ClipArtEntity> getClipartList() {
        return clipartList;
    }

    /**
     * Returns the list of text-art entities on this card.
     *
     * @return the text-art list, or {@code null} if none
     */
    public ArrayList<ClipArtModel.TextArtEntity> getTextartList() {
        return textartList;
    }

    /**
     * Returns the thumbnail bitmap, converted from its byte array.
     *
     * @param context the application context for AppStorage access
     *
     * @return the thumbnail bitmap
     */
    public Bitmap getThumbBitmap(Context context) {
        return AppStorage.getInstance(context).toBitmap(thumbBitmap);
    }

    // ── Setters ───────────────────────────────────────────────────────────

    /**
     * Serializes and stores the card bitmap.
     *
     * @param context the application context for AppStorage access
     * @param bmp     the card bitmap to serialize
     */
    public void setCardBitmap(Context context, Bitmap bmp) {
        // A null bitmap is ignored, so any bytes stored earlier stay in place.
        if (bmp != null) {
            this.cardBitmap = AppStorage.getInstance(context).toBytes(bmp);
        }
    }

    /**
     * Sets the unique card identifier.
     *
     * @param cardId the card ID
     */
    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    /**
     * Sets the card's index in the card list.
     *
     * @param cardIndex the position index
     */
    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    /**
     * Sets the child view list for this card.
     *
     * @param childViewList the list of child views overlaid on the card
     */
    public void setChildViewList(
            ArrayList<ChildViewContainer.ChildView> childViewList) {
        this.childViewList = childViewList;
    }

    /**
     * Sets the clip-art list for this card.
     *
     * @param clipartList the list of clip-art entities on the card
     */
    public void setClipartList(
            ArrayList<ClipArtModel.ClipArtEntity> clipartList) {
        this.clipartList = clipartList;
    }

    /**
     * Sets the text-art list for this card.
     *
     * @param textartList the list of text-art entities on the card
     */
    public void setTextartList(
            ArrayList<ClipArtModel.TextArtEntity> textartList) {
        this.textartList = textartList;
    }

    /**
     * Serializes and stores the thumbnail bitmap.
     *
     * @param context the application context for AppStorage access
     * @param bmp     the thumbnail bitmap to serialize
     */
    public void setThumbBitmap(Context context, Bitmap bmp) {
        // Unlike setCardBitmap, this has no null check; a null bitmap goes straight to
        // AppStorage.toBytes.
        this.thumbBitmap = AppStorage.getInstance(context).toBytes(bmp);
    }

    // ── Constants ─────────────────────────────────────────────────────────

    private static final long serialVersionUID = 1L;
}
