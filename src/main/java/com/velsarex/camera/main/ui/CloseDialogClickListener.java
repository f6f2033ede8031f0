package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog passed in at construction.
 */
final class CloseDialogClickListener implements View.OnClickListener {
    final Dialog val$a;
    final CameraPreviewActivity val$b;

    CloseDialogClickListener(CameraPreviewActivity activity, Dialog dialog) {
        this.val$b = activity;
        this.val$a = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.val$a.dismiss();
    }
}
