/*
 * Exercises the photo slots of the card editor. Opening a bundled card adds one ZoomImageView per
 * frame, placed by scaling the frame's card-image coordinates to the canvas, and clicking a slot
 * or the Photo button opens the image picker, whose result pick feeds back. ScannerShadow replaces
 * the media scanner's scanFile, so its callbacks arrive only as the main looper is idled, and
 * waitFor polls because the slots and images appear only after setup. The second test also saves
 * the card through CardManager, reopens it by id, and then runs undo and redo on the first editor.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldabex.birthdaygreetingcardsmaker.customview.ClipArtView;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.activity.ImagePickerActivity;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.model.ImageItem;
import com.aldabex.birthdaygreetingcardsmaker.model.CardData;
import com.aldabex.birthdaygreetingcardsmaker.model.CardManager;
import com.aldabex.birthdaygreetingcardsmaker.widget.ZoomImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import common.util.FileHelper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Editor photos: photo slots of a card and the Photo button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoTest.ScannerShadow.class)
public class PhotoTest {

    /** The device's media scanner: reports each scanned file with its file Uri, once the scan ends. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerShadow {
        /**
         * Nothing is scanned: one callback per path is posted to the main looper, so completions
         * fire only when a test idles it, and each reported Uri is just the file Uri of its path.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths)
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, Uri.fromFile(new File(path))));
        }
    }

    /**
     * Single-method check that waitFor can poll, written as a lambda by callers.
     */
    private interface Condition {
        boolean met();
    }

    /** Runs the main looper (and the image loader's threads) until the condition holds. */
    private static void waitFor(Condition condition) throws InterruptedException {
        // At most 100 rounds, each 20 ms of real sleep plus 100 ms of looper time, about 2 s real
        // and 10 s virtual in all; sleeping gives other threads wall-clock time while idling runs
        // what they posted to the main thread. The final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 100 && !condition.met(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.met());
    }

    private static List<ZoomImageView> slots(Activity activity) {
        ViewGroup layout = activity.findViewById(R.id.rl_edit_childView);
        List<ZoomImageView> slots = new ArrayList<>();
        // Children that are not ZoomImageView are skipped, and order is kept, so the tests treat
        // index i as the card's frame i.
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof ZoomImageView) slots.add((ZoomImageView) layout.getChildAt(i));
        return slots;
    }

    /** The placeholder is the slot's second child; the picture its first. */
    private static boolean empty(ZoomImageView slot) {
        // Both parts are checked because filling a slot hides the placeholder and sets the
        // picture; a slot counts as empty only while neither has happened.
        return slot.getChildAt(1).getVisibility() == View.VISIBLE
                && ((ImageView) slot.getChildAt(0)).getDrawable() == null;
    }

    private static ActivityEdit openCard() throws InterruptedException {
        // the bundled card 2 of category 1 has two frames
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("IMAGE", "ASSETS").putExtra("categoryPosition", 1).putExtra("position", 2);
        // The frame slots are added after setup, so the card is usable only once both have
        // appeared.
        final ActivityEdit activity = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        waitFor(() -> slots(activity).size() == 2);
        return activity;
    }

    /** Answers the picker the activity opened last with one picked picture. */
    private static void pick(Activity activity, String path) {
        // The picker intent must be the next started activity, so the caller clicks a slot or the
        // Photo button just before; the result carries one ImageItem under selectedImages, and
        // idling lets the activity handle it.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(new ImageItem(path));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedImages", picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardWithFramesGetsItsSlots() throws Exception {
        ActivityEdit activity = openCard();
        View canvas = activity.findViewById(R.id.rl_edit_dvImage);
        List<ZoomImageView> slots = slots(activity);
        // the second frame, scaled from the card image to the canvas
        JSONObject frame = new JSONObject(new FileHelper(activity).readAsset("Cards.json")).getJSONArray("cards")
                .getJSONObject(0).getJSONArray("cards_details").getJSONObject(1).getJSONArray("frame").getJSONObject(1);
        Bitmap card = BitmapFactory.decodeStream(activity.getAssets().open("Cards/birthday_2.png"));
        RelativeLayout.LayoutParams second = (RelativeLayout.LayoutParams) slots.get(1).getLayoutParams();
        // Each expected value multiplies the frame coordinate by the canvas size first and then
        // divides by the card bitmap size in integer arithmetic; for example an X of 100 on a
        // 500-wide card drawn on a 1000-wide canvas gives a left margin of 200, with any fraction
        // dropped.
        assertEquals(frame.getInt("X") * canvas.getWidth() / card.getWidth(), second.leftMargin);
        assertEquals(frame.getInt("Y") * canvas.getHeight() / card.getHeight(), second.topMargin);
        assertEquals(frame.getInt("WIDTH") * canvas.getWidth() / card.getWidth(), second.width);
        assertEquals(frame.getInt("HEIGHT") * canvas.getHeight() / card.getHeight(), second.height);
        // A freshly opened card shows the placeholder in every slot.
        assertTrue(empty(slots.get(0)));
        assertTrue(empty(slots.get(1)));
    }

    @Test
    public void slotFilledFromPickerIsKeptInSavedCardAndUndoEmptiesIt() throws Exception {
        String path = CollageTest.pictures(1).get(0);
        ActivityEdit activity = openCard();
        ZoomImageView slot = slots(activity).get(1);
        // Clicking the second slot opens the picker for that slot only; the first slot must stay
        // empty afterwards.
        slot.performClick();
        pick(activity, path);
        assertTrue(!empty(slot));
        assertEquals(View.GONE, slot.getChildAt(1).getVisibility());
        // The slot's image bean holds the bitmap as well as the view, which the save relies on.
        assertNotNull(slot.getImageBeanEntity().getBitmap(activity));
        assertTrue(empty(slots(activity).get(0)));

        // the saved card reopens with the photo in its slot
        shadowOf(activity).clickMenuItem(R.id.nav_save);
        // The new card is taken as the last in CardManager's list, so the save must append; it is
        // then reopened by CARD_ID alone.
        List<CardData> cards = CardManager.getInstance(activity).getCardList();
        CardData card = cards.get(cards.size() - 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("CARD_ID", card.getCardId());
        final ActivityEdit reopened = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        waitFor(() -> slots(reopened).size() == 2);
        assertTrue(empty(slots(reopened).get(0)));
        assertTrue(!empty(slots(reopened).get(1)));
        // The reopened slot holds a loaded 30-pixel-wide bitmap, not merely a hidden placeholder.
        assertEquals(30, slots(reopened).get(1).getImageBeanEntity().getBitmap(reopened).getWidth());

        // undo restores the empty slot, redo the photo
        shadowOf(activity).clickMenuItem(R.id.nav_undo);
        assertTrue(empty(slots(activity).get(1)));
        // Undo clears the slot's bean bitmap too, not only its view.
        assertNull(slots(activity).get(1).getImageBeanEntity().getBitmap(activity));
        shadowOf(activity).clickMenuItem(R.id.nav_redo);
        assertTrue(!empty(slots(activity).get(1)));
    }

    @Test
    public void photoAddsStickerFromPickedImage() throws Exception {
        String path = CollageTest.pictures(1).get(0);
        ActivityEdit activity = openCard();
        ViewGroup canvas = activity.findViewById(R.id.rl_edit_dvImage);
        int before = canvas.getChildCount();
        activity.findViewById(R.id.btnPhoto).performClick();
        pick(activity, path);
        // The Photo button adds one child to the canvas rather than filling a slot: a ClipArtView
        // as the new last child, whose URL is the file Uri string of the picked path.
        assertEquals(before + 1, canvas.getChildCount());
        View added = canvas.getChildAt(canvas.getChildCount() - 1);
        assertTrue(added instanceof ClipArtView);
        assertEquals(Uri.fromFile(new File(path)).toString(), ((ClipArtView) added).getClipArtEntity().getUrl());
        // slots are no stickers: they stay empty
        assertTrue(empty(slots(activity).get(0)));
    }
}
