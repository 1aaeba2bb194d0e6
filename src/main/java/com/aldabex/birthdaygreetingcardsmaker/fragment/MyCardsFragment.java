/*
 * Lists the user's saved cards in a three-column grid and lets each one be opened for sharing,
 * reopened in the editor or deleted. LoadCardsTask reads the card list from the CardManager
 * singleton on a background thread into the shared cards field, then showCards builds a fresh
 * SavedCardAdapter over it on the main thread. The task runs when the view is created and again in
 * every onResume, so the grid is rebuilt after returning from another screen. Deletion goes
 * through a confirmation dialog and DeleteCardTask, which removes the card by id and saves the
 * list.
 */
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

import common.util.FileHelper;

import com.aldabex.birthdaygreetingcardsmaker.ActivityEdit;
import com.aldabex.birthdaygreetingcardsmaker.ActivityShare;
import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.adapter.SavedCardAdapter;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.model.CardData;
import com.aldabex.birthdaygreetingcardsmaker.model.CardManager;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;

import java.util.ArrayList;

public class MyCardsFragment extends androidx.fragment.app.Fragment {

    private RecyclerView savedCardsList;
    private View view;
    /**
     * Written by LoadCardsTask in the background and read by showCards, the click handlers and
     * DeleteCardTask on the main thread; adapter positions index into this list.
     */
    private ArrayList<CardData> cards;
    private CTextView noCardsText;
    private SavedCardAdapter adapter;
    private boolean cardOpened;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_cards, container, false);

        noCardsText = view.findViewById(R.id.ctvNoSavedCards);
        savedCardsList = view.findViewById(R.id.rvSavedCards);
        // The same column count of 3 is passed to SpacingDecoration so spacing is computed for the
        // grid's real columns.
        savedCardsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        int spacing = getResources().getDimensionPixelSize(R.dimen.size_text_5);
        SpacingDecoration spacingDecoration = new SpacingDecoration(3, spacing, true);
        savedCardsList.addItemDecoration(spacingDecoration);
        new LoadCardsTask().execute();
        new FileHelper(getActivity()).copyAll();

        return view;
    }

    private void showCards() {
        // Only the non-empty case changes visibility here; an empty list keeps whatever visibility
        // the views had before.
        if (!cards.isEmpty()) {
            noCardsText.setVisibility(View.INVISIBLE);
            savedCardsList.setVisibility(View.VISIBLE);
        }


        // Each call replaces the adapter field, so later notify calls in onResume and
        // DeleteCardTask act on the adapter from the most recent load.
        adapter = new SavedCardAdapter(getActivity(), cards);


        adapter.setListener(new SavedCardAdapter.SavedCardListener() {
            @Override
            public void onDeleteClick(final int position) {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                alert.setMessage(getResources().getString(R.string.saved_cards_delete));
                alert.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DeleteCardTask removes the card in its onPostExecute, which runs after
                        // this handler has returned.
                        new DeleteCardTask().execute(position);
                        adapter.notifyDataSetChanged();
                        if (cards.isEmpty()) {
                            noCardsText.setVisibility(View.VISIBLE);
                            savedCardsList.setVisibility(View.GONE);
                        }
                        dialog.cancel();
                    }
                });
                alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.create().show();
            }

            @Override
            public void onCardClick(int position) {
                Intent i = new Intent(getActivity(), ActivityShare.class);
                i.putExtra("BITMAPFROM", "SAVEDCARDS");
                // Only the card id and the SAVEDCARDS source tag travel in the intent.
                i.putExtra("CARD_ID", cards.get(position).getCardId());
                startActivity(i);

            }

            @Override
            public void onEditClick(int position) {
                Intent i = new Intent(getActivity(), ActivityEdit.class);
                i.putExtra("CARD_ID", cards.get(position).getCardId());
                startActivity(i);
                cardOpened = true;

            }
        });
        savedCardsList.setAdapter(adapter);


    }

    private class DeleteCardTask extends AsyncTask<Integer, Void, Void> {
        ProgressDialog progressDialog;
        /**
         * Index passed to execute(); doInBackground only records it, so the removal and save run
         * on the main thread in onPostExecute, between the progress dialog shown in onPreExecute
         * and its dismissal.
         */
        int cardIndex;

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            // The card id is read from cards at cardIndex before removal, so the index must still
            // point at the tapped card when the task finishes.
            CardManager.getInstance(getActivity()).removeCardById(cards.get(cardIndex).getCardId());
            CardManager.getInstance(getActivity()).saveCardList();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (adapter.getItemCount() == 0) {
                noCardsText.setVisibility(View.VISIBLE);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.delete));
        }

        @Override
        protected Void doInBackground(Integer... integers) {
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
            // Runs on a background thread; showCards in onPostExecute then works on the list
            // assigned here.
            cards = CardManager.getInstance(getActivity()).getCardList();
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also follows onCreateView, so on first display two loads run; the notify below
        // targets the adapter that existed before this load completes.
        new LoadCardsTask().execute();
        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
    }
}
