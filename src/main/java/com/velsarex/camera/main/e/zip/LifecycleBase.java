/*
 * Keeps pause and release flags for an effect or player and posts its callbacks to the main
 * thread. Once release runs, queued posts are removed and later posts are dropped. pause and
 * resume only flip a flag.
 */
package com.velsarex.camera.main.e.zip;

import android.os.Handler;
import android.os.Looper;

/**
 * The lifecycle an effect or player follows with its screen, and the main-thread poster for its
 * callbacks. playbackDisabled keeps media from starting.
 */
public class LifecycleBase {
    /**
     * Bound to the main looper when constructed, so posted runnables run on the main thread
     * whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected final String cacheFilesPath;
    protected final String cacheCryptKey;
    public boolean playbackDisabled;
    protected boolean paused;
    protected boolean released;

    public LifecycleBase() {
        this(null, null);
    }

    /**
     * The cache folder and key of media the owner downloads.
     */
    public LifecycleBase(String cacheFilesPath, String cacheCryptKey) {
        this.cacheFilesPath = cacheFilesPath;
        this.cacheCryptKey = cacheCryptKey;
    }

    public void post(Runnable runnable) {
        // Posts made after release are dropped without notice.
        if (!released) {
            handler.post(runnable);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        // stop runs first so nothing already queued can run after release.
        stop();
        released = true;
    }
}
