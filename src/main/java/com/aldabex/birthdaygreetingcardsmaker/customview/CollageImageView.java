/*
 * Wraps a centre-cropped picture in a linear layout so the collage can give each cell its own
 * share of the spacing (as layout margins) and its own corner radius. The wrapper owns the click,
 * so a tap anywhere on the cell reaches the listener. Pictures load synchronously through the
 * shared ImageLoader. prepareSwap dims the picture, and the next setImage brings back full alpha
 * and also clears any flip.
 */
package com.aldabex.birthdaygreetingcardsmaker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One picture cell of a collage. The margins list holds the cell's left, top, right and bottom
 * share of the spacing (inner edges usually take half, so neighbours add up to one spacing). A
 * tap reports the cell's id, which is its 1-based index among the layout's cells.
 */
public class CollageImageView extends LinearLayout {

    public interface OnImageTouchListener {
        void onImageTouch(int selectedIndex, View view);
    }

    /**
     * Fractions of the spacing for left, top, right and bottom, in that order. If the list is null
     * or has fewer than four entries, every side takes the full spacing.
     */
    private final List<Double> margin;
    private final CornerImageView imageView;
    private OnImageTouchListener imageTouchListener;

    public CollageImageView(Context context, List<Double> margin) {
        super(context);
        this.margin = margin;
        imageView = new CornerImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // MATCH_PARENT both ways, so the picture fills whatever size the collage gives the
        // wrapper.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is set. The id passed is whatever was given
                // to the cell through setId.
                if (imageTouchListener != null)
                    imageTouchListener.onImageTouch(getId(), CollageImageView.this);
            }
        });
    }

    public void setOnImageTouchListener(OnImageTouchListener listener) {
        this.imageTouchListener = listener;
    }

    /** Shows the picture at a file path or an image uri ("file://", "content://", "assets://"). */
    public void setImage(String path) {
        if (!path.contains("://"))
            path = "file://" + path;
        // Blocks the calling thread until the picture is decoded. Resetting alpha and scaleX
        // afterwards ends a pending swap and undoes a mirror.
        imageView.setImageBitmap(ImageLoader.getInstance().loadImageSync(path));
        imageView.setAlpha(1f);
        imageView.setScaleX(1f);
    }

    /** Spacing around the cell: each side takes its share from the margins list. */
    public void setMargin(int spacing) {
        // The cast needs the cell to be attached already to a parent whose layout params carry
        // margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Example: spacing 20 with margins [1, 0.5, 0.5, 1] gives 20, 10, 10, 20 pixels. The int
        // casts truncate, so half of 15 becomes 7.
        if (margin != null && margin.size() >= 4)
            params.setMargins((int) (spacing * margin.get(0)), (int) (spacing * margin.get(1)),
                    (int) (spacing * margin.get(2)), (int) (spacing * margin.get(3)));
        else
            params.setMargins(spacing, spacing, spacing, spacing);
        setLayoutParams(params);
    }

    public void setCornerRadious(int radius) {
        // onDraw reads the radius, so invalidate is needed before the new clip shows.
        imageView.radius = radius;
        imageView.invalidate();
    }

    /** Marks the cell as the source of a swap until it gets its new picture. */
    public void prepareSwap() {
        imageView.setAlpha(0.5f);
    }

    /** Mirrors the picture left to right; a second flip undoes it. */
    public void flipImage() {
        // Negating keeps the current scale size while mirroring: 1 becomes -1 and then 1 again.
        imageView.setScaleX(-imageView.getScaleX());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The selection frame (the background) is drawn over the picture, or it would be hidden.
        if (getBackground() != null)
            getBackground().draw(canvas);
    }

    /** Picture clipped to rounded corners. */
    private static class CornerImageView extends AppCompatImageView {

        private int radius;
        private final Path path = new Path();

        CornerImageView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A radius of 0 or less skips clipping and draws a plain rectangle. The path is
            // rebuilt on every draw so it follows the current size.
            if (radius > 0) {
                path.reset();
                path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
                canvas.clipPath(path);
            }
            super.onDraw(canvas);
        }
    }
}
