/*
 * Shows LabelledItems as photo thumbnails and highlights those whose value appears in a
 * caller-supplied list of selected paths. The list is kept by reference and never modified here.
 * The caller changes selection by editing that list and having the rows rebound. Thumbnails load
 * from each item's value through the Glide-style ImageLoader.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldaren.slideshow.videomaker.R;

import java.util.ArrayList;

public class SelectablePhotoAdapter extends LoadingAdapter<LabelledItem> {

    private int thumbSize;
    /**
     * Must be non-null, because bindDefaultItem calls contains on it for every row.
     */
    private ArrayList<String> selectedPaths;

    public SelectablePhotoAdapter(
            Context context,
            int thumbSize,
            ArrayList<String> selected) {
        super(context);
        this.thumbSize = thumbSize;
        this.selectedPaths = selected;
    }

    @Override
    public ItemAdapter.ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Reuses the image_photo_item layout that PhotoAdapter inflates. This adapter uses the
        // layout's highlight view, and only looks up the drag handle.
        View view = inflater.inflate(R.layout.image_photo_item, parent, false);
        return new SelectablePhotoViewHolder(view, thumbSize);
    }

    @Override
    public void bindDefaultItem(RecyclerView.ViewHolder holder, int position) {
        LabelledItem item = (LabelledItem) getItem(position);
        if (item == null || !(holder instanceof SelectablePhotoViewHolder)) return;
        SelectablePhotoViewHolder photoViewHolder = (SelectablePhotoViewHolder) holder;
        // Matches by String equals: with selected ["/a.jpg"], only the item whose value is
        // "/a.jpg" is highlighted. Each bind scans the list linearly.
        boolean selected = selectedPaths.contains(item.getValue());
        // Set in both directions so that a recycled holder highlighted for an earlier item is
        // cleared. GONE also removes the view from layout.
        photoViewHolder.highlightView.setVisibility(selected ? View.VISIBLE : View.GONE);
        com.aldaren.slideshow.videomaker.glide.ImageLoader.with(getContext())
                .asDrawable()
                .thumbnail(0.1f)
                .load(item.getValue())
                .apply(com.aldaren.slideshow.videomaker.glide.GlideOptions.thumbnailOptions())
                .apply(com.aldaren.slideshow.videomaker.glide.GlideOptions.photoThumbOptions())
                .into(photoViewHolder.thumb);
    }

    private static class SelectablePhotoViewHolder extends ItemAdapter.ItemViewHolder {

        private ImageView thumb;
        private View highlightView;
        private View dragHandle;

        SelectablePhotoViewHolder(View itemView, int thumbSize) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            highlightView = itemView.findViewById(R.id.highlight);
            dragHandle = itemView.findViewById(R.id.image_drag);
            // The highlight gets the same size as the thumbnail so it covers the same square. A
            // size of 0 or less keeps the layout sizes for both.
            if (thumbSize > 0) {
                thumb.getLayoutParams().width = thumbSize;
                thumb.getLayoutParams().height = thumbSize;
                highlightView.getLayoutParams().width = thumbSize;
                highlightView.getLayoutParams().height = thumbSize;
            }
        }

    }

}
