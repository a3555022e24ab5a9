/*
 * Lists cached video files. Each row shows the file name, the item's URL and its title, a
 * thumbnail loaded from the file through the Glide-style ImageLoader, and share and delete
 * buttons. Both buttons report to the same onItemClick, which does nothing here. An overriding
 * subclass tells the two actions apart by the clicked view and also gets the row's current adapter
 * position.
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

import java.util.ArrayList;

public class VideoAlbumAdapter extends LoadingAdapter<CachedFile> {

    protected VideoAlbumAdapter(Context context, ArrayList<CachedFile> data) {
        super(context, data);
    }

    @Override
    public ItemAdapter.ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.video_album_item, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void bindDefaultItem(final RecyclerView.ViewHolder holder, int position) {
        final CachedFile item = (CachedFile) getItem(position);
        if (item == null || !(holder instanceof VideoViewHolder)) return;
        VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
        // getFile must return non-null here, since its name is read without a check.
        videoViewHolder.title.setText(item.getFile().getName());
        videoViewHolder.desc.setText(item.getUrl());
        videoViewHolder.secondaryDesc.setText(item.getTitle());
        // The application context keeps the request independent of the hosting screen. The image
        // loads from the local file, with a tenth-size thumbnail shown first.
        com.aldaren.slideshow.videomaker.glide.ImageLoader.with(getContext().getApplicationContext())
                .asBitmap()
                .thumbnail(0.1f)
                .load(item.getFile())
                .apply(com.aldaren.slideshow.videomaker.glide.GlideOptions.thumbnailOptions())
                .apply(com.aldaren.slideshow.videomaker.glide.GlideOptions.cacheOptions())
                .into(videoViewHolder.thumb);
        // Listeners are replaced on every bind. item is fixed at bind time, but the position is
        // read at click time and is RecyclerView.NO_POSITION (-1) when the row has been removed or
        // a layout update is pending.
        videoViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, item, holder.getAdapterPosition());
            }
        });
        videoViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, item, holder.getAdapterPosition());
            }
        });
    }

    private static class VideoViewHolder extends ItemAdapter.ItemViewHolder {

        private ImageView thumb;
        private TextView title;
        private TextView desc;
        private TextView secondaryDesc;
        private ImageView shareButton;
        private ImageView deleteButton;

        VideoViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
            secondaryDesc = itemView.findViewById(R.id.desc2);
            shareButton = itemView.findViewById(R.id.buttonShare);
            deleteButton = itemView.findViewById(R.id.buttonDelete);
        }

    }

    /**
     * Both buttons arrive here. Compare view with the buttonShare or buttonDelete view, or check
     * its id, to tell which was pressed.
     */
    public void onItemClick(View view, CachedFile item, int position) {
        // override me
    }

}
