/*
 * Shows one clip-art image on a card as a view that can be dragged, resized, rotated and flipped,
 * backed by a ClipArtEntity that holds its layout params, rotation, flip, color, visibility and
 * freeze flag. setClipArtEntity must run first: it applies stored or default layout params, loads
 * the bitmap from the entity or by URL through ImageLoader, and applies rotation, flip and
 * visibility. Touches on the image drag the view through its left and top margins, the zoom handle
 * resizes it about its center, and the rotate handle turns it about its center. Each gesture dims
 * the handles while moving and restores them on release, when two clones of the entity are passed
 * to the change listener and the entity is updated. The three gestures share the touchX and touchY
 * fields, each setting them on its own ACTION_DOWN.
 */
package com.aldabex.birthdaygreetingcardsmaker.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.model.CardLayoutConfig;
import com.aldabex.birthdaygreetingcardsmaker.model.ClipArtModel.ClipArtEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;

import common.util.FileHelper;

public class ClipArtView extends RelativeLayout implements Serializable {
    /**
     * Distance in dp within which a dragged view's center snaps to the parent's center; it is
     * converted to pixels with the system display density on each move.
     */
    private static final float SNAP_RANGE_DP = 5;

    private OnClipArtRemoveListener removeListener;

    private Button rotateButton;

    private Button closeButton;

    /**
     * Filled from FileHelper at construction; only its first element is read, to size a new clip
     * art whose stored width or height is a default.
     */
    private int[] screenSize;

    /**
     * Container rotation captured on the rotate handle's ACTION_DOWN; each move adds the total
     * swept angle to this start value rather than to the current rotation, so moves do not
     * compound.
     */
    private float startRotation;

    private Button zoomButton;

    private RelativeLayout parentLayout;

    /**
     * Backing model for position, size, rotation, flip, color, visibility and freeze state. It
     * stays null until setClipArtEntity, and every touch listener and most public methods
     * dereference it, so that call must come first.
     */
    private ClipArtEntity clipArtEntity;

    private ImageView imageView;

    /**
     * Start margins and size are recorded on the zoom handle's ACTION_DOWN; each zoom move
     * recomputes from these plus the total finger offset, not incrementally.
     */
    private int startLeftMargin;

    /**
     * View center in parent coordinates, set on the rotate handle's ACTION_DOWN from the margins
     * plus half the size and used as the pivot for angle measurement during that gesture.
     */
    private int centerY;

    private int centerX;

    private Context context;

    private int startWidth;


    private View outlineRing;

    /**
     * Shared by all three gestures with different meanings, each set on its own ACTION_DOWN: for a
     * drag the finger's offset from the left margin, for zoom the raw down point, for rotate the
     * down point relative to the center with y pointing up.
     */
    private int touchX;

    private int touchY;

    private int startTopMargin;

    private DisplayImageOptions imageOptions;

    private OnClipArtListener clipArtListener;

    private RelativeLayout clipArtContainer;

    private int startHeight;

    private CardLayoutConfig layoutConfig;

    private LayoutInflater inflater;

    private OnClipArtViewXYListener viewXYListener;

    private Button flipButton;

    private OnClipArtEntityChangeListener entityChangeListener;

    /**
     * Sets size and position in one step and stores the same params in the entity. Right and
     * bottom margins are the negated margin, so a margin of 0 leaves them at 0.
     */
    private void applyLayout(int width, int height, int leftMargin,
                             int topMargin, float margin) {
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.height = height;
        params.leftMargin = leftMargin;
        params.topMargin = topMargin;
        params.rightMargin = (int) -margin;
        params.bottomMargin = (int) -margin;
        clipArtContainer.setLayoutParams(params);
        clipArtContainer.invalidate();
        clipArtEntity.setParams(params);
    }

