/*
 * When executed, asks the activity window's decor view to run an empty task 1000 ms later on the
 * main thread. It changes no state of the activity.
 */
package com.image.singleselector;

final class ViewerEmptyDelayRunnableSecond implements Runnable {
    final ShowProductionImageActivity activity;

    ViewerEmptyDelayRunnableSecond(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void run() {
        // Schedules a task on the decor view 1000 ms later. The task body is empty.
        this.activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public final void run() {
            }
        }, 1000);
    }
}
