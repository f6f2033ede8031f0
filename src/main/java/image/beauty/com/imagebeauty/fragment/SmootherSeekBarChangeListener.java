/*
 * Starts smoothing on each user change of the slider. The running task is cancelled first, and a
 * new SmoothTask is then started at the new strength. At 0 the original is shown and the done icon
 * is hidden, with no task run.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;
import android.widget.SeekBar;

/**
 * Each slider change starts a new SmoothTask at the new strength and cancels the running one. At
 * 0 the original is shown and nothing runs.
 */
final class SmootherSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final SmootherFragment fragment;

    SmootherSeekBarChangeListener(SmootherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code starts no task.
        if (!fromUser) {
            return;
        }
        if (fragment.smoothTask != null) {
            // The old task's result goes to onCancelled and is released, so only the newest
            // strength reaches the screen.
            fragment.smoothTask.cancel(true);
        }
        if (progress == 0) {
            fragment.activity.mainImage.setImageBitmap(fragment.activity.sourceBitmap);
            fragment.activity.doneIcon.setVisibility(View.GONE);
            return;
        }
        // SmoothTask is an inner class, so it is created through the fragment instance; its
        // constructor reads the bar's strength at this moment.
        fragment.smoothTask = fragment.new SmoothTask();
        fragment.smoothTask.execute(fragment.activity.inputPath);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
