/*
 * Tests the config fetch and the template browsing path against a separately launched stub HTTP
 * server. One static server process is started on demand by the tests that need it and is killed
 * after every test, so each test begins with no server unless it starts one. Tests drive real
 * activities through Robolectric. They poll with waitFor so background threads finish in real time
 * while the main looper's simulated clock advances. Results are read back from the preferences
 * that ImageDisplayType wraps, from view trees, and from the intents the activities started.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.adapter.TemplateAdapter;

import com.aldabex.birthdaygreetingcardsmaker.customview.ClipArtView;
import com.aldabex.birthdaygreetingcardsmaker.customview.TextLayer;
import com.aldabex.birthdaygreetingcardsmaker.fragment.CategoriesFragment;
import com.aldabex.birthdaygreetingcardsmaker.util.ImageDisplayType;
import com.aldabex.birthdaygreetingcardsmaker.widget.ZoomImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Config fetch and the template path against the stub server of stubs/, started on the
 * port the config URL names.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

    /**
     * Static, so it outlives a single test instance; tearDown destroys it and sets it back to
     * null, so the next startServer launches a fresh process.
     */
    private static Process server;

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored values the app writes, so the assertions can check what the fetch
     * stored.
     */
    private final ImageDisplayType prefs = new ImageDisplayType(context);

    /** Starts stubs/StubServer.java as the README says, unless it is up already. */
    private static void startServer() throws Exception {
        if (server == null || !server.isAlive()) {
            // Uses the java launcher of the running JVM, so the stub runs as a single-source
            // program without a separate build step.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // Output is merged and discarded, so the child never blocks writing to a pipe that
            // nobody reads.
            server = new ProcessBuilder(java, "stubs/StubServer.java", "8765")
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        }
        // Polls for up to 30 seconds until a TCP connection succeeds; a server that is already
        // running passes on the first try.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (Exception e) {
                // Fails the test once the deadline has passed instead of looping forever.
                assertTrue("stub server did not start", System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    private static void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waits for the process to exit, so a following test's readiness check cannot connect
            // to a process that is still shutting down.
            server.waitFor();
            server = null;
        }
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    /** Lets background threads work while the main looper's clock moves on. */
    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Each round sleeps 20 ms of real time and then moves the main looper 100 ms, so posted
        // delays run about five times faster than the wall clock. The condition is checked before
        // the first round, so a condition that is already true returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Only direct children are checked, not deeper descendants.
     */
    private static <T extends View> List<T> children(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(type.cast(group.getChildAt(i)));
            }
        }
        return found;
    }

    /** Clicks the given item's card in a laid-out template list, and returns what it started. */
    private static Intent clickTemplate(ActivityTemplates templates, int position) {
        RecyclerView list = templates.findViewById(R.id.recyclerView);
        // Idling first lets the list lay out and bind its items; otherwise
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_layout).performClick();
        // Null when the click started nothing, which withoutNetworkTheEditorIsNotOpened relies on.
        return shadowOf(templates).getNextStartedActivity();
    }

    /**
     * From the launcher: the splash fetches the config and opens Home, which starts on Templates;
     * then the given category row's "view all".
     */
    private ActivityTemplates openCategory(int row) throws Exception {
        startServer();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // A non-empty template catalog shows that the fetch has stored its results; the four
        // simulated seconds after it let the splash's delayed hand-over run.
        waitFor("catalogs", () -> !prefs.getString("TemplateData35").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent start = shadowOf(splash).getNextStartedActivity();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, start).setup().get();
        // Home shows Templates only once the catalog is present, so this also confirms that the
        // fetch reached Home.
        assertEquals(home.getString(R.string.templates), home.getTitle().toString());
        RecyclerView rows = home.findViewById(R.id.recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ivViewAll).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Checks the target before building it, so a wrong hand-over fails here and not later with
        // a null or cast error.
        assertEquals(ActivityTemplates.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityTemplates.class, intent).setup().get();
    }

    @Test
    public void configFetchStoresCatalogsAndHomeSwitchesToTemplates() throws Exception {
        startServer();
        // Built before any fetch, so Home starts on Cards; the fetch is then triggered on the
        // application directly, and Home must switch on its own.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        assertEquals(home.getString(R.string.cards), home.getTitle().toString());

        ((AdsApplication) context).fetchAdConfig();
        waitFor("the templates section", () ->
                home.getSupportFragmentManager().findFragmentById(R.id.rlFragments) instanceof CategoriesFragment);

        assertEquals(home.getString(R.string.templates), home.getTitle().toString());
        assertEquals("birthdaycards.stub", prefs.getString("UserNameInstagram"));
        assertTrue(prefs.getString("TemplateData35").contains("t1.zip"));
        assertTrue(prefs.getString("CardsData35").contains("card1.png"));
        assertTrue(prefs.getString("StickerData35").contains("gift.png"));
        // the addresses in the catalogs point at the server
        assertFalse(prefs.getString("TemplateData35").contains("{base}"));
        // both categories are listed
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = home.findViewById(R.id.recyclerView);
        // One row for each of the two categories the stub's catalog serves.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void configFetchWithoutServerStoresNothing() throws Exception {
        // Stops any server a previous step left running, so the fetch's connection fails.
        stopServer();
        ((AdsApplication) context).fetchAdConfig();
        // A fixed sleep instead of waitFor, because a failed fetch never makes any condition true;
        // the empty values afterwards show that nothing was stored.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getString("TemplateData35"));
        assertEquals("", prefs.getString("UserNameInstagram"));
    }

    @Test
    public void configArrivingWhileHomeIsCoveredSwitchesHomeAndRebuildsEditorStickers() throws Exception {
        startServer();
        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class).setup();
        // a bundled card opened in the editor covers Home before the config comes
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, new Intent(context, ActivityEdit.class)
                .putExtra("IMAGE", "ASSETS").putExtra("categoryPosition", 1).putExtra("position", 1)).setup().get();
        // Pausing and stopping Home leaves it covered by the editor, so the config arrives while
        // Home is not resumed.
        home.pause().stop();
        RecyclerView strip = edit.findViewById(R.id.rvStickerCategory);
        // Before the fetch, the editor's sticker category strip holds two entries; after it, the
        // strip holds one, the served set.
        assertEquals(2, strip.getAdapter().getItemCount());

        ((AdsApplication) context).fetchAdConfig();
        waitFor("the served stickers in the editor", () -> strip.getAdapter().getItemCount() == 1);
        // Restarting and resuming Home shows that it applied the switch to Templates it missed
        // while stopped.
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.rlFragments) instanceof CategoriesFragment);
        assertEquals(home.get().getString(R.string.templates), home.get().getTitle().toString());
    }

    @Test
    public void categoryNamedInNeitherEnglishNorDeviceLanguageIsDroppedAndOneLeftShowsItsGrid() {
        // The catalog is stored directly, with no server. One category has only a German name, and
        // the other only an English one. The first has neither an English nor a device-language
        // entry, so it is dropped. With one category left, Home shows that category's template
        // grid directly, using its grid value 3 as the span count and holding its single template.
        prefs.putString("TemplateData35", "{\"category\":["
                + "{\"name\":{\"de\":\"Feier\"},\"grid\":2,\"grid_hor\":2.5,\"width\":300,\"height\":400,\"templates\":[]},"
                + "{\"name\":{\"en\":\"Party\"},\"grid\":3,\"grid_hor\":3.5,\"width\":300,\"height\":400,\"templates\":"
                + "[{\"id\":\"t2\",\"thumb\":\"\",\"cardurl\":\"\",\"ad\":false,\"adurl\":\"\"}]}]}");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();

        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertTrue(list.getAdapter() instanceof TemplateAdapter);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void templateIsDownloadedUnzippedAndShownInEditor() throws Exception {
        // Row 0 of the stub's catalog is the Birthday category.
        ActivityTemplates templates = openCategory(0);
        assertEquals("Birthday", templates.getTitle().toString());

        Intent intent = clickTemplate(templates, 0);
        // These extras tell the editor to load a downloaded template and which id names it.
        assertEquals("TEMPLATES", intent.getStringExtra("IMAGE"));
        assertEquals("t1", intent.getStringExtra("TEMPLATEID"));
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();

        ViewGroup canvas = edit.findViewById(R.id.rl_edit_dvImage);
        ViewGroup slots = edit.findViewById(R.id.rl_edit_childView);
        // Layers appear only after the background download and unzip, so the test waits for the
        // photo slot before checking files.
        waitFor("the template's layers", () -> !children(slots, ZoomImageView.class).isEmpty());

        // The zip unpacks into a folder named after the template id under the external cache
        // directory.
        File folder = new File(edit.getExternalCacheDir(), "t1");
        assertTrue(new File(folder, "card.png").isFile());
        assertTrue(new File(folder, "stickers/balloon.png").isFile());
        assertTrue(new File(folder, "fonts/DejaVuSans.ttf").isFile());
        // card.json: one sticker, one text in the template's font, one photo slot
        assertEquals(1, children(canvas, ClipArtView.class).size());
        List<TextLayer> texts = children(canvas, TextLayer.class);
        assertEquals(1, texts.size());
        assertEquals("Happy Birthday", texts.get(0).getTextArtEntity().getText());
        // The text's font path points into the unpacked folder, so the layer uses the template's
        // own font file.
        assertTrue(texts.get(0).getTextArtEntity().getFont().endsWith("fonts/DejaVuSans.ttf"));
        assertEquals(1, children(slots, ZoomImageView.class).size());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void missingTemplateZipClosesEditor() throws Exception {
        startServer();
        Intent intent = new Intent(context, ActivityEdit.class)
                .putExtra("IMAGE", "TEMPLATES")
                .putExtra("TEMPLATEID", "missing")
                .putExtra("CARDURL", "http://127.0.0.1:8765/templates/missing.zip");
        ActivityEdit edit = Robolectric.buildActivity(ActivityEdit.class, intent).setup().get();
        // The stub has no zip at this address, so the editor finishes itself, and no folder for
        // the id may be left behind.
        waitFor("the editor to close", edit::isFinishing);
        assertFalse(new File(edit.getExternalCacheDir(), "missing").exists());
    }

    @Test
    public void adEntryOpensItsUrlAndRecordsTheClick() throws Exception {
        // Row 1 is the Party category, whose item 1 is an ad entry.
        ActivityTemplates templates = openCategory(1);
        assertEquals("Party", templates.getTitle().toString());

        Intent intent = clickTemplate(templates, 1);
        // An ad entry opens its address with a view intent instead of starting the editor.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.partycards", intent.getDataString());
        // The first line logged under this tag records the click and ends with the advertised
        // package id.
        assertTrue(ShadowLog.getLogsForTag("PromoTracker").get(0).msg.endsWith("-> com.example.partycards"));
    }

    @Test
    public void withoutNetworkTheEditorIsNotOpened() throws Exception {
        ActivityTemplates templates = openCategory(0);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the app see no connection.
        shadowOf(manager).setActiveNetworkInfo(null);

        // No activity is started; a toast reports the missing connection instead.
        assertNull(clickTemplate(templates, 0));
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
    }
}
