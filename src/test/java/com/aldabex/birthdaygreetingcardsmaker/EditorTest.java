/*
 * Robolectric tests of the card editor: adding stickers from the panel, the layers list, undo and
 * redo, locking and hiding, saving and sharing. openColorCard must run first in each test because
 * it sets the activity field that canvas, chooseSticker, openLayers and menu all act on. Stickers
 * are found as ClipArtView children of the canvas, and gestures are built from MotionEvents sent
 * straight to a sticker's handles. Saved cards are read back through a new CardManager, so the
 * asserts see what was stored rather than what the activity holds.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldabex.birthdaygreetingcardsmaker.adapter.LayerAdapter;
import com.aldabex.birthdaygreetingcardsmaker.customview.ClipArtView;
import com.aldabex.birthdaygreetingcardsmaker.model.CardData;
import com.aldabex.birthdaygreetingcardsmaker.model.CardManager;
import com.aldabex.birthdaygreetingcardsmaker.model.ClipArtModel.ClipArtEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The editor: sticker panel, layers panel, undo/redo, save and share. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The editor under test; reassigned when a test reopens a saved card, so later helper calls
     * act on the reopened editor.
     */
    private ActivityEdit activity;

    /** A colour card, with the extras ColorFragment puts, loaded as the editor loads it. */
    private ActivityEdit openColorCard() {
        // The class is named through the app's package string, which must match the package the
        // editor is registered under.
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(
                "com.aldabex.birthdaygreetingcardsmaker", ActivityEdit.class.getName());
        intent.putExtra("IMAGE", "COLOR");
        intent.putExtra("RATIO", 0);
        intent.putExtra("COLORCODE", Color.YELLOW);
        activity = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        // Advances the looper clock by 1.5 s so tasks the editor posts with a delay have run
        // before the test starts.
        idle(1500);
        return activity;
    }

    private void idle(long millis) {
        // Runs every main-looper task that falls due within the given span and moves the clock
        // forward by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ViewGroup canvas() {
        return activity.findViewById(R.id.rl_edit_dvImage);
    }

    private List<ClipArtView> stickersOnCanvas() {
        List<ClipArtView> views = new ArrayList<>();
        // Only direct children of the canvas are scanned, in child order; chooseSticker takes the
        // last one as the newly added sticker.
        for (int i = 0; i < canvas().getChildCount(); i++) {
            if (canvas().getChildAt(i) instanceof ClipArtView) {
                views.add((ClipArtView) canvas().getChildAt(i));
            }
        }
        return views;
    }

    /** Opens the sticker panel, and taps sticker number index of the shown category. */
    private ClipArtView chooseSticker(int index) {
        activity.findViewById(R.id.btnSticker).performClick();
        idle(500);
        ViewPager pager = activity.findViewById(R.id.vpStickers);
        RecyclerView grid = null;
        // A ViewPager keeps neighbouring pages as children too, so the shown page is the one whose
        // left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount() && grid == null; i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                grid = page.findViewById(R.id.recyclerView);
            }
        }
        grid.findViewHolderForAdapterPosition(index).itemView.performClick();
        // A second of looper time lets the chosen sticker load and be added to the canvas before
        // the canvas is scanned.
        idle(1000);
        List<ClipArtView> views = stickersOnCanvas();
        return views.get(views.size() - 1);
    }

    private RecyclerView openLayers() {
        shadowOf(activity).clickMenuItem(R.id.nav_layers);
        idle(500);
        return activity.findViewById(R.id.rvLayers);
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle(100);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same moment, and the coordinates are used as given,
        // local to the view that receives the event.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        // One down, a single move straight to the end point, then up there: the handle sees the
        // whole drag as one step.
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    private static int left(View view) {
        // A sticker's place is kept in its RelativeLayout left margin, not in its x translation,
        // so moves are read from the margin.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).leftMargin;
    }

    /** Rotates the sticker a quarter turn clockwise with its rotate handle. */
    private void rotateQuarter(ClipArtView sticker) {
        int[] origin = new int[2];
        canvas().getLocationOnScreen(origin);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
        // The sticker's centre in screen terms: the canvas origin plus the sticker's margins plus
        // half its size.
        float cx = origin[0] + params.leftMargin + sticker.getWidth() / 2f;
        float cy = origin[1] + params.topMargin + sticker.getHeight() / 2f;
        // Starts 50 px right of the centre and ends 50 px below it; with y growing downward that
        // is a quarter turn clockwise.
        drag(sticker.findViewById(R.id.rotate), cx + 50, cy, cx, cy + 50);
    }

    /** The card saved last, as a fresh read of the stored list gives it. */
    private CardData savedCard() {
        // The newest save is taken as the last entry of the stored list.
        List<CardData> cards = new CardManager().getCardList();
        return cards.get(cards.size() - 1);
    }

    @Test
    public void stickerFromPanelGoesOnCanvasAndIntoLayers() {
        openColorCard();
        ClipArtView sticker = chooseSticker(1);

        assertEquals(1, stickersOnCanvas().size());
        // Sticker index 1 of the first category is the file 2.png under Stickers/1.
        assertEquals("assets://Stickers/1/2.png", sticker.getClipArtEntity().getUrl());
        // Choosing a sticker closes the sticker panel.
        assertEquals(View.GONE, activity.findViewById(R.id.llStickerLayout).getVisibility());
        RecyclerView layers = openLayers();
        assertEquals(1, layers.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvLayersEmpty).getVisibility());
    }

    @Test
    public void undoAndRedoRestoreMoveRotateFlipAndAdd() {
        openColorCard();
        ClipArtView sticker = chooseSticker(0);
        View image = sticker.findViewById(R.id.image);
        int startLeft = left(sticker);

        drag(image, 100, 100, 130, 120);
        // A drag of (30, 20) on the image moves the left margin by exactly 30.
        assertEquals(startLeft + 30, left(sticker));
        rotateQuarter(sticker);
        assertEquals(90f, sticker.getRotation(), 0.01f);
        sticker.findViewById(R.id.flip).performClick();
        assertEquals(180f, image.getRotationY(), 0.01f);

        // Each undo reverses one step, last first: flip, then rotate, then move, then the add
        // itself, which also empties the layers list.
        menu(R.id.nav_undo);
        assertEquals(0f, image.getRotationY(), 0.01f);
        menu(R.id.nav_undo);
        assertEquals(0f, sticker.getRotation(), 0.01f);
        menu(R.id.nav_undo);
        assertEquals(startLeft, left(sticker));
        menu(R.id.nav_undo);
        assertTrue(stickersOnCanvas().isEmpty());
        assertEquals(0, openLayers().getAdapter().getItemCount());

        menu(R.id.nav_redo);
        // Redo of the add puts a new view on the canvas, so the sticker and its image are looked
        // up again.
        sticker = stickersOnCanvas().get(0);
        image = sticker.findViewById(R.id.image);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvLayers)).getAdapter().getItemCount());
        menu(R.id.nav_redo);
        assertEquals(startLeft + 30, left(sticker));
        menu(R.id.nav_redo);
        assertEquals(90f, sticker.getRotation(), 0.01f);
        menu(R.id.nav_redo);
        assertEquals(180f, image.getRotationY(), 0.01f);
        // past the end nothing more happens
        menu(R.id.nav_redo);
        assertEquals(180f, image.getRotationY(), 0.01f);
    }

    @Test
    public void zoomHandleOfARotatedStickerResizesAlongItsOwnAxes() {
        openColorCard();
        ClipArtView sticker = chooseSticker(0);
        rotateQuarter(sticker);
        int width = sticker.getWidth();
        int height = sticker.getHeight();
        // a quarter turn clockwise: a drag to the left runs along the sticker's own height
        drag(sticker.findViewById(R.id.zoom), 200, 200, 170, 200);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sticker.getLayoutParams();
        assertEquals(width, params.width, 2);
        // A 30 px drag grows the height by 60 and leaves the width as it was, with 2 px of
        // tolerance for rounding.
        assertEquals(height + 60, params.height, 2);
    }

    @Test
    public void redoAfterLaterEditsGivesTheStateOfItsOwnStep() {
        openColorCard();
        ClipArtView sticker = chooseSticker(0);
        View image = sticker.findViewById(R.id.image);
        int startLeft = left(sticker);
        // History becomes add, move by 40, then flip once undo and redo of the move have run.
        drag(image, 100, 100, 140, 100);
        menu(R.id.nav_undo);
        menu(R.id.nav_redo);
        sticker.findViewById(R.id.flip).performClick();

        menu(R.id.nav_undo);
        menu(R.id.nav_undo);
        // Two undos drop the flip and the move, leaving the sticker where it was added.
        assertEquals(startLeft, left(sticker));
        menu(R.id.nav_redo);
        // Redo restores the move step's own state: 40 to the right and not yet flipped.
        assertEquals(startLeft + 40, left(sticker));
        assertEquals(0f, image.getRotationY(), 0.01f);

        // a new edit after an undo drops the steps that could be redone
        sticker.findViewById(R.id.flip).performClick();
        drag(image, 100, 100, 110, 100);
        menu(R.id.nav_undo);
        menu(R.id.nav_undo);
        menu(R.id.nav_redo);
        menu(R.id.nav_redo);
        menu(R.id.nav_redo);
        // The flip and the 10 px move replace the old flip step; after two undos three redos stop
        // at the end, leaving 40 + 10 = 50 and the flip.
        assertEquals(startLeft + 50, left(sticker));
        assertEquals(180f, image.getRotationY(), 0.01f);
    }

    @Test
    public void closedStickerComesBackWithUndoAndGoesAgainWithRedo() {
        openColorCard();
        ClipArtView sticker = chooseSticker(0);
        // The close handle takes the sticker off the canvas as an undoable step.
        sticker.findViewById(R.id.close).performClick();
        assertTrue(stickersOnCanvas().isEmpty());

        menu(R.id.nav_undo);
        assertEquals(1, stickersOnCanvas().size());
        assertEquals(1, openLayers().getAdapter().getItemCount());

        menu(R.id.nav_redo);
        assertTrue(stickersOnCanvas().isEmpty());
        RecyclerView layers = activity.findViewById(R.id.rvLayers);
        assertEquals(0, layers.getAdapter().getItemCount());
        // Saving with no sticker left must still give a card list.
        menu(R.id.nav_save);
        assertNotNull(new CardManager().getCardList());
    }

    @Test
    public void lockAndHideActOnTheLayer() {
        openColorCard();
        ClipArtView sticker = chooseSticker(0);
        RecyclerView layers = openLayers();
        View row = layers.findViewHolderForAdapterPosition(0).itemView;

        row.findViewById(R.id.ivLock).performClick();
        // The lock icon freezes the layer's entity, and a drag on the frozen sticker leaves its
        // margin unchanged.
        assertTrue(sticker.getClipArtEntity().isFreez());
        int before = left(sticker);
        drag(sticker.findViewById(R.id.image), 100, 100, 150, 100);
        assertEquals(before, left(sticker));

        idle(100);
        // After a short idle the row is looked up again, since the list may have bound a new view
        // for it.
        row = layers.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.ivVisibility).performClick();
        assertEquals(View.GONE, sticker.getVisibility());
        assertFalse(sticker.getClipArtEntity().isVisible());
        idle(100);
        layers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivVisibility).performClick();
        assertEquals(View.VISIBLE, sticker.getVisibility());
    }

    @Test
    public void reorderedLayersAreSavedAndReopenedInTheirNewOrder() {
        openColorCard();
        ClipArtView first = chooseSticker(0);
        ClipArtView second = chooseSticker(1);
        RecyclerView layers = openLayers();
        LayerAdapter adapter = (LayerAdapter) layers.getAdapter();
        assertTrue(second.getZ() > first.getZ());

        // what the drag handle's touch helper reports when the top row is dragged below the other
        adapter.onItemMoved(0, 1);
        menu(R.id.nav_save);

        CardData card = savedCard();
        assertEquals(2, card.getClipartList().size());
        int z1 = 0;
        int z2 = 0;
        for (ClipArtEntity entity : card.getClipartList()) {
            // The file name tells the stickers apart: 1/1.png was added first, 1/2.png second, so
            // z1 > z2 proves the new order was saved.
            if (entity.getUrl().endsWith("1/1.png")) z1 = entity.getZ_position();
            if (entity.getUrl().endsWith("1/2.png")) z2 = entity.getZ_position();
        }
        assertTrue(z1 > z2);

        Intent intent = new Intent().setClassName(activity, ActivityEdit.class.getName());
        // Reopening by CARD_ID rebuilds the canvas from the saved card.
        intent.putExtra("CARD_ID", card.getCardId());
        activity = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        idle(1500);
        List<ClipArtView> reopened = stickersOnCanvas();
        assertEquals(2, reopened.size());
        // The sticker with the higher Z is on top and must be the first one added.
        ClipArtView top = reopened.get(0).getZ() > reopened.get(1).getZ() ? reopened.get(0) : reopened.get(1);
        assertTrue(top.getClipArtEntity().getUrl().endsWith("1/1.png"));
    }

    @Test
    public void saveStoresTheCardOnceAndWritesTheImageToTheGallery() {
        openColorCard();
        chooseSticker(2);
        menu(R.id.nav_save);

        CardData card = savedCard();
        assertNotNull(card);
        assertNotNull(card.getThumbBitmap(activity));
        assertNotNull(card.getCardBitmap(activity));
        assertEquals(1, card.getClipartList().size());
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The first insert the content resolver recorded goes to the external images collection of
        // MediaStore.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                resolver.getInsertStatements().get(0).getUri());

        // a second save replaces the same card
        menu(R.id.nav_save);
        int count = 0;
        for (CardData saved : new CardManager().getCardList()) {
            if (saved.getCardId() == card.getCardId()) count++;
        }
        assertEquals(1, count);
    }

    @Test
    public void shareStartsTheChooserWithTheImage() {
        openColorCard();
        menu(R.id.nav_share);

        // Share starts the chooser for a result, so it is read from the started-for-result queue.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent under EXTRA_INTENT, and that intent
        // carries the image as a Uri under EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
