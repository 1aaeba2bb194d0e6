/*
 * Shows the birthday card catalog. It parses a CardCatalog from cached JSON and falls back to the
 * bundled Cards.json asset when the cached text is empty or fails to parse, then filters the
 * catalog and displays it. onCreateView creates the ImageDisplayType helper and finds the recycler
 * view before calling loadCards, because loadCards uses both. With several cards it shows one row
 * per card through CardListAdapter. With exactly one card it shows that card's own items in a
 * grid, and with none it attaches nothing.
 */
package com.aldabex.birthdaygreetingcardsmaker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.util.FileHelper;

import com.google.gson.Gson;
import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.adapter.CardListAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.SingleCardAdapter;
import com.aldabex.birthdaygreetingcardsmaker.model.CardCatalog;
import com.aldabex.birthdaygreetingcardsmaker.util.ImageDisplayType;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;

import java.util.Locale;

public class CardsFragment extends androidx.fragment.app.Fragment {

    private RecyclerView recyclerView;
    private RelativeLayout parentLayout;
    /**
     * Source of the cached catalog JSON; an empty string from getString is treated as nothing
     * cached.
     */
    private ImageDisplayType prefs;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_templates, viewGroup, false);
        prefs = new ImageDisplayType(getActivity());
        recyclerView = view.findViewById(R.id.recyclerView);
        parentLayout = view.findViewById(R.id.rlParent);
        loadCards();
        return view;
    }

    private void loadCards() {
        CardCatalog catalog = null;

        String cards = "";
        // Empty cached text goes straight to the asset, and a parse error in non-empty text is
        // caught and also reads the asset, so both failure paths end at the same file.
        if (!prefs.getString("CardsData35").equals("")) {
            try {
                cards = prefs.getString("CardsData35");
                catalog = new Gson().fromJson(cards, CardCatalog.class);
            } catch (Exception e2) {
                e2.printStackTrace();
                // Fall back to the bundled card list
                try {
                    catalog = new Gson().fromJson(new FileHelper(getActivity()).readAsset("Cards.json"), CardCatalog.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            try {
                catalog = new Gson().fromJson(new FileHelper(getActivity()).readAsset("Cards.json"), CardCatalog.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // catalog is still null only when every parse attempt threw; the recycler view is then
        // left without an adapter.
        if (catalog != null) {
            // Drop cards named neither in English nor in the device language
            if (catalog.getCards() != null) {
                // Decrementing i after remove makes the loop re-test the index the next card has
                // shifted into; e.g. for [en, fr-only, en] on an English device, index 1 is
                // removed, i drops to 0 and then returns to 1, where the third card now sits.
                for (int i = 0; i < catalog.getCards().size(); i++) {
                    if (!catalog.getCards().get(i).getName().containsKey("en") && !catalog.getCards().get(i).getName().containsKey(Locale.getDefault().getLanguage())) {
                        catalog.getCards().remove(i);
                        i--;
                    }
                }
            }
            // More than one card gives a vertical list; only this branch makes the recycler view
            // visible.
            if (catalog.getCards() != null && catalog.getCards().size() > 1) {
                CardListAdapter cardListAdapter = new CardListAdapter(getActivity(), catalog.getCards());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                this.recyclerView.setLayoutManager(linearLayoutManager);
                this.recyclerView.setAdapter(cardListAdapter);
                this.recyclerView.setVisibility(View.VISIBLE);
            } else if (catalog.getCards() != null && catalog.getCards().size() == 1) {
                // A single card skips the list level and shows its contents directly; its
                // getGrid() value sets the column count for both the layout manager and the
                // spacing decoration, so spacing matches the columns.
                SingleCardAdapter singleCardAdapter = new SingleCardAdapter(getActivity(), catalog.getCards().get(0), false);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), catalog.getCards().get(0).getGrid());
                gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                this.recyclerView.setLayoutManager(gridLayoutManager);
                SpacingDecoration spacingDecoration = new SpacingDecoration(catalog.getCards().get(0).getGrid(), getResources().getDimensionPixelSize(R.dimen.size_text_05), true);
                this.recyclerView.addItemDecoration(spacingDecoration);
                this.recyclerView.setAdapter(singleCardAdapter);
            }
        }
    }
}
