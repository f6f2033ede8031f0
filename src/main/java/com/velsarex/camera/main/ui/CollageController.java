/*
 * Builds collages from preview frames. addFrame collects bitmaps until the grid chosen by
 * collageFlag is full, compose draws them into one bitmap, and save writes it as a JPEG and shows
 * a thumbnail. startBurst feeds addFrame from the GL renderer on a main-looper timer, and
 * setLayoutType and updateFlag cancel any burst and drop collected frames. The frames list is
 * locked on itself because addFrame may run off the main thread, and bursting and burstId are
 * volatile so stale callbacks see a cancel.
 */
package com.velsarex.camera.main.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.base.common.media.MediaStoreUtils;
import com.velsarex.camera.main.ui.module.CollageIndicatorView;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.FileNames;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Collage shots: each shot fills the next cell of the chosen grid, row by row, and the filled
 * grid is saved as one picture. Layout types follow the collage mask: 1 = 1x2, 2 = 2x1, 3 = 2x2,
 * 4 = 1x3, 5 = 3x1, 6 = 3x3 (rows x columns).
 */
public final class CollageController {
    /**
     * Rows and columns, indexed by collageFlag. Index 0 is a single cell, which setLayoutType
     * never selects because it accepts only 1 to 6.
     */
    private static final int[][] CELLS = {{1, 1}, {1, 2}, {2, 1}, {2, 2}, {1, 3}, {3, 1}, {3, 3}};

    private final CameraPreviewActivity activity;
    final CollageIndicatorView collageView;
    /**
     * Bound to the main looper, so burst ticks and saving always run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
    /** The grid in use, in the mask's codes; the indicator draws it. */
    int collageFlag = 3;
    /**
     * Set only by startBurst. It is cleared by updateFlag or by a completed collage, which stops
     * the timer on its next tick.
     */
    private volatile boolean bursting;
    /**
     * Raised once per burst, so callbacks captured by an earlier burst see a different id and
     * stop.
     */
    private volatile int burstId;

    CollageController(CameraPreviewActivity activity, CollageIndicatorView collageView) {
        this.activity = activity;
        this.collageView = collageView;
    }

    /** A new grid starts an empty collage. */
    void setLayoutType(int layoutType) {
        // An out-of-range value keeps the current grid but still empties the collage and redraws
        // the indicator.
        if (layoutType > 0 && layoutType < CELLS.length) {
            collageFlag = layoutType;
        }
        updateFlag();
        collageView.setCollageFlag(collageFlag);
    }

    /** Starts the collage over on the current grid, as after a change of the shot interval. */
    void updateFlag() {
        bursting = false;
        // Drops pending timer ticks. A render callback already queued with glRender is stopped
        // instead by its own bursting check.
        handler.removeCallbacksAndMessages(null);
        synchronized (frames) {
            frames.clear();
        }
    }

    int cellCount() {
        // For example, flag 3 gives 2 x 2 = 4 cells and flag 6 gives 3 x 3 = 9.
        return CELLS[collageFlag][0] * CELLS[collageFlag][1];
    }

