/*
 * Shows one prebuilt Drawable per ratio in square ImageViews created in code, sized by the same
 * dimension the collage layout strip uses. Each click passes the adapter position to an optional
 * listener, so the order of ratioIcons is the index the caller receives.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;

import java.util.ArrayList;

/**
 * Strip of ratio icons; a tap reports the icon's index.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioHolder> {

    public interface OnRatioSelectedListener {
        void onRatioSelected(int selectedRatio);
    }

    private final Context context;
    /**
     * Drawables are shared, not copied, so changing one here also changes it wherever else it is
     * used.
     */
    private final ArrayList<Drawable> ratioIcons;
    private OnRatioSelectedListener listener;

    public RatioAdapter(Context context, ArrayList<Drawable> ratioIcons) {
        this.context = context;
        this.ratioIcons = ratioIcons;
    }

    public void setOnRatioSelectedListener(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RatioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.collage_item_size);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // CENTER_INSIDE shrinks large icons to fit and leaves smaller ones at their own size.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new RatioHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RatioHolder holder, int position) {
        ((ImageView) holder.itemView).setImageDrawable(ratioIcons.get(position));
    }

    @Override
    public int getItemCount() {
        return ratioIcons.size();
    }

    class RatioHolder extends RecyclerView.ViewHolder {

        RatioHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps do nothing; the position is read when the tap
                    // happens.
                    if (listener != null)
                        listener.onRatioSelected(getAdapterPosition());
                }
            });
        }
    }
}
