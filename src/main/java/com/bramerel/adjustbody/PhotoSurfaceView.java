/*
 * Shows a bitmap on a SurfaceView as a 31 by 31 cell mesh, which is 32 by 32 vertices, and lets
 * the user pan it with one finger and pinch-zoom it with two. imageMatrix maps bitmap coordinates
 * to view pixels; reshape maps a screen rectangle back through its inverse and pulls the mesh
 * vertices inside it toward the centre. meshPoints is the mesh that is drawn. basePoints holds the
 * unwarped starting grid, and syncBases refreshes the preview, warp and plump buffers from
 * meshPoints. historyStates and redoStates hold cloned mesh copies that pushHistory,
 * updateHistory, redo and reset maintain. The surface callbacks refit the bitmap whenever the
 * surface is created or resized.
 */
package com.bramerel.adjustbody;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class PhotoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * imageMatrix maps bitmap coordinates to view pixels and is built only from scales and
     * translations; invertedMatrix is refilled from it in reshape.
     */
    Matrix imageMatrix, invertedMatrix;
    float[] matrixValues;
    int bitmapWidth, bitmapHeight;
    Bitmap sourceBitmap, bitmap;
    float lastTouchY, lastTouchX;

    interface LineLimitListener {
        void onLimitChanged(int maxSliderValue, float lineStartX, int lineStartY);
    }


    private LineLimitListener limitListener;
    private int touchMode = 0;
    private final int gridWidth = 31, gridHeight = 31;
    /**
     * (31 + 1) * (31 + 1) = 1024 vertices, so each mesh buffer below holds 2048 floats as
     * interleaved x,y pairs.
     */
    int pointCount = ((gridWidth + 1) * (gridHeight + 1));

    float[] basePoints = new float[pointCount * 2];
    float[] meshPoints = new float[pointCount * 2];
    public boolean previewing = false;

    public boolean adjusted = false, hasChanged = false;
    private float scale = 1, minScale, maxScale;
    private int dx = 0, dy = 0;
    private String outPutPath;
    private Context context;

    float[] snapshotMesh = new float[pointCount * 2];
    float[] previewBase = new float[pointCount * 2];
    float[] warpedPoints = new float[pointCount * 2];
    float[] plumpPoints = new float[pointCount * 2];

    private RectF bitmapRect, displayRect;
    private PointF viewCenter;
    private float[] rectPoints = new float[6];
    float[] touchPoint = new float[2];
    private Paint paint;
    List<float[]> historyStates = new ArrayList<>();
    List<float[]> redoStates = new ArrayList<>();
    /**
     * -1 means no entry has been recorded yet; updateHistory needs it to be at least 0.
     */
    int historyIndex = -1;
    private int historyLength = 0;
    SurfaceHolder holder;
    Canvas canvas;
    private float lastSpan;

    public float getScale() {
        return scale;
    }

    public int getDx() {
        return dx;
    }

    public PhotoSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public PhotoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        setZOrderOnTop(false);

        imageMatrix = new Matrix();
        invertedMatrix = new Matrix();
        matrixValues = new float[9];
        bitmapRect = new RectF();
        viewCenter = new PointF();
        displayRect = new RectF();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public final void setBitmap(Bitmap src, boolean isFirst) {
        if (src == null) {
            return;
        }
        try {
            // Copies into a mutable ARGB_8888 bitmap; when isFirst is true, sourceBitmap refers to
            // this same copy.
            bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
            if (isFirst) {
                sourceBitmap = bitmap;
            }
            // Rebuilds the mesh as an even grid, so any earlier warp is discarded.
            loadBitmap(bitmap, getWidth(), getHeight());

            drawMesh();
            if (isFirst) {  // Only record history if this is the first setup
                pushHistory();
            }
        } catch (Exception e) {
            // Handle error silently
        } catch (OutOfMemoryError e) {
        }
    }

    public final void drawMesh() {
        // lockCanvas returns null while the surface is not ready; drawing is then skipped and
        // nothing is posted.
        canvas = holder.lockCanvas();
        try {
            if (canvas != null && bitmap != null) {
                canvas.drawColor(Color.rgb(0, 0, 0));
                // Mesh coordinates are in bitmap space, so concatenating the matrix applies the
                // current fit, pan and zoom to the drawing.
                canvas.concat(imageMatrix);
                // drawBitmapMesh needs (31+1)*(31+1)*2 floats starting at offset 0, which is
                // exactly the length of meshPoints.
                canvas.drawBitmapMesh(bitmap, gridWidth, gridHeight, meshPoints, 0, null, 0, paint);
            }
        } catch (Exception e) {
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public final void handleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Mode 1 pans with one finger and mode 2 pinch-zooms. POINTER_UP does not reset
                // the mode, so after a pinch the remaining finger does not pan until the next
                // ACTION_DOWN.
                touchMode = 1;
                lastTouchY = y;
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                lastSpan = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    translateClamped(x - lastTouchX, y - lastTouchY);
                    lastTouchY = y;
                    lastTouchX = x;
                } else if (touchMode == 2 && event.getPointerCount() == 2) {
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    float span = distance(x1, y1, x2, y2);
                    // The midpoint of the two fingers becomes the zoom focus.
                    lastTouchX = (x1 + x2) / 2;
                    lastTouchY = (y1 + y2) / 2;
                    zoomAt(span, lastTouchX, lastTouchY);
                }
                drawMesh();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one finger of a pinch lifts, the image is snapped back so it does not leave
                // gaps at the edges.
                recenter();
                break;
        }
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Movement on an axis is cancelled when the image fits in the view on that axis. Otherwise it
     * is cut so no gap opens at an edge. For example, with left at -50 and dx at 80, left + dx is
     * 30 > 0, so dx becomes 50 and the left edge stops at 0.
     */
    private void translateClamped(float dx, float dy) {
        imageMatrix.mapRect(displayRect, bitmapRect);
        final float width = getWidth();
        final float height = getHeight();

        if (displayRect.width() <= width) {
            dx = 0;
        } else if (displayRect.left + dx > 0) {
            dx = displayRect.left < 0 ? -displayRect.left : 0;
        } else if (displayRect.right + dx < width) {
            dx = displayRect.right > width ? width - displayRect.right : 0;
        }

        if (displayRect.height() <= height) {
            dy = 0;
        } else if (displayRect.top + dy > 0) {
            dy = displayRect.top < 0 ? -displayRect.top : 0;
        } else if (displayRect.bottom + dy < height) {
            dy = displayRect.bottom > height ? height - displayRect.bottom : 0;
        }

        imageMatrix.postTranslate(dx, dy);
        viewCenter.offset(dx, dy);
    }

    private void zoomAt(float span, float fx, float fy) {
        // The factor is relative to the previous frame. For example, a lastSpan of 200 and a span
        // of 220 give 1.1.
        final float factor = span / lastSpan;
        imageMatrix.getValues(matrixValues);
        final float newScale = matrixValues[Matrix.MSCALE_X] * factor;
        // MSCALE_X is the total scale because the matrix has no rotation; the zoom step is skipped
        // if it would leave the range [fit scale, 4 × fit scale].
        if (minScale <= newScale && newScale <= maxScale) {
            imageMatrix.postScale(factor, factor, fx, fy);
        }
        // lastSpan is updated even when the step is rejected, so the next factor is measured from
        // this frame.
        lastSpan = span;
    }

    private void recenter() {
        imageMatrix.mapRect(displayRect, bitmapRect);
        final int width = getWidth(), height = getHeight();

        // An image narrower than the view is centred; a wider one is shifted until no gap shows at
        // the right or left edge.
        if (displayRect.width() < width) {
            imageMatrix.postTranslate((width / 2F) - displayRect.centerX(), 0);
        } else if (displayRect.right < width) {
            imageMatrix.postTranslate(width - displayRect.right, 0);
        } else if (displayRect.left > 0) {
            imageMatrix.postTranslate(-displayRect.left, 0);
        }

        if (displayRect.height() < height) {
            imageMatrix.postTranslate(0, (height / 2F) - displayRect.centerY());
        } else if (displayRect.bottom < height) {
            imageMatrix.postTranslate(0, height - displayRect.bottom);
        } else if (displayRect.top > 0) {
            imageMatrix.postTranslate(0, -displayRect.top);
        }

        drawMesh();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        loadBitmap(bitmap, getWidth(), getHeight());
        drawMesh();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int surfaceWidth, int surfaceHeight) {
        // The bitmap is refitted but the mesh is not rebuilt, so warps already applied survive a
        // surface resize.
        if (bitmap == null) return;
        fitBitmap(bitmap, surfaceWidth, surfaceHeight);
        drawMesh();
        if (limitListener != null) {
            limitListener.onLimitChanged(bitmapHeight, scale, dx);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    public void setLineLimitInterface(LineLimitListener limitListener) {
        this.limitListener = limitListener;
    }

    private void loadBitmap(Bitmap bitmap, int surfaceWidth, int surfaceHeight) {
        if (bitmap == null) return;
        fitBitmap(bitmap, surfaceWidth, surfaceHeight);
        buildMesh();
    }

    private void buildMesh() {
        final float bitmapW = bitmap.getWidth();
        final float bitmapH = bitmap.getHeight();
        int index = 0;

        // For example, with a bitmap height of 620, row 1 gives fractionY = 1 * 620 / 31 = 20, and
        // row 31 gives 620, so the last row lies on the bitmap edge.
        for (int row = 0; row <= gridHeight; row++) {
            final float fractionY = row * bitmapH / gridHeight;
            for (int col = 0; col <= gridWidth; col++) {
                final float fractionX = col * bitmapW / gridWidth;
                meshPoints[index * 2] = fractionX;
                basePoints[index * 2] = meshPoints[index * 2];
                meshPoints[index * 2 + 1] = fractionY;
                basePoints[index * 2 + 1] = meshPoints[index * 2 + 1];

                index += 1;
            }
        }
        // All working buffers and the snapshot start from the fresh grid.
        syncBases();
        snapshotMesh();
    }

    public final void snapshotMesh() {
        System.arraycopy(meshPoints, 0, snapshotMesh, 0, snapshotMesh.length);
    }

    public final void reshape(Rect rect, float radius) {
        // Each call starts again from the base, or from the preview base while previewing, so
        // repeated calls do not stack on top of each other.
        if (!previewing) {
            System.arraycopy(basePoints, 0, warpedPoints, 0, warpedPoints.length);
        } else {
            System.arraycopy(previewBase, 0, warpedPoints, 0, warpedPoints.length);
        }

        // Stored as the centre followed by two corners so that one mapPoints call converts all
        // three into bitmap coordinates.
        rectPoints[0] = rect.centerX();
        rectPoints[1] = rect.centerY();
        rectPoints[2] = rect.left;
        rectPoints[3] = rect.top;
        rectPoints[4] = rect.right;
        rectPoints[5] = rect.bottom;

        invertedMatrix.reset();
        imageMatrix.invert(invertedMatrix);
        invertedMatrix.mapPoints(rectPoints);

        // radius acts as a strength factor. A positive value moves the vertices inside the
        // rectangle toward its centre, and a negative value moves them away.
        warp(rectPoints[0], rectPoints[1], bitmap.getWidth(), bitmap.getHeight(), rectPoints[2], rectPoints[3], rectPoints[4], rectPoints[5], radius);

        System.arraycopy(warpedPoints, 0, meshPoints, 0, meshPoints.length);
        drawMesh();
        // Only meshPoints changes here; the history is not touched, so callers must push or update
        // it themselves.
        adjusted = true;
    }

    private void warp(float centreX, float centreY, float width, float height, float left, float top, float right, float bottom, float radius) {
        final float halfH = (bottom - top) / 2;
        final float halfW = (right - left) / 2;

        // Only vertices within the rectangle's half extents of the centre move, and each axis is
        // handled on its own.
        for (int i = 0; i < pointCount * 2; i += 2) {
            float dx = warpedPoints[i] - centreX;
            float dy = warpedPoints[i + 1] - centreY;

            if (Math.abs(dy) <= halfH && Math.abs(dx) <= halfW) {
                // The weight drops from 1 at the centre as |dx| grows. For example, with width
                // 1000, halfW 100, dx 10 and radius 0.2, |dx| < 25 gives a weight of 0.99, and x
                // moves by -10 * 0.99 * 0.2 = -1.98.
                double weight = (width - Math.abs(dx)) / width;
                if (Math.abs(dx) < halfW / 4) {
                    warpedPoints[i] += -dx * weight * radius;
                } else if (Math.abs(dx) < halfW / 2) {
                    warpedPoints[i] += -dx * weight * weight * radius;
                } else {
                    warpedPoints[i] += -dx * weight * weight * radius / 4;
                }

                // Vertical bands are split at thirds of halfH, not quarters, and the outer band is
                // divided by 3.
                weight = (height - Math.abs(dy)) / height;
                if (Math.abs(dy) < halfH / 3) {
                    warpedPoints[i + 1] += -dy * weight * radius;
                } else if (Math.abs(dy) < halfH * 2 / 3) {
                    warpedPoints[i + 1] += -dy * weight * weight * radius;
                } else {
                    warpedPoints[i + 1] += -dy * weight * weight * radius / 3;
                }
            }
        }
    }

    public final void pushHistory() {
        // If the index is not at the last entry, the stored redo states are discarded and their
        // count is taken off historyLength before the new state is appended.
        if (historyIndex != historyLength - 1) {
            historyLength -= redoStates.size();
            redoStates.clear();
        }

        historyIndex += 1;
        historyLength += 1;
        // A clone is stored so that later edits to meshPoints do not change recorded states.
        historyStates.add(meshPoints.clone());
    }

    public final void updateHistory() {
        // Overwrites the current entry in place. This throws if historyIndex is still -1, that is,
        // before pushHistory or reset has run.
        historyStates.set(historyIndex, meshPoints.clone());
    }

    public final void redo() {
        int index = redoStates.size() - 1;
        if (index >= 0) {
            final float[] previous = redoStates.get(index);
            // The array's contents are copied into meshPoints, and historyStates receives its own
            // clone.
            System.arraycopy(previous, 0, meshPoints, 0, meshPoints.length);
            redoStates.remove(index);
            historyIndex += 1;
            historyStates.add(previous.clone());

            drawMesh();
            // The working buffers are refreshed so the next reshape starts from the restored mesh.
            syncBases();
        }
    }


    /** Copies the current mesh into the preview, warp and plump buffers. */
    public final void syncBases() {
        System.arraycopy(meshPoints, 0, previewBase, 0, previewBase.length);
        System.arraycopy(meshPoints, 0, warpedPoints, 0, warpedPoints.length);
        System.arraycopy(meshPoints, 0, plumpPoints, 0, plumpPoints.length);
    }

    public int getLastListSize() {
        return historyStates.size();
    }

    public int getNextListSize() {
        return redoStates.size();
    }

    public final void reset(boolean reload) {
        if (reload) {
            // With reload set, the current mesh becomes the new base, and the history is restarted
            // from it.
            System.arraycopy(meshPoints, 0, basePoints, 0, basePoints.length);
            float[] state = meshPoints.clone();
            historyStates.clear();
            historyStates.add(state);
        } else {
            // Without reload, the mesh goes back to the base, it is redrawn, and all edit flags
            // are cleared.
            System.arraycopy(basePoints, 0, meshPoints, 0, meshPoints.length);

            drawMesh();
            adjusted = false;
            hasChanged = false;
            previewing = false;
            float[] state = basePoints.clone();
            historyStates.clear();
            historyStates.add(state);
        }

        syncBases();

        // Either branch leaves exactly one history entry, so the index is 0 and the length is 1.
        historyIndex = 0;
        historyLength = 1;
        redoStates.clear();
    }

    private void fitBitmap(Bitmap bitmap, int sw, int sh) {
        final int bitmapW = bitmap.getWidth();
        final int bitmapH = bitmap.getHeight();
        bitmapWidth = bitmapW;
        bitmapHeight = bitmapH;
        bitmapRect.set(0, 0, bitmapW, bitmapH);
        scale = 1F;

        imageMatrix.reset();
        viewCenter.set(sw / 2F, sh / 2F);

        // Only one branch is meant to set scale. Cases that no branch matches, such as a width
        // equal to the surface with a height that is not larger, keep scale 1.
        if (bitmapW > sw && bitmapH < sh) {
            scale = sw * 1F / bitmapW;
        }
        if (bitmapH > sh && bitmapW < sw) {
            scale = sh * 1F / bitmapH;
        }
        if (bitmapW > sw && bitmapH > sh) {
            scale = Math.min(sw * 1F / bitmapW, sh * 1F / bitmapH);
        }
        if (bitmapW < sw && bitmapH < sh) {
            scale = Math.min(sw * 1F / bitmapW, sh * 1F / bitmapH);
        }
        if (bitmapW == sw && bitmapH > sh) {
            scale = sh * 1F / bitmapH;
        }
        // The cast binds before the division. For example, a 2000x1000 bitmap on a 1000x1500
        // surface gets scale 0.5, so dx = 500 - 1000/2 = 0 and dy = 750 - 500/2 = 500.
        dx = sw / 2 - (int) (scale * bitmapW + 0.5F) / 2;
        dy = sh / 2 - (int) (scale * bitmapH + 0.5F) / 2;

        // The fitted scale is the smallest zoom allowed, and four times it is the largest.
        minScale = scale * 1F;
        maxScale = scale * 4F;

        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(dx, dy);
    }

    public Bitmap getSaveBitmap() {
        return bitmap != null ? bitmap : null;
    }

    public void setOutPutPath(String savePath) {
        outPutPath = savePath;
    }
}
