/*
 * Shows the chosen photos as a horizontal strip of thumbnails followed by one extra slot that
 * loads the add-photo drawable. setPhotos points the view at the caller's path list and rebinds,
 * PhotoAdapter draws each path at the size set by setScreenSize, and selection goes through
 * setSelectedIndex, which moves the highlight, scrolls to it and can report the index with button
 * type 2. Each photo slot can show an edit button that hands the path and its position to
 * OnImageEditListener.
 */
package com.aldaren.slideshow.videomaker.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.glide.GlideOptions;
import com.aldaren.slideshow.videomaker.glide.ImageLoader;

import java.util.ArrayList;

public class NavigationPhotoView extends LinearLayout {
    private ArrayList<String> photoPaths;
    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    /**
     * Starts at 0, so the first photo is highlighted before any tap.
     */
    private int selectedIndex;
    private OnNavigationItemListener navigationListener;
    private OnImageEditListener imageEditListener;

    /**
     * Size passed to GlideOptions.sizeOf until setScreenSize changes it; rows already bound keep
     * the old size until they are rebound, for example through refresh.
     */
    private int screenWidth = 320;
    private int screenHeight = 320;
    private boolean showEditIcon;

    public NavigationPhotoView(Context context) {
        this(context, null);
    }

    public NavigationPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        addView(recyclerView);

        adapter = new PhotoAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The list is cleared in place. setPhotos stores the caller's list by reference, so the
     * caller's list empties too. The selection goes back to the first slot.
     */
    public void clear() {
        navigationListener = null;
        imageEditListener = null;
        if (photoPaths != null) {
            photoPaths.clear();
            selectedIndex = 0;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null or empty lists are ignored and the previous list stays shown. The list is kept by
     * reference, so later changes by the caller appear after the next rebind.
     */
    public void setPhotos(ArrayList<String> paths, boolean showEditIcon) {
        if (paths != null && !paths.isEmpty()) {
            this.photoPaths = paths;
            this.showEditIcon = showEditIcon;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as the two-argument form but leaves showEditIcon as it was.
     */
    public void setPhotos(ArrayList<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            this.photoPaths = paths;
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnNavigationItemListener(OnNavigationItemListener listener) {
        this.navigationListener = listener;
    }

    public void setOnImageEditorListener(OnImageEditListener listener) {
        this.imageEditListener = listener;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }


    /**
     * Get photo path by position
     *
     * @param index index of photo
     * @return photo path if index is valid, otherwise null will be returned
     */
    public String getPhoto(int index) {
        return isValidIndex(index) ? photoPaths.get(index) : null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Moves the highlight without calling the navigation listener.
     */
    public void selectPhoto(int index) {
        setSelectedIndex(index, false);
    }

    /**
     * An index outside the list leaves the highlight unchanged, yet with callNotify it still
     * reports -1. With three photos, tapping the add slot at position 3 fails isValidIndex, so the
     * listener gets onItemSelected(2, -1).
     */
    public void setSelectedIndex(int index, boolean callNotify) {
        boolean isValid = isValidIndex(index);

        if ((adapter != null) && isValid) {
            // Notifying the old index before it is overwritten rebinds that row without its
            // highlight.
            adapter.notifyItemChanged(selectedIndex);

            selectedIndex = index;
            adapter.notifyItemChanged(selectedIndex);

            recyclerView.scrollToPosition(selectedIndex);
        }

        if (navigationListener != null && callNotify) {
            navigationListener.onItemSelected(2, isValid ? selectedIndex : -1);
        }
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isValidIndex(int index) {
        return !(photoPaths == null || index < 0 || index >= photoPaths.size());
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView thumb;
        private ImageView editButton;

        PhotoViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            editButton = itemView.findViewById(R.id.image_edit);
        }
    }


    private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        @Override
        public int getItemCount() {
            // One more than the photo count for the trailing add slot; with no list there are no
            // slots at all, not even the add slot.
            return photoPaths == null ? 0 : photoPaths.size() + 1;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        PhotoViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.navigation_photo_item, parent, false);
            return new PhotoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            bindItem(holder, position);
        }

        void bindItem(final PhotoViewHolder holder, int position) {
            Object thumb;

            // Positions past the last path are the add slot, which always hides the edit button.
            if (photoPaths != null && position < photoPaths.size()) {
                thumb = photoPaths.get(position);
                holder.editButton.setVisibility(showEditIcon ? View.VISIBLE : View.GONE);
            } else {
                thumb = R.drawable.ic_add_photo;
                holder.editButton.setVisibility(View.GONE);
            }

            ImageLoader.with(getContext().getApplicationContext())
                    .asDrawable()
                    .load(thumb)
                    .apply(GlideOptions.sizeOf(screenWidth, screenHeight))
                    .apply(GlideOptions.photoThumbOptions())
                    .into(holder.thumb);

            holder.itemView.setSelected(selectedIndex == position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedIndex(holder.getAdapterPosition(), true);
                }
            });

            // Captured for the edit click; on the add slot it holds the drawable id, an Integer,
            // so the String check below makes that click do nothing.
            final Object photo = thumb;
            TouchFeedback.setupTouchFeedback(holder.editButton, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageEditListener == null || !(photo instanceof String)) {
                        return;
                    }
                    imageEditListener.onImageEdit((String) photo, holder.getAdapterPosition());
                }
            });
        }
    }

    public interface OnImageEditListener {
        void onImageEdit(String photoPath, int index);
    }
}
