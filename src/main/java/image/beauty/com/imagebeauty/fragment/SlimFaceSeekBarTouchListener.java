/*
 * Hands touches on the slim face slider's surrounding area to sizeSeekBar through the shared
 * forward helper, so a finger anywhere on the wide strip drags the bar.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes touches on the wide area around the slim face seek bar to the bar.
 */
final class SlimFaceSeekBarTouchListener implements View.OnTouchListener {
    final SlimFaceFragment fragment;

    SlimFaceSeekBarTouchListener(SlimFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return SmootherSeekBarTouchListener.forward(fragment.sizeSeekBar, event);
    }
}
