/*
 * Opens ShowVideoActivity for a saved video, passing its path and the elapsed recording time in
 * seconds.
 */
package com.velsarex.camera.main.ui;

import android.content.Intent;

import com.velsarex.camera.R;

final class ShowVideoRunnable implements Runnable {
    final String mediaFile;
    final CameraPreviewActivity activity;

    ShowVideoRunnable(CameraPreviewActivity activity, String mediaFile) {
        this.activity = activity;
        this.mediaFile = mediaFile;
    }

    @Override
    public final void run() {
        // Seconds since the activity's recordDuration timestamp, in whole units; e.g. 4,700 ms
        // gives 4.
        int round = Math.round((System.currentTimeMillis() - this.activity.recordDuration) / 1000);
        Intent intent = new Intent(this.activity, ShowVideoActivity.class);
        intent.putExtra("video_time", round);
        intent.putExtra("saved_media_file", this.mediaFile);
        intent.setFlags(67108864);
        this.activity.startActivity(intent);
        // Custom enter animation, no exit animation.
        this.activity.overridePendingTransition(R.anim.activity_in, 0);
    }
}
