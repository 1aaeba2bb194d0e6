/*
 * Builds square ImageViews in code, with no layout file, and fills each one from an asset file
 * name through the global ImageLoader. Clicks go to an optional OnLayoutSelectedListener as the
 * adapter position. The order of layoutNames therefore decides which index each thumbnail reports.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.aldabex.birthdaygreetingcardsmaker.R;

import java.util.ArrayList;

/**
 * Strip of collage layout thumbnails from assets/Collages/{folder}/. A tap reports the layout's
 * index, which is its position in the folder and in the size's layout list of Collage.json.
 */
public class CollageLayoutAdapter extends RecyclerView.Adapter<CollageLayoutAdapter.LayoutHolder> {

    public interface OnLayoutSelectedListener {
        void onLayoutSelected(int selectedItem);
    }

    private final Context context;
    private final ArrayList<String> layoutNames;
    private final String folder;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private OnLayoutSelectedListener listener;

    public CollageLayoutAdapter(Context context, ArrayList<String> layoutNames, String folder) {
        this.context = context;
        this.layoutNames = layoutNames;
        this.folder = folder;
    }

    public void setOnLayoutSelectedListener(OnLayoutSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public LayoutHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Width and height both come from one dimension, so every cell is square.
        int size = context.getResources().getDimensionPixelSize(R.dimen.collage_item_size);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The padding is an eighth of the side: a 96 px cell gets 12 px on each edge, which leaves
        // a 72 px area for the image.
        int padding = size / 8;
        imageView.setPadding(padding, padding, padding, padding);
        return new LayoutHolder(imageView);
    }

    @Override
    public void onBindViewHolder(LayoutHolder holder, int position) {
        ImageLoader.getInstance().displayImage("assets://Collages/" + folder + "/" + layoutNames.get(position),
                (ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return layoutNames.size();
    }

    class LayoutHolder extends RecyclerView.ViewHolder {

        LayoutHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken when the click happens, so a recycled view reports its
                    // current row.
                    if (listener != null)
                        listener.onLayoutSelected(getAdapterPosition());
                }
            });
        }
    }
}
