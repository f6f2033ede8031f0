package com.velsarex.camera.main.ui;

import android.content.Intent;

import com.velsarex.camera.R;

final class ShowVideoRunnable implements Runnable {
    final String val$mediaFile;
    final CameraPreviewActivity this$0;

    ShowVideoRunnable(CameraPreviewActivity activity, String str) {
        this.this$0 = activity;
        this.val$mediaFile = str;
    }

    @Override
    public final void run() {
        // recordDuration holds a start time in milliseconds. Integer division truncates before
        // rounding, so 2999 ms gives 2 seconds.
        int round = Math.round((System.currentTimeMillis() - this.this$0.recordDuration) / 1000);
        Intent intent = new Intent(this.this$0, ShowVideoActivity.class);
        intent.putExtra("video_time", round);
        intent.putExtra("saved_media_file", this.val$mediaFile);
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(67108864);
        this.this$0.startActivity(intent);
        this.this$0.overridePendingTransition(R.anim.activity_in, 0);
    }
}
