/*
 * Closes the given dialog, then hands the activity's outputPath to ImageResultHelper as the
 * selected image.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.app.Dialog;
import android.view.View;

import com.base.common.helper.ImageResultHelper;

/**
 * Click listener that dismisses the dialog and passes the
 * output path to ImageResultHelper.
 */
final class DismissNotifyClickListener implements View.OnClickListener {

    private final EditImageActivity activity;
    private final Dialog dialog;

    DismissNotifyClickListener(EditImageActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing first means the dialog is gone before the result is handed on.
        dialog.dismiss();
        ImageResultHelper.notifyImageSelected(activity, activity.outputPath);
    }
}
