/*
 * Stacks three children, the background ImageView, a ShadowView and the photo ImageView, and gives
 * all of them the same frame, sized in onMeasure from ratio and centred in onLayout. One Matrix,
 * photoMatrix, places the photo in frame coordinates and is shared by the photo view, the shadow
 * and getSaveBitmap, so touches, shadow and saved output stay aligned. The blurred background is
 * computed from a small copy of the photo with a two-pass box blur.
 */
package com.melvozo.squarephoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.base.common.loading.RotateLoading;
import com.base.common.media.AppHelper;
import com.melvozo.squarephoto.c.TouchGeometry;

/**
 * The square-photo canvas: a frame of the chosen width-to-height ratio, centred in this view,
 * with the background (the blurred photo, a colour, a gradient or a texture) filling it and the
 * photo fitted on top, optionally over a drop shadow. One finger moves the photo, two scale and
 * turn it. getSaveBitmap renders the frame.
 */
public class SquareLayoutView extends FrameLayout {

    public interface LayoutListener {
        void onUpdateBlur();

        void onLoadComplete();
    }

    public enum STATUS {BLUR, COLOR, GRADIENT, TEXTURE}

    /** Width of the small copy of the photo that is blurred for the background. */
    private static final int BLUR_WIDTH = 160;

    public STATUS currentStatus = STATUS.BLUR;
    public int blurRadius;
    /**
     * currentBackground is what the background view shows and lastBackground what it showed
     * before; the other fields keep the newest bitmap of each kind.
     */
    public Bitmap currentBackground, lastBackground, blurBackground, colorBackground, gradientBackground,
            textureBackground, sourceBitmap, scaledBitmap;
    public ImageView backgroundView, foregroundView;
    private ShadowView shadowView;
    private RotateLoading loadingView;
    private LayoutListener listener;
    private float ratio = 1.0f;
    private boolean isChangeRatio;
    private boolean shadowMode;
    /**
     * Maps the photo's own pixels to frame coordinates.
     */
    private final Matrix photoMatrix = new Matrix();
    /**
     * Frame size from the last layout; 0 before the first, which fitPhoto treats as not ready.
     */
    private int canvasWidth, canvasHeight;
    private float lastX, lastY, lastDistance, lastAngle;

    public SquareLayoutView(Context context) {
        this(context, null);
    }

