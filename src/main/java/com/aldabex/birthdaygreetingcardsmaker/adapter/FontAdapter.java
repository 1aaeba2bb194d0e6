/*
 * Each row's CTextView draws a font's sample in that same font through setFontStyle. Entries must
 * therefore be asset font names or font file paths that CTextView.getTypeface accepts. Selection
 * is tracked by font name rather than by position: a tap stores the name, rebinds every row so
 * that only matching names are highlighted, and then reports the position to FontListener.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;

import java.util.ArrayList;

/**
 * Grid of font samples, each drawn in its own font. The font of the selected text is
 * highlighted; a tap reports the position to FontListener.
 */
public class FontAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<String> fontNames;
    private String selectedFont = "";
    private FontListener listener;

    public FontAdapter(Activity activity, ArrayList<String> fontNames) {
        this.activity = activity;
        this.fontNames = fontNames;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return fontNames != null ? fontNames.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_font, parent, false);
        return new FontViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontViewHolder fontHolder = (FontViewHolder) holder;
        fontHolder.sampleText.setFontStyle(fontNames.get(position));
        // Matching is by exact name, so if the same name appears twice, both rows are highlighted.
        fontHolder.sampleText.setSelected(fontNames.get(position).equals(selectedFont));
    }

    public void setFontListener(FontListener listener) {
        this.listener = listener;
    }

    /**
     * Highlights the given font, as named in the font list.
     */
    public void setSelectedFont(String font) {
        selectedFont = font;
        // A full refresh is needed because the row that held the old highlight is not tracked by
        // position.
        notifyDataSetChanged();
    }

    class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CTextView sampleText;

        FontViewHolder(View itemView) {
            super(itemView);
            sampleText = itemView.findViewById(R.id.tvFont);
            sampleText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A view that is being removed or has not been laid out has no adapter position, and
            // the tap is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The highlight is updated before the listener runs, so the listener sees the adapter
            // already showing the new choice.
            setSelectedFont(fontNames.get(position));
            if (listener != null) {
                listener.onFontSelected(position);
            }
        }
    }

    public interface FontListener {
        void onFontSelected(int index);
    }
}
