/*
 * Shows sticker thumbnails in a grid, loading each path through Universal Image Loader's shared
 * instance with ImageDisplayType.displayOptions. Cells are square and sized from the parent's
 * width when their holder is created. A tap on a cell passes its current position to the
 * StickerListener.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.util.ImageDisplayType;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter {

    /** Context **/
    private Activity activity;

    /**
     * The constructor replaces this initial list with its argument, which may be null;
     * getItemCount then returns 0.
     */
    private ArrayList<String> thumbPaths = new ArrayList<>();

    private StickerListener listener;

    public StickerAdapter(Activity activity, ArrayList<String> stickerPaths) {
        this.activity = activity;
        this.thumbPaths = stickerPaths;
    }

    @Override
    public int getItemCount() {
        return (this.thumbPaths != null ? this.thumbPaths.size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindSticker((StickerViewHolder) viewHolder, position);
    }

    public void bindSticker(final StickerViewHolder holder, final int position) {
        // The path string goes to the loader unchanged, together with the shared display options.
        ImageLoader.getInstance().displayImage(thumbPaths.get(position), holder.thumbnail, ImageDisplayType.displayOptions);
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public StickerViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_sticker, parent, false);
        // A quarter of the parent width less a 1/70 margin, both using integer division; a 1080 px
        // parent gives 270 - 15 = 255 px.
        int width = parent.getWidth()/4 - parent.getWidth()/70;
        // The same value is used for both sides, which keeps the cell square.
        v.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        return new StickerViewHolder(v);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;

        RelativeLayout container;

        StickerViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.imageView);
            container = v.findViewById(R.id.rl_layout);
            // Only the container gets the click handler.
            container.setOnClickListener(this);
        }

        /**
         * The listener must be set before a tap. It receives getAdapterPosition() as read at click time.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_layout :
                    listener.onStickerClick(getAdapterPosition());
                    break;
            }

        }

    }

    public interface StickerListener {
        void onStickerClick(int position);
    }

}
