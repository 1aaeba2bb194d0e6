package com.aldabex.birthdaygreetingcardsmaker.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asset.util.AssetLoader;

import com.aldabex.birthdaygreetingcardsmaker.ActivityEdit;
import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.adapter.SavedCardAdapter;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.model.CardData;
import com.aldabex.birthdaygreetingcardsmaker.model.CardManager;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;

import java.util.ArrayList;

/**
 * Shows saved cards in a three-column grid. The list is read from CardManager in a background
 * task.
 */
public class MyCardsFragment extends androidx.f.a.d_2 {

    private RecyclerView savedCardsList;
    private View view;
    private ArrayList<CardData> cards;
    private CTextView noCardsText;
    private SavedCardAdapter adapter;
    private boolean cardOpened;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_cards, container, false);

        noCardsText = view.findViewById(R.id.ctvNoSavedCards);
        savedCardsList = view.findViewById(R.id.rvSavedCards);
        // The column count here and in the decoration below must change together.
        savedCardsList.setLayoutManager(new GridLayoutManager(l(), 3));
        int spacing = m().getDimensionPixelSize(R.dimen.size_text_5);
        SpacingDecoration spacingDecoration = new SpacingDecoration(3, spacing, true);
        savedCardsList.a(spacingDecoration);
        // cards stays null until this task completes; showCards runs only from its onPostExecute.
        new LoadCardsTask().execute();
        new AssetLoader(l()).copyAll();

        return view;
    }

    private void showCards() {
        // This only switches from the empty message to the list. Switching back happens in the
        // delete paths.
        if (!cards.isEmpty()) {
            noCardsText.setVisibility(View.INVISIBLE);
            savedCardsList.setVisibility(View.VISIBLE);
        }


        // A new adapter is built on every load and replaces the previous one.
        adapter = new SavedCardAdapter(l(), cards);


        adapter.setListener(new SavedCardAdapter.SavedCardListener() {
            @Override
            public void onDeleteClick(final int position) {
                androidx.appcompat.app.d_2.a_2 alert = new androidx.appcompat.app.d_2.a_2(l());
                alert.b(m().getString(R.string.saved_cards_delete));
                alert.a(m().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position refers to the cards list as it stood when delete was
                        // tapped. The task resolves it to a card id later, on the main thread.
                        new DeleteCardTask().execute(position);
                        adapter.c();
                        if (cards.isEmpty()) {
                            noCardsText.setVisibility(View.VISIBLE);
                            savedCardsList.setVisibility(View.GONE);
                        }
                        dialog.cancel();
                    }
                });
                alert.b(m().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.b().show();
            }

            @Override
            public void onCardClick(int position) {
                Intent i = new Intent(l(), ActivityEdit.class);
                // This differs from onEditClick only by the BITMAPFROM extra.
                i.putExtra("BITMAPFROM", "SAVEDCARDS");
                i.putExtra("CARD_ID", cards.get(position).getCardId());
                a(i);

            }

            @Override
            public void onEditClick(int position) {
                Intent i = new Intent(l(), ActivityEdit.class);
                i.putExtra("CARD_ID", cards.get(position).getCardId());
                a(i);
                cardOpened = true;

            }
        });
        savedCardsList.setAdapter(adapter);


    }

    private class DeleteCardTask extends AsyncTask<Integer, Void, Void> {
        ProgressDialog progressDialog;
        int cardIndex;

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            if (adapter != null) {
                adapter.c();
            }
            // Removal and saving happen here on the main thread, not in doInBackground.
            CardManager.getInstance(l()).removeCardById(cards.get(cardIndex).getCardId());
            CardManager.getInstance(l()).saveCardList();
            if (adapter.a() == 0) {
                noCardsText.setVisibility(View.VISIBLE);
            }
            // The dialog is dismissed only if it is still showing, which avoids dismissing a
            // dialog that is already gone.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(l(), "", l().getString(R.string.delete));
        }

        @Override
        protected Void doInBackground(Integer... integers) {
            // Only the index is recorded; no work is done off the main thread.
            cardIndex = integers[0];
            return null;
        }
    }

    private class LoadCardsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            showCards();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            cards = CardManager.getInstance(l()).getCardList();
            return null;
        }
    }

    @Override
    public void s() {
        super.s();
        // Each run starts a fresh load, and the shown list and adapter are replaced when it
        // finishes.
        new LoadCardsTask().execute();
        if (adapter != null) {
            adapter.c();

        }
    }
}
