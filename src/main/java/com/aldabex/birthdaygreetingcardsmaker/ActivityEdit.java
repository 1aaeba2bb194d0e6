/*
 * Runs the card editor screen. A background image fills the canvas, and the user stacks clip art,
 * text layers and photo frames on it, reorders them in a layers list, and saves or shares the
 * composed canvas as an image. onCreate loads the card and sticker catalogs and binds every panel
 * and listener. One second later it picks the card source from the intent: a saved card by
 * CARD_ID, or, by the IMAGE extra, a downloaded template, a gallery image, a plain color or a
 * bundled card. Every layer is added through addClipArt, addTextArt or addZoomImage, which assign
 * view ids and z positions and attach listeners that feed the shared undoSteps list and undoIndex
 * cursor read by undo and redo. The text tools act on whichever view selectedViewId names, and
 * only when it is a TextLayer.
 */
package com.aldabex.birthdaygreetingcardsmaker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.aldabex.birthdaygreetingcardsmaker.adapter.FontAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.GradientAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.ItemTouchCallback;
import com.aldabex.birthdaygreetingcardsmaker.adapter.LayerAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.PatternAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.StickerCategoryAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.StickerPagerAdapter;
import com.aldabex.birthdaygreetingcardsmaker.adapter.TextFunctionAdapter;
import com.aldabex.birthdaygreetingcardsmaker.callback.ResultCallback;
import com.aldabex.birthdaygreetingcardsmaker.customview.CTextView;
import com.aldabex.birthdaygreetingcardsmaker.customview.ClipArtView;
import com.aldabex.birthdaygreetingcardsmaker.customview.ColorSeekBar;
import com.aldabex.birthdaygreetingcardsmaker.customview.TextLayer;
import com.aldabex.birthdaygreetingcardsmaker.dialog.QuotesDialog;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.activity.ImagePickerActivity;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.model.ImageItem;
import com.aldabex.birthdaygreetingcardsmaker.model.CardCatalog;
import com.aldabex.birthdaygreetingcardsmaker.model.CardData;
import com.aldabex.birthdaygreetingcardsmaker.model.CardLayoutConfig;
import com.aldabex.birthdaygreetingcardsmaker.model.CardManager;
import com.aldabex.birthdaygreetingcardsmaker.model.CardTemplate;
import com.aldabex.birthdaygreetingcardsmaker.model.ChildViewContainer.ChildView;
import com.aldabex.birthdaygreetingcardsmaker.model.ClipArtModel;
import com.aldabex.birthdaygreetingcardsmaker.model.ClipArtModel.ClipArtEntity;
import com.aldabex.birthdaygreetingcardsmaker.model.ClipArtModel.TextArtEntity;
import com.aldabex.birthdaygreetingcardsmaker.model.GradientConfig;
import com.aldabex.birthdaygreetingcardsmaker.model.GradientConfig.GradientItem;
import com.aldabex.birthdaygreetingcardsmaker.model.StickerGroup;
import com.aldabex.birthdaygreetingcardsmaker.model.UndoStep;
import com.aldabex.birthdaygreetingcardsmaker.util.DragHandler;
import com.aldabex.birthdaygreetingcardsmaker.util.ImageDisplayType;
import com.aldabex.birthdaygreetingcardsmaker.util.RatingHelper;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;
import com.aldabex.birthdaygreetingcardsmaker.util.TemplateDownloader;
import com.aldabex.birthdaygreetingcardsmaker.widget.ZoomImageView;

import common.activity.BaseActivity;
import common.permission.PermissionHelper;
import common.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for the footer buttons, the alignment icons and the frame layout. It
 * is also the DragHandler the layers adapter calls to start a drag reorder through dragHelper.
 */
public class ActivityEdit extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, DragHandler {
    /**
     * Shows the card background. For COLOR cards, its background color is what gets captured as
     * cardBitmap.
     */
    private ImageView editImage;
    /**
     * wrapperLayout bounds the space the ruler may take. rulerLayout is resized to the card's
     * aspect ratio and centred in it. canvasLayout holds clip art and text layers, and
     * childViewLayout holds the photo frames.
     */
    private RelativeLayout wrapperLayout, canvasLayout, rulerLayout,
            childViewLayout;
    private LinearLayout textPanel, footerPanel, stickerPanel;
    private RelativeLayout layersPanel;
    private RecyclerView layersList;
    private LayerAdapter layersAdapter;
    /**
     * Layer views in the order the layers list shows them. The adapter's order callback replaces
     * this list, and saveCard reads it to store z positions.
     */
    private ArrayList<RelativeLayout> layerViews;
    private CTextView layersEmptyText;
    private ProgressBar progressBar;
    private CTextView loadingText;

    /**
     * Written by the runnables that fitRulerToRatio and fitRulerToSize post. rulerWidth and
     * rulerHeight become the ruler layout's pixel size.
     */
    private float imageRatio, wrapperRatio, rulerWidth, rulerHeight;
    private View rulerX, rulerY;
    /**
     * Reads the stored catalog JSON strings in loadCardsData.
     */
    private ImageDisplayType prefsHelper;
    /**
     * Same object as this, set first in onCreate. The anonymous listeners use it as their Context.
     */
    protected ActivityEdit activity;
    /**
     * Request codes that tell onActivityResult whether a picked image becomes a new clip art
     * (photoRequestCode) or fills a frame (galleryRequestCode).
     */
    private int photoRequestCode = 444;
    private int galleryRequestCode = 555;
    /**
     * Id of the frame that asked for an image. onActivityResult loads the picked image into the
     * view with this id.
     */
    private int pickTargetId;
    /**
     * Id source for clip art and text views. It is pre-incremented, so the first new layer gets 1.
     */
    private int nextViewId = 0;
    /**
     * Id source for frame views, kept separate from nextViewId. It is pre-incremented, so the
     * first frame gets 201.
     */
    private int nextImageId = 200;
    /**
     * The view every text tool acts on. Each tool looks it up again with findViewById and checks
     * that it is a TextLayer. Pointing it at any other view, as a tap on the frame layout or a
     * newly added frame does, turns the text tools into no-ops.
     */
    private int selectedViewId;
    private int shadowMode = 0; // 0 = outer, 1 = inner
    /**
     * Card catalog parsed in loadCardsData. The ASSETS path and addFrameImages index into it by
     * category and entry.
     */
    private CardCatalog cardsData = null;

    private StickerGroup stickersData = null;
    /**
     * Image loader options: no memory or disk cache, EXIF orientation applied, ARGB_8888 bitmaps,
     * and a placeholder drawable while loading.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).resetViewBeforeLoading(false).considerExifParams(true)
            .showImageOnLoading(R.drawable.card_loading).bitmapConfig(Bitmap.Config.ARGB_8888).build();
    /**
     * Entries for the font grid: asset font names from the Font folder, with absolute paths of
     * template fonts inserted at the front. The font listener looks entries up by grid index.
     */
    private ArrayList<String> fontNames = new ArrayList<>();
    private EditText editTextInput;
    private QuotesDialog quotesDialog;
    private FontAdapter fontAdapter;
    private ArrayList<String> stickerThumbs;
    private ItemTouchHelper dragHelper;
    private RecyclerView stickerCategoryList, gradientList;
    /**
     * Asset names from the Pattern folder. The pattern listener passes the chosen name as the text
     * background.
     */
    private ArrayList<String> patternNames = new ArrayList<>();
    private FileHelper storageHelper;
    /**
     * Built from the canvas size and the card image size. Every new ClipArtView and TextLayer
     * receives the current instance, so it is rebuilt with the bitmap's real size as soon as that
     * is known.
     */
    private CardLayoutConfig layoutHelper;
    private Gson gson = new Gson();

    private AppCompatSeekBar strokeWidthBar, offsetXBar, offsetYBar,
            shadowRadiusBar, opacityBar, bgOpacityBar, lineSpaceBar,
            letterSpaceBar;
    private ColorSeekBar gradientColorBar;
    /**
     * The gradient stop the gradient color bar edits, held as the view id of the top, center or
     * bottom label tapped last.
     */
    private int gradientTarget = R.id.tvTextGradientTop;
    private SwitchCompat shadowSwitch;
    /**
     * Captured in onCreateOptionsMenu. Hidden when the sticker panel's slide-up animation ends,
     * and shown again when onBackPressed closes that panel.
     */
    private MenuItem undoItem, redoItem, saveShareItem, layersItem;
    private AlertDialog.Builder exitDialog;
    private AlertDialog.Builder editTextDialog;
    private View toastView, toastTextView;
    private Toast customToast;
    /**
     * Highest z position handed out so far. Each new layer takes the next value, so it sits above
     * the existing ones.
     */
    private int zCounter = 0;
    /**
     * Screen name passed to the banner calls. setupAds sets it from the IMAGE extra on every
     * resume.
     */
    private String bannerScreen = "edit";
    private ArrayList<String> pendingPaths = null;

    /**
     * Images returned by ImagePickerActivity. Replaced by an empty list each time the picker is
     * launched.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();

    private AdsApplication adsManager;
    /**
     * Undo history and its cursor. Steps before undoIndex are applied, and steps from undoIndex on
     * can be redone. Every recorder first truncates the list to undoIndex, then increments the
     * cursor and appends. After any recording, undoIndex equals the list size, so a new action
     * always discards the redo branch.
     */
    private ArrayList<UndoStep> undoSteps = new ArrayList<>();
    private int undoIndex = 0;
    /**
     * Positions in cardsData of the bundled card chosen by the ASSETS path. addFrameImages reads
     * them once the image has loaded.
     */
    int categoryIndex = 0;
    int detailIndex = 0;
    /**
     * Main-thread handler that runs the ArrowRepeater chain for the arrow buttons.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each flag is set while its arrow button is held. ArrowRepeater keeps rescheduling itself as
     * long as any flag is set.
     */
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;

    /**
     * Set after the first save, or when a saved card is opened; from then on cardId holds the
     * saved card's id.
     */
    private boolean cardSaved;
    /**
     * Card background saved with the card. It comes from the loaded template or bundled image, the
     * gallery image, the stored card, or a capture of the colored view.
     */
    private Bitmap cardBitmap;
    private int cardId;
    /**
     * Gradient presets parsed from the GradientColor.json asset in setupTextPanel. The preset
     * listener reads colors from it by index.
     */
    private GradientConfig gradientConfig = null;

    /**
     * Stores the current canvas as a card, then writes the image to storage. It copies each layer
     * view's z into its entity and clears the selection so no controls show in the capture. It
     * then builds a CardData holding the thumbnail, the bare background bitmap and every clip art,
     * text art and frame entity. CardManager adds it to the list and persists the list, and the
     * gallery copy follows.
     */
    private void saveCard() {
        if (layerViews != null && !layerViews.isEmpty()) {
            int highestZ = 0;
            int i = 0;
            int layerCount = layerViews.size();
            // A view is brought to the front only when its z is above every z seen earlier in
            // layerViews. With z values 2, 5 and 3 in list order, only the first two move to the
            // end of the canvas children, with the 5 last, and the 3 stays where it was.
            while (i < layerCount) {
                // store the layer order as z position and bring the highest layers to the front
                if (layerViews.get(i) instanceof ClipArtView) {
                    ((ClipArtView) findViewById(layerViews.get(i).getId()))
                            .getClipArtEntity().setZ_position((int) layerViews
                                    .get(i).getZ());
                    if (((ClipArtView) findViewById(layerViews.get(i).getId()))
                            .getClipArtEntity().getZ_position() > highestZ) {
                        findViewById(layerViews.get(i).getId()).bringToFront();
                        highestZ = ((ClipArtView) findViewById(layerViews.get(i)
                                .getId())).getClipArtEntity().getZ_position();
                    }
                } else if (layerViews.get(i) instanceof TextLayer) {
                    ((TextLayer) findViewById(layerViews.get(i).getId()))
                            .getTextArtEntity().setZ_position(
                                    (int) layerViews.get(i).getZ());
                    if (((TextLayer) findViewById(layerViews.get(i).getId()))
                            .getTextArtEntity().getZ_position() > highestZ) {
                        findViewById(layerViews.get(i).getId()).bringToFront();
                        highestZ = ((TextLayer) findViewById(layerViews.get(i)
                                .getId())).getTextArtEntity().getZ_position();
                    }
                }
                // Each layer is redrawn after its z is stored.
                findViewById(layerViews.get(i).getId()).invalidate();
                i++;
            }
        }

        // Panels close and selection clears before the capture, so panels and sticker controls
        // stay out of the thumbnail. clearSelection also drops text layers whose text is empty, so
        // they are neither captured nor saved.
        hideSidePanels();
        clearSelection();
        // The thumbnail is the whole canvas with its layers. cardBitmap, stored next to it, is the
        // background alone.
        Bitmap thumbBitmap = storageHelper.captureView(canvasLayout);
        CardManager cardManager = CardManager.getInstance(this);
        CardData card = new CardData();
        card.setThumbBitmap(this, thumbBitmap);
        card.setCardBitmap(this, cardBitmap);
        // After the first save, or for a reopened saved card, the same card id is passed again, so
        // later saves refer to the same entry instead of getting a new id.
        if (cardSaved) {
            card.setCardId(cardId);
        }
        int childCount = canvasLayout.getChildCount();
        ArrayList<ClipArtEntity> clipArtEntities = new ArrayList<>();
        ArrayList<TextArtEntity> textArtEntities = new ArrayList<>();

        // Entities are collected in canvas child order, which the bringToFront calls above may
        // have changed.
        for (int i = 0; i < childCount; i++) {
            if (canvasLayout.getChildAt(i) instanceof ClipArtView) {
                ClipArtEntity clipArtEntity = ((ClipArtView) canvasLayout.getChildAt(i))
                        .getClipArtEntity();
                clipArtEntities.add(clipArtEntity);
            } else if (canvasLayout.getChildAt(i) instanceof TextLayer) {
                TextArtEntity textArtEntity = ((TextLayer) canvasLayout.getChildAt(i)).getTextArtEntity();
                textArtEntities.add(textArtEntity);
            }
        }
        int childViewCount = childViewLayout.getChildCount();
        ArrayList<ChildView> childViewBeans = new ArrayList<>();

        // Only ZoomImageView children of childViewLayout are saved as frames. Any other child is
        // skipped.
        for (int i = 0; i < childViewCount; i++) {
            if (childViewLayout.getChildAt(i) instanceof ZoomImageView) {
                ChildView childView = ((ZoomImageView) childViewLayout.getChildAt(i))
                        .getImageBeanEntity();
                childViewBeans.add(childView);

            }
        }
        card.setClipartList(clipArtEntities);
        card.setTextartList(textArtEntities);
        card.setChildViewList(childViewBeans);

        // The id the card holds after addCard is read back into cardId, so the next save passes it
        // again and refers to the same entry.
        cardManager.addCard(card);
        cardManager.saveCardList();
        cardId = card.getCardId();
        cardSaved = true;
        // The gallery copy is written only after the card list has been saved.
        saveToGallery();
    }

