/*
 * Handles a tap on the camera preview, where each tap takes one action chosen in priority order.
 * It closes filterPanel2, closes the collage panel, closes the more panel, or shows the paused
 * controls. Failing those, it captures when settingValues entry 4 is touch_on or the tap lands in
 * the focus-shoot rectangle, and otherwise it runs tap-to-focus. Focus maps the tap into camera
 * coordinates through cameraEngine's matrices, sets a single focus area, starts autofocus and may
 * then show the exposure control.
 */
package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.velsarex.camera.R;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.preview.CameraPreview;
import com.velsarex.camera.main.util.ClickUtil;

import java.util.ArrayList;

final class PreviewTouchListener implements FocusController.TouchListener {

    PreviewTouchListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTap(MotionEvent motionEvent) {

        // The tap is dropped first, while the feature check holds for the current mode, so it
        // neither closes a panel nor triggers focus or capture.
        if (TextureUtils.isFeatureSupported(activity.currentMode)) {
            return;
        }

        activity.cancelToast();
        activity.hideHintView();

        if (activity.filterPanel2 != null && activity.filterPanel2.getVisibility() == 0) {
            // Pro, food and night modes get bottomBar2 back when a panel closes, matching how
            // MoreFilterListener hides it when filterPanel2 opens.
            if (activity.isProMode() || activity.isFoodOn() || activity.settingValues.get(12).equals("night_on")) {
                activity.bottomBar2.setVisibility(View.VISIBLE);
            }
            activity.filterPanel2.setVisibility(View.GONE);
            return;
        }
        View backgroundView = activity.findViewById(R.id.rl_collage_bg);
        if (backgroundView.getVisibility() == View.VISIBLE) {
            if (activity.isProMode() || activity.isFoodOn() || activity.settingValues.get(12).equals("night_on")) {
                activity.bottomBar2.setVisibility(View.VISIBLE);
            }
            backgroundView.setVisibility(View.GONE);
            return;
        }
        if (activity.moreButton.isSelected()) {
            activity.hideMorePanel();
            return;
        }
        if (activity.isPaused) {
            activity.showControls();
            return;
        } else if (activity.settingValues.get(4).equals("touch_on")) {
            activity.toggleRecordOrCapture();
            return;
        }
        float touchX = motionEvent.getX();
        float touchY = motionEvent.getY();
        // The focus-shoot bounds are static and are zeroed after a hit; a zero rectangle is empty,
        // so RectF.contains rejects every tap until the bounds are set again.
        activity.focusRect.set(CameraPreviewActivity.focusShootLeft, CameraPreviewActivity.focusShootTop, CameraPreviewActivity.focusShootRight, CameraPreviewActivity.focusShootBottom);
        if (activity.focusRect.contains(touchX, touchY)) {
            activity.toggleRecordOrCapture();
            CameraPreviewActivity.focusShootLeft = 0;
            CameraPreviewActivity.focusShootTop = 0;
            CameraPreviewActivity.focusShootRight = 0;
            CameraPreviewActivity.focusShootBottom = 0;
            return;
        }
        CameraPreview camera = activity.cameraEngine.camera;
        if (camera != null) {
            // Focus runs while holding the CameraPreview lock and only if previewing is set, so no
            // focus request goes to a preview that has stopped.
            synchronized (camera) {
                if (camera.previewing) {
                    try {
                        activity.cameraEngine.clearFocus();
                        FocusController engine = activity.cameraEngine;
                        if (engine.camera != null) {
                            // hasFocusArea is cleared first and set again only when setFocusAreas
                            // returns true, so a rejected area leaves it false while focusX and
                            // focusY keep their old values.
                            engine.hasFocusArea = false;
                            float[] point = {motionEvent.getX(), motionEvent.getY()};
                            engine.updateFocusMatrix();
                            // Map the touch point from view coordinates into the camera's -1000..1000 space
                            engine.focusMatrix.invert(engine.touchMatrix);
                            engine.touchMatrix.mapPoints(point);
                            float mappedX = point[0];
                            float mappedY = point[1];
                            Rect focusRect = new Rect();
                            int centerX = (int) mappedX;
                            // The area is a 100-unit square centred on the mapped point; for a
                            // mapped point (-980, 300) the left edge -1030 falls below -1000, so
                            // the square becomes -1000 to -900 horizontally and 250 to 350
                            // vertically.
                            focusRect.left = centerX - 50;
                            focusRect.right = centerX + 50;
                            int centerY = (int) mappedY;
                            focusRect.top = centerY - 50;
                            focusRect.bottom = centerY + 50;
                            // Clamping shifts the square rather than cropping it, so it stays 100
                            // wide and 100 tall inside -1000..1000.
                            if (focusRect.left < -1000) {
                                focusRect.left = -1000;
                                focusRect.right = focusRect.left + 100;
                            } else if (focusRect.right > 1000) {
                                focusRect.right = 1000;
                                focusRect.left = focusRect.right - 100;
                            }
                            if (focusRect.top < -1000) {
                                focusRect.top = -1000;
                                focusRect.bottom = focusRect.top + 100;
                            } else if (focusRect.bottom > 1000) {
                                focusRect.bottom = 1000;
                                focusRect.top = focusRect.bottom - 100;
                            }
                            ArrayList<Camera.Area> areas = new ArrayList<>();
                            // 1000 is the area weight passed to Camera.Area, the largest weight
                            // the legacy camera API accepts.
                            areas.add(new Camera.Area(focusRect, 1000));
                            if (engine.camera.setFocusAreas(areas)) {
                                engine.hasFocusArea = true;
                                // focusX and focusY store the raw view coordinates of the tap, not
                                // the mapped camera values.
                                engine.focusX = (int) motionEvent.getX();
                                engine.focusY = (int) motionEvent.getY();
                            }
                            // Autofocus starts even when the focus area was rejected.
                            engine.startAutoFocus();
                        }
                    } catch (RuntimeException e) {
                    }
                    // The exposure control appears only when focus is not locked and the preview
                    // is not paused, in pro mode, AE-locked or in food mode.
                    if (!activity.cameraEngine.isFocusLocked()) {
                        try {
                            if (!activity.isPaused && !activity.isProMode() && !activity.cameraEngine.isAeLocked && !activity.isFoodOn()) {
                                CameraPreviewActivity.showExposureControl(activity);
                            }
                        } catch (RuntimeException e) {
                        }
                    }
                }
            }
        }
    }

    final CameraPreviewActivity activity;
}
