/*
 * Shows one card category as a grid of cards. onCreate rebuilds the category from the JSON string
 * extra "Cards", titles the screen in the device language or English, and fills a RecyclerView
 * grid whose column count comes from the category. Each onResume loads the banner or attaches it
 * to this screen. Closing slides the screen out to the right.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.aldabex.birthdaygreetingcardsmaker.adapter.SingleCardAdapter;
import com.aldabex.birthdaygreetingcardsmaker.model.CardCatalog;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;

import common.activity.BaseActivity;

import java.util.Locale;

public class ActivityCards extends BaseActivity {

    /**
     * Set to true once a key in the category's name map equals the device language.
     */
    private boolean localeFound = false;
    /**
     * Kept so the anonymous banner listener can pass this activity as the screen to show the
     * banner on.
     */
    private Activity activity;
    /**
     * The banner state lives on the Application object, so every screen that casts it sees the
     * same bannerLoaded flag.
     */
    private AdsApplication ads;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this slide-out pair applies to the screen being closed.
        overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_right);
    }

    /**
     * Loads the banner, or shows it for this screen if it is already loaded
     */
    void loadAds() {
        if(!ads.bannerLoaded) {
            ads.loadBanner(getApplicationContext(), true);
        }
        else {
            ads.showBannerForScreen(this, findViewById(R.id.adLayout), "templates");
        }
        ads.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onStateChanged(boolean loaded) {
                // Runs on any state change, loaded or not, and shows the banner again in this
                // screen's adLayout.
                ads.showBannerForScreen(activity , findViewById(R.id.adLayout), "templates");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Enabled before setContentView inflates the layout, so vector drawables in resources can
        // be used there.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_templates);

        // The cast needs the app's Application class to be AdsApplication, or it throws
        // ClassCastException.
        ads = ((AdsApplication)this.getApplication());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.text_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ics_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        CardCatalog.CardCategory cards = new Gson().fromJson(intent.getStringExtra("Cards"),
                CardCatalog.CardCategory.class);

        String locale = Locale.getDefault().getLanguage();

        // Use the device language if the category has a name for it, otherwise English
        for (String key : cards.getName().keySet()) {
            if(key.equals(locale)) {
                localeFound = true;
                break;
            }
        }

        // For example, a device set to "fr" with name keys {"en","de"} gets the "en" title.
        if(!localeFound)
            locale = "en";

        setTitle(cards.getName().get(locale));

        SingleCardAdapter adapter = new SingleCardAdapter(activity, cards, false);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // getGrid() is the span count, so 3 gives three columns. The same value goes to
        // SpacingDecoration so the gaps match the columns.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, cards.getGrid());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(cards.getGrid(), getResources().getDimensionPixelSize(R.dimen.size_text_05), true));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button acts. The method returns true for every item.
        switch (item.getItemId()) {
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
        // Runs on every resume, so the banner attaches to this screen again after returning from
        // another one.
        loadAds();
    }
}
