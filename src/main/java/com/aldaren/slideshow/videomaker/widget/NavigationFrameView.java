/*
 * Shows a horizontal strip of frame thumbnails built from the app's frame configuration, with a
 * fixed first entry at position 0 that has no URL. The caller supplies an Activity, through the
 * constructor context or setActivity, and then calls showTabView, which adds one FrameTabView to
 * the inner container. That tab view reads the configuration into itemConfig in loadItems and
 * builds the RecyclerView with ThumbAdapter in showList. The adapter and the URL getters share
 * itemConfig and selectedIndex, and a tapped thumbnail reports its position to the
 * OnNavigationItemListener.
 */
package com.aldaren.slideshow.videomaker.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.activity.ActivityMainMenu;
import com.aldaren.slideshow.videomaker.glide.GlideOptions;
import com.aldaren.slideshow.videomaker.glide.ImageLoader;
import com.aldaren.slideshow.videomaker.tabview.AbstractTabView;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.EffectList;

public class NavigationFrameView extends LinearLayout {
    private LinearLayout container;
    private Activity activity;
    private RecyclerView recyclerView;
    private ThumbAdapter adapter;
    /**
     * Starts at -1, which matches no adapter position, so no thumbnail shows as selected until the
     * first tap.
     */
    private int selectedIndex = -1;
    /**
     * Set only in loadItems; while it is null the adapter reports zero items and both URL getters
     * return an empty string.
     */
    private EffectList itemConfig;
    private OnNavigationItemListener navigationListener;

    public NavigationFrameView(Context context) {
        this(context, null);
    }

    public NavigationFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupContainer(context);
    }

    private void setupContainer(Context context) {
        // A non-Activity context leaves activity null, so setActivity must supply one before
        // showTabView.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        container = new LinearLayout(context);
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.setOrientation(VERTICAL);
        addView(container);
    }

    public void clearReferences() {
        navigationListener = null;
        container = null;
        adapter = null;
        recyclerView = null;
    }

    /**
     * Only fills a missing activity; an Activity already taken from the constructor context is
     * kept.
     */
    public void setActivity(Activity act) {
        if (activity == null) {
            activity = act;
        }
    }

    public void setOnNavigationItemListener(OnNavigationItemListener listener) {
        this.navigationListener = listener;
    }

    public void showTabView() {
        if (activity == null) {
            throw new NullPointerException("activity is null. Call method setActivity() before use this method");
        }
        // Keeps a repeated showTabView call from adding a second tab view.
        if (container.getChildCount() == 0) {
            FrameTabView tabView = new FrameTabView(activity);
            container.addView(tabView);
        }
    }

    /**
     * Index 0 is the entry with no image and gives null. Other indexes fill the image format with
     * the index as a string, so index 2 passes "2" to String.format; with no configuration loaded
     * the result is an empty string.
     */
    public String getImageUrl(int index) {
        if (index == 0) {
            return null;
        }
        return itemConfig == null ? "" : String.format(itemConfig.getImageFormat(), String.valueOf(index));
    }

    /**
     * Same index rules as getImageUrl but with the thumb format; ThumbAdapter calls it for each
     * position above 0.
     */
    public String getThumbUrl(int index) {
        if (index == 0) {
            return null;
        }
        return itemConfig == null ? "" : String.format(itemConfig.getThumbFormat(), String.valueOf(index));
    }


    /**
     * Reads the frame configuration and builds the thumbnail strip when a list is shown; getData
     * is inherited from AbstractTabView.
     */
    private class FrameTabView extends AbstractTabView<Object> {
        FrameTabView(Activity activity) {
            super(activity);
            getData();
        }

        @Override
        protected ArrayList<Object> loadItems() {
            // A missing configuration or a missing frame section gives null instead of a list.
            AppConfig appConfig = ActivityMainMenu.loadHome(activity);
            if (appConfig == null || appConfig.getFrame() == null) {
                return null;
            }

            // Stored before the checks below, so the adapter and URL getters see this
            // configuration even when this method then returns null.
            itemConfig = appConfig.getFrame();
            // A zero or negative count, or an empty image or thumb format, yields no list.
            if (itemConfig.getCount() <= 0 || TextUtils.isEmpty(itemConfig.getImageFormat())
                    || TextUtils.isEmpty(itemConfig.getThumbFormat())) {
                return null;
            }

            // The single placeholder only makes the list non-empty; the thumbnails come from
            // itemConfig's count, not from this list.
            ArrayList<Object> list = new ArrayList<>();
            list.add(new Object());
            return list;
        }

        @Override
        protected void showList(ArrayList<Object> items) {
            super.showList(items);

            recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);

            adapter = new ThumbAdapter();
            recyclerView.setAdapter(adapter);

            setGravity(Gravity.TOP);
            addView(recyclerView);
        }
    }

    private static class ThumbViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;

        ThumbViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter<ThumbViewHolder> {
        @Override
        public int getItemCount() {
            // One slot more than the configured count, for the entry at position 0: a count of 5
            // gives 6 items, positions 0 to 5, and positions 1 to 5 map to frame indexes 1 to 5.
            return itemConfig == null ? 0 : itemConfig.getCount() + 1;
        }

        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        ThumbViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_layout_item, parent, false);
            return new ThumbViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ThumbViewHolder holder, int position) {
            bindItem(holder, position);
        }

        void bindItem(final ThumbViewHolder holder, int position) {
            // Position 0 shows the fixed drawable. Every other position loads the thumb URL
            // as the image source; getThumbUrl returns null only for index 0.
            Object thumb = position == 0 ? R.drawable.ic_none_photo : getThumbUrl(position);
            if (thumb != null) {
                ImageLoader.with(getContext().getApplicationContext())
                        .asBitmap()
                        .load(thumb)
                        .apply(GlideOptions.cacheOptions())
                        .into(holder.thumb);
            }
            holder.itemView.setSelected(selectedIndex == position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rebinds the old and the new selected rows so both redraw their selected
                    // state; getAdapterPosition is read at click time because the position bound
                    // earlier may be stale.
                    notifyItemChanged(selectedIndex);
                    selectedIndex = holder.getAdapterPosition();
                    notifyItemChanged(selectedIndex);

                    if (navigationListener != null) {
                        // Type 3 marks the frame strip; the tool and photo views in this package
                        // report 1 and 2.
                        navigationListener.onItemSelected(3, holder.getAdapterPosition());
                    }
                }
            });
        }
    }
}
