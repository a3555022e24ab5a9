/*
 * Shows a list of image paths as thumbnails, each with a drag handle whose touch events go to a
 * listener supplied from outside. The thumbnail size is fixed per adapter at construction and
 * written into each new holder's ImageView layout params. Paths load through the Glide-style
 * ImageLoader, with a 0.1 thumbnail pass first.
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

public class PhotoAdapter extends LoadingAdapter<String> {

    private int thumbSize;
    /**
     * Stays null until setDragListener is called; rows bound before then keep a null touch
     * listener until they are rebound.
     */
    private View.OnTouchListener dragListener;

    public PhotoAdapter(Context context, int thumbSize, ArrayList<String> data) {
        super(context, data);
        this.thumbSize = thumbSize;
    }

    /**
     * Affects only rows bound after this call. Rows already on screen keep their old listener
     * until they are rebound.
     */
    public void setDragListener(View.OnTouchListener listener) {
        this.dragListener = listener;
    }

    @Override
    public ItemAdapter.ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.image_photo_item, parent, false);
        // thumbSize goes to the holder because the layout params are set once per created view,
        // not on each bind.
        return new PhotoViewHolder(view, thumbSize);
    }

    @Override
    public void bindDefaultItem(RecyclerView.ViewHolder holder, int position) {
        String path = (String) getItem(position);
        if (path == null || !(holder instanceof PhotoViewHolder)) return;
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        com.aldaren.slideshow.videomaker.glide.ImageLoader.with(getContext())
                .asDrawable()
                .thumbnail(0.1f)
                .load(path)
                .apply(com.aldaren.slideshow.videomaker.glide.GlideOptions.thumbnailOptions())
                .apply(com.aldaren.slideshow.videomaker.glide.GlideOptions.photoThumbOptions())
                .into(photoViewHolder.thumb);
        // Forced visible on every bind, whatever the handle's state in the inflated layout.
        photoViewHolder.dragHandle.setVisibility(View.VISIBLE);
        photoViewHolder.dragHandle.setOnTouchListener(dragListener);
    }

    private static class PhotoViewHolder extends ItemAdapter.ItemViewHolder {

        private ImageView thumb;
        private View dragHandle;

        PhotoViewHolder(View itemView, int thumbSize) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            dragHandle = itemView.findViewById(R.id.image_drag);
            // A size of 0 or less keeps the layout's own dimensions. A size of 240 sets both width
            // and height to 240 px, giving a square image.
            if (thumbSize > 0) {
                thumb.getLayoutParams().width = thumbSize;
                thumb.getLayoutParams().height = thumbSize;
            }
        }

    }

}
