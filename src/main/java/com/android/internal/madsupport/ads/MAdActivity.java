/*
 * Full-screen interstitial that renders one ad passed in its launching Intent and reports its
 * lifecycle through AdLoader.delegatingListener. onCreate picks one of two layouts at random and
 * fills the icon, title, body and image from cached files. It also starts a once-per-second
 * countdown, after which a close button replaces the counter. When video is chosen, an ExoPlayer
 * plays it muted in place of the image and falls back to the image on error. Shown, clicked and
 * dismissed events are posted to the main-thread Handler and forwarded while holding the shared
 * relay's lock; static flags record clicks and dismissals for other code to poll and reset.
 */
package com.android.internal.madsupport.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.madsupport.model.NativeMAdDetails;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Random;

import unnamed.PackageHelper;
import unnamed.ResourceIds;
import unnamed.StringUtils;

public class MAdActivity extends Activity {

    /**
     * Static, so the flags outlive the activity and are shared by every instance; they are set
     * here and cleared only by the reset methods.
     */
    private static boolean adClicked = false;
    private static boolean dismissed = false;

    public static boolean isAdClicked() {
        return adClicked;
    }

    public static void resetAdClicked() {
        adClicked = false;
    }

    public static boolean isDismissed() {
        return dismissed;
    }

    public static void resetDismissed() {
        dismissed = false;
    }

    // internal data
    private NativeMAdDetails details;
    /**
     * Per-instance marker, consumed in onResume to close the ad when the user comes back from the
     * click target.
     */
    private boolean clicked;

    // ui
    private TextView skipText;
    private View childPlayerView;
    private View backButton;
    private ImageView adImage;

    private PlayerView playerView;
    private View volumeOffButton;
    private View volumeUpButton;

    // interaction
    private int countdown = 3;
    /**
     * Taps on the close view are ignored until the countdown reaches zero; the system back key
     * goes straight to onBackPressed regardless.
     */
    private View.OnClickListener closeListener = (v) -> {
        if (countdown <= 0) onBackPressed();
    };
    /**
     * The URL is opened first, so if that throws, neither the click flags nor the clicked event
     * are set.
     */
    private View.OnClickListener clickListener = (v) -> {
        try {
            PackageHelper.openUrl(MAdActivity.this, details.getClickUrl());
            clicked = true;
            adClicked = true;
            MAdActivity.this.handler.post(MAdActivity.this.clickedTask);
        } catch (Throwable t) {
        }
    };

    // timing
    private Handler handler = new Handler();
    /**
     * With delay 3 the counter shows 3, then 2 and 1 on the next two ticks; the third tick brings
     * it to 0, hides the counter and shows the back button without rescheduling.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            try {
                countdown--;
                if (countdown <= 0) {
                    skipText.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    skipText.setText(String.valueOf(countdown));
                    handler.postDelayed(this, 1000);
                }
            } catch (Throwable ignored) {
            }
        }
    };
    /**
     * Each event task holds the shared relay's lock while forwarding, and any exception from
     * listener code is swallowed here.
     */
    private Runnable dismissTask = () -> {
        synchronized (AdLoader.delegatingListener) {
            try {
                AdLoader.delegatingListener.onDismissed();
            } catch (Throwable ignored) {
            }
        }
    };
    private Runnable clickedTask = () -> {
        synchronized (AdLoader.delegatingListener) {
            try {
                AdLoader.delegatingListener.onClicked();
            } catch (Throwable ignored) {
            }
        }
    };
    private Runnable shownTask = () -> {
        synchronized (AdLoader.delegatingListener) {
            try {
                AdLoader.delegatingListener.onShown();
            } catch (Throwable ignored) {
            }
        }
    };

    // exoplayer
    private SimpleExoPlayer player;

