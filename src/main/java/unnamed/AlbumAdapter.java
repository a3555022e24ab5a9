/*
 * Displays album entries in a RecyclerView. Each row is inflated from image_album_item and filled
 * with a LabelledItem's label and extra text. The row's thumbnail is loaded through the
 * Glide-style ImageLoader from the item's value. LoadingAdapter calls the two overrides here and
 * supplies getItem and getContext.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.R;

public class AlbumAdapter extends LoadingAdapter<LabelledItem> {

    public AlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public ItemAdapter.ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself, while parent still supplies
        // the layout params.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.image_album_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void bindDefaultItem(final RecyclerView.ViewHolder holder, int position) {
        LabelledItem item = (LabelledItem) getItem(position);
        // A null item, or a holder that was not built by createDefaultHolder, leaves the row
        // untouched instead of failing the cast below.
        if (item == null || !(holder instanceof AlbumViewHolder)) return;
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
        albumViewHolder.titleView.setText(item.getLabel());
        albumViewHolder.descView.setText(item.getExtra());
        // The application context ties the image request to the app rather than to the hosting
        // screen. thumbnail(0.1f) shows a tenth-size image first while the full bitmap loads.
        com.aldaren.slideshow.videomaker.glide.ImageLoader.with(getContext().getApplicationContext())
                .asBitmap()
                .thumbnail(0.1f)
                .load(item.getValue())
                .apply(com.aldaren.slideshow.videomaker.glide.GlideOptions.thumbnailOptions())
                .apply(com.aldaren.slideshow.videomaker.glide.GlideOptions.cacheOptions())
                .into(albumViewHolder.thumb);
    }

    private static class AlbumViewHolder extends ItemAdapter.ItemViewHolder {

        private ImageView thumb;
        private TextView titleView;
        private TextView descView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.desc);
        }

    }

}
