/*
 * Keeps an orientation code, starting at 1, that an OrientationEventListener rewrites as the
 * device rotates. update() enables the listener once, and getOrientation() returns the latest
 * code.
 */
package com.velsarex.camera.main.vision;

import android.content.Context;
import android.view.OrientationEventListener;

public final class OrientationTracker {

    private boolean pendingReset = false;

    public int orientation;

    public boolean listening;

    public OrientationListener listener;

    public final class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public final void onOrientationChanged(int angle) {
            // Branches are tested in order, so boundary angles go to the earlier bucket: 45 gives
            // 1, 135 gives 2 and 225 gives 3. The range 226–314 and the listener's -1 for an
            // unknown angle fall to 0.
            if (angle >= 0 && angle <= 45 || 315 <= angle && angle < 360) {
                orientation = 1;
            } else if (45 <= angle && angle <= 135) {
                orientation = 2;
            } else if (135 <= angle && angle <= 225) {
                orientation = 3;
            } else {
                orientation = 0;
            }
        }
    }

    public OrientationTracker(Context context) {
        orientation = 1;
        listener = new OrientationListener(context);
        listening = false;
    }

    /**
     * Starts following the device once a frame needs the orientation.
     */
    public final void update() {
        // The listening flag stops enable() from being called again on later frames.
        if (!listening) {
            listener.enable();
            listening = true;
        }
    }

    public final int getOrientation() {
        if (pendingReset) {
            orientation = 1;
        }

        return orientation;
    }

}
