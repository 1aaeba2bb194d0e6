/*
 * Shows one picture inside a fixed card slot and lets the user drag and pinch it.
 * setImageBeanEntity sizes the slot from its bean and hands the bean's picture to showBitmap,
 * which swaps the placeholder for the image and calls fitPicture to reset the matrix so the
 * picture covers the slot. setImageFromUri does the same with a newly loaded picture kept in a
 * cloned bean. Touches go through onTouchEvent to the scale and gesture detectors, whose callbacks
 * change the shared matrix and pass it through applyMatrix. A single tap becomes performClick, and
 * the click listener routes it by whether a bitmap is shown.
 */
package com.aldabex.birthdaygreetingcardsmaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.model.ChildViewContainer.ChildView;

/**
 * A photo slot on the card, placed and sized by its ChildView bean (X, Y, WIDTH, HEIGHT) inside a
 * RelativeLayout. It shows a "tap to add photo" placeholder until it has a picture; the picture
 * can then be dragged and pinch-zoomed inside the slot. The bean keeps the picture, so a saved
 * card reopens with it.
 */
public class ZoomImageView extends FrameLayout {

    /** Taps on the slot: onZoomPick while empty, onZoomImageClick once it has a picture. */
    public interface OnZoomLayoutListener {
        void onZoomPick(int id);

        void onZoomImageClick(View v);
    }

    /** A new picture: the bean before and the bean after, for undo and redo. */
    public interface OnZoomImageEntityChangeListener {
        void onEntityChanged(ChildView zoomImageEntityOld, ChildView zoomImageEntity);
    }

    /**
     * Replaced, never changed in place, by setImageFromUri; it must be set before that method runs
     * because it is cloned there.
     */
    private ChildView imageBeanEntity;
    private final ImageView imageView;
    private final TextView placeholder;
    /**
     * The one transform shared by fitPicture, both gesture callbacks and applyMatrix; each gesture
     * step builds on its current value.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Null while the slot is empty; the gesture callbacks and the click listener use it to tell
     * the two states apart.
     */
    private Bitmap bitmap;
    private OnZoomLayoutListener zoomLayoutListener;
    private OnZoomImageEntityChangeListener entityChangeListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        placeholder = new TextView(context);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText(R.string.tap_to_add_photo);
        placeholder.setTextColor(ContextCompat.getColor(context, R.color.zoom_placeholder_text));
        placeholder.setBackgroundColor(ContextCompat.getColor(context, R.color.zoom_placeholder));
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector follow the rest of the gesture;
                // otherwise no scroll or tap would be reported.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance since the last scroll event, old position minus new,
                // so negating them makes the picture follow the finger.
                if (bitmap == null) return false;
                matrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (bitmap == null) return false;
                // Scaling about the focus point keeps the spot between the fingers in place while
                // the picture grows or shrinks.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoomLayoutListener == null) return;
                if (bitmap == null)
                    zoomLayoutListener.onZoomPick(getId());
                else
                    zoomLayoutListener.onZoomImageClick(ZoomImageView.this);
            }
        });
    }

    /**
     * Every event goes to the scale detector, and the gesture detector is skipped while a pinch is
     * in progress, so a two-finger move is not also read as a drag; returning true keeps the whole
     * touch sequence coming here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps the touch away from the card behind the slot.
        getParent().requestDisallowInterceptTouchEvent(true);
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(event);
        return true;
    }

    public ChildView getImageBeanEntity() {
        return imageBeanEntity;
    }

    /** Places the slot by the bean and shows the bean's picture, or the placeholder. */
    public void setImageBeanEntity(ChildView bean) {
        imageBeanEntity = bean;
        // The slot's parent must be a RelativeLayout, since the bean's position is applied as
        // RelativeLayout margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bean.getWIDTH(), bean.getHEIGHT());
        params.leftMargin = bean.getX();
        params.topMargin = bean.getY();
        setLayoutParams(params);
        showBitmap(bean.getBitmap(getContext()));
    }

    /**
     * Loads the picture at the uri into the slot and keeps it in a new bean. Unless isLoad, the
     * change listener gets the previous and the new bean.
     */
    public void setImageFromUri(Uri uri, boolean isLoad) {
        // loadImageSync decodes on the calling thread and blocks until the picture is ready; a
        // null result leaves the slot and its bean unchanged.
        Bitmap picture = ImageLoader.getInstance().loadImageSync(uri.toString());
        if (picture == null) return;
        ChildView old = imageBeanEntity;
        ChildView changed;
        try {
            changed = (ChildView) old.clone();
        } catch (CloneNotSupportedException e) {
            // A bean that cannot be cloned leaves the slot as it was and no listener is told.
            return;
        }
        // Beans handed out stay as they are; the slot takes a new one.
        changed.setBitmap(getContext(), picture);
        imageBeanEntity = changed;
        showBitmap(picture);
        if (!isLoad && entityChangeListener != null)
            entityChangeListener.onEntityChanged(old, changed);
    }

    public void setOnZoomLayoutListner(OnZoomLayoutListener listener) {
        this.zoomLayoutListener = listener;
    }

    public void setOnZoomImageEntityChangeListener(OnZoomImageEntityChangeListener listener) {
        this.entityChangeListener = listener;
    }

    /**
     * Any new picture, or none, discards an earlier drag or zoom, because fitPicture starts from a
     * reset matrix.
     */
    private void showBitmap(Bitmap picture) {
        bitmap = picture;
        if (picture == null)
            imageView.setImageDrawable(null);
        else
            imageView.setImageBitmap(picture);
        placeholder.setVisibility(picture == null ? VISIBLE : GONE);
        fitPicture();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize refits from scratch, so an earlier drag or zoom is lost; this also places a
        // picture that was set before the first layout, while the size was still zero.
        fitPicture();
    }

    /** Centres the picture so that it covers the slot. */
    private void fitPicture() {
        matrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // The larger ratio makes the picture cover both sides: a 400x400 picture in a 200x100
            // slot gets max(0.5, 0.25) = 0.5, becomes 200x200, and is shifted by (0, -50) so the
            // overflow is split evenly.
            float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        }
        imageView.setImageMatrix(matrix);
    }

    /** Shows the moved or zoomed picture, kept no smaller than the slot and covering it. */
    private void applyMatrix() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        // Compares the picture's shown size with the slot: after a 200x200 picture is pinched down
        // to 100x100 in a 200x100 slot, minScale is max(2, 1) = 2 and the picture is scaled back
        // to 200x200.
        float minScale = Math.max(getWidth() / rect.width(), getHeight() / rect.height());
        if (minScale > 1) {
            // This scales about the origin, so rect is mapped again to get the new edges before
            // the clamp below.
            matrix.postScale(minScale, minScale);
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
        }
        // Edges that moved inside the slot are pulled back: a left edge at 30 gives dx -30, a
        // right edge at 180 in a 200-wide slot gives dx 20. With the picture at least as large as
        // the slot, only one side can be inside at a time.
        float dx = rect.left > 0 ? -rect.left : Math.max(0, getWidth() - rect.right);
        float dy = rect.top > 0 ? -rect.top : Math.max(0, getHeight() - rect.bottom);
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
    }
}
