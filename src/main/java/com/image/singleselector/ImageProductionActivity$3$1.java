package com.image.singleselector;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the gallery's delete dialog: closes it and deletes nothing.
 */
final class ImageProductionActivity$3$1 implements View.OnClickListener {
    final ImageProductionActivity$3 parent;
    final Dialog dialog;

    ImageProductionActivity$3$1(ImageProductionActivity$3 parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
