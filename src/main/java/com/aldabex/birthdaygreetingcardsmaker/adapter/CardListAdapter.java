/*
 * Binds the home list, one row per card category. Each row gets a title in the device language and
 * a nested horizontal RecyclerView driven by a fresh SingleCardAdapter in home mode. Tapping the
 * title or the view-all icon serialises the whole category with Gson and passes it to
 * ActivityCards.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.aldabex.birthdaygreetingcardsmaker.ActivityCards;
import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.model.CardCatalog.CardCategory;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;

import java.util.List;
import java.util.Locale;

/**
 * Card categories as rows: title, a horizontal strip of the category's cards and a "view all"
 * button that opens the category in ActivityCards.
 */
public class CardListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Kept by reference and never changed here. getItemCount assumes it is non-null.
     */
    private List<CardCategory> categories;

    public CardListAdapter(Activity activity, List<CardCategory> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_display_horiz, parent, false);
        return new CardRowHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CardRowHolder holder = (CardRowHolder) viewHolder;
        CardCategory category = categories.get(position);
        // The device language's title if the category has one, else the English one
        String language = Locale.getDefault().getLanguage();
        if (!category.getName().containsKey(language)) {
            language = "en";
        }
        holder.titleView.setText(category.getName().get(language));

        // A new LayoutManager and adapter are set on every bind, because a recycled row may still
        // hold another category's strip.
        holder.cardsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Rows are recycled: the decoration is added once per strip.
        if (holder.cardsList.getItemDecorationCount() == 0) {
            // The spacing reuses the size_text_05 dimension, converted to whole pixels.
            holder.cardsList.addItemDecoration(new SpacingDecoration(activity.getResources().getDimensionPixelSize(R.dimen.size_text_05)));
        }
        holder.cardsList.setAdapter(new SingleCardAdapter(activity, category, true));
    }

    private void openCategory(int pos) {
        Intent intent = new Intent(activity, ActivityCards.class);
        // The whole CardCategory, including its card list, travels as a single JSON String extra
        // under "Cards".
        intent.putExtra("Cards", new Gson().toJson(categories.get(pos)));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_right);
    }

    class CardRowHolder extends RecyclerView.ViewHolder {
        CTextView titleView;
        RecyclerView cardsList;

        CardRowHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            cardsList = itemView.findViewById(R.id.rvTemplates);
            View.OnClickListener open = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind, so it
                    // follows the row through recycling.
                    openCategory(getAdapterPosition());
                }
            };
            titleView.setOnClickListener(open);
            // The title and the view-all icon share one listener and open the same category.
            itemView.findViewById(R.id.ivViewAll).setOnClickListener(open);
        }
    }
}
