/*
 * Shows a finished card bitmap and lets the user share it, save it, or schedule a reminder
 * notification that reopens it. onCreate reads the "BITMAPFROM" extra to choose which card id
 * extra to read, which buttons to hide and whether back asks for confirmation, then loads the
 * bitmap through CardManager and sizes the frame to it. The timer button opens a date picker that
 * leads into a time picker; the time listener copies the bitmap to private storage, records it in
 * NotificationIdStore and sets an alarm that hands NotificationPublisher a notification pointing
 * back here in "NOTIFICATION" mode. isSaved is shared by the save path and the home button, and
 * banner ads are bound in onResume and unbound in onPause.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;

import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.model.CardManager;
import com.aldabex.birthdaygreetingcardsmaker.utils.FileNameUtils;
import com.aldabex.birthdaygreetingcardsmaker.utils.NotificationIdStore;
import com.aldabex.birthdaygreetingcardsmaker.utils.NotificationPublisher;

import common.permission.PermissionHelper;
import common.util.FileHelper;
import common.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * All five buttons route through onClick; the activity field holds this instance so anonymous
 * callbacks can pass it where a Context or activity is needed.
 */
public class ActivityShare extends BaseActivity implements View.OnClickListener {
    /**
     * Loaded once in onCreate and used by share, save and timer; it stays null when the card
     * lookup throws or the source extra matches no case.
     */
    private Bitmap cardBitmap;
    private ImageView editImageView;
    private RelativeLayout editImageFrame;
    private RelativeLayout editImageContainer;
    private LinearLayout saveButtonLayout;
    private LinearLayout homeButtonLayout;
    /**
     * Assigned in onCreate before FileHelper, initViews or any listener reads it.
     */
    protected ActivityShare activity;
    private FileHelper shareHelper;

    /**
     * These values are read once, when the activity object is created. They seed the pickers.
     */
    private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    private int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    private int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    private int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    private int currentMinute = Calendar.getInstance().get(Calendar.MINUTE);
    /**
     * Set in onTimeSet to the number of rows already stored, then reused as the stored slot, the
     * notification id and the request code of both PendingIntents, so reminders made at different
     * counts get separate alarms.
     */
    private int savedCount = 0;
    /**
     * Turns true after the first permission-granted save, so later saves skip the file writes and
     * goHome skips its confirmation dialog.
     */
    private boolean isSaved = false;
    /**
     * Captured at construction and used as the date picker's minimum, so no day before the screen
     * opened can be chosen.
     */
    private Calendar now = Calendar.getInstance();
    private AlertDialog.Builder backDialogBuilder;
    private int cardId;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    private LinearLayout timerButtonLayout;

