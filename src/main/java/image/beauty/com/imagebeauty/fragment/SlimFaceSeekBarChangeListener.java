/*
 * Routes each slim face slider change by the fragment's mode. In auto mode every change runs the
 * preview warp again; otherwise the change sets the manual brush radius on the activity's
 * slimFaceView. fromUser is not checked, so changes made in code act the same way.
 */
package image.beauty.com.imagebeauty.fragment;

import android.widget.SeekBar;

/**
 * In auto mode the slider is the slimming strength and each change warps again; in manual mode it
 * is the radius of the drag brush, five bitmap pixels a step.
 */
final class SlimFaceSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SlimFaceFragment fragment;

    SlimFaceSeekBarChangeListener(SlimFaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fragment.autoMode) {
            fragment.refreshPreview();
        } else {
            // Progress 10 gives a radius of 50.
            fragment.activity.slimFaceView.setManualR(progress * 5);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
