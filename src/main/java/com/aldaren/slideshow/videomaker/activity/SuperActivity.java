/*
 * Base activity that turns on analytics when created and reports its runtime class name as the
 * current screen on each resume. It also gives subclasses helpers: toolbar setup, and an equal
 * column width taken from the screen width. Others open an app item by launching it, its store
 * page or its URL, and pick between the promo dialog and a rate dialog.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.appsupport.internal.ads.activity.CleverAdActivity;
import com.aldaren.slideshow.videomaker.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AppItem;
import unnamed.PackageHelper;

public class SuperActivity extends CleverAdActivity {

    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    protected void onResume() {
        // getClass() gives the runtime subclass, so each subclass reports under its own name.
        // analytics is set in onCreate, which runs before onResume.
        analytics.setCurrentScreen(this, getClass().getName(), null);
        super.onResume();
    }

    /**
     * Makes the layout's toolbar the action bar, with the title and a back arrow that acts as Back.
     */
    protected void setupToolbar(int titleRes) {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(titleRes);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public int getColumnWidth(int columnNumber) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division drops the remainder: 1080 px over 3 columns gives 360, and over 7 gives
        // 154. Zero columns throws ArithmeticException.
        return displayMetrics.widthPixels / columnNumber;
    }

    public void handleItem(AppItem item) {
        handleItem(item, true);
    }

    public void handleItem(AppItem item, boolean tryLaunchInstalled) {
        if (item == null || TextUtils.isEmpty(item.getPackageName())) {
            return;
        }
        if (tryLaunchInstalled && PackageHelper.isInstalled(this, item.getPackageName())) {
            PackageHelper.launchPackage(this, item.getPackageName());
        } else if (!TextUtils.isEmpty(item.getUrl()) && item.getUrl().startsWith("market://")) {
            PackageHelper.openAppPage(this, item.getPackageName());
        } else {
            PackageHelper.openUrl(this, item.getUrl());
        }
    }

    public void rateApp() {
        // When the parent class asks for a promo, the promo dialog replaces the rate dialog.
        if (shouldShowPromo()) {
            showPromoDialog();
        } else {
            showRateDialog(true);
        }
    }

    /**
     * closeApp makes the dialog cancelable and makes Later finish the activity. With false, only a
     * button dismisses it and Later just closes it. Rate us opens this app's own store page.
     */
    public void showRateDialog(final boolean closeApp) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCustomTitle(getLayoutInflater().inflate(R.layout.layout_share_title, null))
                .setMessage(R.string.dialog_message_rate)
                .setCancelable(closeApp)
                .setNegativeButton(R.string.dialog_button_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (closeApp) {
                            finish();
                        }
                    }
                })
                .setPositiveButton(R.string.label_rate_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PackageHelper.openAppPage(SuperActivity.this, getPackageName());
                    }
                })
                .create();
        showDialog(dialog, 1140850688);
        dialog.show();
    }

}
