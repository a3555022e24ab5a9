/*
 * Hosts a horizontal strip of selectable effect thumbnails inside an inflated container.
 * showTabView adds one EffectTabView, whose loadItems reads the effect list from the app config
 * into the outer effectList. showList then attaches a RecyclerView, and its adapter derives every
 * thumbnail URL from that list's thumb format. Item 0 is a fixed "none" entry, and taps update the
 * shared selectedPosition and notify OnNavigationItemListener.
 */
package com.aldaren.slideshow.videomaker.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class NavigationEffectView extends LinearLayout {

    private Activity activity;
    private EffectList effectList;
    private RecyclerView recyclerView;
    private EffectAdapter adapter;
    /**
     * Adapter position of the highlighted item; -1 means nothing has been selected yet.
     */
    private int selectedPosition = -1;
    private LinearLayout contentContainer;
    private OnNavigationItemListener itemListener;

    public NavigationEffectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    public NavigationEffectView(@NonNull Context context) {
        this(context, null);
    }

    public NavigationEffectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * An Activity context is kept so showTabView works without a call to setActivity.
     */
    private void setupViews(@NonNull Context context) {
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        inflate(context, R.layout.navigation_filter_view, this);

        contentContainer = findViewById(R.id.content_view);
    }

    /**
     * Drops the listener and view references but keeps effectList; showTabView must not be called
     * afterwards, because contentContainer is then null.
     */
    public void clearReferences() {
        itemListener = null;
        contentContainer = null;
        adapter = null;
        recyclerView = null;
    }

    /**
     * Only the first activity is kept, including one taken from the constructing context.
     */
    public void setActivity(Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
        }
    }

    public void setOnNavigationItemListener(OnNavigationItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Requires an activity; the tab view is added only while the container is empty, so repeated
     * calls don't stack copies.
     */
    public void showTabView() {
        if (activity == null) {
            throw new NullPointerException("activity is null. Call method setActivity() before use this method");
        }
        if (contentContainer.getChildCount() == 0) {
            contentContainer.addView(new EffectTabView(activity));
        }
    }

    /**
     * Position 0 is the "none" entry and has no URL; with no list loaded the result is an empty
     * string, otherwise String.valueOf(position) is substituted into the image format.
     */
    public String getImageUrl(int position) {
        if (position == 0) {
            return null;
        }
        return effectList == null ? "" : String.format(effectList.getImageFormat(), String.valueOf(position));
    }

    /**
     * Same rule with the thumb format, which the adapter uses for each item after position 0.
     */
    public String getThumbUrl(int position) {
        if (position == 0) {
            return null;
        }
        return effectList == null ? "" : String.format(effectList.getThumbFormat(), String.valueOf(position));
    }

    private class EffectAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public void onBindViewHolder(@NonNull final ItemHolder holder, final int position) {
            bindItemHolder(holder, position);
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // One extra item for the leading "none" entry: a list of 3 effects gives 4 items, with
            // positions 1 to 3 mapped to formatted URLs.
            return effectList == null ? 0 : (effectList.getCount() + 1);
        }

        public ItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(getContext()).inflate(R.layout.navigation_layout_item, parent, false));
        }

        public void bindItemHolder(@NonNull final ItemHolder holder, final int position) {
            // Position 0 loads the none drawable and later positions their formatted thumb URL,
            // both through the app's image loader with its cache options.
            Object data = position == 0 ? R.drawable.ic_none_photo : getThumbUrl(position);

            if (data != null) {
                ImageLoader.with(getContext().getApplicationContext())
                        .asBitmap().load(data)
                        .apply(GlideOptions.cacheOptions())
                        .into(holder.thumbView);
            }

            // The highlight comes from the shared field, so a recycled row shows the right state
            // when rebound.
            holder.itemView.setSelected(selectedPosition == position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old row is notified before the field changes so it redraws unselected,
                    // then the new row redraws selected; getAdapterPosition is read at click time
                    // because the bound position can be stale.
                    EffectAdapter.this.notifyItemChanged(selectedPosition);

                    selectedPosition = holder.getAdapterPosition();
                    EffectAdapter.this.notifyItemChanged(selectedPosition);

                    if (itemListener != null) {
                        // The first argument is fixed at 6 for this view; the second is the tapped
                        // position, where 0 is the none entry.
                        itemListener.onItemSelected(6, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;

        ItemHolder(@NonNull View view) {
            super(view);
            thumbView = view.findViewById(R.id.image_thumb);
        }
    }

    private class EffectTabView extends AbstractTabView<Object> {

        EffectTabView(Activity activity) {
            super(activity);
            getData();
        }

        @Override
        protected ArrayList<Object> loadItems() {
            // Sets effectList as a side effect, then returns a one-element placeholder list only
            // when the config holds an effect list with a positive count and both formats
            // non-empty, otherwise null; the placeholder carries no data, because the adapter
            // reads effectList directly.
            AppConfig home = ActivityMainMenu.loadHome(activity);
            if (home != null) {
                if (home.getEffect() != null) {
                    effectList = home.getEffect();
                    if (effectList.getCount() > 0 && !TextUtils.isEmpty(effectList.getImageFormat()) && !TextUtils.isEmpty(effectList.getThumbFormat())) {
                        ArrayList<Object> effects = new ArrayList<>();
                        effects.add(new Object());
                        return effects;
                    }
                }
            }
            return null;
        }

        @Override
        protected void showList(ArrayList<Object> data) {
            super.showList(data);

            // Each call builds a new horizontal RecyclerView with a fresh adapter and adds it,
            // top-aligned, to this tab view; the outer recyclerView and adapter fields point at
            // the latest one.
            recyclerView = new RecyclerView(activity);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setHasFixedSize(true);
            adapter = new EffectAdapter();
            recyclerView.setAdapter(adapter);

            setGravity(Gravity.TOP);
            addView(recyclerView);
        }
    }
}
