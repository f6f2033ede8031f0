/*
 * Carries out a camera switch in stages spread over threads and callbacks. The calling thread
 * captures and flips a snapshot of the current frame. The UI thread then shows the blur view with
 * a flip animation and, 500 ms later, tells the engine to switch. After a drawn-frame callback it
 * refreshes flash, exposure and mode controls and sets the static autoFocus flag that the
 * switch-camera click listener checks. After a second callback, and at least 1000 ms past
 * lastFocusTime, the finishing step resets preview size and ratio button and hides the blur view.
 * It also restores food, night, focus-guide, flash and zoom state.
 */
package com.velsarex.camera.main.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.preview.CameraPreview;

/**
 * Switches between front and rear camera behind a blurred still of the last frame. facing picks the
 * angle passed to access$30000: 0 or 1 gives 180, 2 gives -180, and any other value skips that
 * call.
 */
final class SwitchCameraRunnable implements Runnable {
    /**
     * Read only inside the first UI-thread step, where it picks the flip direction; it is fixed at
     * construction, so one runnable always animates the same way.
     */
    final int facing;
    /**
     * Every stage reads views, renderer and engine through this reference when it runs, so fields
     * replaced between stages are seen in their new state.
     */
    final CameraPreviewActivity activity;

    SwitchCameraRunnable(CameraPreviewActivity activity, int i) {
        this.activity = activity;
        this.facing = i;
    }

