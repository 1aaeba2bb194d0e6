/*
 * Shows a dialog in which a horizontal list of wording categories switches the vertical list below
 * it to that category's wordings, and a tap on a wording passes its text to the listener. The JSON
 * is read and parsed in the constructor, while the views are only found in onCreate, so
 * showCategory must not run before the dialog is first created. Picking a wording leaves the
 * dialog open; only the close view dismisses it.
 */
package com.aldabex.birthdaygreetingcardsmaker.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.adapter.WordingAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.WordingCategoryAdapter;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.model.WordingData;
import com.google.gson.Gson;

import common.util.FileHelper;

/**
 * Quotes picker: a strip of wording categories over the wordings of the chosen one, read from
 * assets/Wordings.json. A tapped wording goes to OnQuoteSelectedListener. The content view is set
 * in onCreate, so callers may still request window features after constructing it.
 */
public class QuotesDialog extends Dialog {

    private Activity activity;
    private WordingData wordingData;
    private OnQuoteSelectedListener listener;
    private CTextView titleText;
    private RecyclerView wordingList;

    public QuotesDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // wordingData is filled here, before onCreate runs and reads its categories for both
        // adapters.
        wordingData = new Gson().fromJson(new FileHelper(activity).readAsset("Wordings.json"),
                WordingData.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quotes);
        titleText = findViewById(R.id.tvQuotesTitle);
        findViewById(R.id.tvQuotesClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RecyclerView categoryList = findViewById(R.id.rvWordingCategory);
        categoryList.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        WordingCategoryAdapter categoryAdapter = new WordingCategoryAdapter(activity,
                wordingData.getCategories());
        categoryAdapter.setListener(new WordingCategoryAdapter.OnWordingCategoryClickListener() {
            @Override
            public void onCategoryClick(int pos) {
                // This pos is the tapped category's index into the same getCategories() list the
                // category adapter was given.
                showCategory(pos);
            }
        });
        categoryList.setAdapter(categoryAdapter);

        wordingList = findViewById(R.id.rvWordings);
        wordingList.setLayoutManager(new LinearLayoutManager(activity));
        // Opens on the first category, so the JSON must hold at least one; an empty category list
        // would make get(0) throw.
        showCategory(0);
    }

    /**
     * Lists the wordings of one category; a tapped wording is handed to the listener.
     */
    private void showCategory(int pos) {
        final WordingData.WordingCategory category = wordingData.getCategories().get(pos);
        titleText.setText(category.getName());
        // A fresh adapter is set on each category change rather than the old one being refilled.
        WordingAdapter wordingAdapter = new WordingAdapter(activity, category.getWordings());
        wordingAdapter.setListener(new WordingAdapter.OnWordingClickListener() {
            @Override
            public void onWordingClick(int pos) {
                // The listener is read at tap time, so it may be set or changed after the dialog
                // is shown; with none set, taps do nothing.
                if (listener != null) {
                    // This pos is the wording index and shadows the category index of the
                    // enclosing method.
                    listener.onQuoteSelected(category.getWordings().get(pos));
                }
            }
        });
        wordingList.setAdapter(wordingAdapter);
    }

    public void setOnQuoteSelectedListener(OnQuoteSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnQuoteSelectedListener {
        void onQuoteSelected(String quote);
    }
}
