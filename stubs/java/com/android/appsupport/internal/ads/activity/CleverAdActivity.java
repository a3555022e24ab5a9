package com.android.appsupport.internal.ads.activity;

import android.app.Dialog;
import android.view.Window;

/**
 * Stand-in for the ad mediation SDK's activity base that also prepares dialogs: the given window
 * flags are added to the dialog's window.
 */
public class CleverAdActivity extends AdActivity implements DialogHost {
    @Override
    public void showDialog(Dialog dialog, int flags) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(flags);
        }
    }
}
