/*
 * Runnable that opens the vignette editor in intensity mode by simulating a tap on its intensity
 * button, then shows the compare button.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.view.View;

final class VignetteOpenRunnable implements Runnable {
    final VignetteFragment fragment;
    VignetteOpenRunnable(VignetteFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        if(fragment.intensityOption != null){
            fragment.intensityOption.performClick();
        }
        fragment.activity.compareBtn.setVisibility(View.VISIBLE);
    }
}
