/*
 * Holds the activity. Its delayed task goes through View.postDelayed on the window's decor view,
 * so it runs on the main thread about one second after run() is called.
 */
package com.image.singleselector;

/**
 * When run, this posts an empty task to the decor view after 1000 ms.
 */
final class ViewerEmptyDelayRunnableFirst implements Runnable {

    final ShowProductionImageActivity activity;

    ViewerEmptyDelayRunnableFirst(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public final void run() {
            }
        }, 1000L);
    }
}