    public SquareLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        shadowView = new ShadowView(context);
        shadowView.setVisibility(GONE);
        foregroundView = new SquareImageView(context, null);
        foregroundView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(backgroundView);
        addView(shadowView);
        addView(foregroundView);
    }

    public void setLoadingView(RotateLoading loadingView) {
        this.loadingView = loadingView;
    }

    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    public void setStatus(STATUS status) {
        currentStatus = status;
    }

    /**
     * Shows a new photo. The listener then sets the blur of the background and learns that the
     * photo is in place.
     */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, BLUR_WIDTH,
                Math.max(1, BLUR_WIDTH * bitmap.getHeight() / bitmap.getWidth()), true);
        blurBackground = null;
        foregroundView.setImageBitmap(bitmap);
        // The shadow rectangle is in photo pixels, so photoMatrix places it over the photo.
        shadowView.setShadowRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        fitPhoto();
        // listener must have been set before this is called; both calls are unconditional.
        listener.onUpdateBlur();
        listener.onLoadComplete();
    }

    /**
     * Blurs the photo for the background with the given radius (0 to 24) and shows it while the
     * blur background is chosen.
     */
    public void setBlurRadius(int radius) {
        blurRadius = radius;
        if (scaledBitmap == null) {
            return;
        }
        blurBackground = blur(scaledBitmap, radius);
        if (currentStatus == STATUS.BLUR) {
            showBackground(STATUS.BLUR, blurBackground);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // A 1x1 bitmap of the colour, which the CENTER_CROP background view stretches over the
        // frame; this override does not set the view's own background.
        colorBackground = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        colorBackground.eraseColor(color);
        showBackground(STATUS.COLOR, colorBackground);
    }

    public void setBackgroundGradient(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            gradientBackground = bitmap;
            showBackground(STATUS.GRADIENT, bitmap);
        }
    }

    public void setBackgroundTexture(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            textureBackground = bitmap;
            showBackground(STATUS.TEXTURE, bitmap);
        }
    }

    private void showBackground(STATUS status, Bitmap background) {
        currentStatus = status;
        lastBackground = currentBackground;
        switchBackground(lastBackground, background, blurRadius);
    }

    /**
     * Replaces the last background with the current one; a missing current background is the
     * photo blurred with the given radius.
     */
    public void switchBackground(Bitmap last, Bitmap current, int radius) {
        // A null background with a photo present falls back to a fresh blur at radius, which is
        // also cached; with no photo the view is cleared.
        if (current == null && scaledBitmap != null) {
            current = blurBackground = blur(scaledBitmap, radius);
        }
        currentBackground = current;
        backgroundView.setImageBitmap(current);
    }

    public void setShadowMode(boolean shadowMode) {
        this.shadowMode = shadowMode;
        ((SquareImageView) foregroundView).setShadowMode(shadowMode);
        shadowView.setVisibility(shadowMode ? VISIBLE : GONE);
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        // requestLayout reruns onMeasure with the new ratio; onLayout then refits the photo
        // because the frame size changed, which undoes the user's moves.
        this.ratio = ratio;
        requestLayout();
    }

    public void setIsChangeRatio(boolean isChangeRatio) {
        this.isChangeRatio = isChangeRatio;
    }

    /**
     * The frame as shown, at about the photo's own resolution (at most four times the screen's).
     */
    public Bitmap getSaveBitmap() {
        // Example: with a 1000-pixel frame, a 4000-pixel-wide photo gives scale 4, a 600-pixel one
        // 1, and an 8000-pixel one is held at 4.
        float scale = Math.min(4.0f, Math.max(1.0f, sourceBitmap.getWidth() / (float) canvasWidth));
        Bitmap bitmap = Bitmap.createBitmap(Math.round(canvasWidth * scale), Math.round(canvasHeight * scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Views draw at frame size, so scaling the canvas first enlarges their output; draw
        // ignores a view's position, so the frame starts at 0, 0.
        canvas.scale(scale, scale);
        backgroundView.draw(canvas);
        if (shadowMode) {
            shadowView.draw(canvas);
        }
        // The photo is drawn from sourceBitmap, not the view, at full resolution; in shadow mode
        // its rectangle shrinks by 5 dp a side, 15 pixels at density 3.
        Rect bounds = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        if (shadowMode) {
            int inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            bounds.inset(inset, inset);
        }
        canvas.concat(photoMatrix);
        canvas.drawBitmap(sourceBitmap, null, bounds, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int frameWidth = width;
        // Example: in 1080x1500 a ratio of 1 gives 1080x1080; a ratio of 0.5 wants 2160 high, so
        // the height becomes 1500 and the width 750.
        int frameHeight = Math.round(width / ratio);
        if (frameHeight > height) {
            frameHeight = height;
            frameWidth = Math.round(height * ratio);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(frameWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(frameHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int frameWidth = foregroundView.getMeasuredWidth();
        int frameHeight = foregroundView.getMeasuredHeight();
        int left = (r - l - frameWidth) / 2;
        int top = (b - t - frameHeight) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(left, top, left + frameWidth, top + frameHeight);
        }
        // Refitting only when the frame size changes keeps the user's moves across ordinary
        // relayouts.
        if (frameWidth != canvasWidth || frameHeight != canvasHeight) {
            canvasWidth = frameWidth;
            canvasHeight = frameHeight;
            fitPhoto();
        }
    }

    /** Fits the whole photo into the frame, centred. */
    private void fitPhoto() {
        if (sourceBitmap == null || canvasWidth == 0 || canvasHeight == 0) {
            return;
        }
        // Example: a 4000x3000 photo in a 1080x1080 frame gets scale 0.27, is 810 high, and is
        // moved down by 135 to centre it.
        float scale = Math.min(canvasWidth / (float) sourceBitmap.getWidth(), canvasHeight / (float) sourceBitmap.getHeight());
        photoMatrix.setScale(scale, scale);
        photoMatrix.postTranslate((canvasWidth - sourceBitmap.getWidth() * scale) / 2,
                (canvasHeight - sourceBitmap.getHeight() * scale) / 2);
        applyMatrix();
    }

    private void applyMatrix() {
        foregroundView.setImageMatrix(photoMatrix);
        shadowView.setMatrix(photoMatrix);
        shadowView.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            // A second finger sets the distance and angle baselines for the next two-finger move.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = TouchGeometry.getPointerDistance(event);
                lastAngle = TouchGeometry.getPointerAngle(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the baseline moves to the finger that stays; the
                // early return skips the update below, which reads pointer 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_MOVE:
                // lastDistance above 0 guards the division; it stays 0 until a second finger has
                // come down.
                if (event.getPointerCount() > 1 && lastDistance > 0) {
                    float distance = TouchGeometry.getPointerDistance(event);
                    float angle = TouchGeometry.getPointerAngle(event);
                    // The midpoint is moved from this view's coordinates into the frame's, since
                    // photoMatrix works in the frame.
                    float centerX = (event.getX(0) + event.getX(1)) / 2 - foregroundView.getLeft();
                    float centerY = (event.getY(0) + event.getY(1)) / 2 - foregroundView.getTop();
                    // Example: fingers moving from 200 to 300 apart scale by 1.5, and the angle
                    // change rotates by the same amount, both about the midpoint.
                    photoMatrix.postScale(distance / lastDistance, distance / lastDistance, centerX, centerY);
                    photoMatrix.postRotate(angle - lastAngle, centerX, centerY);
                    lastDistance = distance;
                    lastAngle = angle;
                } else {
                    // One finger drags by the change since the previous event.
                    photoMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                applyMatrix();
                AppHelper.isLoading = false;
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** A box blur run across and then down the bitmap. */
    private static Bitmap blur(Bitmap source, int radius) {
        // Works on a mutable copy, so scaledBitmap stays sharp for the next radius; radius 0
        // returns the copy unblurred.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] turned = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // blurRows writes rows as columns, so the first pass blurs horizontally and the second,
        // with sizes swapped, blurs vertically and turns the result back.
        blurRows(pixels, turned, width, height, radius);
        blurRows(turned, pixels, height, width, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Averages each row of in over 2 * radius + 1 pixels and writes the rows as columns of out. */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        int size = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                // Edge pixels are repeated: for x = 0 with radius 2 the window counts pixel 0
                // three times, then pixels 1 and 2.
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Channels are averaged by integer division over the window size, 5 for radius 2.
                out[x * height + y] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | b / size;
                // The window slides: the pixel entering on the right is added and the one leaving
                // on the left subtracted, both clamped to the row's ends.
                int add = in[row + Math.min(x + radius + 1, width - 1)];
                int drop = in[row + Math.max(x - radius, 0)];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }
}
