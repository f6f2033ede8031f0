/*
 * Handles the confirm tap of a delete dialog by posting a DeleteStartRunnable. That runnable, and
 * the DeleteMediaTask it starts, read the dialog, the captured position and the activity back
 * through this listener's fields.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.view.View;

/**
 * Delete button. position is the selection captured when the dialog opened, not whatever is
 * selected now.
 */
final class DeleteConfirmClickListener implements View.OnClickListener {
    final DeleteClickListener parent;
    final Dialog dialog;
    final int position;

    DeleteConfirmClickListener(DeleteClickListener iParent, Dialog dialog, int position) {
        this.parent = iParent;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // A 0 ms post runs the work after this click returns, on the dialog's queue.
        this.dialog.getWindow().getDecorView().postDelayed(new DeleteStartRunnable(this), 0L);
    }
}
