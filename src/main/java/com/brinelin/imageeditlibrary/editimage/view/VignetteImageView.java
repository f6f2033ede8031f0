/*
 * Shows a vignette over the zoomable image and bakes it into the full-size bitmap. onDraw lays a
 * radial gradient over bitmapRect, which the caller must set, because an empty rect draws nothing.
 * getOriginBitmap works pixel by pixel on sourceBitmap. Both read intensity, a signed percentage
 * whose sign picks darkening or lightening, and feather through edgeStart. In getOriginBitmap the
 * soft edge rises with a smoothstep curve, while the preview gradient rises linearly.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Vignette preview: the image with an overlay that darkens (positive intensity) or lightens
 * (negative intensity) towards the edges; the feather (0..1) widens the soft edge.
 * getOriginBitmap computes the same vignette on the full source bitmap.
 */
public class VignetteImageView extends ImageViewTouch {
    public Bitmap sourceBitmap;
    private int intensity;
    private float feather = 0.3f;
    private float paintAlpha = 1f;
    private final RectF bitmapRect = new RectF();
    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VignetteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVignetteIntensity(int intensity) {
        this.intensity = intensity;
        invalidate();
    }

    public void setVignetteFeather(float feather) {
        this.feather = feather;
        invalidate();
    }

    public float getPaintAlpha() {
        return paintAlpha;
    }

    public void setPaintAlpha(float paintAlpha) {
        this.paintAlpha = paintAlpha;
        invalidate();
    }

    public void setBitmapRectF(RectF rect) {
        if (rect != null) {
            // A null rect leaves the previous rect in place.
            bitmapRect.set(rect);
        }
    }

    /** Where the soft edge starts, as a share of the distance from the centre to a corner. */
    private float edgeStart() {
        // Feather 0 starts the edge at 0.8 of the way out and feather 1 at 0.2. The default 0.3
        // gives 0.62.
        return 0.8f - 0.6f * feather;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paintAlpha == 0 || intensity == 0 || bitmapRect.isEmpty()) {
            return;
        }
        // Half the diagonal, so the gradient ends exactly at the corners.
        float radius = (float) Math.hypot(bitmapRect.width(), bitmapRect.height()) / 2;
        // Example: intensity -50 and paintAlpha 1 give alpha 127 on white. A positive intensity
        // gives black.
        int edge = Color.argb((int) (255 * paintAlpha * Math.abs(intensity) / 100f),
                intensity > 0 ? 0 : 255, intensity > 0 ? 0 : 255, intensity > 0 ? 0 : 255);
        overlayPaint.setShader(new RadialGradient(bitmapRect.centerX(), bitmapRect.centerY(), radius,
                new int[]{edge & 0xffffff, edge & 0xffffff, edge}, new float[]{0, edgeStart(), 1}, Shader.TileMode.CLAMP));
        canvas.drawRect(bitmapRect, overlayPaint);
    }

    /** A copy of the source bitmap with the vignette drawn into its pixels, or null without one. */
    public Bitmap getOriginBitmap() {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return null;
        }
        int width = sourceBitmap.getWidth(), height = sourceBitmap.getHeight();
        int[] pixels = new int[width * height];
        sourceBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Dividing by the corner distance maps every pixel to 0 at the centre and 1 at the
        // corners.
        float cx = width / 2f, cy = height / 2f, corner = (float) Math.hypot(cx, cy);
        float start = edgeStart(), amount = Math.abs(intensity) / 100f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float d = (float) Math.hypot(x - cx, y - cy) / corner;
                float t = d <= start ? 0 : (d - start) / (1 - start);
                // Smoothstep followed by scaling. Example: start 0.62 and d 0.81 give t 0.5,
                // smoothstep 0.5, then 0.25 at intensity 50.
                t = t * t * (3 - 2 * t) * amount;
                int i = y * width + x, c = pixels[i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                if (intensity > 0) {
                    r = (int) (r * (1 - t));
                    g = (int) (g * (1 - t));
                    b = (int) (b * (1 - t));
                } else {
                    // Moves each channel toward 255 by t, which lightens. The other branch scales
                    // toward 0, which darkens.
                    r += (int) ((255 - r) * t);
                    g += (int) ((255 - g) * t);
                    b += (int) ((255 - b) * t);
                }
                // The source alpha is kept. The colour channels stay within 0..255 in both
                // branches.
                pixels[i] = (c & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
