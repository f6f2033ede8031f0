package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

/**
 * Switches the main view between the activity's original bitmap and this fragment's adjusted
 * bitmap.
 */
final class CompareListener implements CompareButton.OnCompareListener {
    final SkinColorFragment fragment;

    CompareListener(SkinColorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onShowOriginal() {
        fragment.activity.mainImageView.setImageBitmap(fragment.activity.originalBitmap);
    }

    @Override
    public final void onShowResult() {
        fragment.activity.mainImageView.setImageBitmap(fragment.bitmap);
    }
}
