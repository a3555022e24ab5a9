/*
 * Shows a horizontal row of tool buttons, each an icon and a title, and reports taps with button
 * type 1. Nothing shows until setupTools runs: it inflates the layout, builds the tool list and
 * attaches ToolAdapter. The adapter tints the selected tool with the primary color and the rest
 * with the second color, and sets each item view's id to its icon resource, so the listener
 * receives that id rather than a position.
 */
package com.aldaren.slideshow.videomaker.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.R;

import java.util.ArrayList;

public class NavigationToolView extends LinearLayout {
    /**
     * Starts at 0, so the first tool, photo, is tinted as selected before any tap.
     */
    private int selectedIndex;
    /**
     * Kept from the constructor for inflating the layout and reading titles in setupTools.
     */
    private Context context;
    private ToolAdapter adapter;
    private ArrayList<ToolItem> items;
    private OnNavigationItemListener navigationListener;

    public NavigationToolView(Context context) {
        this(context, null);
    }

    public NavigationToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public NavigationToolView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Drops the listener and the tool list; getItemCount then returns 0.
     */
    public void clear() {
        this.navigationListener = null;
        if (items != null) {
            items.clear();
            items = null;
        }
    }


    /**
     * The order of adds fixes the positions: without the effect tool there are six, photo, filter,
     * theme, music, duration and ad at positions 0 to 5; with showEffect the effect tool takes
     * position 3 and music through ad move to 4 through 6.
     */
    public void setupTools(boolean showEffect) {
        inflate(context, R.layout.navigation_tool_view, this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        items = new ArrayList<>();
        items.add(new ToolItem(R.drawable.ic_photo_editor_48dp, context.getString(R.string.navigation_text_photo)));
        items.add(new ToolItem(R.drawable.ic_photo_filter_48dp, context.getString(R.string.navigation_text_filter)));
        items.add(new ToolItem(R.drawable.ic_photo_frame_48dp, context.getString(R.string.navigation_text_theme)));

        if (showEffect) {
            items.add(new ToolItem(R.drawable.ic_video_effect_48dp, context.getString(R.string.navigation_text_effect)));
        }

        items.add(new ToolItem(R.drawable.ic_play_music_48dp, context.getString(R.string.navigation_text_music)));
        items.add(new ToolItem(R.drawable.ic_stop_watch_48dp, context.getString(R.string.navigation_text_duration)));
        items.add(new ToolItem(R.drawable.ic_advertising_48dp, context.getString(R.string.navigation_text_ad)));

        adapter = new ToolAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setOnNavigationItemListener(OnNavigationItemListener listener) {
        this.navigationListener = listener;
    }


    private class ToolItem {
        private int iconRes;
        private String title;

        ToolItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    private static class ToolViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        ToolViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.title);
        }
    }

    private class ToolAdapter extends RecyclerView.Adapter<ToolViewHolder> {
        /**
         * Both tints are read when the adapter is created in setupTools.
         */
        private ColorStateList selectedColor = ContextCompat.getColorStateList(getContext(), R.color.colorPrimary);
        private ColorStateList normalColor = ContextCompat.getColorStateList(getContext(), R.color.colorSecond);

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        ToolViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_action_item, parent, false);
            return new ToolViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ToolViewHolder holder, int position) {
            bindItem(holder, position);
        }

        void bindItem(final ToolViewHolder holder, int position) {
            if (items != null && position < items.size()) {
                final ToolItem item = items.get(position);
                if (item != null) {
                    holder.title.setText(item.title);
                    holder.icon.setImageResource(item.iconRes);
                    // Every other row is reset to the normal tint because recycled holders keep
                    // whatever tint they last had.
                    if (selectedIndex == position) {
                        ImageViewCompat.setImageTintList(holder.icon, selectedColor);
                    } else {
                        ImageViewCompat.setImageTintList(holder.icon, normalColor);
                    }

                    holder.itemView.setSelected(selectedIndex == position);
                    // The click below reports view.getId(), so a listener compares the value it
                    // gets against the drawable ids, such as ic_play_music_48dp for the music
                    // tool.
                    holder.itemView.setId(item.iconRes);

                    // TouchFeedback shrinks the item while pressed and calls this listener on a
                    // release that stays inside the item's bounds.
                    TouchFeedback.setupTouchFeedback(holder.itemView, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Duration and ad items do not take the selection
                            boolean isChangeSelect = item.iconRes != R.drawable.ic_stop_watch_48dp && item.iconRes != R.drawable.ic_advertising_48dp;
                            if (isChangeSelect) {
                                notifyItemChanged(selectedIndex);
                                // getAdapterPosition is read at click time because the position
                                // bound here may be stale.
                                selectedIndex = holder.getAdapterPosition();
                                notifyItemChanged(selectedIndex);
                            }

                            if (navigationListener != null) {
                                // Called for every tool, including duration and ad, which leave
                                // the highlight where it was.
                                navigationListener.onItemSelected(1, view.getId());
                            }
                        }
                    });
                }
            }
        }
    }
}
