/*
 * Connects a BaseFilter material pass to the renderer's EffectProgram and to the screen.
 * setFilterBase copies the pass's beauty level and face need. init, on the GL thread, builds the
 * program, initializes the pass, signals readiness and posts that state to the main thread through
 * the lifecycle. For each frame, updateFaces feeds the landmarks and drawFrame renders into the
 * given framebuffer. destroy frees the GL objects and releases the lifecycle.
 */
package com.velsarex.camera.main.e.zip;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.velsarex.camera.main.effect.render.program.base.EffectProgram;

import java.nio.FloatBuffer;

/**
 * The face effect the renderer draws after its filters: the frame, then the effect's material
 * pass (filterBase) when there is one. Runs on the GL thread; the state listener hears on the main
 * thread whether the effect needs a face and which beauty level goes with it.
 */
public abstract class EffectFilter extends EffectProgram {
    protected BaseFilter filterBase;
    protected LifecycleBase lifecycle;
    protected CameraStateListener stateListener;
    protected Listener listener;
    protected int orientation;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Beauty level the effect asks for and whether it works without a face.
     */
    protected int beautyLevel;
    protected boolean needFace = true;

    /**
     * filterBase must not be null. The two values are copied at this moment, so later changes
     * inside the pass are not seen here.
     */
    public void setFilterBase(BaseFilter filterBase) {
        this.filterBase = filterBase;
        this.beautyLevel = filterBase.beautyLevel;
        this.needFace = filterBase.needFace;
    }

    public void setLifecycle(LifecycleBase lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setStateListener(CameraStateListener listener) {
        this.stateListener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Call on the GL thread after setFilterBase, setLifecycle, setStateListener and setListener;
     * anything set later is not told about this init.
     */
    public void init() {
        createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (filterBase != null) {
            filterBase.onInit();
        }
        if (listener != null) {
            listener.onReady();
        }
        // The listener and values are copied into finals first, so the main thread receives the
        // state as it was during init.
        final CameraStateListener target = stateListener;
        if (target != null && lifecycle != null) {
            final int level = beautyLevel;
            // Example: an effect that works without a face is reported as "no_need_face" together
            // with its beauty level.
            final String state = needFace ? "need_face" : "no_need_face";
            // Once the lifecycle has been released, post drops the runnable and the listener hears
            // nothing.
            lifecycle.post(new Runnable() {
                @Override
                public void run() {
                    target.onStateChanged(level, state);
                }
            });
        }
    }

    /**
     * The view size also becomes the output size of the pass.
     */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        if (filterBase != null) {
            filterBase.outputWidth = width;
            filterBase.outputHeight = height;
        }
    }

    /**
     * count faces of points in frame pixels of a width x height frame.
     */
    public void updateFaces(int count, PointF[][] points, int width, int height) {
        // The frame size is stored before transformPoints, so a subclass that converts points
        // through toGlPosition divides by the current size.
        if (filterBase != null) {
            filterBase.frameWidth = width;
            filterBase.frameHeight = height;
            // The returned array is not used here; the pass draws from the faces it kept.
            filterBase.transformPoints(count, points, width, height);
        }
    }

    /**
     * Draws the effect of texture into framebuffer; vertices and textureCoords place the frame.
     */
    public void drawFrame(int texture, int framebuffer, FloatBuffer vertices, FloatBuffer textureCoords) {
        // The framebuffer is bound first so both branches draw into it; the viewport follows the
        // view size, not the frame size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        if (filterBase != null) {
            // The buffers are handed over on every frame because the pass's onDraw reads them
            // directly.
            filterBase.cubeBuffer = vertices;
            filterBase.textureBuffer = textureCoords;
            filterBase.onPrepare(framebuffer);
            filterBase.onDraw(texture);
        } else {
            drawTexture(texture, vertices, textureCoords);
        }
    }

    /**
     * The pass is freed after the base program, then release removes pending main-thread posts, so
     * no state callback runs after destroy.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (filterBase != null) {
            filterBase.destroy();
        }
        if (lifecycle != null) {
            lifecycle.release();
        }
    }

    public interface Listener {
        void onReady();
    }

    public interface CameraStateListener {
        void onStateChanged(int beautyLevel, String state);
    }
}
