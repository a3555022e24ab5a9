/*
 * Keeps one process-wide manager that owns at most one progress dialog at a time: a spinner-style
 * loading dialog or a horizontal download dialog. The static getters create the manager on first
 * use and build a dialog only when none exists. A getter called while a dialog is alive therefore
 * returns it unchanged, even with a different context, title or kind. dismiss clears the dialog so
 * that the next getter builds a fresh one. The setters act only while the dialog is showing and
 * print exceptions instead of throwing them.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.aldaren.slideshow.videomaker.R;

public class LoadingDialogManager {

    /**
     * volatile plus the class-synchronized getters mean the manager is created once and every
     * thread sees that single instance.
     */
    private static volatile LoadingDialogManager instance;
    private ProgressAlertDialog dialog;

    public static synchronized LoadingDialogManager getLoadingDialog(Context context) {
        return getLoadingDialogWithTitle(context, "");
    }

    public static synchronized LoadingDialogManager getLoadingDialogWithTitle(
            Context context,
            String title) {
        if (instance == null) {
            instance = new LoadingDialogManager();
        }
        // Runs on every request, but initLoadingDialog does nothing while a dialog already exists.
        instance.initLoadingDialog(context, title);
        return instance;
    }

    public static synchronized LoadingDialogManager getDownloadDialog(Context context) {
        if (instance == null) {
            instance = new LoadingDialogManager();
        }
        instance.initDownloadDialog(context);
        return instance;
    }

    private void initLoadingDialog(Context context, String title) {
        if (dialog == null && context != null) {
            dialog = new ProgressAlertDialog(context);
            dialog.setTitle(title);
            // ProgressAlertDialog keeps these values in fields until its onCreate builds the
            // views.
            dialog.setMessage(context.getString(R.string.label_loading));
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
        }
    }

    public void setMessage(String message) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.setMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDownloadDialog(Context context) {
        if (dialog == null && context != null) {
            dialog = new ProgressAlertDialog(context);
            dialog.setTitle(null);
            // The style has to be set before the dialog is first shown, because
            // ProgressAlertDialog chooses its layout in onCreate.
            dialog.setStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(context.getString(R.string.label_downloading));
            // Starts indeterminate. The first setProgress while the dialog is showing switches it
            // to determinate.
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
        }
    }

    public void show() {
        try {
            if (dialog != null && !dialog.isShowing()) dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if dismiss threw, so the next getter builds a new dialog from the context
        // it is given.
        dialog = null;
    }

    public void setProgress(int progress) {
        try {
            // Ignored before show and after dismiss, so progress sent early is dropped rather than
            // queued.
            if (dialog != null && dialog.isShowing()) {
                dialog.setIndeterminate(false);
                dialog.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
