/*
 * Locks auto-exposure, using the lock button's selected state as the lock flag. Locking sets the
 * locked icon and selected state and hides the exposure seek bar, min icon and exposureLessView.
 * It then asks the engine to lock auto-exposure if it is not already locked and shows a message. A
 * click while selected only calls showExposureControls.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

final class ExposureLockClickListener
    implements android.view.View.OnClickListener
{

    ExposureLockClickListener(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // An unselected button means unlocked, so this click locks. Clicking a locked button shows
        // the exposure controls again.
        if(!activity.exposureLockButton.isSelected())
        {
            activity.exposureLockButton.setImageResource(com.velsarex.camera.R.drawable.exposure_locked);
            activity.exposureLockButton.setSelected(true);
            // The two branches differ only in that the rear camera first hides the exposure
            // controls when they are visible.
            if(!activity.glRender.isFrontCamera)
            {
                // Only the rear camera resets the lock first, and only when exposure is
                // adjustable. Both cameras hide the seek bar and icons (4 = INVISIBLE).
                if(activity.isExposureControlsVisible())
                    activity.hideExposureControls();
                activity.exposureSeekBar.setVisibility(View.INVISIBLE);
                activity.exposureMinIcon.setVisibility(View.INVISIBLE);
                activity.exposureLessView.setVisibility(View.INVISIBLE);
            } else
            {
                activity.exposureSeekBar.setVisibility(View.INVISIBLE);
                activity.exposureMinIcon.setVisibility(View.INVISIBLE);
                activity.exposureLessView.setVisibility(View.INVISIBLE);
            }
            // The isAeLocked guard stops toggleAeLock from switching an existing lock off.
            if (!activity.cameraEngine.isAeLocked) activity.cameraEngine.toggleAeLock();
            activity.showMessage(activity.getResources().getString(com.velsarex.camera.R.string.exposure_lock), 18);
            return;
        } else
        {
            // This branch does not change the selected state or icon here, and it does not call
            // the engine.
            activity.showExposureControls();
            return;
        }
    }

    final CameraPreviewActivity activity;
}
