/*
 * Keeps the camera screen's renderer and its GL view together so callers reach both through one
 * object, and forwards the chosen effect to the renderer.
 */
package com.velsarex.camera.main.ui.preview;

import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.ui.CameraPreviewActivity;

/**
 * Pairs the camera screen's renderer with its GL view, and hands the chosen face effect to the
 * renderer.
 */
public final class PreviewHolder {
    public final GLRender renderer;
    public final GLRootView glView;

    public PreviewHolder(CameraPreviewActivity activity, GLRender renderer) {
        this.renderer = renderer;
        // Read once from the activity at construction; a later change to that field is not seen
        // here.
        this.glView = activity.glRootView;
    }

    public void setEffect(EffectFilter effect) {
        // Passes the effect straight to the renderer.
        renderer.setEffect(effect);
    }
}
