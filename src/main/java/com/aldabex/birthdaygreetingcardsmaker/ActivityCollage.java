/*
 * Builds an editable photo collage from the image paths passed in the launching intent. It uses
 * cell trees read from the Collage.json asset and layout thumbnails listed under the
 * Collages/<count> asset folder. onCreate parses the config and wires the controls, then
 * loadLayoutOptions schedules loadCollage, which turns each cell into a nested LinearLayout and
 * gives every image cell the next path from imagePaths. Touching a cell selects it and swaps the
 * main footer for the per-image footer, whose buttons swap, flip, replace or delete that image,
 * while the bottom panels change layout, background, spacing and aspect ratio. Done captures the
 * collage as a bitmap and hands its saved path to ActivityEdit.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.aldabex.birthdaygreetingcardsmaker.adapter.CollageLayoutAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.PatternAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.RatioAdapter;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.customview.CollageImageView;
import com.aldabex.birthdaygreetingcardsmaker.customview.ColorSeekBar;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.activity.ImagePickerActivity;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.model.ImageItem;
import com.aldabex.birthdaygreetingcardsmaker.model.CollageConfig;
import common.activity.BaseActivity;
import common.util.FileHelper;
import common.permission.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Handles its own button clicks through onClick, so every button registered in bindViews is routed
 * there by its view id.
 */
