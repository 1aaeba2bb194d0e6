/*
 * Runs the app's main screen, where a navigation drawer and a floating toggle button switch one
 * fragment container between template categories, cards, colors and saved cards, and other drawer
 * items launch image pickers, store pages or social pages. onCreate creates dataStore and
 * fileHelper, and then setupUi fills in the fragment and view fields that the other methods use.
 * Whether the string stored under "TemplateData35" is non-empty decides if the templates section
 * is offered and which section acts as home. An application listener can switch to templates
 * later, once that data arrives. Picker results come back through onActivityResult and are passed
 * on to the edit or collage screen.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.fragment.CardsFragment;
import com.aldabex.birthdaygreetingcardsmaker.fragment.CategoriesFragment;
import com.aldabex.birthdaygreetingcardsmaker.fragment.ColorFragment;
import com.aldabex.birthdaygreetingcardsmaker.fragment.MyCardsFragment;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.activity.ImagePickerActivity;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.model.ImageItem;
import com.aldabex.birthdaygreetingcardsmaker.util.ImageDisplayType;

import common.activity.BaseActivity;
import common.permission.PermissionHelper;
import common.util.FileHelper;

import java.util.ArrayList;

public class ActivityHome extends BaseActivity
    implements NavigationView.OnNavigationItemSelectedListener {

  /**
   * Set to this in onCreate and used as the context inside the anonymous callbacks.
   */
  private Activity activity;
  private AdsApplication application;
  private ImageDisplayType dataStore;
  private FileHelper fileHelper;

  /**
   * Each section fragment is created once in setupUi and reused, so switching sections swaps the
   * same instances in and out of the container.
   */
  private CardsFragment cardsFragment;
  private ColorFragment colorFragment;
  private MyCardsFragment savedCardsFragment;
  private CategoriesFragment templatesFragment;
  /**
   * Holds the fragment last chosen by showSection; the FAB click compares it by type and back
   * handling compares it by identity to decide what to show next.
   */
  private Fragment currentFragment;

  private CardView fabLayout;
  private AppCompatImageView fabIcon;
  private CTextView fabText;

  /**
   * Reset to an empty list before each picker launch and replaced by the picker's result in
   * onActivityResult.
   */
  private ArrayList<ImageItem> selectedImages = new ArrayList<>();
  /**
   * The two request codes tell collage results (up to 9 images) apart from single-image gallery
   * results in onActivityResult.
   */
  private int collageRequestCode = 2000;
  private int galleryRequestCode = 2001;

  // Shows the fragment that belongs to the chosen drawer item
  private void showSection(int itemId) {
    // Ids other than the four sections leave fragment null, so the container is not replaced, but
    // currentFragment is still cleared below.
    Fragment fragment = null;
    switch (itemId) {
      case R.id.nav_templates:
        fabLayout.setVisibility(View.VISIBLE);
        fabIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_style));
        setTitle(getString(R.string.templates));
        fabText.setText(getString(R.string.cards));
        fragment = templatesFragment;
        break;
      case R.id.nav_cards:
        // In cards the FAB is shown, pointing back to templates, only when template data is
        // stored; otherwise its visibility stays as it was.
        if (!dataStore.getString("TemplateData35").isEmpty()) {
          fabLayout.setVisibility(View.VISIBLE);
          fabIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_templates));
        }
        setTitle(getString(R.string.cards));
        fabText.setText(getString(R.string.templates));
        fragment = cardsFragment;
        break;
      case R.id.nav_color:
        fabLayout.setVisibility(View.GONE);
        application.logEvent(activity, "color");
        setTitle(getString(R.string.color));
        fragment = colorFragment;
        break;
      case R.id.nav_saved_cards:
        fabLayout.setVisibility(View.GONE);
        application.logEvent(activity, "saved_cards");
        setTitle(getString(R.string.my_cards));
        fragment = savedCardsFragment;
        break;
    }

    currentFragment = fragment;
    if (fragment != null) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.rlFragments, fragment);
      // commitAllowingStateLoss does not throw if the activity state is already saved, for example
      // when the asynchronous templates listener fires, but the change may then not survive a
      // restore.
      transaction.commitAllowingStateLoss();
    }
  }

  private void setupUi() {

    // This must run after dataStore exists, because it reads stored strings; it wires the drawer,
    // fragments and FAB and then picks the start section.
    application = (AdsApplication) getApplication();
    application.logEvent(activity, "home");
    // Templates can arrive after startup has already fallen back to cards; this shows the
    // templates menu entry and switches to templates once the data is stored.
    application.setTemplateListener(new AdsApplication.TemplateListener() {
      @Override
      public void onTemplatesLoaded() {
        if (!dataStore.getString("TemplateData35").isEmpty()) {
          fabLayout.setVisibility(View.VISIBLE);
          ((NavigationView) findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_templates).setVisible(true);
          showSection(R.id.nav_templates);
        }
      }
    });

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    // Besides syncing the hamburger icon, the toggle hides the banner in adLayout while the drawer
    // is open or sliding.
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
        R.string.navigation_drawer_close) {
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        findViewById(R.id.adLayout).setVisibility(View.GONE);
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
      }

      @Override
      public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);

        // The banner is only visible while the drawer is fully closed
        if (slideOffset == 0) {
          findViewById(R.id.adLayout).setVisibility(View.VISIBLE);
        } else {
          findViewById(R.id.adLayout).setVisibility(View.GONE);
        }
      }
    };
    drawer.addDrawerListener(toggle);
    toggle.syncState();

    NavigationView navigationView = findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    cardsFragment = new CardsFragment();
    colorFragment = new ColorFragment();
    savedCardsFragment = new MyCardsFragment();
    templatesFragment = new CategoriesFragment();

    Menu menu = navigationView.getMenu();

    fabLayout = findViewById(R.id.llFab);
    fabIcon = findViewById(R.id.ivFab);
    fabText = findViewById(R.id.ctvFab);
    // The FAB only toggles between cards and templates; in color or saved cards it does nothing,
    // and showSection hides it there.
    fabLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (currentFragment != null) {

          if (currentFragment instanceof CardsFragment) {
            showSection(R.id.nav_templates);
            setTitle(getString(R.string.templates));
            fabText.setText(getString(R.string.cards));
            fabIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_style));
          } else if (currentFragment instanceof CategoriesFragment) {
            showSection(R.id.nav_cards);
            setTitle(getString(R.string.cards));
            fabText.setText(getString(R.string.templates));
            fabIcon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_templates));
          }
        }
      }
    });


    // Start section: templates when template data is stored, otherwise cards with the templates
    // drawer item hidden, which the listener above can reveal later.
    if (!dataStore.getString("TemplateData35").isEmpty()) {
      fabLayout.setVisibility(View.VISIBLE);
      showSection(R.id.nav_templates);
    } else {
      fabLayout.setVisibility(View.GONE);
      menu.findItem(R.id.nav_templates).setVisible(false);
      showSection(R.id.nav_cards);

    }

    // The Instagram item is shown only when a user name is stored, since its handler opens that
    // name.
    if (dataStore.getString("UserNameInstagram").isEmpty()) {
      menu.findItem(R.id.nav_follow_us_on_instagram).setVisible(false);
    }

  }

  private void requestGalleryPermission() {
    // Request code 9 goes to PermissionHelper and is checked again in the callback; only a granted
    // result opens the gallery, and its result returns to onActivityResult under
    // galleryRequestCode.
    PermissionHelper.requestPermission(activity,
        9,
        new PermissionHelper.PermissionCallback() {
          @Override
          public void onPermissionResult(int requestCode, boolean isPermissionsGranted) {
            if (requestCode == 9 && isPermissionsGranted) {

              fileHelper.openGallery(galleryRequestCode);

            }
          }
        });
  }


  /**
   * Starts ImagePickerActivity in folder, multiple-selection mode without camera, capped at limit
   * images; clearing selectedImages first means nothing is preselected.
   */
  public void openImagePicker(int requestCode, int limit) {
    selectedImages = new ArrayList<>();
    Intent intent = new Intent(this, ImagePickerActivity.class);
    intent.putExtra("folderMode", true);
    intent.putExtra("mode", ImagePickerActivity.MODE_MULTIPLE);
    intent.putExtra("limit", limit);
    intent.putExtra("showCamera", false);
    intent.putExtra("selectedImages", selectedImages);
    intent.putExtra("folderTitle", getString(R.string.album));
    intent.putExtra("imageTitle", getString(R.string.tap_to_select_images));
    intent.putExtra("imageDirectory", getString(R.string.camera));
    startActivityForResult(intent, requestCode);
  }


  @Override
  public boolean onNavigationItemSelected(MenuItem item) {

    int id = item.getItemId();

    switch (id) {
      case R.id.nav_templates:
        showSection(id);
        break;

      case R.id.nav_cards:
        application.logEvent(activity, "cards");
        showSection(id);
        break;

      case R.id.nav_collage:
        // Collage allows up to 9 images; their paths are forwarded to ActivityCollage in
        // onActivityResult.
        openImagePicker(collageRequestCode, 9);
        break;

      case R.id.nav_color:
        showSection(id);
        break;

      case R.id.nav_gallery:
        // Up to S_V2 (Android 12L) the gallery goes through the permission request and fileHelper;
        // newer versions use the in-app picker limited to 1 image, and onActivityResult reads the
        // result on the same version split.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
          requestGalleryPermission();
        } else {
          openImagePicker(galleryRequestCode, 1);
        }
        break;

      case R.id.nav_saved_cards:
        showSection(id);
        break;

      case R.id.nav_more_apps:
        fileHelper.openMoreApps(getString(R.string.play_store_more_apps));
        break;

      case R.id.nav_rate_this_app:
        fileHelper.rateApp();
        break;

      case R.id.nav_like_us_on_facebook:
        fileHelper.openFacebookPage(getString(R.string.facebook_page_name));
        break;

      case R.id.nav_follow_us_on_instagram:
        fileHelper.openInstagram(dataStore.getString("UserNameInstagram"));
        break;

    }

    // The drawer closes after any item, and returning true marks the item as handled.
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    drawer.closeDrawer(GravityCompat.START);

    return true;
  }

  /**
   * Shows the "home" banner now and again on each banner state change; because it runs in
   * onResume, the listener is set again on every resume.
   */
  void loadBannerAd() {
    application.showBannerForScreen(this, findViewById(R.id.adLayout), "home");
    application.setBannerListener(new AdsApplication.BannerListener() {
      @Override
      public void onStateChanged(boolean isLoaded) {
        application.showBannerForScreen(activity, findViewById(R.id.adLayout), "home");
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Every branch requires RESULT_OK and non-null data, so a cancelled picker leads nowhere.
    if (requestCode == galleryRequestCode && resultCode == RESULT_OK && data != null) {
      // On older versions the result is a URI in data, passed on as a string; on newer ones it is
      // the path of the first picked ImageItem.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        Intent intent = new Intent(getApplicationContext(), ActivityEdit.class);
        intent.putExtra("IMAGE", "GALLERY");
        intent.putExtra("IMAGEPATH", data.getData().toString());
        startActivity(intent);
      } else {
        // The typed getParcelableArrayListExtra overload exists only from API 33, which is why it
        // sits in the post-S_V2 branch.
        selectedImages = data.getParcelableArrayListExtra("selectedImages", ImageItem.class);

        Intent intent = new Intent(getApplicationContext(), ActivityEdit.class);
        intent.putExtra("IMAGE", "GALLERY");
        intent.putExtra("IMAGEPATH", selectedImages.get(0).getPath());
        startActivity(intent);
      }
    }

    if (requestCode == collageRequestCode && resultCode == RESULT_OK && data != null) {
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
        selectedImages = data.getParcelableArrayListExtra("selectedImages");
      } else {
        selectedImages = data.getParcelableArrayListExtra("selectedImages", ImageItem.class);
      }
      // Paths keep the picker's order, e.g. three picked images give a three-element list for
      // ActivityCollage.
      ArrayList<String> imagePaths = new ArrayList<>();

      for (int i = 0; i < selectedImages.size(); i++) {
        imagePaths.add(selectedImages.get(i).getPath());
      }

      startActivity(new Intent(getApplicationContext(), ActivityCollage.class)
          .putExtra("ImagePaths", imagePaths));
    }

  }

  @Override
  public void onBackPressed() {
    DrawerLayout drawer = findViewById(R.id.drawer_layout);
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      // The back key first closes an open drawer. From cards or templates it offers the exit
      // dialog. From color or saved cards it returns to templates if template data is stored,
      // otherwise to cards.
      if (currentFragment == cardsFragment || currentFragment == templatesFragment) {
        application.showExitDialog(activity);
        application.logEvent(activity, "app_backpress");
      } else {
        if (!dataStore.getString("TemplateData35").isEmpty()) {
          showSection(R.id.nav_templates);
        } else {
          showSection(R.id.nav_cards);
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
    activity = this;

    // Both helpers must exist before setupUi, which reads stored strings through dataStore.
    dataStore = new ImageDisplayType(activity);
    fileHelper = new FileHelper(activity);

    setupUi();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    application.destroyAds();
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadBannerAd();
  }


}
