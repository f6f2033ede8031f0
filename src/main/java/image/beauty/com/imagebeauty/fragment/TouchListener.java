/*
 * Makes the retouch screen's wide touch strip drive its seekBar through the shared forward helper
 * in SmootherSeekBarTouchListener.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touches on the wide area around the retouch seek bar to the bar, at its vertical centre
 * and with x clamped to its track.
 */
final class TouchListener implements View.OnTouchListener {
    final RetouchFragment fragment;

    TouchListener(RetouchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return SmootherSeekBarTouchListener.forward(fragment.seekBar, event);
    }
}
