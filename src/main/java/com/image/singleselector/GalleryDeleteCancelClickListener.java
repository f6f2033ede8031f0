/*
 * Holds the confirmation Dialog built for one delete tap. Dismissing it leaves
 * adapter.selectedImages untouched, so the same selection is still there for a later delete tap.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the gallery's delete dialog: closes it and deletes nothing.
 */
final class GalleryDeleteCancelClickListener implements View.OnClickListener {
    final GalleryDeleteClickListener parent;
    final Dialog dialog;

    GalleryDeleteCancelClickListener(GalleryDeleteClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
