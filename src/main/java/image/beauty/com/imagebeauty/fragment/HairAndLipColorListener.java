/*
 * Shows the host's compare button after each finished brush stroke, so the original can be
 * compared once something is painted.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import image.beauty.com.imagebeauty.view.HairAndLipColorView;

final class HairAndLipColorListener implements HairAndLipColorView.OnTouchStrokeListener {
    final BeautyToolsFragment fragment;

    HairAndLipColorListener(BeautyToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStrokeFinished() {
        // isShown also checks the parents' visibility.
        if (!fragment.activity.compareButton.isShown()) {
            fragment.activity.compareButton.setVisibility(View.VISIBLE);
        }
    }
}