    /**
     * Writes a capture of the canvas to shared storage. From API 33 on, it saves at once and shows
     * a plain toast. On older versions it first asks PermissionHelper for permission request 9.
     * Only if that is granted does it save, request the save interstitial and show the inflated
     * custom toast. With permission denied, nothing is written.
     */
    private void saveToGallery(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storageHelper.saveImage(storageHelper.captureView(canvasLayout));
            Toast.makeText(activity,getString(R.string.saved), Toast.LENGTH_LONG).show();
        } else {
            PermissionHelper.requestPermission(activity, 9, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionResult(int requestCode, boolean granted) {
                    if (requestCode == 9 && granted) {
                        storageHelper.saveImage(storageHelper.captureView(canvasLayout));
                        adsManager.showInterstitialForScreen(activity, "save");
                        customToast = new Toast(getApplicationContext());
                        customToast.setDuration(Toast.LENGTH_SHORT);
                        customToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        customToast.setView(toastView);
                        customToast.show();
                    }
                }
            });
        }
    }
    /**
     * Builds the edit-text dialog once. openTextEditor supplies a fresh EditText as its view each
     * time it opens. Done writes the entered text to the selected text layer, or the double-tap
     * placeholder when the input is blank, so input of only spaces restores the placeholder. It
     * then refreshes the layers list so that list shows the new text.
     */
    private void createEditTextDialog() {
        editTextDialog = new AlertDialog.Builder(activity);
        editTextDialog.setTitle(getString(R.string.edit_text));
        editTextDialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (findViewById(selectedViewId) instanceof TextLayer) {
                    // Blankness is tested on the trimmed text, but non-blank text is stored
                    // untrimmed, with its leading and trailing spaces.
                    if (!editTextInput.getText().toString().trim().isEmpty()) {
                        ((TextLayer) findViewById(selectedViewId))
                                .setText(editTextInput.getText().toString(), false);
                    } else {
                        ((TextLayer) findViewById(selectedViewId))
                                .setText(getString(R.string.double_tap_to_edit), false);
                    }
                    layersAdapter.notifyDataSetChanged();
                }
                // The dialog closes whether or not the selected view was a text layer.
                dialog.dismiss();
            }
        });
        editTextDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Returns a new list holding the first borderIndex steps and drops every step from borderIndex
     * on. Recorders pass undoIndex, so recording after some undos discards the redo branch. With 4
     * steps and undoIndex 2, steps 3 and 4 are dropped, and the new step becomes the third.
     */
    private ArrayList<UndoStep> replaceUndo(ArrayList<UndoStep> arrayList, int borderIndex){
        ArrayList<UndoStep> newArray = new ArrayList<>();
        for(int i=0;i<borderIndex;i++){
            newArray.add(arrayList.get(i));
        }
        return newArray;
    }

    /**
     * Creates one empty photo frame for every frame slot of the chosen bundled card. It maps each
     * slot rectangle from card-image pixels to canvas pixels with integer math. A slot at x 300
     * with width 400, in a 1200-pixel-wide image on a 900-pixel-wide canvas, becomes x 225 with
     * width 300. The ASSETS path calls it with the loaded bitmap's size.
     */
    private void addFrameImages(int categoryPosition, int detailPosition, int originalImageWidth, int originalImageHeight){
        List<CardCatalog.CardCategory.CardEntry.FrameSlot> frameSlot = this.cardsData.getCards().get(categoryPosition).getCards_details().get(detailPosition).getFrame();
        int count = frameSlot.size();

        for (int i = 0; i < count; i++) {
            // scale the frame from image coordinates to canvas coordinates
            int tx = frameSlot.get(i).getX() * canvasLayout.getWidth() / originalImageWidth;
            int ty = frameSlot.get(i).getY() * canvasLayout.getHeight() / originalImageHeight;
            int tWidth = frameSlot.get(i).getWIDTH() * canvasLayout.getWidth() / originalImageWidth;
            int tHeight = frameSlot.get(i).getHEIGHT() * canvasLayout.getHeight() / originalImageHeight;

            ChildView bean = new ChildView();

            bean.setWIDTH(tWidth);
            bean.setHEIGHT(tHeight);
            bean.setX(tx);
            bean.setY(ty);
            addZoomImage(bean);
        }
    }

    /**
     * Puts one frame view for bean on childViewLayout. The view and the bean get the same fresh
     * id, so undo and redo can find the view again from a recorded bean. Tapping the frame, or its
     * pick control, opens the system picker up to API 32, or ImagePickerActivity limited to one
     * image from API 33. Each entity change is recorded as a CHANGE step.
     */
    private void addZoomImage(ChildView bean) {
        ZoomImageView  zoomImageView=new ZoomImageView(ActivityEdit.this);
        zoomImageView.setImageBeanEntity(bean);
        nextImageId++;
        zoomImageView.setId(nextImageId);
        bean.setId(nextImageId);
        // The newest frame becomes the selection, so text tools stop acting on any earlier text
        // layer.
        selectedViewId = nextImageId;
        childViewLayout.addView(zoomImageView);
        zoomImageView.setOnZoomLayoutListner(new ZoomImageView.OnZoomLayoutListener() {
            @Override
            public void onZoomPick(final int id) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    pickImage(galleryRequestCode);
                } else {
                    launchImagePicker(galleryRequestCode, 1);
                }
                // Set after the picker is launched. The result arrives in a later onActivityResult
                // call, by which time this id is in place.
                pickTargetId = id;


            }

            @Override
            public void onZoomImageClick(View v) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    pickImage(galleryRequestCode);
                } else {
                    launchImagePicker(galleryRequestCode, 1);
                }
                pickTargetId = v.getId();
            }
        });
        zoomImageView.setOnZoomImageEntityChangeListener(new ZoomImageView.OnZoomImageEntityChangeListener() {

            @Override
            public void onEntityChanged(ChildView zoomImageEntityOld, ChildView zoomImageEntity) {
                // Records the old and new frame state. Truncating to undoIndex first discards any
                // redo steps.
                undoSteps = replaceUndo(undoSteps, undoIndex);
                undoIndex++;
                undoSteps.add(new UndoStep(UndoStep.StepType.CHANGE, UndoStep.ObjectType.ZoomImage, zoomImageEntityOld, zoomImageEntity));
            }
        });

    }
    /**
     * Scales a template frame from card-image pixels to canvas pixels and adds a fresh ChildView
     * with the scaled rectangle. The template bean itself is not attached to a view. A y of 500 in
     * a 2000-pixel-tall image on a 1500-pixel-tall canvas becomes 375.
     */
    private void addScaledImage(ChildView bean, int originalImageWidth, int originalImageHeight) {
        int vWidth=canvasLayout.getWidth();
        int vHeight=canvasLayout.getHeight();

        int tx =bean.getX() * vWidth / originalImageWidth;
        int ty = bean.getY() * vHeight / originalImageHeight;
        int tWidth = bean.getWIDTH() * vWidth / originalImageWidth;
        int tHeight = bean.getHEIGHT() * vHeight / originalImageHeight;

        ChildView childView = new ChildView();

        childView.setWIDTH(tWidth);
        childView.setHEIGHT(tHeight);
        childView.setX(tx);
        childView.setY(ty);
        addZoomImage(childView);
    }


    /**
     * Adds a sticker view for clipArtEntity to the canvas and the layers list, then attaches its
     * listeners. reUse keeps the entity's stored id, which undo and redo rely on so recorded
     * entities still match the view; otherwise a new id is taken. isLoad marks entities restored
     * from a template or saved card, which keep a non-zero stored z. Only a fresh add, neither
     * loaded nor reused, records an ADD step.
     */
    private void addClipArt(ClipArtEntity clipArtEntity, boolean reUse, boolean isLoad) {

        int myViewId;
        if (reUse) {
            myViewId = clipArtEntity.getId();
        }else{
            nextViewId++;
            myViewId=nextViewId;
        }
        // A new or re-added layer, or a loaded one with z 0, takes the next counter value. Loading
        // z values 3, 1 and 5 in turn leaves zCounter at 5, so the next new sticker gets 6.
        if (!(clipArtEntity.getZ_position() != 0 && isLoad)) {
            zCounter++;
            clipArtEntity.setZ_position(zCounter);
        }else if(clipArtEntity.getZ_position() > zCounter){// keep the counter at the highest loaded z position
            zCounter = clipArtEntity.getZ_position();
        }

        final ClipArtView clipArtView = new ClipArtView(ActivityEdit.this, layoutHelper);
        clipArtView.setClipArtEntity(clipArtEntity);
        clipArtView.setId(myViewId);
        clipArtView.getClipArtEntity().setId(myViewId);
        // The view's z property follows the entity, so layers with higher z draw above those with
        // lower z.
        clipArtView.setZ(clipArtEntity.getZ_position());

        layersAdapter.addLayer(clipArtView);
        canvasLayout.addView(clipArtView);

        // This callback removes the sticker view from its parent and its entry from the layers
        // list.
        clipArtView.setOnClipArtListner(new ClipArtView.OnClipArtListener() {
            @Override
            public void onClipArtClick(View view) {
                ((ViewGroup) view.getParent()).removeView(view);
                layersAdapter.removeLayer(view.getId());
            }
        });
        // A plain tap on a sticker closes the text panel if it is open, restores the footer and
        // deselects everything.
        clipArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textPanel.getVisibility() == View.VISIBLE) {
                    setTitle(getString(R.string.edit));
                    footerPanel.setVisibility(View.VISIBLE);
                    textPanel.setVisibility(View.GONE);
                }
                clearSelection();
            }
        });
        clipArtView.setOnClipArtEntityChangeListener(new ClipArtView.OnClipArtEntityChangeListener() {

            @Override
            public void onEntityChanged(ClipArtEntity entityOld, ClipArtEntity entityNew) {
                undoSteps = replaceUndo(undoSteps, undoIndex);
                undoIndex++;
                undoSteps.add(new UndoStep(UndoStep.StepType.CHANGE, UndoStep.ObjectType.ClipArt, entityOld, entityNew));
            }
        });
        clipArtView.setOnClipArtRemoveListener(new ClipArtView.OnClipArtRemoveListener() {

            @Override
            public void onClipArtRemove(ClipArtEntity entityOld, ClipArtEntity entityNew) {
                undoSteps = replaceUndo(undoSteps, undoIndex);
                undoIndex++;
                undoSteps.add(new UndoStep(UndoStep.StepType.REMOVE, UndoStep.ObjectType.ClipArt, entityOld, entityNew));
            }
        });
        // Centre guides: rulerX shows when the sticker is centred vertically, rulerY when it is
        // centred horizontally, both when it is centred both ways, and neither once it moves off
        // centre.
        clipArtView.setOnClipArtViewXYListener(new ClipArtView.OnClipArtViewXYListener() {
            @Override
            public void onCenteredBoth() {
                rulerX.setVisibility(View.VISIBLE);
                rulerY.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCenteredVertical() {
                rulerX.setVisibility(View.VISIBLE);
                rulerY.setVisibility(View.GONE);
            }

            @Override
            public void onCenteredHorizontal() {
                rulerX.setVisibility(View.GONE);
                rulerY.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMoved() {
                rulerX.setVisibility(View.GONE);
                rulerY.setVisibility(View.GONE);
            }
        });

        // The ADD step stores a clone rather than the live entity object. If cloning throws, the
        // step holds null.
        if (!isLoad&&!reUse) {
            undoSteps = replaceUndo(undoSteps, undoIndex);// drop the steps after the current position
            undoIndex++;
            ClipArtEntity cEntity = null;
            try {
                cEntity = (ClipArtEntity) clipArtView.getClipArtEntity().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            undoSteps.add(new UndoStep(UndoStep.StepType.ADD, UndoStep.ObjectType.ClipArt, null, cEntity));
        }
        // Redraws the canvas on a later main-loop pass, after the new child is attached.
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                canvasLayout.invalidate();
            }
        });
    }
    /**
     * Adds a text layer. It follows the same id and z rules as addClipArt, and only a fresh add
     * records an ADD step. The new layer becomes selectedViewId. A tap on it opens the text panel
     * and loads the entity's values into the shared tool bars, using the inverse of the scales the
     * tool listeners write back with.
     */
    private void addTextArt(TextArtEntity entity, boolean reUse, boolean isLoad) {
        int myViewId;
        if (reUse) {
            myViewId = entity.getId();
        }else{
            nextViewId++;
            myViewId=nextViewId;
        }
        if (!(entity.getZ_position() != 0 && isLoad)) {
            zCounter++;
            entity.setZ_position(zCounter);
        }else if(entity.getZ_position() > zCounter){// keep the counter at the highest loaded z position
            zCounter = entity.getZ_position();
        }

        final TextLayer textLayer = new TextLayer(ActivityEdit.this, layoutHelper);
        textLayer.setTextArtEntity(entity);
        textLayer.setId(myViewId);
        textLayer.getTextArtEntity().setId(myViewId);
        // Only an empty font name falls back to the default. Any other name, including a template
        // font path, is kept.
        if (textLayer.getTextArtEntity().getFont().equals("")) {
            textLayer.setFont("005.ttf", false);
        }
        textLayer.setZ(entity.getZ_position());
        selectedViewId=myViewId;
        layersAdapter.addLayer(textLayer);
        canvasLayout.addView(textLayer);
        textLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap swaps the footer for the text panel, hides the sticker panel and makes
                // this layer the selection before the bars are filled.
                setTitle(getString(R.string.text));
                footerPanel.setVisibility(View.GONE);
                textPanel.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.GONE);
                selectedViewId = textLayer.getId();

                TextLayer clickTextLayer = findViewById(view.getId());
                TextArtEntity currentEntity = clickTextLayer.getTextArtEntity();


                fontAdapter.setSelectedFont(currentEntity.getFont());

                int width = (int) currentEntity.getBorder_width();
                // Stroke progress is 20 per width unit, matching progress × 0.05 on the way back,
                // so width 3 shows as 60. The int cast drops any fractional width.
                strokeWidthBar.setProgress(20 * width);

                // Letter spacing is stored as a fraction and shown in hundredths, so 0.25 appears
                // as 25.
                int letterSpace = (int) (currentEntity.getLetter_space() * 100);
                letterSpaceBar.setProgress(letterSpace);

                int lineSpace = (int) currentEntity.getLine_space();
                lineSpaceBar.setProgress(lineSpace);

                // Alpha and background opacity run from 0 to 1 in the entity and are shown × 100,
                // so 0.8 appears as 80.
                int opacity = (int) (100 * currentEntity.getAlpha());
                opacityBar.setProgress(opacity);

                int bgOpacity = (int) (100 * currentEntity.getBgOpacity());
                bgOpacityBar.setProgress(bgOpacity);

                // Only the shadow kind matching shadowMode is loaded into the shared switch and
                // bars. Offsets map as offset × 10 + 50, so 0 sits at 50 and an offset of 2 shows
                // as 70. The listeners reverse this as progress / 10 − 5.
                if (shadowMode == 0) {
                    shadowSwitch.setChecked(currentEntity.isShadow_outer());

                    int offsetX = (int) (currentEntity.getShadow_x_offset() * 100 / 10) + 50;
                    int offsetY = (int) (currentEntity.getShadow_y_offset() * 100 / 10) + 50;

                    offsetXBar.setProgress(offsetX);
                    offsetYBar.setProgress(offsetY);

                    int radius = (int) (currentEntity.getShadow_radius());
                    shadowRadiusBar.setProgress(radius);
                }
                if (shadowMode == 1) {
                    shadowSwitch.setChecked(currentEntity.isShadow_inner());

                    int offsetX = (int) (currentEntity.getInner_x_offset() * 100 / 10) + 50;
                    int offsetY = (int) (currentEntity.getInner_y_offset() * 100 / 10) + 50;

                    offsetXBar.setProgress(offsetX);
                    offsetYBar.setProgress(offsetY);

                    int radius = (int) (currentEntity.getInner_radius());
                    shadowRadiusBar.setProgress(radius);
                }
                // Clearing selection afterwards hides sticker controls and redraws text layers. It
                // also removes any text layer whose text is empty.
                clearSelection();
            }
        });
        textLayer.setOnTextArtListener(new TextLayer.OnTextArtListener() {
            @Override
            public void onTextArtDelete(View view) {
                ((ViewGroup) view.getParent()).removeView(view);
                // After a delete, the screen returns to the main footer with the Edit title, and
                // the layer's entry leaves the layers list.
                setTitle(getString(R.string.edit));
                footerPanel.setVisibility(View.VISIBLE);
                stickerPanel.setVisibility(View.GONE);
                textPanel.setVisibility(View.GONE);
                layersAdapter.removeLayer(view.getId());
            }

            @Override
            public void onTextArtUpdated(View view, TextArtEntity textArtEntity) {
            }

            @Override
            public void onTextArtEdit(View view, String oldText) {
                // An edit request from the layer opens the shared edit dialog with the layer's
                // current text.
                openTextEditor(oldText);
            }
        });
        textLayer.setOnTextArtRemoveListener(new TextLayer.OnTextArtRemoveListener() {

            @Override
            public void onTextArtRemove(TextArtEntity entityOld, TextArtEntity entityNew) {
                undoSteps = replaceUndo(undoSteps, undoIndex);
                undoIndex++;
                undoSteps.add(new UndoStep(UndoStep.StepType.REMOVE, UndoStep.ObjectType.TextArt, entityOld, entityNew));
            }
        });
        textLayer.setOnTextArtEntityChangeListener(new TextLayer.OnTextArtEntityChangeListener() {

            @Override
            public void onEntityChanged(TextArtEntity entityOld, TextArtEntity entityNew) {
                undoSteps = replaceUndo(undoSteps, undoIndex);
                undoIndex++;
                undoSteps.add(new UndoStep(UndoStep.StepType.CHANGE, UndoStep.ObjectType.TextArt, entityOld, entityNew));
            }
        });
        textLayer.setOnTextArtViewXYListener(new TextLayer.OnTextArtViewXYListener() {

            @Override
            public void onCenteredBoth() {
                rulerX.setVisibility(View.VISIBLE);
                rulerY.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCenteredVertical() {
                rulerX.setVisibility(View.VISIBLE);
                rulerY.setVisibility(View.GONE);
            }

            @Override
            public void onCenteredHorizontal() {
                rulerX.setVisibility(View.GONE);
                rulerY.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMoved() {
                rulerX.setVisibility(View.GONE);
                rulerY.setVisibility(View.GONE);
            }
        });
        // Copies made by the copy button arrive with both flags false, so they get a fresh id, the
        // next z and an ADD step.
        if (!isLoad&&!reUse) {
            undoSteps = replaceUndo(undoSteps, undoIndex);
            undoIndex++;
            TextArtEntity tEntity = null;
            try {
                tEntity = (TextArtEntity) textLayer.getTextArtEntity().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            undoSteps.add(new UndoStep(UndoStep.StepType.ADD, UndoStep.ObjectType.TextArt, null, tEntity));
        }
    }

    /**
     * When unzipTemplate reports back, the folder named by the TEMPLATEID extra under the external
     * cache is loaded.
     */
    private void unzipTemplate(String template){
        // The zip name passed in is the TEMPLATEID extra plus .zip, as fetchTemplateZip builds it.
        ImageDisplayType.unzipTemplate(getExternalCacheDir().getPath(), template, new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                StringBuilder  builder = new StringBuilder(getExternalCacheDir().getPath()).append(File.separator).append(getIntent().getStringExtra("TEMPLATEID"));
                loadTemplateFiles(builder);

            }
        }
        );
    }
    /**
     * Loads a downloaded template folder. card.png is the background, card.json lists the clip
     * art, text art and frame entries, stickers/ holds their images and fonts/ their fonts. The
     * background loads through the image loader. Once it arrives, the layout config is rebuilt
     * with the bitmap size and the ruler is fitted to its ratio. 500 ms later, ClipArtModel
     * converts every entry and it is added as a loaded layer, with no undo steps.
     */
    private  void  loadTemplateFiles(StringBuilder builder){
        StringBuilder cardPath = new StringBuilder(builder).append(File.separator).append("card.png");
        StringBuilder jsonPath = new StringBuilder(builder).append(File.separator).append("card.json");
        StringBuilder stickerPath = new StringBuilder(builder).append(File.separator).append("stickers").append(File.separator);
        StringBuilder fontPath = new StringBuilder(builder).append(File.separator).append("fonts").append(File.separator);

        // fonts shipped with the template go to the front of the font list
        File f = new File(fontPath.toString());
        // Each font file is inserted at index 0, so the template's fonts come out ahead of the
        // asset fonts, in reverse of the order listFiles gives.
        if (f.exists()) {
            File[] files = f.listFiles();
            for(int i1=0;i1<files.length;i1++){
                this.fontNames.add(0,files[i1].getAbsolutePath());
            }
        }

        // A provisional config with the canvas size on both sides. It is used until the bitmap
        // size is known.
        layoutHelper = CardLayoutConfig.getInstance(activity,
                new int[] { canvasLayout.getWidth(),
                        canvasLayout.getHeight() }, new int[] {
                        canvasLayout.getWidth(), canvasLayout.getHeight() });
        ImageLoader.getInstance().displayImage(storageHelper.resolvePath(cardPath.toString()), editImage, imageOptions,

                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // The image view stays hidden while loading. onLoadingComplete shows it
                        // again, together with the footer.
                        editImage.setVisibility(View.INVISIBLE);
                    }
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        editImage.setVisibility(View.VISIBLE);
                        footerPanel.setVisibility(View.VISIBLE);

                        // The loaded bitmap becomes the card background that saveCard stores.
                        cardBitmap = loadedImage;
                        layoutHelper = CardLayoutConfig
                                .getInstance(activity,
                                        new int[] {
                                                canvasLayout.getWidth(),
                                                canvasLayout.getHeight() },
                                        new int[] {
                                                cardBitmap
                                                        .getWidth(),
                                                cardBitmap
                                                        .getHeight() });
                        editImage.setImageBitmap(cardBitmap);

                        if (cardBitmap != null) {
                            fitRulerToRatio(cardBitmap.getWidth(),
                                    cardBitmap.getHeight());
                            // The template JSON is parsed only after the bitmap is known, since
                            // each entry is converted against cardBitmap and the canvas.
                            CardTemplate template = gson.fromJson(storageHelper.readFile(jsonPath.toString()), CardTemplate.class);

                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Clip art is added first, then text art, then frames, so new
                                    // view ids follow that order.
                                    for (int i = 0; i < template.getClipArtEntity().size(); i++) {
                                        ClipArtEntity clipArtEntity = template
                                                .getClipArtEntity()
                                                .get(i);
                                        ClipArtEntity clipArt = ClipArtModel.getTemplateClipArt(clipArtEntity,
                                                storageHelper.resolvePath(stickerPath.toString()), canvasLayout,
                                                cardBitmap);
                                        addClipArt(clipArt, false, true);
                                    }

                                    for (int i = 0; i < template.getTextArtEntity().size(); i++) {
                                        TextArtEntity textArtEntity = template
                                                .getTextArtEntity()
                                                .get(i);
                                        TextArtEntity textArt = ClipArtModel
                                                .getTemplateTextArt(
                                                        textArtEntity,
                                                        fontPath.toString(),
                                                        canvasLayout,
                                                        cardBitmap);

                                        addTextArt(textArt, false, true);
                                    }
                                    for (int i = 0; i < template.getIMAGEBean().size(); i++) {
                                        ChildView bean = template.getIMAGEBean().get(i);
                                        // Frames are scaled from bitmap pixels to canvas pixels
                                        // before they are added.
                                        addScaledImage(bean, cardBitmap.getWidth(),cardBitmap.getHeight());
                                    }
                                    clearSelection();
                                }
                            }, 500);

                        }
                    }
                    @Override
                    public void onLoadingCancelled(String s, View view) {}
                    @Override
                    public void onLoadingFailed(String s, View view,
                                  FailReason failReason) {
                    }
                });}
    /**
     * Returns the slide-up animation for the sticker panel. When it ends, it hides the undo, redo,
     * layers and save menu items and sets the given title. onBackPressed shows the items again
     * when the sticker panel closes.
     */
    private Animation createSlideAnimation(final String title) {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_slide_up);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                undoItem.setVisible(false);
                redoItem.setVisible(false);
                layersItem.setVisible(false);
                saveShareItem.setVisible(false);
                setTitle(title);
            }
        });
        return anim;
    }
    /**
     Fits the ruler layout to the aspect ratio of the image.
     */
    private void fitRulerToRatio(final int inputWidth, final int inputHeight) {
        // The wrapper's size is read in a runnable posted to it, not during the call. A wrapper
        // wider than the image ratio is filled by height; otherwise it is filled by width. A
        // 1080x1500 wrapper (0.72) with a 1000x800 image (1.25) gives a 1080 x 864 ruler.
        wrapperLayout.post(new Runnable() {
            @Override
            public void run() {
                wrapperRatio = wrapperLayout.getWidth() * 1.0F
                        / wrapperLayout.getHeight();
                imageRatio = inputWidth * 1.0F / inputHeight;
                if (wrapperRatio > imageRatio) {
                    rulerHeight = wrapperLayout.getHeight();
                    rulerWidth = rulerHeight * inputWidth / inputHeight;
                } else {
                    rulerWidth = wrapperLayout.getWidth();
                    rulerHeight = rulerWidth * inputHeight / inputWidth;
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        (int) rulerWidth, (int) rulerHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                rulerLayout.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Picks a new image from the gallery. The activity calls onActivityResult
     * when it is done.
     */
    private void pickImage(final int requestCode) {
        // Panels close and selection clears first, so the editor is back on the main footer when
        // the picker returns.
        hideSidePanels();
        clearSelection();
        // Permission request 9 is the code both permission callbacks check. The pick intent's own
        // request code is the captured requestCode, which is why the callback parameter is named
        // permissionRequestCode.
        PermissionHelper.requestPermission(activity, 9,new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(int permissionRequestCode, boolean granted) {
                // Nothing happens when permission is denied.
                if (permissionRequestCode == 9 && granted) {
                    Intent photoPickIntent = new Intent(Intent.ACTION_PICK);
                    photoPickIntent.setType("image/*");
                    startActivityForResult(photoPickIntent, requestCode);
                }
            }
        });


    }

    /**
     * Fits the ruler layout to the given aspect ratio.
     */
    private void fitRulerToSize(final int ratioX, final int ratioY) {
        wrapperLayout.post(new Runnable() {

            @Override
            public void run() {
                int wrapperWidth = wrapperLayout.getWidth();
                int wrapperHeight = wrapperLayout.getHeight();
                // Equal ratio parts make a square whose side is the wrapper's shorter side, so a
                // 1080x1500 wrapper gives 1080 x 1080.
                if (ratioX == ratioY) {
                    if (wrapperWidth > wrapperHeight) {
                        rulerWidth = wrapperHeight;
                        rulerHeight = wrapperHeight;
                    } else {
                        rulerWidth = wrapperWidth;
                        rulerHeight = wrapperWidth;
                    }
                } else {
                    // Ratios wider than the wrapper fill its width and the others fill its height,
                    // using integer math. For example, in a 1080x1500 wrapper (0.72) 16:9 gives
                    // 1080 x 1080 * 9 / 16 = 607, and 5:7 (0.71) gives 5 * 1500 / 7 = 1071 x 1500.
                    if (ratioX * wrapperHeight > ratioY * wrapperWidth) {
                        rulerWidth = wrapperWidth;
                        rulerHeight = wrapperWidth * ratioY / ratioX;
                    } else {
                        rulerWidth = ratioX * wrapperHeight / ratioY;
                        rulerHeight = wrapperHeight;
                    }
                }
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) rulerWidth, (int) rulerHeight);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                rulerLayout.setLayoutParams(layoutParams);
            }
        });
    }
    /**
     * Shows the shared edit dialog with a new EditText holding the layer's text. The builder is
     * reused, so each call replaces its view. The cursor is placed after the last character.
     */
    private void openTextEditor(String oldText){
        editTextInput = new EditText(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editTextInput.setLayoutParams(layoutParams);
        editTextInput.setHint(getString(R.string.type_here));

        editTextDialog.setView(editTextInput);
        // strip the underline, italic and bold tags
        oldText = oldText.replace("<u>", "");
        oldText = oldText.replace("</u>", "");
        oldText = oldText.replace("<i>", "");
        oldText = oldText.replace("</i>", "");
        oldText = oldText.replace("<b>", "");
        oldText = oldText.replace("</b>", "");
        // The placeholder, in its stored, lower-case or upper-case form, opens as an empty field
        // rather than as text to edit.
        if (oldText.equals(getString(R.string.double_tap_to_edit)) || oldText.equals(getString(R.string.double_tap_to_edit).toLowerCase()) || oldText.equals(getString(R.string.double_tap_to_edit).toUpperCase())) {
            editTextInput.setText("");
        }else{
            editTextInput.setText(oldText);
        }

        editTextInput.setSelection(editTextInput.getText().length());
        editTextDialog.show();
    }

    /**
     * Fills cardsData and stickersData. Each prefers the JSON stored under its preference key. It
     * uses the bundled asset file when the key holds an empty string or its JSON fails to parse.
     * If the asset parse also throws, the field keeps its previous value, which is null on first
     * use. It runs in onCreate and again whenever the app reports stickers loaded.
     */
    private void loadCardsData(){
        if(prefsHelper.getString("CardsData35").equals("")){
            try {

                cardsData = gson.fromJson(this.storageHelper.readAsset("Cards.json"), CardCatalog.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                cardsData = gson.fromJson(prefsHelper.getString("CardsData35"), CardCatalog.class);
            }catch (Exception e){
                e.printStackTrace();
                // fall back to the bundled asset
                try {
                    cardsData = gson.fromJson(this.storageHelper.readAsset("Cards.json"), CardCatalog.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if(prefsHelper.getString("StickerData35").equals("")){
            try {

                stickersData = gson.fromJson(this.storageHelper.readAsset("Stickers.json"), StickerGroup.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                stickersData = gson.fromJson(prefsHelper.getString("StickerData35"), StickerGroup.class);
            }catch (Exception e){
                e.printStackTrace();
                // fall back to the bundled asset
                try {
                    stickersData = gson.fromJson(this.storageHelper.readAsset("Stickers.json"), StickerGroup.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    /**
     * Chooses the card source once the delayed start fires. A non-zero CARD_ID names a card stored
     * by CardManager. Its background and every stored clip art, text art and frame are restored as
     * loaded layers, so no undo steps are recorded. Zero, the default when the extra is absent,
     * means a new card built from the IMAGE extra. An unknown id, or a stored card without a
     * bitmap, adds no layers.
     */
    private  void  loadSavedCard(){
        cardId = this.getIntent().getIntExtra("CARD_ID", 0);
        if(cardId!=0) {
            CardData card = CardManager.getInstance(this).getCardById(cardId);
            if (card != null) {
                // Saving the reopened card again replaces it under the same id.
                cardSaved = true;
                if (card.getCardBitmap(this) != null) {
                    cardBitmap = card.getCardBitmap(this);
                    layoutHelper = CardLayoutConfig.getInstance(activity, new int[]{canvasLayout
                            .getWidth(), canvasLayout.getHeight()}, new int[]{cardBitmap.getWidth(),cardBitmap.getHeight()});
                    this.progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    this.footerPanel.setVisibility(View.VISIBLE);
                    for (int i = 0; i < card.getClipartList().size(); i++) {
                        ClipArtEntity clipArtEntity = card
                                .getClipartList().get(i);
                        ClipArtEntity clipArt = ClipArtModel
                                .getSavedClipArt(activity, clipArtEntity);

                        addClipArt(clipArt, false, true);
                    }

                    for (int i = 0; i < card.getTextartList().size(); i++) {
                        TextArtEntity textArtEntity = card.getTextartList().get(i);
                        TextArtEntity textArt = ClipArtModel.getSavedTextArt(textArtEntity);
                        if(textArt.getFont().contains("cache")) {// font from a downloaded template
                            // Downloaded template fonts are added to the front of the font list
                            // once each, so the grid lists the font the stored text uses.
                            if(!this.fontNames.contains(textArt.getFont()))
                                this.fontNames.add(0,textArt.getFont());

                        }
                        addTextArt(textArt, false, true);
                    }

                    for (int i = 0; i < card.getChildViewList().size(); i++) {
                        ChildView bean = card.getChildViewList().get(i);
                        // Stored frames are already in canvas pixels, so they are added unscaled.
                        // Each one gets a fresh id.
                        addZoomImage(bean);
                    }
                    clearSelection();
                }
            }
        }else{
            loadByImageSource();
        }
        // Only the saved-card and GALLERY paths set cardBitmap before this point. The template,
        // bundled and color paths fill it later, and the first two fit the ruler in their own load
        // listeners.
        if(cardBitmap!=null){
            editImage.setImageBitmap(cardBitmap);
            fitRulerToRatio(cardBitmap.getWidth(), cardBitmap.getHeight());
        }

    }
    /**
     * Downloads the template zip from the CARDURL extra to TEMPLATEID.zip in the external cache,
     * passing loadingText to the downloader. A successful download is unzipped and loaded. A
     * failed download closes the screen.
     */
    private void fetchTemplateZip(){
        this.progressBar.setVisibility(View.VISIBLE);
        this.loadingText.setVisibility(View.VISIBLE);
        new TemplateDownloader(ActivityEdit.this,this.getIntent().getStringExtra("CARDURL"),this.getExternalCacheDir().getPath()+ File.separator + this.getIntent().getStringExtra("TEMPLATEID")+".zip",this.loadingText, new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if(result) {
                    String name = getIntent().getStringExtra("TEMPLATEID");
                    unzipTemplate(name + ".zip");
                }else{
                    finish();
                }
            }
        }
        ).execute();
    }

    /**
     * Starts a new card according to the IMAGE extra. TEMPLATES loads a template folder from the
     * cache or downloads it. GALLERY decodes the image at IMAGEPATH synchronously. COLOR fills the
     * background with COLORCODE at a chosen ratio. ASSETS loads a bundled card with its frame
     * slots. Any other value does nothing.
     */
    private void loadByImageSource(){
        String imgSrc=this.getIntent().getStringExtra("IMAGE");
        switch (imgSrc) {
            case "TEMPLATES":

                // The network check comes first; with no connection, the activity finishes.
                if (this.adsManager.isNetworkAvailable()) {
                    if (this.progressBar.getVisibility() != View.VISIBLE) {
                        this.progressBar.setVisibility(View.VISIBLE);
                    }
                    this.loadingText.setVisibility(View.VISIBLE);
                    StringBuilder builder = new StringBuilder(this.getExternalCacheDir().getPath()).append(File.separator).append(this.getIntent().getStringExtra("TEMPLATEID"));
                    File file = new File(builder.toString());
                    // An existing template folder under the external cache is loaded directly.
                    // Otherwise the zip is downloaded and unpacked first.
                    if (file.exists()) {
                        loadTemplateFiles(builder);
                    } else {
                       fetchTemplateZip();
                    }
                } else {
                      finish();

                }

                break;

            case "GALLERY":
                // A provisional config with the canvas size on both sides. It is replaced below
                // once the gallery image has decoded.
                layoutHelper = CardLayoutConfig
                        .getInstance(activity,
                                new int[] {
                                        canvasLayout.getWidth(),
                                        canvasLayout.getHeight() },
                                new int[] {
                                        canvasLayout.getWidth(),
                                        canvasLayout.getHeight() });
                // loadImageSync decodes on the calling thread, here the main thread. A null result
                // keeps the provisional config, and loadSavedCard then shows no bitmap.
                this.cardBitmap = ImageLoader.getInstance().loadImageSync(this.storageHelper.resolvePath(this.getIntent().getStringExtra("IMAGEPATH")), imageOptions);
                if(this.cardBitmap!=null)
                    layoutHelper = CardLayoutConfig
                            .getInstance(activity,
                                    new int[] {
                                            canvasLayout.getWidth(),
                                            canvasLayout.getHeight() },
                                    new int[] {
                                            cardBitmap
                                                    .getWidth(),
                                            cardBitmap
                                                    .getHeight() });
                this.progressBar.setVisibility(View.GONE);
                this.loadingText.setVisibility(View.GONE);
                this.footerPanel.setVisibility(View.VISIBLE);
                break;
            case "COLOR": {
                Intent intent = this.getIntent();
                int color = intent.getIntExtra("COLORCODE", 0);
                int ratio = intent.getIntExtra("RATIO", 0);
                // Ratio table indexed by the RATIO extra, as width:height pairs, so RATIO 5
                // selects 5:7. Index 0 holds 0:0 and is skipped by the ratio > 0 check, which
                // leaves the ruler at its size from the layout.
                int[][] ratios =new int[][]{
                        new int[]{0,0},
                        new int[]{1,1},
                        new int[]{3,2},
                        new int[]{4,3},
                        new int[]{4,6},
                        new int[]{5,7},
                        new int[]{8,10},
                        new int[]{16,9}
                };
                int ratioX=ratios[ratio][0];
                int ratioY=ratios[ratio][1];

                if ( ratio>0) {
                    fitRulerToSize(ratioX,  ratioY);
                }
                this.progressBar.setVisibility(View.GONE);
                this.loadingText.setVisibility(View.GONE);
                editImage.setBackgroundColor(color);
                this.footerPanel.setVisibility(View.VISIBLE);
                // After 300 ms, the colored image view is captured as cardBitmap, so the plain
                // color is saved like any other background. The config is rebuilt with the
                // capture's size.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cardBitmap = storageHelper.captureView(editImage);
                        layoutHelper = CardLayoutConfig
                                .getInstance(activity,
                                        new int[] {
                                                canvasLayout.getWidth(),
                                                canvasLayout.getHeight() },
                                        new int[] {
                                                cardBitmap
                                                        .getWidth(),
                                                cardBitmap
                                                        .getHeight() });
                    }
                }, 300);
                break;
            }
            case "ASSETS": {// card from the bundled card list
                int categoryNumber = this.getIntent()
                        .getIntExtra("categoryPosition", 0);
                int cardNumber = this.getIntent()
                        .getIntExtra("position", 0);
                // Finds the category whose cat_no equals the categoryPosition extra, and inside it
                // the entry whose card_no equals the position extra. If several entries match, the
                // last one wins. If none match, categoryIndex and detailIndex keep their values,
                // which are 0 at first.
                for(int c=0;c<this.cardsData.getCards().size();c++){
                    if(this.cardsData.getCards().get(c).getCat_no()==categoryNumber){
                        categoryIndex =c;
                        for (int p=0;p<this.cardsData.getCards().get(c).getCards_details().size();p++){
                            if(this.cardsData.getCards().get(c).getCards_details().get(p).getCard_no()==cardNumber){
                                detailIndex =p;
                            }
                        }
                    }
                }
                // The entry's card_path is handed to the image loader as its URI.
                String cardAssetPath=this.cardsData.getCards().get(categoryIndex).getCards_details().get(detailIndex).getCard_path();
                layoutHelper = CardLayoutConfig
                        .getInstance(activity,
                                new int[] {
                                        canvasLayout.getWidth(),
                                        canvasLayout.getHeight() },
                                new int[] {
                                        canvasLayout.getWidth(),
                                        canvasLayout.getHeight() });
                ImageLoader.getInstance().displayImage(cardAssetPath,
                        editImage, this.imageOptions,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String s, View view) {
                                editImage.setVisibility(View.INVISIBLE);
                                if (progressBar.getVisibility() != View.VISIBLE) {
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                                loadingText.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                                progressBar.setVisibility(View.GONE);
                                loadingText.setVisibility(View.GONE);
                                editImage.setVisibility(View.VISIBLE);
                                footerPanel.setVisibility(View.VISIBLE);
                                cardBitmap = loadedImage;
                                layoutHelper = CardLayoutConfig
                                        .getInstance(activity,
                                                new int[] {
                                                        canvasLayout.getWidth(),
                                                        canvasLayout.getHeight() },
                                                new int[] {
                                                        cardBitmap
                                                                .getWidth(),
                                                        cardBitmap
                                                                .getHeight() });
                                // Frames are added 500 ms after the image arrives, with the
                                // bitmap's size as the source scale.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addFrameImages(categoryIndex, detailIndex, cardBitmap.getWidth(), cardBitmap.getHeight());
                                    }
                                }, 500);
                                editImage.setImageBitmap(cardBitmap);
                                if (cardBitmap != null) {
                                    fitRulerToRatio(cardBitmap.getWidth(),cardBitmap.getHeight());
                                }
                            }
                            @Override
                            public void onLoadingCancelled(String s, View view) {}
                            @Override
                            public void onLoadingFailed(String s, View view,
                                          FailReason failReason) {
                            }
                        });
                break;
            }
            default:
                break;
        }
    }
    /**
     * Builds the text panel: a horizontal function menu that switches between tool layouts, plus
     * the edit, copy, style, alignment, arrow, font, color, spacing, opacity, gradient, shadow,
     * background and pattern tools. Each tool looks up selectedViewId on every event and acts only
     * if it is a TextLayer. Bars and pickers follow one pattern. Plain setters plus refresh give a
     * live preview while dragging, and a *Changed setter plus commitChange applies the final
     * value.
     */
    private void setupTextPanel() {
        final ArrayList<String> arrayMenu = new ArrayList<>();
        arrayMenu.add(this.getString(R.string.controls));
        arrayMenu.add(this.getString(R.string.fonts));
        arrayMenu.add(this.getString(R.string.color_spaces));
        arrayMenu.add(this.getString(R.string.shadow));
        arrayMenu.add(this.getString(R.string.inner));
        arrayMenu.add(this.getString(R.string.text_gradient));
        arrayMenu.add(this.getString(R.string.stroke));
        arrayMenu.add(this.getString(R.string.opacity));
        arrayMenu.add(this.getString(R.string.background));
        RecyclerView rvMenu = (RecyclerView) this
                .findViewById(R.id.rvTextFunctions);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvMenu.setLayoutManager(linearLayoutManager);
        rvMenu.addItemDecoration(new SpacingDecoration(this.getResources()
                .getDimensionPixelSize(R.dimen.size_text_05)));
        TextFunctionAdapter adapter = new TextFunctionAdapter(activity,
                arrayMenu);
        adapter.setFunctionListener(new TextFunctionAdapter.TextFunctionListener() {
            @Override
            public void onFunctionSelected(int position) {
                // Layouts in menu order. Positions 3 and 4 share llTextShadow, and shadowMode
                // tells the shared switch and bars which shadow they edit.
                int[] layouts = {R.id.llTextControls, R.id.rvTextStyles,
                        R.id.llTextColorSpace, R.id.llTextShadow,
                        R.id.llTextShadow, R.id.llTextGradient,
                        R.id.llTextStroke, R.id.llTextOpacity,
                        R.id.llTextBackgroud};

                TextArtEntity entity=null;
                if(findViewById(selectedViewId) instanceof TextLayer)
                    entity=((TextLayer)findViewById(selectedViewId)).getTextArtEntity();
                // The chosen layout is shown and every other one hidden. For position 3, the extra
                // increment skips index 4. For position 4, index 3 first hides llTextShadow and
                // index 4 then shows it, so it ends visible.
                for (int i = 0; i < layouts.length; i++) {
                    int layout = layouts[i];
                    if (i == position) {
                        findViewById(layout).setVisibility(View.VISIBLE);
                        if (position == 3) {// outer shadow
                            i++;// index 4 shares the shadow layout, so it must not be hidden again
                            shadowMode = 0;
                            if(entity!=null){
                                shadowSwitch.setChecked(entity.isShadow_outer());

                                int offsetX=(int)(entity.getShadow_x_offset()*(100)/(10))+50;
                                int offsetY=(int)(entity.getShadow_y_offset()*(100)/(10))+50;

                                offsetXBar.setProgress(offsetX);
                                offsetYBar.setProgress(offsetY);

                                int radius=(int)(entity.getShadow_radius());
                                shadowRadiusBar.setProgress(radius);
                            }

                        }
                        if (position == 4) {// inner shadow
                            shadowMode = 1;
                            if(entity!=null){
                                shadowSwitch.setChecked(entity.isShadow_inner());

                                int offsetX=(int)(entity.getInner_x_offset()*(100)/(10))+50;
                                int offsetY=(int)(entity.getInner_y_offset()*(100)/(10))+50;

                                offsetXBar.setProgress(offsetX);
                                offsetYBar.setProgress(offsetY);

                                int radius=(int)(entity.getInner_radius());
                                shadowRadiusBar.setProgress(radius);
                            }
                        }
                    } else {
                        findViewById(layout).setVisibility(View.GONE);
                    }
                }
            }
        });
        rvMenu.setAdapter(adapter);

        findViewById(R.id.ivTextClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (textPanel.getVisibility() == View.VISIBLE) {
                    textPanel.setVisibility(View.GONE);
                    footerPanel.setVisibility(View.VISIBLE);
                    setTitle(getString(R.string.edit));
                }
            }
        });
        // Edit opens the dialog with the selected layer's current text. openTextEditor strips its
        // underline, italic and bold tags.
        findViewById(R.id.llTextEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    TextLayer textLayer = findViewById(selectedViewId);
                    String oldText = textLayer.getTexts();

                    openTextEditor(oldText);
                }
            }
        });
        // Copy clears selection, then adds a copy of the selected layer as a new layer with its
        // own id, the next z and an ADD step. The copy becomes the selection.
        findViewById(R.id.llTextCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if(findViewById(selectedViewId) instanceof TextLayer) {
                        TextLayer currentLayout = findViewById(
                                selectedViewId);

                        clearSelection();

                        addTextArt(currentLayout.copyTextArt(currentLayout
                                .getTextArtEntity()), false, false);
                    }
                }
        });
        this.findViewById(R.id.ivAlignLeft).setOnClickListener(this);
        this.findViewById(R.id.ivAlignCenter).setOnClickListener(this);
        this.findViewById(R.id.ivAlignRight).setOnClickListener(this);
        findViewById(R.id.ivTextUnderline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    TextLayer currentLayout = findViewById(
                            selectedViewId);

                    // Underline, italic and bold each flip the flag stored in the layer's entity.
                    boolean underlined = currentLayout.getTextArtEntity().getUnderline();
                    if (underlined) {
                        currentLayout.setUnderline(false);
                    } else {
                        currentLayout.setUnderline(true);
                    }
                }
            }
        });
        findViewById(R.id.ivTextItalic).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    TextLayer currentLayout = findViewById(
                            selectedViewId);

                    boolean italic = currentLayout.getTextArtEntity().isItalic();
                    if (italic) {
                        currentLayout.setItalic(false);
                    } else {
                        currentLayout.setItalic(true);
                    }
                }
            }
        });

        findViewById(R.id.ivTextBold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    TextLayer currentLayout = findViewById(
                            selectedViewId);

                    boolean bold = currentLayout.getTextArtEntity().isBold();
                    if (bold) {
                        currentLayout.setBold(false);
                    } else {
                        currentLayout.setBold(true);
                    }
                }
            }
        });
        // Arrow buttons nudge the selected text. A press sets the direction flag and starts an
        // ArrowRepeater chain. Release or cancel clears the flag, which ends the chain, and calls
        // endNudge on the text layer. A long press sets the flag again and posts one more
        // repeater.
        findViewById(R.id.ivUp).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                upPressed = true;
                mainHandler.post(new ArrowRepeater());
                return false;
            }
        });
        findViewById(R.id.ivUp).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackground(ContextCompat.getDrawable(activity,
                                R.drawable.shape_rounded_white_s));
                        upPressed = true;
                        mainHandler.post(new ArrowRepeater());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setBackground(ContextCompat.getDrawable(activity,
                                R.drawable.shape_rounded_white));

                        upPressed = false;
                        if(findViewById(selectedViewId) instanceof TextLayer)
                            ((TextLayer) findViewById(selectedViewId)).endNudge();

                        break;
                    default:
                        break;
                }
                // Returning false lets the button's own touch handling run as well, and that
                // handling is what detects the long press.
                return false;
            }
        });
        findViewById(R.id.ivDown).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                downPressed = true;
                mainHandler.post(new ArrowRepeater());
                return false;
            }
        });
        findViewById(R.id.ivDown).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackground(ContextCompat.getDrawable(activity,
                                R.drawable.shape_rounded_white_s));

                        downPressed = true;
                        mainHandler.post(new ArrowRepeater());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setBackground(ContextCompat.getDrawable(activity,
                                R.drawable.shape_rounded_white));

                        downPressed = false;
                        if(findViewById(selectedViewId) instanceof TextLayer)
                            ((TextLayer) findViewById(selectedViewId)).endNudge();

                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        findViewById(R.id.ivLeft).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                leftPressed = true;
                mainHandler.post(new ArrowRepeater());
                return false;
            }
        });
        findViewById(R.id.ivLeft).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackground(ContextCompat.getDrawable(activity,
                                R.drawable.shape_rounded_white_s));

                        leftPressed = true;
                        mainHandler.post(new ArrowRepeater());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setBackground(ContextCompat.getDrawable(activity,
                                R.drawable.shape_rounded_white));

                        leftPressed = false;
                        if(findViewById(selectedViewId) instanceof TextLayer)
                            ((TextLayer) findViewById(selectedViewId)).endNudge();

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        findViewById(R.id.ivRight).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                rightPressed = true;
                mainHandler.post(new ArrowRepeater());
                return false;
            }
        });
        findViewById(R.id.ivRight).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setBackground(ContextCompat.getDrawable(activity,
                                R.drawable.shape_rounded_white_s));

                        rightPressed = true;
                        mainHandler.post(new ArrowRepeater());
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setBackground(ContextCompat.getDrawable(activity,
                                R.drawable.shape_rounded_white));

                        rightPressed = false;
                        if(findViewById(selectedViewId) instanceof TextLayer)
                            ((TextLayer) findViewById(selectedViewId)).endNudge();

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        AssetManager assetManager = getAssets();
        try {
            // Asset font names are appended after any entries already in the list. A failed
            // listing leaves the list unchanged.
            this.fontNames.addAll(new ArrayList<>(Arrays.asList(assetManager.list("Font"))));
        } catch (Exception ignored) {
        }

        this.fontAdapter = new FontAdapter(activity, this.fontNames);
        // A selection applies the font at that index of fontNames to the selected text layer.
        fontAdapter.setFontListener(new FontAdapter.FontListener() {
            @Override
            public void onFontSelected(int index) {
                if(findViewById(selectedViewId) instanceof TextLayer)
                    ((TextLayer) findViewById(selectedViewId))
                            .setFont(fontNames.get(index), false);
            }
        });
        RecyclerView fontList = findViewById(R.id.rvTextStyles);
        // Fonts are laid out in a four-column vertical grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        fontList.setLayoutManager(gridLayoutManager);
        fontList.addItemDecoration(new SpacingDecoration(4, this.getResources()
                .getDimensionPixelSize(R.dimen.size_text_05), true));
        fontList.setAdapter(this.fontAdapter);


        ((ColorSeekBar) findViewById(R.id.csbTextColor))
                .setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                    // onColorPicked previews the text color. onColorChanged applies it through the
                    // *Changed setter and commits.
                    @Override
                    public void onColorChanged(int color) {
                        if(findViewById(selectedViewId) instanceof TextLayer) {
                            TextLayer currentLayout = findViewById(selectedViewId);
                            currentLayout.setTextColorChanged(color);
                            currentLayout.commitChange();
                        }
                    }

                    @Override
                    public void onColorPicked(int position,int alpha,int color) {
                        if(findViewById(selectedViewId) instanceof TextLayer) {
                            TextLayer currentLayout = findViewById(selectedViewId);
                            currentLayout.setTextColor(color);
                            currentLayout.refresh();
                        }
                    }
                });
        this.letterSpaceBar = findViewById(R.id.sbTextLatterSpace);
        this.letterSpaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    TextLayer currentLayout = findViewById(selectedViewId);
                    // Progress is in hundredths, so 25 gives a letter spacing of 0.25.
                    float lSize = (float) progress * 0.01F;
                    currentLayout.setLetterSpace(lSize);
                    currentLayout.refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    TextLayer currentLayout = findViewById(selectedViewId);

                    currentLayout.setLetterSpaceChanged((float) (seekBar
                            .getProgress()) * 0.01F);
                    currentLayout.commitChange();
                }
            }
        });
        this.lineSpaceBar = findViewById(R.id.sbTextLineSpace);
        this.lineSpaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    TextLayer currentLayout = findViewById(selectedViewId);
                    // Line spacing takes the progress value unchanged.
                    currentLayout.setLineSpace(progress);
                    currentLayout.refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    TextLayer currentLayout = findViewById(selectedViewId);
                    currentLayout
                            .setLineSpaceChanged(seekBar.getProgress());
                    currentLayout.commitChange();
                }
            }
        });
        this.opacityBar = findViewById(R.id.sbTextOpacity);
        this.opacityBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if(findViewById(selectedViewId) instanceof TextLayer) {
                            TextLayer currentLayout = findViewById(selectedViewId);
                            // Progress 80 gives a text alpha of 0.8.
                            float alpha = (float) progress * 0.01F;
                            currentLayout.setTextAlpha(alpha);
                            currentLayout.refresh();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if(findViewById(selectedViewId) instanceof TextLayer) {
                            TextLayer currentLayout = findViewById(
                                    selectedViewId);
                            currentLayout.setTextAlphaChanged((float) seekBar
                                    .getProgress() * 0.01F);
                            currentLayout.commitChange();

                        }
                    }
                });

        try {

            // A parse failure only prints the stack trace, and gradientConfig keeps its previous
            // value.
            this.gradientConfig = gson.fromJson(this.storageHelper.readAsset("GradientColor.json"), GradientConfig.class);

        } catch (Exception e) {

            e.printStackTrace();
        }
        List<GradientItem> gs = this.gradientConfig.getGradient();
        GradientAdapter gradientAdapter = new GradientAdapter(activity, gs, true);

        gradientAdapter.setGradientListener(new GradientAdapter.GradientListener() {
            @Override
            public void onGradientSelected(int index) {
                if(findViewById(selectedViewId) instanceof TextLayer){
                     TextLayer textLayer = findViewById(selectedViewId);
                     GradientItem g=ActivityEdit.this.gradientConfig.getGradient().get(index);
                     // Two-color presets repeat the first color as the center stop. Three-color
                     // presets map in order to start, center and end. Any other count changes
                     // nothing.
                     if(g.getColors().size()==2){
                         textLayer.setTextGradientColors(Color.parseColor(g.getColors().get(0)),Color.parseColor(g.getColors().get(0)),Color.parseColor(g.getColors().get(1)));
                     }else if(g.getColors().size()==3) {
                         textLayer.setTextGradientColors(Color.parseColor(g.getColors().get(0)),Color.parseColor(g.getColors().get(1)),Color.parseColor(g.getColors().get(2)));

                     }
                }
            }
        });
        this.gradientList = findViewById(R.id.rvTextGradients);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.HORIZONTAL);
        this.gradientList.setLayoutManager(llm);
        SpacingDecoration decoration = new SpacingDecoration(
                this.getResources().getDimensionPixelSize(R.dimen.size_text_03));
        this.gradientList.addItemDecoration(decoration);
        this.gradientList.setAdapter(gradientAdapter);


        this.gradientColorBar = findViewById(R.id.csbTextGradient);
        this.gradientColorBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    TextLayer currentLayout = findViewById(selectedViewId);
                    currentLayout.commitChange();
                    // gradientTarget picks the stop this bar edits. The top, center and bottom
                    // labels set it.
                    switch (gradientTarget) {
                        case R.id.tvTextGradientTop:
                            currentLayout.setTextGradientStartColorChanged(color);

                            break;
                        case R.id.tvTextGradientCenter:
                            currentLayout.setTextGradientCenterColorChanged(color);

                            break;
                        case R.id.tvTextGradientBottom:
                            currentLayout.setTextGradientEndColorChanged(color);

                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onColorPicked(int position,int alpha,int color) {
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    TextLayer currentLayout = findViewById(selectedViewId);
                    currentLayout.refresh();
                    switch (gradientTarget) {
                        case R.id.tvTextGradientTop:
                            currentLayout.setTextGradientStart(color);
                            break;
                        case R.id.tvTextGradientCenter:
                            currentLayout.setTextGradientCenter(color);
                            break;
                        case R.id.tvTextGradientBottom:
                            currentLayout.setTextGradientEnd(color);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Ready switches from the color bar back to the preset list. The top, center and bottom
        // labels do the opposite and choose the stop.
        findViewById(R.id.tvTextGradientReady).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(gradientColorBar.getVisibility() == View.VISIBLE) {
                    gradientColorBar.setVisibility(View.GONE);
                }

                if(gradientList.getVisibility() != View.VISIBLE) {
                    gradientList.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.tvTextGradientTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gradientList.getVisibility() == View.VISIBLE) {
                    gradientList.setVisibility(View.GONE);
                }

                if(gradientColorBar.getVisibility() != View.VISIBLE) {
                    gradientColorBar.setVisibility(View.VISIBLE);
                }


                gradientTarget = R.id.tvTextGradientTop;
            }
        });
        findViewById(R.id.tvTextGradientCenter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gradientList.getVisibility() == View.VISIBLE) {
                    gradientList.setVisibility(View.GONE);
                }

                if (gradientColorBar.getVisibility() != View.VISIBLE) {
                    gradientColorBar.setVisibility(View.VISIBLE);
                }


                gradientTarget = R.id.tvTextGradientCenter;
            }
        });
        this.findViewById(R.id.tvTextGradientBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gradientList.getVisibility() == View.VISIBLE) {
                    gradientList.setVisibility(View.GONE);
                }
                if (gradientColorBar.getVisibility() != View.VISIBLE) {
                    gradientColorBar.setVisibility(View.VISIBLE);
                }

                gradientTarget = R.id.tvTextGradientBottom;
            }
        });
        this.shadowSwitch = this.findViewById(R.id.switchShadow);
        this.shadowSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The switch turns the current mode's shadow on or off, passing the
                        // offsets the bars show. Progress 70 gives 2, and 45 gives (int) −0.5 = 0,
                        // because the cast truncates toward zero.
                        if(shadowMode == 0) {
                            int offsetX = (int) (offsetXBar.getProgress() * 10.0F / 100.0F + -5.0);
                            int offsetY = (int) (offsetYBar.getProgress() * 10.0F / 100.0F + -5.0);

                            if (isChecked) {
                                View selectedView = findViewById(selectedViewId);
                                if (selectedView instanceof TextLayer) {
                                    ((TextLayer) findViewById(selectedView.getId())).setOuterShadow(isChecked, offsetX, offsetY);

                                }
                            } else {
                                View selectedView = findViewById(selectedViewId);
                                if (selectedView instanceof TextLayer) {
                                    ((TextLayer) findViewById(selectedView.getId())).setOuterShadow(isChecked, offsetX, offsetY);

                                }
                            }
                        } if(shadowMode == 1) {
                            int offsetX = (int) (offsetXBar.getProgress() * 10.0F / 100.0F + -5.0);
                            int offsetY = (int) (offsetYBar.getProgress() * 10.0F / 100.0F + -5.0);

                            if (isChecked) {
                                View selectedView = findViewById(selectedViewId);
                                if (selectedView instanceof TextLayer) {
                                    ((TextLayer) findViewById(selectedView.getId())).setInnerShadow(isChecked, offsetX, offsetY);

                                }
                            } else {
                                View selectedView = findViewById(selectedViewId);
                                if (selectedView instanceof TextLayer) {
                                    ((TextLayer) findViewById(selectedView.getId())).setInnerShadow(isChecked, offsetX, offsetY);

                                }
                            }
                        }

                    }
                });
        ((ColorSeekBar) findViewById(R.id.csbTextBackgroudColor))
                .setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
                    @Override
                    public void onColorChanged(int color) {
                        if(findViewById(selectedViewId) instanceof TextLayer)
                        {
                            TextLayer textLayer = findViewById(selectedViewId);

                            // Only the RGB part becomes the background string, so 0xFF3366CC is
                            // stored as #3366CC without alpha. Opacity comes from the separate
                            // background opacity bar.
                            textLayer.setTextBackgroundChanged(String.format(
                                    "#%06X", (0xFFFFFF & color)));

                            textLayer.commitChange();
                        }
                    }

                    @Override
                    public void onColorPicked(int position,int alpha,int color) {
                        if(findViewById(selectedViewId) instanceof TextLayer) {
                            TextLayer textLayer = findViewById(selectedViewId);
                            textLayer.setTextBackground(String.format("#%06X",
                                    (0xFFFFFF & color)));
                            textLayer.refresh();
                        }

                    }
                });
        this.bgOpacityBar = findViewById(R.id.sbTextBackgroudOpacity);
        this.bgOpacityBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if(findViewById(selectedViewId) instanceof TextLayer){
                            TextLayer textLayer = findViewById(selectedViewId);

                        // Background opacity also uses hundredths, so 40 gives 0.4.
                        textLayer.setBgOpacity((float) progress * 0.01F);
                        textLayer.refresh();}
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if(findViewById(selectedViewId) instanceof TextLayer){
                            TextLayer textLayer = findViewById(selectedViewId);

                        textLayer.setBgOpacityChanged((float) seekBar.getProgress() * 0.01F);
                        textLayer.commitChange();}
                    }


                });

        try {
            // Pattern names come from the Pattern asset folder. A failed listing leaves the list
            // empty.
            this.patternNames = new ArrayList<>(Arrays.asList(getAssets().list("Pattern")));
        } catch (Exception ignored) {
        }
        RecyclerView rvTextBgPatterns = (RecyclerView) this
                .findViewById(R.id.rvTextBgPatterns);
        LinearLayoutManager llm1 = new LinearLayoutManager(this);
        llm1.setOrientation(RecyclerView.HORIZONTAL);
        rvTextBgPatterns.setLayoutManager(llm1);
        PatternAdapter patternAdapter = new PatternAdapter(this.activity,
                this.patternNames);
        patternAdapter.setPatternListener(new PatternAdapter.PatternListener() {
            @Override
            public void onPatternSelected(int index) {
                if(findViewById(selectedViewId) instanceof TextLayer){
                    TextLayer textLayer = findViewById(selectedViewId);

                // A pattern name goes into the same background field that a color string uses.
                textLayer.setTextBackgroundChanged(patternNames.get(index));
                textLayer.commitChange();}
            }
        });
        rvTextBgPatterns.setAdapter(patternAdapter);
    }
    /**
     * Binds the toolbar, panels, layers list, stickers and the remaining text-tool listeners. It
     * runs after layerViews and the catalogs exist, because the layers adapter and setupStickers
     * read them. The app-level sticker listener reloads the catalogs and rebuilds the sticker UI
     * when the app reports stickers loaded. onDestroy clears that listener.
     */
    private void setupViews(){
        this.adsManager = (AdsApplication) this.getApplication();
        this.adsManager.setStickerListener(new AdsApplication.StickerListener() {
            @Override
            public void onLoaded() {
                    loadCardsData();
                    setupStickers();
                }
        });
        String imgSrc=this.getIntent().getStringExtra("IMAGE");
        // Only the TEMPLATES source, with a network connection, marks the ad timer complete and
        // lets RatingHelper show a rating prompt or an interstitial.
        if(imgSrc!=null) {
            switch (imgSrc) {
                case "TEMPLATES":


                    if (this.adsManager.isNetworkAvailable()) {
                        this.adsManager.setTimerCompleted(true);
                        Log.e("TAG", "setTimerCompleted");
                        new RatingHelper().setRatingListener(new RatingHelper.RatingListener() {
                                    @Override
                                    public void onShowInterstitial() {
                                        Log.e("TAG", "showInterstitial");
                                        adsManager.showInterstitialForScreen(activity, "edit_templates");
                                    }

                                    @Override
                                    public void onShowRate(SharedPreferences.Editor editor) {
                                        Log.e("TAG", "onShowRate");
                                        // After the rating request, dontshowagain is stored as
                                        // true.
                                        adsManager.askForRating(activity,editor);
                                        editor.putBoolean("dontshowagain", true);
                                        editor.apply();

                                    }
                                });
                        RatingHelper.showRatingPrompt(this);
                    }
                    break;
                default:
                break;
            }
        }


        // An edit-screen interstitial is requested on every setup, after the template-specific
        // handling.
        adsManager.showInterstitialForScreen(activity, "edit");

        // custom toast
        LayoutInflater inflater = getLayoutInflater();
        // The custom toast view that saveToGallery shows below API 33.
        toastView = inflater
                .inflate(R.layout.custom_toast, findViewById(R.id.custom_toast_layout));
         toastTextView = inflater
                .inflate(R.layout.custom_toast_text, findViewById(R.id.custom_toast_layout));

        stickerThumbs =new ArrayList<>();
        Toolbar toolbar = (Toolbar) this
                .findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(activity,
                R.color.text_title));
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar()
                .setHomeAsUpIndicator(R.drawable.ics_back);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        LinearLayout btnPhoto = (LinearLayout) this
                .findViewById(R.id.btnPhoto);
        LinearLayout btnSticker = (LinearLayout) this
                .findViewById(R.id.btnSticker);
        LinearLayout btnQoutes = (LinearLayout) this
                .findViewById(R.id.btnQoutes);
        LinearLayout btnText = (LinearLayout) this
                .findViewById(R.id.btnText);
        this.progressBar = this.findViewById(R.id.progress_bar);
        loadingText = this.findViewById(R.id.cTextViewLoading);
        rulerX = findViewById(R.id.viewX);
        rulerY = findViewById(R.id.viewY);
        wrapperLayout = (RelativeLayout) this
                .findViewById(R.id.rl_edit_image);
        canvasLayout = (RelativeLayout) this
                .findViewById(R.id.rl_edit_dvImage);
        rulerLayout = (RelativeLayout) this
                .findViewById(R.id.rl_edit_ruler);
        childViewLayout = (RelativeLayout) this
                .findViewById(R.id.rl_edit_childView);
        layersPanel = (RelativeLayout) this
                .findViewById(R.id.rlLayers);
        layersEmptyText = (CTextView) this
                .findViewById(R.id.tvLayersEmpty);
        editImage = this.findViewById(R.id.iv_edit);
        footerPanel = (LinearLayout) this
                .findViewById(R.id.ll_footer_main);
        textPanel = this.findViewById(R.id.llTextPanel);
        stickerPanel = (LinearLayout) this
                .findViewById(R.id.llStickerLayout);
        // Runs before the offset and radius bars are bound below. Its listeners read those fields
        // only when events arrive, by which point they are set.
        setupTextPanel();
        layersList = (RecyclerView) this
                .findViewById(R.id.rvLayers);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        layersList.setLayoutManager(llm);
        stickerCategoryList =
                this.findViewById(R.id.rvStickerCategory);
        // The category strip's height is the first screen dimension, the one the quotes dialog
        // treats as width, divided by 4.5, so 1080 gives 240.
        int categoryHeight= (int)(this.storageHelper.getScreenSize()[0]/4.5);
        stickerCategoryList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, categoryHeight));

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this);
        categoryLayoutManager .setOrientation(RecyclerView.HORIZONTAL);
        stickerCategoryList.setLayoutManager(categoryLayoutManager );

        // The adapter starts from the same layerViews list the activity holds.
        layersAdapter = new LayerAdapter(this.activity,
                layerViews, this);
        layersAdapter.setCountListener(new LayerAdapter.LayerCountListener() {
            @Override
            public void onEmpty() {
                layersEmptyText.setVisibility(View.VISIBLE);
                layersList.setVisibility(View.GONE);
            }
            @Override
            public void onNotEmpty() {
                layersEmptyText.setVisibility(View.GONE);
                layersList.setVisibility(View.VISIBLE);
            }
        });
        layersAdapter
                .setOrderListener(new LayerAdapter.LayerOrderListener() {
                    @Override
                    public void onOrderChanged(
                            ArrayList<RelativeLayout> orderedViews) {
                        // The field is replaced rather than copied into, so saveCard reads
                        // whatever list the adapter reported last.
                        layerViews = orderedViews;
                    }
                });
        // Drag reordering of the layers list runs through ItemTouchHelper. onStartDrag starts a
        // drag when the adapter asks for one.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(
                layersAdapter);
        dragHelper = new ItemTouchHelper(itemTouchCallback);
        dragHelper.attachToRecyclerView(layersList);
        layersList.setAdapter(layersAdapter);
        layersList.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.size_text_05)));
        strokeWidthBar = (AppCompatSeekBar) this
                .findViewById(R.id.sbTextStrokeWidth);
        offsetXBar = (AppCompatSeekBar) this
                .findViewById(R.id.sbXOffset);
        offsetYBar = (AppCompatSeekBar) this
                .findViewById(R.id.sbYOffset);
        ColorSeekBar strokeColorBar = findViewById(
                R.id.csbTextStroke);
        ColorSeekBar shadowColorBar = findViewById(R.id.csbShadow);
        this.strokeWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags change the stroke, so the setProgress call made when a text
                // layer is tapped does not alter it.
                if (fromUser) {
                    // Progress 0 hides the stroke with color 0. Otherwise the color comes from the
                    // entity's border color string, or 0 when that is empty, and the width is
                    // progress × 0.05 truncated, so 30 gives 1.
                    if (progress == 0) {
                        if(findViewById(selectedViewId) instanceof TextLayer) {
                            TextLayer currentLayout = findViewById(
                                    selectedViewId);
                            currentLayout.setStrokeColor(0);
                            currentLayout.refresh();
                        }
                    } else {
                        if(findViewById(selectedViewId) instanceof TextLayer) {
                            TextLayer currentLayout = findViewById(selectedViewId);
                            if(!currentLayout.getTextArtEntity().getBorder_color().isEmpty()){
                                currentLayout.setStrokeColor(Color.parseColor(currentLayout.getTextArtEntity().getBorder_color()));
                            }else{
                                currentLayout.setStrokeColor(0);

                            }
                            currentLayout.setStrokeSize((int) (progress * 0.05F));

                            currentLayout.refresh();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, 0 commits no stroke at all. Any other value commits only the
                // truncated width and leaves the border color as stored.
                if (seekBar.getProgress() == 0){
                    if(findViewById(selectedViewId) instanceof TextLayer) {
                        TextLayer currentLayout = findViewById(selectedViewId);
                        currentLayout.setStrokeColorChanged(0);
                        currentLayout.setStrokeSizeChanged(0.0F);
                        currentLayout.commitChange();

                    }
                }else{
                    if(findViewById(selectedViewId) instanceof TextLayer) {

                        TextLayer currentLayout = findViewById(selectedViewId);
                        currentLayout
                                .setStrokeSizeChanged((int) (seekBar.getProgress()
                                        * 0.05F));

                        currentLayout.commitChange();
                    }
                }

            }
        });
        this.shadowRadiusBar = (AppCompatSeekBar) this
                .findViewById(R.id.sbTextShadowRadious);
        this.shadowRadiusBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if (fromUser) {
                            if(findViewById(selectedViewId) instanceof TextLayer) {
                                TextLayer currentLayout = findViewById(selectedViewId);
                                // The radius bar feeds the outer or the inner radius, depending on
                                // shadowMode.
                                if (shadowMode == 0) {
                                    currentLayout.setOuterRadious(progress);
                                }
                                if(shadowMode == 1) {
                                    currentLayout.setInnerRadious(progress);
                                }
                                currentLayout.refresh();
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if(findViewById(selectedViewId) instanceof TextLayer) {
                            TextLayer currentLayout = findViewById(selectedViewId);

                            if (shadowMode == 0) {
                                currentLayout
                                        .setOuterRadiousChanged(seekBar
                                                .getProgress());
                            }
                            if(shadowMode == 1) {
                                currentLayout
                                        .setInnerRadiousChanged(seekBar
                                                .getProgress());
                            }
                            currentLayout.commitChange();
                        }
                    }
                });
        offsetXBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(fromUser) {
                    // Both offsets are recomputed from both bars, so they always travel as a pair.
                    // Progress 50 on each gives (0, 0).
                    int offsetX=(int)(offsetXBar.getProgress() * 10.0F / 100.0F + -5.0);
                    int offsetY=(int)(offsetYBar.getProgress() * 10.0F / 100.0F + -5.0);
                    if(findViewById(selectedViewId) instanceof TextLayer){

                        TextLayer textLayer = findViewById(selectedViewId);
                        if (shadowMode ==  0) {
                            textLayer.setOuterShadowOffset(offsetX, offsetY);
                        }
                        if(shadowMode == 1) {
                            textLayer.setInnerShadowOffset(offsetX, offsetY);
                        }
                        textLayer.refresh();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release commits the pair the same way, whether or not the drag came from the
                // user.
                int offsetX=(int)(offsetXBar.getProgress() * 10.0F / 100.0F + -5.0);
                int offsetY=(int)(offsetYBar.getProgress() * 10.0F / 100.0F + -5.0);
                if(findViewById(selectedViewId) instanceof TextLayer){

                    TextLayer textLayer = findViewById(selectedViewId);
                    if (shadowMode ==  0) {
                        textLayer.setOuterShadowOffsetChanged(offsetX, offsetY);
                    }
                    if (shadowMode ==  1) {
                        textLayer.setInnerShadowOffsetChanged(offsetX, offsetY);
                    }
                    textLayer.commitChange();
                }
            }
        });
        offsetYBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if(fromUser) {
                    int offsetX=(int)(offsetXBar.getProgress() * 10.0F / 100.0F + -5.0);
                    int offsetY=(int)(offsetYBar.getProgress() * 10.0F / 100.0F + -5.0);
                    if(findViewById(selectedViewId) instanceof TextLayer){

                        TextLayer textLayer = findViewById(selectedViewId);
                        if (shadowMode ==  0) {
                            textLayer.setOuterShadowOffset(offsetX, offsetY);
                        }
                        if(shadowMode == 1) {
                            textLayer.setInnerShadowOffset(offsetX, offsetY);
                        }
                        textLayer.refresh();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int offsetX=(int)(offsetXBar.getProgress() * 10.0F / 100.0F + -5.0);
                int offsetY=(int)(offsetYBar.getProgress() * 10.0F / 100.0F + -5.0);
                if(findViewById(selectedViewId) instanceof TextLayer){

                    TextLayer textLayer = findViewById(selectedViewId);
                    if (shadowMode ==  0) {
                        textLayer.setOuterShadowOffsetChanged(offsetX, offsetY);
                    }
                    if (shadowMode ==  1) {
                        textLayer.setInnerShadowOffsetChanged(offsetX, offsetY);
                    }
                    textLayer.commitChange();
                }
            }
        });
        // A committed shadow color applies only when the current mode's shadow is on.
        shadowColorBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {

            @Override
            public void onColorChanged(int color) {
                if(findViewById(selectedViewId) instanceof TextLayer){
                    TextLayer textLayer = findViewById(selectedViewId);
                    textLayer.commitChange();
                    if (shadowMode == 0 && textLayer.getTextArtEntity().isShadow_outer()) {
                        textLayer.setOuterShadowColorChanged(color);
                    }
                    if (shadowMode == 1 && textLayer.getTextArtEntity().isShadow_inner()) {
                        textLayer.setInnerShadowColorChanged(color);
                    }
                }
            }

            @Override
            public void onColorPicked(int position,int alpha,int color) {
                if(findViewById(selectedViewId) instanceof TextLayer){
                    TextLayer textLayer = findViewById(selectedViewId);
                    if(shadowMode == 0){
                        // In the preview, a disabled shadow gets color 0 instead of the picked
                        // color.
                        if(textLayer.getTextArtEntity().isShadow_outer())
                            textLayer.setOuterShadowColor(color);
                        else
                            textLayer.setOuterShadowColor(0);
                    }
                    if(shadowMode == 1){
                        if(textLayer.getTextArtEntity().isShadow_inner())
                            textLayer.setInnerShadowColor(color);
                        else
                            textLayer.setInnerShadowColor(0);
                    }
                    textLayer.refresh();
                }
            }
        });
        strokeColorBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {

            @Override
            public void onColorChanged(int color) {
                if(findViewById(selectedViewId) instanceof TextLayer){

                    TextLayer textLayer = findViewById(selectedViewId);
                    textLayer.setStrokeColorChanged(color);

                    textLayer.commitChange();

                }
            }

            @Override
            public void onColorPicked(int position,int alpha,int color) {
                if(findViewById(selectedViewId) instanceof TextLayer){

                    TextLayer textLayer = findViewById(selectedViewId);
                    textLayer.setStrokeColor(color);
                    textLayer.refresh();

                }
            }
        });
        // Builds the sticker UI from stickersData, which loadCardsData set in onCreate.
        setupStickers();
        btnPhoto.setOnClickListener(this);
        btnSticker.setOnClickListener(this);
        btnQoutes.setOnClickListener(this);
        btnText.setOnClickListener(this);
        // A tap on the frame layout's empty area reaches onClick and resets the selection.
        childViewLayout.setOnClickListener(this);
    }

    /**
     * Reverts the step just before undoIndex and moves the cursor back. CHANGE puts the old entity
     * back on the view found by its id. A REMOVE is undone by re-adding the old entity with reUse,
     * so it keeps its id. An ADD is undone by deleting the added view and its layers entry. At
     * index 0 nothing happens. Re-adding with reUse records no step, so the history itself is
     * unchanged.
     */
    private void undo() {
        if (undoIndex <= 0) {
            undoIndex = 0;
        } else if (!undoSteps.isEmpty()) {
            final UndoStep step = undoSteps.get(undoIndex-1);
            switch (step.getStepType()) {
                case CHANGE:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            ClipArtView clipArtView = findViewById(((ClipArtEntity) step.getOldObject()).getId());
                            clipArtView.setClipArtEntity((ClipArtEntity) step.getOldObject());
                            break;
                        case TextArt:
                            ((TextLayer) findViewById(((TextArtEntity) step.getOldObject()).getId())).setTextArtEntity((TextArtEntity) step.getOldObject());
                            break;
                        case ZoomImage:
                            ((ZoomImageView) findViewById(((ChildView) step.getOldObject()).getId())).setImageBeanEntity((ChildView) step.getOldObject());
                            break;
                        default:
                            break;
                    }
                    break;
                case REMOVE:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            clearSelection();
                            // Because isLoad is false, a re-added layer takes the next z and so
                            // sits above all others.
                            addClipArt((ClipArtEntity) step.getOldObject(),true,false);
                            break;
                        case TextArt:
                            clearSelection();
                            addTextArt((TextArtEntity) step.getOldObject(),true,false);
                            break;
                        default:
                            break;
                    }
                    break;
                case ADD:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            final ClipArtView clipArtView = findViewById(((ClipArtEntity)step.getNewObject()).getId());
                            clipArtView.delete();
                            layersAdapter.removeLayer(clipArtView.getId());

                            break;
                        case TextArt:
                            final TextLayer textLayer = findViewById(((TextArtEntity) step.getNewObject()).getId());
                            textLayer.delete();
                            layersAdapter.removeLayer(textLayer.getId());
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            undoIndex--;
        }
    }

    /**
     * Re-applies the step at undoIndex and moves the cursor forward, mirroring undo. CHANGE sets
     * the new entity, REMOVE deletes the view again, and ADD re-adds the stored entity under its
     * old id. When undoIndex already equals the list size there is nothing to redo. After adding
     * two stickers and undoing one, undoIndex is 1, and redo re-adds the second sticker.
     */
    private void redo() {
        if (undoIndex>=undoSteps.size()) {
            undoIndex = undoSteps.size();
        } else if (!undoSteps.isEmpty()) {

            final UndoStep step = undoSteps.get(undoIndex);
            switch (step.getStepType()) {
                case CHANGE:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            ClipArtView clipArtView = findViewById(((ClipArtEntity) step.getNewObject()).getId());
                            clipArtView.setClipArtEntity((ClipArtEntity) step.getNewObject());
                            break;
                        case TextArt:
                            ((TextLayer) findViewById(((TextArtEntity) step.getNewObject()).getId())).setTextArtEntity((TextArtEntity) step.getNewObject());
                            break;
                        case ZoomImage:
                            ((ZoomImageView) findViewById(((ChildView) step.getNewObject()).getId())).setImageBeanEntity((ChildView) step.getNewObject());
                            break;
                        default:
                            break;
                    }
                    break;
                case REMOVE:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            ((ClipArtView) findViewById(((ClipArtEntity) step.getOldObject()).getId())).delete();
                            layersAdapter.removeLayer(((ClipArtEntity) step.getOldObject()).getId());
                            break;
                        case TextArt:
                            ((TextLayer) findViewById(((TextArtEntity) step.getOldObject()).getId())).delete();
                            layersAdapter.removeLayer(((TextArtEntity) step.getOldObject()).getId());
                            break;
                        default:
                            break;
                    }
                    break;
                case ADD:
                    switch (step.getObjectType()) {
                        case ClipArt:
                            clearSelection();
                            addClipArt((ClipArtEntity) step.getNewObject(),true,false);
                            break;
                        case TextArt:
                            clearSelection();
                            addTextArt((TextArtEntity) step.getNewObject(),true,false);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            undoIndex++;
        }
    }
    /**
     * Adds a placeholder text layer with shadow radius 5, recorded as an ADD step.
     */
    private void addDefaultText() {
        clearSelection();
        TextArtEntity textArt=ClipArtModel
                .getDefaultTextArt(
                        getString(R.string.double_tap_to_edit));
        textArt.setShadow_radius(5.0F);
        addTextArt(textArt, false, false);
    }


    /**
     * Deselects every sticker and redraws every text layer. Text layers whose text is empty are
     * removed from the canvas and the layers list here.
     */
    private void clearSelection() {
        for (int i = 0; i < canvasLayout.getChildCount(); i++) {
            if (canvasLayout.getChildAt(i) instanceof ClipArtView) {
                ClipArtView clipArtView = findViewById(canvasLayout
                        .getChildAt(i).getId());
                clipArtView.hideControls();
            }
            if (canvasLayout.getChildAt(i) instanceof TextLayer) {
                TextLayer textLayer = findViewById(canvasLayout
                        .getChildAt(i).getId());
                textLayer.refresh();
                if (textLayer.editText.getText().toString().isEmpty()) {
                    canvasLayout.removeView(textLayer);
                    layersAdapter.removeLayer(textLayer.getId());
                    // Steps back one index because removing a child shifts the next child into
                    // this position. Without it, that child would be skipped.
                    i--;
                }
            }
        }
    }
    /**
     * Returns the screen to its main state: Edit title, layers panel slid away if it is open,
     * footer shown, and sticker and text panels hidden.
     */
    private void hideSidePanels() {
        setTitle(this.getString(R.string.edit));
        if (layersPanel.getVisibility() == View.VISIBLE) {
            layersPanel.startAnimation(AnimationUtils.loadAnimation(
                    this.getApplicationContext(),
                    R.anim.anim_slide_down_from_up));

            layersPanel.setVisibility(View.GONE);
        }
        footerPanel.setVisibility(View.VISIBLE);
        stickerPanel.setVisibility(View.GONE);
        textPanel.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the sticker pager and category strip from stickersData and keeps them in step.
     * Tapping a category turns the pager, and turning the pager scrolls to and highlights its
     * category. It runs again when the sticker listener fires, replacing both adapters.
     */
    private void setupStickers() {
        // The thumb list is cleared first, so a rebuild does not duplicate entries.
        this.stickerThumbs.clear();
        int size = this.stickersData.getSticker().size();
        for(int i=0;i<size;i++){
            this.stickerThumbs.add(this.stickersData.getSticker().get(i).getThumb());
        }
        final StickerPagerAdapter adapter = new StickerPagerAdapter(
                activity, this.stickersData);
        adapter.setListener(new StickerPagerAdapter.OnStickerSelectedListener() {
            @Override
            public void onStickerSelected(String path) {
                clearSelection();
                // getDefaultClipArt builds a fresh entity from the sticker path, and addClipArt
                // records it as an ADD step.
                addClipArt(
                        ClipArtModel
                                .getDefaultClipArt(
                                        path), false, false);
                // With the sticker panel open, this closes it and restores the hidden menu items.
                onBackPressed();
            }
        });
        ViewPager stickers = findViewById(R.id.vpStickers);
        stickers.setOffscreenPageLimit(1);
        stickers.setAdapter(adapter);
        final StickerCategoryAdapter stickerCategoryAdapter = new StickerCategoryAdapter(activity, this.stickersData);
        stickerCategoryAdapter.setListener(new StickerCategoryAdapter.StickerCategoryListener() {
                     @Override
                     public void onCategoryClick(int position) {
                        stickers.setCurrentItem(position);
                    }
                });
        stickerCategoryList.setAdapter(stickerCategoryAdapter);
        stickers.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        stickerCategoryList.getLayoutManager().scrollToPosition(position);
                        stickerCategoryAdapter.selectPosition(position);
                    }
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
    }

    /**
     * Creates the quotes dialog once, with no title bar and a transparent background. A chosen
     * quote replaces the text of the selected text layer. When no text layer is selected, it
     * becomes a new text layer with an ADD step.
     */
    private void setupQuotesDialog() {
        quotesDialog = new QuotesDialog(activity);
        if (quotesDialog.getWindow() != null) {
            quotesDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            quotesDialog.setCancelable(true);
            quotesDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            quotesDialog
                    .setOnQuoteSelectedListener(new QuotesDialog.OnQuoteSelectedListener() {
                        @Override
                        public void onQuoteSelected(String quote) {
                            if(!(findViewById(selectedViewId) instanceof TextLayer)) {
                                clearSelection();
                                addTextArt(ClipArtModel
                                        .getDefaultTextArt(quote), false, false);
                            }else {
                                TextLayer textLayer = findViewById(selectedViewId);

                                textLayer.setText(quote, false);

                                layersAdapter.notifyDataSetChanged();
                            }

                            quotesDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Opens ImagePickerActivity in folder mode without the camera, allowing up to limit images.
     * The result comes back to onActivityResult under requestCode as a selectedImages list. Used
     * instead of the system picker from API 33.
     */
    public void launchImagePicker(int requestCode,int limit) {

        selectedImages= new  ArrayList<ImageItem> ();
        Intent intent = new Intent(this, ImagePickerActivity.class);
        intent.putExtra("folderMode", true);
        intent.putExtra("mode", ImagePickerActivity.MODE_MULTIPLE);
        intent.putExtra("limit",limit);
        intent.putExtra("showCamera", false);
        intent.putExtra("selectedImages", selectedImages);
        intent.putExtra("folderTitle", getString(R.string.album));
        intent.putExtra("imageTitle",  getString(R.string.tap_to_select_images));
        intent.putExtra("imageDirectory", getString(R.string.camera));
        startActivityForResult(intent, requestCode);
    }

    /**
     * Called through DragHandler by the layers adapter, which received this activity. It starts an
     * ItemTouchHelper drag for that row.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        dragHelper.startDrag(viewHolder);
    }
    /**
     * Builds the leave-editor confirmation once. Back finishes the activity, and Cancel only
     * closes the dialog. onBackPressed shows it when no panel is open.
     */
    public void createExitDialog() {
        exitDialog = new AlertDialog.Builder(this);
        exitDialog
                .setMessage(getResources()
                        .getString(
                                R.string.edit_alert_your_chenges_will_be_lost));
        exitDialog.setPositiveButton(getResources().getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.cancel();
                    }
                });
        exitDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

    }

    /**
     * Runs on every resume. It picks the banner screen name from the IMAGE extra, then either
     * loads a banner or shows the one already loaded in adLayout. It replaces the banner listener
     * so later state changes show the banner for this screen. With no IMAGE extra, the default
     * name edit stays.
     */
    void setupAds(){
        String imgSrc=this.getIntent().getStringExtra("IMAGE");
        if(imgSrc!=null) {
            switch (imgSrc) {
                case "TEMPLATES":
                    bannerScreen="edit_templates";

                    break;
                default:
                    bannerScreen="edit";

                    break;
            }
        }

        // When no banner is loaded yet, a load starts, and the listener set below shows the banner
        // once its state changes.
        if(!adsManager.bannerLoaded) {
            adsManager.loadBanner(this.getApplicationContext(),true);
        }else {
            adsManager.showBannerForScreen(this,this.findViewById(R.id.adLayout), bannerScreen);

        }
        adsManager.setBannerListener(new AdsApplication.BannerListener() {
            @Override
            public void onStateChanged(boolean isLoaded) {
                adsManager.showBannerForScreen(activity,findViewById(R.id.adLayout), bannerScreen);

            }
        });

    }

    /**
     * Handles picked images. Up to API 32 the system picker returns a content Uri: the photo code
     * adds it as a new clip art, and the gallery code loads it into the frame that pickTargetId
     * names. From API 33, ImagePickerActivity returns ImageItem paths. The first path is scanned
     * with MediaScannerConnection to get a Uri, and the work then moves back to the UI thread,
     * since scan callbacks need not arrive there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (requestCode == photoRequestCode && resultCode == RESULT_OK) {

                addClipArt(ClipArtModel.getDefaultClipArt(result.getData().toString()), false, false);

            } else if (requestCode == galleryRequestCode && resultCode == RESULT_OK) {
                if (findViewById(pickTargetId) instanceof ZoomImageView) {
                    ((ZoomImageView) findViewById(pickTargetId)).setImageFromUri(result.getData(), false);

                }
            }
        }else{// Android 13 and later use ImagePickerActivity

            // The two-argument getParcelableArrayListExtra exists from API 33, which this branch
            // requires.
            if (requestCode == photoRequestCode && resultCode == RESULT_OK&&result!=null) {
                selectedImages = result.getParcelableArrayListExtra("selectedImages", ImageItem.class);
                MediaScannerConnection.scanFile(this, new String[]{selectedImages.get(0).getPath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addClipArt(ClipArtModel.getDefaultClipArt(uri.toString()), false, false);

                                    }
                                });
                            }
                        });
            } else if (requestCode == galleryRequestCode && resultCode == RESULT_OK&&result!=null) {
                selectedImages = result.getParcelableArrayListExtra("selectedImages",ImageItem.class);

                // The frame is checked before scanning. If pickTargetId no longer names a frame,
                // the pick is ignored.
                if (findViewById(pickTargetId) instanceof ZoomImageView) {
                    MediaScannerConnection.scanFile(this, new String[]{selectedImages.get(0).getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, final Uri uri) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ZoomImageView) findViewById(pickTargetId)).setImageFromUri(uri, false);

                                        }
                                    });
                                }
                            });
                }
            }
        }

    }
    /**
     * Back closes one layer of UI at a time. It closes the layers panel first, then the sticker
     * panel, restoring the menu items its animation hid, then the text panel. Only when none is
     * open does it ask to leave.
     */
    @Override
    public void onBackPressed() {
        if (layersPanel.getVisibility() == View.VISIBLE) {
            this.layersPanel.startAnimation(AnimationUtils
                    .loadAnimation(this.getApplicationContext(),
                            R.anim.anim_slide_down_from_up));
            this.layersPanel.setVisibility(View.GONE);
        } else if (this.stickerPanel.getVisibility() == View.VISIBLE) {
            this.undoItem.setVisible(true);
            this.redoItem.setVisible(true);
            this.layersItem.setVisible(true);
            this.saveShareItem.setVisible(true);
            if (this.stickerPanel.getVisibility() == View.VISIBLE) {
                this.stickerPanel.startAnimation(AnimationUtils
                        .loadAnimation(this.getApplicationContext(),
                                R.anim.anim_slide_down));
                this.stickerPanel.setVisibility(View.GONE);
            }
            this.footerPanel.setVisibility(View.VISIBLE);

            setTitle(this.getString(R.string.edit));
        } else if (textPanel.getVisibility() == View.VISIBLE) {
            textPanel.setVisibility(View.GONE);
            footerPanel.setVisibility(View.VISIBLE);
            setTitle(this.getString(R.string.edit));
        } else {
            this.exitDialog.create().show();
        }
    }
    @Override
    public void onClick(View view) {
        // Handles the footer buttons, the alignment icons and taps on the frame layout.
        switch (view.getId()) {
            case R.id.rl_edit_childView:
                ImageDisplayType.hideKeyboard(activity);

                hideSidePanels();
                // Selecting the frame layout itself means no text layer is selected, so the text
                // tools do nothing until a text layer is tapped.
                selectedViewId = view.getId();
                clearSelection();
                break;
            case R.id.btnText:
                adsManager.logEvent("edit_add_text","Clicked");
                this.addDefaultText();
                break;
            case R.id.btnQoutes:
                adsManager.logEvent("edit_quotes","Clicked");
                quotesDialog.show();
                if (quotesDialog.getWindow() != null) {
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(quotesDialog.getWindow().getAttributes());
                    int screenWidth = storageHelper.getScreenSize()[0];
                    int screenHeight = storageHelper.getScreenSize()[1];
                    // The dialog is sized to seven eighths of the screen each way, so 1080 wide
                    // gives 1080 − 135 = 945.
                    params.width = screenWidth - screenWidth / 8;
                    params.height = screenHeight - screenHeight / 8;
                    params.gravity = Gravity.CENTER;
                    quotesDialog.getWindow().setAttributes(params);
                }
                break;
            case R.id.btnSticker:
                adsManager.logEvent("edit_sticker","Clicked");

                if ( this.layersPanel.getVisibility() == View.VISIBLE) {
                    this.layersPanel.startAnimation(AnimationUtils
                            .loadAnimation(this.getApplicationContext(),
                                    R.anim.anim_slide_down_from_up));
                    this.layersPanel.setVisibility(View.GONE);
                }
                this.footerPanel.setVisibility(View.GONE);
                this.stickerPanel.setVisibility(View.VISIBLE);
                this.stickerPanel
                        .startAnimation(createSlideAnimation(this.getString(R.string.sticker)));
                break;
            case R.id.btnPhoto:
                adsManager.logEvent("edit_photo","Clicked");
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2)
                {pickImage(photoRequestCode);}
                else{
                    launchImagePicker(photoRequestCode, 1);
                }
                break;

            case R.id.ivAlignLeft:
                adsManager.logEvent("edit_text_align_left","Clicked");
                // The alignment codes passed to setAlignment are 0 for left, 1 for center and 2
                // for right.
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    ((TextLayer) findViewById(selectedViewId)).setAlignment(0, false);
                }
                break;
            case R.id.ivAlignCenter:
                adsManager.logEvent("edit_text_align_center","Clicked");
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    ((TextLayer) findViewById(selectedViewId)).setAlignment(1, false);
                }
                break;
            case R.id.ivAlignRight:
                adsManager.logEvent("edit_text_align_right","Clicked");
                if(findViewById(selectedViewId) instanceof TextLayer) {
                    ((TextLayer) findViewById(selectedViewId)).setAlignment(2, false);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Sets up in the order the later steps rely on: helpers and the empty layerViews list, then
     * the catalogs, then views and listeners, then the three dialogs.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView( R.layout.activity_edit);
        this.activity = this;
        this.prefsHelper = new ImageDisplayType(activity);
        this.storageHelper = new FileHelper(activity);
        this.storageHelper.initialize();
        this.layerViews = new ArrayList<>();
        this.loadCardsData();
        setupViews();
        this.createExitDialog();
        setupQuotesDialog();
        createEditTextDialog();
        // Card loading runs one second after onCreate returns. It reads canvasLayout's width and
        // height, which stay zero until the first layout pass.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSavedCard();
            }
        }, 1000);
    }

    /**
     * Keeps references to the menu items so the sticker panel can hide them and onBackPressed can
     * show them again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_edit_toolbar, menu);
        this.undoItem = menu.findItem(R.id.nav_undo);
        this.redoItem = menu.findItem(R.id.nav_redo);
        this.saveShareItem = menu.findItem(R.id.nav_save_share);
        this.layersItem = menu.findItem(R.id.nav_layers);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Routes toolbar actions. Home acts like back, and layers toggles the layers panel with a
     * slide. Undo and redo move through the history, share sends a canvas capture through
     * storageHelper, and save stores the card.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.nav_layers:
                if (this.layersPanel.getVisibility() == View.VISIBLE) {
                    this.layersPanel.startAnimation(AnimationUtils
                            .loadAnimation(this.getApplicationContext(),
                                    R.anim.anim_slide_down_from_up));
                    this.layersPanel.setVisibility(View.GONE);
                } else {
                    this.layersPanel.setVisibility(View.VISIBLE);
                    this.layersPanel
                            .startAnimation(AnimationUtils
                                    .loadAnimation(
                                            this.getApplicationContext(),
                                            R.anim.anim_slide_up_to_down));
                }
                break;
            case R.id.nav_redo:
                redo();
                break;
            case R.id.nav_undo:
                undo();
                break;
            case R.id.nav_share:
                final String text = this.getString(R.string.share_text);
                String title =  this.getString(R.string.share_image);
                // When shareImage returns false, a not-installed toast is shown.
                if(!this.storageHelper.shareImage(this.storageHelper.captureView(this.canvasLayout), "", text, title,12))
                    Toast.makeText(activity, "App not installed", Toast.LENGTH_SHORT).show();
                break;
            case R.id.nav_save:
                saveCard();
                break;
            default:
                break;

        }
        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        setupAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sticker listener set in setupViews must not outlive this screen.
        adsManager.setStickerListener(null);
    }


    /**
     * Moves the selected text every 20 ms while an arrow button is held.
     */
    class ArrowRepeater implements Runnable {
        @Override
        public void run() {
            // Directions are checked in a fixed order, so only one move happens per tick even if
            // several flags are set. Each tick posts a new repeater, and the chain stops at the
            // first run that finds every flag clear.
            if (upPressed) {
                if(findViewById(selectedViewId) instanceof TextLayer)
                    ((TextLayer) findViewById(selectedViewId))
                            .move(TextLayer.Direction.UP);
                mainHandler.postDelayed(new ArrowRepeater(), 20L);
            } else if(downPressed){
                if(findViewById(selectedViewId) instanceof TextLayer)

                    ((TextLayer) findViewById(selectedViewId))

                            .move(TextLayer.Direction.DOWN);
                mainHandler.postDelayed(new ArrowRepeater(), 20L);
            } else if(leftPressed){
                if(findViewById(selectedViewId) instanceof TextLayer)

                    ((TextLayer) findViewById(selectedViewId))

                            .move(TextLayer.Direction.LEFT);
                mainHandler.postDelayed(new ArrowRepeater(), 20L);
            }
            else if(rightPressed){
                if(findViewById(selectedViewId) instanceof TextLayer)

                    ((TextLayer) findViewById(selectedViewId))
                            .move(TextLayer.Direction.RIGHT);
                mainHandler.postDelayed(new ArrowRepeater(), 20L);
            }
        }
    }
}
