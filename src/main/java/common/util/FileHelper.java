/*
 * Gathers the app's context-bound helpers: reading text from assets or files, copying the bundled
 * assets into internal storage, turning views into bitmaps, and writing them to internal storage
 * or the shared gallery. It also starts other apps to share a card, pick a picture or open store
 * and web pages. Every method works from the Context given at construction, and those that start
 * activities for a result cast it to Activity, so they need one.
 */
package common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The one helper for files, assets, the screen size, the gallery, sharing and store/social links.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    private final Context context;
    /**
     * Null until initialize runs; after that it is not read again, so a later rotation or size
     * change is not reflected.
     */
    private int[] screenSize;

    public FileHelper(Context context) {
        this.context = context;
    }

    /** Reads the screen size once; getScreenSize reads it again when this was not called. */
    public void initialize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenSize = new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** Width and height of the screen in pixels. */
    public int[] getScreenSize() {
        if (screenSize == null) {
            initialize();
        }
        return screenSize;
    }

    // ── Files and assets ──────────────────────────────────────────────

    /** The text of an asset file, or null when it cannot be read. */
    public String readAsset(String name) {
        try {
            // readStream closes the stream itself, on success and on failure.
            return readStream(context.getAssets().open(name));
        } catch (IOException e) {
            Log.e(TAG, "asset " + name, e);
            return null;
        }
    }

    /** The text of a file, or null when it cannot be read. */
    public String readFile(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            Log.e(TAG, "file " + path, e);
            return null;
        }
    }

    private static String readStream(InputStream in) throws IOException {
        try {
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two buffer reads still decodes whole.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** A path or address as an image loader URI: plain file paths get the file scheme. */
    public String resolvePath(String path) {
        if (path == null || path.contains("://")) {
            return path;
        }
        return "file://" + path;
    }

    /** Copies every bundled asset into the app's files folder, keeping files already there. */
    public void copyAll() {
        copyAssets("", context.getFilesDir());
    }

    /**
     * Walks the asset tree depth first; target mirrors path under the files folder, so asset
     * Cards/a.png lands in files/Cards/a.png.
     */
    private void copyAssets(String path, File target) {
        try {
            String[] names = context.getAssets().list(path);
            // An empty listing is taken as a file and copied; an existing target is left alone, so
            // later asset changes do not replace it.
            if (names == null || names.length == 0) {
                if (!target.exists()) {
                    target.getParentFile().mkdirs();
                    InputStream in = context.getAssets().open(path);
                    OutputStream out = new FileOutputStream(target);
                    copy(in, out);
                    in.close();
                    out.close();
                }
                return;
            }
            for (String name : names) {
                // The root path is empty, so top-level names are used without a leading slash.
                copyAssets(path.isEmpty() ? name : path + "/" + name, new File(target, name));
            }
        } catch (IOException e) {
            // Each call catches its own errors, so a failure stops only this path; files copied
            // before it stay.
            Log.e(TAG, "copy " + path, e);
        }
    }

    // ── Bitmaps ───────────────────────────────────────────────────────

    /** Draws the view as it is on screen into a new bitmap. */
    public Bitmap captureView(View view) {
        // The view must be laid out, because a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes the bitmap as a PNG named name in the app's files folder; returns its path. */
    public String saveBitmap(Bitmap bitmap, String name) {
        // A file already there under this name is overwritten.
        File file = new File(context.getFilesDir(), name);
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "save " + name, e);
        }
        return file.getAbsolutePath();
    }

    /** Adds the bitmap to the gallery (Pictures/app name); returns its address or null. */
    public Uri saveImage(Bitmap bitmap) {
        String folder = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // The millisecond time keeps each saved card a separate gallery entry.
        String name = "Card_" + System.currentTimeMillis() + ".png";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // From API 29 MediaStore places the file by RELATIVE_PATH; before that the full path goes
        // in DATA and the folder is made here, which needs the write permission PermissionHelper
        // asks for on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, name).getAbsolutePath());
        }
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return uri;
        } catch (Exception e) {
            // Any failure, in the insert or in the write, is logged and reported as null.
            Log.e(TAG, "gallery", e);
            return null;
        }
    }

    /**
     * Opens the share sheet (or the app packageName, when given) with the bitmap and text; false
     * when nothing could be started.
     */
    public boolean shareImage(Bitmap bitmap, String packageName, String text, String title, int requestCode) {
        // Each share first adds the card to the gallery, and that content URI is what the
        // receiving app reads.
        Uri uri = saveImage(bitmap);
        if (uri == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the receiving app read the URI without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // With a package the intent goes straight to that app, and ActivityNotFoundException
            // then means that app is not installed.
            if (packageName != null && !packageName.isEmpty()) {
                intent.setPackage(packageName);
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                ((Activity) context).startActivityForResult(Intent.createChooser(intent, title), requestCode);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // ── Gallery and links ─────────────────────────────────────────────

    /** Lets the user pick a picture; the result comes to the activity's onActivityResult. */
    public void openGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public void openUrl(String url) {
        // Throws ActivityNotFoundException when no app handles the address; openStore relies on
        // that to fall back to the web page.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The store app's page, or the same page on the web when no store app is there. */
    private void openStore(String storeUri, String webUrl) {
        try {
            openUrl(storeUri);
        } catch (ActivityNotFoundException e) {
            openUrl(webUrl);
        }
    }

    /** The developer's apps in the store. */
    public void openMoreApps(String developerName) {
        openStore("market://search?q=pub:" + developerName,
                "https://play.google.com/store/apps/developer?id=" + developerName);
    }

    /** This app's store page. */
    public void rateApp() {
        String packageName = context.getPackageName();
        openStore("market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public void openFacebookPage(String pageName) {
        openUrl("https://www.facebook.com/" + pageName);
    }

    public void openInstagram(String userName) {
        openUrl("https://www.instagram.com/" + userName);
    }
}
