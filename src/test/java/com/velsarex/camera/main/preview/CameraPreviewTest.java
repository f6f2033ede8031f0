/*
 * Checks that the screen's stored camera settings reach Camera.Parameters. The test adds scene,
 * white balance, ISO and zoom capabilities to the host camera's parameters and writes matching
 * preferences. It then turns pro mode on through the private settingValues list and restarts the
 * camera. Finally it reads the parameters back and drives flash, exposure, zoom and focus areas
 * through CameraPreview's own setters.
 */
package com.velsarex.camera.main.preview;

import android.graphics.Rect;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.velsarex.camera.main.glessential.CameraRig;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.ui.CameraPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The camera settings of the screen reach the camera parameters. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

    @Test
    @SuppressWarnings("unchecked")
    public void flashExposureZoomSceneWhiteBalanceIsoAndFocusAreasReachTheCamera() throws Exception {
        CameraPreviewActivity activity = CameraRig.start();
        FocusController engine = activity.cameraEngine;
        CameraPreview camera = engine.camera;
        // What this camera offers beyond the host's defaults; the host keeps it for the next open.
        Camera.Parameters offered = camera.camera.getParameters();
        // These are the string keys Camera.Parameters uses for supported-value lists and current
        // values, so the getSupported… lookups see the added modes. Zoom step 0..10 maps to the 11
        // ratios from 1.00x to 2.00x.
        offered.set("scene-mode-values", "auto,night,sports");
        offered.setSceneMode("auto");
        offered.set("whitebalance-values", "auto,daylight,manual");
        offered.setWhiteBalance("auto");
        offered.set("iso-values", "auto,100,400");
        offered.set("iso", "auto");
        offered.set("zoom-supported", "true");
        offered.set("max-zoom", "10");
        offered.set("zoom-ratios", "100,110,120,130,140,150,160,170,180,190,200");
        offered.set("zoom", "0");
        camera.camera.setParameters(offered);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preference_scene", "night").putString("preference_white_balance", "daylight")
                .putString("preference_iso", "400").apply();
        // Slot 2 holds pro mode. Setting it to "pro_on" is what makes restartCamera apply the
        // scene, white balance and ISO preferences checked below.
        Field settings = CameraPreviewActivity.class.getDeclaredField("settingValues");
        settings.setAccessible(true);
        ((List<String>) settings.get(activity)).set(2, "pro_on");
        // restartCamera reopens the camera, so the preferences and the parameters set above are
        // read again.
        camera.restartCamera();

        Camera.Parameters now = camera.camera.getParameters();
        assertEquals("night", now.getSceneMode());
        assertEquals("daylight", now.getWhiteBalance());
        assertEquals("400", now.get("iso"));
        assertTrue(engine.zoomSupported);
        assertEquals(10, engine.maxZoom);

        // The expectation is that flash on is offered by this camera and torch is not.
        assertTrue(engine.isSceneModeSupported("flash_on"));
        assertFalse(engine.isSceneModeSupported("flash_torch"));
        // The preference value "flash_on" must become the Camera flash mode "on".
        camera.setFlashMode("flash_on");
        assertEquals("on", camera.camera.getParameters().getFlashMode());
        // A true return means the compensation was applied, which the getter then confirms.
        assertTrue(camera.setExposureCompensation(3));
        assertEquals(3, camera.getExposureCompensation());
        // Half of a max zoom of 10 must land on zoom step 5.
        camera.adjustZoom(0.5);
        assertEquals(5, camera.camera.getParameters().getZoom());
        // Focus-area rectangles use the camera's -1000..1000 coordinate space, and 1000 is the
        // highest weight; the rectangle must come back unchanged.
        Camera.Area area = new Camera.Area(new Rect(-100, -100, 100, 100), 1000);
        assertTrue(camera.setFocusAreas(Collections.singletonList(area)));
        assertEquals(new Rect(-100, -100, 100, 100), camera.camera.getParameters().getFocusAreas().get(0).rect);
    }
}
