/*
 * Runs from the post made in DeleteConfirmClickListener, on the UI thread, so the AsyncTask below
 * starts from that thread. The task reaches the dialog and position through this runnable's parent
 * field.
 */
package com.image.singleselector;

/**
 * Closes the dialog, then starts the delete task. Each step has its own guard, so a dismiss
 * failure does not stop the deletion.
 */
final class DeleteStartRunnable implements Runnable {
    final DeleteConfirmClickListener parent;

    DeleteStartRunnable(DeleteConfirmClickListener iParent) {
        this.parent = iParent;
    }

    @Override
    public final void run() {
        try {
            this.parent.dialog.dismiss();
        } catch (Exception ignored) {
        }

        try {
            (new DeleteMediaTask(this)).execute(new Void[0]);
        } catch (Exception ignored) {
        }

    }
}
