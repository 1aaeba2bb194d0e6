/*
 * Drives the launch flow under Robolectric: the splash screen's timed hand-over, the section
 * ActivityHome starts on, the floating button that swaps between the two start sections, Back
 * handling and the drawer's outside links. ActivityHome reads the stored template data and
 * Instagram user while it is set up, so each test seeds both keys through startHome before the
 * activity is built. select and openedPage act on the drawer menu and then idle the main looper,
 * so fragment transactions and started intents are settled before the asserts. The splash tests
 * rely on the paused looper: timed posts run only when idleFor moves the clock forward.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.aldabex.birthdaygreetingcardsmaker.fragment.CardsFragment;
import com.aldabex.birthdaygreetingcardsmaker.fragment.CategoriesFragment;
import com.aldabex.birthdaygreetingcardsmaker.fragment.ColorFragment;
import com.aldabex.birthdaygreetingcardsmaker.util.ImageDisplayType;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Start: splash, Home's start section, FAB, Back and exit; drawer links. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Smallest payload with a category array; storing it makes Home start on templates, whereas
     * the empty string used elsewhere keeps it on cards.
     */
    private static final String TEMPLATES = "{\"category\":[]}";

    /**
     * Both keys are written before buildActivity because the start section and the Instagram entry
     * are chosen during setup; the final idle runs the fragment transaction and anything else the
     * activity posted.
     */
    private ActivityHome startHome(String templateData, String instagramUser) {
        ImageDisplayType store = new ImageDisplayType(RuntimeEnvironment.getApplication());
        store.putString("TemplateData35", templateData);
        store.putString("UserNameInstagram", instagramUser);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * The fragment hosted in the section container; every test checks it to tell which section is
     * showing.
     */
    private Fragment section(ActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.rlFragments);
    }

    /**
     * Fires the drawer item directly, without opening the drawer, then idles so the section change
     * or the started activity is in place.
     */
    private void select(ActivityHome home, int itemId) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity consumes the recorded intent, so each call sees only the intent
     * produced by its own selection; all outside links are expected to be ACTION_VIEW.
     */
    private Intent openedPage(ActivityHome home, int itemId) {
        select(home, itemId);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }

    @Test
    public void splashHandsOverToHomeAfterFourSecondsWithNetwork() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // 3.9 s is just short of the four-second wait, so nothing may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Another 0.2 s brings the total to 4.1 s, past the wait; the splash finishes itself as it
        // opens Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWaitsTwoSecondsWithoutNetworkAndNotAtAllWhenLeft() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the splash takes its offline branch, which waits only two
        // seconds, so 2.1 s is enough to see Home started.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(ActivityHome.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Leaving the splash before the wait ends opens nothing
        ActivitySplash left = Robolectric.buildActivity(ActivitySplash.class).setup().pause().get();
        // Five seconds outlasts both waits, so a missing intent shows that pausing dropped the
        // pending hand-over; the paused splash is still expected to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(left).getNextStartedActivity());
        assertTrue(left.isFinishing());
    }

    @Test
    public void startSectionIsCardsWithoutTemplateData() {
        // Empty template data gives the cards section and title, no FAB, and hides the templates
        // entry; the empty user name hides the Instagram entry.
        ActivityHome home = startHome("", "");
        assertTrue(section(home) instanceof CardsFragment);
        assertEquals(home.getString(R.string.cards), home.getTitle().toString());
        assertEquals(View.GONE, home.findViewById(R.id.llFab).getVisibility());
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.nav_templates).isVisible());
        assertFalse(menu.findItem(R.id.nav_follow_us_on_instagram).isVisible());
    }

    @Test
    public void startSectionIsTemplatesWithTemplateDataAndFabToggles() {
        // The FAB label names the other section: on templates it reads cards, after one click the
        // section is cards and the label reads templates, and a second click returns to templates
        // with the templates title.
        ActivityHome home = startHome(TEMPLATES, "");
        assertTrue(section(home) instanceof CategoriesFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llFab).getVisibility());
        TextView fabText = home.findViewById(R.id.ctvFab);
        assertEquals(home.getString(R.string.cards), fabText.getText().toString());

        home.findViewById(R.id.llFab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(home) instanceof CardsFragment);
        assertEquals(home.getString(R.string.templates), fabText.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llFab).getVisibility());

        home.findViewById(R.id.llFab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(home) instanceof CategoriesFragment);
        assertEquals(home.getString(R.string.templates), home.getTitle().toString());
    }

    @Test
    public void templatesArrivingLaterMoveHomeToTemplates() {
        ActivityHome home = startHome("", "");
        // Home starts with no data, then templates are stored and the application's
        // templateListener is called directly; Home reacts by switching to templates and showing
        // the FAB.
        new ImageDisplayType(home).putString("TemplateData35", TEMPLATES);
        ((AdsApplication) home.getApplication()).templateListener.onTemplatesLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(home) instanceof CategoriesFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llFab).getVisibility());
    }

    @Test
    public void backFromOtherSectionReturnsToStartSection() {
        // Back from a non-start section returns to whichever section the activity started on
        // instead of closing: templates here, cards for the second activity, which had no template
        // data. The colour section also hides the FAB.
        ActivityHome home = startHome(TEMPLATES, "");
        select(home, R.id.nav_color);
        assertTrue(section(home) instanceof ColorFragment);
        assertEquals(View.GONE, home.findViewById(R.id.llFab).getVisibility());

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(home) instanceof CategoriesFragment);
        assertFalse(home.isFinishing());

        ActivityHome cardsHome = startHome("", "");
        select(cardsHome, R.id.nav_saved_cards);
        cardsHome.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(section(cardsHome) instanceof CardsFragment);
    }

    @Test
    public void backOnStartSectionAsksBeforeExit() {
        // Back on the start section only shows a confirmation: the negative button dismisses it
        // and keeps Home, and the positive button of a second prompt finishes the activity.
        ActivityHome home = startHome("", "");
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerLinksOpenTheirPages() {
        ActivityHome home = startHome("", "");
        // Each link is built from a string resource or the package name, so the expected data
        // strings are assembled the same way instead of being written out.
        String store = home.getString(R.string.play_store_more_apps);
        assertEquals("market://search?q=pub:" + store,
                openedPage(home, R.id.nav_more_apps).getDataString());
        assertEquals("market://details?id=" + home.getPackageName(),
                openedPage(home, R.id.nav_rate_this_app).getDataString());
        assertEquals("https://www.facebook.com/" + home.getString(R.string.facebook_page_name),
                openedPage(home, R.id.nav_like_us_on_facebook).getDataString());
    }

    @Test
    public void instagramEntryOpensTheStoredUserPage() {
        // A stored Instagram user name both shows the drawer entry and becomes the path of the
        // profile page it opens.
        ActivityHome home = startHome("", "cardmaker");
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_follow_us_on_instagram).isVisible());
        assertEquals("https://www.instagram.com/cardmaker",
                openedPage(home, R.id.nav_follow_us_on_instagram).getDataString());
    }
}
