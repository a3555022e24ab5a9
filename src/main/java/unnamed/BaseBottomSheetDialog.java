/*
 * Base for bottom-sheet dialog fragments. It records the host activity in onCreate for subclasses
 * to use and, in setupDialog, passes each dialog window to
 * WindowUtils.setDrawsSystemBarBackgrounds. Subclasses inflate their own views and assign
 * contentLayout.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.widget.LinearLayout;

/**
 * Base bottom sheet dialog fragment
 */
public abstract class BaseBottomSheetDialog<T> extends BottomSheetDialogFragment {
  protected Activity activity;
  protected LinearLayout contentLayout;

  @SuppressLint("RestrictedApi")
  @Override
  public void setupDialog(Dialog dialog, int style) {
    // The superclass setup runs first so the dialog exists in its normal state before the window
    // is adjusted.
    super.setupDialog(dialog, style);

    WindowUtils.setDrawsSystemBarBackgrounds(dialog.getWindow());
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Subclasses such as TrimDialog use activity in setupDialog, which the fragment lifecycle runs
    // after onCreate.
    activity = getActivity();
  }
}