    /**
     * Only the snapshot work happens on the calling thread; every view change is posted onward, so
     * none of them has happened yet when run returns.
     */
    @Override
    public final void run() {
        // The frame is captured and processed before switchCamera is called, so it still shows the
        // old camera's image.
        this.activity.glRender.prepareSnapshot();
        Bitmap bitmap = this.activity.glRender.readSnapshot();
        // processedBitmap is captured by the inner runnable, so Java requires it to stay
        // effectively final, and the animation gets this flipped bitmap rather than the raw
        // snapshot.
        Bitmap processedBitmap = this.activity.glRender.flipBitmap(bitmap);
        // View changes below must run on the UI thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Shown before the animation starts and kept up until the finishing step hides it,
                // so the preview is covered through the whole switch.
                SwitchCameraRunnable.this.activity.blurView.setVisibility(View.VISIBLE);
                // Example: facing 1 animates with 180.0f, facing 2 with -180.0f, and facing 5
                // shows the blur view with no flip animation but still goes on to switch.
                if (SwitchCameraRunnable.this.facing == 1 || SwitchCameraRunnable.this.facing == 0) {
                    CameraPreviewActivity.playFlipBlurAnimation(SwitchCameraRunnable.this.activity, processedBitmap, 180.0f);
                } else if (SwitchCameraRunnable.this.facing == 2) {
                    CameraPreviewActivity.playFlipBlurAnimation(SwitchCameraRunnable.this.activity, processedBitmap, -180.0f);
                }
                // The switch itself starts 500 ms after the blur view is shown.
                SwitchCameraRunnable.this.activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // The switch is issued here on the UI thread. From this point the steps
                        // wait for renderer draw callbacks, and only the finishing step adds a
                        // time-based wait.
                        GLRender render = SwitchCameraRunnable.this.activity.glRender;
                        // GLRender$13 goes onto the render queue before switchCamera is called, so
                        // it is queued ahead of the switch.
                        SwitchCameraRunnable.this.activity.cameraEngine.switchCamera();
                        // Everything after this waits for a frame callback following the switch,
                        // then hops back to the UI thread.
                        SwitchCameraRunnable.this.activity.glRender.runOnDrawEnd(new Runnable() {
                            @Override
                            public final void run() {
                                // The callback body only reposts to the UI thread, so all control
                                // updates stay on the thread that owns the views.
                                SwitchCameraRunnable.this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        // With burstEnabled set, switchToFourByThreeResolution
                                        // runs first, ahead of the flash and exposure refresh.
                                        if (SwitchCameraRunnable.this.activity.burstEnabled) {
                                            CameraPreviewActivity.switchToFourByThreeResolution(SwitchCameraRunnable.this.activity);
                                        }
                                        // The flash buttons and the exposure seek bar are set up
                                        // again on every switch, before any mode-specific work.
                                        CameraPreviewActivity.updateFlashButtons(SwitchCameraRunnable.this.activity);
                                        SwitchCameraRunnable.this.activity.initExposureSeekBar();
                                        // focusLayout is shown only for the rear camera.
                                        // isCameraFacingFront is read after switchCamera has been
                                        // called.
                                        if (SwitchCameraRunnable.this.activity.isProMode()) {
                                            // Pro mode runs the static exposure setup and then
                                            // resetAllControls, in that order, before
                                            // focusLayout's visibility is chosen.
                                            CameraPreviewActivity.setupExposureSeekBar(SwitchCameraRunnable.this.activity);
                                            SwitchCameraRunnable.this.activity.resetAllControls();
                                            if (SwitchCameraRunnable.this.activity.glRender.isFrontCamera) {
                                                SwitchCameraRunnable.this.activity.focusLayout.setVisibility(View.GONE);
                                            } else {
                                                SwitchCameraRunnable.this.activity.focusLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        // The two isProMode checks split the work, so pro mode
                                        // gets the exposure and focus setup and every other mode
                                        // gets the scheduled mode text.
                                        if (!SwitchCameraRunnable.this.activity.isProMode()) {
                                            CameraPreviewActivity.scheduleCameraModeText(SwitchCameraRunnable.this.activity);
                                        }
                                        // Finalization waits five rendered frames after this
                                        // point.
                                        SwitchCameraRunnable.this.activity.glRender.runOnDrawEnd(new Runnable() {
                                            @Override
                                            public final void run() {
                                                // Finalization happens no sooner than 1000 ms after
                                                // lastFocusTime. Example: 300 ms elapsed gives a 700
                                                // ms delay, while 1000 ms or more runs it at once in
                                                // the branch below.
                                                long currentTimeMillis = System.currentTimeMillis() - SwitchCameraRunnable.this.activity.lastFocusTime;
                                                // Computed once in this callback and captured by the
                                                // delayed post, so the remaining delay is fixed
                                                // here; any time spent waiting for the UI thread
                                                // adds to the total wait.
                                                if (currentTimeMillis < 1000) {
                                                    // The delayed path hops to the UI thread first and
                                                    // only then posts to the decor view, so the
                                                    // remaining delay starts counting on the UI thread.
                                                    SwitchCameraRunnable.this.activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            // If the clock moved back, the elapsed time is
                                                            // negative and the delay exceeds 1000 ms.
                                                            SwitchCameraRunnable.this.activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                @Override
                                                                public final void run() {
                                                                    // The renderer may be null here, so the preview size
                                                                    // is only announced when one exists.
                                                                    CameraPreview renderer = SwitchCameraRunnable.this.activity.cameraEngine.camera;
                                                                    if (renderer != null) {
                                                                        renderer.notifyPreviewSize();
                                                                    }
                                                                    // updateFloatingButton runs on every switch;
                                                                    // updateRatioButton is skipped while burstEnabled is
                                                                    // set, the case where the earlier step already
                                                                    // called switchToFourByThreeResolution.
                                                                    SwitchCameraRunnable.this.activity.cameraOverlay.updateFloatingButton();
                                                                    if (!SwitchCameraRunnable.this.activity.burstEnabled) {
                                                                        CameraPreviewActivity.updateRatioButton(SwitchCameraRunnable.this.activity);
                                                                    }
                                                                    // The blur is hidden only after the preview size and
                                                                    // overlay have been reset.
                                                                    SwitchCameraRunnable.this.activity.blurView.setVisibility(View.GONE);
                                                                    if (!SwitchCameraRunnable.this.activity.isProMode()) {
                                                                        SwitchCameraRunnable.this.activity.updateCaptureQuality();
                                                                    }
                                                                    // The front camera uses neither food mode nor night
                                                                    // scene. isPortraitMode records whether food mode
                                                                    // was on, isVideoMode whether night scene was on,
                                                                    // and both settings are then marked as useless.
                                                                    if (SwitchCameraRunnable.this.activity.glRender.isFrontCamera) {
                                                                        // Example: food on and night_on before switching to
                                                                        // front gives isPortraitMode true and isVideoMode
                                                                        // true; the next switch to rear then calls
                                                                        // enableFoodMode and applyNightScene.
                                                                        if (SwitchCameraRunnable.this.activity.isFoodOn()) {
                                                                            SwitchCameraRunnable.this.activity.disableFoodMode();
                                                                            // Both branches write isPortraitMode, so after any
                                                                            // front switch it holds the food state from just
                                                                            // before that switch.
                                                                            SwitchCameraRunnable.this.activity.isPortraitMode = true;
                                                                        } else {
                                                                            SwitchCameraRunnable.this.activity.isPortraitMode = false;
                                                                        }
                                                                        // applyNightScene runs while setting 12 still reads
                                                                        // night_on, before it is overwritten below.
                                                                        if (((String) SwitchCameraRunnable.this.activity.settingValues.get(12)).equals("night_on")) {
                                                                            SwitchCameraRunnable.this.activity.applyNightScene();
                                                                            SwitchCameraRunnable.this.activity.isVideoMode = true;
                                                                        } else {
                                                                            // isVideoMode is likewise rewritten on every front
                                                                            // switch, true or false.
                                                                            SwitchCameraRunnable.this.activity.isVideoMode = false;
                                                                        }
                                                                        // isFilterEnabled false goes with the useless
                                                                        // markers, and the rear branch sets it back to true.
                                                                        SwitchCameraRunnable.this.activity.isFilterEnabled = false;
                                                                        // The useless markers are written only after both
                                                                        // flags have been saved, so the flags keep the state
                                                                        // from before the switch.
                                                                        SwitchCameraRunnable.this.activity.settingValues.set(10, "food_useless");
                                                                        SwitchCameraRunnable.this.activity.settingValues.set(12, "night_useless");
                                                                        // One notifyDataSetChanged after both entries change
                                                                        // lets the settings list redraw both rows.
                                                                        SwitchCameraRunnable.this.activity.settingsAdapter.notifyDataSetChanged();
                                                                    } else {
                                                                        // Rear camera: food mode and night scene are
                                                                        // restored from the saved flags, or their settings
                                                                        // are set to off.
                                                                        SwitchCameraRunnable.this.activity.isFilterEnabled = true;
                                                                        // Only the rear branch reads the two saved flags,
                                                                        // and it does not clear them, so they keep their
                                                                        // values until the next front switch rewrites them.
                                                                        if (SwitchCameraRunnable.this.activity.isPortraitMode) {
                                                                            SwitchCameraRunnable.this.activity.enableFoodMode();
                                                                        } else {
                                                                            SwitchCameraRunnable.this.activity.settingValues.set(10, "food_off");
                                                                            SwitchCameraRunnable.this.activity.settingsAdapter.notifyDataSetChanged();
                                                                        }
                                                                        // Example: isVideoMode false leaves night scene off
                                                                        // and sets entry 12 to night_off, which also
                                                                        // replaces a night_useless marker left by the front
                                                                        // camera.
                                                                        if (SwitchCameraRunnable.this.activity.isVideoMode) {
                                                                            SwitchCameraRunnable.this.activity.applyNightScene();
                                                                        } else {
                                                                            SwitchCameraRunnable.this.activity.settingValues.set(12, "night_off");
                                                                            SwitchCameraRunnable.this.activity.settingsAdapter.notifyDataSetChanged();
                                                                        }
                                                                    }
                                                                    // Burst and secondary modes are turned off, then on
                                                                    // again 200 ms later. The delayed step checks
                                                                    // cameraEngine again because it may be null by then.
                                                                    if (SwitchCameraRunnable.this.activity.isTiltShiftOn() && SwitchCameraRunnable.this.activity.cameraEngine != null) {
                                                                        // The round focus guide is hidden now and shown
                                                                        // again 200 ms later, after the new preview size has
                                                                        // been announced above.
                                                                        SwitchCameraRunnable.this.activity.cameraEngine.setRoundFocusVisibility(false);
                                                                        SwitchCameraRunnable.this.activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public final void run() {
                                                                                if (SwitchCameraRunnable.this.activity.cameraEngine != null) {
                                                                                    SwitchCameraRunnable.this.activity.cameraEngine.setRoundFocusVisibility(true);
                                                                                }
                                                                            }
                                                                        }, 200);
                                                                    }
                                                                    // The line focus guide gets the same 200 ms hide and
                                                                    // show; when both tilt checks are true, both guides
                                                                    // are cycled with separate posts.
                                                                    if (SwitchCameraRunnable.this.activity.isTiltLineShift() && SwitchCameraRunnable.this.activity.cameraEngine != null) {
                                                                        SwitchCameraRunnable.this.activity.cameraEngine.setLineFocusVisibility(false);
                                                                        SwitchCameraRunnable.this.activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public final void run() {
                                                                                if (SwitchCameraRunnable.this.activity.cameraEngine != null) {
                                                                                    SwitchCameraRunnable.this.activity.cameraEngine.setLineFocusVisibility(true);
                                                                                }
                                                                            }
                                                                        }, 200);
                                                                    }
                                                                    // Flash, exposure and zoom lens views are restored
                                                                    // last, after the blur view is already gone.
                                                                    CameraPreviewActivity.restoreFlashAndExposure(SwitchCameraRunnable.this.activity);
                                                                    CameraPreviewActivity.updateZoomLensViews(SwitchCameraRunnable.this.activity);
                                                                }
                                                            }, 1000 - currentTimeMillis);
                                                        }
                                                    });
                                                    // Returning here keeps the immediate branch below
                                                    // from also running for this switch.
                                                    return;
                                                }
                                                // Elapsed time is already 1000 ms or more, so
                                                // finalize now. Same steps as the delayed branch,
                                                // except glRender is also checked for null.
                                                SwitchCameraRunnable.this.activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        // Runs on the next UI-thread pass with no added
                                                        // delay. Its steps match the delayed branch in the
                                                        // same order, so a change to one branch needs the
                                                        // same change in the other.
                                                        CameraPreview renderer = SwitchCameraRunnable.this.activity.cameraEngine.camera;
                                                        if (renderer != null) {
                                                            renderer.notifyPreviewSize();
                                                        }
                                                        SwitchCameraRunnable.this.activity.cameraOverlay.updateFloatingButton();
                                                        if (!SwitchCameraRunnable.this.activity.burstEnabled) {
                                                            CameraPreviewActivity.updateRatioButton(SwitchCameraRunnable.this.activity);
                                                        }
                                                        SwitchCameraRunnable.this.activity.blurView.setVisibility(View.GONE);
                                                        if (!SwitchCameraRunnable.this.activity.isProMode()) {
                                                            SwitchCameraRunnable.this.activity.updateCaptureQuality();
                                                        }
                                                        // A null glRender skips all food and night handling,
                                                        // leaving entries 10 and 12 and both saved flags
                                                        // unchanged.
                                                        if (SwitchCameraRunnable.this.activity.glRender != null) {
                                                            if (SwitchCameraRunnable.this.activity.glRender.isFrontCamera) {
                                                                if (SwitchCameraRunnable.this.activity.isFoodOn()) {
                                                                    SwitchCameraRunnable.this.activity.disableFoodMode();
                                                                    SwitchCameraRunnable.this.activity.isPortraitMode = true;
                                                                } else {
                                                                    SwitchCameraRunnable.this.activity.isPortraitMode = false;
                                                                }
                                                                if (((String) SwitchCameraRunnable.this.activity.settingValues.get(12)).equals("night_on")) {
                                                                    SwitchCameraRunnable.this.activity.applyNightScene();
                                                                    SwitchCameraRunnable.this.activity.isVideoMode = true;
                                                                } else {
                                                                    SwitchCameraRunnable.this.activity.isVideoMode = false;
                                                                }
                                                                // Same front-camera rules as the delayed branch:
                                                                // filters are turned off and both entries take their
                                                                // useless markers.
                                                                SwitchCameraRunnable.this.activity.isFilterEnabled = false;
                                                                SwitchCameraRunnable.this.activity.settingValues.set(10, "food_useless");
                                                                SwitchCameraRunnable.this.activity.settingValues.set(12, "night_useless");
                                                                SwitchCameraRunnable.this.activity.settingsAdapter.notifyDataSetChanged();
                                                            } else {
                                                                SwitchCameraRunnable.this.activity.isFilterEnabled = true;
                                                                // enableFoodMode and applyNightScene are called only
                                                                // when the flags saved on the last front switch are
                                                                // set.
                                                                if (SwitchCameraRunnable.this.activity.isPortraitMode) {
                                                                    SwitchCameraRunnable.this.activity.enableFoodMode();
                                                                } else {
                                                                    SwitchCameraRunnable.this.activity.settingValues.set(10, "food_off");
                                                                    SwitchCameraRunnable.this.activity.settingsAdapter.notifyDataSetChanged();
                                                                }
                                                                if (SwitchCameraRunnable.this.activity.isVideoMode) {
                                                                    SwitchCameraRunnable.this.activity.applyNightScene();
                                                                } else {
                                                                    SwitchCameraRunnable.this.activity.settingValues.set(12, "night_off");
                                                                    SwitchCameraRunnable.this.activity.settingsAdapter.notifyDataSetChanged();
                                                                }
                                                            }
                                                        }
                                                        // Each delayed show checks cameraEngine again when
                                                        // it fires, so an engine that is gone by then just
                                                        // skips that guide.
                                                        if (SwitchCameraRunnable.this.activity.isTiltShiftOn() && SwitchCameraRunnable.this.activity.cameraEngine != null) {
                                                            SwitchCameraRunnable.this.activity.cameraEngine.setRoundFocusVisibility(false);
                                                            SwitchCameraRunnable.this.activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                @Override
                                                                public final void run() {
                                                                    if (SwitchCameraRunnable.this.activity.cameraEngine != null) {
                                                                        SwitchCameraRunnable.this.activity.cameraEngine.setRoundFocusVisibility(true);
                                                                    }
                                                                }
                                                            }, 200);
                                                        }
                                                        if (SwitchCameraRunnable.this.activity.isTiltLineShift() && SwitchCameraRunnable.this.activity.cameraEngine != null) {
                                                            SwitchCameraRunnable.this.activity.cameraEngine.setLineFocusVisibility(false);
                                                            SwitchCameraRunnable.this.activity.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                @Override
                                                                public final void run() {
                                                                    if (SwitchCameraRunnable.this.activity.cameraEngine != null) {
                                                                        SwitchCameraRunnable.this.activity.cameraEngine.setLineFocusVisibility(true);
                                                                    }
                                                                }
                                                            }, 200);
                                                        }
                                                        // These are the same final calls as the delayed
                                                        // branch, so both paths leave flash, exposure and
                                                        // zoom views in the same state.
                                                        CameraPreviewActivity.restoreFlashAndExposure(SwitchCameraRunnable.this.activity);
                                                        CameraPreviewActivity.updateZoomLensViews(SwitchCameraRunnable.this.activity);
                                                    }
                                                });
                                            }
                                        });
                                        // These run right after the five-frame wait is scheduled,
                                        // so they come before finalization.
                                        SwitchCameraRunnable.this.activity.adjustFilterLayout();
                                        // The video size options are shown or hidden first, and
                                        // then their icons are updated.
                                        CameraPreviewActivity.updateVideoSizeOptionVisibility(SwitchCameraRunnable.this.activity);
                                        CameraPreviewActivity.updateVideoSizeIcons(SwitchCameraRunnable.this.activity);
                                        // updateFlashLayout comes after updateFlashButtons, which
                                        // ran at the start of this step.
                                        SwitchCameraRunnable.this.activity.updateFlashLayout();
                                        // Set last. The zoom click handlers ignore clicks until
                                        // this flag is true.
                                        CameraPreviewActivity.autoFocus = true;
                                    }
                                });
                            }
                        });
                    }
                }, 500);
            }
        });
    }
}
