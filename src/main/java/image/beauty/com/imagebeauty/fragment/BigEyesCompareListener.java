/*
 * Compare-button callbacks for the big-eyes tool; they toggle a single flag on the activity's
 * bigEyesView.
 */
package image.beauty.com.imagebeauty.fragment;

import com.base.common.UI.CompareButton;

/**
 * While the compare button is held, bigEyesView draws the original image; releasing it returns to
 * the edited one. invalidate() forces the redraw.
 */
final class BigEyesCompareListener implements CompareButton.OnCompareTouchListener {
    final BigEyesFragment fragment;

    BigEyesCompareListener(BigEyesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCompareStart() {
        // The flag is set first so that the draw queued by invalidate already reads the new value.
        fragment.activity.bigEyesView.setNeedShowOriginal(true);
        fragment.activity.bigEyesView.invalidate();
    }

    @Override
    public final void onCompareEnd() {
        fragment.activity.bigEyesView.setNeedShowOriginal(false);
        fragment.activity.bigEyesView.invalidate();
    }
}
