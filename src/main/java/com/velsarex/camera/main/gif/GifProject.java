package com.velsarex.camera.main.gif;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A GIF to make from a video: the stretch from startS to endS seconds sampled at fps frames a
 * second, scaled to width x height (0 keeps a frame's own size).
 */
public final class GifProject {
    public int fps;
    public int startS;
    public int endS;
    public int width;
    public int height;
    public final ArrayList<Bitmap> frames = new ArrayList<>();
}
