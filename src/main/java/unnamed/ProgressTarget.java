/*
 * Glide target that reports download progress for one load. When the load starts, it registers
 * with MyAppGlideModule under String.valueOf(key); on failure, clear or ready, it unregisters.
 * updateProgress turns raw byte counts into hooks: total <= 0 means complete, Long.MAX_VALUE means
 * started, read == total means a last progress call then complete, and anything else means
 * progress. Events that arrive while idle are dropped.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.aldaren.slideshow.videomaker.glide.MyAppGlideModule;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public abstract class ProgressTarget<T, Z> extends SimpleTarget<Z> implements MyAppGlideModule.ProgressListener {
    private T key;
    /**
     * True before register and after unregister, so progress reports outside an active load are
     * ignored.
     */
    private boolean idle = true;

    public ProgressTarget(T key) {
        this.key = key;
    }

    @Override
    public void updateProgress(long read, long total) {
        if (idle) {
            return;
        }
        if (total <= 0) {
            onComplete();
        } else if (total == Long.MAX_VALUE) {
            onStart();
        } else if (read == total) {
            onProgress(read, total);
            onComplete();
        } else {
            onProgress(read, total);
        }
    }

    private String keyToString(T key) {
        return String.valueOf(key);
    }

    private void register() {
        MyAppGlideModule.addListener(keyToString(key), this);
        idle = false;
        // Long.MAX_VALUE acts as a start signal, so subclasses get onStart right after
        // registration.
        updateProgress(0, Long.MAX_VALUE);
    }

    private void unregister() {
        // idle is set before teardown so progress that arrives during removal is discarded. The
        // key is removed through a local copy and then cleared.
        idle = true;
        T key = this.key;
        onReset();
        MyAppGlideModule.removeListener(keyToString(key));
        this.key = null;
    }

    @Override
    public float getGranularity() {
        return 1;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // Registration comes before the superclass call, so progress is tracked from the very
        // start of the load.
        register();
        super.onLoadStarted(placeholder);
    }

    public abstract void onStart();

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        unregister();
        super.onLoadFailed(errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        unregister();
        super.onLoadCleared(placeholder);
    }

    @Override
    public void onResourceReady(Z resource, Transition<? super Z> glideAnimation) {
        // Unregisters without calling super; subclasses that override this must call it, or the
        // listener stays registered.
        unregister();
    }

    public abstract void onProgress(long read, long total);

    public abstract void onComplete();

    public abstract void onReset();
}
