package com.android.appsupport.internal.ads.activity;

import android.app.Dialog;

/**
 * Stand-in for the ad mediation SDK: an activity that prepares the dialogs it shows.
 */
public interface DialogHost {
    void showDialog(Dialog dialog, int flags);
}
