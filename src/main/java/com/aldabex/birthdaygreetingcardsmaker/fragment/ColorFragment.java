/*
 * Lets the user pick a colour and an aspect ratio, then opens the editor. onCreateView sets up a
 * horizontal list, and loadRatios fills it with one entry per file in the Ratio asset folder,
 * shown through AssetSvgAdapter. Clicking an entry starts ActivityEdit with the clicked position
 * and the colour the picker holds at that moment.
 */
package com.aldabex.birthdaygreetingcardsmaker.fragment;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.ActivityEdit;
import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.adapter.AssetSvgAdapter;
import com.aldabex.birthdaygreetingcardsmaker.customview.ColorPicker;

import java.util.ArrayList;

public class ColorFragment extends androidx.fragment.app.Fragment {

    private AssetSvgAdapter adapter;
    private RecyclerView ratioList;
    private ColorPicker colorPicker;
    /**
     * Asset paths relative to the asset root; a file named x in the Ratio folder is stored as
     * Ratio/x.
     */
    private ArrayList<String> ratios;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_color, container, false);
        ratios = new ArrayList<>();
        colorPicker = view.findViewById(R.id.colorPicker);
        ratioList = view.findViewById(R.id.rvRatio);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        ratioList.setLayoutManager(linearLayoutManager);
        loadRatios();
        return view;
    }

    private void loadRatios() {
        AssetManager assetManager = getActivity().getAssets();
        try {
            // If listing throws, ratios keeps whatever was added so far and the adapter is still
            // created and attached, so the list shows those entries or none.
            String[] fileList = assetManager.list("Ratio");
            for (int i = 0; i < fileList.length; i++) {
                ratios.add("Ratio/" + fileList[i]);
                Log.d("ICON RATIO", fileList[i]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = new AssetSvgAdapter(getActivity(), false);
        adapter.setAssetPaths(ratios);
        ratioList.setAdapter(adapter);

        adapter.setItemClickListener(new AssetSvgAdapter.SvgItemClickListener() {

            @Override
            public void onItemClick(int position) {
                Intent i = new Intent(getActivity(), ActivityEdit.class);
                i.putExtra("IMAGE", "COLOR");
                // The position is the index into ratios, in the order list() returned, and only
                // the index is sent, not the asset path.
                i.putExtra("RATIO", position);
                // The colour is read when the item is clicked, so the latest pick is sent.
                i.putExtra("COLORCODE", colorPicker.getColor());
                startActivity(i);
            }

        });
    }

}
