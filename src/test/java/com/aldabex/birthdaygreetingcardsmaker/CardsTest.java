/*
 * Robolectric tests that drive the app from its Home activity: the cards section and its category
 * grids, the colour section with its ratio list, and the gallery image picker. Each ends at the
 * intent that starts the editor, or at the editor itself. setUp writes two PNG files and serves
 * them through a content provider registered under the media authority, so the picker's image
 * queries read these rows. Helpers measure RecyclerViews so their items exist and run the main
 * looper so fragment and activity work completes. waitFor polls while the image loader decodes on
 * its own threads.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.customview.ColorPicker;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.activity.ImagePickerActivity;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.model.ImageItem;
import com.aldabex.birthdaygreetingcardsmaker.util.ImageDisplayType;
import com.aldabex.birthdaygreetingcardsmaker.widget.ZoomImageView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** Cards section, colour cards and the image picker, each run from Home into the editor. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /** MediaStore stand-in: three images in two folders, newest first. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Reset in setUp for each test; each row is a file path and a folder name, so the query's
         * projection must name two columns or MatrixCursor.addRow throws.
         */
        static String[][] rows = new String[0][];

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored: every query gets every row, in
            // array order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private String photo1;
    private String photo2;

    @Before
    public void setUp() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The two sizes differ so a test can tell which file was shown: 60x40 is photo1.
        photo1 = writePng(new File(dir, "photo1.png"), 60, 40);
        photo2 = writePng(new File(dir, "photo2.png"), 30, 50);
        // photo1 appears twice, which gives Camera two images and Download one.
        FakeMediaStore.rows = new String[][]{{photo1, "Camera"}, {photo2, "Camera"}, {photo1, "Download"}};
        // Registering under the media authority routes MediaStore content URIs to the provider
        // above.
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
    }

    private static String writePng(File file, int w, int h) throws Exception {
        // Plain JVM image classes write a real PNG file that the app decodes like any other
        // picture.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", file);
        return file.getAbsolutePath();
    }

    /** Runs the main looper (and waits for image loader threads) until the check holds. */
    private static void waitFor(java.util.function.BooleanSupplier check) throws Exception {
        // Each round advances the main looper by 100 ms and sleeps 30 ms of real time so
        // background decoding can finish; after 100 rounds the final assertion fails the test.
        for (int i = 0; i < 100 && !check.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue("condition not reached", check.getAsBoolean());
    }

    private static ActivityHome startHome() {
        return Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    private static Fragment section(ActivityHome home) {
        // Idling first commits the pending fragment transaction that puts the section into
        // rlFragments.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.rlFragments);
    }

    private static void drawer(ActivityHome home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Runs the drawer item's action as if tapped, then idles so the chosen section or started
        // activity settles.
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView layout(RecyclerView rv) {
        // A RecyclerView creates its item views only during layout, so without this getChildAt and
        // findViewHolderForAdapterPosition return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static ActivityEdit startEditor(Intent intent) {
        // setup runs create, start and resume and the first layout before the activity is
        // returned.
        ActivityController<ActivityEdit> controller = Robolectric.buildActivity(ActivityEdit.class, intent).setup();
        return controller.get();
    }

    private static int photoSlots(ActivityEdit editor) {
        ViewGroup children = editor.findViewById(R.id.rl_edit_childView);
        int slots = 0;
        for (int i = 0; i < children.getChildCount(); i++) {
            // Only the photo slots that the editor adds for the card's frames are counted.
            if (children.getChildAt(i) instanceof ZoomImageView) {
                slots++;
            }
        }
        return slots;
    }

    @Test
    public void cardFromCardsSectionOpensInEditorWithItsFrameSlots() throws Exception {
        ActivityHome home = startHome();
        Fragment cards = section(home);
        RecyclerView rows = layout(cards.getView().findViewById(R.id.recyclerView));
        // The bundled catalog has two categories, one row each.
        assertEquals(2, rows.getAdapter().getItemCount());
        RecyclerView strip = layout(rows.getChildAt(0).findViewById(R.id.rvTemplates));
        assertEquals("Birthday", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        // The second card of the first row.
        strip.getChildAt(1).findViewById(R.id.rl_layout).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), intent.getComponent().getClassName());
        assertEquals("ASSETS", intent.getStringExtra("IMAGE"));
        // As the stored-catalog test shows with cat_no 7 and card_no 3, these extras are catalog
        // numbers, not list positions: the second card of category 1 is card 2.
        assertEquals(1, intent.getIntExtra("categoryPosition", -1));
        assertEquals(2, intent.getIntExtra("position", -1));

        final ActivityEdit editor = startEditor(intent);
        final ImageView card = editor.findViewById(R.id.iv_edit);
        // The card bitmap and the frame slots both appear only after loading finishes, so the test
        // waits for both together.
        waitFor(() -> card.getDrawable() instanceof BitmapDrawable && photoSlots(editor) > 0);
        assertEquals(View.VISIBLE, card.getVisibility());
        // birthday_2 has two frames
        assertEquals(2, photoSlots(editor));
    }

    @Test
    public void storedCatalogWinsAndASingleCategoryShowsItsGrid() {
        String one = "{\"cards\":[{\"cat_no\":7,\"name\":{\"en\":\"Stored\"},\"grid\":4,\"grid_hor\":2.5,"
                + "\"width\":300,\"height\":400,\"cards_details\":[{\"card_no\":3,\"card_path\":\"assets://Cards/wishes_1.png\","
                + "\"thumb\":\"assets://Cards/wishes_1_thumb.png\",\"frame\":[]}]},"
                + "{\"cat_no\":8,\"name\":{\"xx\":\"Unnamed\"},\"grid\":2,\"width\":1,\"height\":1,\"cards_details\":[]}]}";
        // Saved under CardsData35, this catalog is read in place of the bundled one.
        new ImageDisplayType(RuntimeEnvironment.getApplication()).putString("CardsData35", one);
        ActivityHome home = startHome();
        // the category named neither in English nor in the device language is dropped
        RecyclerView grid = layout(section(home).getView().findViewById(R.id.recyclerView));
        // With one category left, the section shows that category's card grid and uses its grid
        // value 4 as the span count.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.rl_layout).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        // 7 and 3 are cat_no and card_no from the stored JSON, not positions.
        assertEquals(7, edit.getIntExtra("categoryPosition", -1));
        assertEquals(3, edit.getIntExtra("position", -1));
    }

    @Test
    public void brokenStoredCatalogFallsBackToTheBundledCards() {
        // Text that is not JSON makes the section fall back to the bundled two-category catalog.
        new ImageDisplayType(RuntimeEnvironment.getApplication()).putString("CardsData35", "{not json");
        ActivityHome home = startHome();
        RecyclerView rows = layout(section(home).getView().findViewById(R.id.recyclerView));
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void viewAllShowsTheCategoryGridWhoseCardsOpenTheEditor() {
        ActivityHome home = startHome();
        RecyclerView rows = layout(section(home).getView().findViewById(R.id.recyclerView));
        // View all on the second row opens that category on its own screen.
        rows.getChildAt(1).findViewById(R.id.ivViewAll).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityCards.class.getName(), intent.getComponent().getClassName());

        ActivityCards cards = Robolectric.buildActivity(ActivityCards.class, intent).setup().get();
        assertEquals("Wishes", cards.getTitle().toString());
        RecyclerView grid = layout(cards.findViewById(R.id.recyclerView));
        // The Wishes grid has three columns and two cards; its second card opens the editor as
        // card 2 of category 2.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(1).findViewById(R.id.rl_layout).performClick();
        Intent edit = shadowOf(cards).getNextStartedActivity();
        assertEquals("ASSETS", edit.getStringExtra("IMAGE"));
        assertEquals(2, edit.getIntExtra("categoryPosition", -1));
        assertEquals(2, edit.getIntExtra("position", -1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080x1920, the room narrower than 5:7
    public void pickedColourAndRatioReachTheEditorCanvas() throws Exception {
        ActivityHome home = startHome();
        drawer(home, R.id.nav_color);
        View color = section(home).getView();
        ColorPicker picker = color.findViewById(R.id.colorPicker);
        // An exact 300x200 size fixes where each colour lies, so the touch at (100, 100) maps to a
        // known colour.
        picker.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 300, 200);
        // a third across is green; the middle row is the full colour
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(Color.GREEN, picker.getColor());

        RecyclerView ratios = layout(color.findViewById(R.id.rvRatio));
        // Eight ratio choices; index 5 is passed on unchanged as the RATIO extra.
        assertEquals(8, ratios.getAdapter().getItemCount());
        // sixth icon: 5:7, narrower than 1:1 yet wider than the editor's room
        ratios.scrollToPosition(5);
        // Laying out again after the scroll creates the holder for position 5.
        ImageView icon = layout(ratios).findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.ivImage);
        assertTrue(icon.getDrawable() instanceof PictureDrawable);
        icon.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("COLOR", intent.getStringExtra("IMAGE"));
        assertEquals(5, intent.getIntExtra("RATIO", -1));

        final ActivityEdit editor = startEditor(intent);
        final View card = editor.findViewById(R.id.iv_edit);
        final View ruler = editor.findViewById(R.id.rl_edit_ruler);
        // The ruler gets its width once the editor has sized the card, so this waits for that
        // layout step.
        waitFor(() -> ruler.getLayoutParams().width > 0);
        assertEquals(Color.GREEN, ((ColorDrawable) card.getBackground()).getColor());
        // the card as laid out keeps the ratio and fits inside the room
        View canvas = editor.findViewById(R.id.rl_edit_dvImage);
        View room = editor.findViewById(R.id.rl_edit_image);
        shadowOf(Looper.getMainLooper()).idle();
        // The canvas must keep 5:7 within half a percent and fit inside the room in both
        // directions.
        assertEquals(5f / 7, canvas.getWidth() / (float) canvas.getHeight(), 0.005f);
        assertTrue(canvas.getWidth() <= room.getWidth() && canvas.getHeight() <= room.getHeight());
    }

    /** Opens the picker the way Home's Gallery entry does and returns it. */
    private static ActivityController<ImagePickerActivity> openPickerFromGallery(ActivityHome home) {
        drawer(home, R.id.nav_gallery);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The Gallery entry asks for a single picture.
        assertEquals(1, intent.getIntExtra("limit", -1));
        return Robolectric.buildActivity(ImagePickerActivity.class, intent).setup();
    }

    private static void tap(RecyclerView list, int position) {
        layout(list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void pickerListsFoldersReturnsTheChoiceAndRefusesMoreThanItsLimit() {
        ActivityHome home = startHome();
        ImagePickerActivity picker = openPickerFromGallery(home).get();
        RecyclerView list = picker.findViewById(R.id.rvPicker);
        // The picker opens on the album list: the two folders from the provider rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.album), ((TextView) picker.findViewById(R.id.tvPickerTitle)).getText().toString());

        // Folder 0 lists two images, so it is Camera.
        tap(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        // the folder's images are square tiles too, though made for the two-column album list
        shadowOf(Looper.getMainLooper()).idle();
        // After idling the tile has been measured; equal width and height within one pixel means
        // it is square.
        View tile = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(tile.getWidth(), tile.getHeight(), 1.0);
        // Image 1 is photo2 and fills the limit of one, so also picking image 0 is refused with
        // the limit toast.
        tap(list, 1);
        tap(list, 0);
        assertEquals(home.getString(R.string.picker_limit, 1), ShadowToast.getTextOfLatestToast());
        // Back from a folder goes up to the folders
        picker.onBackPressed();
        assertEquals(2, list.getAdapter().getItemCount());
        // Done returns the choice kept from inside the folder: only photo2.
        picker.findViewById(R.id.btnPickerDone).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<ImageItem> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selectedImages");
        assertEquals(1, picked.size());
        assertEquals(photo2, picked.get(0).getPath());
    }

    @Test
    public void pickerDoneWithNothingChosenCancels() {
        ActivityHome home = startHome();
        ImagePickerActivity picker = openPickerFromGallery(home).get();
        picker.findViewById(R.id.btnPickerDone).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // The cancelled result is passed back to Home, which must start nothing.
        shadowOf(home).receiveResult(picker.getIntent(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void pickedPhotoBecomesTheCardInTheEditor() throws Exception {
        ActivityHome home = startHome();
        ActivityController<ImagePickerActivity> controller = openPickerFromGallery(home);
        ImagePickerActivity picker = controller.get();
        RecyclerView list = picker.findViewById(R.id.rvPicker);
        // Folder 0, then its first image, photo1.
        tap(list, 0);
        tap(list, 0);
        picker.findViewById(R.id.btnPickerDone).performClick();
        Intent pickerIntent = picker.getIntent();
        // Home gets the picker's result the way the framework would deliver it and reacts by
        // starting the editor.
        shadowOf(home).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("GALLERY", intent.getStringExtra("IMAGE"));
        final ActivityEdit editor = startEditor(intent);
        final ImageView card = editor.findViewById(R.id.iv_edit);
        waitFor(() -> card.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) card.getDrawable()).getBitmap();
        assertNotNull(shown);
        // The 60x40 size shows photo1 was decoded at its own size.
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }
}
