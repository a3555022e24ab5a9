/*
 * Shows a finished video from the "path" extra in a 4:3 preview player and offers share buttons
 * for several messaging and social apps, plus a generic share chooser and a promo block read from
 * cached config. onCreate wires the views and starts playback in a posted runnable after layout.
 * Each share button checks that its target package is installed and then calls shareVideo, which
 * falls back to shareWithFileProvider when sending a file URI throws. The playback position moves
 * from onPause through saved state to the player's onStart callback, and onScaleChange keeps the
 * layout, bottom bar and action bar in step with fullscreen mode.
 */
package com.aldaren.slideshow.videomaker.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaren.slideshow.videomaker.R;
import com.aldaren.slideshow.videomaker.glide.GlideOptions;
import com.aldaren.slideshow.videomaker.glide.ImageLoader;
import com.aldaren.slideshow.videomaker.widget.TouchFeedback;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.util.List;

import unnamed.AppConfig;
import unnamed.PackageHelper;
import unnamed.ToastUtils;

public class ActivityShare extends SuperActivity implements View.OnClickListener, UniversalVideoView.VideoViewCallback {

    /**
     * Playback position in milliseconds, captured in onPause, applied once in onStart(MediaPlayer)
     * and then reset to 0; 0 means nothing to restore.
     */
    private int seekPosition;
    /**
     * Absolute path of the video to play and share; onCreate finishes early when it is missing, so
     * every later use can assume it is non-empty.
     */
    private String filePath;
    private View videoLayout;
    private View bottomLayout;
    private UniversalVideoView videoView;
    /**
     * Preview height computed in initVideo from the measured width; onScaleChange reapplies it
     * when leaving fullscreen.
     */
    private int videoHeight;
    private View promoView;
    private TextView promoTitle;
    private TextView promoDesc;
    private ImageView promoImage;
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };
    /**
     * Mirrors the player's fullscreen state as last reported to onScaleChange; onBackPressed reads
     * it to decide whether back exits fullscreen or leaves the screen.
     */
    private boolean fullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("path");
        }

        // Without a path there is nothing to play or share, so the activity closes before any
        // layout is inflated.
        if (TextUtils.isEmpty(filePath)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_share);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.navigation_text_share);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        }

        toolbar.setNavigationOnClickListener(backClickListener);

        bottomLayout = findViewById(R.id.bottom_layout);
        videoLayout = findViewById(R.id.video_layout);
        videoView = findViewById(R.id.videoView);

        TextView textViewPath = findViewById(R.id.tv_location);
        // If formatting the label string fails, the raw path is shown instead so the location line
        // is never left empty.
        try {
            textViewPath.setText(getString(R.string.label_path, filePath));
        } catch (Exception e) {
            textViewPath.setText(filePath);
        }

        UniversalMediaController mediaController = findViewById(R.id.media_controller);
        // Clicks on the controller's error view reach onClick as R.id.error_layout, which hands
        // the file to an external video player.
        mediaController.setOnErrorViewClick(this);

        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);

        // Must run after videoView and videoLayout are assigned, because the posted runnable reads
        // both.
        initVideo();

        View zalo = findViewById(R.id.ll_zalo);
        View wechat = findViewById(R.id.ll_wechat);

        TouchFeedback.setupTouchFeedback(this.findViewById(R.id.ll_facebook), this);
        TouchFeedback.setupTouchFeedback(this.findViewById(R.id.ll_twitter), this);
        TouchFeedback.setupTouchFeedback(this.findViewById(R.id.ll_instagram), this);
        TouchFeedback.setupTouchFeedback(this.findViewById(R.id.ll_messenger), this);
        TouchFeedback.setupTouchFeedback(wechat, this);
        TouchFeedback.setupTouchFeedback(zalo, this);
        TouchFeedback.setupTouchFeedback(this.findViewById(R.id.ll_viber), this);
        TouchFeedback.setupTouchFeedback(this.findViewById(R.id.ll_whatsapp), this);
        TouchFeedback.setupTouchFeedback(this.findViewById(R.id.ll_more), this);

        // Only one of the two buttons is shown: the Zalo button when that package reports as
        // installed, otherwise the WeChat button.
        if (PackageHelper.isInstalled(this, "com.zing.zalo")) {
            zalo.setVisibility(View.VISIBLE);
            wechat.setVisibility(View.GONE);
        } else {
            zalo.setVisibility(View.GONE);
            wechat.setVisibility(View.VISIBLE);
        }

        loadAdView(R.id.parent_ad_view);
        promoView = findViewById(R.id.promo_view);
        promoTitle = findViewById(R.id.promo_title);
        promoDesc = findViewById(R.id.promo_desc);
        promoImage = findViewById(R.id.promo_image);
        promoTitle.setOnClickListener(this);
        promoDesc.setOnClickListener(this);
        promoImage.setOnClickListener(this);
        findViewById(R.id.promo_btn).setOnClickListener(this);
        loadPromo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (videoView != null) {
                videoView.closePlayer();
            }
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        // While fullscreen, back only leaves fullscreen; onScaleChange then clears the flag, so
        // the next back press goes to handleBackPressed.
        if (fullscreen && videoView != null) {
            videoView.setFullscreen(false);
        } else {
            handleBackPressed(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is captured before pause() is called on the view, and survives recreation
        // through the saved state below.
        if (videoView != null && videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the position taken in onPause across recreation; it stays 0 if the video was not
        // playing when paused.
        outState.putInt("SEEK_POSITION_KEY", seekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        seekPosition = savedInstanceState.getInt("SEEK_POSITION_KEY");
    }

    @Override
    public void onPause(MediaPlayer mp) {

    }

    @Override
    public void onStart(MediaPlayer mp) {
        // The position saved by onPause or the saved state is applied once playback starts.
        if (seekPosition > 0) {
            mp.seekTo(seekPosition);
            seekPosition = 0;
        }
    }

    @Override
    public void onBufferingStart(MediaPlayer mp) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mp) {

    }

    @Override
    public void onScaleChange(boolean isFullscreen) {
        // Fullscreen stretches the video container to fill the parent and hides the share panel;
        // leaving it restores the 4:3 height and the panel. The action bar is shown only outside
        // fullscreen.
        fullscreen = isFullscreen;
        if (fullscreen) {
            ViewGroup.LayoutParams layoutParams = this.videoLayout.getLayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            this.videoLayout.setLayoutParams(layoutParams);
            this.bottomLayout.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = this.videoLayout.getLayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = this.videoHeight;
            this.videoLayout.setLayoutParams(layoutParams);
            this.bottomLayout.setVisibility(View.VISIBLE);
        }
        toggleActionBar(!fullscreen);
    }

    /**
     * Shows or hides the support action bar; does nothing when there is none, and any error from
     * the bar is swallowed.
     */
    private void toggleActionBar(boolean show) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            try {
                if (show) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            } catch (Throwable ignore) {
            }
        }
    }


    private void initVideo() {
        // Posted so it runs after the first layout pass, when getWidth returns the real measured
        // width instead of 0.
        videoLayout.post(new Runnable() {
            public void run() {
                try {
                    int width = videoLayout.getWidth();
                    // Preview area uses a 4:3 aspect ratio
                    videoHeight = (int) (width * 3.0f / 4.0f);
                    ViewGroup.LayoutParams params = videoLayout.getLayoutParams();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = videoHeight;
                    videoLayout.setLayoutParams(params);
                    // The path is set only after the container has its final size, and playback
                    // starts right away.
                    videoView.setVideoPath(filePath);
                    videoView.start();
                    videoView.requestFocus();
                } catch (Exception ignore) {
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_home) {
            // The home action finishes with RESULT_OK, letting the caller tell it apart from a
            // plain back press.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Click targets are the share buttons wired through TouchFeedback, the player's error view
        // and the four promo views; unknown ids fall through without effect.
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.ll_facebook:
                shareToFacebook();
                break;
            case R.id.ll_twitter:
                shareToTwitter();
                break;
            case R.id.ll_instagram:
                shareToInstagram();
                break;
            case R.id.ll_messenger:
                shareToMessenger();
                break;
            case R.id.ll_wechat:
                shareToWechat();
                break;
            case R.id.ll_zalo:
                shareToZalo();
                break;
            case R.id.ll_viber:
                shareToViber();
                break;
            case R.id.ll_whatsapp:
                shareToWhatsapp();
                break;
            case R.id.ll_more:
                // A null package leaves the send intent unrestricted, so the chooser lists every
                // app that accepts video.
                shareVideo(this, null, new File(filePath));
                break;

            case R.id.error_layout:
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Uses a content URI from the app's FileProvider authority with a read grant,
                    // so the external player can open a file it could not reach by path; any
                    // failure, including no matching player, is ignored.
                    intent.setDataAndType(FileProvider.getUriForFile(this, "com.aldaren.slideshow.videomaker.provider", new File(filePath)), "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    resolveIntentActivity(intent);
                    startActivity(intent);
                } catch (Exception ignore) {
                }
                break;

            case R.id.promo_title:
            case R.id.promo_desc:
            case R.id.promo_image:
            case R.id.promo_btn:
                openPromo();
                break;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void resolveIntentActivity(Intent intent) {
        try {
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfo == null || resInfo.isEmpty()) {
                return;
            }
            for (ResolveInfo resolveInfo : resInfo) {
                if (resolveInfo != null) {
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name));
                    break;
                }
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Each shareToX method follows the same pattern: if PackageHelper reports the target package
     * as installed, the video is sent to that package only; otherwise a toast names the missing
     * app.
     */
    private void shareToFacebook() {
        String packageName = "com.facebook.katana";
        if (PackageHelper.isInstalled(this, packageName)) {
            shareVideo(ActivityShare.this, packageName, new File(filePath));
        } else {
            showAppNotFound("FaceBook");
        }
    }

    private void shareToTwitter() {
        String packageName = "com.twitter.android";
        if (PackageHelper.isInstalled(this, packageName)) {
            shareVideo(ActivityShare.this, packageName, new File(filePath));
        } else {
            showAppNotFound("Twitter");
        }
    }

    private void shareToInstagram() {
        String packageName = "com.instagram.android";
        if (PackageHelper.isInstalled(this, packageName)) {
            shareVideo(ActivityShare.this, packageName, new File(filePath));
        } else {
            showAppNotFound("Instagram");
        }
    }

    private void shareToMessenger() {
        String packageName = "com.facebook.orca";
        if (PackageHelper.isInstalled(this, packageName)) {
            shareVideo(ActivityShare.this, packageName, new File(filePath));
        } else {
            showAppNotFound("Messenger");
        }
    }

    private void shareToWechat() {
        String packageName = "com.tencent.mm";
        if (PackageHelper.isInstalled(this, packageName)) {
            shareVideo(ActivityShare.this, packageName, new File(filePath));
        } else {
            showAppNotFound("Wechat");
        }
    }

    private void shareToZalo() {
        String packageName = "com.zing.zalo";
        if (PackageHelper.isInstalled(this, packageName)) {
            shareVideo(ActivityShare.this, packageName, new File(filePath));
        } else {
            showAppNotFound("Zalo");
        }
    }

    private void shareToViber() {
        String packageName = "com.viber.voip";
        if (PackageHelper.isInstalled(this, packageName)) {
            shareVideo(ActivityShare.this, packageName, new File(filePath));
        } else {
            showAppNotFound("Viber");
        }
    }

    private void shareToWhatsapp() {
        String packageName = "com.whatsapp";
        if (PackageHelper.isInstalled(this, packageName)) {
            shareVideo(ActivityShare.this, packageName, new File(filePath));
        } else {
            showAppNotFound("Whatsapp");
        }
    }

    /**
     * Builds the "app not found" toast from a format string with the app's display name as its
     * argument.
     */
    private void showAppNotFound(String appName) {
        String text = getString(R.string.toast_app_not_found, appName);
        ToastUtils.showToast(ActivityShare.this, text);
    }

    /**
     * Static so other screens can reuse it; packageName may be null or empty for an unrestricted
     * share. The chooser is still shown when a package is set.
     */
    public static void shareVideo(Context context, String packageName, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.label_share_video)));
        } catch (Throwable ignore) {
            // File URIs can be rejected on newer platforms; retry with a content URI
            shareWithFileProvider(context, packageName, file);
        }
    }

    private static void shareWithFileProvider(Context context, String packageName, File file) {
        try {
            // The authority must match the FileProvider declared for the app, and getUriForFile
            // throws if the file lies outside its configured paths; any failure ends in the
            // generic error toast.
            final Uri uri = FileProvider.getUriForFile(context, "com.aldaren.slideshow.videomaker.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.label_share_video)));
        } catch (Throwable ignore) {
            ToastUtils.showToast(context, R.string.toast_error);
        }
    }

    /**
     * Launches the promoted app when it is installed and otherwise opens its app page; does
     * nothing if there is no cached config or no promo package.
     */
    private void openPromo() {
        try {
            AppConfig config = ActivityMainMenu.readCachedHome(this);
            if (config != null && !TextUtils.isEmpty(config.getPromoAppPkg())) {
                if (PackageHelper.isInstalled(this, config.getPromoAppPkg())) {
                    PackageHelper.launchPackage(this, config.getPromoAppPkg());
                } else {
                    PackageHelper.openAppPage(this, config.getPromoAppPkg());
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The promo block is hidden when the package name is empty, or when the app is not installed
     * and isPromoAppEnabled is false. Title and description are replaced only when non-empty, keeping
     * the layout's text otherwise.
     */
    private void loadPromo() {
        try {
            AppConfig config = ActivityMainMenu.readCachedHome(this);
            if (config != null) {
                if (promoView != null) {
                    int visible;
                    if (TextUtils.isEmpty(config.getPromoAppPkg())
                            || (!PackageHelper.isInstalled(this, config.getPromoAppPkg()) && !config.isPromoAppEnabled())) {
                        visible = View.GONE;
                    } else {
                        visible = View.VISIBLE;
                    }
                    promoView.setVisibility(visible);
                }
                if (promoTitle != null && !TextUtils.isEmpty(config.getPromoAppTitle())) {
                    promoTitle.setText(config.getPromoAppTitle());
                }
                if (promoDesc != null && !TextUtils.isEmpty(config.getPromoAppBody())) {
                    promoDesc.setText(config.getPromoAppBody());
                }
                // The image is fetched only when a non-empty image address is configured;
                // otherwise the layout's default image stays.
                if (!TextUtils.isEmpty(config.getPromoAppImage()) && promoImage != null) {
                    ImageLoader.with(this)
                            .asBitmap()
                            .load(config.getPromoAppImage())
                            .apply(GlideOptions.defaultOptions())
                            .into(promoImage);
                }
            }
        } catch (Throwable ignore) {
        }
    }

}
