/*
 * Shows the thumbnails of one CardCategory. Each cell's pixel size is computed when the holder is
 * created, from the screen width, a column count and the category's aspect ratio. Images load
 * through the global ImageLoader with memory and disk caching. A tap starts ActivityEdit with the
 * category number and the tapped card's number.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.ActivityEdit;
import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.model.CardCatalog.CardCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The cards of one category, as a grid (ActivityCards, a single-category catalog) or as the
 * horizontal strip of a CardListAdapter row (home mode). A tap opens the card in the editor.
 */
public class SingleCardAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private CardCategory category;
    private boolean homeMode;

    /**
     * Caching in memory and on disk keeps thumbnails from being downloaded again while scrolling.
     * The placeholder fills the cell until the image arrives.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.folder_placeholder)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    public SingleCardAdapter(Activity activity, CardCategory category, boolean home) {
        this.activity = activity;
        this.category = category;
        this.homeMode = home;
    }

    @Override
    public int getItemCount() {
        // A category without a card list shows no cells.
        return category.getCards_details() != null ? category.getCards_details().size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_layout, parent, false);
        // Width from the screen and the column count (grid_hor cards per screen in a strip); the
        // height keeps the category's width:height.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // Home mode divides by grid_hor and truncates to int; grid mode uses integer division by
        // grid. Either way a fiftieth of the screen is taken off as a gap. Example: a 1080 px
        // screen with 3 columns gives 1080 / 3 - 1080 / 50 = 360 - 21 = 339 px.
        int itemWidth = homeMode ? (int) (screenWidth / category.getGrid_hor()) - screenWidth / 50
                : screenWidth / category.getGrid() - screenWidth / 50;
        // Multiplying before dividing keeps precision in integer maths: height 1400 and width 1000
        // with a width of 339 give 1400 * 339 / 1000 = 474 px.
        int itemHeight = category.getHeight() * itemWidth / category.getWidth();
        v.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
        return new CardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The image options are shared by all cells, so every cell gets the same caching and
        // placeholder.
        ImageLoader.getInstance().displayImage(category.getCards_details().get(position).getThumb(),
                ((CardViewHolder) holder).thumbnail, imageOptions);
    }

    class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;

        CardViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            itemView.findViewById(R.id.rl_layout).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The editor looks the card up by cat_no and card_no, not by list positions.
            Intent intent = new Intent(activity, ActivityEdit.class);
            intent.putExtra("IMAGE", "ASSETS");
            intent.putExtra("categoryPosition", category.getCat_no());
            // The card number comes from the record at the tapped position, so grid order and
            // card_no need not line up.
            intent.putExtra("position", category.getCards_details().get(getAdapterPosition()).getCard_no());
            activity.startActivity(intent);
        }
    }
}
