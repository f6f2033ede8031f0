package com.velsarex.camera.main.ui;

import android.graphics.Bitmap;

import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.preview.CameraPreview;

/**
 * Switches between front and rear camera behind a blurred still of the last frame. val$a picks the
 * angle passed to access$30000: 0 or 1 gives 180, 2 gives -180, and any other value skips that
 * call.
 */
final class SwitchCameraRunnable implements Runnable {
    final int val$a;
    final CameraPreviewActivity val$b;

    SwitchCameraRunnable(CameraPreviewActivity activity, int i) {
        this.val$b = activity;
        this.val$a = i;
    }

    @Override
    public final void run() {
        // The frame is captured and processed before switchCamera is called, so it still shows the
        // old camera's image.
        this.val$b.glRender.prepareSnapshot();
        Bitmap bitmap = this.val$b.glRender.readSnapshot();
        Bitmap processedBitmap = this.val$b.glRender.flipBitmap(bitmap);
        // View changes below must run on the UI thread.
        this.val$b.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                SwitchCameraRunnable.this.val$b.blurView.setVisibility(0);
                if (SwitchCameraRunnable.this.val$a == 1 || SwitchCameraRunnable.this.val$a == 0) {
                    CameraPreviewActivity.playFlipBlurAnimation(SwitchCameraRunnable.this.val$b, processedBitmap, 180.0f);
                } else if (SwitchCameraRunnable.this.val$a == 2) {
                    CameraPreviewActivity.playFlipBlurAnimation(SwitchCameraRunnable.this.val$b, processedBitmap, -180.0f);
                }
                // The switch itself starts 500 ms after the blur view is shown.
                SwitchCameraRunnable.this.val$b.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        GLRender render = SwitchCameraRunnable.this.val$b.glRender;
                        // GLRender$13 goes onto the render queue before switchCamera is called, so
                        // it is queued ahead of the switch.
                        SwitchCameraRunnable.this.val$b.cameraEngine.switchCamera();
                        // Everything after this waits for a frame callback following the switch,
                        // then hops back to the UI thread.
                        SwitchCameraRunnable.this.val$b.glRender.runOnDrawEnd(new Runnable() {
                            @Override
                            public final void run() {
                                SwitchCameraRunnable.this.val$b.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        if (SwitchCameraRunnable.this.val$b.burstEnabled) {
                                            CameraPreviewActivity.switchToFourByThreeResolution(SwitchCameraRunnable.this.val$b);
                                        }
                                        CameraPreviewActivity.updateFlashButtons(SwitchCameraRunnable.this.val$b);
                                        SwitchCameraRunnable.this.val$b.initExposureSeekBar();
                                        // focusLayout is shown only for the rear camera.
                                        // isCameraFacingFront is read after switchCamera has been
                                        // called.
                                        if (SwitchCameraRunnable.this.val$b.isProMode()) {
                                            CameraPreviewActivity.setupExposureSeekBar(SwitchCameraRunnable.this.val$b);
                                            SwitchCameraRunnable.this.val$b.resetAllControls();
                                            if (SwitchCameraRunnable.this.val$b.glRender.isFrontCamera) {
                                                SwitchCameraRunnable.this.val$b.focusLayout.setVisibility(8);
                                            } else {
                                                SwitchCameraRunnable.this.val$b.focusLayout.setVisibility(0);
                                            }
                                        }
                                        if (!SwitchCameraRunnable.this.val$b.isProMode()) {
                                            CameraPreviewActivity.scheduleCameraModeText(SwitchCameraRunnable.this.val$b);
                                        }
                                        // Finalization waits five rendered frames after this
                                        // point.
                                        SwitchCameraRunnable.this.val$b.glRender.runOnDrawEnd(new Runnable() {
                                            @Override
                                            public final void run() {
                                                // Finalization happens no sooner than 1000 ms after
                                                // lastFocusTime. Example: 300 ms elapsed gives a 700
                                                // ms delay, while 1000 ms or more runs it at once in
                                                // the branch below.
                                                long currentTimeMillis = System.currentTimeMillis() - SwitchCameraRunnable.this.val$b.lastFocusTime;
                                                if (currentTimeMillis < 1000) {
                                                    SwitchCameraRunnable.this.val$b.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public final void run() {
                                                            // If the clock moved back, the elapsed time is
                                                            // negative and the delay exceeds 1000 ms.
                                                            SwitchCameraRunnable.this.val$b.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                @Override
                                                                public final void run() {
                                                                    // The renderer may be null here, so the preview size
                                                                    // is only announced when one exists.
                                                                    CameraPreview renderer = SwitchCameraRunnable.this.val$b.cameraEngine.camera;
                                                                    if (renderer != null) {
                                                                        renderer.notifyPreviewSize();
                                                                    }
                                                                    SwitchCameraRunnable.this.val$b.cameraOverlay.updateFloatingButton();
                                                                    if (!SwitchCameraRunnable.this.val$b.burstEnabled) {
                                                                        CameraPreviewActivity.updateRatioButton(SwitchCameraRunnable.this.val$b);
                                                                    }
                                                                    // The blur is hidden only after the preview size and
                                                                    // overlay have been reset.
                                                                    SwitchCameraRunnable.this.val$b.blurView.setVisibility(8);
                                                                    if (!SwitchCameraRunnable.this.val$b.isProMode()) {
                                                                        SwitchCameraRunnable.this.val$b.updateCaptureQuality();
                                                                    }
                                                                    // The front camera uses neither food mode nor night
                                                                    // scene. isPortraitMode records whether food mode
                                                                    // was on, isVideoMode whether night scene was on,
                                                                    // and both settings are then marked as useless.
                                                                    if (SwitchCameraRunnable.this.val$b.glRender.isFrontCamera) {
                                                                        if (SwitchCameraRunnable.this.val$b.isFoodOn()) {
                                                                            SwitchCameraRunnable.this.val$b.disableFoodMode();
                                                                            SwitchCameraRunnable.this.val$b.isPortraitMode = true;
                                                                        } else {
                                                                            SwitchCameraRunnable.this.val$b.isPortraitMode = false;
                                                                        }
                                                                        // applyNightScene runs while setting 12 still reads
                                                                        // night_on, before it is overwritten below.
                                                                        if (((String) SwitchCameraRunnable.this.val$b.settingValues.get(12)).equals("night_on")) {
                                                                            SwitchCameraRunnable.this.val$b.applyNightScene();
                                                                            SwitchCameraRunnable.this.val$b.isVideoMode = true;
                                                                        } else {
                                                                            SwitchCameraRunnable.this.val$b.isVideoMode = false;
                                                                        }
                                                                        SwitchCameraRunnable.this.val$b.isFilterEnabled = false;
                                                                        SwitchCameraRunnable.this.val$b.settingValues.set(10, "food_useless");
                                                                        SwitchCameraRunnable.this.val$b.settingValues.set(12, "night_useless");
                                                                        SwitchCameraRunnable.this.val$b.settingsAdapter.notifyDataSetChanged();
                                                                    } else {
                                                                        // Rear camera: food mode and night scene are
                                                                        // restored from the saved flags, or their settings
                                                                        // are set to off.
                                                                        SwitchCameraRunnable.this.val$b.isFilterEnabled = true;
                                                                        if (SwitchCameraRunnable.this.val$b.isPortraitMode) {
                                                                            SwitchCameraRunnable.this.val$b.enableFoodMode();
                                                                        } else {
                                                                            SwitchCameraRunnable.this.val$b.settingValues.set(10, "food_off");
                                                                            SwitchCameraRunnable.this.val$b.settingsAdapter.notifyDataSetChanged();
                                                                        }
                                                                        if (SwitchCameraRunnable.this.val$b.isVideoMode) {
                                                                            SwitchCameraRunnable.this.val$b.applyNightScene();
                                                                        } else {
                                                                            SwitchCameraRunnable.this.val$b.settingValues.set(12, "night_off");
                                                                            SwitchCameraRunnable.this.val$b.settingsAdapter.notifyDataSetChanged();
                                                                        }
                                                                    }
                                                                    // Burst and secondary modes are turned off, then on
                                                                    // again 200 ms later. The delayed step checks
                                                                    // cameraEngine again because it may be null by then.
                                                                    if (SwitchCameraRunnable.this.val$b.isTiltShiftOn() && SwitchCameraRunnable.this.val$b.cameraEngine != null) {
                                                                        SwitchCameraRunnable.this.val$b.cameraEngine.setRoundFocusVisibility(false);
                                                                        SwitchCameraRunnable.this.val$b.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public final void run() {
                                                                                if (SwitchCameraRunnable.this.val$b.cameraEngine != null) {
                                                                                    SwitchCameraRunnable.this.val$b.cameraEngine.setRoundFocusVisibility(true);
                                                                                }
                                                                            }
                                                                        }, 200);
                                                                    }
                                                                    if (SwitchCameraRunnable.this.val$b.isTiltLineShift() && SwitchCameraRunnable.this.val$b.cameraEngine != null) {
                                                                        SwitchCameraRunnable.this.val$b.cameraEngine.setLineFocusVisibility(false);
                                                                        SwitchCameraRunnable.this.val$b.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public final void run() {
                                                                                if (SwitchCameraRunnable.this.val$b.cameraEngine != null) {
                                                                                    SwitchCameraRunnable.this.val$b.cameraEngine.setLineFocusVisibility(true);
                                                                                }
                                                                            }
                                                                        }, 200);
                                                                    }
                                                                    CameraPreviewActivity.restoreFlashAndExposure(SwitchCameraRunnable.this.val$b);
                                                                    CameraPreviewActivity.updateZoomLensViews(SwitchCameraRunnable.this.val$b);
                                                                }
                                                            }, 1000 - currentTimeMillis);
                                                        }
                                                    });
                                                    return;
                                                }
                                                // Elapsed time is already 1000 ms or more, so
                                                // finalize now. Same steps as the delayed branch,
                                                // except glRender is also checked for null.
                                                SwitchCameraRunnable.this.val$b.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        CameraPreview renderer = SwitchCameraRunnable.this.val$b.cameraEngine.camera;
                                                        if (renderer != null) {
                                                            renderer.notifyPreviewSize();
                                                        }
                                                        SwitchCameraRunnable.this.val$b.cameraOverlay.updateFloatingButton();
                                                        if (!SwitchCameraRunnable.this.val$b.burstEnabled) {
                                                            CameraPreviewActivity.updateRatioButton(SwitchCameraRunnable.this.val$b);
                                                        }
                                                        SwitchCameraRunnable.this.val$b.blurView.setVisibility(8);
                                                        if (!SwitchCameraRunnable.this.val$b.isProMode()) {
                                                            SwitchCameraRunnable.this.val$b.updateCaptureQuality();
                                                        }
                                                        if (SwitchCameraRunnable.this.val$b.glRender != null) {
                                                            if (SwitchCameraRunnable.this.val$b.glRender.isFrontCamera) {
                                                                if (SwitchCameraRunnable.this.val$b.isFoodOn()) {
                                                                    SwitchCameraRunnable.this.val$b.disableFoodMode();
                                                                    SwitchCameraRunnable.this.val$b.isPortraitMode = true;
                                                                } else {
                                                                    SwitchCameraRunnable.this.val$b.isPortraitMode = false;
                                                                }
                                                                if (((String) SwitchCameraRunnable.this.val$b.settingValues.get(12)).equals("night_on")) {
                                                                    SwitchCameraRunnable.this.val$b.applyNightScene();
                                                                    SwitchCameraRunnable.this.val$b.isVideoMode = true;
                                                                } else {
                                                                    SwitchCameraRunnable.this.val$b.isVideoMode = false;
                                                                }
                                                                SwitchCameraRunnable.this.val$b.isFilterEnabled = false;
                                                                SwitchCameraRunnable.this.val$b.settingValues.set(10, "food_useless");
                                                                SwitchCameraRunnable.this.val$b.settingValues.set(12, "night_useless");
                                                                SwitchCameraRunnable.this.val$b.settingsAdapter.notifyDataSetChanged();
                                                            } else {
                                                                SwitchCameraRunnable.this.val$b.isFilterEnabled = true;
                                                                if (SwitchCameraRunnable.this.val$b.isPortraitMode) {
                                                                    SwitchCameraRunnable.this.val$b.enableFoodMode();
                                                                } else {
                                                                    SwitchCameraRunnable.this.val$b.settingValues.set(10, "food_off");
                                                                    SwitchCameraRunnable.this.val$b.settingsAdapter.notifyDataSetChanged();
                                                                }
                                                                if (SwitchCameraRunnable.this.val$b.isVideoMode) {
                                                                    SwitchCameraRunnable.this.val$b.applyNightScene();
                                                                } else {
                                                                    SwitchCameraRunnable.this.val$b.settingValues.set(12, "night_off");
                                                                    SwitchCameraRunnable.this.val$b.settingsAdapter.notifyDataSetChanged();
                                                                }
                                                            }
                                                        }
                                                        if (SwitchCameraRunnable.this.val$b.isTiltShiftOn() && SwitchCameraRunnable.this.val$b.cameraEngine != null) {
                                                            SwitchCameraRunnable.this.val$b.cameraEngine.setRoundFocusVisibility(false);
                                                            SwitchCameraRunnable.this.val$b.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                @Override
                                                                public final void run() {
                                                                    if (SwitchCameraRunnable.this.val$b.cameraEngine != null) {
                                                                        SwitchCameraRunnable.this.val$b.cameraEngine.setRoundFocusVisibility(true);
                                                                    }
                                                                }
                                                            }, 200);
                                                        }
                                                        if (SwitchCameraRunnable.this.val$b.isTiltLineShift() && SwitchCameraRunnable.this.val$b.cameraEngine != null) {
                                                            SwitchCameraRunnable.this.val$b.cameraEngine.setLineFocusVisibility(false);
                                                            SwitchCameraRunnable.this.val$b.getWindow().getDecorView().postDelayed(new Runnable() {
                                                                @Override
                                                                public final void run() {
                                                                    if (SwitchCameraRunnable.this.val$b.cameraEngine != null) {
                                                                        SwitchCameraRunnable.this.val$b.cameraEngine.setLineFocusVisibility(true);
                                                                    }
                                                                }
                                                            }, 200);
                                                        }
                                                        CameraPreviewActivity.restoreFlashAndExposure(SwitchCameraRunnable.this.val$b);
                                                        CameraPreviewActivity.updateZoomLensViews(SwitchCameraRunnable.this.val$b);
                                                    }
                                                });
                                            }
                                        });
                                        // These run right after the five-frame wait is scheduled,
                                        // so they come before finalization.
                                        SwitchCameraRunnable.this.val$b.adjustFilterLayout();
                                        CameraPreviewActivity.updateVideoSizeOptionVisibility(SwitchCameraRunnable.this.val$b);
                                        CameraPreviewActivity.updateVideoSizeIcons(SwitchCameraRunnable.this.val$b);
                                        SwitchCameraRunnable.this.val$b.updateFlashLayout();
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
