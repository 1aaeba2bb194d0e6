/*
 * Robolectric tests that drive the collage screen through its buttons, layout list, ratio list,
 * colour bar and pattern list, then check the cell views it builds. Each test writes PNG pictures
 * into the app's files directory with widths 30, 40, 50 and so on, so the width of the bitmap a
 * cell shows tells which picture it holds. open starts the activity with those paths and runs the
 * queued main-looper tasks. cells walks the view tree under rl_collage, so the list follows the
 * collage's child order. click idles the looper after each click so work posted by the click has
 * run before the asserts.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.customview.CollageImageView;
import com.google.android.material.navigation.NavigationView;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.activity.ImagePickerActivity;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.model.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Collage screen: layouts, swap, delete and Done. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    /** Pictures told apart by their widths: 30, 40, 50 ... pixels. */
    static ArrayList<String> pictures(int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        // Picture i is 30 + 10 * i pixels wide and 20 high, e.g. i = 2 gives 50 x 20, which
        // pictureWidth later reads back.
        for (int i = 0; i < count; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture" + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(30 + 10 * i, 20, Bitmap.Config.ARGB_8888);
            // The fill also changes with i, so the pictures differ in content as well as in width.
            bitmap.eraseColor(0xFF203040 + i * 0x200000);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect and the decoded width
                // equals the created width.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock forward, so
        // delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityCollage open(ArrayList<String> paths) {
        // The activity reads the picture list from the "ImagePaths" extra, so this key must match
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCollage.class)
                .putExtra("ImagePaths", paths);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached and measured before any assert.
        ActivityCollage activity = Robolectric.buildActivity(ActivityCollage.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Depth-first walk that stops at a CollageImageView without looking inside it, so nested views
     * of a cell are never counted and cells come out in child order.
     */
    static void cells(View view, List<CollageImageView> found) {
        if (view instanceof CollageImageView) found.add((CollageImageView) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                cells(((ViewGroup) view).getChildAt(i), found);
    }

    private static List<CollageImageView> cells(Activity activity) {
        List<CollageImageView> found = new ArrayList<>();
        // Starting at rl_collage keeps views outside the collage area out of the list.
        cells(activity.findViewById(R.id.rl_collage), found);
        return found;
    }

    /** Width of the picture a cell shows, i.e. which picture it is (30 + 10 * index). */
    private static int pictureWidth(CollageImageView cell) {
        // Assumes the cell's first child is an ImageView holding a BitmapDrawable; any other
        // layout makes the casts fail the test.
        ImageView image = (ImageView) cell.getChildAt(0);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void pickedImagesFromHomeGiveCollageAndAnotherLayoutRebuildsIt() throws Exception {
        Activity home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_collage, 0);
        idle();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<ImageItem> picked = new ArrayList<>();
        for (String path : pictures(3)) picked.add(new ImageItem(path));
        // Feeds the picker's result back to the home screen with the picked items under
        // "selectedImages"; home must then start the collage screen with them.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", picked));
        Intent collage = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityCollage.class.getName(), collage.getComponent().getClassName());

        ActivityCollage activity = Robolectric.buildActivity(ActivityCollage.class, collage).setup().get();
        idle();
        List<CollageImageView> cells = cells(activity);
        assertEquals(3, cells.size());
        for (int i = 0; i < 3; i++) {
            // Cells carry ids 1, 2, 3 in order and show pictures 30, 40, 50 wide, so picture order
            // equals cell order.
            assertEquals(i + 1, cells.get(i).getId());
            assertEquals(30 + 10 * i, pictureWidth(cells.get(i)));
        }
        // first layout: two pictures in the first row
        assertEquals(2, ((ViewGroup) cells.get(0).getParent()).getChildCount());

        click(activity, R.id.btnLayouts);
        RecyclerView layouts = activity.findViewById(R.id.rvLayouts);
        assertEquals(View.VISIBLE, layouts.getVisibility());
        // Three pictures offer two layouts; position 1 is the second one.
        assertEquals(2, layouts.getAdapter().getItemCount());
        layouts.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        cells = cells(activity);
        assertEquals(3, cells.size());
        // second layout: one wide picture on top
        assertEquals(1, ((ViewGroup) cells.get(0).getParent()).getChildCount());
        // After the rebuild the third cell still shows the third picture, 30 + 10 * 2 = 50.
        assertEquals(50, pictureWidth(cells.get(2)));
    }

    @Test
    public void swapExchangesTwoCellsImages() throws Exception {
        ActivityCollage activity = open(pictures(3));
        List<CollageImageView> cells = cells(activity);
        // Tapping a cell selects it and swaps in the image footer at once, without idling.
        cells.get(0).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_footer_image).getVisibility());
        click(activity, R.id.btnSwap);
        assertEquals(activity.getString(R.string.select_target_image),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ctvMeassage)).getText().toString());
        // Tapping a second cell while swap waits for a target exchanges the pictures: cell 0 now
        // shows 50 and cell 2 shows 30, while cell 1 keeps 40.
        cells.get(2).performClick();
        assertEquals(50, pictureWidth(cells.get(0)));
        assertEquals(30, pictureWidth(cells.get(2)));
        assertEquals(40, pictureWidth(cells.get(1)));

        // the swapped order stays when the collage is rebuilt with another layout
        click(activity, R.id.btnLayouts);
        RecyclerView layouts = activity.findViewById(R.id.rvLayouts);
        layouts.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(50, pictureWidth(cells(activity).get(0)));
    }

    @Test
    public void deleteIsRefusedAtTwoImagesAndWorksAtThree() throws Exception {
        // With two pictures delete is refused: the cell count stays 2 and a toast explains why.
        ActivityCollage two = open(pictures(2));
        cells(two).get(0).performClick();
        click(two, R.id.btnDelete);
        assertEquals(2, cells(two).size());
        assertEquals(two.getString(R.string.delete_is_not_possible),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ctvMeassage)).getText().toString());

        ActivityCollage three = open(pictures(3));
        cells(three).get(1).performClick();
        // Deleting the middle cell of three removes picture 40 and keeps 30 and 50 in order; the
        // footer goes back from the image buttons to the main ones.
        click(three, R.id.btnDelete);
        List<CollageImageView> cells = cells(three);
        assertEquals(2, cells.size());
        assertEquals(30, pictureWidth(cells.get(0)));
        assertEquals(50, pictureWidth(cells.get(1)));
        assertEquals(View.GONE, three.findViewById(R.id.ll_footer_image).getVisibility());
        assertEquals(View.VISIBLE, three.findViewById(R.id.ll_footer_main).getVisibility());
    }

    @Test
    public void doneOpensEditorWithCapturedCollage() throws Exception {
        ActivityCollage activity = open(pictures(3));
        View collage = activity.findViewById(R.id.rl_collage);
        // A positive width shows the collage was laid out before the capture, so the captured size
        // can be compared.
        assertTrue(collage.getWidth() > 0);
        // the ratio starts square
        assertEquals(collage.getWidth(), collage.getHeight());
        // A cell is selected first so the test can check that the capture clears its selection
        // frame.
        cells(activity).get(0).performClick();

        shadowOf(activity).clickMenuItem(R.id.nav_done);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        // The editor gets "GALLERY" as its image source and the saved capture's file path under
        // IMAGEPATH.
        assertEquals("GALLERY", edit.getStringExtra("IMAGE"));
        Bitmap captured = BitmapFactory.decodeFile(edit.getStringExtra("IMAGEPATH"));
        assertNotNull(captured);
        // The captured bitmap matches the collage view's size exactly.
        assertEquals(collage.getWidth(), captured.getWidth());
        assertEquals(collage.getHeight(), captured.getHeight());
        // the selection frame was cleared before the capture
        assertEquals(null, cells(activity).get(0).getBackground());

        // the editor shows the collage as its card
        ActivityEdit editor = Robolectric.buildActivity(ActivityEdit.class, edit).setup().get();
        // Moves the looper clock two seconds so the editor's delayed tasks due in that span run
        // before its image is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Bitmap card = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.iv_edit)).getDrawable()).getBitmap();
        assertEquals(captured.getWidth(), card.getWidth());
        // Matching the corner pixel shows the editor holds the captured content and not only a
        // bitmap of the same size.
        assertEquals(captured.getPixel(0, 0), card.getPixel(0, 0));
    }
    @Test
    @Config(shadows = PhotoTest.ScannerShadow.class)
    public void changeReplacesSelectedCellsImage() throws Exception {
        ArrayList<String> paths = pictures(4);
        // Four pictures are written but only three are opened, so the fourth, 60 wide, can reach
        // the collage only through Change.
        ActivityCollage activity = open(new ArrayList<>(paths.subList(0, 3)));
        cells(activity).get(1).performClick();
        click(activity, R.id.btnChange);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // Change asks the picker for exactly one picture.
        assertEquals(1, picker.getIntExtra("limit", 0));
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(new ImageItem(paths.get(3)));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", picked));
        // back clears the selection before the scan of the picked image ends
        activity.onBackPressed();
        idle();
        // The middle cell now shows the fourth picture, 30 + 10 * 3 = 60.
        assertEquals(60, pictureWidth(cells(activity).get(1)));
    }

    @Test
    public void spacingRatioAndPatternPanels() throws Exception {
        ActivityCollage activity = open(pictures(2));
        click(activity, R.id.btnSpacing);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_spacing).getVisibility());
        ((SeekBar) activity.findViewById(R.id.sbLayoutWidth)).setProgress(20);
        // outer edges take the whole spacing, the edge between the cells half of it
        ViewGroup.MarginLayoutParams first = (ViewGroup.MarginLayoutParams) cells(activity).get(0).getLayoutParams();
        assertEquals(20, first.leftMargin);
        assertEquals(10, first.rightMargin);

        click(activity, R.id.btnRatio);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_spacing).getVisibility());
        RecyclerView ratios = activity.findViewById(R.id.rvRatio);
        // Eight ratios are offered; position 7 is the last one.
        assertEquals(8, ratios.getAdapter().getItemCount());
        // 16:9 keeps the full width
        ratios.scrollToPosition(7);
        idle();
        ratios.findViewHolderForAdapterPosition(7).itemView.performClick();
        idle();
        View area = activity.findViewById(R.id.rl_edit_image);
        View collage = activity.findViewById(R.id.rl_collage);
        assertEquals(area.getWidth(), collage.getWidth());
        // Integer division as in the assert, e.g. a 480-pixel-wide area gives a 270-pixel-high
        // collage.
        assertEquals(area.getWidth() * 9 / 16, collage.getHeight());

        // the colour bar keeps its own height beside the collage and the patterns, and colours the collage
        click(activity, R.id.btnBackground);
        View bar = activity.findViewById(R.id.colorPickerSeekBar);
        // 32 dp in pixels for the current density, e.g. 32 at density 1 or 64 at density 2.
        assertEquals(Math.round(32 * activity.getResources().getDisplayMetrics().density), bar.getHeight());
        assertTrue(collage.getHeight() > 0 && activity.findViewById(R.id.rvPatterns).getHeight() > 0);
        // A press at the middle of the bar picks a colour, which must reach the collage as a
        // ColorDrawable background.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        assertTrue(collage.getBackground() instanceof ColorDrawable);

        // a pattern tiles the collage background
        RecyclerView patterns = activity.findViewById(R.id.rvPatterns);
        // The click goes to ivPattern inside the row because that view, not the row itself, takes
        // pattern clicks.
        patterns.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivPattern).performClick();
        assertTrue(collage.getBackground() instanceof BitmapDrawable);
    }
}
