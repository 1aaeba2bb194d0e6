/*
 * Builds a card text layer as a RelativeLayout holding a background frame with the text view, plus
 * a close button pinned to the top-left corner. The working TextArtEntity is what gets drawn.
 * setTextArtEntity loads it and places the layer; each setter changes it and calls applyEntity,
 * which pushes every property to the views; TextArtView.onDraw reads it again for stroke, gradient
 * and inner shadow. committedEntity holds the state at the last reported step, so commitChange can
 * give the listener an old and a new side and then move that baseline forward. The position lives
 * in the layer's margins and is written into the entity when a drag or a run of nudges ends.
 */
package com.aldabex.birthdaygreetingcardsmaker.customview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.model.CardLayoutConfig;
import com.aldabex.birthdaygreetingcardsmaker.model.ClipArtModel.TextArtEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * A text layer of the card: the text drawn as its TextArtEntity says (font, style, colour or
 * gradient, spacing, opacity, outer and inner shadow, stroke, background colour or pattern), a
 * dashed outline and a close button while selected. It is dragged with the finger (snapping to the
 * centre of its parent, a RelativeLayout) or nudged with move(Direction), and a double tap asks
 * for the edit dialog.
 *
 * <p>Setters change the entity and the drawing at once. Preview setters (setTextColor ...) and
 * their "...Changed" forms do the same; commitChange then reports one CHANGE step, from the state
 * of the previous step to the current one, to OnTextArtEntityChangeListener. Switches, toggles,
 * presets, text, font, alignment and moves report their step themselves.
 */
public class TextLayer extends RelativeLayout {

    /**
     * Snap distance to the parent's centre in dp, as in ClipArtView.
     */
    private static final float SNAP_RANGE_DP = 5;

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * The text view; its text is empty only for a text that is to be dropped.
     */
    public EditText editText;

    private Context context;
    /**
     * Canvas size, used to centre a new text and to cap its width.
     */
    private CardLayoutConfig layoutConfig;
    private TextArtEntity textArtEntity;
    /**
     * Copy of the entity as of the last reported step, the "old" side of the next one.
     */
    private TextArtEntity committedEntity;
    private FrameLayout backgroundFrame;
    private CTextView closeButton;
    /**
     * Name of the background last turned into a drawable. applyBackground rebuilds only when the
     * entity's value differs, so an opacity change does not reload a pattern from assets. It
     * starts empty, matching a text with no background.
     */
    private String shownBackground = "";
    /**
     * Size of the close button in pixels. The layer's padding is half of it.
     */
    private int handleSize;
    private float density;
    /**
     * Gap between the raw finger position and the margins at touch down, so a drag keeps the grab
     * point under the finger.
     */
    private int touchX;
    private int touchY;
    private GestureDetector gestureDetector;

    private OnTextArtListener textArtListener;
    private OnTextArtRemoveListener removeListener;
    private OnTextArtEntityChangeListener entityChangeListener;
    private OnTextArtViewXYListener viewXYListener;

