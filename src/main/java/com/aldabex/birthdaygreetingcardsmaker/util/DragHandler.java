/*
 * Callback a list adapter uses to ask its owner to begin dragging a row.
 */
package com.aldabex.birthdaygreetingcardsmaker.util;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts a drag of a row, for lists whose rows are dragged by a handle.
 */
public interface DragHandler {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
