/*
 * A single-method interface whose boolean argument carries the outcome, true meaning success.
 */
package com.aldabex.birthdaygreetingcardsmaker.callback;

/**
 * Reports whether a background step (a download, an unzip) succeeded.
 */
public interface ResultCallback {
    void onResult(boolean result);
}
