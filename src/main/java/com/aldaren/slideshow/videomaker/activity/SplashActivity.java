/*
 * Splash screen that styles its texts with bundled fonts, then decides whether to show an ad. It
 * either goes straight to ActivityMainMenu or, after six seconds, asks the ad base class for a
 * splash ad and moves on when that completes. Once an ad has been displayed, a stored flag makes
 * later launches depend on shouldShowAd.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdItem;
import com.android.appsupport.internal.ads.activity.SplashAdActivity;
import com.aldaren.slideshow.videomaker.R;

import java.util.Arrays;
import java.util.List;

import unnamed.NetworkChecker;
import unnamed.PrefsHelper;
import unnamed.SplashAdPolicy;

public class SplashActivity extends SplashAdActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            Typeface bold = Typeface.createFromAsset(getResources().getAssets(), "fonts/DancingScript-Bold.ttf");
            Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/EvilIcons.ttf");
            ((TextView) findViewById(R.id.app_title)).setTypeface(bold);
            ((TextView) findViewById(R.id.app_copyright)).setTypeface(font);
            TextView tvVersion = findViewById(R.id.app_version);
            tvVersion.setText("v1.3.1");
            tvVersion.setTypeface(bold);
        } catch (Throwable e) {
            // ignored
        }
        // Without either flag the ad is always attempted; otherwise it depends on the chance check
        boolean canShowAd = true;
        if (PrefsHelper.getBoolean(this, "SPLASH_AD", false) || SplashAdPolicy.isEligible(this)) {
            canShowAd = shouldShowAd(50, 4);
        }
        if (!canShowAd) {
            openMainMenu();
        } else {
            // The 6000 ms delay is skipped silently if the activity finished meanwhile; nothing
            // here opens the menu then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkChecker.isActivityFinished(SplashActivity.this)) {
                        try {
                            loadSplashAd();
                        } catch (Exception ignored) {
                            // If showing the ad throws, the menu opens so the user is not left on
                            // the splash.
                            openMainMenu();
                        }
                    }
                }
            }, 6000L);
        }
    }

    @Override
    protected void initSplash() {
        super.initSplash();
    }

    @Override
    protected List<AdItem> getAdNetworks() {
        return Arrays.asList(
                AdItem.ADM,
                AdItem.FAN,
                AdItem.MAD
        );
    }

    private void loadSplashAd() {
        // Only FAN and MAD are passed here, while getAdNetworks also lists ADM. onComplete is what
        // leaves the splash.
        showSplashAd(new AdCallback() {
            @Override
            public void onComplete() {
                openMainMenu();
            }

            @Override
            public void onDisplayed() {
                // Stores "true", which onCreate reads back as a boolean, so later launches go
                // through shouldShowAd(50, 4).
                PrefsHelper.writeValue(SplashActivity.this, "SPLASH_AD", "true");
            }
        }, Arrays.asList(
                AdItem.FAN,
                AdItem.MAD
        ));
    }

    private void openMainMenu() {
        try {
            Intent intent = new Intent(this, ActivityMainMenu.class);
            startActivity(intent);
            // finish removes the splash from the back stack, so Back from the menu does not return
            // to it.
            finish();
        } catch (Throwable e) {
            // ignored
        }
    }
}
