/*
 * Each tap flips fragment.autoMode through setAutoMode, which also resets the slider range,
 * updates the mode views and redraws the preview.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

/**
 * Switches between auto slimming from the face points and manual dragging.
 */
final class SlimFaceAutoManualClickListener implements View.OnClickListener {
    final SlimFaceFragment fragment;

    SlimFaceAutoManualClickListener(SlimFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.setAutoMode(!fragment.autoMode);
    }
}
