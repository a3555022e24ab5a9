/*
 * Base activity that starts loading an FFmpeg binary from a server URL when created and keeps the
 * outcome in a flag. Commands go to one shared runner, fetched with getInstance on each call.
 * runCommand turns the runner's response handler into the simpler CommandCallback, and it also
 * reports failure when execute throws. A pattern list read from preferences lets subclasses check
 * whether the device's manufacturer or model matches. If setup throws, a promo dialog offers to
 * launch a photo app from the cached home config, or open its store page.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.aldaren.slideshow.videomaker.R;

import unnamed.AppConfig;
import unnamed.BinaryLoadHandler;
import unnamed.CommandResponseHandler;
import unnamed.FFmpegRunner;
import unnamed.NetworkChecker;
import unnamed.PackageHelper;
import unnamed.PhotoPromo;
import unnamed.PrefsHelper;
import unnamed.ServerUrls;
import unnamed.ToastUtils;

/**
 * Activity base that loads the FFmpeg binary on creation and runs commands through the shared
 * FFmpegRunner instance.
 */
@SuppressLint("Registered")
public class FFmpegActivity extends ActivityPermission {

    // Comma-separated patterns of device manufacturers/models
    public static String deviceBlacklist = "";
    /**
     * Set true at the start of onCreate, so it reads true while the binary is still loading. Only
     * the load failure or a thrown setup error clears it.
     */
    private boolean ffmpegReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ffmpegReady = true;
            final String[] binaryUrls = new String[]{
                    ServerUrls.getFfmpegUrl()
            };
            FFmpegRunner runner = FFmpegRunner.getInstance(this);
            // 10 * 60 * 1000 = 600000 ms, the timeout given to the shared runner before the load
            // starts.
            runner.setTimeout(10 * 60 * 1000L);
            runner.loadBinary(binaryUrls, new BinaryLoadHandler() {
                @Override
                public void onFailure() {
                    ffmpegReady = false;
                    // The error toast shows unless the activity is gone.
                    if (!NetworkChecker.isActivityFinished(FFmpegActivity.this)) {
                        ToastUtils.showToast(FFmpegActivity.this, R.string.toast_error);
                    }
                }

                @Override
                public void onSuccess() {
                    ffmpegReady = true;
                }

                @Override
                public void onFinish() {

                }
            });
            // Refreshes the static pattern list from preferences under FFMPEG_ASYNC, passing the
            // current list as the fallback argument.
            deviceBlacklist = PrefsHelper.readValue(this, "FFMPEG_ASYNC", deviceBlacklist);
        } catch (Throwable e) {
            // Any Throwable during setup, errors included, marks FFmpeg unavailable and shows the
            // promo dialog instead of crashing the activity.
            ffmpegReady = false;
            showPromoDialog();
        }
    }

    /**
     * True when either Build.MANUFACTURER or Build.MODEL matches the pattern list.
     */
    protected static boolean isBlacklistedDevice() {
        return matchesDeviceFilter(Build.MANUFACTURER) || matchesDeviceFilter(Build.MODEL);
    }

    private static boolean matchesDeviceFilter(String deviceProp) {
        // An empty property or an empty pattern list never matches.
        if (TextUtils.isEmpty(deviceProp) || TextUtils.isEmpty(deviceBlacklist)) {
            return false;
        }
        try {
            String compareProp = deviceProp.toLowerCase();
            // The comma-separated list is turned into a regex alternation
            String regex = deviceBlacklist.replace(",", "|");
            // String.matches needs the whole lower-cased value to fit one alternative. With list
            // "alpha,beta" the regex is "alpha|beta", so model "beta" matches but "beta2" does
            // not.
            return compareProp.matches(regex);
        } catch (Throwable e) {
            // A list that forms an invalid regex throws here, and that counts as no match.
            return false;
        }
    }

    public boolean isFfmpegReady() {
        return ffmpegReady;
    }

    public void killRunningCommand() {
        FFmpegRunner.getInstance(this).killRunningProcesses();
    }

    public boolean isCommandRunning() {
        return FFmpegRunner.getInstance(this).isCommandRunning();
    }

    /**
     * Runs one command on the shared runner, and the callback may be null. Success and failure
     * both go to onResult, progress passes through unchanged, and onComplete follows the runner's
     * finish event. If execute itself throws, only onResult(false) is called.
     */
    public void runCommand(String[] command, final CommandCallback callback) {
        try {
            FFmpegRunner runner = FFmpegRunner.getInstance(this);
            runner.execute(command, new CommandResponseHandler(0.0f) {
                @Override
                public void onFinish() {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }

                @Override
                public void onProgress(String message, float progress, long seconds) {
                    if (callback != null) {
                        callback.onProgress(message, progress, seconds);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }

                @Override
                public void onSuccess(long executionTime) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }

                @Override
                public void onStart() {

                }
            });
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    @Override
    public void showPromoDialog() {

        // Not cancelable, so the user must pick a button. Exit has no listener and just closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.navigation_text_photo_editor)
                .setMessage(R.string.dialog_message_promo_app)
                .setNegativeButton(R.string.dialog_button_exit, null)
                .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no cached config or no photo entry, a default PhotoPromo is used,
                        // so getPkg and isEnabled can still be called. An installed package is
                        // launched; otherwise its store page opens only when the promo is enabled.
                        AppConfig config = ActivityMainMenu.readCachedHome(FFmpegActivity.this);
                        PhotoPromo photo = config != null ? config.getPhoto() : null;
                        if (photo == null) {
                            photo = new PhotoPromo();
                        }
                        if (PackageHelper.isInstalled(FFmpegActivity.this, photo.getPkg())) {
                            PackageHelper.launchPackage(FFmpegActivity.this, photo.getPkg());
                        } else if (photo.isEnabled()) {
                            PackageHelper.openAppPage(FFmpegActivity.this, photo.getPkg());
                        }
                    }
                })
                .show();

    }

    /**
     * Kill stops whatever the shared runner is executing, and Continue only closes the dialog.
     */
    protected void showAlreadyRunningDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage("FFmpeg command is already running, you are only allowed to run single command at a time.")
                .setNegativeButton("Kill", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        killRunningCommand();
                    }
                })
                .setPositiveButton("Continue", null)
                .create();
        showDialog(dialog, 1140850688);
        dialog.show();
    }

    /**
     * Results of a command run through runCommand.
     */
    public interface CommandCallback {
        /**
         * Gets true from the runner's success event, and false from its failure event or when
         * execute throws.
         */
        void onResult(boolean success);

        void onProgress(String message, float progress, long seconds);

        void onComplete();
    }

}
