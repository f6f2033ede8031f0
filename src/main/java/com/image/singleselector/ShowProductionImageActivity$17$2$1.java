package com.image.singleselector;

/**
 * Closes the dialog, then starts the delete task. Each step has its own guard, so a dismiss
 * failure does not stop the deletion.
 */
final class ShowProductionImageActivity$17$2$1 implements Runnable {
    final ShowProductionImageActivity$17$2 parent;

    ShowProductionImageActivity$17$2$1(ShowProductionImageActivity$17$2 iParent) {
        this.parent = iParent;
    }

    @Override
    public final void run() {
        try {
            this.parent.dialog.dismiss();
        } catch (Exception ignored) {
        }

        try {
            (new ShowProductionImageActivity$17$2$1$1(this)).execute(new Void[0]);
        } catch (Exception ignored) {
        }

    }
}
