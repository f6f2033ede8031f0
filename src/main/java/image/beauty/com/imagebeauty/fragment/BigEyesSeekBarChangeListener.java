/*
 * Feeds the big-eyes slider into bigEyesView. In manual mode the value becomes a brush radius in
 * pixels; in auto mode it goes to fragment.applyEffect as the strength. fromUser is ignored, so
 * values set from code take effect as well as drags.
 */
package image.beauty.com.imagebeauty.fragment;

import android.util.TypedValue;
import android.widget.SeekBar;

final class BigEyesSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final BigEyesFragment fragment;

    BigEyesSeekBarChangeListener(BigEyesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fragment.autoMode) {
            // Manual mode maps the 0..40 slider to (p + 20) / 3 dp with integer division, which
            // gives 6..20 dp; 10 gives 10 dp. Radius and brush size share the resulting pixel
            // value.
            progress = (int) TypedValue.applyDimension(1, (progress + 20) / 3, fragment.getResources().getDisplayMetrics());
            fragment.activity.bigEyesView.setRadius(progress);
            fragment.activity.bigEyesView.setBigEyesSize(progress);
        } else if (fragment.tipText.getVisibility() != 0) {
            fragment.applyEffect(seekBar.getProgress());
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (fragment.autoMode) {
            // A drag that starts in auto mode puts bigEyesView back into auto mode before any
            // values arrive.
            fragment.activity.bigEyesView.setAuto(true);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
