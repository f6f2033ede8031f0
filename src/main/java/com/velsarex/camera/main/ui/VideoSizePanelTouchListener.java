/*
 * Touch listener used by the video size panel. onTouch returns true for every event and ignores
 * both of its arguments, so its only state is the activity reference set in the constructor.
 */
package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch. The stored activity is never read.
 */
final class VideoSizePanelTouchListener
    implements android.view.View.OnTouchListener
{

    VideoSizePanelTouchListener(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    // Consumes every touch so it does not reach the views underneath
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        return true;
    }

    final CameraPreviewActivity activity;
}