public class ActivityCollage extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    /**
     * Parallel to buttonIds: in showPanel, the panel at index i is the one opened by the button at
     * index i.
     */
    private int[] panelIds = {R.id.rvLayouts, R.id.ll_panel_background, R.id.layout_spacing, R.id.rvRatio};
    private int[] buttonIds = {R.id.btnLayouts, R.id.btnBackground, R.id.btnSpacing, R.id.btnRatio};
    private LinearLayout footerMain, panelBackground, panelSpacing, footerImage;
    /**
     * imagePaths holds one entry per image cell in creation order, and a cell with id n uses entry
     * n - 1. layoutNames and patternNames hold asset file names from the Collages/<count> and
     * Pattern folders.
     */
    private ArrayList<String> imagePaths = new ArrayList<>(),
            layoutNames = new ArrayList<>(),
            patternNames = new ArrayList<>();
    private CollageConfig collageData;
    private RecyclerView layoutsRecycler, ratioRecycler, patternsRecycler;
    private AppCompatSeekBar widthSeekBar, cornerSeekBar;
    private ColorSeekBar colorSeekBar;
    private FileHelper fileHelper;
    private RelativeLayout editImageLayout, collageLayout;
    /**
     * Image cells in creation order; the swap code reads cell id n at index n - 1, so ids and list
     * positions are expected to line up.
     */
    private ArrayList<CollageImageView> collageViews;
    /**
     * A value of -1 in selectedViewId means no cell is selected, and -1 in swapSourceId means no
     * swap is pending. imageIndex is the next imagePaths entry to hand to a newly created image
     * cell.
     */
    private int selectedViewId = -1, imageIndex = 0, swapSourceId = -1, lastViewId = -1, screenWidth = -1;
    /**
     * One inflated toast layout is reused, and any showing toast is cancelled before a new one is
     * built, so messages replace each other instead of queuing.
     */
    private Toast toast;
    private View toastView;

    private AlertDialog.Builder backDialogBuilder;

    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private AdsApplication adsApplication;

    /**
     * Creates one node of the collage tree: an image cell (CollageImageView) when isCMask is set,
     * otherwise a plain LinearLayout that only groups children. width, height and weight go
     * straight into LinearLayout params, so weighted children split their parent's weightSum.
     * Image cells are also appended to collageViews and each consumes one imagePaths entry, so
     * there must be at least as many paths as image cells.
     */
    private LinearLayout createNewImageView(
            final boolean isCMask,
            final int viewId,
            final int width,
            final int height,
            final int weight,
            final int orientation,
            final int weightSum,
            final List<Double> margin) {

        LinearLayout layout;

        if (isCMask)
            layout = new CollageImageView(activity, margin);
        else
            layout = new LinearLayout(activity);

        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
        layout.setId(viewId);
        layout.setOrientation(orientation);
        layout.setWeightSum(weightSum);

        if (layout instanceof CollageImageView) {
            collageViews.add(((CollageImageView) layout));
            ((CollageImageView) layout).setImage(fileHelper.resolvePath(imagePaths.get(imageIndex)));
            // Only image cells advance imageIndex; container cells never consume a path.
            imageIndex++;

            ((CollageImageView) layout).setOnImageTouchListener(new CollageImageView.OnImageTouchListener() {

                @Override
                public void onImageTouch(int selectedIndex, View view) {

                    // The touched cell reports its id, which the swap below uses as a 1-based
                    // position.
                    selectedViewId = selectedIndex;

                    // Completes a swap started by btnSwap. With source 1 and target 3, view index
                    // 0 gets path index 2 and view index 2 gets path index 0, then those
                    // imagePaths entries trade places so the list matches the screen again.
                    // Touching the source cell itself leaves the swap pending.
                    if (swapSourceId != -1 && swapSourceId != selectedViewId) {
                        collageViews.get(swapSourceId - 1).setImage(fileHelper.resolvePath(imagePaths.get(selectedViewId - 1)));
                        collageViews.get(selectedViewId - 1).setImage(fileHelper.resolvePath(imagePaths.get(swapSourceId - 1)));
                        Collections.swap(imagePaths, swapSourceId - 1, selectedViewId - 1);
                        swapSourceId = -1;
                    }

                    // Only the touched cell gets the green border; every other image cell has its
                    // background cleared.
                    for (int i = 0; i < collageViews.size(); i++) {
                        if (collageViews.get(i).getId() == view.getId()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                view.setBackground(ContextCompat.getDrawable(activity, R.drawable.rect_shape_green));
                            } else {
                                view.setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.rect_shape_green));
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                collageViews.get(i).setBackground(null);
                            } else {
                                collageViews.get(i).setBackgroundDrawable(null);
                            }
                        }
                    }

                    // Any open bottom panel is closed, so the per-image footer is the only bar
                    // shown.
                    if (layoutsRecycler.getVisibility() == View.VISIBLE || panelSpacing.getVisibility() == View.VISIBLE || panelBackground.getVisibility() == View.VISIBLE || ratioRecycler.getVisibility() == View.VISIBLE) {
                        panelBackground.setVisibility(View.GONE);
                        panelSpacing.setVisibility(View.GONE);
                        layoutsRecycler.setVisibility(View.GONE);
                        ratioRecycler.setVisibility(View.GONE);
                    }
                    footerMain.setVisibility(View.GONE);

                    footerImage.setVisibility(View.VISIBLE);
                }
            });
        }

        return layout;
    }

    /**
     * Rebuilds the collage for imageCount images from layout layoutIndex of the matching config
     * group. Callers that rebuild remove the old views and clear collageViews first, as
     * onLayoutSelected and deleteSelectedImage do. imageIndex restarts at 0 so the first image
     * cell again gets the first path.
     */
    private void loadCollage(int imageCount, int layoutIndex) {
        imageIndex = 0;

        List<CollageConfig.CollageGroup.CollageCell> cells = null;

        for (int i = 0; i < collageData.getCollage().size(); i++) {
            CollageConfig.CollageGroup group = collageData.getCollage().get(i);
            // Picks the group whose size equals the image count; if several match, the last one
            // wins, and layoutIndex indexes that group's layout list.
            cells = group.getSize() == imageCount ? group.getArray().get(layoutIndex) : cells;
        }

        assert cells != null;
        // Cells with parentId -1 attach to the collage root, and the rest are found by id among
        // views already added, so a parent cell must come before its children in the list.
        for (int i = 0; i < cells.size(); i++) {
            CollageConfig.CollageGroup.CollageCell cell = cells.get(i);

            if (cell.getParentId() == -1) {
                collageLayout.addView(createNewImageView(cell.isCMask(),
                        cell.getId(),
                        cell.getWidth(),
                        cell.getHeight(),
                        cell.getWeight(),
                        cell.getOrientation(),
                        cell.getWeightSum(),
                        cell.getMargin()));
            } else {
                LinearLayout parent = findViewById(cell.getParentId());
                parent.addView(createNewImageView(cell.isCMask(),
                        cell.getId(),
                        cell.getWidth(),
                        cell.getHeight(),
                        cell.getWeight(),
                        cell.getOrientation(),
                        cell.getWeightSum(),
                        cell.getMargin()));
            }
        }
        // Default spacing is screenWidth / 72, for example 15 px on a 1080 px wide screen.
        for (int i = 0; i < collageViews.size(); i++) {
            collageViews.get(i).setMargin(screenWidth / 72);

        }
        // The sliders are reset to match the new cells: corner radius 0 and the same default
        // spacing. A SeekBar notifies its listener when setProgress changes the value, which
        // applies that spacing again.
        cornerSeekBar.setProgress(0);
        widthSeekBar.setProgress(screenWidth / 72);
    }

    /**
     * Lists the layout thumbnails for imageCount images from the Collages/<imageCount> asset
     * folder and installs an adapter whose selection rebuilds the collage with that layout. If
     * listing fails, the exception is dropped and the previous layoutNames stays. The first layout
     * is built through post, so it runs later on the UI thread rather than inside this call.
     */
    private void loadLayoutOptions(int imageCount) {
        AssetManager manager = getAssets();
        try {
            layoutNames = new ArrayList<>(Arrays.asList(manager.list("Collages/" + imageCount)));
        } catch (Exception ignored) {}

        final CollageLayoutAdapter layoutsAdapter = new CollageLayoutAdapter(activity, layoutNames, imageCount + "");
        layoutsAdapter.setOnLayoutSelectedListener(new CollageLayoutAdapter.OnLayoutSelectedListener() {

            @Override
            public void onLayoutSelected(int selectedItem) {
                collageLayout.removeAllViews();
                collageViews.clear();
                loadCollage(imageCount, selectedItem);
            }
        });
        layoutsRecycler.setAdapter(layoutsAdapter);
        layoutsRecycler.post(new Runnable() {

            @Override
            public void run() {
                loadCollage(imageCount, 0);
            }
        });
    }

    /**
     * Sizes the collage to ratioWidth:ratioHeight inside the edit area. The work is posted to
     * editImageLayout so its width and height are read from the message queue after the current
     * layout pass.
     */
    private void applyRatio(final int ratioWidth, final int ratioHeight) {
        editImageLayout.post(new Runnable() {

            @Override
            public void run() {

                int width = editImageLayout.getWidth();
                int height = editImageLayout.getHeight();
                float newWidth, newHeight;


                // Square ratios take the shorter side; for example, a 1080x1500 area gives
                // 1080x1080.
                if (ratioWidth == ratioHeight) {
                    if (width > height) {
                        newWidth = height;
                        newHeight = height;
                    } else {
                        newWidth = width;
                        newHeight = width;
                    }
                } else if (ratioWidth > ratioHeight) {
                    // Wider ratios keep the full width. For 16:9 in a 1080 px wide area the height
                    // is 1080*9/16 = 607, because the division is done in integers before the
                    // float store.
                    newWidth = width;
                    newHeight = (width * ratioHeight) / ratioWidth;
                } else {
                    // Taller ratios keep the full height. For 4:6 in a 1500 px tall area the width
                    // is 4*1500/6 = 1000.
                    newWidth = (ratioWidth * height) / ratioHeight;
                    newHeight = height;
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) newWidth, (int) newHeight);
                // The collage stays centred in the edit area.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                collageLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Opens the bottom panel paired with the clicked button id, and hides the other panels and the
     * main footer.
     */
    private void showPanel(int id) {

        footerMain.setVisibility(View.GONE);
        for (int i = 0; i < panelIds.length; i++) {
            if (id == buttonIds[i])
                findViewById(panelIds[i]).setVisibility(View.VISIBLE);
            else
                findViewById(panelIds[i]).setVisibility(View.GONE);
        }
    }

    /**
     * Registers click handling, finds the panels and controls, and sets up the colour bar, the
     * three horizontal lists, the ratio choices and both sliders. The slider listeners loop over
     * collageViews, so that list is in place before any slider moves.
     */
    private void bindViews() {
        findViewById(R.id.btnLayouts).setOnClickListener(this);
        findViewById(R.id.btnBackground).setOnClickListener(this);
        findViewById(R.id.btnSpacing).setOnClickListener(this);
        findViewById(R.id.btnRatio).setOnClickListener(this);

        findViewById(R.id.btnSwap).setOnClickListener(this);
        findViewById(R.id.btnFlip).setOnClickListener(this);
        findViewById(R.id.btnChange).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);

        footerMain = findViewById(R.id.ll_footer_main);
        panelBackground = findViewById(R.id.ll_panel_background);
        panelSpacing = findViewById(R.id.layout_spacing);
        footerImage = findViewById(R.id.ll_footer_image);

        colorSeekBar = findViewById(R.id.colorPickerSeekBar);
        // Only a picked colour is applied; it becomes the collage background, replacing any tiled
        // pattern.
        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {

            @Override
            public void onColorChanged(int color) {

            }

            @Override
            public void onColorPicked(int position, int alpha, int color) {
                collageLayout.setBackgroundColor(color);
            }
        });

        layoutsRecycler = findViewById(R.id.rvLayouts);
        LinearLayoutManager layoutsLayoutManager = new LinearLayoutManager(this);
        layoutsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutsRecycler.setLayoutManager(layoutsLayoutManager);

        ratioRecycler = findViewById(R.id.rvRatio);
        LinearLayoutManager ratioLayoutManager = new LinearLayoutManager(this);
        ratioLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ratioRecycler.setLayoutManager(ratioLayoutManager);

        patternsRecycler = findViewById(R.id.rvPatterns);
        LinearLayoutManager patternsLayoutManager = new LinearLayoutManager(this);
        patternsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        patternsRecycler.setLayoutManager(patternsLayoutManager);

        // Icons are listed in the same order as the ratios array, so adapter position i selects
        // ratios[i].
        ArrayList<Drawable> ratioIcons = new ArrayList<>();
        ratioIcons.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_00));
        ratioIcons.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_01));
        ratioIcons.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_02));
        ratioIcons.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_03));
        ratioIcons.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_04));
        ratioIcons.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_05));
        ratioIcons.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_06));
        ratioIcons.add(ContextCompat.getDrawable(activity, R.drawable.ic_ratio_07));

        // width:height pairs; entry 0 fills the whole edit area
        final int[][] ratios = new int[][]{{0, 0}, {1, 1}, {3, 2}, {4, 3}, {4, 6}, {5, 7}, {8, 10}, {16, 9}};
        final RatioAdapter ratioAdapter = new RatioAdapter(activity, ratioIcons);
        ratioAdapter.setOnRatioSelectedListener(new RatioAdapter.OnRatioSelectedListener() {

            @Override
            public void onRatioSelected(int selectedRatio) {
                // Position 0 stretches the collage to fill the edit area instead of computing a
                // ratio.
                if (selectedRatio == 0)
                    editImageLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            collageLayout.setLayoutParams(layoutParams);
                        }
                    });
                else
                    applyRatio(ratios[selectedRatio][0], ratios[selectedRatio][1]);
            }
        });
        ratioRecycler.setAdapter(ratioAdapter);

        editImageLayout = findViewById(R.id.rl_edit_image);
        collageLayout = findViewById(R.id.rl_collage);

        widthSeekBar = findViewById(R.id.sbLayoutWidth);
        // Slider ranges scale with screen width, so screenWidth must be read before this method
        // runs.
        widthSeekBar.setMax(screenWidth / 10);
        // Progress is the spacing in px applied to every image cell as the slider moves; the range
        // runs up to 108 on a 1080 px wide screen.
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                for (int j = 0; j < collageViews.size(); j++)
                    collageViews.get(j).setMargin(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        cornerSeekBar = findViewById(R.id.sbLayoutCorner);
        // The corner radius range is 0 to screenWidth / 6, for example 0 to 180 on a 1080 px wide
        // screen, and each change is applied to every image cell.
        cornerSeekBar.setMax(screenWidth / 6);
        cornerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                for (int j = 0; j < collageViews.size(); j++)
                    collageViews.get(j).setCornerRadious(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        // INFLATE CUSTOM TOAST VIEW
        LayoutInflater inflater = getLayoutInflater();
        // Inflated once here and reused by every toast this activity shows.
        toastView = inflater.inflate(R.layout.custom_toast_text, findViewById(R.id.custom_toast_layout));

        // Starts with a 1:1 collage; the edit area is measured when the posted work runs.
        applyRatio(ratios[1][0], ratios[1][1]);
    }

    private void loadPatterns() {

        AssetManager manager = getAssets();
        try {
            patternNames = new ArrayList<>(Arrays.asList(manager.list("Pattern")));
        } catch (Exception ignored) {}

        PatternAdapter patternAdapter = new PatternAdapter(activity, patternNames);
        patternAdapter.setPatternListener(new PatternAdapter.PatternListener() {

            @Override
            public void onPatternSelected(int selectedPattern) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync("assets://Pattern/" + patternNames.get(selectedPattern)));
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    collageLayout.setBackground(bitmapDrawable);
                } else {
                    collageLayout.setBackgroundDrawable(bitmapDrawable);
                }
            }
        });

        patternsRecycler.setAdapter(patternAdapter);
    }

    /**
     * Clears the selection and, if any bottom panel or the per-image footer is open, closes them
     * and brings back the main footer. Unlike onBackPressed, it never shows the exit dialog.
     */
    private void hideEditPanels() {

        clearSelection();
        if (layoutsRecycler.getVisibility() == View.VISIBLE || panelSpacing.getVisibility() == View.VISIBLE || panelBackground.getVisibility() == View.VISIBLE || ratioRecycler.getVisibility() == View.VISIBLE || footerImage.getVisibility() == View.VISIBLE) {
            panelBackground.setVisibility(View.GONE);
            panelSpacing.setVisibility(View.GONE);
            layoutsRecycler.setVisibility(View.GONE);
            ratioRecycler.setVisibility(View.GONE);
            footerImage.setVisibility(View.GONE);
            footerMain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the selection and removes the highlight border from all image cells; swapSourceId is
     * left untouched.
     */
    private void clearSelection() {

        selectedViewId = -1;

        for (int i = 0; i < collageViews.size(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                collageViews.get(i).setBackground(null);
            } else {
                collageViews.get(i).setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Request code 9 identifies this permission request. On grant, the gallery opens with request
     * code 1, which onActivityResult treats as a replacement for the selected cell.
     */
    private void requestStoragePermission() {
        PermissionHelper.requestPermission(activity, 9, new PermissionHelper.PermissionCallback() {

            @Override
            public void onPermissionResult(int permissionCode, boolean granted) {

                if (permissionCode == 9) {
                    if (granted)
                        fileHelper.openGallery(1);
                }
            }
        });
    }

    /**
     * Keeps at least two images: with 2 or fewer paths, a toast refuses the delete. Otherwise,
     * with 3 images and cell 2 selected, entry 1 is removed and the collage is rebuilt from the
     * 2-image layouts, starting at layout 0 once the posted work runs.
     */
    private void deleteSelectedImage() {

        if (imagePaths.size() <= 2) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            toast = new Toast(getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            CTextView toastText = toastView.findViewById(R.id.ctvMeassage);
            toastText.setText(getString(R.string.delete_is_not_possible));
            toast.setView(toastView);
            toast.show();
        } else {
            imagePaths.remove(selectedViewId - 1);
            collageLayout.removeAllViews();
            collageViews.clear();
            loadLayoutOptions(imagePaths.size());
            // At this point the per-image footer is still open, so onBackPressed closes the
            // footers and restores the main one rather than showing the exit dialog.
            onBackPressed();
        }
    }


    /**
     * Starts the multi-select picker with a selection limit and an empty pre-selection; the chosen
     * items come back in onActivityResult under requestCode.
     */
    public void openImagePicker(int requestCode,int maxSelectableImageCount) {
        selectedImages = new ArrayList<>();

        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("folderMode", true);
        intent.putExtra("mode", ImagePickerActivity.MODE_MULTIPLE);
        intent.putExtra("limit",maxSelectableImageCount);
        intent.putExtra("showCamera", false);
        intent.putExtra("selectedImages", selectedImages);
        intent.putExtra("folderTitle", getString(R.string.album));
        intent.putExtra("imageTitle", getString(R.string.tap_to_select_images));
        intent.putExtra("imageDirectory", getString(R.string.camera));
        startActivityForResult(intent, requestCode);

    }

    /**
     * Prepares, but does not show, the confirmation used by onBackPressed. Its back button
     * finishes the activity, and its cancel button only closes the dialog.
     */
    public void setupExitDialog() {

        backDialogBuilder = new AlertDialog.Builder(this);
        backDialogBuilder.setMessage(getResources().getString(R.string.edit_alert_your_chenges_will_be_lost));
        backDialogBuilder.setPositiveButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {

           @Override
           public void onClick(DialogInterface dialogInterface, final int which) {
                finish();
               dialogInterface.cancel();

           }
        });
        backDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, final int which) {
                dialogInterface.cancel();
            }
        });
    }
    /**
     * Shows the banner for the "collage" screen in adLayout, and shows it again whenever the
     * banner state changes.
     */
    void loadAd()
    {
        adsApplication.showBannerForScreen(this, findViewById(R.id.adLayout), "collage");

        adsApplication.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onStateChanged(boolean isLoaded) {
                adsApplication.showBannerForScreen(activity, findViewById(R.id.adLayout), "collage");

            }
        });
    }
    /**
     * Handles request code 1 by replacing the selected cell's image. Up to API 32 the result
     * carries a single Uri; on later versions the picker returns a list of ImageItem and only the
     * first is used. Both branches use selectedViewId as it stood when the picker was opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2){
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        imagePaths.set(selectedViewId - 1, data.getData().toString());

                        CollageImageView view = findViewById(selectedViewId);
                        view.setImage(data.getData().toString());
                    }
                }
            }
        }
        else {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The typed getParcelableArrayListExtra overload exists from API 33
                        // onward, which is why it appears only in this branch.
                        selectedImages = data.getParcelableArrayListExtra("selectedImages",ImageItem.class);
                        // imagePaths stores the file path, while the cell is later shown the
                        // content Uri returned by the scan.
                        imagePaths.set(selectedViewId - 1, selectedImages.get(0).getPath());
                        // The cell is taken now: the selection may be cleared before the scan ends.
                        final CollageImageView view = findViewById(selectedViewId);

                        MediaScannerConnection.scanFile(this, new String[]{selectedImages.get(0).getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                // The view change is moved onto the UI thread because the scan
                                // result arrives through a callback.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        view.setImage(uri.toString());
                                    }
                                });
                            }
                        });

                    }
                }
            }
        }



    }

    /**
     * Closes any open panel or per-image footer first; only when none is open does back ask for
     * confirmation before leaving.
     */
    @Override
    public void onBackPressed() {

        clearSelection();
        if (layoutsRecycler.getVisibility() == View.VISIBLE || panelSpacing.getVisibility() == View.VISIBLE || panelBackground.getVisibility() == View.VISIBLE || ratioRecycler.getVisibility() == View.VISIBLE || footerImage.getVisibility() == View.VISIBLE) {
            panelBackground.setVisibility(View.GONE);
            panelSpacing.setVisibility(View.GONE);
            layoutsRecycler.setVisibility(View.GONE);
            ratioRecycler.setVisibility(View.GONE);
            footerImage.setVisibility(View.GONE);
            footerMain.setVisibility(View.VISIBLE);
        } else
            backDialogBuilder.create().show();
    }

    /**
     * The four panel buttons open their panel; the remaining buttons act on the cell in
     * selectedViewId.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLayouts:
                showPanel(view.getId());
                break;
            case R.id.btnBackground:
                showPanel(view.getId());
                break;
            case R.id.btnSpacing:
                showPanel(view.getId());
                break;
            case R.id.btnRatio:
                showPanel(view.getId());
                break;
            case R.id.btnSwap:
                // A swap starts by marking the selected cell as the source, and the next touched
                // cell completes it in the touch listener. With nothing selected, swapSourceId
                // becomes -1, so no swap is pending.
                if (findViewById(selectedViewId) instanceof CollageImageView)
                    ((CollageImageView) findViewById(selectedViewId)).prepareSwap();

                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                CTextView toastText = toastView.findViewById(R.id.ctvMeassage);
                toastText.setText(getString(R.string.select_target_image));
                toast.setView(toastView);
                toast.show();

                swapSourceId = selectedViewId;
                break;
            case R.id.btnFlip:
                if (findViewById(selectedViewId) instanceof CollageImageView)
                    ((CollageImageView) findViewById(selectedViewId)).flipImage();
                break;
            case R.id.btnChange:
                // Up to API 32 the gallery opens after the storage permission request; later
                // versions use the in-app picker limited to one image.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 )
                {
                requestStoragePermission();}
                else { openImagePicker(1, 1);
                }
                break;
            case R.id.btnDelete:
                deleteSelectedImage();
                break;
        }
    }

    /**
     * The order matters here: screenWidth is read before bindViews sizes the sliders, and
     * collageViews exists before any cell is made. imagePaths comes from the "ImagePaths" intent
     * extra before loadLayoutOptions uses its size. If Collage.json fails to parse, the error is
     * only printed and collageData stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);

        activity = this;
        fileHelper = new FileHelper(activity);
        adsApplication = (AdsApplication) getApplication();
        adsApplication.showInterstitialForScreen(activity,"collage");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.text_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ics_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        screenWidth = fileHelper.getScreenSize()[0];
        try {
            collageData = new Gson().fromJson(fileHelper.readAsset("Collage.json"), CollageConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imagePaths = getIntent().getStringArrayListExtra("ImagePaths");

        collageViews = new ArrayList<>();
        bindViews();
        loadLayoutOptions(imagePaths.size());
        loadPatterns();


        setupExitDialog();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_collage_toolbar, menu);
        return true;
    }

    /**
     * Home acts like back. Done first calls hideEditPanels, which clears the selection so the
     * green highlight border is not part of the captured bitmap. It then saves the image as
     * BitmapCollage.png and passes the path to ActivityEdit under IMAGEPATH, with IMAGE set to
     * GALLERY.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.nav_done:
                hideEditPanels();
                String collageImagePath = fileHelper.saveBitmap(fileHelper.captureView(collageLayout), "BitmapCollage.png");
                Intent collageIntent = new Intent(getApplicationContext(), ActivityEdit.class);
                collageIntent.putExtra("IMAGE", "GALLERY");
                collageIntent.putExtra("IMAGEPATH", collageImagePath);
                startActivity(collageIntent);
                break;
        }

        return true;
    }

    /**
     * The banner is requested again each time the activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadAd();
    }
}
