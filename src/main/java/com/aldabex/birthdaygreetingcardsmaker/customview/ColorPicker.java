/*
 * Paints a two-layer colour field and turns a touch point into an HSV colour. onSizeChanged must
 * run before the first draw, since it creates both shaders. onDraw lays down the hue gradient,
 * then the white-to-transparent-to-black gradient over it, then a ring at the last touch.
 * onTouchEvent clamps the finger to the view, maps x to hue and y to saturation or value, stores
 * the result for getColor and redraws.
 */
package com.aldabex.birthdaygreetingcardsmaker.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour field: hue runs left to right; the top half fades from white to the full colour, the
 * bottom half from the full colour to black. Touching the field picks the colour under the finger.
 */
public class ColorPicker extends View {

    /**
     * Red sits at both ends so the hue wraps around. The seven stops are spread evenly across the
     * width.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private final Paint huePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are -1 until the first touch, which keeps the marker hidden.
     */
    private float markerX = -1;
    private float markerY = -1;
    private int color = Color.RED;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
        markerPaint.setColor(Color.WHITE);
    }

    /** The colour last picked, red until the user touches the field. */
    public int getColor() {
        return color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        huePaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        // White at the top, transparent in the middle and black at the bottom. This matches the
        // saturation and value split in onTouchEvent.
        shadePaint.setShader(new LinearGradient(0, 0, 0, h,
                new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), huePaint);
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
        if (markerX >= 0) {
            canvas.drawCircle(markerX, markerY, 12, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the size is 0, and the divisions below would divide by it.
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Clamped to width-1 and height-1, so a finger dragged outside keeps the marker and the
        // colour at the edge.
        markerX = Math.max(0, Math.min(event.getX(), getWidth() - 1));
        markerY = Math.max(0, Math.min(event.getY(), getHeight() - 1));
        float half = getHeight() / 2f;
        float hue = 360f * markerX / getWidth();
        // Example on a 200-pixel-high field: y 50 gives saturation 0.5 and value 1; y 150 gives
        // saturation 1 and value 0.5; y 100 and below is full saturation.
        float saturation = markerY < half ? markerY / half : 1f;
        float value = markerY < half ? 1f : 1f - (markerY - half) / half;
        color = Color.HSVToColor(new float[]{hue, saturation, value});
        // Stops a scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }
}
