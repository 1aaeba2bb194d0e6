/*
 * Shows saved cards as a grid of thumbnails, with each cell sized from the screen width when its
 * holder is created. The card list comes in at construction and is bound by position, and each
 * bind asks the CardData for its thumbnail bitmap. Taps on a cell, its edit icon or its delete
 * icon go to one SavedCardListener with the row's current position. What each action does is left
 * to the listener.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.model.CardData;

import java.util.ArrayList;

public class SavedCardAdapter extends RecyclerView.Adapter {

    /** Context **/
    private Activity activity;

    /**
     * The constructor replaces this initial list with its argument, which may be null;
     * getItemCount then reports 0.
     */
    private ArrayList<CardData> cards = new ArrayList<>();

    private SavedCardListener listener;

    /**
     * Used here only to read the screen size for the cell dimensions.
     */
    private common.util.FileHelper screenUtils;

    public SavedCardAdapter(Activity activity, ArrayList<CardData> cards) {
        this.activity = activity;
        this.cards = cards;
        // Built in the constructor because it needs the activity.
        screenUtils = new common.util.FileHelper(activity);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows no cells.
        return (this.cards != null ? this.cards.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindCard((SavedCardViewHolder) viewHolder, position);
    }

    public void bindCard(final SavedCardViewHolder holder, final int position) {
        // The bitmap is produced by CardData during each bind, on the thread that runs the bind.
        holder.thumbnail.setImageBitmap(cards.get(position).getThumbBitmap(activity));
    }

    public void setListener(SavedCardListener listener) {
        this.listener = listener;
    }

    public SavedCardViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so RecyclerView adds it itself. The
        // params set below replace the layout's own size.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_saved_layout, parent, false);
        // Width is a third of screenUtils.getScreenSize()[0] minus 10 px, and height divides by 2.11 instead.
        // For 1080 that gives 350 by 501 px.
        int width = screenUtils.getScreenSize()[0] / 3 - 10;
        int height = (int) (screenUtils.getScreenSize()[0] / 2.11 - 10);
        v.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        return new SavedCardViewHolder(v);
    }

    class SavedCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;

        ImageView editButton;

        ImageView deleteButton;

        RelativeLayout container;

        SavedCardViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.imageView);
            editButton = v.findViewById(R.id.ivEdit);
            deleteButton = v.findViewById(R.id.ivDelete);
            container = v.findViewById(R.id.rl_layout);
            // The card body, the edit icon and the delete icon all route to the same onClick
            // below.
            container.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
        }

        /**
         * One handler serves three views, told apart by id. The listener must be set before any
         * tap, and it receives getAdapterPosition() as read at click time.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_layout :
                    listener.onCardClick(getAdapterPosition());
                    break;
                case R.id.ivEdit :
                    listener.onEditClick(getAdapterPosition());
                    break;
                case R.id.ivDelete :
                    listener.onDeleteClick(getAdapterPosition());
                    break;
            }

        }

    }

    /**
     * Each method receives the adapter position as read at tap time.
     */
    public interface SavedCardListener {
        void onCardClick(int position);
        void onDeleteClick(int position);
        void onEditClick(int position);
    }

}
