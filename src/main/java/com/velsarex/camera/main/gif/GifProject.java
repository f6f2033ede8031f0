/*
 * Plain mutable settings holder with public fields; frames starts empty and collects sampled
 * bitmaps in the order they are added.
 */
package com.velsarex.camera.main.gif;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Settings of one video-to-GIF job: frame rate, the time span in seconds, the output size and the
 * frames sampled so far.
 */
public class GifProject {
    public int fps;
    public int startS;
    public int endS;
    public int width;
    public int height;
    public ArrayList<Bitmap> frames = new ArrayList<>();
}
