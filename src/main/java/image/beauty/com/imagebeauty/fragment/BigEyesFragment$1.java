package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

/**
 * While the compare button is held, bigEyesView draws the original image; releasing it returns to
 * the edited one. invalidate() forces the redraw.
 */
final class BigEyesFragment$1 implements CompareButton.OnCompareTouchListener {
    final BigEyesFragment fragment;

    BigEyesFragment$1(BigEyesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCompareStart() {
        fragment.activity.bigEyesView.setNeedShowOriginal(true);
        fragment.activity.bigEyesView.invalidate();
    }

    @Override
    public final void onCompareEnd() {
        fragment.activity.bigEyesView.setNeedShowOriginal(false);
        fragment.activity.bigEyesView.invalidate();
    }
}
