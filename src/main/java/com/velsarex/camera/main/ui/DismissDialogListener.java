package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog passed in. The activity reference is not used.
 */
final class DismissDialogListener implements View.OnClickListener {
    final Dialog val$dialog;
    final CameraPreviewActivity this$0;

    DismissDialogListener(CameraPreviewActivity activity, Dialog dialog) {
        this.this$0 = activity;
        this.val$dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.val$dialog.dismiss();
    }
}
