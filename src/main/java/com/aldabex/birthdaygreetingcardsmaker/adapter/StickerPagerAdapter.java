/*
 * Pages through sticker groups in a ViewPager. Each page shows one group's sticker names in a
 * four-column grid driven by a StickerAdapter. A tap on a page maps the position in that page's
 * list back to the sticker name and passes it to the OnStickerSelectedListener, if one is set.
 * Pages are inflated on demand in instantiateItem and removed from the container in destroyItem.
 */
package com.aldabex.birthdaygreetingcardsmaker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.aldabex.birthdaygreetingcardsmaker.R;
import com.aldabex.birthdaygreetingcardsmaker.util.SpacingDecoration;
import com.aldabex.birthdaygreetingcardsmaker.model.StickerGroup;

import java.util.ArrayList;

public class StickerPagerAdapter extends PagerAdapter {

    private Activity activity;
    private StickerGroup stickers;
    private OnStickerSelectedListener listener;
    private View toastView;

    public StickerPagerAdapter(Activity activity, StickerGroup listStickers) {
        this.activity = activity;
        this.stickers = listStickers;
        toastView = activity.getLayoutInflater().inflate(R.layout.custom_toast_text, activity.findViewById(R.id.custom_toast_layout));
    }

    @Override
    public int getCount() {
        // One page per Sticker entry in the group.
        return stickers.getSticker().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the inflated root view itself, so an identity check matches a page to
        // its view. The cast expects that root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.fragment_cards_content, container, false);
        final RecyclerView rv = viewLayout.findViewById(R.id.recyclerView);

        // instantiateItem must add the page view to the container itself before returning it as
        // the page object.
        container.addView(viewLayout);
        int spans = 4;
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spans);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv.setLayoutManager(layoutManager);
        // Spacing for the four-column grid. A new decoration is made for each page because every
        // page has its own RecyclerView.
        RecyclerView.ItemDecoration itemDecoration = new SpacingDecoration(spans, activity.getResources().getDimensionPixelSize(R.dimen.size_text_05), true);
        rv.addItemDecoration(itemDecoration);

        // The names are copied into a new list for the adapter, while a click still reads the name
        // from the group's own array at the tapped position.
        ArrayList<String> stickerList = new ArrayList<>();
        final StickerGroup.Sticker sticker = stickers.getSticker().get(position);
        for (int index = 0; index < sticker.getArray().size(); index++) {
            stickerList.add(sticker.getArray().get(index));
        }
        StickerAdapter adapter = new StickerAdapter(activity, stickerList);
        adapter.setListener(new StickerAdapter.StickerListener() {
            @Override
            public void onStickerClick(int pos) {
                // The listener is read when a sticker is tapped, so setting it after pages exist
                // still takes effect. With no listener set, taps do nothing.
                if (listener != null) {
                    listener.onStickerSelected(sticker.getArray().get(pos));
                }
            }
        });
        rv.setAdapter(adapter);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, since that view is the page object.
        container.removeView((View) object);
    }

    public interface OnStickerSelectedListener {
        void onStickerSelected(String stickerName);
    }

    public void setListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }
}