    /** Takes one preview frame (any thread); the last cell composes and saves the collage. */
    void addFrame(Bitmap frame) {
        final Bitmap collage;
        synchronized (frames) {
            frames.add(frame);
            // compose runs while the lock is held, so no frame can be added between the size check
            // and the clear.
            collage = frames.size() >= cellCount() ? compose() : null;
            if (collage != null) {
                frames.clear();
                bursting = false;
            }
        }
        // Saving happens outside the lock, posted to the main thread.
        if (collage != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    save(collage);
                }
            });
        }
    }

    /** Fills the remaining cells from the preview, one frame every interval ms. */
    void startBurst(final long interval) {
        // A second call while a burst runs is ignored, so the first interval stays in force.
        if (bursting) {
            return;
        }
        bursting = true;
        final int id = ++burstId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on each tick because updateFlag or a finished collage may have ended the
                // burst since the post.
                if (!bursting || id != burstId) {
                    return;
                }
                // The snapshot is taken after the renderer's draw ends, on the thread runOnDrawEnd
                // uses, which is why addFrame takes the lock.
                activity.glRender.runOnDrawEnd(new Runnable() {
                    @Override
                    public void run() {
                        if (!bursting || id != burstId) {
                            return;
                        }
                        activity.glRender.prepareSnapshot();
                        addFrame(activity.glRender.flipBitmap(activity.glRender.readSnapshot()));
                    }
                });
                // The tick reschedules itself even after the last cell; the next tick sees
                // bursting false and stops.
                handler.postDelayed(this, interval);
            }
        });
    }

    // Each frame is centre-cropped to its cell's shape; the collage has the first frame's size.
    private Bitmap compose() {
        int rows = CELLS[collageFlag][0];
        int columns = CELLS[collageFlag][1];
        Bitmap first = frames.get(0);
        // Integer division drops spare pixels. A 1080 x 1920 first frame on a 3 x 3 grid gives 360
        // x 640 cells and a 1080 x 1920 collage. A width of 1000 over 3 columns gives 333-pixel
        // cells and a 999-pixel-wide collage.
        int cellWidth = first.getWidth() / columns;
        int cellHeight = first.getHeight() / rows;
        Bitmap collage = Bitmap.createBitmap(cellWidth * columns, cellHeight * rows, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(collage);
        for (int i = 0; i < rows * columns; i++) {
            Bitmap frame = frames.get(i);
            // The larger scale makes the frame cover the whole cell. For a 1080 x 1920 frame in a
            // 1 x 2 grid, the cell is 540 x 1920. Then scale = max(0.5, 1.0) = 1.0, the source is
            // 540 x 1920 and left = 270, so the middle half is kept.
            float scale = Math.max(cellWidth / (float) frame.getWidth(), cellHeight / (float) frame.getHeight());
            int sourceWidth = Math.round(cellWidth / scale);
            int sourceHeight = Math.round(cellHeight / scale);
            int left = (frame.getWidth() - sourceWidth) / 2;
            int top = (frame.getHeight() - sourceHeight) / 2;
            Rect source = new Rect(left, top, left + sourceWidth, top + sourceHeight);
            // Cells fill left to right, then top to bottom; on a 2 x 2 grid, frame index 2 lands
            // in column 0, row 1.
            int x = (i % columns) * cellWidth;
            int y = (i / columns) * cellHeight;
            canvas.drawBitmap(frame, source, new Rect(x, y, x + cellWidth, y + cellHeight), null);
        }
        return collage;
    }

    // Saved like a photo: through the media store from API 29, as a file in the save folder below.
    private void save(Bitmap collage) {
        String name = FileNames.newImageFileName();
        String folder = activity.cameraHelper2.getSaveFolder();
        // From API 29 the picture goes through MediaStoreUtils. Earlier versions write the file
        // directly and then register its path with the gallery.
        if (Build.VERSION.SDK_INT >= 29) {
            MediaStoreUtils.saveBitmapAsJpeg(activity, collage, name, folder);
        } else {
            File dir = CameraUtil.getSaveDirectory(folder);
            dir.mkdirs();
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A failed compress or write returns before the gallery insert and the thumbnail,
                // so no thumbnail appears for an unsaved collage.
                if (!collage.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    return;
                }
            } catch (Exception e) {
                return;
            }
            MediaStoreUtils.insertImageToGallery(activity, file.getAbsolutePath());
        }
        int thumbWidth = 160;
        // The thumbnail keeps the aspect ratio at 160 pixels wide; for example, 1080 x 1920 gives
        // 160 x 284. The max(1, ...) guards keep the divisor and the height above zero.
        int thumbHeight = Math.max(1, collage.getHeight() * thumbWidth / Math.max(1, collage.getWidth()));
        activity.showGalleryThumbnail(Bitmap.createScaledBitmap(collage, thumbWidth, thumbHeight, true));
    }
}
