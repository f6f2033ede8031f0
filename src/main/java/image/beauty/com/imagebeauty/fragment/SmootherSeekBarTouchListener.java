/*
 * Lets a larger touch area drive a seek bar. forward rebuilds each incoming event in the bar's
 * terms and feeds it to the bar's onTouchEvent. The same helper serves the smoother, slim face and
 * retouch screens.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * Passes touches on the wide area around the smoother seek bar to the bar.
 */
final class SmootherSeekBarTouchListener implements View.OnTouchListener {
    final SmootherFragment fragment;

    SmootherSeekBarTouchListener(SmootherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return forward(fragment.seekBar, event);
    }

    /**
     * Rebuilds the event at the bar's vertical centre with x taken from its left edge and clamped
     * to its width, as the activity's own touch areas do.
     */
    static boolean forward(SeekBar seekBar, MotionEvent event) {
        Rect bounds = new Rect();
        seekBar.getHitRect(bounds);
        // y is pinned to the bar's middle, so a finger drifting up or down still moves the thumb.
        float y = bounds.top + bounds.height() / 2;
        // Example: with the bar's left edge at 40 and a width of 600, a touch at x 20 becomes 0
        // and one at x 700 becomes 600.
        float x = Math.max(0, Math.min(bounds.width(), event.getX() - bounds.left));
        // Action and times are copied, so down, move and up reach the bar in their original order.
        return seekBar.onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getAction(), x, y, event.getMetaState()));
    }
}
