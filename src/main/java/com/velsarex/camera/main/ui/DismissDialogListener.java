/*
 * Click handler that closes the dialog passed to its constructor, whichever view was clicked.
 */
package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    final Dialog dialog;
    final CameraPreviewActivity activity;

    DismissDialogListener(CameraPreviewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
