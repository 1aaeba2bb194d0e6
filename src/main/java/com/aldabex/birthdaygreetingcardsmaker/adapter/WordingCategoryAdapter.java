/*
 * Shows wording categories as colored buttons in a row and reports a tapped button's position to
 * the listener set through setListener. Each button's background is one of six drawables, chosen
 * by position. Button width depends on how many categories there are: one or two fill the row,
 * while three or more show about two and a half at a time. Width and height come from the parent
 * view's size when each holder is created.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.model.WordingData;

import java.util.ArrayList;
import java.util.List;

public class WordingCategoryAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<WordingData.WordingCategory> categories = new ArrayList<>();
    private OnWordingCategoryClickListener listener;

    /**
     * Scratch value for bindCategory: it holds the last bound position modulo 6 and is overwritten
     * on every bind.
     */
    private int colorIndex = 0;

    public WordingCategoryAdapter(Activity activity, List<WordingData.WordingCategory> list){
        this.activity = activity;
        this.categories = list;
        // Logs the count. The list has to be non-null here, even though getItemCount accepts null.
        Log.e(activity.getLocalClassName(), "listCategory: " + categories.size());
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((WordingCategoryViewHolder) holder, position);
    }

    /**
     * The background follows the row's position, so a row keeps its color when it is rebound.
     */
    public void bindCategory(WordingCategoryViewHolder holder, int pos){
        holder.nameView.setText(categories.get(pos).getName());

        // cycle through six button backgrounds by position
        colorIndex = pos % 6;
        if (colorIndex == 0){
            // setBackground exists from API 16 (JELLY_BEAN). Older devices get the same drawable
            // through setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.nameView.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_effect3));
            } else {
                holder.nameView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.button_effect3));
            }
        } else if (colorIndex == 1){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.nameView.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_effect4));
            } else {
                holder.nameView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.button_effect4));
            }
        } else if (colorIndex == 2){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.nameView.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_effect5));
            } else {
                holder.nameView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.button_effect5));
            }
        } else if (colorIndex == 3){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.nameView.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_effect6));
            } else {
                holder.nameView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.button_effect6));
            }
        } else if (colorIndex == 4){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.nameView.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_effect1));
            } else {
                holder.nameView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.button_effect1));
            }
        } else if (colorIndex == 5){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.nameView.setBackground(ContextCompat.getDrawable(activity, R.drawable.button_effect2));
            } else {
                holder.nameView.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.button_effect2));
            }
        }
    }

    public void setListener(OnWordingCategoryClickListener listener){
        this.listener = listener;
    }

    public WordingCategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_wording_category, parent, false);
        int itemWidth;
        // Example with a 1080 px parent: three or more categories give 1080/2.5 = 432 px, so two
        // and a half buttons are visible; two categories give 540 px each; one takes the full 1080
        // px.
        if (categories.size() >= 3) {
            itemWidth = (int) (parent.getWidth() / 2.5f);
        } else if (categories.size() == 2) {
            itemWidth = parent.getWidth()/2;
        } else {
            itemWidth = parent.getWidth();
        }
        // Buttons take the parent's full height. Width and height are both read at creation, so a
        // parent that has not been laid out yet gives 0 for both.
        int itemHeight = parent.getHeight();
        v.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

        return new WordingCategoryViewHolder(v);
    }

    class WordingCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CTextView nameView;
        WordingCategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textView);
            nameView.setOnClickListener(this);
        }

        /**
         * Reports the holder's current adapter position. A listener has to be set before buttons
         * are tapped, because it is called without a null check.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textView:
                    listener.onCategoryClick(getAdapterPosition());
                    break;
            }
        }
    }

    /**
     * Receives the position of the tapped category in the list given to the adapter.
     */
    public interface OnWordingCategoryClickListener {
        void onCategoryClick(int pos);
    }
}
