/*
 * Edit button for the single-image viewer. An accepted tap reads imageSelector.currentPosition and
 * stores the path at that index as currentImagePath. If MediaStoreUtils.isImageFile accepts the
 * path, it opens EditImageActivity.startEditor on it. The button shares the activity's
 * pendingDelay debounce with the other buttons.
 */
package com.image.singleselector;

import android.view.View;

import com.base.common.media.MediaStoreUtils;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

final class EditClickListener implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    EditClickListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onClick(View v) {
        // Taps within 500 ms of the last throttled action on this activity are ignored.
        if (System.currentTimeMillis() - this.activity.pendingDelay > 500) {
            try {
                // An index outside imagePaths, such as -1, skips the editor. pendingDelay is still
                // updated afterwards, as it is when the editor call throws.
                int i = this.activity.imageSelector.currentPosition;
                if (i >= 0 && i < this.activity.imagePaths.size()) {
                    this.activity.currentImagePath = (String) this.activity.imagePaths.get(i);
                    // Returning here skips the timestamp update, so a non-image path leaves the
                    // 500 ms throttle open.
                    if (!MediaStoreUtils.isImageFile(this.activity.currentImagePath)) {
                        return;
                    }
                    EditImageActivity.startEditor(this.activity, this.activity.currentImagePath, "", "single_image_to_edit");
                }
            } catch (Exception e) {
            }
            this.activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
