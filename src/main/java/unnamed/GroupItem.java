package unnamed;

import android.view.ViewGroup;

/**
 * A list row that fills its own container instead of using the adapter's item layout.
 */
public interface GroupItem {
  void renderGroup(ViewGroup parent, int position);
}
