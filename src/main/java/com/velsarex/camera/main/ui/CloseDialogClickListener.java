/*
 * Dismisses the dialog it was built with, whichever view was clicked; onClick reads only the
 * dialog.
 */
package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog passed in at construction.
 */
final class CloseDialogClickListener implements View.OnClickListener {
    final Dialog dialog;
    final CameraPreviewActivity activity;

    CloseDialogClickListener(CameraPreviewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
