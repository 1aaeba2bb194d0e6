/*
 * Persists Serializable values with Java object serialization, one file per key under
 * files/AppStorage, through a process-wide instance from getInstance. get and put never throw:
 * failures are logged, and a failed read gives null. toBytes and toBitmap turn bitmaps into PNG
 * bytes and back, so images can be stored as byte arrays.
 */
package com.aldabex.birthdaygreetingcardsmaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable values by key, one file each in the app's "AppStorage" folder, so they
 * survive a restart; converts bitmaps to and from PNG bytes for storing.
 */
public class AppStorage {

    private static final String TAG = "AppStorage";
    private static AppStorage instance;

    private final File folder;

    private AppStorage(Context context) {
        folder = new File(context.getApplicationContext().getFilesDir(), "AppStorage");
        // mkdirs makes the folder on first use; its result is ignored because it also returns
        // false for a folder that already exists.
        folder.mkdirs();
    }

    public static synchronized AppStorage getInstance(Context context) {
        // A new instance when the app's files folder changed (another app context, as in tests)
        if (instance == null || !instance.folder.getParentFile().equals(context.getApplicationContext().getFilesDir())) {
            instance = new AppStorage(context);
        }
        return instance;
    }

    /** The value stored under key as type, or null when there is none or it cannot be read. */
    public <T> T get(String key, Class<T> type) {
        File file = new File(folder, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // type.cast throws ClassCastException when the stored object is of another type, and
            // the catch turns that into null as well.
            return type.cast(in.readObject());
        } catch (Exception e) {
            Log.e(TAG, "read " + key, e);
            return null;
        }
    }

    public void put(String key, Object value) {
        // FileOutputStream replaces any file already under this key, so put overwrites.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, key)))) {
            // The cast throws for a non-Serializable value, and the catch only logs it.
            out.writeObject((Serializable) value);
        } catch (Exception e) {
            Log.e(TAG, "write " + key, e);
        }
    }

    public Bitmap toBitmap(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public byte[] toBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored and decoding gives back the same
        // pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
