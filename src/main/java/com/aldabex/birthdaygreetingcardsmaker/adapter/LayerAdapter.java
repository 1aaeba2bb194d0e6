/*
 * Backs a reorderable list of the card editor's layers, where each row stands for one
 * RelativeLayout on the canvas, either a ClipArtView or a TextLayer. Each row shows the layer's
 * image or text, with lock, visibility and drag controls. The adapter works on the caller's list
 * directly and keeps it ordered from highest Z to lowest, and drag moves swap Z values along with
 * positions so list order and on-screen stacking stay in step. Tapping a row shows that layer's
 * controls and hides the others', the lock and visibility buttons toggle the layer and rebind, and
 * listeners hear about emptiness and new order.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.customview.ClipArtView;
import com.aldabex.birthdaygreetingcardsmaker.customview.TextLayer;
import com.aldabex.birthdaygreetingcardsmaker.util.DragHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LayerAdapter extends RecyclerView.Adapter
        implements ItemTouchCallback.ItemTouchListener {

    /** Context **/
    private Context context;

    /** Layer list **/
    private ArrayList<RelativeLayout> layers;

    /** Layer count listener **/
    private LayerCountListener countListener;

    /** Layer order listener **/
    private LayerOrderListener orderListener;

    /** Drag handler **/
    private final DragHandler dragHandler;

    /**
     * The list is kept by reference, so addLayer, drag moves and removeLayer also change the
     * caller's list. dragHandler receives the drag starts from each row's handle.
     */
    public LayerAdapter(Context context, ArrayList<RelativeLayout> layers, DragHandler dragHandler) {
        this.context = context;
        this.layers = layers;
        this.dragHandler = dragHandler;
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Method to add Layers in the List
     * @param layer RelativeLayout To Add In List
     */
    public void addLayer(RelativeLayout layer) {
        // There is no duplicate check, so adding the same view twice lists it twice.
        layers.add(layer);
        // Sorting ascending by Z and then reversing leaves the topmost layer at index 0; for
        // example, Z values 1, 3, 2 end up as 3, 2, 1.
        Collections.sort(layers, new LayerZComparator());
        Collections.reverse(layers);
        // The list always holds at least the new layer here, so onNotEmpty fires on every add when
        // a count listener is set.
        if (!layers.isEmpty() && this.countListener != null) {
            this.countListener.onNotEmpty();
        }
        // A full refresh is needed because sorting can place the new layer at any index.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        bindLayer((LayerViewHolder) viewHolder, position);
    }

    @Override
    public void onItemSelected(LayerViewHolder holder) {

    }

    /**
     * Method to Bind Layer in Adapter
     * @param holder    current item
     * @param position  item's position
     */
    public void bindLayer(final LayerViewHolder holder, final int position) {
        // Rows are set up by layer type: clip art shows its bitmap and hides the text, while text
        // layers do the reverse. Both set the lock and eye icons from the layer's current freeze
        // and visibility state.
        if (layers.get(position) instanceof ClipArtView) {
            ClipArtView  cav = (ClipArtView) layers.get(position);
            holder.layerImage.setImageBitmap(cav.getImage());
            holder.layerImage.setVisibility(View.VISIBLE);
            holder.layerText.setVisibility(View.GONE);
            if (cav.getFreeze())
                holder.lockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock));
            else
                holder.lockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_open));

            if (cav.isClipArtVisible())
                holder.visibilityButton
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_visibility));
            else holder.visibilityButton
                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_visibility_off));
        } else if (layers.get(position) instanceof TextLayer) {
            TextLayer tl = (TextLayer) layers.get(position);
            holder.layerImage.setVisibility(View.GONE);
            holder.layerText.setVisibility(View.VISIBLE);
            // Only the string from getTexts() is shown as the row label.
            holder.layerText.setText(tl.getTexts());
            if (tl.getFreeze())
                holder.lockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock));
            else
                holder.lockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_open));

            if (tl.isTextVisible())
                holder.visibilityButton
                        .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_visibility));
            else holder.visibilityButton
                    .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_visibility_off));
        }
        // Set on every bind. Pressing the handle starts a drag through dragHandler, and returning
        // false leaves the touch unconsumed.
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    dragHandler.onStartDrag(holder);
                }
                return false;
            }
        });

    }

    /**
     * Set Layer Count Listener
     * @param countListener    LayerCountListener
     */
    public void setCountListener(LayerCountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Set Layer Order Listener
     * @param orderListener    LayerOrderListener
     */
    public void setOrderListener(LayerOrderListener orderListener) {
        this.orderListener = orderListener;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Moves one step at a time, swapping both the Z values and the positions of neighbours so
        // each index keeps its Z value. Example: A, B, C with Z 3, 2, 1 moved from 0 to 2 become
        // B, A, C and then B, C, A, with Z still 3, 2, 1 by index.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                float tempZ = layers.get(i).getZ();
                float nextZ = layers.get(i + 1).getZ();
                layers.get(i).setZ(nextZ);
                layers.get(i + 1).setZ(tempZ);
                Collections.swap(layers, i, i + 1);
            }
        } else {
            // Mirror of the loop above for upward moves, walking from fromPosition down to
            // toPosition.
            for (int i = fromPosition; i > toPosition; i--) {
                float tempZ = layers.get(i).getZ();
                float nextZ = layers.get(i - 1).getZ();
                layers.get(i).setZ(nextZ);
                layers.get(i - 1).setZ(tempZ);
                Collections.swap(layers, i, i - 1);
            }
        }
        // Only the moved row is animated; the Z values were already updated in the loop.
        notifyItemMoved(fromPosition, toPosition);
        // The listener receives the adapter's own list, already reordered, not a copy.
        if (orderListener != null)
            orderListener.onOrderChanged(layers);
    }

    @Override
    public void onItemCleared(LayerViewHolder holder) {
    }

    /**
     * Method to Create RecyclerView View Holder
     * @param parent          parent view group
     * @param viewType        view type
     * @return LayerViewHolder
     */
    public LayerViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layer, parent, false);
        return new LayerViewHolder(v);
    }

    /**
     * Click listeners are attached once, when the holder is created. They index layers with getAdapterPosition()
     * at click time rather than with a position captured at bind.
     */
    class LayerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Touch target that starts a drag for this row.
         */
        AppCompatImageView dragHandle;

        AppCompatImageView layerImage;

        /**
         * Shows a TextLayer's text and is hidden on clip art rows.
         */
        CTextView layerText;

        AppCompatImageView lockButton;

        AppCompatImageView visibilityButton;

        LayerViewHolder(View v) {
            super(v);
            dragHandle = v.findViewById(R.id.ivDrag);
            layerImage = v.findViewById(R.id.imageView);
            layerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Walks all layers. The layer whose view id matches the tapped row shows its
                    // controls unless it is frozen, and each ClipArtView or TextLayer with a
                    // different id hides its controls. Layers of other types are left alone.
                    for (int i = 0; i < layers.size(); i++) {
                        if (layers.get(i) instanceof ClipArtView) {
                            ClipArtView cav = (ClipArtView) layers.get(i);
                            if (cav.getId() == layers.get(getAdapterPosition()).getId()) {
                                if (!cav.getFreeze())
                                    cav.showControls();
                            }
                            else
                                cav.hideControls();
                        }
                        else if (layers.get(i) instanceof TextLayer) {
                            TextLayer tl = (TextLayer) layers.get(i);
                            if (tl.getId() == layers.get(getAdapterPosition()).getId()) {
                                if (!tl.getFreeze())
                                    tl.showControls();
                            }
                            else
                                tl.hideControls();
                        }
                    }
                }
            });
            layerText = v.findViewById(R.id.cTextView);
            // Tapping the text preview selects the layer in the same way as tapping the image
            // preview above.
            layerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < layers.size(); i++) {
                        if (layers.get(i) instanceof ClipArtView) {
                            ClipArtView cav = (ClipArtView) layers.get(i);
                            if (cav.getId() == layers.get(getAdapterPosition()).getId()) {
                                if (!cav.getFreeze())
                                    cav.showControls();
                            }
                            else
                                cav.hideControls();
                        }
                        else if (layers.get(i) instanceof TextLayer) {
                            TextLayer tl = (TextLayer) layers.get(i);
                            if (tl.getId() == layers.get(getAdapterPosition()).getId()) {
                                if (!tl.getFreeze())
                                    tl.showControls();
                            }
                            else
                                tl.hideControls();
                        }
                    }
                }
            });
            lockButton = v.findViewById(R.id.ivLock);
            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the layer's freeze flag and updates this row's icon at once.
                    // notifyDataSetChanged then rebinds every row from the layers' own state.
                    if (layers.get(getAdapterPosition()) instanceof ClipArtView) {
                        ClipArtView cav = (ClipArtView) layers.get(getAdapterPosition());
                        if (cav.getFreeze()) {
                            cav.setFreeze(false);
                            lockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_open));
                        }
                        else {
                            cav.setFreeze(true);
                            lockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock));
                        }
                    }
                    else if (layers.get(getAdapterPosition()) instanceof TextLayer) {
                        TextLayer tl = (TextLayer) layers.get(getAdapterPosition());
                        if (tl.getFreeze()) {
                            tl.setFreeze(false);
                            lockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock_open));
                        }
                        else {
                            tl.setFreeze(true);
                            lockButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_lock));
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            visibilityButton = v.findViewById(R.id.ivVisibility);
            visibilityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle pattern as the lock button, applied to the layer's visibility.
                    if (layers.get(getAdapterPosition()) instanceof ClipArtView) {
                        ClipArtView cav = (ClipArtView) layers.get(getAdapterPosition());
                        if (cav.isClipArtVisible()) {
                            cav.setVisible(false);
                            visibilityButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_visibility_off));
                        }
                        else {
                            cav.setVisible(true);
                            visibilityButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_visibility));
                        }
                    }
                    else if (layers.get(getAdapterPosition()) instanceof TextLayer) {
                        TextLayer tl = (TextLayer) layers.get(getAdapterPosition());
                        if (tl.isTextVisible()) {
                            tl.setVisible(false);
                            visibilityButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_visibility_off));
                        }
                        else {
                            tl.setVisible(true);
                            visibilityButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_visibility));
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Method to Remove a Layer
     * @param id    Layer's id
     */
    public void removeLayer(int id) {
        // Matches by view id, and only among ClipArtView and TextLayer entries.
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i) instanceof ClipArtView) {
                if (id == layers.get(i).getId()) {
                    layers.remove(layers.get(i));
                }
            }
            else if (layers.get(i) instanceof TextLayer) {
                if (id == layers.get(i).getId()) {
                    layers.remove(layers.get(i));
                }
            }
        }
        notifyDataSetChanged();
        // onEmpty fires only when this removal leaves the list empty and a count listener is set.
        if (layers.isEmpty() && this.countListener != null)
            this.countListener.onEmpty();
    }

    /**
     * Layer Count Listener : When the layer list becomes empty or not empty
     */
    public interface LayerCountListener {
        void onEmpty();
        void onNotEmpty();
    }

    /**
     * Layer Order Listener : When order of layers changed
     */
    public interface LayerOrderListener {
        void onOrderChanged(ArrayList<RelativeLayout> layers);
    }

    /**
     * Inner class Z Comparator
     */
    public class LayerZComparator implements Comparator<RelativeLayout> {
        @Override
        public int compare(RelativeLayout o1, RelativeLayout o2) {
            // Ascending by Z; addLayer reverses the result to get top-first order.
            return Float.valueOf(o1.getZ()).compareTo(o2.getZ());
        }
    }

}