    /**
     * Each volume button's handler changes the volume and shows the other button, so the visible
     * button tracks the current state.
     */
    private View.OnClickListener muteListener = (v) -> {
        if (player != null) {
            try {
                player.setVolume(0f);
                v.setVisibility(View.GONE);
                volumeOffButton.setVisibility(View.VISIBLE);
            } catch (Throwable ignored) {
            }
        }
    };
    private View.OnClickListener unmuteListener = (v) -> {
        if (player != null) {
            try {
                player.setVolume(1f);
                v.setVisibility(View.GONE);
                volumeUpButton.setVisibility(View.VISIBLE);
            } catch (Throwable ignored) {
            }
        }
    };

    /**
     * Only playback errors and the end of playback are acted on; every other player event is
     * ignored.
     */
    class PlayerEventListener implements Player.EventListener {
        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onLoadingChanged(boolean loading) {

        }

        /**
         * showStaticFallback swaps back to the image.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // error occurred
            showStaticFallback();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_BUFFERING:
                    break;
                case Player.STATE_READY:
                    break;
                // At the end the video stops and rewinds to the first frame instead of looping.
                case Player.STATE_ENDED:
                    try {
                        player.setPlayWhenReady(false);
                        player.seekTo(0);
                    } catch (Throwable ignored) {
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Without a "delay" extra the countdown starts at 3 seconds.
        this.details = intent != null ? intent.getParcelableExtra("data") : null;
        this.countdown = intent != null ? intent.getIntExtra("delay", 3) : 3;

        // Without ad data there is nothing to show, so the activity finishes before any layout is
        // set.
        if (details == null) {
            finish();
            return;
        }

        // hide action and status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature and the fullscreen flag are applied before setContentView, which
        // Android requires for requestWindowFeature.
        Window window = getWindow();
        if (window != null) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        // The same Random chooses the layout and, for the second layout, makes a further coin flip
        // between video and image.
        Random random = new Random();
        boolean style2 = random.nextBoolean();

        // Ids below are looked up in whichever layout was set; adTitle2 and adSponsored are
        // null-checked, the others are used directly.
        setContentView(style2 ? ResourceIds.Layout.mad_layout_interstitial2 : ResourceIds.Layout.mad_layout_interstitial);
        skipText = findViewById(ResourceIds.Id.mad_skip_ad);
        backButton = findViewById(ResourceIds.Id.mad_back);
        adImage = findViewById(ResourceIds.Id.mad_ad_image);

        ImageView adIcon = findViewById(ResourceIds.Id.mad_ad_icon);
        TextView adTitle1 = findViewById(ResourceIds.Id.mad_ad_title);
        TextView adTitle2 = findViewById(ResourceIds.Id.mad_ad_title2);
        TextView adBody1 = findViewById(ResourceIds.Id.mad_ad_body);
        TextView adSponsored = findViewById(ResourceIds.Id.mad_ad_sponsored);

        backButton.setOnClickListener(closeListener);

        adImage.setOnClickListener(clickListener);
        adIcon.setOnClickListener(clickListener);
        adTitle1.setOnClickListener(clickListener);
        findViewById(ResourceIds.Id.mad_get_app).setOnClickListener(clickListener);
        findViewById(ResourceIds.Id.mad_ad_cta).setOnClickListener(clickListener);

        // A missing title or body shows as empty text.
        CharSequence adTitle = details.hasTitle() ? StringUtils.fromHtml(details.getTitle()) : "";
        CharSequence adBody = details.hasBody() ? StringUtils.fromHtml(details.getBody()) : "";

        if (adTitle2 != null) {
            adTitle2.setText(adTitle);
            adTitle2.setOnClickListener(clickListener);
        }
        if (adSponsored != null) {
            boolean hasSponsored = details.hasSponsored();
            // The sponsored label is hidden entirely when the ad has none.
            adSponsored.setText(hasSponsored ? details.getSponsored() : "");
            adSponsored.setVisibility(hasSponsored ? View.VISIBLE : View.GONE);
        }
        adTitle1.setText(adTitle);
        adBody1.setText(adBody);

        // Bitmaps come from the on-disk cache; a missing or undecodable file gives null, leaving
        // that view without an image.
        adIcon.setImageBitmap(NativeAdFactory.loadBitmap(this, details.getIcon()));
        Bitmap image = NativeAdFactory.loadBitmap(this, details.getImage());
        adImage.setImageBitmap(image);

        skipText.setText(String.valueOf(countdown));
        skipText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        // The first tick comes one second after the initial value appears; shownTask is posted
        // rather than run, so it fires after onCreate returns.
        handler.postDelayed(countdownTask, 1000);
        handler.post(shownTask);
        childPlayerView = findViewById(ResourceIds.Id.mad_child_player_view);

        // Video plays when there is no image but a video exists, or, with the second layout and
        // both present, on another coin flip: with both image and video that is a 1/2 × 1/2 = 25%
        // chance.
        if ((image != null && style2 && details.hasVideo() && random.nextBoolean())
                || (image == null && details.hasVideo())) {
            // initialize player view
            playerView = findViewById(ResourceIds.Id.mad_player_view);
            volumeUpButton = findViewById(ResourceIds.Id.mad_volume_up);
            volumeOffButton = findViewById(ResourceIds.Id.mad_volume_off);
            // Playback starts muted (see startPlayer), and these handlers let the user switch
            // sound on and off.
            volumeUpButton.setOnClickListener(muteListener);
            volumeOffButton.setOnClickListener(unmuteListener);
            adImage.setVisibility(View.GONE);
            childPlayerView.setVisibility(View.VISIBLE);
            startPlayer();
        } else {
            adImage.setVisibility(View.VISIBLE);
            if (childPlayerView != null) childPlayerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Every close path, including the return after a click, passes here, so the flag is set
        // and the event posted before the activity finishes.
        dismissed = true;
        handler.post(dismissTask);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Playback pauses whenever the activity leaves the foreground; onResume does not restart
        // it.
        pausePlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after a click closes the ad, which reports a dismissal after the click.
        if (clicked) {
            clicked = false;
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and cancels tasks still queued on the handler, so pending ticks and
        // events are dropped.
        releasePlayer();
        super.onDestroy();
    }

    private void startPlayer() {
        try {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();

            // The player is created once and reused; a new track selector is built on each call
            // but is used only when the player is created.
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
                // add event listener
                player.addListener(new PlayerEventListener());
            }
            // Keeps the last frame visible across a player reset.
            playerView.setKeepContentOnPlayerReset(true);
            // attach to player view
            playerView.setPlayer(player);
            MediaSource mediaSource = new ExtractorMediaSource.Factory(
                    new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exo-player"))
            ).createMediaSource(Uri.parse(details.getVideoUrl()));
            // Playback starts muted and begins as soon as the source is prepared.
            player.setVolume(0f);
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);

        } catch (Throwable t) {
            // Any failure while setting up the player shows the static image instead.
            showStaticFallback();
        }
    }

    private void releasePlayer() {
        // release player
        if (player != null) {
            try {
                player.release();
                // Nulling the field makes pausePlayer and the volume handlers skip the released
                // player.
                player = null;
            } catch (Throwable ignored) {
            }
        }
        if (handler != null) {
            try {
                handler.removeCallbacks(countdownTask);
                handler.removeCallbacks(dismissTask);
                handler.removeCallbacks(clickedTask);
                handler.removeCallbacks(shownTask);
            } catch (Throwable ignored) {
            }
        }
    }

    private void pausePlayer() {
        try {
            // check for active player
            if (player != null && player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Shows the image in place of the player, and swallows any error.
     */
    private void showStaticFallback() {
        try {
            if (adImage != null) adImage.setVisibility(View.VISIBLE);
            if (childPlayerView != null) childPlayerView.setVisibility(View.GONE);
        } catch (Throwable ignored) {
        }
    }
}
