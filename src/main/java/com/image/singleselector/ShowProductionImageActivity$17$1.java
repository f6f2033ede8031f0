package com.image.singleselector;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the delete dialog. It clears imageDeleted and closes the dialog without
 * touching the file.
 */
final class ShowProductionImageActivity$17$1 implements View.OnClickListener {
    final ShowProductionImageActivity$17 parent;
    final Dialog dialog;

    ShowProductionImageActivity$17$1(ShowProductionImageActivity$17 iParent, Dialog dialog) {
        this.parent = iParent;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.parent.activity.imageDeleted = false;
        try {
            this.dialog.dismiss();
        } catch (Exception ignored) {

        }
    }
}
