/*
 * Backs a RecyclerView with a mutable list and gives items that implement GroupItem a view type of
 * their own. For those rows, onCreateViewHolder builds an empty full-width FrameLayout and
 * onBindViewHolder hands it to the item's renderGroup. All other rows come from the subclass's
 * createDefaultHolder and bindDefaultItem and get the shared click handling. None of the mutating
 * methods notify the adapter, so the caller issues the notify calls after changing the list.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List adapter over an ArrayList. Subclasses create and bind the rows; GroupItem rows get a plain
 * container that the item fills itself.
 */
public abstract class LoadingAdapter<T> extends ItemAdapter {

    /**
     * Kept apart from the 0 that getItemViewType returns for every other row.
     */
    private static final int TYPE_GROUP = -1;
    private Context context;
    private ArrayList<T> items;

    public LoadingAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public LoadingAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        // A null list becomes an empty one, so items is never null. A given list is kept as is, so
        // its owner's later changes show up here.
        this.items = items != null ? items : new ArrayList<T>();
    }

    public abstract ItemAdapter.ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType);

    public abstract void bindDefaultItem(RecyclerView.ViewHolder holder, int position);

    public Context getContext() {
        return context;
    }

    /**
     * The list itself, so that moving its entries moves the rows.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Out-of-range positions give null instead of throwing; removeItem follows the same rule.
     */
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public Object removeItem(int position) {
        return position >= 0 && position < items.size() ? items.remove(position) : null;
    }

    public void removeItemAt(int position) {
        removeItem(position);
    }

    public void clear() {
        items.clear();
    }

    public void addAll(Collection<? extends T> data) {
        items.addAll(data);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof GroupItem ? TYPE_GROUP : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            FrameLayout container = new FrameLayout(parent.getContext());
            // Group containers skip bindClicks, so taps on them never reach the item listener.
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new ItemViewHolder(container);
        }
        RecyclerView.ViewHolder holder = createDefaultHolder(parent, viewType);
        bindClicks(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (item instanceof GroupItem) {
            ((GroupItem) item).renderGroup((ViewGroup) holder.itemView, position);
        } else {
            bindDefaultItem(holder, position);
        }
    }
}
