/*
 * Draws a rounded gradient bar with a two-ring thumb and maps a touch to a whole position from 0
 * to MAX_POSITION. The same sequence of COLORS drives both the painted gradient and pickColor, so
 * the reported colour matches what lies under the thumb. Every touch event moves the thumb and
 * redraws. The position lives only in this view and starts at 0, the first colour.
 */
package com.aldabex.birthdaygreetingcardsmaker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal colour bar: a strip of hues from black to white with a thumb. Dragging reports each
 * colour passed through onColorPicked, and releasing reports the final colour through
 * onColorChanged.
 */
public class ColorSeekBar extends View {

    /**
     * Ten entries, so positions 0 to 100 fall across nine equal segments.
     */
    private static final int[] COLORS = {0xFF000000, 0xFF9900FF, 0xFF0000FF, 0xFF00FF00,
            0xFF00FFFF, 0xFFFF0000, 0xFFFF00FF, 0xFFFF6600, 0xFFFFFF00, 0xFFFFFFFF};

    /**
     * Positions on the bar run from 0 to MAX_POSITION.
     */
    private static final int MAX_POSITION = 100;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private int position = 0;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) {
        super(context);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private int getColor() {
        return pickColor(position);
    }

    /**
     * Colour at a bar position, blended between the two neighbouring colours of the strip.
     */
    private int pickColor(int position) {
        // Example: position 50 gives unit 4.5, so i is 4 and p is 0.5, halfway between entries 4
        // and 5. Position 100 gives unit 9, which the check below catches because there is no
        // entry 10.
        float unit = (float) position / MAX_POSITION * (COLORS.length - 1);
        int i = (int) unit;
        if (i >= COLORS.length - 1) {
            return COLORS[COLORS.length - 1];
        }
        float p = unit - i;
        int c0 = COLORS[i];
        int c1 = COLORS[i + 1];
        // Each channel is blended linearly and rounded. The result is always opaque.
        return Color.rgb(Math.round(Color.red(c0) + p * (Color.red(c1) - Color.red(c0))),
                Math.round(Color.green(c0) + p * (Color.green(c1) - Color.green(c0))),
                Math.round(Color.blue(c0) + p * (Color.blue(c1) - Color.blue(c0))));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb radius is half the view height. Insetting the bar by that radius keeps the
        // whole thumb visible at both ends.
        float radius = getHeight() / 2f;
        float barHeight = getHeight() / 3f;
        barRect.set(getPaddingLeft() + radius, (getHeight() - barHeight) / 2,
                getWidth() - getPaddingRight() - radius, (getHeight() + barHeight) / 2);
        // Rebuilt on every draw so the gradient follows the current bar bounds.
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null,
                Shader.TileMode.CLAMP));
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
        // The inverse of the mapping in onTouchEvent: position 0 lands on barRect.left and
        // MAX_POSITION on barRect.right.
        float x = barRect.left + barRect.width() * position / MAX_POSITION;
        thumbPaint.setColor(Color.GRAY);
        // A grey disc at 0.8 of the radius frames the colour dot drawn at 0.6.
        canvas.drawCircle(x, getHeight() / 2f, radius * 0.8f, thumbPaint);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, getHeight() / 2f, radius * 0.6f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = getHeight() / 2f;
        float left = getPaddingLeft() + radius;
        // Same inset as onDraw, so touch and drawing agree on where the bar runs.
        float width = getWidth() - getPaddingRight() - radius - left;
        // Zero or less when the view is no wider than its padding plus the thumb insets. No
        // position can be worked out then.
        if (width <= 0) {
            return false;
        }
        // Example: left 20, width 200 and a finger at x 120 give 50. A finger past either end is
        // clamped to 0 or 100 on the next line.
        position = Math.round((event.getX() - left) / width * MAX_POSITION);
        position = Math.max(0, Math.min(MAX_POSITION, position));
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from stealing the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    // Alpha is always reported as 255.
                    listener.onColorPicked(position, 255, getColor());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                break;
            default:
                break;
        }
        // Redrawn for every action, including up, so the thumb ends where the finger left it.
        invalidate();
        return true;
    }

    public interface OnColorChangeListener {
        /**
         * The colour chosen when the finger is lifted.
         */
        void onColorChanged(int color);

        /**
         * Each colour passed while dragging, with the bar position and alpha.
         */
        void onColorPicked(int position, int alpha, int color);
    }
}
