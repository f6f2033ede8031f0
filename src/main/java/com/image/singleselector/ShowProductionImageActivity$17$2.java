package com.image.singleselector;

import android.app.Dialog;
import android.view.View;

/**
 * Delete button. position is the selection captured when the dialog opened, not whatever is
 * selected now.
 */
final class ShowProductionImageActivity$17$2 implements View.OnClickListener {
    final ShowProductionImageActivity$17 parent;
    final Dialog dialog;
    final int position;

    ShowProductionImageActivity$17$2(ShowProductionImageActivity$17 iParent, Dialog dialog, int position) {
        this.parent = iParent;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        // A 0 ms post runs the work after this click returns, on the dialog's queue.
        this.dialog.getWindow().getDecorView().postDelayed(new ShowProductionImageActivity$17$2$1(this), 0L);
    }
}
