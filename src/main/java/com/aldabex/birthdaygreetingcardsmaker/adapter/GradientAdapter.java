/*
 * Turns each GradientItem's colour strings into a rounded GradientDrawable, set as the swatch
 * background, one per row. The adapter keeps a single selected position. A tap stores it, rebinds
 * all rows so the selector view follows it, and reports the position to GradientListener. The
 * selector appears only when showSelection was passed as true.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.model.GradientConfig.GradientItem;

import java.util.List;

/**
 * Strip of gradient presets, each shown as a top-to-bottom swatch of its colours. A tap reports
 * the position to GradientListener.
 */
public class GradientAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<GradientItem> gradients;
    /**
     * When true, the tapped swatch stays highlighted.
     */
    private boolean showSelection;
    /**
     * NO_POSITION (-1) matches no row, so nothing is highlighted until the first tap.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private GradientListener listener;

    public GradientAdapter(Activity activity, List<GradientItem> gradients, boolean showSelection) {
        this.activity = activity;
        this.gradients = gradients;
        this.showSelection = showSelection;
    }

    @Override
    public int getItemCount() {
        return gradients != null ? gradients.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_gradient, parent, false);
        return new GradientViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GradientViewHolder gradientHolder = (GradientViewHolder) holder;
        List<String> colors = gradients.get(position).getColors();
        // Colours are parsed with Color.parseColor, which accepts "#RRGGBB", "#AARRGGBB" and a few
        // colour names; any other string throws IllegalArgumentException during bind.
        int[] swatch = new int[colors.size()];
        for (int i = 0; i < swatch.length; i++) {
            swatch[i] = Color.parseColor(colors.get(i));
        }
        // The first colour is at the top and the last at the bottom: ["#FF0000", "#0000FF"] fades
        // from red at the top to blue at the bottom.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                swatch);
        // The radius is read as a float dimension, so fractional pixels are kept.
        drawable.setCornerRadius(activity.getResources().getDimension(R.dimen.gradient_corner));
        gradientHolder.swatchView.setBackground(drawable);
        // INVISIBLE rather than GONE keeps the selector's space, so swatches do not shift when the
        // highlight moves.
        gradientHolder.selector.setVisibility(showSelection && position == selectedPosition
                ? View.VISIBLE : View.INVISIBLE);
    }

    public void setGradientListener(GradientListener listener) {
        this.listener = listener;
    }

    class GradientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View swatchView;
        View selector;

        GradientViewHolder(View itemView) {
            super(itemView);
            swatchView = itemView.findViewById(R.id.vGradient);
            selector = itemView.findViewById(R.id.vGradientSelector);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is recorded even when showSelection is false; the flag affects only
            // what bind draws.
            selectedPosition = position;
            // A full refresh clears the old highlight, wherever that row is.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onGradientSelected(position);
            }
        }
    }

    public interface GradientListener {
        void onGradientSelected(int index);
    }
}
