/*
 * Built by DeleteClickListener for each dialog it opens. It reaches the activity through that
 * parent's field.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the delete dialog. It clears imageDeleted and closes the dialog without
 * touching the file.
 */
final class DeleteCancelClickListener implements View.OnClickListener {
    final DeleteClickListener parent;
    final Dialog dialog;

    DeleteCancelClickListener(DeleteClickListener iParent, Dialog dialog) {
        this.parent = iParent;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // imageDeleted is read by the back-to-gallery button to decide on a reload broadcast, so
        // clearing it keeps a cancelled delete from causing one.
        this.parent.activity.imageDeleted = false;
        try {
            this.dialog.dismiss();
        } catch (Exception ignored) {

        }
    }
}
