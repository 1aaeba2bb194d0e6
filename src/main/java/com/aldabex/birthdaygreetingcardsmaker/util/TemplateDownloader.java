/*
 * Runs the download as an AsyncTask. doInBackground streams the HTTP body into filePath off the
 * main thread and publishes whole percentages, onProgressUpdate shows them in the text view, and
 * onPostExecute hands the Boolean result to the callback on the main thread. Any non-200 response
 * or exception gives false.
 */
package com.aldabex.birthdaygreetingcardsmaker.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.callback.ResultCallback;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a template zip from its URL to a file, showing the percentage in the given text, and
 * reports success or failure to the callback on the main thread.
 */
public class TemplateDownloader extends AsyncTask<Void, Integer, Boolean> {

    private Activity activity;
    private String url;
    private String filePath;
    private TextView progressText;
    private ResultCallback callback;

    public TemplateDownloader(Activity activity, String url, String filePath, TextView progressText, ResultCallback callback) {
        this.activity = activity;
        this.url = url;
        this.filePath = filePath;
        this.progressText = progressText;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A non-200 status returns before the file is opened, so nothing is written for it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            int length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(filePath)) {
                byte[] buffer = new byte[8192];
                // total is a long so that total * 100 cannot overflow an int for bodies above
                // about 21 MB.
                long total = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    total += count;
                    // the length is unknown (-1) for a chunked response: no percentage then
                    if (length > 0) {
                        // For example, 4096 of 16384 bytes gives 25; integer division rounds down,
                        // so 100 appears only with the last bytes.
                        publishProgress((int) (total * 100 / length));
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage passed to the downloading_progress format string.
        progressText.setText(activity.getString(R.string.downloading_progress, values[0]));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        callback.onResult(result);
    }
}
