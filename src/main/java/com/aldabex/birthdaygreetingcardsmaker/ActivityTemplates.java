/*
 * Shows the templates of one category, received as JSON in the "CategoryData" extra and parsed
 * with Gson. The title is taken from the category's names in the device language, and a grid with
 * the category's column count shows the templates through TemplateAdapter. A banner is loaded or
 * shown on every resume, and finish plays a slide-out-to-right transition.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.aldabex.birthdaygreetingcardsmaker.adapter.TemplateAdapter;
import com.aldabex.birthdaygreetingcardsmaker.model.TemplateData;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;

import common.activity.BaseActivity;

import java.util.Locale;

public class ActivityTemplates extends BaseActivity {

  private Activity activity;
  private AdsApplication application;

  /**
   * Set to true when a key of the category's name map equals the device language; it is never
   * reset.
   */
  private boolean languageFound = false;

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_right);
  }

  void loadBannerAd() {
    // If the application has no banner yet, a load is started; otherwise it is shown at once.
    // Either way, the listener shows it for "templates" whenever its state changes.
    if (!application.bannerLoaded) {
      application.loadBanner(getApplicationContext(), true);
    } else {
      application.showBannerForScreen(this, findViewById(R.id.adLayout), "templates");
    }
    application.setBannerListener(new AdsApplication.BannerListener() {
      @Override
      public void onStateChanged(boolean isLoaded) {
        application.showBannerForScreen(activity, findViewById(R.id.adLayout), "templates");
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    super.onCreate(savedInstanceState);
    activity = this;
    setContentView(R.layout.activity_templates);

    application = (AdsApplication) getApplication();

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.text_title));
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ics_back);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Gson gson = new Gson();
    // The extra must hold a valid category, since the parsed object is used without a null check.
    TemplateData.TemplateCategory category = gson.fromJson(getIntent().getStringExtra("CategoryData"),
        TemplateData.TemplateCategory.class);

    String currentLanguage = Locale.getDefault().getLanguage();

    // Example: device language "de" with names keyed "en" and "fr" leaves languageFound false, so
    // the title comes from "en".
    for (String language : category.getName().keySet()) {

      if (language.equals(currentLanguage)) {
        languageFound = true;
      }
    }
    // Falls back to English when the category has no title in the device language
    if (!languageFound) {
      currentLanguage = "en";
    }

    setTitle(category.getName().get(currentLanguage));

    TemplateAdapter adapter = new TemplateAdapter(activity, category, false);

    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    // The column count comes from the category, e.g. 3 gives three columns, and the spacing
    // decoration below uses the same count.
    GridLayoutManager manager = new GridLayoutManager(activity, category.getGrid());
    manager.setOrientation(RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(manager);
    // The spacing is the size_text_05 dimension in pixels; the boolean is passed to
    // SpacingDecoration unchanged.
    recyclerView.addItemDecoration(new SpacingDecoration(category.getGrid(), getResources().getDimensionPixelSize(R.dimen.size_text_05), true));
    recyclerView.setAdapter(adapter);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow is handled like the back key; every item is reported as consumed.
      case android.R.id.home:
        onBackPressed();
        break;
    }
    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadBannerAd();
  }
}
