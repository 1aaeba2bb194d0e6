/*
 * Shows wording strings, one full-width text row each, and reports the position of a tapped row to
 * a listener set with setListener. Each row's width is taken from the parent's width when its
 * holder is created, and its height wraps the text.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;

import java.util.ArrayList;

public class WordingAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * The empty list is replaced by the constructor's argument. getItemCount treats a null list as
     * empty.
     */
    private ArrayList<String> wordings = new ArrayList<>();
    private OnWordingClickListener listener;

    public WordingAdapter(Activity activity, ArrayList<String> list) {
        this.activity = activity;
        this.wordings = list;
    }

    @Override
    public int getItemCount() {
        return wordings != null ? wordings.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWordingHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWording((WordingViewHolder) holder, position);
    }

    public void bindWording(WordingViewHolder holder, int pos) {
        // Shows the wording at pos; taps report only that position, so the caller maps it back to
        // its own list.
        holder.wordingText.setText(wordings.get(pos));
    }

    public void setListener(OnWordingClickListener listener) {
        this.listener = listener;
    }

    public WordingViewHolder createWordingHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_wording, parent, false);
        // Read when the holder is created, so each row keeps the parent's width at that moment. A
        // parent that has not been laid out yet reports a width of 0.
        int itemWidth = parent.getWidth();
        v.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));

        return new WordingViewHolder(v);
    }

    class WordingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CTextView wordingText;
        RelativeLayout container;

        WordingViewHolder(View itemView) {
            super(itemView);
            wordingText = itemView.findViewById(R.id.textView);
            container = itemView.findViewById(R.id.rl_layout);
            container.setOnClickListener(this);
        }

        /**
         * Reports the holder's current adapter position. A listener has to be set before rows can
         * be tapped, because it is called without a null check.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_layout:
                    listener.onWordingClick(getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Receives the position of the tapped wording in the list given to the adapter.
     */
    public interface OnWordingClickListener {
        void onWordingClick(int pos);
    }
}
