/*
 * Switches the slim face tool back to automatic slimming when its mode view is clicked, by calling
 * setAutoMode(true) on the fragment.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

/**
 * Returns to slimming from the face points, at the middle of the face's range.
 */
final class SlimFaceModeClickListener implements View.OnClickListener {
    final SlimFaceFragment fragment;

    SlimFaceModeClickListener(SlimFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.setAutoMode(true);
    }
}
