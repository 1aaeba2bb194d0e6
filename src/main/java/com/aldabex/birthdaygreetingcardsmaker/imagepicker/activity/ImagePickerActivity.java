/*
 * Lets the user choose device images and hands them back as the activity result. onCreate reads
 * its options from the intent extras, loadImages fills allImages and folders once from MediaStore,
 * and the single PickerAdapter draws either the folder grid or an image grid, depending on whether
 * shownImages is null. Taps go to showImages for a folder or to onImageClick for an image, which
 * edits selectedImages and ends through returnImages. selectedImages is the only state carried
 * out, as the result extra.
 */
package com.aldabex.birthdaygreetingcardsmaker.imagepicker.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.imagepicker.model.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * In-app image picker. Lists the device images from MediaStore, by folder when "folderMode" is
 * set, and returns the chosen ones (at most "limit") as ImageItems in "selectedImages". In
 * "mode" 1 a tap returns the image at once; in mode 2 taps toggle a selection that Done returns.
 */
public class ImagePickerActivity extends AppCompatActivity {

    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTIPLE = 2;

    private boolean folderMode;
    private int mode;
    private int limit;
    private String folderTitle;
    private String imageTitle;
    private ArrayList<ImageItem> selectedImages;
    /** Folder name to its images, newest first; folders in the order their newest image comes. */
    private final LinkedHashMap<String, ArrayList<ImageItem>> folders = new LinkedHashMap<>();
    private final ArrayList<ImageItem> allImages = new ArrayList<>();
    /** The images on screen, or null while the folder list is shown. */
    private List<ImageItem> shownImages;
    private final PickerAdapter adapter = new PickerAdapter();
    private TextView titleView;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);
        Intent intent = getIntent();
        // Defaults when the caller passes nothing: folders first, multiple selection, and no
        // practical limit.
        folderMode = intent.getBooleanExtra("folderMode", true);
        mode = intent.getIntExtra("mode", MODE_MULTIPLE);
        limit = intent.getIntExtra("limit", Integer.MAX_VALUE);
        // Images the caller had already picked start selected; indexOfSelected matches them to the
        // loaded images by path.
        selectedImages = intent.getParcelableArrayListExtra("selectedImages");
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }
        folderTitle = intent.getStringExtra("folderTitle");
        imageTitle = intent.getStringExtra("imageTitle");

        titleView = findViewById(R.id.tvPickerTitle);
        emptyView = findViewById(R.id.tvPickerEmpty);
        recyclerView = findViewById(R.id.rvPicker);
        doneButton = findViewById(R.id.btnPickerDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnImages();
            }
        });
        // A single pick returns on the tap itself, so there is nothing for Done to do.
        doneButton.setVisibility(mode == MODE_SINGLE ? View.GONE : View.VISIBLE);
        // Span 2 is only a starting value; showGrid sets 2 for folders or 3 for images before the
        // grid is drawn.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);

        // Loading must come before the first show call, which reads folders or allImages; it runs
        // on the main thread inside onCreate.
        loadImages();
        if (folderMode) {
            showFolders();
        } else {
            showImages(allImages);
        }
        // Gives the Done button its count at once, which is non-zero when the intent carried a
        // preselection.
        updateDoneButton();
    }

    /** Reads every image of the external MediaStore volume, newest first, grouped by folder. */
    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            // Column 0 is DATA and column 1 is BUCKET_DISPLAY_NAME, in the order of the columns
            // array.
            while (cursor.moveToNext()) {
                ImageItem image = new ImageItem(cursor.getString(0));
                String folder = cursor.getString(1);
                if (!folders.containsKey(folder)) {
                    folders.put(folder, new ArrayList<ImageItem>());
                }
                folders.get(folder).add(image);
                allImages.add(image);
            }
        } finally {
            // Closed in finally, so an exception while reading rows does not leave the cursor
            // open.
            cursor.close();
        }
    }

    private void showFolders() {
        // null is the flag that the adapter, the Back handling and the tile click listener use to
        // tell the folder grid from an image grid.
        shownImages = null;
        titleView.setText(folderTitle);
        showGrid(2, folders.isEmpty());
    }

    private void showImages(List<ImageItem> images) {
        shownImages = images;
        titleView.setText(imageTitle);
        showGrid(3, images.isEmpty());
    }

    private void showGrid(int columns, boolean empty) {
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(columns);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // A full refresh, since both the item count and the kind of item change between folders
        // and images.
        adapter.notifyDataSetChanged();
    }

    private int indexOfSelected(ImageItem image) {
        for (int i = 0; i < selectedImages.size(); i++) {
            // Compared by path, not by object, because preselected items arrive from the Intent as
            // separate instances; a preselected "/a.jpg" and the loaded "/a.jpg" therefore match.
            if (selectedImages.get(i).getPath().equals(image.getPath())) {
                return i;
            }
        }
        return -1;
    }

    /** Toggles the image; a new pick beyond the limit is refused with a toast. */
    private void onImageClick(ImageItem image) {
        // A single pick drops any preselection and returns at once, so limit is never checked in
        // this mode.
        if (mode == MODE_SINGLE) {
            selectedImages.clear();
            selectedImages.add(image);
            returnImages();
            return;
        }
        int index = indexOfSelected(image);
        if (index >= 0) {
            selectedImages.remove(index);
        } else if (selectedImages.size() >= limit) {
            Toast.makeText(this, getString(R.string.picker_limit, limit), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedImages.add(image);
        }
        updateDoneButton();
        // Rebinds every tile so the selected markers follow the new list.
        adapter.notifyDataSetChanged();
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.picker_done, selectedImages.size()));
    }

    /** Returns the selection; with nothing selected the picker is cancelled. */
    private void returnImages() {
        // An empty selection, including one emptied by deselecting every preselected image, comes
        // back as RESULT_CANCELED with no data rather than as an empty list.
        if (selectedImages.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            // The key is the same one onCreate reads, so a returned list can be passed back in as
            // the next preselection.
            data.putParcelableArrayListExtra("selectedImages", selectedImages);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // From a folder's images Back goes up to the folder list; otherwise it cancels.
        if (folderMode && shownImages != null) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }

    private class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.Holder> {

        @Override
        public int getItemCount() {
            // The folder count while shownImages is null, otherwise the size of the image list on
            // screen.
            return shownImages != null ? shownImages.size() : folders.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(ImagePickerActivity.this).inflate(R.layout.item_picker_image, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Square tiles, one column wide; set at each bind, as tiles are reused across grids
            int columns = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            // The tile height is the screen width divided by the column count; for example, 1080
            // px over 3 columns gives 360 px tiles.
            holder.itemView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / columns;
            final ImageItem image;
            final String folder;
            if (shownImages != null) {
                // folder stays null for image tiles, which is how the click listener below chooses
                // its branch.
                folder = null;
                image = shownImages.get(position);
                holder.name.setVisibility(View.GONE);
                holder.selected.setVisibility(indexOfSelected(image) >= 0 ? View.VISIBLE : View.GONE);
            } else {
                // The position maps to the folder at that place in the map's insertion order; the
                // key list is rebuilt on each bind.
                folder = new ArrayList<>(folders.keySet()).get(position);
                // Index 0 is the folder's newest image, used as its cover; loadImages adds an
                // image to every folder it creates, so get(0) always has an element.
                image = folders.get(folder).get(0);
                holder.name.setVisibility(View.VISIBLE);
                holder.name.setText(folder + " (" + folders.get(folder).size() + ")");
                holder.selected.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage("file://" + image.getPath(), holder.thumb);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (folder == null) {
                        onImageClick(image);
                    } else {
                        // Shows the folder's own list from the map, so getItemCount and binding
                        // read that same list.
                        showImages(folders.get(folder));
                    }
                }
            });
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView thumb;
            TextView name;
            View selected;

            Holder(View v) {
                super(v);
                thumb = v.findViewById(R.id.ivPickerThumb);
                name = v.findViewById(R.id.tvPickerName);
                selected = v.findViewById(R.id.vPickerSelected);
            }
        }
    }
}
