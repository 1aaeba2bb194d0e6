/*
 * Builds time-based names for saved card images from the app name and the current time.
 */
package com.aldabex.birthdaygreetingcardsmaker.utils;

import android.content.Context;

import com.aldabex.birthdaygreetingcardsmaker.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for the card images the app writes.
 */
public class FileNameUtils {

    /**
     * Returns a file name without extension: the app name (letters and digits only) and the
     * current time down to the millisecond, e.g. "BirthdayCards_20240101_103000_123".
     */
    public static String generateFileName(Context context) {
        String prefix = context.getString(R.string.app_name).replaceAll("[^A-Za-z0-9]", "");
        // Locale.US keeps the digits ASCII in every device language; two calls within the same
        // millisecond give the same name.
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
