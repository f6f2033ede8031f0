/*
 * Takes an ImagePagerAdapter only for its context. A tap becomes a "play_video" local broadcast,
 * and the receiver listening for it decides what plays.
 */
package com.image.singleselector.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * The play icon of a video page asks the viewer to play the current video.
 */
final class VideoIconClickListener implements View.OnClickListener {
    final ImagePagerAdapter adapter;

    VideoIconClickListener(ImagePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("play_video"));
    }
}
