/*
 * Builds a tilt-shift preview: the image with a blurred layer that is transparent around a focus
 * point and opaque farther away. A touch sets the focus as a fraction of the displayed image.
 * Lifting the finger, a mode change or a new blur radius calls refresh, which renders on a new
 * thread. renderGeneration makes only the newest render's result land in tiltShiftBitmap, which
 * onDraw stretches over the image rect. The layer is rendered small, at most 480 pixels on its
 * longer side, which keeps the per-pixel blur affordable.
 */
package com.brinelin.imageeditlibrary.editimage.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.base.common.loading.LoadingDialog;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * Tilt-shift preview: the image with a blurred layer over it that is clear in the focus area, a
 * circle (radial mode) or a horizontal band (linear mode) that follows the finger. The blurred
 * layer is rendered by renderRunnable off the main thread; getTiltShiftBitmap hands it to the
 * editor, which stretches it over the full image.
 */
public class TiltShiftImageView extends ImageView implements View.OnTouchListener {
    /**
     * Longer side of the rendered layer in pixels. Larger sources are scaled down first, smaller
     * ones are kept as they are.
     */
    private static final int MAX_RENDER_SIZE = 480;
    private static final int RADIAL = 0, LINEAR = 1;

    public Bitmap sourceBitmap;
    public int blurRadius = 12;
    public Dialog loadingDialog;
    public Thread renderThread;
    public final ModeSwitcher modeSwitcher = new ModeSwitcher();
    /**
     * Volatile because the render thread writes it and the UI thread reads it in onDraw.
     */
    private volatile Bitmap tiltShiftBitmap;
    /**
     * Raised by every refresh under the view's lock. A render whose captured value is no longer
     * current throws its result away.
     */
    private int renderGeneration;
    private int mode = RADIAL;
    private float focusX = 0.5f, focusY = 0.5f;
    /**
     * Radius of the clear area, as a share of the shorter side of the rendered layer. Blur then
     * ramps up to full over one more radius.
     */
    private final float focusSize = 0.25f;
    private TiltShiftTouchListener touchListener;
    private EditImageActivity activity;

    public final Runnable renderRunnable = new Runnable() {
        @Override
        public void run() {
            int generation;
            synchronized (TiltShiftImageView.this) {
                generation = renderGeneration;
            }
            Bitmap result = render();
            synchronized (TiltShiftImageView.this) {
                // A newer refresh started while this render ran. Dropping this result keeps an
                // older setting from replacing a newer one.
                if (generation != renderGeneration) {
                    return;
                }
                tiltShiftBitmap = result;
            }
            // invalidate and the dialog must be touched on the UI thread, so they are posted. A
            // failing dismiss is ignored.
            post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            });
        }
    };

    public TiltShiftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingDialog = new LoadingDialog(context);
    }

    public void setActivity(EditImageActivity activity) {
        this.activity = activity;
    }

    public void setTiltShiftImageViewTouchListener(TiltShiftTouchListener listener) {
        touchListener = listener;
    }

    public void setRadialMode() {
        modeSwitcher.switchMode(RADIAL);
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
        refresh();
    }

    /** Puts the focus back in the middle, in radial mode. */
    public void reset() {
        mode = RADIAL;
        focusX = focusY = 0.5f;
        // Clearing the layer makes the next getTiltShiftBitmap render it again. No refresh is
        // started here.
        tiltShiftBitmap = null;
    }

    /** Renders the blurred layer again on a new thread. */
    public void refresh() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            synchronized (this) {
                // Raised before the thread starts, so a render still running from an earlier
                // refresh sees itself as outdated when it finishes.
                renderGeneration++;
            }
            renderThread = new Thread(renderRunnable);
            renderThread.start();
        }
    }

    /** The blurred layer for the current settings, rendered now if it is not there yet. */
    public Bitmap getTiltShiftBitmap() {
        if (tiltShiftBitmap == null) {
            // Renders on the calling thread and stores the result. render returns null without a
            // usable source, and then this does too.
            tiltShiftBitmap = render();
        }
        return tiltShiftBitmap;
    }

    private Bitmap render() {
        Bitmap source = sourceBitmap;
        if (source == null || source.isRecycled()) {
            return null;
        }
        // Example: 1920x1080 gives scale 480/1920 = 0.25 and a 480x270 layer. A 400x300 source
        // keeps scale 1.
        float scale = Math.min(1f, (float) MAX_RENDER_SIZE / Math.max(source.getWidth(), source.getHeight()));
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius shrinks with the image so the blur looks alike after stretching. blurRadius
        // 12 at scale 0.25 gives 3. It is never below 1.
        int radius = Math.max(1, Math.round(blurRadius * scale));
        // A horizontal pass and then a vertical one on its output give a box blur over a square.
        pixels = boxBlur(pixels, width, height, radius, true);
        pixels = boxBlur(pixels, width, height, radius, false);
        float fx = focusX * width, fy = focusY * height, inner = focusSize * Math.min(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float distance = mode == RADIAL ? (float) Math.hypot(x - fx, y - fy) : Math.abs(y - fy);
                // Alpha is 0 within inner and rises linearly to 1 at twice inner. Example: inner
                // 67.5 (270 x 0.25) and distance 100 give 32.5 / 67.5 ≈ 0.48.
                float alpha = Math.max(0f, Math.min(1f, (distance - inner) / inner));
                int i = y * width + x;
                // Keeps the blurred colour and replaces the alpha, so the sharp image shows
                // through near the focus.
                pixels[i] = ((int) (alpha * 255) << 24) | (pixels[i] & 0xffffff);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int[] boxBlur(int[] in, int width, int height, int radius, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? height : width, length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int k = 0; k < length; k++) {
                int r = 0, g = 0, b = 0, n = 0;
                // Near the ends of a line the window is cut off. n counts only the pixels actually
                // summed, so the average stays correct and n is at least 1.
                for (int j = Math.max(0, k - radius); j <= Math.min(length - 1, k + radius); j++) {
                    int c = in[horizontal ? line * width + j : j * width + line];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // The output is always opaque. Any alpha in the input is ignored.
                out[horizontal ? line * width + k : k * width + line] = 0xff000000 | (r / n << 16) | (g / n << 8) | b / n;
            }
        }
        return out;
    }

    private RectF imageRect() {
        if (getDrawable() == null) {
            return null;
        }
        // Drawable bounds mapped through the image matrix and moved by the padding give where the
        // image actually appears in the view.
        RectF rect = new RectF(getDrawable().getBounds());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rect = imageRect();
        if (tiltShiftBitmap != null && rect != null) {
            canvas.drawBitmap(tiltShiftBitmap, null, rect, null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        RectF rect = imageRect();
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouchDown();
        }
        if (rect != null && rect.width() > 0 && rect.height() > 0) {
            // Stored as a 0..1 fraction of the displayed image, clamped to its edges, so render
            // can scale it to any layer size.
            focusX = Math.max(0, Math.min(1, (event.getX() - rect.left) / rect.width()));
            focusY = Math.max(0, Math.min(1, (event.getY() - rect.top) / rect.height()));
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Rendering waits for the finger to lift, so dragging only moves the focus and does
            // not start a render on every move.
            refresh();
            if (touchListener != null) {
                touchListener.onTouchUp();
            }
        }
        return true;
    }

    /** Switches between the radial (0) and the linear (1) focus. */
    public final class ModeSwitcher {
        public void switchMode(int newMode) {
            mode = newMode;
            // Any int is stored. render treats every value other than RADIAL as linear.
            refresh();
        }
    }

    public interface TiltShiftTouchListener {
        void onTouchDown();

        void onTouchUp();
    }
}
