/*
 * Follows a saved card through the app: storing it with CardManager, listing it in Home's my-cards
 * section and in ActivitySavedCards, opening ActivityShare with a BITMAPFROM source that decides
 * which buttons show, and the reminder the timer button schedules with AlarmManager and records in
 * NotificationIdStore. setUp makes AsyncTask background work run inline and clears the AppStorage
 * and CardManager singletons, so each test starts with an empty card list in its own application's
 * storage. myCards and the saved-cards test measure and lay out their RecyclerView by hand so that
 * item can find view holders to click. UI actions are followed by idle so posted work and dialogs
 * settle before the asserts.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.model.CardData;
import com.aldabex.birthdaygreetingcardsmaker.model.CardManager;
import com.aldabex.birthdaygreetingcardsmaker.util.AppStorage;
import com.aldabex.birthdaygreetingcardsmaker.utils.NotificationIdStore;
import com.aldabex.birthdaygreetingcardsmaker.utils.NotificationPublisher;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** My cards, the share screen and its reminder, the saved cards screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The application of the running test, set in setUp; card storage and system services are
     * taken from it.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The card lists load in AsyncTasks: run their background part at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // AppStorage keeps the folder of the first test's app: start each test on its own
        ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
        // CardManager's singleton is cleared as well, so its card list is loaded again from this
        // test's storage.
        ReflectionHelpers.setStaticField(CardManager.class, "instance", null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a card as the editor's save does; returns its id. */
    private int saveCard(int width, int height) {
        CardManager manager = CardManager.getInstance(app);
        // Reads the stored list before addCard so the new card is added to it. The card bitmap is
        // twice the thumbnail in each dimension, e.g. 40 x 60 gives an 80 x 120 card, which later
        // tests use to tell which of the two a screen shows.
        manager.getCardList();
        CardData card = new CardData();
        card.setThumbBitmap(app, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        card.setCardBitmap(app, Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888));
        // Empty clip art, text art and child view lists give a card with no layers to restore.
        card.setClipartList(new ArrayList<>());
        card.setTextartList(new ArrayList<>());
        card.setChildViewList(new ArrayList<>());
        // addCard returns the id the tests pass as CARD_ID; saveCardList writes the list so
        // activities built afterwards find the card.
        int id = manager.addCard(card);
        manager.saveCardList();
        return id;
    }

    private RecyclerView myCards(ActivityHome home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Switches Home to the saved-cards section, then measures and lays out the list at 1080 x
        // 1920 by hand; without a layout pass the list has no view holders to click.
        nav.getMenu().performIdentifierAction(R.id.nav_saved_cards, 0);
        idle();
        RecyclerView list = home.findViewById(R.id.rvSavedCards);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View item(RecyclerView list, int position, int id) {
        // The list must already be laid out, otherwise no holder is bound at the position.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static Bitmap shown(ActivityShare share) {
        ImageView image = share.findViewById(R.id.iv_edit);
        // The bitmap on the share screen's iv_edit, compared by size with the stored thumbnail or
        // card image.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private ActivityShare openShare(String from, int cardId) {
        Intent intent = new Intent(app, ActivityShare.class)
                .putExtra("BITMAPFROM", from).putExtra("CARD_ID", cardId);
        // Loads the stored list before the activity is built so ActivityShare can find the card by
        // CARD_ID.
        CardManager.getInstance(app).getCardList();
        ActivityShare share = Robolectric.buildActivity(ActivityShare.class, intent).setup().get();
        idle();
        return share;
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the timer dialogs, date first, then time; null keeps the date and time offered (now). */
    private static void setTimer(ActivityShare share, Calendar when) {
        share.findViewById(R.id.btnTimer).performClick();
        idle();
        // The date dialog's positive button opens the time dialog, so each is taken in turn as the
        // latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (when != null) {
            date.getDatePicker().updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH),
                    when.get(Calendar.DAY_OF_MONTH));
        }
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        if (when != null) {
            time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        }
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Calendar tomorrowAtTen() {
        // Tomorrow at 10:00 by the current clock, in the future whatever the time of day; seconds
        // are left as they are.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, 10);
        when.set(Calendar.MINUTE, 0);
        return when;
    }

    private int rowsFor(int cardId) {
        // Counts the reminder rows stored for a card, keyed by the card id as a string; the store
        // is opened before the query and closed after it.
        NotificationIdStore store = new NotificationIdStore(app);
        store.open();
        int count = store.getNotificationIds(String.valueOf(cardId)).size();
        store.close();
        return count;
    }

    @Test
    public void aCardSavedInTheEditorIsListedInMyCardsAndTapOpensTheShareScreenWithItsImage() {
        saveCard(40, 60);
        // the app starts again: the editor saves before anything has read the stored list
        ReflectionHelpers.setStaticField(CardManager.class, "instance", null);
        // Colour card with ratio 0 and yellow; the 1.5 s idle lets the editor finish its setup
        // before the save.
        Intent colorCard = new Intent(app, ActivityEdit.class).putExtra("IMAGE", "COLOR")
                .putExtra("RATIO", 0).putExtra("COLORCODE", Color.YELLOW);
        ActivityEdit editor = Robolectric.buildActivity(ActivityEdit.class, colorCard).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        shadowOf(editor).clickMenuItem(R.id.nav_save);
        idle();
        // Index 1 is the editor's card, after the one saved first, showing that the save appended
        // to the stored list instead of replacing it.
        CardData card = CardManager.getInstance(app).getCardList().get(1);
        int id = card.getCardId();
        Bitmap thumb = card.getThumbBitmap(app);

        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        idle();
        RecyclerView list = myCards(home);
        // the card saved earlier is kept
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        // With cards present the empty message is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ctvNoSavedCards).getVisibility());

        // Tapping a row opens the share screen with source SAVEDCARDS and that card's id.
        item(list, 1, R.id.rl_layout).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), open.getComponent().getClassName());
        assertEquals("SAVEDCARDS", open.getStringExtra("BITMAPFROM"));
        assertEquals(id, open.getIntExtra("CARD_ID", 0));

        ActivityShare share = Robolectric.buildActivity(ActivityShare.class, open).setup().get();
        Bitmap image = shown(share);
        // The share screen shows an image the size of the thumbnail, not of the double-size card
        // bitmap.
        assertEquals(thumb.getWidth(), image.getWidth());
        assertEquals(thumb.getHeight(), image.getHeight());
        // A saved card is already saved: no Save button
        assertEquals(View.GONE, share.findViewById(R.id.btnSave).getVisibility());
    }

    @Test
    public void myCardsEditReopensTheCardInTheEditor() {
        int id = saveCard(40, 60);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        idle();
        RecyclerView list = myCards(home);
        // The edit icon opens the editor with CARD_ID only and no BITMAPFROM.
        item(list, 0, R.id.ivEdit).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("CARD_ID", 0));
        assertNull(edit.getStringExtra("BITMAPFROM"));

        // the editor loads the saved card's full-size image
        ActivityEdit editor = Robolectric.buildActivity(ActivityEdit.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ImageView image = editor.findViewById(R.id.iv_edit);
        // 80 is the card bitmap's width for a card saved at 40 x 60, twice the thumbnail.
        assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // saving it again replaces the card instead of adding a copy
        shadowOf(editor).clickMenuItem(R.id.nav_save);
        idle();
        assertEquals(1, CardManager.getInstance(app).getCardList().size());
        assertEquals(id, CardManager.getInstance(app).getCardList().get(0).getCardId());
    }

    @Test
    public void myCardsDeleteAsksFirstThenRemovesTheCard() {
        int id = saveCard(40, 60);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        idle();
        RecyclerView list = myCards(home);

        // The negative answer keeps the card; the positive one empties the adapter, shows the
        // no-cards message and removes the card from CardManager.
        item(list, 0, R.id.ivDelete).performClick();
        idle();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(CardManager.getInstance(app).getCardById(id));

        item(list, 0, R.id.ivDelete).performClick();
        idle();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ctvNoSavedCards).getVisibility());
        // also gone from storage
        assertTrue(CardManager.getInstance(app).getCardList().isEmpty());
    }

    @Test
    public void shareStartsTheChooserWithTheImage() {
        int id = saveCard(40, 60);
        ActivityShare share = openShare("SAVEDCARDS", id);
        // Share wraps an ACTION_SEND carrying an image stream in a chooser intent.
        share.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void saveWritesTheImageAndHomeAsksOnlyWhileUnsaved() {
        // With storage permissions granted, the save can go ahead without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int id = saveCard(40, 60);
        // EDIT is the source that keeps the Save button
        ActivityShare share = openShare("EDIT", id);
        assertEquals(View.VISIBLE, share.findViewById(R.id.btnSave).getVisibility());

        // While the card is unsaved, Home asks first, and the negative answer starts nothing.
        share.findViewById(R.id.btnHome).performClick();
        idle();
        AlertDialog ask = latestAlert();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.btnSave).performClick();
        idle();
        // The image is written as exactly one non-empty PNG in the app's private Saved directory.
        File[] saved = app.getDir("Saved", Context.MODE_PRIVATE).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertTrue(saved[0].length() > 0);

        // Reset clears the recorded dialogs, so a null latest dialog proves Home no longer asks
        // after a save; it goes straight to ActivityHome with FROM set to SHARE.
        ShadowDialog.reset();
        share.findViewById(R.id.btnHome).performClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
        assertEquals("SHARE", home.getStringExtra("FROM"));
    }

    @Test
    public void backAsksFirst() {
        int id = saveCard(40, 60);
        ActivityShare share = openShare("SAVEDCARDS", id);
        // Back shows a confirmation first, and only the positive answer finishes the screen.
        share.findViewById(R.id.btnBack).performClick();
        idle();
        assertFalse(share.isFinishing());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(share.isFinishing());
    }

    @Test
    public void aPastTimeIsRefusedWithAToast() {
        int id = saveCard(40, 60);
        ActivityShare share = openShare("SAVEDCARDS", id);
        // Leaving both pickers at the offered current date and time gives a time that is not in
        // the future, so a toast is shown, no reminder row is stored and no alarm is set.
        setTimer(share, null);
        assertEquals(share.getString(R.string.timer_please_set_valid_time), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rowsFor(id));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aFutureTimeStoresItsRowSetsAnAlarmWhoseNotificationOpensTheCard() throws Exception {
        int id = saveCard(40, 60);
        ActivityShare share = openShare("SAVEDCARDS", id);
        setTimer(share, tomorrowAtTen());

        // One stored row per reminder; the alarm uses ELAPSED_REALTIME_WAKEUP and its
        // PendingIntent broadcasts to NotificationPublisher.
        assertEquals(1, rowsFor(id));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), broadcast.getComponent().getClassName());

        // the alarm goes off
        alarm.operation.send();
        // Sending the PendingIntent delivers the broadcast, which posts one notification whose
        // content intent opens ActivityShare with source NOTIFICATION.
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityShare.class.getName(), open.getComponent().getClassName());
        assertEquals("NOTIFICATION", open.getStringExtra("BITMAPFROM"));

        ActivityShare reopened = Robolectric.buildActivity(ActivityShare.class, open).setup().get();
        // Opened from the notification, the screen shows the 40-wide thumbnail, hides the timer
        // and home buttons, and Back finishes without asking.
        assertEquals(40, shown(reopened).getWidth());
        assertEquals(View.GONE, reopened.findViewById(R.id.btnTimer).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.btnHome).getVisibility());
        // back closes at once
        reopened.findViewById(R.id.btnBack).performClick();
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void savedCardsScreenListsOpensAndDeletesCancellingItsAlarms() {
        int id = saveCard(40, 60);
        ActivityShare share = openShare("SAVEDCARDS", id);
        setTimer(share, tomorrowAtTen());
        Calendar later = tomorrowAtTen();
        later.add(Calendar.HOUR_OF_DAY, 1);
        // Two timers an hour apart give two rows and two alarms, so the second reminder does not
        // replace the first.
        setTimer(share, later);
        // each reminder keeps its own alarm
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(2, rowsFor(id));

        // ActivitySavedCards lists the same stored card; its list is laid out by hand as in
        // myCards before holders are looked up.
        ActivitySavedCards saved = Robolectric.buildActivity(ActivitySavedCards.class).setup().get();
        idle();
        RecyclerView list = saved.findViewById(R.id.rvSavedCards);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());

        item(list, 0, R.id.rl_layout).performClick();
        Intent open = shadowOf(saved).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra("CARD_ID", 0));

        // Deleting here also cancels both alarms, removes both reminder rows and empties
        // CardManager's list.
        item(list, 0, R.id.ivDelete).performClick();
        idle();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.ctvNoSavedCards).getVisibility());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, rowsFor(id));
        assertTrue(CardManager.getInstance(app).getCardList().isEmpty());
    }
}
