/*
 * Shows the unfiltered preview while the compare button is held. Pressing resets to the original
 * filter and sets the pressed icon, and lifting restores the effects and the normal icon, both
 * through static activity helpers.
 */
package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;

final class CompareButtonTouchListener
    implements android.view.View.OnTouchListener
{

    CompareButtonTouchListener(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        switch(motionEvent.getAction())
        {
        // Every other action, such as ACTION_MOVE, changes nothing.
        default:
            break;

        // 0 is ACTION_DOWN, which shows the compare state while pressed. 1 is ACTION_UP, which
        // restores it.
        case 0:
            CameraPreviewActivity.resetToOriginalFilter(activity);
            activity.clearFilterButton.setImageResource(com.velsarex.camera.R.drawable.ic_compare_pressed);
            break;

        case 1:
            CameraPreviewActivity.restoreEffects(activity);
            activity.clearFilterButton.setImageResource(com.velsarex.camera.R.drawable.ic_compare);
            break;
        }
        // Returning true keeps delivering the events after ACTION_DOWN, including the ACTION_UP
        // that restores the icon.
        return true;
    }

    /**
     * The activity whose clear-filter button and helpers this listener uses.
     */
    final CameraPreviewActivity activity;
}
