/*
 * Draws a GL texture owned by another context onto a video encoder's input surface, from a thread
 * of its own. Callers fill the public fields and raise requestSetContext under sync. start stores
 * the size and launches the thread, which builds an EGL context sharing sharedContext and a
 * recordable window surface, then sets up filterView there. Each draw stores a timestamp and wakes
 * the thread, which renders one frame outside the lock. release ends the loop, and the thread then
 * frees the filter and its EGL objects.
 */
package com.velsarex.camera.main.record;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import com.velsarex.camera.main.filterview.FilterView;

/**
 * The video encoder's drawing thread. The renderer hands over its EGL context, the texture that
 * holds each finished preview frame and the encoder's input surface (requestSetContext); the
 * thread then draws that texture through filterView onto the surface for every requestDraw.
 */
public final class FilterController implements Runnable {
    public final Object sync = new Object();
    public FilterView filterView;
    /**
     * Checked first on each loop turn, so a release wins over any pending request, though a frame
     * already rendering still finishes.
     */
    public boolean released;
    /**
     * Read by setUpSurface together with outputSurface; sharing this context is what lets
     * sourceTextureId name the renderer's texture on this thread.
     */
    public EGLContext sharedContext;
    public int sourceTextureId;
    public Surface outputSurface;
    public boolean requestSetContext;
    /**
     * Draw calls made before the thread wakes collapse into one frame carrying the last timestamp.
     */
    public boolean requestDraw;
    private long presentationTimeNanos;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private int width;
    private int height;

    void start(int width, int height) {
        this.width = width;
        this.height = height;
        new Thread(this, "FilterController").start();
    }

    @Override
    public void run() {
        // Copied under the lock so a frame keeps its own request's time even if draw stores a
        // newer one while GL work runs.
        long timeNanos;
        while (true) {
            synchronized (sync) {
                if (released) {
                    break;
                }
                if (requestSetContext) {
                    requestSetContext = false;
                    // Runs here because an EGL context is made current per thread, and all later
                    // drawing happens on this thread.
                    setUpSurface();
                    sync.notifyAll();
                }
                if (!requestDraw) {
                    try {
                        // Woken by draw, release or a set-up request; continue re-checks all
                        // three. An interrupt breaks out of the loop and still reaches tearDown.
                        sync.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                requestDraw = false;
                timeNanos = presentationTimeNanos;
            }
            if (surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglMakeCurrent(display, surface, surface, context);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                filterView.drawFrame(sourceTextureId);
                // The frame takes the encoder's clock, with paused time taken out as for the audio.
                EGLExt.eglPresentationTimeANDROID(display, surface, timeNanos);
                EGL14.eglSwapBuffers(display, surface);
            }
        }
        tearDown();
    }

    /**
     * Called for every preview frame while recording, with the time at which it is shown.
     */
    void draw(long presentationTimeNanos) {
        // Example: draws at 33 000 000 ns and 66 000 000 ns that both arrive before the thread
        // wakes yield a single frame stamped 66 000 000 ns.
        synchronized (sync) {
            this.presentationTimeNanos = presentationTimeNanos;
            requestDraw = true;
            sync.notifyAll();
        }
    }

    public void release() {
        synchronized (sync) {
            released = true;
            sync.notifyAll();
        }
    }

    private void setUpSurface() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        context = EGL14.eglCreateContext(display, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreateWindowSurface(display, configs[0], outputSurface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
        filterView.onInit();
        filterView.changeSize(width, height);
    }

    private void tearDown() {
        // The filter is released before the context is unbound; the EGL objects are freed only if
        // set-up ran, since display otherwise still holds the no-display value.
        if (filterView != null) {
            filterView.release();
        }
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
    }

    public interface FilterListener {
        void release();

        void drawFrame(int textureId);

        void changeSize(int width, int height);
    }
}
