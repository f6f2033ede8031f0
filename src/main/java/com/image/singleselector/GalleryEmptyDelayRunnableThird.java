/*
 * Keeps a reference to the activity. Every call to run() schedules one more empty task on the
 * window's decor view, 1000 ms later, without waiting for it.
 */
package com.image.singleselector;

/**
 * Posts an empty runnable after 1000 ms; running it changes no state.
 */
final class GalleryEmptyDelayRunnableThird implements Runnable {
    final ImageProductionActivity activity;

    GalleryEmptyDelayRunnableThird(ImageProductionActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.getWindow().getDecorView().postDelayed(new Runnable() {
            public final void run() {
            }
        }, 1000L);
    }
}
