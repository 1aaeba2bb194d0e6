/*
 * Each pattern is decoded from assets on the main thread every time its row binds, with no cache.
 * A tap reports the adapter position, so the receiver must index the same name list in the same
 * order. A null list shows nothing.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Strip of background patterns, the images in assets/Pattern named in the list. A tap reports the
 * position to PatternListener. The editor's text panel and the collage share it.
 */
public class PatternAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<String> patternNames;
    private PatternListener listener;

    public PatternAdapter(Activity activity, ArrayList<String> patternNames) {
        this.activity = activity;
        this.patternNames = patternNames;
    }

    @Override
    public int getItemCount() {
        return patternNames != null ? patternNames.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_pattern, parent, false);
        return new PatternViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PatternViewHolder patternHolder = (PatternViewHolder) holder;
        // The try-with-resources closes the asset stream whether or not decoding succeeds.
        try (InputStream in = activity.getAssets().open("Pattern/" + patternNames.get(position))) {
            // BitmapFactory.decodeStream returns null for data it cannot decode, which leaves the
            // image empty.
            patternHolder.patternImage.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing asset clears the image, so a recycled view does not keep showing the
            // previous row's pattern.
            patternHolder.patternImage.setImageDrawable(null);
        }
    }

    public void setPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    class PatternViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView patternImage;

        PatternViewHolder(View itemView) {
            super(itemView);
            patternImage = itemView.findViewById(R.id.ivPattern);
            patternImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps on a view without a position, or with no listener registered, are ignored.
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onPatternSelected(position);
            }
        }
    }

    public interface PatternListener {
        void onPatternSelected(int index);
    }
}
