/*
 * Compare-button callbacks for the slim-face tool. Each sets the flag before invalidate so the
 * queued draw reads it, and releasing returns to the warped image.
 */
package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

/**
 * While the compare button is held slimFaceView draws the unwarped source.
 */
final class SlimFaceCompareListener implements CompareButton.OnCompareTouchListener {
    final SlimFaceFragment fragment;

    SlimFaceCompareListener(SlimFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompareStart() {
        fragment.activity.slimFaceView.setNeedShowOriginal(true);
        fragment.activity.slimFaceView.invalidate();
    }

    @Override
    public void onCompareEnd() {
        fragment.activity.slimFaceView.setNeedShowOriginal(false);
        fragment.activity.slimFaceView.invalidate();
    }
}
