/*
 * Accepts a click and does nothing with it: the autoFocus check returns early, and the method ends
 * there in either case.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

    NoOpClickListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (!CameraPreviewActivity.autoFocus) {
            return;
        }
    }

    final CameraPreviewActivity activity;
}
