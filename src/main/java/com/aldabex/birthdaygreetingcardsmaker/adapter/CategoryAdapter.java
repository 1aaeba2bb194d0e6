/*
 * Shows template categories as rows of a vertical list, each with a localized title and its own
 * horizontal list of template thumbnails. onCreateViewHolder inflates a row and wires its title
 * and view-all icon. onBindViewHolder sets the title from the category's language map and gives
 * the inner list a new TemplateAdapter in home mode. Tapping the title or the icon serializes that
 * category to JSON with Gson and opens ActivityTemplates with it. The matchedLanguage flag is
 * shared by every bind and is cleared at the end of each bindCategory call.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldabex.birthdaygreetingcardsmaker.ActivityTemplates;
import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.model.TemplateData.TemplateCategory;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Scratch flag for bindCategory: it is set when the device language is a key of the category's
     * name map and cleared after each bind.
     */
    private boolean matchedLanguage = false;
    private Activity activity;
    private List<TemplateCategory> categories;

    public CategoryAdapter(Activity activity, List<TemplateCategory> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    /**
     * Gives a row's inner list a horizontal LinearLayoutManager and a new TemplateAdapter built
     * with home set to true. When the host is ActivityHome, that adapter sizes its tiles by the
     * category's horizontal column count.
     */
    private void bindTemplates(RecyclerView rv, TemplateCategory category){
        TemplateAdapter adapter = new TemplateAdapter(activity, category, true);
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Rows are recycled, so the same inner RecyclerView can be bound many times. Adding the
        // spacing decoration only while none is present keeps the gaps from growing on each
        // rebind.
        if (rv.getItemDecorationCount() == 0) {
            rv.addItemDecoration(new SpacingDecoration(activity.getResources().getDimensionPixelSize(R.dimen.size_text_05)));
        }
        rv.setAdapter(adapter);
    }

    /**
     * Turns the chosen category into a JSON string, passes it as the "CategoryData" string extra,
     * and plays the slide-in-from-right transition.
     */
    private void openCategory(int pos){
        Type type = new TypeToken<TemplateCategory>() {}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(categories.get(pos), type);

        Intent intent = new Intent(activity, ActivityTemplates.class);
        intent.putExtra("CategoryData", json);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_right);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }


    /**
     * Picks the title language. With device language "fr" and name keys {"en","fr"}, the title
     * comes from "fr". With keys {"en","de"}, no key matches and "en" is used.
     */
    public void bindCategory(CategoryViewHolder holder, int pos){
        String language = Locale.getDefault().getLanguage();
        for (String key: categories.get(pos).getName().keySet()){
            if (key.equals(language)){
                matchedLanguage = true;
                language = key;
            }
        }
        // fall back to English when the category has no title in the device language
        if (!matchedLanguage){
            language = "en";
        }
        holder.titleView.setText(categories.get(pos).getName().get(language));

        bindTemplates(holder.templatesList, categories.get(pos));

        // Cleared here because the flag is a field shared by all binds. If it stayed true, a later
        // row with no title in the device language would skip the English fallback.
        matchedLanguage = false;
    }

    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_display_horiz, parent, false);
        return new CategoryViewHolder(v);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CTextView titleView;
        RecyclerView templatesList;
        AppCompatImageView viewAllButton;

        @Override
        public void onClick(View v) {

        }

        /**
         * The title and the view-all icon both open the same category, looked up by the holder's
         * adapter position at the moment of the click.
         */
        public CategoryViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitle);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(getAdapterPosition());
                }
            });
            templatesList = itemView.findViewById(R.id.rvTemplates);
            viewAllButton = itemView.findViewById(R.id.ivViewAll);
            viewAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCategory(getAdapterPosition());
                }
            });
        }
    }
}
