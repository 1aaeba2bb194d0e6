/*
 * Drives the app from its launcher intent through the splash into Home and writes a picture of
 * Home's window to disk. The splash is built with the launcher intent, and real time passes so the
 * background config fetch can reach the stub server. The main looper's clock then advances so the
 * splash starts its next activity, and that intent builds Home. Home's decor view is measured,
 * laid out and drawn into a bitmap, which is saved as a PNG.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not part of the test run): starts the app from its launcher activity
 * as a user would, lets the splash hand over to Home and saves what Home shows as
 * target/home.png. Start stubs/StubServer.java first so that the config fetch reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so the splash begins its work here.
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
        // The config fetch runs on its own thread: give it time, then let the splash delay pass.
        Thread.sleep(3000);
        // The main looper runs delayed tasks only when its clock is moved, so four simulated
        // seconds let the splash's delayed hand-over run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash did not hand over", next);

        ActivityController<ActivityHome> home = Robolectric.buildActivity(ActivityHome.class, next).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = home.get().getWindow().getDecorView();
        // The decor view gets an exact 1080 by 1920 size so that its drawing fills the bitmap
        // created below at the same size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/home.png");
        // The path has a directory part, so getParentFile is not null, and mkdirs creates target
        // when it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect on the saved pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Home (" + home.get().getTitle() + ") saved to " + out.getAbsolutePath());
    }
}
