/*
 * Main menu screen that sends taps on its tiles to the image picker, saved videos, promo, update,
 * rate, share and about screens, and fills its header, update tile and dialogs from one shared
 * home configuration. loadHome fills the static homeData once under lock, from a cached
 * "home.json" while it is fresh and from the server otherwise. refreshHome triggers that load and
 * onHomeReady reads the result. Video tiles store clickedId and ask the parent class for storage
 * permission, and onStoragePermissionChecked uses that id to choose the next screen behind an ad.
 * An image ad is shaken on a 10-second timer that restarts after a fixed number of animation
 * repeats.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.appsupport.internal.ads.AdCallback;
import com.android.appsupport.internal.ads.AdViewListener;
import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.glide.ImageLoader;
import com.aldaren.slideshow.videomaker.glide.GlideOptions;
import com.aldaren.slideshow.videomaker.tabview.PromoAppTabView;
import com.aldaren.slideshow.videomaker.widget.TouchFeedback;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppConfigLoader;
import unnamed.AppItem;
import unnamed.BaseUrlPrefs;
import unnamed.CachePrefs;
import unnamed.AppJsonCache;
import unnamed.NetworkChecker;
import unnamed.PackageHelper;
import unnamed.ServerUrls;
import unnamed.StringUtils;
import unnamed.UpdateInfo;

public class ActivityMainMenu extends ActivityPermission implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Guards homeData between loadHome and onHomeReady. It is static, so every instance and the
     * static loaders share the same monitor.
     */
    private static final Object lock = new Object();
    /**
     * First AppConfig from the loaded list, shared process-wide. It stays null until a load yields
     * at least one entry. Once it is set, loadHome returns it without reading the cache or the
     * network again.
     */
    private static AppConfig homeData;
    private ImageView headerImage;
    /**
     * Id of the last tapped view. The permission result can arrive later, after a dialog, so
     * onStoragePermissionChecked reads this field to know which tile started the request.
     */
    private int clickedId;
    private ImageView adImage;
    private Animation shakeAnimation;
    /**
     * Count of shake repeats since the last restart of the shake cycle, read and reset in
     * onAnimationRepeat.
     */
    private int repeatCount;
    private Handler handler;
    private View updateAppView;
    private View promoView;
    private TextView promoTitle;
    private TextView promoDesc;
    private ImageView promoImage;
    /**
     * Posted on handler to start one shake. onDestroy nulls shakeAnimation but leaves posts
     * queued, so the null check turns a late run into a no-op.
     */
    private Runnable shakeRunnable = new Runnable() {
        @Override
        public void run() {
            if (adImage == null || shakeAnimation == null) return;
            try {
                adImage.startAnimation(shakeAnimation);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainmenu);
        findViewById(R.id.ll_video_maker).setOnClickListener(this);
        findViewById(R.id.ll_my_video).setOnClickListener(this);
        findViewById(R.id.ll_about_us).setOnClickListener(this);
        findViewById(R.id.ll_more_apps).setOnClickListener(this);
        findViewById(R.id.ll_recommend).setOnClickListener(this);
        headerImage = findViewById(R.id.header_image);
        updateAppView = findViewById(R.id.ll_update_app);
        updateAppView.setOnClickListener(this);
        TouchFeedback.setupTouchFeedback(findViewById(R.id.button_video_maker), this);
        TouchFeedback.setupTouchFeedback(findViewById(R.id.ll_share_app), this);
        TouchFeedback.setupTouchFeedback(findViewById(R.id.ll_rate_app), this);
        // Load the shake animation
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        // The listener lets onAnimationRepeat count repeats and restart the cycle. It only fires
        // if the shake resource itself repeats.
        shakeAnimation.setAnimationListener(this); // Setting listener
        //native image ads
        adImage = findViewById(R.id.ll_image_ads);
        adImage.setOnClickListener(this);
        // Start shaking after 10 seconds
        handler = new Handler();
        // The first shake starts 1000 * 10 = 10 000 ms after creation.
        handler.postDelayed(shakeRunnable, 1000 * 10);

        // Fonts come from assets. If a file is missing, the exception is swallowed and the labels
        // keep their default typeface.
        try {
            TextView txtTitle = findViewById(R.id.ll_text_title);
            TextView txtShare = findViewById(R.id.ll_text_share);
            TextView txtRate = findViewById(R.id.ll_text_rate);
            txtTitle.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/DancingScript-Bold.ttf"));
            txtShare.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/gothic.TTF"));
            // The rate label reuses the typeface already loaded for the share label instead of
            // reading the font file a second time.
            txtRate.setTypeface(txtShare.getTypeface());
        } catch (Exception ignored) {
        }
        ((LinearLayout) findViewById(R.id.layout_promo)).addView(new PromoAppTabView(this, true));

        // adViewListener hides the header image once the native ad in layout_ad_main has loaded.
        loadNativeAd(R.id.layout_ad_main, adViewListener);
        setupAds();
        promoView = findViewById(R.id.promo_view);
        promoTitle = findViewById(R.id.promo_title);
        promoDesc = findViewById(R.id.promo_desc);
        promoImage = findViewById(R.id.promo_image);
        promoTitle.setOnClickListener(this);
        promoDesc.setOnClickListener(this);
        promoImage.setOnClickListener(this);
        findViewById(R.id.promo_btn).setOnClickListener(this);
        // bindPromoView reads only the cached home.json. When readCachedHome yields null, the
        // promo views keep the state set in the layout.
        bindPromoView();
    }

    @Override
    protected void onDestroy() {
        GlideOptions.release();
        // Stops a running shake. Nulling shakeAnimation makes any shakeRunnable still queued
        // return early.
        adImage.clearAnimation();
        shakeAnimation = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An exit promo replaces the normal back action only when the config is loaded, defines an
        // exit app, and that app is not installed. Its Exit button finishes this activity. In
        // every other case rateApp runs.
        if (homeData != null) {
            if (homeData.getPromoExit() != null && !PackageHelper.isInstalled(this, homeData.getPromoExit().getPackageName())) {
                showPromoDialog(homeData.getPromoExit());
                return;
            }
        }
        rateApp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 matches the ActivityPickImage launch in onStoragePermissionChecked.
        // The picked paths are passed on unchanged to VideoMakerActivity, and a missing or empty
        // list starts nothing.
        if (resultCode == RESULT_OK && requestCode == 1001 && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("KEY_DATA_RESULT");
            if (paths != null && !paths.isEmpty()) {
                Intent intent = new Intent(this, VideoMakerActivity.class);
                intent.putStringArrayListExtra("KEY_DATA_RESULT", paths);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        try {
            // The post-increment compares the old value, so the reset happens on the 41st repeat,
            // when the old count is 40. The count then goes back to 0 and the next shake is
            // scheduled 10 000 ms later.
            if (repeatCount++ >= 40 && adImage != null) {
                repeatCount = 0;
                adImage.clearAnimation();
                // Removing first ensures only one shake is queued, even if one was already
                // pending.
                handler.removeCallbacks(shakeRunnable);
                handler.postDelayed(shakeRunnable, 1000 * 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        // Stored before dispatch because the permission path reads it later.
        clickedId = v.getId();
        switch (clickedId) {
            case R.id.ll_image_ads:
            case R.id.ll_recommend:
                startActivity(new Intent(this, ActivityPromoApp.class));
                break;

            case R.id.promo_title:
            case R.id.promo_desc:
            case R.id.promo_image:
            case R.id.promo_btn: {
                openPromoApp();
                break;
            }

            case R.id.ll_update_app:
                showUpdateDialog();
                break;

            case R.id.ll_video_maker:
            case R.id.button_video_maker:
            case R.id.ll_my_video: {
                // All three video tiles only trigger the permission check. The actual navigation
                // happens in onStoragePermissionChecked, chosen by clickedId.
                ensureStoragePermission();
                break;
            }
            case R.id.ll_more_apps:
                PackageHelper.openPrefixedUrl(this, "SmartAppStudio");
                break;

            case R.id.ll_rate_app:
                PackageHelper.openAppPage(this, getPackageName());
                break;
            case R.id.ll_share_app: {
                try {
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    // The shared text is the fallback URL built for this app's own package.
                    String shareBody = PackageHelper.getFallbackUrl(getPackageName());
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    // Any failure to start the chooser is swallowed, so the tap does nothing.
                    startActivity(Intent.createChooser(sharingIntent, "Share"));
                } catch (Exception ignored) {
                }
                break;
            }
            case R.id.ll_about_us:
                startActivity(new Intent(this, ActivityAbout.class));
                break;
        }
    }

    @Override
    protected void onStoragePermissionChecked(boolean granted) {
        // A denial does nothing here; the parent's Exit button has already called finish.
        if (!granted) return;
        if (clickedId == R.id.ll_video_maker || clickedId == R.id.button_video_maker) {
            // The picker is started for a result with code 1001, so the chosen images come back
            // through onActivityResult. The second argument to runAfterAd differs between the two
            // tiles (6 here, 4 below).
            runAfterAd(new AdCallback() {
                @Override
                public void onComplete() {
                    startActivityForResult(new Intent(ActivityMainMenu.this, ActivityPickImage.class), 1001);
                }
            }, adChance(100, 6));

        } else if (clickedId == R.id.ll_my_video) {
            runAfterAd(new AdCallback() {
                @Override
                public void onComplete() {
                    startActivity(new Intent(ActivityMainMenu.this, ActivityMyVideo.class));
                }
            }, adChance(100, 4));

        }
    }

    @SuppressWarnings({"unused", "unchecked"})
    private void testActivity() {
        ArrayList<String> list = new ArrayList();
        for (int i = 1; i < 2; i++) {
            list.add("/storage/emulated/0/1DEP/a (" + i + ").jpg");
        }
        Intent intent = new Intent(this, VideoMakerActivity.class);
        intent.putStringArrayListExtra("KEY_DATA_RESULT", list);
        startActivity(intent);
    }

    /**
     * Returns until homeData is loaded. It relies on getAppUpdate() being non-null, which
     * onHomeReady requires before showing ll_update_app.
     */
    private void showUpdateDialog() {
        if (homeData == null) return;
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(StringUtils.fromHtml(homeData.getAppUpdate().getTitle()))
                .setMessage(StringUtils.fromHtml(homeData.getAppUpdate().getMessage()))
                .setNegativeButton(R.string.dialog_button_later, null)
                .setPositiveButton(R.string.navigation_text_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PackageHelper.openUrl(getApplicationContext(), homeData.getAppUpdate().getLink());
                    }
                })
                .create();
        showDialog(dialog, 1140850688);
        dialog.show();
    }

    /**
     * Exit-time promo shown from onBackPressed. Its Exit button dismisses the dialog and finishes
     * the activity, while the icon, title, cover and install button pass the item to handleItem.
     * The dialog is not cancelable, so back cannot dismiss it, and the description text does not
     * respond to taps.
     */
    private void showPromoDialog(final AppItem item) {
        if (item == null) return;
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.layout_promo_title, null);
        View contentView = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
        ImageView icon = contentView.findViewById(R.id.promo_icon);
        TextView appName = contentView.findViewById(R.id.promo_title);
        TextView publisherName = contentView.findViewById(R.id.promo_puslisher);
        ImageView cover = contentView.findViewById(R.id.promo_cover);
        TextView desc = contentView.findViewById(R.id.promo_body);
        TextView exit = contentView.findViewById(R.id.promo_button_exit);
        TextView ok = contentView.findViewById(R.id.promo_button_install);
        exit.setText(R.string.dialog_button_exit);
        ok.setText(R.string.dialog_button_ok);
        appName.setText(StringUtils.fromHtml(item.getTitle()));
        publisherName.setText(item.getPublisher());
        desc.setText(StringUtils.fromHtml(item.getDescription()));
        ImageLoader.with(this).asBitmap().load(item.getIcon()).apply(GlideOptions.defaultOptions()).into(icon);
        ImageLoader.with(this).asBitmap().load(item.getCover()).apply(GlideOptions.defaultOptions()).into(cover);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCustomTitle(title)
                .setView(contentView)
                .setCancelable(false)
                .create();
        View.OnClickListener dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.promo_icon:
                    case R.id.promo_title:
                    case R.id.promo_cover:
                    case R.id.promo_button_install: {
                        handleItem(item);
                        break;
                    }
                    case R.id.promo_button_exit: {
                        dialog.dismiss();
                        finish();
                        break;
                    }
                }
            }
        };
        icon.setOnClickListener(dialogListener);
        appName.setOnClickListener(dialogListener);
        cover.setOnClickListener(dialogListener);
        exit.setOnClickListener(dialogListener);
        ok.setOnClickListener(dialogListener);
        // The dialog is not shown while the activity is finishing.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Launch-time variant of the promo dialog. It returns early for a null item, when offline, or
     * when the app is already installed. Its Later button only dismisses the dialog and leaves the
     * activity open, and the install label is shown in capitals.
     */
    private void showPromoDialogIfNeeded(final AppItem item) {
        if (item == null || NetworkChecker.isOffline(this)
                || PackageHelper.isInstalled(this, item.getPackageName())) {
            return;
        }
        TextView title = (TextView) getLayoutInflater().inflate(R.layout.layout_promo_title, null);
        View contentView = getLayoutInflater().inflate(R.layout.layout_promo_content, null);
        ImageView icon = contentView.findViewById(R.id.promo_icon);
        TextView appName = contentView.findViewById(R.id.promo_title);
        TextView publisherName = contentView.findViewById(R.id.promo_puslisher);
        ImageView cover = contentView.findViewById(R.id.promo_cover);
        TextView desc = contentView.findViewById(R.id.promo_body);
        TextView exit = contentView.findViewById(R.id.promo_button_exit);
        TextView ok = contentView.findViewById(R.id.promo_button_install);
        exit.setText(R.string.dialog_button_later);
        ok.setText(R.string.label_install_app);
        ok.setAllCaps(true);
        appName.setText(StringUtils.fromHtml(item.getTitle()));
        publisherName.setText(item.getPublisher());
        desc.setText(StringUtils.fromHtml(item.getDescription()));
        ImageLoader.with(this).asBitmap().load(item.getIcon()).apply(GlideOptions.defaultOptions()).into(icon);
        ImageLoader.with(this).asBitmap().load(item.getCover()).apply(GlideOptions.defaultOptions()).into(cover);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setCustomTitle(title)
                .setView(contentView)
                .setCancelable(false)
                .create();
        View.OnClickListener dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.promo_icon:
                    case R.id.promo_title:
                    case R.id.promo_cover:
                    case R.id.promo_button_install: {
                        handleItem(item);
                        break;
                    }
                    case R.id.promo_button_exit: {
                        dialog.dismiss();
                        break;
                    }
                }
            }
        };
        icon.setOnClickListener(dialogListener);
        appName.setOnClickListener(dialogListener);
        cover.setOnClickListener(dialogListener);
        exit.setOnClickListener(dialogListener);
        ok.setOnClickListener(dialogListener);
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Returns the shared config, loading it at most once while homeData stays non-null. The whole
     * load, including any AppJsonCache.fetchJson call, runs while holding lock, so concurrent
     * callers wait for the first one and then get its result.
     */
    public static AppConfig loadHome(Context context) {
        synchronized (lock) {
            if (homeData != null) return homeData;
            long timestamp = AppJsonCache.cacheLastModified(context, "home.json");
            // With no stored TTL the default is 0, so the freshness test fails and the server is
            // always tried first.
            long expiry = CachePrefs.getCacheTtl(context, 0L);
            final AppConfigLoader configLoader = new AppConfigLoader();
            ArrayList<AppConfig> list;
            // Use the cached file while it is fresh, otherwise fetch from the server
            if (timestamp > 0 && (System.currentTimeMillis() - timestamp) < expiry) {
                list = configLoader.loadCached(context, "home.json");
                // A fresh file that parses to nothing is replaced by a server fetch, and the new
                // JSON is written back when it parses.
                if (list.isEmpty()) {
                    JSONObject json = AppJsonCache.fetchJson(ServerUrls.buildRequestUrl(context, 1001));
                    list = configLoader.parseConfig(json);
                    // Only a response that parses to at least one entry is saved, so an empty or
                    // failed fetch never overwrites the cache.
                    if (!list.isEmpty() && json != null) {
                        configLoader.saveConfig(context, json, "home.json");
                    }
                }
            } else {
                JSONObject json = AppJsonCache.fetchJson(ServerUrls.buildRequestUrl(context, 1001));
                list = configLoader.parseConfig(json);
                // When the server gives nothing usable, a stale cache is used, so an old config
                // still loads offline.
                if (list.isEmpty()) {
                    list = configLoader.loadCached(context, "home.json");
                } else if (json != null) {
                    configLoader.saveConfig(context, json, "home.json");
                }
            }
            // Only the first entry is used. An empty list leaves homeData null, so the next call
            // tries loading again.
            return homeData = list.isEmpty() ? null : list.get(0);
        }
    }

    /**
     * Reads the cache file only, with no network access and no change to homeData or lock. The
     * promo tile uses it both to bind its views and to handle taps.
     */
    public static AppConfig readCachedHome(Context context) {
        ArrayList<AppConfig> list = new AppConfigLoader().loadCached(context, "home.json");
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    protected void refreshHome() {
        super.refreshHome();
        // After loading, a base URL carried by the config is saved and ServerUrls is refreshed, so
        // later request URLs use it.
        loadHome(this);
        if (homeData != null && !TextUtils.isEmpty(homeData.getBaseUrl())) {
            BaseUrlPrefs.saveBaseUrl(this, homeData.getBaseUrl());
            ServerUrls.refreshBaseUrl(this);
        }
    }

    @Override
    protected void onHomeReady() {
        super.onHomeReady();
        synchronized (lock) {
            // Without a config, none of the update, TTL, promo or header logic below runs.
            if (homeData == null) return;
            final UpdateInfo update = homeData.getAppUpdate();
            // The update tile appears only when the version code exceeds 12 and the title, message
            // and link are all non-empty. showUpdateDialog relies on those fields when it builds
            // its dialog.
            if (update != null && update.getVersionCode() > 12
                    && !TextUtils.isEmpty(update.getTitle())
                    && !TextUtils.isEmpty(update.getMessage())
                    && !TextUtils.isEmpty(update.getLink())) {
                if (updateAppView != null) updateAppView.setVisibility(View.VISIBLE);
                // If the update is not forced, execution continues and the later setCacheTtl call
                // overwrites this value with the config's own expiry. The update's TTL only
                // persists in the forced branch.
                CachePrefs.setCacheTtl(this, update.getCacheExpiry());
                // Forced update when the target app is missing or is this app
                if (update.isForced() && !TextUtils.isEmpty(update.getPackageName())
                        && (!PackageHelper.isInstalled(this, update.getPackageName())
                        || StringUtils.equalsNonNull(update.getPackageName(), getPackageName()))) {
                    // A blocking dialog that cannot be cancelled. Exit finishes the activity, and
                    // OK opens the update link. The return skips the promo and header steps.
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.navigation_text_update)
                            .setMessage(update.getMessage())
                            .setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PackageHelper.openUrl(ActivityMainMenu.this, update.getLink());
                                }
                            }).create();
                    alertDialog.show();
                    return;
                }
            }
            CachePrefs.setCacheTtl(this, homeData.getCacheExpiry());
            CachePrefs.setSplashAdIndex(this, homeData.getSplashAd());
            final AppItem promoItem = homeData.getPromoLaunch();
            if (promoItem != null && !PackageHelper.isInstalled(getApplicationContext(), promoItem.getPackageName())) {
                // The default of 1 means a never-stored time counts as valid and old, so the first
                // check is due at once. A stored value of 0 or less disables the launch promo.
                final long lastTime = CachePrefs.getPromoAppTtl(getApplicationContext(), 1L);
                // A getPromoTtl() of 0 or less falls back to 30 * 60 * 1000 = 1 800 000 ms.
                final int showTime = homeData.getPromoTtl() > 0 ? homeData.getPromoTtl() : (30 * 60 * 1000);
                // For example, with showTime = 1 800 000 and a last showing at time t, the promo
                // is due again once the current time is at least t + 1 800 000.
                if (lastTime > 0 && (System.currentTimeMillis() - lastTime) >= showTime) {
                    // The time is saved before showing, so the interval restarts even if
                    // showPromoDialogIfNeeded returns early because the device is offline.
                    CachePrefs.setPromoAppTtl(getApplicationContext(), System.currentTimeMillis());
                    showPromoDialogIfNeeded(promoItem);
                }
            }
            // Loaded into the same header view that adViewListener hides when a native ad loads.
            if (!TextUtils.isEmpty(homeData.getHeaderImage()) && headerImage != null) {
                ImageLoader.with(getApplicationContext()).load(homeData.getHeaderImage()).apply(GlideOptions.headerOptions()).into(headerImage);
            }
        }
    }

    /**
     * Opens the cached promo package if it is installed, or its store page if it is not. Nothing
     * happens without a cached config or package, and errors are swallowed.
     */
    private void openPromoApp() {
        try {
            AppConfig config = readCachedHome(this);
            if (config != null && !TextUtils.isEmpty(config.getPromoAppPkg())) {
                if (PackageHelper.isInstalled(this, config.getPromoAppPkg())) {
                    PackageHelper.launchPackage(this, config.getPromoAppPkg());
                } else {
                    PackageHelper.openAppPage(this, config.getPromoAppPkg());
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void bindPromoView() {
        try {
            AppConfig config = readCachedHome(this);
            if (config == null) return;
            if (promoView != null) {
                // Visible only when a promo package is set and it is either installed or
                // isPromoAppEnabled is true. A set package that is not installed, with isPromoAppEnabled
                // false, gives GONE.
                int visibility = TextUtils.isEmpty(config.getPromoAppPkg()) || !(PackageHelper.isInstalled(this, config.getPromoAppPkg()) || config.isPromoAppEnabled()) ? View.GONE : View.VISIBLE;
                promoView.setVisibility(visibility);
            }
            // Text and image replace the layout content only when the config value is non-empty.
            // Otherwise the layout's own text and image stay.
            if (promoTitle != null && !TextUtils.isEmpty(config.getPromoAppTitle())) {
                promoTitle.setText(config.getPromoAppTitle());
            }
            if (promoDesc != null && !TextUtils.isEmpty(config.getPromoAppBody())) {
                promoDesc.setText(config.getPromoAppBody());
            }
            if (!TextUtils.isEmpty(config.getPromoAppImage()) && promoImage != null) {
                ImageLoader.with(this).asBitmap().load(config.getPromoAppImage()).apply(GlideOptions.defaultOptions()).into(promoImage);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Passed to loadNativeAd in onCreate. A successful load hides the header image, and a failure
     * leaves it visible.
     */
    final AdViewListener adViewListener = new AdViewListener() {

        @Override
        public void onAdLoaded(ViewGroup nativeAdLayout, Object adDataObject) {
            try {
                if (headerImage != null && headerImage.getVisibility() != View.GONE) {
                    headerImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailed(ViewGroup view, String message) {

        }
    };

}
