/*
 * Sets item offsets for a RecyclerView. The single-space form pads every side equally; the grid
 * form splits spacing by column so that each pair of neighbouring shares adds up to the same gap.
 */
package com.aldabex.birthdaygreetingcardsmaker.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space around list items. With (space) every item gets the space on each side; with (spanCount,
 * spacing, includeEdge) a grid gets even gaps between columns and rows, and on its outer edges when
 * includeEdge is set.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;
    private final boolean grid;

    public SpacingDecoration(int space) {
        this.spanCount = 1;
        this.spacing = space;
        this.includeEdge = true;
        this.grid = false;
    }

    public SpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.grid = true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!grid) {
            // Every item pads all its sides, so two neighbours end up 2 × spacing apart.
            outRect.set(spacing, spacing, spacing, spacing);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right 30/10, 20/20 and 10/30:
            // the outer edges are 30 and every inner gap is 10+20 = 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // With the same numbers and no edges, the columns get 0/20, 10/10 and 20/0, so the
            // inner gaps stay 30 and the outer edges 0; integer division can make gaps differ by
            // one.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
