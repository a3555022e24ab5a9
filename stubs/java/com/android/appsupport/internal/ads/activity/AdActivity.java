package com.android.appsupport.internal.ads.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdItem;
import com.android.appsupport.internal.ads.AdViewListener;
import com.android.internal.madsupport.ads.AdListener;
import com.android.internal.madsupport.ads.AdLoader;
import com.android.internal.madsupport.ads.AdType;
import com.android.internal.madsupport.ads.NativeAdCallback;
import com.android.internal.madsupport.ads.NativeAdLoader;
import com.android.internal.madsupport.model.NativeMAdDetails;
import com.android.internal.madsupport.widget.NativeAdView;

import java.util.Random;

/**
 * Stand-in for the ad mediation SDK's activity base (the SDK is not available here). It shows no
 * third-party ads: it hands the ad slots and full-screen steps to the app's own house ads
 * (com.android.internal.madsupport), and runs the app's home-config hooks once per activity:
 * refreshHome off the main thread, then onHomeReady on it.
 */
public class AdActivity extends AppCompatActivity {
    private static final Random random = new Random();
    /**
     * The house interstitial, loaded ahead by setupAds and after each show.
     */
    private static AdLoader interstitial;
    protected final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshHome();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) onHomeReady();
                    }
                });
            }
        }).start();
    }

    protected void refreshHome() {
    }

    protected void onHomeReady() {
    }

    /**
     * True with the given chance in percent; the second value is not used here.
     */
    public boolean adChance(int percent, int interval) {
        return random.nextInt(100) < percent;
    }

    public boolean shouldShowAd(int percent, int interval) {
        return adChance(percent, interval);
    }

    public boolean shouldShowPromo() {
        return false;
    }

    public void showPromoDialog() {
    }

    public void setupAds() {
        if (interstitial == null) {
            interstitial = new AdLoader(this);
            interstitial.load();
        }
    }

    public void runAfterAd(AdCallback callback) {
        showFullScreenAd(callback);
    }

    public void runAfterAd(AdCallback callback, boolean showAd) {
        if (showAd) {
            showFullScreenAd(callback);
        } else {
            callback.onComplete();
        }
    }

    public void showAd(AdCallback callback) {
        showFullScreenAd(callback);
    }

    /**
     * Shows the house interstitial when one is ready and goes on when it is dismissed; otherwise
     * goes on at once.
     */
    public void showFullScreenAd(final AdCallback callback) {
        final AdLoader ad = interstitial;
        if (ad == null || !ad.isReady()) {
            callback.onComplete();
            return;
        }
        interstitial = null;
        ad.setListener(new AdListener() {
            @Override
            public void onShown() {
                callback.onDisplayed();
            }

            @Override
            public void onDismissed() {
                callback.onComplete();
            }
        });
        ad.show();
        setupAds();
    }

    public void loadNativeAd(int containerId, AdViewListener listener) {
        loadHouseAd((ViewGroup) findViewById(containerId), AdType.TYPE_NATIVE, listener);
    }

    public void loadAdView(int containerId) {
        loadAdView((ViewGroup) findViewById(containerId), null, null);
    }

    public void loadAdView(ViewGroup container, AdItem network, AdViewListener listener) {
        loadHouseAd(container, AdType.TYPE_BANNER, listener);
    }

    private void loadHouseAd(final ViewGroup container, AdType type, final AdViewListener listener) {
        if (container == null) return;
        new NativeAdLoader(this).setType(type).setListener(new NativeAdCallback() {
            @Override
            public void onLoaded(NativeAdView view, NativeMAdDetails details) {
                if (view == null) {
                    onError("No view");
                    return;
                }
                container.removeAllViews();
                container.addView(view);
                container.setVisibility(View.VISIBLE);
                if (listener != null) listener.onAdLoaded(container, details);
            }

            @Override
            public void onError(String message) {
                if (listener != null) listener.onAdFailed(container, message);
            }
        }).load();
    }

    public void handleBackPressed(int adChance) {
        finish();
    }

    public void onEmptyList(int code) {
    }
}
