package com.aldabex.birthdaygreetingcardsmaker.model;

import android.content.Context;

import com.aldabex.birthdaygreetingcardsmaker.util.AppStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * <p>Singleton that manages the list of greeting cards ({@link CardData}).
 * The class handles adding, removing, retrieving, and persisting card data
 * through AppStorage.
 *
 * <p>Persistence key: "CardList"
 */
public class CardManager implements Serializable {

    // ── Fields ──────────────────────────────────────────────────────────────

    private static CardManager instance = null;
    /**
     * Every getInstance call replaces this context, so storage calls use whichever context was
     * passed last.
     */
    static Context projectContext = null;

    /**
     * This stays null until getCardList, addCard or setCardList runs; getCardById and
     * removeCardById treat null as empty.
     */
    private ArrayList<CardData> cardList;

    final String KEY_CARDLIST = "CardList";

    private static final long serialVersionUID = 1L;

    // ── Constructors / singleton factory ───────────────────────────────────

    public CardManager() {
    }

    /**
     * Returns the singleton instance of {@link CardManager}.
     *
     * @param context the context used for storage access
     * @return the singleton instance
     */
    public static CardManager getInstance(Context context) {
        projectContext = context;
        // The check and assignment are not synchronised, so the single-instance rule holds only
        // when called from one thread.
        if (instance == null) {
            instance = new CardManager();
        }
        return instance;
    }

    // ── Public API ─────────────────────────────────────────────────────────

    /**
     * Adds a card page to the card list.  If a card with the same ID already
     * exists it is replaced; otherwise a new unique ID
     * (based on the current timestamp) is assigned before appending.
     *
     * @param card the card page to add
     * @return the assigned card ID
     */
    public int addCard(CardData card) {
        // Load the list lazily so addCard works before the list has been loaded from storage.
        if (cardList == null) {
            cardList = getCardList();
        }

        // Replace existing card with the same ID
        for (int i = 0; i < cardList.size(); i++) {
            // A match replaces the card in place, keeping its position and ID; nothing is written
            // to storage until saveCardList is called.
            if (cardList.get(i).getCardId() == card.getCardId()) {
                cardList.set(i, card);
                return card.getCardId();
            }
        }

        // New card — assign a unique timestamp-based ID
        card.setCardId((int) Calendar.getInstance().getTimeInMillis());
        // The ID set just above is the current millisecond time cast to int, which keeps only the
        // low 32 bits, so it can be negative.
        cardList.add(card);
        return card.getCardId();
    }

    /**
     * Returns the card page with the specified ID.
     *
     * @param id the card ID to look up
     * @return the matching {@link CardData}, or {@code null} if not found
     */
    public CardData getCardById(int id) {
        if (cardList != null) {
            for (int i = 0; i < cardList.size(); i++) {
                if (cardList.get(i).getCardId() == id) {
                    return cardList.get(i);
                }
            }
        }
        return null;
    }

    /***
     * Returns the full list of card pages, loaded from storage.  An empty
     * list is created and stored when nothing is saved yet.
     *
     * @return ArrayList of CardData objects
     */
    public ArrayList<CardData> getCardList() {
        AppStorage as = AppStorage.getInstance(projectContext);
        // Each call reloads from storage and replaces the in-memory list, so unsaved adds or
        // removals are dropped.
        Object obj = as.get(KEY_CARDLIST, ArrayList.class);

        // When nothing is stored yet, an empty list is written right away, so later loads find a
        // list.
        if (obj == null) {
            cardList = new ArrayList<>();
            as.put(KEY_CARDLIST, cardList);
        } else {
            // The stored value is cast without checking its elements; a list saved with other
            // element types fails only when an item is read as CardData.
            cardList = (ArrayList<CardData>) obj;
        }
        return cardList;
    }

    /**
     * Removes the card page with the specified ID.
     *
     * @param id the card ID to remove
     * @return {@code true} if the card was found and removed;
     * {@code false} otherwise
     */
    public boolean removeCardById(int id) {
        // Only the first card with a matching ID is removed.
        if (cardList != null) {
            for (int i = 0; i < cardList.size(); i++) {
                if (cardList.get(i).getCardId() == id) {
                    cardList.remove(i);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Persists the current card list under the key "CardList".
     */
    public void saveCardList() {
        AppStorage as = AppStorage.getInstance(projectContext);
        // A null list is passed through unchanged when no list has been loaded or set.
        as.put(KEY_CARDLIST, cardList);
    }

    /**
     * Replaces the entire card list with the provided list.
     *
     * @param cards the new card list to use
     */
    public void setCardList(ArrayList<CardData> cards) {
        // The cards are copied into a new list, so later changes to the caller's list do not
        // affect this one. A null argument throws NullPointerException from addAll.
        cardList = new ArrayList<>();
        cardList.addAll(cards);
    }
}
