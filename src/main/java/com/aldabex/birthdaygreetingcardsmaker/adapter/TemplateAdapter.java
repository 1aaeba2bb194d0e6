/*
 * Lists a category's templates as thumbnail tiles, loaded with Universal Image Loader and marked
 * with a badge when the entry is an ad. Each holder's tile size is computed once, from the screen
 * width, the category's column count and the category's width-to-height ratio. Tapping an ad entry
 * opens its URL and records a promo click. Tapping a regular template starts ActivityEdit with the
 * template id and card URL, but only while the application reports a network connection. The same
 * class serves the home screen's horizontal rows when it is built with home set to true.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.aldabex.birthdaygreetingcardsmaker.ActivityEdit;
import com.aldabex.birthdaygreetingcardsmaker.ActivityHome;
import com.aldabex.birthdaygreetingcardsmaker.AdsApplication;
import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.model.TemplateData.TemplateCategory;

import common.promo.api.PromoTracker;
import common.util.FileHelper;

public class TemplateAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private TemplateCategory category;
    /**
     * Used here for the screen size in pixels.
     */
    private FileHelper screenUtil;
    /**
     * Tiles use the horizontal column count only when this is true and the host's class is exactly
     * ActivityHome.
     */
    private boolean homeMode = false;

    public TemplateAdapter(Activity activity, TemplateCategory category, boolean home) {
        this.activity = activity;
        this.category = category;
        this.homeMode = home;
        screenUtil = new FileHelper(activity);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the category has no template list, so such a category shows no tiles.
        return category.getTemplates() != null ? category.getTemplates().size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTemplateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTemplate((TemplateViewHolder) holder, position);
    }

    /**
     * Thumbnails are cached in memory and on disk, decoded as ARGB_8888 with EXIF orientation
     * applied, and show a folder placeholder while loading.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(false)
            .considerExifParams(true)
            .showImageOnLoading(R.drawable.folder_placeholder)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    public void bindTemplate(TemplateViewHolder holder, int pos) {
        // Visibility is set in both branches because holders are reused. Setting only VISIBLE
        // would leave the badge on a recycled tile that now shows a non-ad template.
        if (category.getTemplates().get(pos).isAd()) {
            holder.adBadge.setVisibility(View.VISIBLE);
        } else {
            holder.adBadge.setVisibility(View.GONE);
        }
        ImageLoader.getInstance().displayImage(category.getTemplates().get(pos).getThumb(), holder.thumbnail, imageOptions);
    }

    public TemplateViewHolder createTemplateHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.item_layout, parent, false);

        // item width from the screen width and the category's column count, keeping the template's aspect ratio
        int itemWidth = screenUtil.getScreenSize()[0] / category.getGrid() - screenUtil.getScreenSize()[0] / 50;
        // The check compares the exact class, so a subclass of ActivityHome would keep the regular
        // grid sizing.
        if (activity.getClass() == ActivityHome.class && homeMode) {
            itemWidth = (int) (screenUtil.getScreenSize()[0] / category.getGrid_hor()) - screenUtil.getScreenSize()[0] / 50;
        }
        // Keeps the category's aspect ratio. With a 1000 x 1400 category and a 519 px tile, height
        // = 1400*519/1000 = 726 px, truncated.
        int itemHeight = category.getHeight() * itemWidth / category.getWidth();
        v.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

        return new TemplateViewHolder(v);
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView thumbnail;
        RelativeLayout container;
        ImageView adBadge;

        TemplateViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            container = itemView.findViewById(R.id.rl_layout);
            adBadge = itemView.findViewById(R.id.ivAdBadge);
            container.setOnClickListener(this);
        }

        /**
         * The template is looked up by the holder's adapter position at the moment of the click,
         * not the position it was bound at.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_layout:
                    TemplateCategory.Template template = category.getTemplates().get(getAdapterPosition());
                    if (template.isAd()) {
                        new FileHelper(activity).openUrl(template.getAdurl());
                        PromoTracker tracker = new PromoTracker(activity);
                        // The tracker gets this app's package name and the ad URL with the store
                        // details-page prefix removed, which leaves the advertised app's id when
                        // the URL has that form.
                        tracker.trackClick(activity.getPackageName(), template.getAdurl().replace("https://play.google.com/store/apps/details?id=", ""));
                    } else {
                        Intent intent = new Intent(activity, ActivityEdit.class);
                        intent.putExtra("IMAGE", "TEMPLATES");
                        intent.putExtra("TEMPLATEID", template.getId());
                        intent.putExtra("CARDURL", template.getCardurl());

                        // Editing needs the network: without a connection a short "No internet"
                        // toast is shown and no screen is opened.
                        AdsApplication application = (AdsApplication) activity.getApplication();
                        if (application.isNetworkAvailable()) {
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, "No internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

}
