/*
 * Lists files and directories for picking a single file. Directories show a folder icon, and files
 * show a radio button that is checked only at the selected position. While isParentEntryShown
 * returns false, which it does unless a subclass overrides it, row 0 is drawn as a "..." folder
 * entry whatever file it holds. The selection is kept as an adapter position, with -1 meaning
 * none.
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

import java.io.File;
import java.util.ArrayList;

public class FileChooserAdapter extends LoadingAdapter<File> {

    /**
     * Adapter position of the chosen file, or -1 before any selection.
     */
    private int selectedPosition = -1;

    protected FileChooserAdapter(Context context, ArrayList<File> data) {
        super(context, data);
    }

    @Override
    public ItemAdapter.ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.simple_choose_file_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void bindDefaultItem(RecyclerView.ViewHolder holder, int position) {
        File file = (File) getItem(position);
        if (file == null || !(holder instanceof FileViewHolder)) return;
        FileViewHolder fileHolder = (FileViewHolder) holder;
        // Row 0 becomes the "..." entry only when isParentEntryShown is false. The file at that
        // position is known to be non-null because of the early return above.
        if (position == 0 && !isParentEntryShown()) {
            fileHolder.icon.setImageResource(R.drawable.ic_folder_black_48dp);
            fileHolder.title.setText("...");
        } else {
            if (file.isDirectory()) {
                fileHolder.icon.setImageResource(R.drawable.ic_folder_black_48dp);
                fileHolder.title.setText(file.getName());
            } else {
                // For example, with selectedPosition 3 only the file row at position 3 gets the
                // checked icon. Directory rows never show selection.
                int icon = selectedPosition == position ?
                        R.drawable.ic_radio_button_checked_black_24dp :
                        R.drawable.ic_radio_button_unchecked_black_24dp;
                fileHolder.icon.setImageResource(icon);
                fileHolder.title.setText(file.getName());
            }
        }
    }

    static class FileViewHolder extends ItemAdapter.ItemViewHolder {

        private ImageView icon;
        private TextView title;

        FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.text);
        }

    }

    public boolean isParentEntryShown() {
        return false;
    }

    /**
     * Rebinds both the previous row and the new one so that the old radio clears and the new one
     * fills; moving from 2 to 5 refreshes rows 2 and 5.
     */
    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * Changes the selection without any rebind. The radio buttons on screen update only when the
     * caller notifies or the rows are bound again.
     */
    public void setSelectedPositionWithoutNotify(int position) {
        selectedPosition = position;
    }

}
