/*
 * Compare-button callbacks for the skin colour tool; they swap mainImage's bitmap directly.
 * Releasing shows whatever fragment.bitmap holds at that moment, so the latest adjustment
 * reappears.
 */
package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

/**
 * Switches the main view between the activity's original bitmap and this fragment's adjusted
 * bitmap.
 */
final class SkinColorCompareListener implements CompareButton.OnCompareTouchListener {
    final SkinColorFragment fragment;

    SkinColorCompareListener(SkinColorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCompareStart() {
        fragment.activity.mainImage.setImageBitmap(fragment.activity.sourceBitmap);
    }

    @Override
    public final void onCompareEnd() {
        fragment.activity.mainImage.setImageBitmap(fragment.bitmap);
    }
}
