/*
 * Bottom sheet for choosing a trim range over media whose duration is given in seconds.
 * newInstance stores the title and duration as arguments. setupDialog inflates the layout, wires
 * the trim view and buttons, and shows the full duration as the end time. Drag callbacks from
 * AudioSeekView update the start and end text. Range changes, turn toggles, confirm and cancel go
 * to the TrimListener, which is cleared when the dialog is dismissed.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.widget.AudioSeekView;
import com.aldaren.slideshow.videomaker.widget.MediaSeekView;

public class TrimDialog extends BaseBottomSheetDialog implements View.OnClickListener,
    MediaSeekView.OnTrimListener {

  private AudioSeekView trimView;
  private TextView startTimeView, endTimeView;
  private TextView startLabel, endLabel;
  private ImageView turnButton;

  /**
   * Can be null at any time, because of the dismiss listener or because it was never set; every
   * use checks for null first.
   */
  private TrimListener listener;

  public static TrimDialog newInstance(String title, float duration) {
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putFloat("duration", duration);
    TrimDialog fragment = new TrimDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);
    // Any failure here is swallowed and leaves the sheet partly built, which is why isTurnedOn and
    // setStartTime check their views for null.
    try {
      LayoutInflater inflater = activity.getLayoutInflater();
      View contentView = inflater.inflate(R.layout.simple_dialog_bottom_sheet, null, false);
      dialog.setContentView(contentView);
      contentLayout = contentView.findViewById(R.id.contentPanel);

      // Stays 0 when no arguments are present, giving an empty range and "00:00" labels.
      float duration = 0;
      TextView titleView = contentView.findViewById(R.id.title);

      Bundle args = getArguments();
      if (args != null) {
        duration = args.getFloat("duration");
        titleView.setText(args.getString("title"));
      }

      startTimeView = contentView.findViewById(R.id.trim_start);
      endTimeView = contentView.findViewById(R.id.trim_end);

      startLabel = contentView.findViewById(R.id.text_start);
      endLabel = contentView.findViewById(R.id.text_end);

      turnButton = contentView.findViewById(R.id.turn_button);
      // Level 1 counts as on, since isTurnedOn treats any nonzero level that way, so the sheet
      // opens turned on.
      turnButton.setImageLevel(1);
      turnButton.setOnClickListener(this);

      contentView.findViewById(R.id.action_trim).setOnClickListener(this);

      trimView = contentView.findViewById(R.id.trim_view);
      trimView.setOnTrimListener(this);

      // Setup init data
      trimView.setDuration(duration);
      // The duration is read back from trimView rather than the argument, and the cast truncates:
      // 95.7 becomes 95, shown as "01:35".
      String durationText = DateUtils.formatElapsedTime((int) trimView.getDuration());
      endTimeView.setText(durationText);
      endLabel.setText(durationText);
    } catch (Throwable ignored) {
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Dialog dialog = getDialog();
    if (dialog != null) {
      // The peek height is set at show time because the sheet's height is only known after layout.
      // Using that height makes the sheet open fully expanded.
      dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
          try {
            BottomSheetDialog bottomDialog = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = bottomDialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet == null) {
              return;
            }
            ViewParent parent = bottomSheet.getParent();
            if (parent instanceof CoordinatorLayout) {
              CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent;
              BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
              behavior.setPeekHeight(bottomSheet.getHeight());
              // Asks the coordinator's parent to lay out again so the new peek height takes
              // effect.
              coordinatorLayout.getParent().requestLayout();
            }
          } catch (Exception ignored) {
          }
        }
      });

      // Make sure listener is released when dismiss
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          // Dropping the listener here keeps the host from being retained after the sheet closes;
          // it must be set again if this instance is shown again.
          listener = null;
        }
      });
    }

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onTrimStart(View view, int x, int y, float time, boolean isStart) {
    // Reuses onTrimEnd so the time text updates both when a drag begins and when it ends.
    onTrimEnd(view, x, y, time, isStart);
  }

  @Override
  public void onTrimEnd(View view, int x, int y, float time, boolean isStart) {
    // isStart picks which text to change; for example, a start handle at 65.9 shows "01:05".
    if (isStart) {
      // time is in seconds, cast to int.
      startTimeView.setText(DateUtils.formatElapsedTime((int) time));
    } else {
      endTimeView.setText(DateUtils.formatElapsedTime((int) time));
    }
  }

  @Override
  public void onTrimChanged(float startTime, float endTime, boolean startMoved) {
    if (listener != null) {
      // startMoved tells the listener which handle was dragged.
      listener.onRangeChanged(startTime, endTime, startMoved);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.action_trim:
        // In this order, the listener receives onCancel from dismissAndNotify and then onConfirm,
        // provided it is still set when each call runs.
        dismissAndNotify();
        if (listener != null) {
          listener.onConfirm();
        }
        break;
      case R.id.turn_button:
        toggleTurn();
        break;
    }
  }

  private void dismissAndNotify() {
    try {
      dismiss();
      if (listener != null) {
        listener.onCancel();
      }
    } catch (Throwable ignored) {
    }
  }

  public void toggleTurn() {
    try {
      // Level 0 switches to 1 and reports onTurn(true, true); any other level switches to 0 and
      // reports onTurn(false, true). From here, confirmed is always true.
      if (turnButton.getDrawable().getLevel() == 0) {
        turnButton.setImageLevel(1);
        if (listener != null) {
          listener.onTurn(true, true);
        }
      } else {
        turnButton.setImageLevel(0);
        if (listener != null) {
          listener.onTurn(false, true);
        }
      }
    } catch (Throwable ignored) {
    }
  }

  public boolean isTurnedOn() {
    // False before setupDialog has found the button, or if setup failed before that point.
    return turnButton != null && turnButton.getDrawable().getLevel() != 0;
  }

  /**
   * Updates startLabel, not startTimeView, which the drag callbacks update. For example, 75 shows
   * as "01:15".
   */
  public void setStartTime(int seconds) {
    if (startLabel != null) {
      startLabel.setText(DateUtils.formatElapsedTime(seconds));
    }
  }

  /**
   * Set Trim Listener
   */
  public void setListener(TrimListener listener) {
    this.listener = listener;
  }

  public interface TrimListener {

    void onConfirm();

    /**
     * On media range changed; startMoved tells whether the start handle was the one dragged.
     */
    void onRangeChanged(float start, float end, boolean startMoved);

    /**
     * toggleTurn always passes true for confirmed.
     */
    void onTurn(boolean on, boolean confirmed);

    /**
     * Also fires on the confirm path, because the trim action goes through dismissAndNotify before
     * onConfirm.
     */
    void onCancel();
  }
}
