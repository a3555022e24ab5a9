/*
 * Supplies a progress dialog built on the support AlertDialog, with ProgressDialog-style setters
 * for max, progress, secondary progress, drawables, indeterminate mode and message. Most setters
 * write straight to the ProgressBar once onCreate has inflated it, and otherwise store the value
 * in a field. In the horizontal layout each change posts at most one pending handler message,
 * which redraws the count and percent text. onStart and onStop maintain the showing flag that
 * setProgress checks.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.R;

import java.text.NumberFormat;

/**
 * AlertDialog with a progress bar. Setters called before onCreate keep their values in fields, and
 * onCreate replays them once the views exist. ProgressDialog.STYLE_HORIZONTAL uses the
 * number-and-percent layout; any other style uses the message layout.
 */
public class ProgressAlertDialog extends AlertDialog {

    /**
     * Single message code for label redraws; sendUpdateMessage checks hasMessages on it so that
     * bursts of changes collapse into one redraw.
     */
    private static final int MIN_UPDATE = 0;
    private ProgressBar progressBar;
    private TextView messageView;
    private TextView numberView;
    private TextView percentView;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private CharSequence pendingMessage;
    private int progressValue;
    private int secondaryValue;
    private int maxValue;
    /**
     * Increments made before onCreate add up here. For example, incrementProgressBy(5) twice
     * stores 10, which is replayed as one increment.
     */
    private int pendingIncrement;
    private int pendingSecondaryIncrement;
    private boolean pendingIndeterminate;
    private int style = ProgressDialog.STYLE_SPINNER;
    private Handler updateHandler;
    private String progressFormat;
    private NumberFormat percentFormat;
    /**
     * True between onStart and onStop; setProgress is the only setter that reads it.
     */
    private boolean showing;

    public ProgressAlertDialog(Context context) {
        super(context);
        setupFormat();
    }

    private void setupFormat() {
        // The digits after % are minimum field widths, not argument indices. Progress 30 and max
        // 100 give "30/100".
        progressFormat = "%1d/%2d";
        // Rounds the ratio to a whole percent; for example, 0.456 prints as 46% in an English
        // locale.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The handler exists only for the horizontal style, and that layout is the only one that
        // inflates numberView and percentView for it to update.
        if (style == ProgressDialog.STYLE_HORIZONTAL) {
            // Refreshes the number and percent labels from the progress bar state
            updateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Values are read back from the ProgressBar rather than from the fields, so
                    // the labels show what the bar holds after its own clamping.
                    int progress = progressBar.getProgress();
                    int max = progressBar.getMax();
                    if (progressFormat != null) {
                        numberView.setText(String.format(progressFormat, progress, max));
                    } else {
                        numberView.setText("");
                    }
                    if (percentFormat != null) {
                        // Passed to the percent formatter as a fraction. For example, 45 of 200
                        // gives 0.225, which prints as 22% under NumberFormat's default half-even
                        // rounding.
                        double percent = (double) progress / max;
                        SpannableString percentText = new SpannableString(percentFormat.format(percent));
                        percentText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                                0, percentText.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        percentView.setText(percentText);
                    } else {
                        percentView.setText("");
                    }
                }
            };
            // Inflated with a null root because the dialog's content has no parent view at this
            // point.
            View view = inflater.inflate(R.layout.alert_dialog_progress, null);
            progressBar = view.findViewById(R.id.progress);
            numberView = view.findViewById(R.id.progress_number);
            percentView = view.findViewById(R.id.progress_percent);
            setView(view);
        } else {
            View view = inflater.inflate(R.layout.progress_dialog, null);
            progressBar = view.findViewById(R.id.progress);
            messageView = view.findViewById(R.id.message);
            setView(view);
        }
        // Stored values replay here. setMax and the other setters that test progressBar now find
        // it set and write to the bar. Stored values of 0 or less are skipped, which leaves the
        // bar's defaults.
        if (maxValue > 0) {
            setMax(maxValue);
        }
        if (progressValue > 0) {
            setProgress(progressValue);
        }
        if (secondaryValue > 0) {
            setSecondaryProgress(secondaryValue);
        }
        if (pendingIncrement > 0) {
            incrementProgressBy(pendingIncrement);
        }
        if (pendingSecondaryIncrement > 0) {
            incrementSecondaryProgressBy(pendingSecondaryIncrement);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        // Runs unconditionally, so the stored default of false turns indeterminate mode off unless
        // setIndeterminate(true) came before creation.
        setIndeterminate(pendingIndeterminate);
        // Triggers one redraw so the labels match the replayed values when the dialog first
        // appears.
        sendUpdateMessage();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        showing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        showing = false;
    }

    /**
     * Unlike the other setters, this one tests showing rather than progressBar. It writes to the
     * bar only between onStart and onStop, and otherwise stores the value in progressValue.
     */
    public void setProgress(int value) {
        if (showing) {
            progressBar.setProgress(value);
            sendUpdateMessage();
        } else {
            progressValue = value;
        }
    }

    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            sendUpdateMessage();
        } else {
            secondaryValue = secondaryProgress;
        }
    }

    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdateMessage();
        } else {
            maxValue = max;
        }
    }

    /**
     * Before creation, calls accumulate in pendingIncrement so none are lost; afterwards the bar
     * applies each one directly and clamps the result to its range.
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            sendUpdateMessage();
        } else {
            pendingIncrement += diff;
        }
    }

    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            sendUpdateMessage();
        } else {
            pendingSecondaryIncrement += diff;
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            progressDrawable = d;
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            indeterminateDrawable = d;
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            pendingIndeterminate = indeterminate;
        }
    }

    /**
     * STYLE_HORIZONTAL uses AlertDialog's own message area, because that layout has no messageView.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (style == ProgressDialog.STYLE_HORIZONTAL) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
    }

    /**
     * Only stores the value. onCreate reads it to choose the layout, and setMessage and
     * sendUpdateMessage branch on it.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Coalesces bursts: ten updates before the handler runs post one message, and that redraw
     * reads the latest bar state.
     */
    private void sendUpdateMessage() {
        if (style == ProgressDialog.STYLE_HORIZONTAL
                && updateHandler != null
                && !updateHandler.hasMessages(MIN_UPDATE)) {
            updateHandler.sendEmptyMessage(MIN_UPDATE);
        }
    }

}
