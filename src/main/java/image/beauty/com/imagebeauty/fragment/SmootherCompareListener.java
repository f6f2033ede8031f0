/*
 * Swaps the main image between the activity's source bitmap and the fragment's smoothed bitmap.
 * The source is shown while the compare button is held, and the smoothed bitmap is restored when
 * it is released.
 */
package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

/**
 * While the compare button is held the original is shown instead of the smoothed bitmap.
 */
final class SmootherCompareListener implements CompareButton.OnCompareTouchListener {
    final SmootherFragment fragment;

    SmootherCompareListener(SmootherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompareStart() {
        fragment.activity.mainImage.setImageBitmap(fragment.activity.sourceBitmap);
    }

    @Override
    public void onCompareEnd() {
        fragment.activity.mainImage.setImageBitmap(fragment.bitmap);
    }
}
