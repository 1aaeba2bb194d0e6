/*
 * Shows a strip of sticker categories taken from a StickerGroup, each with a thumbnail and a name,
 * and highlights one selected category. Tapping a category first reports its position to the
 * optional listener and then moves the highlight, redrawing only the old and new rows. The
 * selected row shows a selector view and a bold font, the other rows use the regular font, and the
 * last row hides its divider.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.model.StickerGroup;
import com.aldabex.birthdaygreetingcardsmaker.util.ImageDisplayType;

public class StickerCategoryAdapter extends RecyclerView.Adapter {

    /** Context **/
    private Activity activity;

    /**
     * Null means there are no categories; getItemCount then returns 0.
     */
    private StickerGroup stickerGroup = null;

    /**
     * Starts at 0, so the first category is highlighted before any tap.
     */
    int selectedPosition = 0;
    /**
     * Holds the selection replaced by the latest selectPosition call, and is NO_POSITION until
     * that first call.
     */
    int previousPosition = RecyclerView.NO_POSITION;

    private StickerCategoryListener listener;

    public StickerCategoryAdapter(Activity activity, StickerGroup stickerGroup) {
        this.activity = activity;
        this.stickerGroup = stickerGroup;
    }

    @Override
    public int getItemCount() {
        return (this.stickerGroup != null ? this.stickerGroup.getSticker().size() : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindCategory((StickerCategoryViewHolder) viewHolder, position);
    }

    public void bindCategory(final StickerCategoryViewHolder holder, final int position) {
        // The thumbnail and the name both come from the category at this position in
        // stickerGroup.getSticker().
        ImageLoader.getInstance().displayImage(
                stickerGroup.getSticker().get(position).getThumb(), holder.thumbnail,
                ImageDisplayType.displayOptions);
        holder.label.setText(stickerGroup.getSticker().get(position).getName());
        // The selected row gets the selector and the bold font, and every other row gets the
        // regular font. This is how a rebind from selectPosition clears the row that lost the
        // highlight.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.selectorView.setVisibility(View.VISIBLE);
            holder.label.setFontStyle(activity.getString(R.string.font_name_bold));
        } else {
            holder.selectorView.setVisibility(View.GONE);
            holder.label.setFontStyle(activity.getString(R.string.font_name_regular));
        }
        // Only the last category hides its divider; with 5 categories, that is position 4.
        if (position == stickerGroup.getSticker().size() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else holder.dividerView.setVisibility(View.VISIBLE);
    }

    public void setListener(StickerCategoryListener listener) {
        this.listener = listener;
    }

    public StickerCategoryViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(
                R.layout.item_sticker_category, parent, false);
        // A 1080 px wide parent gives 240 by 240 px cells, so four and a half fit across the
        // parent's width.
        int width = (int) (parent.getWidth()/4.5);
        v.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        return new StickerCategoryViewHolder(v);
    }

    /**
     * Method to Highlight Selected Position
     * @param pos   clicked position
     */
    public void selectPosition(int pos) {
        // Both the outgoing and the new position go to notifyItemChanged(), in that order. Selecting the current
        // item again passes the same position twice.
        previousPosition = selectedPosition;
        selectedPosition = pos;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    class StickerCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;

        CTextView label;

        View selectorView;

        View dividerView;

        LinearLayout container;

        StickerCategoryViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.imageView);
            label = v.findViewById(R.id.cTextView);
            selectorView = v.findViewById(R.id.selector);
            dividerView = v.findViewById(R.id.selector_vertical);
            container = v.findViewById(R.id.ll_layout);
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_layout :
                    // The listener is optional here. It is called before the highlight moves, so
                    // inside onCategoryClick selectedPosition still holds the old value.
                    if (listener != null)
                        listener.onCategoryClick(getAdapterPosition());
                    // The selection is kept in the adapter, so recycled rows pick it up again when
                    // they rebind.
                    selectPosition(getAdapterPosition());
                    break;
            }

        }

    }

    public interface StickerCategoryListener {
        void onCategoryClick(int position);
    }

}
