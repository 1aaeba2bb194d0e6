/*
 * Lets the user reorder layer rows by dragging them up or down, and forwards each drag event to an
 * ItemTouchListener. Swipe and long-press drag are both off, so a drag only starts when code calls
 * startDrag on the ItemTouchHelper that owns this callback. The listener hears onItemSelected when
 * a layer row is picked up, onItemMoved each time it passes another row, and onItemCleared when
 * the interaction ends.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchListener listener;

    public ItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Vertical drag only; the swipe flags passed below are 0.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states on a LayerViewHolder are reported to the listener; the super call
        // still runs in every case.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof LayerAdapter.LayerViewHolder) {
            LayerAdapter.LayerViewHolder itemViewHolder = (LayerAdapter.LayerViewHolder) viewHolder;
            listener.onItemSelected(itemViewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder item, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the step was accepted. The listener receives
        // adapter positions, e.g. dragging row 2 above row 1 reports (2, 1).
        listener.onItemMoved(item.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {}

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper calls this after a drop or a cancel. The listener is told only after
        // super has reset the view.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof LayerAdapter.LayerViewHolder) {
            LayerAdapter.LayerViewHolder itemViewHolder = (LayerAdapter.LayerViewHolder) viewHolder;
            listener.onItemCleared(itemViewHolder);
        }
    }

    public interface ItemTouchListener {
        void onItemSelected(LayerAdapter.LayerViewHolder holder);

        void onItemMoved(int fromPosition, int toPosition);

        void onItemCleared(LayerAdapter.LayerViewHolder holder);
    }

}
