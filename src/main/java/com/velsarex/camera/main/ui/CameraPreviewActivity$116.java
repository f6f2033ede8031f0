package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog passed in at construction.
 */
final class CameraPreviewActivity$116 implements View.OnClickListener {
    final Dialog val$a;
    final CameraPreviewActivity val$b;

    CameraPreviewActivity$116(CameraPreviewActivity activity, Dialog dialog) {
        this.val$b = activity;
        this.val$a = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.val$a.dismiss();
    }
}
