/*
 * Shows the splash layout, starts the application's ad check and ad-config fetch, then opens
 * ActivityHome after 4 seconds with a network or 2 without. Leaving the screen cancels the pending
 * start and finishes the splash, so ActivityHome opens only if the splash stays in front for the
 * whole delay.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

public class ActivitySplash extends Activity {

  /**
   * Bound to the main looper, so navigateRunnable runs on the UI thread.
   */
  Handler handler = new Handler(Looper.getMainLooper());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    // A launcher start on top of an existing task just returns to that task
    if (!isTaskRoot()
        && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
        && getIntent().getAction() != null
        && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
      finish();
    } else {
      AdsApplication application = (AdsApplication) getApplication();
      application.checkAds();
      application.fetchAdConfig();

      if (application.isNetworkAvailable())
        handler.postDelayed(navigateRunnable, 4000);
      else
        handler.postDelayed(navigateRunnable, 2000);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The splash is finished rather than resumed, so coming back relaunches the app flow.
    handler.removeCallbacks(navigateRunnable);
    finish();
  }

  Runnable navigateRunnable = new Runnable() {
    @Override
    public void run() {
      startActivity(new Intent(getApplicationContext(), ActivityHome.class));
      finish();
    }
  };
}
