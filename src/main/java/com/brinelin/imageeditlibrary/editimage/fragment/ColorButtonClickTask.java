package com.brinelin.imageeditlibrary.editimage.fragment;

// Simulates a tap on the color tab of the background fragment
final class ColorButtonClickTask implements Runnable {
    final BackgroundFragment fragment;

    ColorButtonClickTask(BackgroundFragment backgroundFragment) {
        fragment = backgroundFragment;
    }

    public final void run() {
        // This runs through onClick's color branch. colorButton is null until onActivityCreated
        // has run.
        this.fragment.colorButton.performClick();
    }
}