    /**
     * Only stores the picked date; the date dialog's positive button then shows the time picker,
     * whose listener consumes these fields.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datepicker, int year, int month, int day) {
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;
        }
    };

    /**
     * Does the scheduling once both date and time are known: validates, saves a copy of the
     * bitmap, records it, then sets the alarm and confirms with a toast.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker throwAwayView, int hourOfDay, int minute) {
            String imagePath;
            selectedHour = hourOfDay;
            selectedMinute = minute;
            // A time today that is not later than now cannot be scheduled
            Calendar today = Calendar.getInstance();
            // The check applies only when the picked date is today. With the clock at 14:30,
            // picking 14:30 is rejected because equal minutes count as past, while 14:31 passes;
            // any time on a later day passes.
            if (selectedDay == today.get(Calendar.DAY_OF_MONTH) && selectedMonth == today.get(Calendar.MONTH) && selectedYear == today.get(Calendar.YEAR)
                    && (selectedHour < today.get(Calendar.HOUR_OF_DAY) || (selectedHour == today.get(Calendar.HOUR_OF_DAY) && selectedMinute <= today.get(Calendar.MINUTE)))) {
                Toast.makeText(activity, getString(R.string.timer_please_set_valid_time), Toast.LENGTH_LONG).show();
                return;
            }
            // If the copy cannot be written, a null path is stored and the alarm is still set.
            try {
                imagePath = saveTimerImage(cardBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                imagePath = null;
            }
            // Counts rows one by one, so savedCount equals the number stored before this insert: 0
            // for an empty table, 3 when three reminders already exist.
            notificationIds.open();
            savedCount = 0;
            Cursor cursor = notificationIds.getAllData();
            if (cursor.moveToFirst()) {
                do{
                    savedCount += 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Must run before scheduleNotification and buildNotification, both of which read
            // savedCount.
            notificationIds.insertData(imagePath, String.valueOf(cardId), savedCount);
            notificationIds.close();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // clear() zeroes every field, including seconds and milliseconds, so the trigger falls
            // exactly on the picked minute; the value set on the line above is discarded by this.
            calendar.clear();
            calendar.set(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute);
            // The alarm takes a delay, not a wall-clock time: a minute picked ten minutes from now
            // gives 600000 ms, which scheduleNotification adds to elapsed realtime.
            long triggerTime = calendar.getTimeInMillis();
            long currentTime = System.currentTimeMillis();
            scheduleNotification(buildNotification(getString(R.string.app_name)), triggerTime - currentTime);
            // Any earlier toast is cancelled first so repeated confirmations replace each other
            // instead of queueing.
            if (shareToast != null) {
                shareToast.cancel();
                shareToast = null;
            }
            // Reuses the text toast view inflated in initViews, setting its message before each
            // show.
            shareToast = new Toast(getApplicationContext());
            shareToast.setDuration(Toast.LENGTH_SHORT);
            shareToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            ((CTextView) customToastTextView.findViewById(R.id.ctvMeassage)).setText(getString(R.string.alarm_set_successfully));
            shareToast.setView(customToastTextView);
            shareToast.show();
        }
    };
    private NotificationIdStore notificationIds;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;
    private String shareSource;
    private float displayWidth;
    private float displayHeight;
    private View customToastView;
    private View customToastTextView;
    private Toast shareToast;
    private AlertDialog.Builder homeDialogBuilder;
    private AdsApplication adsApplication;

    // Fits the card frame into the container while keeping the image's aspect ratio
    private void updateImageLayout(final int imageWidth, final int imageHeight) {
        // post queues the measurement behind layout, so the container's real size is read instead
        // of the zero it has during onCreate.
        this.editImageContainer.post(new Runnable() {
            public void run() {
                int containerWidth = ActivityShare.this.editImageContainer.getWidth();
                int containerHeight = ActivityShare.this.editImageContainer.getHeight();
                // A square card takes the smaller container side: container 1080x1400 with a
                // 500x500 image gives a 1080x1080 frame.
                if (imageWidth == imageHeight) {
                    if (containerWidth > containerHeight) {
                        ActivityShare.this.displayWidth = (float) containerHeight;
                        ActivityShare.this.displayHeight = (float) containerHeight;
                    } else {
                        ActivityShare.this.displayWidth = (float) containerWidth;
                        ActivityShare.this.displayHeight = (float) containerWidth;
                    }
                } else if (imageWidth > imageHeight) {
                    ActivityShare.this.displayWidth = (float) containerWidth;
                    ActivityShare.this.displayHeight = (float) (containerWidth * imageHeight / imageWidth);
                } else {
                    ActivityShare.this.displayWidth = (float) (imageWidth * containerHeight / imageHeight);
                    ActivityShare.this.displayHeight = (float) containerHeight;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ActivityShare.this.displayWidth, (int) ActivityShare.this.displayHeight);
                // Centering keeps the frame in the middle of the container whichever side is
                // shorter.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                ActivityShare.this.editImageFrame.setLayoutParams(params);
            }
        });
    }

    /**
     * Hands NotificationPublisher the id and the built notification through a broadcast
     * PendingIntent. The request code is savedCount, so an equal code replaces the earlier alarm's
     * extras under FLAG_UPDATE_CURRENT, while a new code adds a separate alarm.
     */
    private void scheduleNotification(Notification notification, long delayMillis) {
        Intent notificationIntent = new Intent(this, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.notificationIdKey, savedCount);
        notificationIntent.putExtra(NotificationPublisher.notificationKey, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, savedCount, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME_WAKEUP counts from boot, not wall clock, so the delay is added to
        // elapsedRealtime; AlarmManager.set is inexact from API 19, so delivery may come late.
        long futureInMillis = SystemClock.elapsedRealtime() + delayMillis;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        assert alarmManager != null;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Builds the reminder; tapping it relaunches this activity with the same "BITMAPFROM" and "ID"
     * extras that onCreate's NOTIFICATION case reads.
     */
    private Notification buildNotification(String text) {
        Intent notificationIntent = new Intent(this, ActivityShare.class);
        notificationIntent.putExtra("BITMAPFROM", "NOTIFICATION");
        notificationIntent.putExtra("ID", cardId);
        // Using savedCount as the request code keeps each reminder's content intent, and so its
        // cardId, separate from others.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, savedCount, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // On Android 8 and later the notification shows only if a channel with this id is
        // registered.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.aldabex.birthdaygreetingcardsmaker.notification");
        builder.setContentTitle("Scheduled Notification");
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_launcher_noti);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setChannelId("com.aldabex.birthdaygreetingcardsmaker.notification");
        return builder.build();
    }

    /**
     * Writes into the app-private "Timer" directory, which getDir creates if absent, and returns
     * the absolute path stored with the reminder. Any failure during the write is logged and
     * rethrown as IOException, so the caller can fall back to a null path.
     */
    private String saveTimerImage(Bitmap bitmap) throws IOException {
        FileOutputStream fos = null;
        File file = new ContextWrapper(getApplicationContext()).getDir("Timer", Context.MODE_PRIVATE);
        file = new File(file, FileNameUtils.generateFileName(this.activity) + ".jpg");
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            // Closing in finally releases the stream on failure too; the null check covers a
            // failure inside the FileOutputStream constructor.
            if (fos != null) fos.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Same write as saveTimerImage but into the "Saved" directory; errors during compression are
     * logged rather than rethrown, and the path is returned either way.
     */
    private String saveCardImage(Bitmap bitmap) throws IOException {
        FileOutputStream fos = null;
        File file = new ContextWrapper(getApplicationContext()).getDir("Saved", Context.MODE_PRIVATE);
        file = new File(file, FileNameUtils.generateFileName(this.activity) + ".png");
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            fos.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Must run after setContentView, since it looks up views in activity_share. It shows the
     * screen's interstitial, inflates both toast layouts once for reuse, and wires every button to
     * onClick.
     */
    private void initViews() {
        this.adsApplication = (AdsApplication) getApplication();
        this.adsApplication.showInterstitialForScreen(this.activity,"share");

        LayoutInflater inflater = getLayoutInflater();
        this.customToastView = inflater.inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_layout));
        this.customToastTextView = inflater.inflate(R.layout.custom_toast_text, findViewById(R.id.custom_toast_layout));

        LinearLayout backButtonLayout = findViewById(R.id.btnBack);
        this.homeButtonLayout = findViewById(R.id.btnHome);
        this.timerButtonLayout = findViewById(R.id.btnTimer);

        LinearLayout shareButtonLayout = findViewById(R.id.btnShare);
        this.saveButtonLayout = findViewById(R.id.btnSave);

        this.editImageContainer = findViewById(R.id.rl_edit_image);
        this.editImageFrame = findViewById(R.id.rl_edit_dvImage);

        this.editImageView = findViewById(R.id.iv_edit);

        backButtonLayout.setOnClickListener(this);
        this.homeButtonLayout.setOnClickListener(this);
        this.timerButtonLayout.setOnClickListener(this);
        shareButtonLayout.setOnClickListener(this);
        this.saveButtonLayout.setOnClickListener(this);

    }

    /**
     * After a save, home is opened directly with FROM=SHARE and the task cleared; otherwise the
     * user confirms through homeDialogBuilder, whose intent carries no FROM extra.
     */
    private void goHome() {
        if (this.isSaved) {
            Intent homeIntent = new Intent(getApplicationContext(), ActivityHome.class).putExtra("FROM", "SHARE");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            return;
        }
        this.homeDialogBuilder.create().show();
    }

    /**
     * Builds both pickers anew on each press but shows only the date picker; the time picker
     * appears from the date dialog's positive button. Both start from the time captured when the
     * activity object was created.
     */
    private void showTimerDialog() {
        this.timePickerDialog = new TimePickerDialog(this.activity, this.timeSetListener, this.currentHour, this.currentMinute, true);
        this.timePickerDialog.setTitle(getString(R.string.timer_set_time));
        this.timePickerDialog.setCanceledOnTouchOutside(true);
        // Forwarding to TimePickerDialog.onClick with BUTTON_POSITIVE makes the framework call
        // timeSetListener; replacing the button without this would skip it.
        this.timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.timer_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityShare.this.timePickerDialog.onClick(dialog, which);
            }
        });
        this.timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.timer_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The field is cleared before cancel so the onCancel listener, which cancel
                // triggers, sees null and does nothing further.
                ActivityShare.this.timePickerDialog = null;
                dialog.cancel();
            }
        });
        this.timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reached on its own when the dialog is dismissed by back or an outside touch; the
                // field is still set then, so it is cleared here.
                if (ActivityShare.this.timePickerDialog != null) {
                    ActivityShare.this.timePickerDialog = null;
                    dialog.cancel();
                }
            }
        });
        this.datePickerDialog = new DatePickerDialog(this.activity, this.dateSetListener, this.currentYear, this.currentMonth, this.currentDay);
        this.datePickerDialog.setTitle(getString(R.string.timer_set_date));
        this.datePickerDialog.getDatePicker().setMinDate(this.now.getTimeInMillis());
        this.datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.timer_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs dateSetListener first so the selected date is stored before the time picker
                // opens on the next line.
                ActivityShare.this.datePickerDialog.onClick(dialog, which);
                ActivityShare.this.timePickerDialog.show();
            }
        });
        this.datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.timer_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityShare.this.datePickerDialog = null;
                dialog.cancel();
            }
        });
        this.datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (ActivityShare.this.datePickerDialog != null) {
                    ActivityShare.this.datePickerDialog = null;
                    dialog.cancel();
                }
            }
        });
        this.datePickerDialog.show();
    }


    /**
     * Asks for the permission under request code 9; the callback acts only on that code when
     * granted, and a denial shows nothing.
     */
    private void saveImage() {
        PermissionHelper.requestPermission(this.activity, 9, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(int requestCode, boolean granted) {
                if (requestCode == 9 && granted) {

                    // The file writes happen at most once per screen, but the saved toast below
                    // shows on every granted press.
                    if (!ActivityShare.this.isSaved) {
                        // The card is written twice: once through FileHelper and once into the
                        // app's private "Saved" directory.
                        ActivityShare.this.shareHelper.saveImage(ActivityShare.this.cardBitmap);
                        try {
                            ActivityShare.this.saveCardImage(ActivityShare.this.cardBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ActivityShare.this.isSaved = true;
                    }
                    ActivityShare.this.shareToast = new Toast(ActivityShare.this.getApplicationContext());
                    ActivityShare.this.shareToast.setDuration(Toast.LENGTH_SHORT);
                    ActivityShare.this.shareToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    ActivityShare.this.shareToast.setView(ActivityShare.this.customToastView);
                    ActivityShare.this.shareToast.show();
                }
            }
        });
    }

    /**
     * Built once in onCreate and shown from goHome; the positive button clears the task before
     * opening home.
     */
    private void initHomeDialog() {
        this.homeDialogBuilder = new AlertDialog.Builder(this);
        this.homeDialogBuilder.setMessage(getResources().getString(R.string.share_alert_go_home));
        this.homeDialogBuilder.setPositiveButton(getResources().getString(R.string.home), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent homeIntent = new Intent(ActivityShare.this.getApplicationContext(), ActivityHome.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ActivityShare.this.startActivity(homeIntent);
                dialog.cancel();
            }
        });
        this.homeDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    /**
     * Built once in onCreate; confirming finishes this screen, and cancelling only closes the
     * dialog.
     */
    private void initBackDialog() {
        this.backDialogBuilder = new AlertDialog.Builder(this);
        this.backDialogBuilder.setMessage(getResources().getString(R.string.share_alert_go_back));
        this.backDialogBuilder.setPositiveButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityShare.this.finish();
                dialog.cancel();
            }
        });
        this.backDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    /**
     * A banner not yet loaded is requested here and shown later by the listener when its state
     * changes; one already loaded is shown at once.
     */
    void loadAds() {
        if(!adsApplication.bannerLoaded)
        {
            adsApplication.loadBanner(getApplicationContext(),true);
        }
        else
        {
            adsApplication.showBannerForScreen(this,findViewById(R.id.adLayout),"share");
        }

        adsApplication.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onStateChanged(boolean isLoaded) {
                adsApplication.showBannerForScreen(activity, findViewById(R.id.adLayout), "share");
            }
        });
    }

    /**
     * A screen opened from a notification closes at once; every other source asks for confirmation
     * first.
     */
    @Override
    public void onBackPressed() {
        if (!this.shareSource.equals("NOTIFICATION")) {
            this.backDialogBuilder.create().show();
        } else {
            finish();
        }
    }

    /**
     * Each button logs its own event to the application before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                adsApplication.logEvent("share_back","Clicked");
                onBackPressed();
                return;
            case R.id.btnHome:
                adsApplication.logEvent("share_home","Clicked");
                goHome();
                return;
            case R.id.btnShare:
                adsApplication.logEvent("share_share","Clicked");
                String msg = getString(R.string.share_text);
                String share = getString(R.string.share_share_image);
                // A false result from shareImage means the share could not be launched, so the
                // user is told instead.
                if (!this.shareHelper.shareImage(this.cardBitmap, "", msg, share, 12)) {
                    Toast.makeText(this.activity, "App not installed", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case R.id.btnSave:
                adsApplication.logEvent("share_save","Clicked");
                saveImage();
                return;
            case R.id.btnTimer:
                adsApplication.logEvent("share_timer","Clicked");
                showTimerDialog();
                return;
            default:
                return;
        }
    }

    /**
     * setContentView must precede initViews, and activity must be assigned before FileHelper and
     * initViews use it; the dialogs are built before any click can need them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        this.activity = this;
        this.shareHelper = new FileHelper(this.activity);
        this.shareHelper.initialize();

        initViews();
        initHomeDialog();
        initBackDialog();
        this.notificationIds = new NotificationIdStore(this.activity);
        // "NOTIFICATION" reads the "ID" extra, swaps the back icon for a close icon and hides
        // save, home and timer; "SAVEDCARDS" reads "CARD_ID" and hides save; "EDIT" reads
        // "CARD_ID" and keeps every button. A missing id extra gives 0.
        this.shareSource = getIntent().getStringExtra("BITMAPFROM");
        switch (this.shareSource) {
            case "NOTIFICATION":
                ((ImageView) findViewById(R.id.ivBack)).setImageResource(R.drawable.ics_close);
                this.saveButtonLayout.setVisibility(View.GONE);
                this.homeButtonLayout.setVisibility(View.GONE);
                this.timerButtonLayout.setVisibility(View.GONE);
                this.cardId = getIntent().getIntExtra("ID", 0);
                try {
                    CardManager.getInstance(this).getCardList();
                    // Any exception from the lookup is logged and leaves cardBitmap null.
                    this.cardBitmap = CardManager.getInstance(this).getCardById(this.cardId).getThumbBitmap(this);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            case "SAVEDCARDS":
                this.cardId = getIntent().getIntExtra("CARD_ID", 0);
                try {
                    this.cardBitmap = CardManager.getInstance(this).getCardById(this.cardId).getThumbBitmap(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.saveButtonLayout.setVisibility(View.GONE);
                break;
            case "EDIT":
                this.cardId = getIntent().getIntExtra("CARD_ID", 0);
                try {
                    this.cardBitmap = CardManager.getInstance(this).getCardById(this.cardId).getThumbBitmap(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                break;
        }
        // Without a bitmap the frame keeps its layout size and the image view stays empty.
        if (this.cardBitmap != null) {
            int imageHeight = this.cardBitmap.getHeight();
            int imageWidth = this.cardBitmap.getWidth();
            updateImageLayout(imageWidth, imageHeight);
            this.editImageView.setImageBitmap(this.cardBitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

    @Override
    protected void onPause() {
        // Clearing the listener keeps the application from calling showBannerForScreen on this
        // screen while it is paused.
        super.onPause();
        // loadAds sets the listener again on resume.
        adsApplication.setBannerListener(null);
    }

}