    /**
     * Shrinks one side of the container to match the bitmap's aspect ratio and centers it by
     * adding half the leftover space to each margin on that axis. It runs 500 ms later on the
     * current thread's looper, since getWidth and getHeight are 0 until the container has been
     * laid out. The params object is edited in place and stored in the entity, and the bitmap is
     * shown only after the resize.
     */
    private void fitBitmapToView(final Bitmap bitmap) {
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int verticalSlack = 0, horizontalSlack = 0, height = 0, width = 0;

                RelativeLayout.LayoutParams params = (LayoutParams) clipArtContainer
                        .getLayoutParams();
                Log.d("bitmap", "Width:" + bitmap.getWidth() + " Height:"
                        + bitmap.getHeight());
                // A landscape container keeps its height and narrows; a portrait one keeps its
                // width and shortens. Example: container 300x200 with a 300x600 bitmap gives
                // height 200, width 200*300/600 = 100 and slack 200, so left and right margins
                // each grow by 100. A relatively wider bitmap gives negative slack and the view
                // widens instead.
                if (clipArtContainer.getWidth() > clipArtContainer.getHeight()) {
                    height = clipArtContainer.getHeight();
                    width = height * bitmap.getWidth() / bitmap.getHeight();
                    horizontalSlack = clipArtContainer.getWidth() - width;
                } else if (clipArtContainer.getWidth() < clipArtContainer
                        .getHeight()) {
                    width = clipArtContainer.getWidth();
                    height = width * bitmap.getHeight() / bitmap.getWidth();
                    verticalSlack = clipArtContainer.getHeight() - height;
                } else {
                    if (bitmap.getWidth() < bitmap.getHeight()) {
                        height = clipArtContainer.getHeight();
                        width = height * bitmap.getWidth() / bitmap.getHeight();
                        horizontalSlack = clipArtContainer.getWidth() - width;
                    } else if (bitmap.getWidth() > bitmap.getHeight()) {
                        width = clipArtContainer.getWidth();
                        height = width * bitmap.getHeight() / bitmap.getWidth();
                        verticalSlack = clipArtContainer.getHeight() - height;
                    } else {
                        width = clipArtContainer.getWidth();
                        height = clipArtContainer.getHeight();
                    }
                }
                Log.d("layout", "Width:" + width + " Height:" + height);
                // Only a changed dimension is written back, so an unchanged side keeps whatever
                // value the params already held.
                if (width != clipArtContainer.getWidth()) {
                    params.width = width;
                }
                if (height != clipArtContainer.getHeight()) {
                    params.height = height;
                }
                // Integer halving drops an odd pixel: a slack of 101 moves each margin by 50.
                if (verticalSlack != 0) {
                    params.topMargin += verticalSlack / 2;
                    params.bottomMargin += verticalSlack / 2;
                }
                if (horizontalSlack != 0) {
                    params.leftMargin += horizontalSlack / 2;
                    params.rightMargin += horizontalSlack / 2;
                }
                clipArtEntity.setParams(params);
                clipArtContainer.invalidate();
                imageView.setImageBitmap(bitmap);
            }
        }, 500);
    }

    /**
     * Used when the entity already carries layout params, which setClipArtEntity has already
     * applied to the container, so the bitmap is shown without resizing.
     */
    private void showBitmap(Bitmap bitmap, ClipArtEntity clipArtEntity) {
        this.clipArtEntity.setParams(clipArtEntity.getParams());
        clipArtContainer.invalidate();
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Prefers the bitmap the entity can supply locally; only when that is null is the entity URL
     * fetched through ImageLoader with the cached options built in the constructor. Either way a
     * bitmap goes through showBitmap when params exist, or through fitBitmapToView when they do
     * not.
     */
    private void loadImage() {
        Bitmap bitmap = clipArtEntity.getBitmap(context);
        if (bitmap != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (clipArtEntity.getParams() != null) {
                showBitmap(bitmap, clipArtEntity);
            } else {
                fitBitmapToView(bitmap);
            }
        } else {
            ImageLoader.getInstance().loadImage(clipArtEntity.getUrl(), imageOptions,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // On success the image is also stored in the entity, so the next
                            // loadImage finds it locally, and the effect id is reset to -1.
                            if (loadedImage != null) {
                                if (clipArtEntity.getParams() != null) {
                                    showBitmap(loadedImage, clipArtEntity);
                                } else {
                                    fitBitmapToView(loadedImage);
                                }
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                clipArtEntity.setBitmap(context, loadedImage);
                                clipArtEntity.setEffectId(-1);
                            } else {
                                clipArtEntity.setEditable(true);
                                imageView.setImageResource(R.drawable.ic_hourglass);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            // On failure the entity's local bitmap is tried once more before
                            // falling back to the placeholder.
                            Bitmap bitmap = clipArtEntity.getBitmap(context);
                            if (bitmap != null) {
                                if (clipArtEntity.getParams() != null) {
                                    showBitmap(bitmap, clipArtEntity);
                                } else {
                                    fitBitmapToView(bitmap);
                                }
                            } else {
                                clipArtEntity.setEditable(true);
                                imageView.setImageResource(R.drawable.ic_hourglass);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        }
                    });
        }
    }

    /**
     * Applies params to the container and records them in the entity; used when the entity already
     * has stored params.
     */
    private void setParams(LayoutParams params) {
        clipArtContainer.setLayoutParams(params);
        clipArtContainer.invalidate();
        clipArtEntity.setParams(params);
    }

    /**
     * Forwards to the click listener with this view unless the entity is frozen; does nothing when
     * no listener is set.
     */
    public void notifyClipArtClicked() {
        if (!clipArtEntity.isFreez()) {
            if (clipArtListener != null) {
                clipArtListener.onClipArtClick(clipArtContainer);
            }
        }
    }

    /**
     * Renders through a hardware layer, then rotates the whole container, handles and outline
     * included, about its default center pivot.
     */
    public void setRotationAngle(float angle) {
        clipArtContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        clipArtContainer.setRotation(angle);
        clipArtContainer.invalidate();
    }

    /**
     * Mirrors the image by turning only the image view 180 degrees around its vertical axis, so
     * the handles keep their places, and records the new state in the entity.
     */
    public void flip() {
        if (clipArtEntity.getFlip()) {
            imageView.setRotationY(0);
            clipArtEntity.setFlip(false);
        } else {
            imageView.setRotationY(180);
            clipArtEntity.setFlip(true);
        }
    }

    /**
     * Takes this view off its parent; the layers list is updated by the caller.
     */
    public void delete() {
        // Does nothing when already detached; otherwise the parent is cast to RelativeLayout.
        if (getParent() != null) {
            ((RelativeLayout) getParent()).removeView(this);
        }
    }

    /**
     * Used when freezing; INVISIBLE keeps each handle's layout space.
     */
    public void hideControls() {
        closeButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        zoomButton.setVisibility(View.INVISIBLE);
        flipButton.setVisibility(View.INVISIBLE);
        outlineRing.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike restoreControls this leaves the outline's alpha as it is, so after dimControls the
     * outline reappears at 30 % opacity.
     */
    public void showControls() {
        closeButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(View.VISIBLE);
        flipButton.setVisibility(View.VISIBLE);
        outlineRing.setVisibility(View.VISIBLE);
    }

    /**
     * Called on each ACTION_MOVE of the drag, zoom and rotate gestures; the handles are hidden but
     * the outline only fades to 30 % alpha, so the bounds stay visible while moving.
     */
    public void dimControls() {
        closeButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        zoomButton.setVisibility(View.INVISIBLE);
        flipButton.setVisibility(View.INVISIBLE);
        outlineRing.setAlpha(.3f);
    }

    /**
     * Called on ACTION_UP of each gesture; undoes dimControls, including the outline's alpha.
     */
    public void restoreControls() {
        closeButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(View.VISIBLE);
        flipButton.setVisibility(View.VISIBLE);
        outlineRing.setVisibility(View.VISIBLE);
        outlineRing.setAlpha(1f);
    }

    /**
     * Inflates the clip-art layout into this view and wires the gesture handlers; no entity is set
     * here, so setClipArtEntity must follow before any touch reaches the handlers.
     */
    public ClipArtView(Context context, CardLayoutConfig layout) {
        super(context);
        this.context = context;
        layoutConfig = layout;
        screenSize = new FileHelper(context).getScreenSize();

        // The container is this view itself; gestures move and size it through its own layout
        // params in the parent.
        clipArtContainer = this;
        // Options for network loads: cached in memory and on disk, EXIF orientation applied,
        // hourglass shown while loading, and 32-bit ARGB bitmaps.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .showImageOnLoading(ContextCompat.getDrawable(context, R.drawable.ic_hourglass))
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        touchX = 0;
        touchY = 0;
        centerX = 0;
        centerY = 0;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clipartview, this, true);
        imageView = findViewById(R.id.image);
        // The tag holds the current tint color, 0 before any setColor.
        imageView.setTag(0);
        closeButton = findViewById(R.id.close);
        rotateButton = findViewById(R.id.rotate);
        zoomButton = findViewById(R.id.zoom);
        flipButton = findViewById(R.id.flip);
        outlineRing = findViewById(R.id.outring);
        // A touch on the image drags the whole view. A frozen entity still reports a click on
        // ACTION_DOWN but returns false, so the rest of the gesture is not consumed here.
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clipArtEntity.isFreez()) {
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {

                        case MotionEvent.ACTION_DOWN: {
                            clipArtContainer.performClick();
                            break;
                        }
                    }
                    return false;
                } else {
                    RelativeLayout.LayoutParams params = (LayoutParams) clipArtContainer
                            .getLayoutParams();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN: {
                            clipArtContainer.performClick();
                            showControls();
                            // Records the finger's offset from the current margins in raw screen
                            // coordinates, so each move sets the margins to the raw position minus
                            // this offset and the point under the finger stays put.
                            touchX = (int) (event.getRawX() - params.leftMargin);
                            touchY = (int) (event.getRawY() - params.topMargin);
                            break;

                        }
                        case MotionEvent.ACTION_MOVE: {
                            dimControls();
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            // The parent is re-read on each move and cast to RelativeLayout; its
                            // size bounds the drag and gives the snap target.
                            parentLayout = (RelativeLayout) getParent();
                            float parentWidth = parentLayout.getWidth();
                            float parentHeight = parentLayout.getHeight();
                            // Half sizes use integer division before widening to float, so an odd
                            // width of 201 gives 100.
                            float halfWidth = clipArtContainer.getWidth() / 2;
                            float halfHeight = clipArtContainer.getHeight() / 2;
                            float parentMiddleWidth = parentWidth / 2;
                            float parentMiddleHeight = parentHeight / 2;
                            // Within this distance of the parent's center the view snaps to it
                            final float snapRange =
                                    (int) (SNAP_RANGE_DP * Resources
                                            .getSystem().getDisplayMetrics().density);
                            // A new left margin is accepted only while the view's center stays
                            // inside the parent horizontally; otherwise the old margin is kept for
                            // this move. Example: parent 1000 and width 200 accept margins
                            // strictly between -100 and 900.
                            if (x - touchX > -(clipArtContainer.getWidth() / 2)
                                    && x - touchX < parentLayout.getWidth()
                                    - (clipArtContainer.getWidth() / 2)) {
                                params.leftMargin = x - touchX;
                                // Snaps to the parent's center when the view's center is within
                                // snapRange of it. Example: parent 1000, half-width 100 and range
                                // 15 snap any margin from 386 to 414 (exclusive) to 400.
                                if (params.leftMargin + halfWidth > parentMiddleWidth
                                        - snapRange
                                        && params.leftMargin + halfWidth < parentMiddleWidth
                                        + snapRange) {
                                    params.leftMargin = (int) (parentMiddleWidth - halfWidth);
                                }
                            }
                            // The same bound and snap apply vertically, using the parent's height
                            // and the view's half height.
                            if (y - touchY > -(clipArtContainer.getHeight() / 2)
                                    && y - touchY < parentLayout.getHeight()
                                    - (clipArtContainer.getHeight() / 2)) {
                                params.topMargin = y - touchY;
                                if (params.topMargin + halfHeight > parentMiddleHeight
                                        - snapRange
                                        && params.topMargin + halfHeight < parentMiddleHeight
                                        + snapRange) {
                                    params.topMargin = (int) (parentMiddleHeight - halfHeight);
                                }
                            }

                            // The listener hears which centering holds after snapping, comparing
                            // with the same truncated target; both-centered takes precedence over
                            // either axis, and otherwise onMoved is reported.
                            if (params.leftMargin == (int) (parentMiddleWidth - halfWidth)
                                    && params.topMargin == (int) (parentMiddleHeight - halfHeight)) {
                                if (viewXYListener != null) {
                                    viewXYListener.onCenteredBoth();
                                }
                            } else if (params.leftMargin == (int) (parentMiddleWidth - halfWidth)) {
                                if (viewXYListener != null) {
                                    viewXYListener.onCenteredHorizontal();
                                }
                            } else if (params.topMargin == (int) (parentMiddleHeight - halfHeight)) {
                                if (viewXYListener != null) {
                                    viewXYListener.onCenteredVertical();
                                }
                            } else {
                                if (viewXYListener != null) {
                                    viewXYListener.onMoved();
                                }
                            }
                            // Large negative right and bottom margins keep RelativeLayout from
                            // shrinking the view when its left or top margin pushes it toward or
                            // past the parent's far edge.
                            params.rightMargin = -1000;
                            params.bottomMargin = -1000;
                            clipArtContainer.setLayoutParams(params);
                            break;
                        }

                        // On release the handles return and the listener hears onMoved once more.
                        // Two clones of the entity are made, the second given the final params;
                        // the change listener is called only when the top or left margin differs
                        // between them, and the entity then keeps the final params.
                        case MotionEvent.ACTION_UP: {
                            if (viewXYListener != null) {
                                viewXYListener.onMoved();
                            }
                            restoreControls();
                            ClipArtEntity oldClip = null;
                            try {
                                oldClip = (ClipArtEntity) clipArtEntity
                                        .clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            ClipArtEntity newClip = null;
                            try {
                                newClip = (ClipArtEntity) clipArtEntity
                                        .clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            newClip.setParams(params);
                            if (newClip.getParams().topMargin != oldClip.getParams().topMargin
                                    || newClip.getParams().leftMargin != oldClip
                                    .getParams().leftMargin) {
                                if (entityChangeListener != null) {
                                    entityChangeListener.onEntityChanged(oldClip,
                                            newClip);
                                }
                            }
                            clipArtEntity.setParams(params);
                            break;
                        }
                    }
                    clipArtContainer.invalidate();
                    return true;

                }
            }
        });
        // The zoom handle resizes the view symmetrically about its center; a frozen entity
        // consumes and ignores the touch.
        zoomButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clipArtEntity.isFreez()) {
                    return true;
                } else {
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    RelativeLayout.LayoutParams params = (LayoutParams) clipArtContainer
                            .getLayoutParams();
                    switch (event.getAction()) {

                        // Records the raw down point and the starting size and margins; every move
                        // is measured against them.
                        case MotionEvent.ACTION_DOWN:
                            touchX = x;
                            touchY = y;

                            startWidth = clipArtContainer.getWidth();
                            startHeight = clipArtContainer.getHeight();


                            startLeftMargin = params.leftMargin;
                            startTopMargin = params.topMargin;
                            break;

                        // On release the handles return, a long click is performed on this view,
                        // and the change listener always receives two entity clones, the second
                        // carrying the final params, before the entity keeps those params.
                        case MotionEvent.ACTION_UP:
                            restoreControls();
                            clipArtContainer.performLongClick();

                            ClipArtEntity oldClip = null;
                            try {
                                oldClip = (ClipArtEntity) clipArtEntity
                                        .clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            ClipArtEntity newClip = null;
                            try {
                                newClip = (ClipArtEntity) clipArtEntity
                                        .clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            newClip.setParams(params);
                            if (entityChangeListener != null) {
                                entityChangeListener.onEntityChanged(oldClip,
                                        newClip);
                            }
                            clipArtEntity.setParams(params);
                            Log.e("Move", "Width:+" + params.width + " Height:"
                                    + params.height);
                            Log.d("Move", "Width:+" + clipArtEntity.getParams().width
                                    + " Height:" + clipArtEntity.getParams().height);

                            break;

                        case MotionEvent.ACTION_MOVE: {
                            dimControls();
                            // The finger's offset from the down point is turned into a length and
                            // an angle, normalized to 0 to 360 degrees.
                            float touchAngle = (float) Math.toDegrees(Math
                                    .atan2(y - touchY, x - touchX));
                            if (touchAngle < 0) touchAngle = touchAngle + 360;

                            int touchH = (x - touchX);
                            int touchV = (y - touchY);
                            // Subtracting the view's rotation projects the offset onto the view's
                            // own axes, so dragging along the rotated width grows the width. At
                            // rotation 0 a drag of 40 px right and 0 down gives newX 40 and newY
                            // 0.
                            int newX = (int) (Math.sqrt(touchH * touchH
                                    + touchV * touchV) * Math.cos(Math
                                    .toRadians(touchAngle
                                            - clipArtContainer.getRotation())));
                            int newY = (int) (Math.sqrt(touchH * touchH + touchV
                                    * touchV) * Math.sin(Math
                                    .toRadians(touchAngle
                                            - clipArtContainer.getRotation())));

                            // Width changes by twice the projected offset while the left margin
                            // moves back by it once, keeping the center fixed; the example above
                            // gives width +80 and leftMargin -40. The new width must lie strictly
                            // between a seventh of the layout width and 1.25 times it, e.g. 100
                            // and 875 for a 700 px layout, or the width is left unchanged.
                            if (startWidth + newX * 2 > layoutConfig.getLayoutWidth() / 7
                                    && startWidth + newX * 2 < layoutConfig.getLayoutWidth() +
                                    layoutConfig.getLayoutWidth() / 4) {
                                params.width = startWidth + newX * 2;
                                params.leftMargin = startLeftMargin - newX;
                            }

                            // Height grows the same way; its lower bound is also a seventh of the
                            // layout width and its upper bound 1.25 times the layout height.
                            if (startHeight + newY * 2 > layoutConfig.getLayoutWidth() / 7
                                    && startHeight + newY * 2 < layoutConfig.getLayoutHeight() +
                                    layoutConfig.getLayoutHeight() / 4) {
                                params.height = startHeight + newY * 2;
                                params.topMargin = startTopMargin - newY;
                            }
                            clipArtContainer.setLayoutParams(params);

                            break;
                        }
                    }
                    clipArtContainer.invalidate();

                    return true;
                }
            }
        });
        // The rotate handle turns the view about its center; a frozen entity consumes and ignores
        // the touch. Touch points are converted to the parent's coordinates from its on-screen
        // location, matching the margin-based center.
        rotateButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (clipArtEntity.isFreez()) {
                    return true;
                } else {
                    RelativeLayout.LayoutParams params = (LayoutParams) clipArtContainer
                            .getLayoutParams();
                    parentLayout = (RelativeLayout) getParent();
                    int[] location = new int[2];
                    parentLayout.getLocationOnScreen(location);

                    int x = (int) event.getRawX() - location[0];
                    int y = (int) event.getRawY() - location[1];
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            startRotation = clipArtContainer.getRotation();
                            // The center comes from the margins plus half the size, all in parent
                            // coordinates; the start vector is stored with y flipped so upward is
                            // positive for atan2.
                            centerX = params.leftMargin + getWidth() / 2;
                            centerY = params.topMargin + getHeight() / 2;

                            touchX = x - centerX;
                            touchY = centerY - y;
                            break;

                        // On release the change listener always gets two entity clones, the second
                        // carrying the current rotation, and the entity then stores that rotation.
                        case MotionEvent.ACTION_UP:
                            restoreControls();
                            ClipArtEntity oldClip = null;
                            try {
                                oldClip = (ClipArtEntity) clipArtEntity
                                        .clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            ClipArtEntity newClip = null;
                            try {
                                newClip = (ClipArtEntity) clipArtEntity
                                        .clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            newClip.setRotation(clipArtContainer.getRotation());
                            if (entityChangeListener != null) {
                                entityChangeListener.onEntityChanged(oldClip,
                                        newClip);
                            }
                            clipArtEntity.setRotation(clipArtContainer
                                    .getRotation());
                            break;

                        case MotionEvent.ACTION_MOVE:
                            dimControls();
                            // The current point gets the same y flip. startAngle minus
                            // currentAngle is the swept angle, positive for clockwise motion on
                            // screen, as View rotation is. Example: down directly right of the
                            // center (0 degrees), then a move to directly below it (-90 degrees),
                            // gives 90.
                            y = centerY - y;
                            double startAngle = Math.toDegrees(Math
                                    .atan2(touchY, touchX));
                            double currentAngle = Math.toDegrees(Math.atan2(y, x
                                    - centerX));
                            int rotation = (int) (startAngle - currentAngle);
                            // Negative sweeps are shifted up by 360; the sum with the start
                            // rotation is wrapped with % 360, so 300 plus 90 gives 30.
                            if (rotation < 0) rotation = rotation + 360;
                            clipArtContainer.setLayerType(View.LAYER_TYPE_HARDWARE,
                                    null);
                            setRotationAngle((rotation + startRotation) % 360);
                            break;
                    }
                    clipArtContainer.invalidate();

                    return true;
                }
            }
        });

        // Close first reports a click to the click listener, then asks the remove listener to
        // remove the entity with a null second argument. Nothing happens while frozen or when no
        // click listener is set, even if a remove listener exists.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!clipArtEntity.isFreez()) {
                    if (clipArtListener != null) {
                        clipArtListener.onClipArtClick(clipArtContainer);
                        if (removeListener != null) {
                            removeListener.onClipArtRemove(clipArtEntity, null);
                        }
                    }
                }
            }
        });
        // Flip builds a clone with the opposite flip state, hands both clones to the change
        // listener, and only then toggles the actual view and entity through flip().
        flipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipArtEntity oldClip = null;
                try {
                    oldClip = (ClipArtEntity) clipArtEntity
                            .clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                ClipArtEntity newClip = null;
                try {
                    newClip = (ClipArtEntity) clipArtEntity
                            .clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                if (clipArtEntity.getFlip()) {
                    newClip.setFlip(false);
                } else {
                    newClip.setFlip(true);
                }
                if (entityChangeListener != null) {
                    entityChangeListener.onEntityChanged(oldClip, newClip);
                }
                flip();
            }
        });
    }

    public boolean isClipArtVisible() {
        return clipArtEntity.isVisible();
    }

    public ClipArtEntity getClipArtEntity() {
        return this.clipArtEntity;
    }

    public boolean getFreeze() {
        return clipArtEntity.isFreez();
    }

    public Bitmap getImage() {
        return clipArtEntity.getBitmap(context);
    }

    /**
     * Maps the image alpha from 0..1 to 0..255 with rounding; for example 0.5 gives 128.
     */
    public int getImageOpacity() {
        return Math.round(imageView.getAlpha() * 255);
    }

    public float getOpacity() {
        return imageView.getAlpha();
    }

    /**
     * Binds the view to an entity and applies its full state: layout from stored params when
     * present, otherwise from its position and size with defaults, then image loading, rotation,
     * flip and visibility.
     */
    public void setClipArtEntity(ClipArtEntity entity) {
        clipArtEntity = entity;
        if (clipArtEntity.getParams() != null) {
            setParams(clipArtEntity.getParams());
        } else {
            Log.d("AddClipArt", "From height width");
            float margin = 0;
            float leftMargin = clipArtEntity.getX_position();
            float topMargin = clipArtEntity.getY_position();
            float width = clipArtEntity.getWidth();
            float height = clipArtEntity.getHeight();
            // A margin of 0 or 25 is replaced by clip_art_padding, and margin becomes 12 dp; for
            // example, density 2 gives 24 px. The margin is subtracted from both margins and reused
            // as the negative right and bottom margins.
            if (leftMargin == 0 || leftMargin == 25) {
                leftMargin = (int) getResources().getDimension(
                        R.dimen.clip_art_padding);
                margin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 12,
                        getResources().getDisplayMetrics());
            }

            if (topMargin == 0 || topMargin == 25) {
                topMargin = (int) getResources().getDimension(
                        R.dimen.clip_art_padding);
                margin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 12,
                        getResources().getDisplayMetrics());
            }

            // A width or height of 0 or 50 is replaced by the first screenSize element divided by
            // 3.5 and truncated, so 1080 gives 308; other values are used as stored.
            if (width == 0 || width == 50) {
                width = (int) (screenSize[0] / 3.5);
            }
            if (height == 0 || height == 50) {
                height = (int) (screenSize[0] / 3.5);
            }
            applyLayout((int) width, (int) height,
                    (int) (leftMargin - margin), (int) (topMargin - margin),
                    margin);
        }

        // Loading runs after the layout is applied, so fitBitmapToView reads the new params when
        // the entity had none.
        loadImage();
        setRotationAngle(clipArtEntity.getRotation());
        // Flip is set directly from the entity rather than through flip(), which would toggle it.
        if (!clipArtEntity.getFlip()) {
            imageView.setRotationY(0);
        } else {
            imageView.setRotationY(180);
        }
        setVisible(clipArtEntity.isVisible());
    }

    /**
     * Clears any earlier filter, then tints the current drawable: each output channel is 0.33
     * times the sum of the red, green and blue inputs plus that channel of the chosen color, alpha
     * passes through, and results are clamped to 0..255. Example: a gray pixel of 100,100,100
     * tinted with 50,0,0 becomes 149,99,99.
     */
    public void setColor(int color) {
        imageView.getDrawable().setColorFilter(null);
        // Greyscale the image, then offset each channel by the chosen color
        float[] colorMatrix = {0.33f, 0.33f, 0.33f, 0, Color.red(color),
                0.33f, 0.33f, 0.33f, 0, Color.green(color), 0.33f, 0.33f, 0.33f, 0,
                Color.blue(color), 0, 0, 0, 1, 0,};
        imageView.getDrawable().setColorFilter(
                new ColorMatrixColorFilter(colorMatrix));
        // The int color is kept in the image view's tag, a long click is performed on this view,
        // and the entity stores the color as a string from the layout config.
        imageView.setTag(color);
        clipArtContainer.performLongClick();
        clipArtEntity.setColor(layoutConfig.toColorString(color));
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse.
     */
    public void setColor(String color) {
        setColor(Color.parseColor(color));
    }

    /**
     * Freezing hides the handles; unfreezing only clears the flag and leaves them hidden until a
     * later touch on the image or a call shows them.
     */
    public void setFreeze(boolean freeze) {
        clipArtEntity.setFreez(freeze);
        if (clipArtEntity.isFreez()) {
            hideControls();
        }
    }

    /**
     * Stores the bitmap in the entity before showing it, then performs a long click on this view;
     * without stored params the view is first refitted to the bitmap's aspect ratio.
     */
    public void setImage(Bitmap bitmap) {
        clipArtEntity.setBitmap(context, bitmap);
        if (clipArtEntity.getParams() != null) {
            showBitmap(bitmap, clipArtEntity);
        } else {
            fitBitmapToView(bitmap);
        }
        clipArtContainer.performLongClick();
    }

    public void setOnClipArtEntityChangeListener(
            OnClipArtEntityChangeListener listener) {
        entityChangeListener = listener;
    }

    public void setOnClipArtListner(OnClipArtListener listener) {
        clipArtListener = listener;
    }

    public void setOnClipArtRemoveListener(OnClipArtRemoveListener listener) {
        removeListener = listener;
    }

    public void setOnClipArtViewXYListener(OnClipArtViewXYListener listener) {
        viewXYListener = listener;
    }

    public void setScaleType(ImageView.ScaleType type) {
        imageView.setScaleType(type);
    }

    /**
     * GONE removes the view from the parent's layout as well as hiding it.
     */
    public void setVisible(boolean visible) {
        clipArtEntity.setVisible(visible);
        if (clipArtEntity.isVisible()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Receives this view when it is clicked through notifyClipArtClicked or the close button, only
     * while not frozen.
     */
    public interface OnClipArtListener {
        void onClipArtClick(View v);
    }

    /**
     * Called by the close button, which passes null as the second argument.
     */
    public interface OnClipArtRemoveListener {
        void onClipArtRemove(ClipArtEntity entity, ClipArtEntity newClip);
    }

    /**
     * Receives two clones of the entity made when a drag, zoom or rotate ends or flip is pressed;
     * the second holds the new params, rotation or flip state.
     */
    public interface OnClipArtEntityChangeListener {
        void onEntityChanged(ClipArtEntity clipArtEntity,
                             ClipArtEntity newClip);
    }

    /**
     * Reports centering during a drag after snapping: a centered callback on a move that lands
     * exactly on a center, onMoved otherwise and once more on release.
     */
    public interface OnClipArtViewXYListener {
        void onCenteredVertical();

        void onCenteredHorizontal();

        void onCenteredBoth();

        void onMoved();
    }
}