    public TextLayer(Context context, CardLayoutConfig layout) {
        super(context);
        this.context = context;
        layoutConfig = layout;
        density = getResources().getDisplayMetrics().density;
        handleSize = getResources().getDimensionPixelSize(R.dimen.text_handle_size);
        // the close button sits on the corner, half inside the outline
        setPadding(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        // Lets the close button draw into the padding instead of being cut off.
        setClipToPadding(false);

        backgroundFrame = new FrameLayout(context);
        editText = new TextArtView(context);
        backgroundFrame.addView(editText, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(backgroundFrame, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        closeButton = new CTextView(context);
        closeButton.setBackgroundResource(R.drawable.text_close);
        closeButton.setText(R.string.close_mark);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setGravity(Gravity.CENTER);
        // Text at half the button size, so the mark fits inside it.
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, handleSize / 2f);
        LayoutParams closeParams = new LayoutParams(handleSize, handleSize);
        // Together with the half-size padding, these negative margins put the button at the
        // layer's top-left corner, centred on the corner of the text frame.
        closeParams.leftMargin = -handleSize / 2;
        closeParams.topMargin = -handleSize / 2;
        addView(closeButton, closeParams);
        // A new layer starts selected.
        showControls();

        // Only double taps are handled here; onTextTouch's switch does the dragging.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (textArtListener != null) {
                    // Passes the current text so the dialog can fill it in.
                    textArtListener.onTextArtEdit(TextLayer.this, getTexts());
                }
                return true;
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTextTouch(event);
            }
        });
        // Frozen text ignores the close button. The removal step gets a copy of the entity.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (textArtEntity.isFreez()) {
                    return;
                }
                if (removeListener != null) {
                    removeListener.onTextArtRemove(copyOf(textArtEntity), null);
                }
                if (textArtListener != null) {
                    textArtListener.onTextArtDelete(TextLayer.this);
                }
            }
        });
    }

    /**
     * Drag like a sticker: the first touch clicks the layer (selecting it) and shows the
     * controls; moves follow the finger while the text's centre stays inside the parent; lifting
     * records the move. Frozen text only clicks.
     */
    private boolean onTextTouch(MotionEvent event) {
        // The cast needs the layer to sit in a RelativeLayout.
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (textArtEntity.isFreez()) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                performClick();
            }
            // Returning false on down means no further events of this gesture arrive, so frozen
            // text never drags.
            return false;
        }
        // Every event goes to the detector before the switch, so it sees whole tap sequences.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // performClick runs the layer's click listener, which can select it.
                performClick();
                showControls();
                // Example: finger at raw x 300 with leftMargin 100 stores 200. A later move to raw
                // x 340 then sets leftMargin 140.
                touchX = (int) (event.getRawX() - params.leftMargin);
                touchY = (int) (event.getRawY() - params.topMargin);
                break;
            case MotionEvent.ACTION_MOVE: {
                RelativeLayout parent = (RelativeLayout) getParent();
                int x = (int) event.getRawX() - touchX;
                int y = (int) event.getRawY() - touchY;
                float halfWidth = getWidth() / 2f;
                float halfHeight = getHeight() / 2f;
                float middleX = parent.getWidth() / 2f;
                float middleY = parent.getHeight() / 2f;
                float snap = SNAP_RANGE_DP * density;
                // The move is taken only while the text's centre stays inside the parent. An axis
                // that fails keeps its old margin, so the text slides along the edge.
                if (x > -halfWidth && x < parent.getWidth() - halfWidth) {
                    params.leftMargin = x;
                    // Example: parent 1000 wide, layer 200 wide, density 2 gives a snap of 10 px.
                    // x 395 puts the centre at 495, within 10 of 500, so leftMargin becomes 400.
                    if (Math.abs(x + halfWidth - middleX) < snap) {
                        params.leftMargin = (int) (middleX - halfWidth);
                    }
                }
                if (y > -halfHeight && y < parent.getHeight() - halfHeight) {
                    params.topMargin = y;
                    if (Math.abs(y + halfHeight - middleY) < snap) {
                        params.topMargin = (int) (middleY - halfHeight);
                    }
                }
                // Exact comparison with the centred margin, so this also counts a centre reached
                // without snapping.
                boolean centredX = params.leftMargin == (int) (middleX - halfWidth);
                boolean centredY = params.topMargin == (int) (middleY - halfHeight);
                // One callback per move: the most specific one that holds.
                if (viewXYListener != null) {
                    if (centredX && centredY) {
                        viewXYListener.onCenteredBoth();
                    } else if (centredX) {
                        viewXYListener.onCenteredHorizontal();
                    } else if (centredY) {
                        viewXYListener.onCenteredVertical();
                    } else {
                        viewXYListener.onMoved();
                    }
                }
                setLayoutParams(params);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (viewXYListener != null) {
                    // Lifting always reports onMoved, whatever the last move reported.
                    viewXYListener.onMoved();
                }
                // Records the place only if it differs from the last step.
                endNudge();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Takes a copy of the entity and draws it: text, look, place and visibility. Saved params
     * win; otherwise x_position and y_position place the text, and with neither the text is
     * centred on the canvas.
     */
    public void setTextArtEntity(TextArtEntity entity) {
        // Both sides start from the passed entity, so the first commitChange reports only what
        // changed after loading.
        textArtEntity = copyOf(entity);
        committedEntity = copyOf(entity);
        // Drawn before the measuring below, so the centred case measures the real text.
        applyEntity();
        RelativeLayout.LayoutParams params = textArtEntity.getParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // as after a drag, so the canvas edges never squeeze the text
            params.rightMargin = -1000;
            params.bottomMargin = -1000;
            if (textArtEntity.getX_position() != 0 || textArtEntity.getY_position() != 0) {
                // Stored positions mark the text frame. Subtracting the padding puts the frame,
                // not the layer edge, at that point.
                params.leftMargin = (int) textArtEntity.getX_position() - getPaddingLeft();
                params.topMargin = (int) textArtEntity.getY_position() - getPaddingTop();
            } else {
                // Measured at most the canvas width and with unbounded height. Example: canvas
                // 1080 wide and a measured width of 400 give a leftMargin of 340.
                measure(MeasureSpec.makeMeasureSpec(layoutConfig.getLayoutWidth(),
                        MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                params.leftMargin = (layoutConfig.getLayoutWidth() - getMeasuredWidth()) / 2;
                params.topMargin = (layoutConfig.getLayoutHeight() - getMeasuredHeight()) / 2;
            }
            // Saved on both sides so the first nudge compares against this place.
            textArtEntity.setParams(params);
            committedEntity.setParams(params);
        }
        setLayoutParams(params);
    }

    public TextArtEntity getTextArtEntity() {
        return textArtEntity;
    }

    /**
     * Draws the entity: every property goes to the text view, the background frame or this view.
     */
    private void applyEntity() {
        TextArtEntity e = textArtEntity;
        // Skipped when the text is the same, so a redraw does not replace the text view's content
        // every time.
        if (!editText.getText().toString().equals(e.getText())) {
            editText.setText(e.getText());
        }
        // The size is in pixels. A value of 0 or less falls back to the default dimension.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, e.getSize() > 0 ? e.getSize()
                : getResources().getDimension(R.dimen.text_default_size));
        // An empty font name means the system default typeface.
        Typeface typeface = e.getFont().isEmpty() ? Typeface.DEFAULT
                : CTextView.getTypeface(context, e.getFont());
        editText.setTypeface(typeface, (e.isBold() ? Typeface.BOLD : Typeface.NORMAL)
                | (e.isItalic() ? Typeface.ITALIC : Typeface.NORMAL));
        if (e.getUnderline()) {
            editText.setPaintFlags(editText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            editText.setPaintFlags(editText.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
        // Alignment indexes this array, so only 0, 1 and 2 work.
        int[] gravities = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
        editText.setGravity(gravities[e.getAlignment()] | Gravity.CENTER_VERTICAL);
        // An empty colour means black. A gradient, if set, is laid over it in TextArtView.onDraw.
        editText.setTextColor(parseColor(e.getColor(), Color.BLACK));
        editText.setLetterSpacing(e.getLetter_space());
        editText.setLineSpacing(e.getLine_space(), 1f);
        editText.setAlpha(e.getAlpha());
        if (e.isShadow_outer()) {
            // A radius of 0 removes a shadow layer, so at least 1 is used. The offsets are
            // converted from dp to pixels.
            editText.setShadowLayer(Math.max(e.getShadow_radius(), 1f),
                    e.getShadow_x_offset() * density, e.getShadow_y_offset() * density,
                    parseColor(e.getShadow_color(), Color.DKGRAY));
        } else {
            editText.setShadowLayer(0, 0, 0, 0);
        }
        // A width of 0 or less keeps the wrap-content width.
        if (e.getWidth() > 0) {
            editText.getLayoutParams().width = (int) e.getWidth();
        }
        if (layoutConfig.getLayoutWidth() > 0) {
            // Caps the text at the canvas width minus the layer padding, so long lines wrap inside
            // the card.
            editText.setMaxWidth(layoutConfig.getLayoutWidth() - getPaddingLeft() - getPaddingRight());
        }
        applyBackground();
        // Rotation turns the whole layer, including the outline and the close button.
        setRotation(e.getRotation());
        // GONE rather than INVISIBLE, so a hidden text takes no space.
        setVisibility(e.isVisible() ? View.VISIBLE : View.GONE);
        editText.invalidate();
    }

    /**
     * A "#..." background is a colour; any other name is a pattern from assets/Pattern, tiled.
     * Both take the background opacity.
     */
    private void applyBackground() {
        String background = textArtEntity.getBackground();
        if (!background.equals(shownBackground)) {
            Drawable drawable = null;
            if (background.startsWith("#")) {
                // The value must be a colour that Color.parseColor accepts.
                drawable = new ColorDrawable(Color.parseColor(background));
            } else if (!background.isEmpty()) {
                // A missing pattern leaves drawable null, so the frame shows no background while
                // shownBackground still records the name.
                try (InputStream in = context.getAssets().open("Pattern/" + background)) {
                    BitmapDrawable pattern = new BitmapDrawable(getResources(),
                            BitmapFactory.decodeStream(in));
                    pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    drawable = pattern;
                } catch (IOException ignored) {
                }
            }
            backgroundFrame.setBackground(drawable);
            shownBackground = background;
        }
        if (backgroundFrame.getBackground() != null) {
            // Opacity from 0 to 1 becomes alpha from 0 to 255: 0.5 gives 128.
            backgroundFrame.getBackground().setAlpha(Math.round(textArtEntity.getBgOpacity() * 255));
        }
    }

    private static int parseColor(String color, int defaultColor) {
        // Empty means unset. Anything else must be a colour that Color.parseColor accepts.
        return color.isEmpty() ? defaultColor : Color.parseColor(color);
    }

    private static String colorString(int color) {
        // Always eight hex digits including alpha. Color.RED gives #FFFF0000, which parseColor
        // reads back.
        return String.format("#%08X", color);
    }

    /**
     * Relies on the entity's clone. A clone that fails becomes an unchecked exception.
     */
    private static TextArtEntity copyOf(TextArtEntity entity) {
        try {
            return (TextArtEntity) entity.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reports the change since the previous step as one CHANGE step. The step's old side follows
     * the layer's current id and z, which are handed out after the entity is set.
     */
    public void commitChange() {
        TextArtEntity newEntity = copyOf(textArtEntity);
        committedEntity.setId(textArtEntity.getId());
        committedEntity.setZ_position(textArtEntity.getZ_position());
        if (entityChangeListener != null) {
            entityChangeListener.onEntityChanged(committedEntity, newEntity);
        }
        // The baseline moves to the current state, so the next step starts from here.
        committedEntity = copyOf(textArtEntity);
        if (textArtListener != null) {
            textArtListener.onTextArtUpdated(this, textArtEntity);
        }
    }

    /**
     * Redraws the text from its entity and takes the selection controls away.
     */
    public void refresh() {
        // Controls are hidden before redrawing, so a refreshed layer shows unselected.
        hideControls();
        applyEntity();
        invalidate();
    }

    /**
     * A copy of the entity, placed a little below and right of the original so both show.
     */
    public TextArtEntity copyTextArt(TextArtEntity entity) {
        TextArtEntity copy = copyOf(entity);
        RelativeLayout.LayoutParams params = entity.getParams();
        if (params != null) {
            // The offset is one close-button size in both directions.
            params.leftMargin += handleSize;
            params.topMargin += handleSize;
            copy.setParams(params);
        }
        return copy;
    }

    /**
     * Removes the layer from its parent (undo of an add, redo of a removal).
     */
    public void delete() {
        // Does nothing when the layer is already detached.
        if (getParent() != null) {
            ((RelativeLayout) getParent()).removeView(this);
        }
    }

    public void showControls() {
        // The outline is the layer's own background, so hideControls removes it by clearing the
        // background.
        setBackgroundResource(R.drawable.text_outline);
        closeButton.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        setBackground(null);
        // INVISIBLE keeps the button's place in the layout while hiding it.
        closeButton.setVisibility(View.INVISIBLE);
    }

    public String getTexts() {
        return textArtEntity.getText();
    }

    /**
     * @param isLoad true while a layer is being built, when no step is recorded
     */
    public void setText(String text, boolean isLoad) {
        textArtEntity.setText(text);
        applyEntity();
        // While loading, the entity changes without a step. The next recorded step then includes
        // that change in its old-to-new difference.
        if (!isLoad) {
            commitChange();
        }
    }

    /**
     * @param font a file name in assets/Font or the path of a template font file
     */
    public void setFont(String font, boolean isLoad) {
        textArtEntity.setFont(font);
        applyEntity();
        if (!isLoad) {
            commitChange();
        }
    }

    /**
     * @param alignment 0 left, 1 centre, 2 right
     */
    public void setAlignment(int alignment, boolean isLoad) {
        textArtEntity.setAlignment(alignment);
        applyEntity();
        if (!isLoad) {
            commitChange();
        }
    }

    public void setBold(boolean bold) {
        textArtEntity.setBold(bold);
        applyEntity();
        commitChange();
    }

    public void setItalic(boolean italic) {
        textArtEntity.setItalic(italic);
        applyEntity();
        commitChange();
    }

    public void setUnderline(boolean underline) {
        textArtEntity.setUnderline(underline);
        applyEntity();
        commitChange();
    }

    /**
     * Frozen text cannot be moved, edited or closed; freezing hides the controls.
     */
    public void setFreeze(boolean freeze) {
        textArtEntity.setFreez(freeze);
        // Unfreezing does not bring the controls back; the next touch does.
        if (freeze) {
            hideControls();
        }
    }

    public boolean getFreeze() {
        return textArtEntity.isFreez();
    }

    public void setVisible(boolean visible) {
        textArtEntity.setVisible(visible);
        // Changes only the visibility; it records no step.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isTextVisible() {
        return textArtEntity.isVisible();
    }

    /**
     * Moves the text by one dp; endNudge records where it ends up.
     */
    public void move(Direction direction) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        // One dp rounded to whole pixels, at least 1. Density 2.75 gives 3 pixels.
        int step = Math.max(1, Math.round(density));
        switch (direction) {
            case UP:
                params.topMargin -= step;
                break;
            case DOWN:
                params.topMargin += step;
                break;
            case LEFT:
                params.leftMargin -= step;
                break;
            case RIGHT:
                params.leftMargin += step;
                break;
        }
        // Each call only moves the layer. endNudge must follow before the entity and the history
        // learn the new place.
        setLayoutParams(params);
    }

    /**
     * Stores the place after a drag or nudges and records it, if the text moved.
     */
    public void endNudge() {
        LayoutParams params = (LayoutParams) getLayoutParams();
        // Compared with the place at the last step, so a tap without movement records nothing.
        RelativeLayout.LayoutParams old = committedEntity.getParams();
        textArtEntity.setParams(params);
        if (old == null || old.leftMargin != params.leftMargin
                || old.topMargin != params.topMargin) {
            commitChange();
        }
    }

    // Colour, spacing and opacity. The "...Changed" forms give the final value of a gesture.

    /**
     * A plain colour replaces a gradient.
     */
    public void setTextColor(int color) {
        // Stored as #AARRGGBB. Clearing the start stop is what turns the gradient off, because
        // onDraw checks only that stop.
        textArtEntity.setColor(colorString(color));
        textArtEntity.setGradient_start("");
        textArtEntity.setGradient_center("");
        textArtEntity.setGradient_end("");
        applyEntity();
    }

    /**
     * Same result as setTextColor; recording the step is left to commitChange.
     */
    public void setTextColorChanged(int color) {
        setTextColor(color);
    }

    /**
     * @param space in ems
     */
    public void setLetterSpace(float space) {
        textArtEntity.setLetter_space(space);
        applyEntity();
    }

    public void setLetterSpaceChanged(float space) {
        setLetterSpace(space);
    }

    /**
     * @param space extra pixels between lines
     */
    public void setLineSpace(float space) {
        textArtEntity.setLine_space(space);
        applyEntity();
    }

    public void setLineSpaceChanged(float space) {
        setLineSpace(space);
    }

    /**
     * @param alpha 0 (invisible) to 1 (opaque); the background keeps its own opacity
     */
    public void setTextAlpha(float alpha) {
        textArtEntity.setAlpha(alpha);
        applyEntity();
    }

    public void setTextAlphaChanged(float alpha) {
        setTextAlpha(alpha);
    }

    // Gradient: top, centre and bottom stops

    /**
     * A gradient preset; recorded as a step.
     */
    public void setTextGradientColors(int start, int center, int end) {
        // All three stops are set, so onDraw never meets an empty centre or end here.
        textArtEntity.setGradient_start(colorString(start));
        textArtEntity.setGradient_center(colorString(center));
        textArtEntity.setGradient_end(colorString(end));
        applyEntity();
        commitChange();
    }

    /**
     * Sets one stop. Starting a gradient this way gives the other stops the text colour.
     */
    private void setGradientStop(int stop, int color) {
        // Read from the text view, so it is the colour drawn now, including the black fallback.
        String textColor = colorString(editText.getCurrentTextColor());
        // Only the start stop tells whether a gradient exists.
        if (textArtEntity.getGradient_start().isEmpty()) {
            textArtEntity.setGradient_start(textColor);
            textArtEntity.setGradient_center(textColor);
            textArtEntity.setGradient_end(textColor);
        }
        // 0 is the start, 1 the centre, and any other value the end.
        if (stop == 0) {
            textArtEntity.setGradient_start(colorString(color));
        } else if (stop == 1) {
            textArtEntity.setGradient_center(colorString(color));
        } else {
            textArtEntity.setGradient_end(colorString(color));
        }
        applyEntity();
    }

    public void setTextGradientStart(int color) {
        setGradientStop(0, color);
    }

    public void setTextGradientCenter(int color) {
        setGradientStop(1, color);
    }

    public void setTextGradientEnd(int color) {
        setGradientStop(2, color);
    }

    public void setTextGradientStartColorChanged(int color) {
        setGradientStop(0, color);
    }

    public void setTextGradientCenterColorChanged(int color) {
        setGradientStop(1, color);
    }

    public void setTextGradientEndColorChanged(int color) {
        setGradientStop(2, color);
    }

    // Stroke

    public void setStrokeColor(int color) {
        // The stroke is drawn only while both a colour and a positive width are set.
        textArtEntity.setBorder_color(colorString(color));
        applyEntity();
    }

    public void setStrokeColorChanged(int color) {
        setStrokeColor(color);
    }

    /**
     * @param size stroke width in dp; 0 draws no stroke
     */
    public void setStrokeSize(float size) {
        textArtEntity.setBorder_width(size);
        applyEntity();
    }

    public void setStrokeSizeChanged(float size) {
        setStrokeSize(size);
    }

    // Background

    /**
     * @param background a "#RRGGBB" colour or a file name in assets/Pattern
     */
    public void setTextBackground(String background) {
        textArtEntity.setBackground(background);
        applyEntity();
    }

    public void setTextBackgroundChanged(String background) {
        setTextBackground(background);
    }

    public void setBgOpacity(float opacity) {
        textArtEntity.setBgOpacity(opacity);
        applyEntity();
    }

    public void setBgOpacityChanged(float opacity) {
        setBgOpacity(opacity);
    }

    // Outer shadow. Offsets are in dp.

    /**
     * The shadow switch. Setting the state the text already has changes nothing, so loading the
     * switch for a newly selected text leaves that text as it is; a real switch is recorded.
     */
    public void setOuterShadow(boolean on, int offsetX, int offsetY) {
        if (textArtEntity.isShadow_outer() == on) {
            return;
        }
        // The offsets are replaced only when the switch really changes state.
        textArtEntity.setShadow_outer(on);
        textArtEntity.setShadow_x_offset(offsetX);
        textArtEntity.setShadow_y_offset(offsetY);
        applyEntity();
        commitChange();
    }

    /**
     * Offsets in dp; applyEntity multiplies them by density.
     */
    public void setOuterShadowOffset(int offsetX, int offsetY) {
        textArtEntity.setShadow_x_offset(offsetX);
        textArtEntity.setShadow_y_offset(offsetY);
        applyEntity();
    }

    public void setOuterShadowOffsetChanged(int offsetX, int offsetY) {
        setOuterShadowOffset(offsetX, offsetY);
    }

    public void setOuterRadious(float radius) {
        // Radii below 1 are drawn as 1.
        textArtEntity.setShadow_radius(radius);
        applyEntity();
    }

    public void setOuterRadiousChanged(float radius) {
        setOuterRadious(radius);
    }

    public void setOuterShadowColor(int color) {
        textArtEntity.setShadow_color(colorString(color));
        applyEntity();
    }

    public void setOuterShadowColorChanged(int color) {
        setOuterShadowColor(color);
    }

    // Inner shadow, drawn inside the letters

    /**
     * The inner shadow switch, with the same rule as setOuterShadow.
     */
    public void setInnerShadow(boolean on, int offsetX, int offsetY) {
        if (textArtEntity.isShadow_inner() == on) {
            return;
        }
        // Turning the inner shadow off keeps its offsets, radius and colour in the entity.
        textArtEntity.setShadow_inner(on);
        textArtEntity.setInner_x_offset(offsetX);
        textArtEntity.setInner_y_offset(offsetY);
        applyEntity();
        commitChange();
    }

    public void setInnerShadowOffset(int offsetX, int offsetY) {
        textArtEntity.setInner_x_offset(offsetX);
        textArtEntity.setInner_y_offset(offsetY);
        applyEntity();
    }

    public void setInnerShadowOffsetChanged(int offsetX, int offsetY) {
        setInnerShadowOffset(offsetX, offsetY);
    }

    public void setInnerRadious(float radius) {
        // Blur radius in dp; below 1 it is drawn as 1.
        textArtEntity.setInner_radius(radius);
        applyEntity();
    }

    public void setInnerRadiousChanged(float radius) {
        setInnerRadious(radius);
    }

    public void setInnerShadowColor(int color) {
        textArtEntity.setInner_color(colorString(color));
        applyEntity();
    }

    public void setInnerShadowColorChanged(int color) {
        setInnerShadowColor(color);
    }

    public void setOnTextArtListener(OnTextArtListener listener) {
        textArtListener = listener;
    }

    public void setOnTextArtRemoveListener(OnTextArtRemoveListener listener) {
        removeListener = listener;
    }

    public void setOnTextArtEntityChangeListener(OnTextArtEntityChangeListener listener) {
        entityChangeListener = listener;
    }

    public void setOnTextArtViewXYListener(OnTextArtViewXYListener listener) {
        viewXYListener = listener;
    }

    /**
     * The text view. Besides what TextView draws (colour, outer shadow, spacing, style), it draws
     * the stroke under the letters, the gradient in them and the inner shadow inside them. It
     * takes no focus: editing goes through the edit dialog.
     */
    private class TextArtView extends AppCompatEditText {

        TextArtView(Context context) {
            super(context);
            // No field box or underline. The frame behind the text supplies any background.
            setBackground(null);
            setFocusable(false);
            setFocusableInTouchMode(false);
            setCursorVisible(false);
            setSingleLine(false);
            setHorizontallyScrolling(false);
            // 4 dp on every side leaves room around the letters: 11 px at density 2.75.
            int padding = Math.round(4 * density);
            setPadding(padding, padding, padding, padding);
            // blur mask filters draw in software only
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Layout layout = getLayout();
            // Before an entity is set, or before layout, only the plain TextView drawing runs.
            if (textArtEntity == null || layout == null) {
                super.onDraw(canvas);
                return;
            }
            TextArtEntity e = textArtEntity;
            TextPaint paint = getPaint();
            // The stroke pass draws the layout once in STROKE style before the normal fill, so the
            // outline lies under the letters. The style goes back to FILL for super.onDraw.
            if (e.getBorder_width() > 0 && !e.getBorder_color().isEmpty()) {
                paint.setShader(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                // Width in dp: 2 dp at density 3 is 6 px.
                paint.setStrokeWidth(e.getBorder_width() * density);
                paint.setColor(Color.parseColor(e.getBorder_color()));
                drawLayout(canvas, layout);
                paint.setStyle(Paint.Style.FILL);
            }
            if (!e.getGradient_start().isEmpty()) {
                // A vertical gradient over the layout height: start at the top, centre midway, end
                // at the bottom. It stays on the paint so super.onDraw fills the letters with it.
                // All three stops must be colours that parseColor accepts.
                paint.setShader(new LinearGradient(0, 0, 0, layout.getHeight(),
                        new int[]{Color.parseColor(e.getGradient_start()),
                                Color.parseColor(e.getGradient_center()),
                                Color.parseColor(e.getGradient_end())},
                        null, Shader.TileMode.CLAMP));
            } else {
                // Cleared so a gradient from an earlier draw does not stay on the shared paint.
                paint.setShader(null);
            }
            if (!e.isShadow_inner()) {
                super.onDraw(canvas);
                return;
            }
            // the inner shadow is drawn only over the letters just drawn in this layer
            int saved = canvas.saveLayer(null, null);
            super.onDraw(canvas);
            // Shader and outer shadow are dropped, so the second pass is a flat colour.
            paint.setShader(null);
            paint.clearShadowLayer();
            paint.setColor(parseColor(e.getInner_color(), Color.BLACK));
            // An INNER blur stays inside each glyph's shape. The radius is in dp, with a minimum
            // of 1.
            paint.setMaskFilter(new BlurMaskFilter(Math.max(e.getInner_radius(), 1f) * density,
                    BlurMaskFilter.Blur.INNER));
            // SRC_ATOP paints only where the layer already holds letters.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.save();
            // Shifting the second pass moves the shadow to one side inside the letters. Offsets 2,
            // 2 at density 3 shift it 6 px right and down.
            canvas.translate(e.getInner_x_offset() * density, e.getInner_y_offset() * density);
            drawLayout(canvas, layout);
            canvas.restore();
            // The shared paint is reset, outer shadow included, so the next draw starts from the
            // text view's own settings.
            paint.setMaskFilter(null);
            paint.setXfermode(null);
            paint.setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), getShadowColor());
            // Merges the layer, letters and shadow together, back onto the canvas.
            canvas.restoreToCount(saved);
        }

        private void drawLayout(Canvas canvas, Layout layout) {
            canvas.save();
            // Moves to where the text starts inside the padding, then draws the laid-out lines.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
            layout.draw(canvas);
            canvas.restore();
        }
    }

    public interface OnTextArtListener {
        /**
         * The close button: the listener removes the layer.
         */
        void onTextArtDelete(View view);

        /**
         * After each recorded change.
         */
        void onTextArtUpdated(View view, TextArtEntity textArtEntity);

        /**
         * A double tap asks to edit the text.
         */
        void onTextArtEdit(View view, String oldText);
    }

    public interface OnTextArtRemoveListener {
        /**
         * The close button passes a copy of the entity and null as the new one.
         */
        void onTextArtRemove(TextArtEntity entityOld, TextArtEntity entityNew);
    }

    public interface OnTextArtEntityChangeListener {
        /**
         * The state before the change and after it, both copies.
         */
        void onEntityChanged(TextArtEntity entityOld, TextArtEntity entityNew);
    }

    /**
     * During a drag, one of these is called per move, and onMoved is called on lift.
     */
    public interface OnTextArtViewXYListener {
        void onCenteredVertical();

        void onCenteredHorizontal();

        void onCenteredBoth();

        void onMoved();
    }
}
