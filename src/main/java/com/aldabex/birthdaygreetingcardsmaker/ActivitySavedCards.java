/*
 * Shows the saved cards in a three-column grid, loading the list on a background thread and
 * letting each card be opened for sharing, edited or deleted. onCreate sets the self-reference and
 * the notification store, then setUpViews binds the views and starts LoadCardsTask, whose result
 * reaches showCards, which builds the adapter and wires its callbacks. A delete goes through a
 * confirmation dialog and then DeleteCardTask, which cancels the card's scheduled alarms by their
 * stored request codes, drops those ids and the card, and saves the list. onResume loads the
 * banner and either reloads the list after an edit or refreshes the current adapter.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.activity.BaseActivity;

import com.aldabex.birthdaygreetingcardsmaker.adapter.SavedCardAdapter;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.model.CardData;
import com.aldabex.birthdaygreetingcardsmaker.model.CardManager;
import com.aldabex.birthdaygreetingcardsmaker.util.RatingHelper;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;
import com.aldabex.birthdaygreetingcardsmaker.utils.NotificationIdStore;
import com.aldabex.birthdaygreetingcardsmaker.utils.NotificationPublisher;

import java.util.ArrayList;

public class ActivitySavedCards extends BaseActivity implements View.OnClickListener {

    /**
     * Self-reference that the anonymous listeners and inner tasks use as their Context; assigned
     * in onCreate.
     */
    protected ActivitySavedCards activity;

    /**
     * Null until the first LoadCardsTask finishes; adapter positions index into this list, and
     * both tasks and all card callbacks read it.
     */
    private ArrayList<CardData> savedCards;

    private SavedCardAdapter cardAdapter;

    private RecyclerView recyclerView;
    private CTextView noCardsText;

    /**
     * Set when an edit screen is opened and cleared in onResume, so the list is reloaded once on
     * return.
     */
    private boolean reloadOnResume;

    /**
     * Opened and closed around each deletion in DeleteCardTask.onPostExecute.
     */
    private NotificationIdStore notificationIds;

    private ProgressBar loadingBar;

    private AdsApplication adsApplication;

    /**
     * Needs setContentView to have run, since every view here is looked up by id; it also starts
     * the first load of the cards.
     */
    private void setUpViews() {
        adsApplication = (AdsApplication) getApplication();
        adsApplication.logEvent(activity, "saved_cards");

        noCardsText = findViewById(R.id.ctvNoSavedCards);

        loadingBar = findViewById(R.id.progressBar);

        LinearLayout btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        recyclerView = findViewById(R.id.rvSavedCards);
        RecyclerView.LayoutManager lManager = new GridLayoutManager(this, 3);

        recyclerView.setLayoutManager(lManager);
        int spacing = getResources().getDimensionPixelSize(R.dimen.size_text_05);
        // Passes the same column count, 3, that the GridLayoutManager above uses.
        RecyclerView.ItemDecoration spacingDecoration = new SpacingDecoration(3, spacing, true);
        recyclerView.addItemDecoration(spacingDecoration);

        new LoadCardsTask().execute();

        RatingHelper.showRatingPrompt(activity);
    }

    /**
     * Hides the empty message and shows the spinner, fetches the list off the main thread, then
     * hands it to showCards.
     */
    private class LoadCardsTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noCardsText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and only assigns the field; views are touched only later, in
            // onPostExecute on the main thread.
            savedCards = CardManager.getInstance(ActivitySavedCards.this).getCardList();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showCards();
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new adapter on every call, so a reload replaces the previous adapter and its
     * listener rather than updating them.
     */
    private void showCards() {
        if (!savedCards.isEmpty()) {
            noCardsText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noCardsText.setVisibility(View.VISIBLE);
        }

        cardAdapter = new SavedCardAdapter(this, savedCards);

        cardAdapter.setListener(new SavedCardAdapter.SavedCardListener() {
            @Override
            public void onCardClick(final int position) {
                Intent shareIntent = new Intent(activity, ActivityShare.class);
                shareIntent.putExtra("BITMAPFROM", "SAVEDCARDS");
                // The clicked position indexes savedCards, and only the card id is passed on,
                // together with a marker for the screen it came from.
                shareIntent.putExtra("CARD_ID", savedCards.get(position).getCardId());
                startActivity(shareIntent);
            }

            @Override
            public void onDeleteClick(final int position) {
                AlertDialog.Builder build = new AlertDialog.Builder(activity);
                build.setMessage(getResources().getString(R.string.saved_cards_delete));
                build.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the position captured when the dialog was opened.
                        new DeleteCardTask().execute(position);
                        cardAdapter.notifyDataSetChanged();

                        if (savedCards.isEmpty()) {
                            noCardsText.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        dialog.cancel();
                    }
                });
                build.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = build.create();
                alert.show();
            }

            @Override
            public void onEditClick(final int position) {
                Intent editCardIntent = new Intent(activity, ActivityEdit.class);
                editCardIntent.putExtra("CARD_ID", savedCards.get(position).getCardId());
                startActivity(editCardIntent);
                // Makes onResume fetch the list again when the user comes back from editing.
                reloadOnResume = true;
            }
        });

        recyclerView.setAdapter(cardAdapter);
    }

    /**
     * Shows a progress dialog, takes the card position as its only parameter and does all the
     * removal work on the main thread once the task finishes.
     */
    private class DeleteCardTask extends AsyncTask<Integer, Void, Void> {
        int cardPosition;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ActivitySavedCards.this, "", getString(R.string.delete));
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // The background step only records the position; cancelling, removal and saving happen
            // in onPostExecute.
            cardPosition = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Must be opened before the id lookup and the deletion below; it is closed after the
            // card is removed.
            notificationIds.open();
            //cancels the scheduled notifications of the removed card
            ArrayList<Integer> notificationIdList = notificationIds.getNotificationIds(String.valueOf(savedCards.get(cardPosition).getCardId()));

            Log.e("Notif Id", "notificationIdList size: " + notificationIdList.size());

            for (int i = 0; i < notificationIdList.size(); i++) {
                int requestCode = notificationIdList.get(i);
                Log.e(getLocalClassName(), "requestCode: " + requestCode);

                Intent notificationIntent = new Intent(activity, NotificationPublisher.class);
                // FLAG_NO_CREATE makes this return null when no matching PendingIntent exists, so
                // only alarms already scheduled with this request code are cancelled. Matching
                // ignores extras, so a bare intent to the same receiver is enough. For example,
                // ids 101 and 102 give two lookups and up to two cancels.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, notificationIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent);
                }
            }

            // Runs only after the loop, because the request codes are read from these stored ids
            // before they are deleted.
            notificationIds.deleteNotifications(savedCards.get(cardPosition).getCardId() + "");
            //deletion of the card
            CardManager.getInstance(activity).removeCardById(savedCards.get(cardPosition).getCardId());
            CardManager.getInstance(activity).saveCardList();
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }

            notificationIds.close();

            if (cardAdapter.getItemCount() == 0) {
                noCardsText.setVisibility(View.VISIBLE);
            }

            // Dismissed last, after the store is closed and the empty message is updated.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Called on every onResume: it requests the banner if it has not loaded yet, otherwise shows
     * it at once, and the listener shows it whenever its load state changes.
     */
    void loadAds() {
        if (!adsApplication.bannerLoaded) {
            adsApplication.loadBanner(getApplicationContext(), true);
        } else {
            adsApplication.showBannerForScreen(this, findViewById(R.id.adLayout), "saved_cards");
        }
        // shows the banner once the ads are ready
        adsApplication.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onStateChanged(boolean isLoaded) {
                adsApplication.showBannerForScreen(activity, findViewById(R.id.adLayout), "saved_cards");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener; it closes the screen.
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabled before super.onCreate so vector drawables from resources can be used when the
        // layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_cards);

        // It must be assigned before setUpViews, which passes activity to logEvent and
        // the rating prompt.
        activity = this;

        notificationIds = new NotificationIdStore(this);

        setUpViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
        // reload the list after a card was edited
        if (reloadOnResume) {
            reloadOnResume = false;
            new LoadCardsTask().execute();
        } else if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }
}
