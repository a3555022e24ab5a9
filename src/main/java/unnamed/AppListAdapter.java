/*
 * Abstract RecyclerView adapter for a list of apps; subclasses choose the row layout and decide
 * what a press on the row's install button does. Binding sets the title and the icon. It also sets
 * a button label that reads open when the package is installed on the device and install
 * otherwise. The button's click hands the bound AppItem to onItemClick.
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

public abstract class AppListAdapter extends LoadingAdapter<AppItem> {

    /**
     * Layout resource inflated for every row. It must contain the image_thumb, title and
     * btn_install ids that AppViewHolder looks up.
     */
    private int layoutRes;

    protected AppListAdapter(Context context, int layoutRes, ArrayList<AppItem> data) {
        super(context, data);
        this.layoutRes = layoutRes;
    }

    @Override
    public ItemAdapter.ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(layoutRes, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void bindDefaultItem(RecyclerView.ViewHolder holder, int position) {
        final AppItem item = (AppItem) getItem(position);
        if (item == null || !(holder instanceof AppViewHolder)) return;
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        appViewHolder.title.setText(item.getTitle());
        // The install check runs on each bind, so the label tracks the install state whenever the
        // row is rebound, for example after a data-set change once an app has been installed.
        boolean isInstalled = PackageHelper.isInstalled(getContext(), item.getPackageName());
        appViewHolder.installButton.setText(isInstalled ?
                R.string.label_open_app : R.string.label_install_app);
        com.aldaren.slideshow.videomaker.glide.ImageLoader.with(getContext())
                .asBitmap()
                .load(item.getIcon())
                .apply(com.aldaren.slideshow.videomaker.glide.GlideOptions.defaultOptions())
                .into(appViewHolder.thumb);
        // A new listener replaces the one from the holder's previous item on each bind, so a
        // recycled row reports the item it now shows.
        appViewHolder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, item);
            }
        });
    }

    /**
     * Receives the clicked button view and the item that was bound when the listener was set.
     */
    public abstract void onItemClick(View v, AppItem item);

    private static class AppViewHolder extends ItemAdapter.ItemViewHolder {

        private ImageView thumb;
        private TextView title;
        private TextView installButton;

        AppViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.image_thumb);
            title = itemView.findViewById(R.id.title);
            installButton = itemView.findViewById(R.id.btn_install);
        }

    }

}
