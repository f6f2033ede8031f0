/*
 * Positions the filter auxiliary layout vertically from the static
 * CameraPreviewActivity.aspectRatio, and hides the compare mask view in every case. The offset is
 * read from the take-photo button's current height, so a button that has not been laid out yet
 * (height 0) gives no lift in the two height-based branches.
 */
package com.velsarex.camera.main.ui;

import android.view.View;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.velsarex.camera.R;

final class AspectRatioRunnable implements Runnable {
    final CameraPreviewActivity activity;

    AspectRatioRunnable(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Tall screens above 2.05 and the middle band above 1.9 both lift the layout by 2.3 button
        // heights; a 100 px button gives translationY -230. Duration 0 makes the move instant.
        if (CameraPreviewActivity.aspectRatio > 2.05d) {
            int takePhotoButtonHeight = this.activity.takePhotoButton.getHeight();
            this.activity.findViewById(R.id.compare_mask_view).setVisibility(View.GONE);
            this.activity.findViewById(R.id.filter_auxiliary_layout).animate().translationY((float) (-Math.round(((float) takePhotoButtonHeight) * 2.3f))).setDuration(0).start();
        } else if (CameraPreviewActivity.aspectRatio <= 1.9d || CameraPreviewActivity.aspectRatio > 2.05d) {
            this.activity.findViewById(R.id.compare_mask_view).setVisibility(View.GONE);
            this.activity.findViewById(R.id.filter_auxiliary_layout).animate().translationY((float) (-DensityUtils.dpToPx(this.activity, 180.0f))).setDuration(0).start();
        } else {
            this.activity.findViewById(R.id.compare_mask_view).setVisibility(View.GONE);
            this.activity.findViewById(R.id.filter_auxiliary_layout).animate().translationY((float) (-Math.round(((float) this.activity.takePhotoButton.getHeight()) * 2.3f))).setDuration(0).start();
        }
    }
}
