/*
 * While the compare button is held, the teeth-whitening brush view shows the original image, and
 * it shows the edit again on release, redrawing each time.
 */
package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

final class CompareTouchListener implements CompareButton.OnCompareTouchListener {
    final BeautyToolsFragment fragment;

    CompareTouchListener(BeautyToolsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompareStart() {
        // The host is read through the fragment on every event.
        fragment.activity.hairAndLipView.setNeedShowOriginal(true);
        fragment.activity.hairAndLipView.invalidate();
    }

    @Override
    public void onCompareEnd() {
        fragment.activity.hairAndLipView.setNeedShowOriginal(false);
        fragment.activity.hairAndLipView.invalidate();
    }
}
