/*
 * Shows a grid of SVG files from the app's assets, with one square cell per path. setAssetPaths
 * supplies the paths and triggers a full refresh. Each bind then parses its SVG from assets,
 * renders it to a Picture and shows it, and a tap reports the bound position to the listener set
 * through setItemClickListener. The cell size comes from the parent's height when holders are
 * created. The selectable flag, fixed at construction, decides whether each cell's background
 * shows.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.caverock.androidsvg.SVG;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class AssetSvgAdapter extends RecyclerView.Adapter {

    /** Context **/
    Activity activity;
    /**
     * Held by reference and null until setAssetPaths is called, so that call must come before the
     * list asks for its item count.
     */
    private List<String> assetPaths;
    /**
     * Side length in pixels of each square cell. It stays 0 until the first holder is created.
     */
    int itemHeight = 0;
    private SvgItemClickListener itemClickListener;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .showImageOnLoading(R.drawable.loading_sticker)
            .build();
    /**
     * True shows each cell's background view, false makes it invisible while keeping its space.
     */
    private boolean selectable;

    public interface SvgItemClickListener {
        void onItemClick(int pos);
    }

    public AssetSvgAdapter(Activity activity, boolean selectable) {
        this.activity = activity;
        this.selectable = selectable;
    }

    @Override
    public int getItemCount() {
        return assetPaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((SvgViewHolder) viewHolder, position);
    }

    public void setItemClickListener(SvgItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void bindItem(final SvgViewHolder holder, final int pos) {
        try {
            // The file is parsed again on every bind, with no caching here. A parse or asset
            // failure is only logged, and the rest of the bind still runs.
            SVG svg = SVG.getFromAsset(activity.getAssets(), assetPaths.get(pos));
            holder.itemImage.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
            // Software layer so the PictureDrawable is drawn without hardware acceleration.
            holder.itemImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception ex) {
            Log.e("SVG ERROR", ex.toString());
        }
        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos is captured at bind time, and itemClickListener must be set before the first
                // tap.
                itemClickListener.onItemClick(pos);
            }
        });
        // Both sides use itemHeight, so a parent 300 px tall gives 300 by 300 px cells.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemHeight, itemHeight);
        holder.itemContainer.setLayoutParams(params);
        if (selectable) {
            holder.background.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the cell keeps the same layout in both modes.
            holder.background.setVisibility(View.INVISIBLE);
        }

    }

    //Sets the asset paths to show
    public void setAssetPaths(List<String> assetPaths) {
        this.assetPaths = assetPaths;
        notifyDataSetChanged();
    }

    public SvgViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.custom_data_view_1, parent, false);
        // Each new holder overwrites itemHeight with the parent's current height, and every later
        // bind uses the latest value.
        itemHeight = parent.getHeight();
        return new SvgViewHolder(v);
    }

    public class SvgViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout background;
        public RelativeLayout itemContainer;
        public ImageView itemImage;
        public SvgViewHolder(View v) {
            super(v);
            background = v.findViewById(R.id.ll_bg);
            itemContainer = v.findViewById(R.id.rl_item);
            itemImage = v.findViewById(R.id.ivImage);
        }
    }

}
