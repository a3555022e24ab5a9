/*
 * Base activity that checks storage permissions and reports the outcome through
 * onStoragePermissionChecked, which subclasses override. ensureStoragePermission calls the hook
 * with true when the permissions from getPermissions are already held. Otherwise it shows a dialog
 * that either requests them with code 1003 or opens the app settings, and
 * onRequestPermissionsResult forwards the answer to the hook.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.aldaren.slideshow.videomaker.R;

import unnamed.NetworkChecker;
import unnamed.PermissionHelper;

@SuppressLint("Registered")
public class ActivityPermission extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeLoader.native_setup(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1003 matches the request in showPermissionDialog. Results that arrive once the activity
        // is gone are dropped.
        if (!NetworkChecker.isActivityFinished(this) && requestCode == 1003) {
            onStoragePermissionChecked(PermissionHelper.isGrantedAfterRequest(this, permissions, grantResults));
        }
    }

    /**
     * The same array drives the check, the rationale test and the request, so overriding it
     * changes all three together.
     */
    protected String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
    }

    protected String getPermissionMessage() {
        return getString(R.string.dialog_message_storage_permission);
    }

    protected void ensureStoragePermission() {
        if (PermissionHelper.hasPermissions(this, getPermissions())) {
            onStoragePermissionChecked(true);
        } else {
            showPermissionDialog();
        }
    }

    protected void showPermissionDialog() {
        // When the permissions can still be requested, ask again; otherwise send the user to the app settings
        final boolean rationale = PermissionHelper.shouldShowRationale(this, getPermissions());
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_permissions)
                .setMessage(getPermissionMessage())
                .setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The denial is reported before finishing, so the subclass sees the
                        // outcome even when the user leaves.
                        onStoragePermissionChecked(false);
                        finish();
                    }
                })
                .setPositiveButton(rationale ? R.string.dialog_button_ok : R.string.dialog_button_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (rationale) {
                                // Below Android M no request is sent and no result arrives,
                                // because permissions there are granted at install time.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    ActivityCompat.requestPermissions(ActivityPermission.this, getPermissions(), 1003);
                                }
                            } else {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The settings screen returns no result, so the hook is not called
                                // again until the user starts the check once more.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        } catch (Throwable t) {
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Default does nothing. Subclasses override it to act on the granted flag.
     */
    protected void onStoragePermissionChecked(boolean granted) {
    }

}
