/*
 * Groups three kinds of helper: text values kept in the private SharedPreferences file "AppData",
 * the shared image loader options together with keyboard hiding, and the unpacking of a downloaded
 * template zip. unzipTemplate reads the zip entry by entry and writes each file under a folder
 * named after the zip. It then calls the callback once, on the calling thread, before it returns.
 */
package com.aldabex.birthdaygreetingcardsmaker.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aldabex.birthdaygreetingcardsmaker.callback.ResultCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's stored text values (config catalogs, user names), the shared image display options, and
 * the unpacking of downloaded template zips.
 */
public class ImageDisplayType {

    private static final String TAG = "ImageDisplayType";
    private static final String PREFS = "AppData";

    /** Display options shared by the sticker lists: cached in memory and on disk. */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    private final SharedPreferences preferences;

    public ImageDisplayType(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored text for key, "" when nothing is stored. */
    public String getString(String key) {
        // The "" default means a caller cannot tell an unset key from one stored as empty.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right afterwards already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /** Hides the keyboard, so a tap on the card's background leaves text editing. */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            focus.clearFocus();
        }
    }

    /**
     * Unzips folder/zipName into the folder named like the zip without ".zip" (the template id),
     * then reports whether it worked.
     */
    public static void unzipTemplate(String folder, String zipName, ResultCallback callback) {
        // Only a trailing ".zip" is removed; for example "card7.zip" unpacks into folder/card7.
        File target = new File(folder, zipName.replaceAll("\\.zip$", ""));
        boolean result = true;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(folder, zipName)))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, because an archive need not list its
                // directory entries first, or at all.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // copy stops at the end of the current entry, since ZipInputStream reports -1
                    // there, and getNextEntry then moves on to the next one.
                    copy(zip, out);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "unzip " + zipName, e);
            // Any read or write error makes the whole result false, though files already written
            // before it stay on disk.
            result = false;
        }
        callback.onResult(result);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
