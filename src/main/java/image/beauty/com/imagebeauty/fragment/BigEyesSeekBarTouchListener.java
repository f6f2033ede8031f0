/*
 * Passes every touch to SmootherSeekBarTouchListener.forward along with the fragment's seekBar;
 * the result of that call decides whether the touch is consumed.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touches on the wide area around the big eyes seek bar to the bar.
 */
final class BigEyesSeekBarTouchListener implements View.OnTouchListener {
    final BigEyesFragment fragment;

    BigEyesSeekBarTouchListener(BigEyesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return SmootherSeekBarTouchListener.forward(fragment.seekBar, event);
    }
}
