/*
 * Shows template categories parsed from cached JSON into TemplateData. There is no bundled
 * fallback here: if the cached text is empty or fails to parse, templateData stays null and no
 * adapter is attached. Categories with neither an English name nor a name in the device language
 * are removed. Several remaining categories appear as a vertical list through CategoryAdapter, and
 * a single one is shown as a grid of its templates through TemplateAdapter. onCreateView sets up
 * the ImageDisplayType helper and the list before loadCategories, which needs both.
 */
package com.aldabex.birthdaygreetingcardsmaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.adapter.CategoryAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.TemplateAdapter;
import com.aldabex.birthdaygreetingcardsmaker.model.TemplateData;
import com.aldabex.birthdaygreetingcardsmaker.util.ImageDisplayType;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;

import java.util.Locale;

public class CategoriesFragment extends androidx.fragment.app.Fragment {

    private RecyclerView categoryList;
    private ImageDisplayType prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_templates, container, false);
        prefs = new ImageDisplayType(getActivity());
        categoryList = view.findViewById(R.id.recyclerView);
        loadCategories();
        return view;
    }

    private void loadCategories() {
        TemplateData templateData = null;

        String templates = "";
        // The cached string is read twice, once for the emptiness test and once for parsing; a
        // Gson error is printed and leaves templateData null.
        if (!prefs.getString("TemplateData35").equals("")) {
            try {
                templates = prefs.getString("TemplateData35");
                templateData = new Gson().fromJson(templates, TemplateData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Drop categories named neither in English nor in the device language
        if (templateData != null && templateData.getCategory() != null) {
            // Decrementing i after remove re-checks the slot the next category has moved into;
            // e.g. for [en, de-only, en] on an English device, index 1 is removed and the last
            // category is then tested at index 1.
            for (int i = 0; i < templateData.getCategory().size(); i++) {
                if (!templateData.getCategory().get(i).getName().containsKey("en") && !templateData.getCategory().get(i).getName().containsKey(Locale.getDefault().getLanguage())) {
                    templateData.getCategory().remove(i);
                    i--;
                }
            }
        }

        if (templateData != null) {
            if (templateData.getCategory() != null) {
                for (int i = 0; i < templateData.getCategory().size(); i++) {
                    if (!templateData.getCategory().get(i).getName().containsKey("en") && !templateData.getCategory().get(i).getName().containsKey(Locale.getDefault().getLanguage())) {
                        templateData.getCategory().remove(i);
                        i--;
                    }
                }
            }
            // Only two outcomes attach an adapter, more than one category or exactly one; an empty
            // list leaves the view as inflated.
            if (templateData.getCategory() != null && templateData.getCategory().size() > 1) {
                CategoryAdapter categoryAdapter = new CategoryAdapter(getActivity(), templateData.getCategory());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                categoryList.setLayoutManager(linearLayoutManager);
                categoryList.setAdapter(categoryAdapter);
                categoryList.setVisibility(View.VISIBLE);
            } else if (templateData.getCategory() != null && templateData.getCategory().size() == 1) {
                TemplateAdapter templateAdapter = new TemplateAdapter(getActivity(), templateData.getCategory().get(0), false);
                // The single category's getGrid() sets the column count here and in the spacing
                // decoration, keeping spacing aligned with the columns.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), templateData.getCategory().get(0).getGrid());
                gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                categoryList.setLayoutManager(gridLayoutManager);
                SpacingDecoration spacingDecoration = new SpacingDecoration(templateData.getCategory().get(0).getGrid(), getResources().getDimensionPixelSize(R.dimen.size_text_05), true);
                categoryList.addItemDecoration(spacingDecoration);
                categoryList.setAdapter(templateAdapter);
            }
        }
    }
}
