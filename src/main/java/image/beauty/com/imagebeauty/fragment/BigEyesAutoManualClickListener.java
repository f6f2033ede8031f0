/*
 * Click handler for the big-eyes mode toggle; it acts directly on the fragment's and the
 * activity's views. Each tap flips fragment.autoMode and sets undo, icon, label, slider range and
 * bigEyesView's mode to match. The two no-face branches also swap the slider and the tip text.
 */
package image.beauty.com.imagebeauty.fragment;

import android.view.View;

import image.beauty.com.imagebeauty.R;
import com.base.common.media.ZoomTipDialog;

/**
 * Toggles between auto and manual mode. With a face found, only the slider range changes. Without
 * a face, auto mode has nothing to render, so the slider is swapped with the tip text.
 */
final class BigEyesAutoManualClickListener implements View.OnClickListener {
    final BigEyesFragment fragment;

    BigEyesAutoManualClickListener(BigEyesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // faceDetected picks the face or the no-face pair of branches, and within each pair the
        // current autoMode picks the direction.
        if (fragment.activity.faceDetected) {
            if (fragment.autoMode) {
								ZoomTipDialog.showIfNeeded();
                // autoMode is flipped before the slider changes, because setProgress notifies
                // BigEyesSeekBarChangeListener when the value changes, and that listener reads
                // autoMode to decide whether the value is a brush size.
                fragment.autoMode = false;
                // Undo is offered only in manual mode.
                fragment.activity.undoButton.setVisibility(View.VISIBLE);
                // The icon and label name the mode a further tap would switch to, not the current
                // mode.
                fragment.modeIcon.setImageResource(R.drawable.ic_beauty_auto_select);
                fragment.modeLabel.setText(R.string.auto);
                // The manual brush range is 0..40 and starts at 10, which is 10 dp through
                // BigEyesFragment$4.
                fragment.seekBar.setMax(40);
                fragment.seekBar.setProgress(10);
                fragment.activity.bigEyesView.setAuto(false);
            } else {
                fragment.autoMode = true;
                fragment.activity.undoButton.setVisibility(View.GONE);
                fragment.modeIcon.setImageResource(R.drawable.ic_beauty_manual_select);
                fragment.modeLabel.setText(R.string.manual);
                // Back in auto mode, strength restarts at 0 on the 0..50 range.
                fragment.seekBar.setMax(fragment.maxProgress);
                // With autoMode already true, this change takes the listener's auto path, which
                // applies strength 0 only while tipText is hidden.
                fragment.seekBar.setProgress(0);
                fragment.activity.bigEyesView.setAuto(true);
            }
        } else if (fragment.autoMode) {
						ZoomTipDialog.showIfNeeded();
            fragment.autoMode = false;
            fragment.activity.undoButton.setVisibility(View.VISIBLE);
            fragment.modeIcon.setImageResource(R.drawable.ic_beauty_auto_select);
            fragment.modeLabel.setText(R.string.auto);
            fragment.seekBar.setMax(40);
            fragment.seekBar.setProgress(10);
            // Without a face, manual mode is the only way to edit, so the slider is shown here and
            // the tip is hidden.
            fragment.seekBar.setVisibility(View.VISIBLE);
            fragment.tipText.setVisibility(View.GONE);
            fragment.activity.bigEyesView.setAuto(false);
        } else {
            // Going back to auto without a face leaves the slider's range and value as manual mode
            // set them, since the slider is hidden then.
            fragment.autoMode = true;
            fragment.activity.undoButton.setVisibility(View.GONE);
            fragment.modeIcon.setImageResource(R.drawable.ic_beauty_manual_select);
            fragment.modeLabel.setText(R.string.manual);
            fragment.seekBar.setVisibility(View.GONE);
            fragment.tipText.setVisibility(View.VISIBLE);
            fragment.activity.bigEyesView.setAuto(true);
        }
        // Either switch hides compare and asks bigEyesView to restore its image on the next draw.
        fragment.activity.compareButton.setVisibility(View.GONE);
        // restoreRequested is read during bigEyesView's draw, so it is set before invalidate
        // queues that draw.
        fragment.activity.bigEyesView.restoreRequested = true;
        fragment.activity.bigEyesView.invalidate();
    }
}
