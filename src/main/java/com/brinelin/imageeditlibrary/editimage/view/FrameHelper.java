/*
 * Holds the bitmaps and drawing tools for a frame effect on a width × height image, and loads
 * frame pieces by relative path. The constructor sets shared directory names, allocates a canvas
 * of that size with a smoothing paint and matrix, and then classifies the shape. A shape is
 * Vertical when width ≤ height and Horizontal otherwise; offset is half the side difference and
 * scale is the short side over the 640 target. Example: 480 × 800 gives Vertical, offset 160 and
 * scale 0.75.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.brinelin.imageeditlibrary.editimage.asset.ShapeAssets;

import java.io.File;
import java.io.InputStream;

public final class FrameHelper {

    public Bitmap frameBitmap;
    public Bitmap maskBitmap;
    public Bitmap shadowBitmap;
    public Bitmap borderBitmap;
    public Bitmap previewBitmap;
    public Bitmap sourceBitmap;

    private final int targetWidth = 640;
    private final int targetHeight = 640;
    private int width;
    private int height;
    float offset;
    float scale;

    public Bitmap leftBitmap;
    public Bitmap rightBitmap;
    public Bitmap topBitmap;
    public Bitmap bottomBitmap;
    public Bitmap centerBitmap;
    private Context context;

    /**
     * Static and overwritten by every construction, so all instances share the latest values.
     */
    public static String appDir;
    public static String frameColorDir;

    /**
     * The folder loadBitmap reads from. The constructor sets it to frameColorDir.
     */
    String baseDir;
    String shapeDir;
    String texturePrefix = "shape_texture_";

    Canvas frameCanvas;
    Paint framePaint;
    Matrix frameMatrix;
    Direction direction = Direction.None;

    public enum Direction {
        None, Horizontal, Vertical
    }

    /**
     * The application context is kept so that asset access does not hold on to the view.
     */
    private FrameHelper(FrameView view) {
        this.context = view.getContext().getApplicationContext();
        appDir = ShapeAssets.frameFilePath(this.context);
        frameColorDir = "frame_color";
        baseDir = frameColorDir;
    }

    public FrameHelper(FrameView view, int width, int height) {
        this(view);

        this.width = width;
        this.height = height;

        try {
            // Only out-of-memory is caught here: frameBitmap, frameCanvas, framePaint and
            // frameMatrix then stay null.
            frameBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(frameBitmap);

            framePaint = new Paint();
            framePaint.setAntiAlias(true);
            framePaint.setFilterBitmap(true);
            framePaint.setDither(true);

            frameMatrix = new Matrix();
        } catch (OutOfMemoryError e) {
        }

        if (this.width > 0 && this.height > 0) {
            if (this.width <= this.height) {
                direction = Direction.Vertical;
                offset = Math.round((this.height - this.width) * .5f);
            } else {
                if (this.height < this.width) {
                    direction = Direction.Horizontal;
                    // Example: 1000 × 600 gives Horizontal, offset 200 and scale 600 / 640 =
                    // 0.9375.
                    offset = Math.round((this.width - this.height) * .5f);
                }
            }
        } else {
            direction = Direction.None;
        }

        if (direction == Direction.None) {
            scale = 0;
        } else if (direction == Direction.Vertical) {
            scale = this.width * 1.0f / targetWidth;
        } else if (direction == Direction.Horizontal) {
            scale = this.height * 1f / targetHeight;
        }
    }

    @SuppressWarnings("all")
    public final Bitmap loadBitmap(final String path) {
        try {
            // While texturePrefix still refers to the literal it was initialised with, the image
            // is read from the app's assets; otherwise it is decoded from the file system at the
            // same relative path.
            if (texturePrefix == "shape_texture_") {
                try (InputStream in = context.getAssets().open(baseDir + File.separator + path)) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            return BitmapFactory.decodeFile(baseDir + File.separator + path);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    public static void recycle(final Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
    }
}
