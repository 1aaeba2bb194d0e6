/*
 * Application-wide services that every screen reaches through the application object. onCreate
 * sets up the global ImageLoader, and the adapters depend on it being ready. fetchAdConfig
 * downloads the remote configuration on a worker thread and stores each catalog body through
 * ImageDisplayType. It then calls, on the main thread, whichever TemplateListener and
 * StickerListener are registered when that post runs. The banner and interstitial methods keep
 * their state in public fields that any activity may read or reset, and loadBanner calls
 * BannerListener synchronously on the caller's thread.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.aldabex.birthdaygreetingcardsmaker.model.AppConfig;
import com.aldabex.birthdaygreetingcardsmaker.util.ImageDisplayType;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import common.util.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * The application: image loader set-up, network check, exit and rating dialogs, the config fetch and
 * the data listeners. The ad and analytics members are stand-ins: they keep state and call their
 * listeners, show nothing and only log.
 */
public class AdsApplication extends Application {

    private static final String TAG = "AdsApplication";

    /** Stand-in state: whether the banner is loaded, and the screen it was last shown for. */
    public boolean bannerLoaded = false;
    public String bannerScreen;
    public String interstitialScreen;
    /**
     * Incremented by every showInterstitialForScreen call; no method in this class resets it.
     */
    public int interstitialCount = 0;
    /**
     * Set to true only by checkAds; nothing in this class sets it back to false.
     */
    public boolean adsChecked = false;
    /**
     * Written only through setTimerCompleted.
     */
    public boolean timerCompleted = false;

    /**
     * Each slot holds at most one listener. A later setter call replaces the previous one, and
     * passing null clears it, which every caller here checks before calling.
     */
    BannerListener bannerListener;
    TemplateListener templateListener;
    StickerListener stickerListener;

    /** Told when the banner changes state (loaded or dropped). */
    public interface BannerListener {
        void onStateChanged(boolean isLoaded);
    }

    /** Told when template data has been fetched and stored. */
    public interface TemplateListener {
        void onTemplatesLoaded();
    }

    /** Told when sticker data has been fetched and stored. */
    public interface StickerListener {
        void onLoaded();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any adapter calls displayImage, because an ImageLoader that was never
        // initialised throws. Application.onCreate runs before any activity, so this order is
        // always met. The default configuration brings the library's default memory and disk
        // caches.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so a missing manager counts as no network.
        // isConnected, not the mere presence of NetworkInfo, decides, so a network that is still
        // connecting reports false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Asks before leaving; yes finishes the activity. */
    public void showExitDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_title)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the activity finishes, so the dialog
                        // window does not outlive its activity.
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.exit_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the activity stays open.
                        dialog.cancel();
                    }
                })
                .show();
    }

    /** Shows the rating dialog; its positive answer opens the app's store page. */
    public void askForRating(final Activity activity, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is logged before rateApp runs, so it is recorded even if
                        // opening the store page throws.
                        logEvent("rate_now", "Clicked");
                        new FileHelper(activity).rateApp();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /** Reads the config from the config server and stores the catalogs it names. */
    public void fetchAdConfig() {
        // Read off the main thread; each Images entry (Name, URL, Version) is stored under
        // Name + Version, e.g. "TemplateData35". With no server (off-line) nothing is stored.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A plain Thread is used because URL.openStream blocks, and Android rejects network access
        // on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageDisplayType prefs = new ImageDisplayType(AdsApplication.this);
                    // A failed request, an empty body or JSON that Gson cannot map throws here or
                    // on the next lines; a null result makes the next line throw. Every such
                    // failure ends in the catch below.
                    AppConfig config = new Gson().fromJson(read(getString(R.string.config_url)), AppConfig.class);
                    // The Instagram user name is stored before any catalog, so it is kept even
                    // when a later catalog download fails.
                    prefs.putString("UserNameInstagram", config.getFollowUsOnInstagram());
                    for (AppConfig.ImageItem item : config.getImages()) {
                        // Catalogs are stored one at a time as they arrive. If one download fails,
                        // entries already written stay and the remaining ones are skipped.
                        prefs.putString(item.getName() + item.getVersion(), read(item.getURL()));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "config fetch failed", e);
                    // Returning skips the main-thread post, so no listener hears about a failed
                    // fetch, even one that stored some entries.
                    return;
                }
                // Posted to the main looper so listeners can touch views directly. The listener
                // fields are read when the post runs, so a listener registered during the download
                // is still called.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (templateListener != null) {
                            templateListener.onTemplatesLoaded();
                        }
                        if (stickerListener != null) {
                            stickerListener.onLoaded();
                        }
                    }
                });
            }

            private String read(String url) throws IOException {
                try (InputStream in = new URL(url).openStream()) {
                    // The "\A" delimiter matches only the start of input, so next() returns the
                    // whole body as one token. An empty body makes next() throw
                    // NoSuchElementException, which counts as a failed fetch. The
                    // try-with-resources closes the stream.
                    return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                }
            }
        }).start();
    }

    public void setTemplateListener(TemplateListener templateListener) {
        this.templateListener = templateListener;
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    // Analytics stand-in: logs only

    public void logEvent(Activity activity, String screen) {
        Log.d(TAG, "screen " + screen);
    }

    public void logEvent(String event, String value) {
        Log.d(TAG, event + " " + value);
    }

    // Ads stand-in: keeps state and calls the listeners, shows nothing

    public void checkAds() {
        adsChecked = true;
        // Uses the application as context and reaches bannerListener immediately through
        // loadBanner.
        loadBanner(this, true);
    }

    public void loadBanner(Context context, boolean show) {
        // Always marks the banner as loaded and reports true; no path reports false.
        bannerLoaded = true;
        if (bannerListener != null) {
            bannerListener.onStateChanged(true);
        }
    }

    public void showBannerForScreen(Activity activity, LinearLayout adLayout, String screen) {
        // Until loadBanner or checkAds has run, the screen is not recorded.
        if (bannerLoaded) {
            bannerScreen = screen;
        }
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public void showInterstitialForScreen(Activity activity, String screen) {
        interstitialScreen = screen;
        interstitialCount++;
        // The event name carries the screen; for example, screen "edit" logs "interstitial_edit
        // Shown".
        logEvent("interstitial_" + screen, "Shown");
    }

    public void setTimerCompleted(boolean timerCompleted) {
        this.timerCompleted = timerCompleted;
    }

    public void destroyAds() {
        // Only the recorded screen is cleared; bannerLoaded stays true, so the next
        // showBannerForScreen records its screen without another load.
        bannerScreen = null;
    }
}
