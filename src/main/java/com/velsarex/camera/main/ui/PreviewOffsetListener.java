/*
 * Keeps the preview container's left margin equal to the negative of the root view's offset,
 * moving the container with each reported change.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.glessential.GLRootView;

final class PreviewOffsetListener
    implements GLRootView.OnOffsetChangeListener
{

    PreviewOffsetListener(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    // Shifts the preview container left by the given offset
    @Override
    public final void onOffsetChanged(int offset)
    {
        // The cast needs the container's parent to be a RelativeLayout; setting the params back
        // triggers a new layout.
        android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)activity.previewContainer.getLayoutParams();
        // The margin is the negated offset: an offset of 30 gives leftMargin -30 and moves the
        // container 30 px left. An offset of 0 restores it.
        layoutParams.leftMargin = -offset;
        activity.previewContainer.setLayoutParams(layoutParams);
    }

    final CameraPreviewActivity activity;
}
