/*
 * Lets the user cut pixels out of a bitmap by touch, in one of the DrawViewAction modes:
 * MANUAL_CLEAR erases along a brush stroke, REPAIR_CLEAR paints pixels of originalBitmap back in,
 * and AUTO_CLEAR first takes a lasso path and then, on a tap, clears pixels near the tapped color
 * inside or outside that lasso. onTouchEvent feeds points to extendStroke and, on release, to
 * commitStroke, which renders the view with its stroke overlay into a fresh bitmap that becomes
 * currentBitmap and is pushed onto undoStack, capped at ten entries. The color clearing runs in
 * FloodFillTask off the main thread and hands its result back through onPostExecute, with
 * floodIdle keeping a second tap from starting another pass meanwhile. A magnifier popup,
 * refreshed from a capture of the view, follows the finger while magnifierEnabled is set. The
 * activity, zoomView, seekBar, buttons, labels and loadingView are dereferenced without null
 * checks, so they must be assigned before touches or mode changes arrive.
 */
package com.jalrevik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.loading.RotateLoading;
import com.alexvasilkov.gestures.Settings;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * scaleImage scales currentBitmap for the view's size and onDraw draws it at the origin, so touch
 * coordinates are used as bitmap coordinates without any mapping.
 */
class DrawView extends View {
    private Paint eraserPaint;
    private Paint repairBrushPaint;
    /**
     * Snapshots of currentBitmap, one per committed stroke or finished color pass, oldest first;
     * when an add takes it past ten, the oldest entry is recycled and removed.
     */
    ArrayList<Bitmap> undoStack = new ArrayList<>();
    /**
     * Cleared, with the redo button disabled, on every finger-down and again on every tap.
     */
    ArrayList<Bitmap> redoStack = new ArrayList<>();
    /**
     * Crop of the screenshot shown in the magnifier; cropBitmap recycles the previous one before
     * replacing it.
     */
    private Bitmap magnifierBitmap;
    private ImageView magnifierImage;
    /**
     * Side of the square magnifier crop and popup in pixels, a sixth of the screen width, e.g. 180
     * on a 1080-pixel-wide screen.
     */
    private int magnifierSize;
    private Bitmap screenshot;
    /**
     * magnifierOnLeft and magnifierOnRight record which corner switch the popup may still make;
     * each switch clears its own flag and sets the other, and dismissMagnifier resets both to
     * true.
     */
    private boolean magnifierOnLeft = true;
    private boolean magnifierOnRight = true;
    private PopupWindow magnifierPopup;
    private View magnifierView;
    /**
     * While true, finger-down restarts autoPath and drags extend it; commitStroke sets it false
     * once the lasso is closed, after which taps start a color pass instead.
     */
    boolean autoDrawing;
    Path autoPath;
    /**
     * Copy of the last closed lasso, put back into autoPath when setAction re-enters AUTO_CLEAR.
     */
    Path savedAutoPath;
    com.alexvasilkov.gestures.views.interfaces.GestureView zoomView;
    DrawViewAction action;
    SeekBar seekBar;
    private Paint autoPaint;
    private Paint repairPathPaint;
    private Path repairPath;
    private Path repairMaskPath;
    /**
     * Copy of currentBitmap taken in scaleImage; the repair brush draws its pixels back in, so it
     * must have the same size as currentBitmap.
     */
    Bitmap originalBitmap;
    Bitmap currentBitmap;
    ImageView undoButton;
    private float lastX, lastY;
    ImageView redoButton;
    /**
     * Set when the lasso is closed on release and cleared on the next lasso start; while set,
     * onDraw clips to autoPath.
     */
    private boolean autoPathClosed;
    private float touchStartX;
    private float touchStartY;
    /**
     * At most one pass is kept; a new tap cancels the old task before starting another.
     */
    private FloodFillTask floodTask;
    Activity activity;
    /**
     * Start of the current lasso, stored only in AUTO_CLEAR while drawing; commitStroke draws back
     * to it to close the shape.
     */
    private float downX;
    private float downY;
    /**
     * imageWidth and imageHeight bound the magnifier crop; scaleImage sets them from
     * currentBitmap, equal to bitmapWidth and bitmapHeight.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * 1 while a single finger draws, 2 once a second pointer goes down; in state 2 moves abandon
     * the stroke and releases do nothing, until the next down resets it to 1.
     */
    private int touchState = 0;
    /**
     * Whether the last tap fell inside the lasso region; floodFill clears matching pixels inside
     * the lasso when true and outside it when false.
     */
    private boolean inSelection = false;
    private int bitmapHeight;
    private int bitmapWidth;
    private Path manualPath;
    /**
     * False from the tap that starts a color pass until onPostExecute or cancelFlood runs; taps in
     * the meantime are ignored.
     */
    private boolean floodIdle = true;
    /**
     * Per-channel half-width of the color match in floodFill, shared by all instances since it is
     * static. Channels lie in 0..255, so the value 300 that commitStroke sets makes every channel
     * match and clears every pixel on the chosen side of the lasso over the whole bitmap; other
     * values only scan a band of rows around the tap.
     */
    private static float tolerance = 25;
    /**
     * Dash offset for autoPaint, advanced by animHandler so the outline crawls.
     */
    private int dashPhase = 1;

    private int screenWidth;
    public int screenHeight;
    public boolean magnifierEnabled = false;

    public DrawView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.autoPath = new Path();
        this.savedAutoPath = new Path();
        this.manualPath = new Path();
        this.repairPath = new Path();
        this.repairMaskPath = new Path();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. DST_OUT removes destination alpha wherever the stroke
        // covers, so drawing manualPath over the bitmap erases it, both in onDraw's preview and in
        // the snapshot commitStroke takes.
        this.eraserPaint = new Paint(1);
        this.eraserPaint.setDither(true);
        this.eraserPaint.setColor(0xff000000);
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.eraserPaint.setStyle(Paint.Style.STROKE);
        this.eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        this.eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        
        // Opaque stroke with no transfer mode; commitStroke draws repairPath with it as a mask and
        // then briefly switches it to SRC_IN to fill that mask with originalBitmap.
        this.repairBrushPaint = new Paint(1);
        this.repairBrushPaint.setDither(true);
        this.repairBrushPaint.setColor(0xff000000);
        this.repairBrushPaint.setStyle(Paint.Style.STROKE);
        this.repairBrushPaint.setStrokeJoin(Paint.Join.ROUND);
        this.repairBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        
        // Green overlay showing the repair stroke while the finger is down; its width follows
        // setBrushSize.
        this.repairPathPaint = new Paint(1);
        this.repairPathPaint.setDither(true);
        this.repairPathPaint.setColor(0xff00ff00);
        this.repairPathPaint.setStyle(Paint.Style.STROKE);
        this.repairPathPaint.setStrokeJoin(Paint.Join.ROUND);
        this.repairPathPaint.setStrokeCap(Paint.Cap.ROUND);
        this.autoPaint = new Paint(1);
        this.autoPaint.setDither(true);
        this.autoPaint.setColor(0xff00ff00);
        this.autoPaint.setStyle(Paint.Style.STROKE);
        this.autoPaint.setStrokeJoin(Paint.Join.ROUND);
        this.autoPaint.setStrokeCap(Paint.Cap.ROUND);
        // Dashes of 20 on and 30 off; animHandler replaces this effect with ones of shifting
        // phase.
        this.autoPaint.setPathEffect(new DashPathEffect(new float[] {20, 30}, 1.0F));
        this.autoPaint.setStrokeWidth(10F);

        this.screenHeight = ScreenUtils.getScreenHeight();
        this.screenWidth = ScreenUtils.getScreenWidth();
        // Integer division, so a 1080-pixel-wide screen gives 180.
        this.magnifierSize = (int) ((screenWidth / 6));

        // The popup content is inflated once here; showMagnifier creates the window around it on
        // first use.
        this.magnifierView = LayoutInflater.from(context).inflate(R.layout.magnifier_popuwindow, null);
        this.magnifierImage = (ImageView) magnifierView.findViewById(R.id.iv_magnifier);
    }

    /**
     * Creates the popup lazily on the first call, as a non-focusable square of screenWidth / 6
     * with a background from the activity's resources, then loads the latest crop and shows it at
     * x offsetX and y equal to the content layout's height. The activity must be a CutOutActivity
     * because of the casts.
     */
    private void showMagnifier(int offsetX) {
        if (this.magnifierPopup == null) {
            this.magnifierPopup = new PopupWindow(this.magnifierView, (this.screenWidth / 6), this.screenWidth / 6, false);
            this.magnifierView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Drawable background = this.activity.getResources().getDrawable(R.drawable.more_dialog_background_big_white);
            this.magnifierPopup.setBackgroundDrawable(background);
        }
        if (this.magnifierBitmap != null) {
            this.magnifierImage.setImageBitmap(this.magnifierBitmap);
        }
        
        this.magnifierPopup.showAtLocation(((CutOutActivity) this.activity).contentLayout, 0, offsetX, ((CutOutActivity) this.activity).contentLayout.getHeight());
    }

    /**
     * Replaces magnifierBitmap with a width-by-height copy of the region at left, top; the region
     * must lie inside sourceBitmap or Bitmap.createBitmap throws, and onTouchEvent clamps it
     * against imageWidth and imageHeight.
     */
    private Bitmap cropBitmap(Bitmap sourceBitmap, int left, int top, int width, int height) {
        if (this.magnifierBitmap != null) {
            this.magnifierBitmap.recycle();
        }
        this.magnifierBitmap = Bitmap.createBitmap(sourceBitmap, left, top, width, height);
        
        return this.magnifierBitmap;
    }

    /**
     * Recycles the previous capture before replacing it with the one CutOutActivity.getViewBitmap
     * returns for this view, so one capture is held at a time.
     */
    private Bitmap captureScreenshot() {
        if (this.screenshot != null) {
            this.screenshot.recycle();
        }
        
        this.screenshot = CutOutActivity.getViewBitmap(this);
        return this.screenshot;
    }

    /**
     * Resetting both flags lets the next drag move the popup to either corner again.
     */
    public final void dismissMagnifier() {
        if (this.magnifierPopup != null && this.magnifierPopup.isShowing()) {
            this.magnifierOnLeft = true;
            this.magnifierOnRight = true;
            this.magnifierPopup.dismiss();
        }
    }

    /**
     * Rescales the image to the new view size, which also refreshes originalBitmap and the cached
     * dimensions.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.scaleImage(width, height);
    }

    /**
     * Draws the bitmap plus the overlay for the current mode; commitStroke reuses this method
     * through draw(Canvas), so whatever it draws ends up in the committed snapshot.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        if(currentBitmap != null && !currentBitmap.isRecycled()) {
            canvas.drawBitmap(currentBitmap, 0.0F, 0.0F, null);
            // Shows the pending erase over the bitmap before it is committed.
            if (action == DrawViewAction.MANUAL_CLEAR) {
                canvas.drawPath(manualPath, eraserPaint);
            }

            // repairMaskPath, not repairPath, is drawn, so commitStroke can reset the mask before
            // its snapshot and keep the green line out of it.
            if (action == DrawViewAction.REPAIR_CLEAR) {
                canvas.drawPath(repairMaskPath, repairPathPaint);
            }

            if (action == DrawViewAction.AUTO_CLEAR) {
                // Clipping to the closed path hides the outer half of the dashed stroke.
                if (this.autoPathClosed) {
                    canvas.save();
                    canvas.clipPath(this.autoPath);
                    canvas.drawPath(this.autoPath, this.autoPaint);
                    canvas.restore();
                } else {
                    canvas.drawPath(this.autoPath, this.autoPaint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Adds a smoothed segment to the path for the current mode, skipping moves under 4 px on both
     * axes. Each segment is a quadratic curve with the previous point as control and the midpoint
     * as end, e.g. last point (10, 10) and new point (20, 14) give a curve ending at (15, 12); a
     * move to (12, 13) is ignored since dx is 2 and dy 3. lastX and lastY only advance when a
     * segment is added.
     */
    private void extendStroke(float x, float y) {
        if (action == DrawViewAction.MANUAL_CLEAR) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);

            if (dx >= 4.0F || dy >= 4.0F) {
                manualPath.quadTo(lastX, lastY, (lastX + x) / 2.0F, (lastY + y) / 2.0F);
                lastX = x;
                lastY = y;
            }
        } else if (action == DrawViewAction.REPAIR_CLEAR) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4.0F || dy >= 4.0F) {
                repairPath.quadTo(lastX, lastY, (lastX + x) / 2.0F, (lastY + y) / 2.0F);
                repairMaskPath.quadTo(lastX, lastY, (lastX + x) / 2.0F, (lastY + y) / 2.0F);
                lastX = x;
                lastY = y;
            }
        } else if (action == DrawViewAction.AUTO_CLEAR && autoDrawing) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= 4.0F || dy >= 4.0F) {
                autoPath.quadTo(lastX, lastY, (lastX + x) / 2.0F, (lastY + y) / 2.0F);
                lastX = x;
                lastY = y;
            }
        }
    }


    /**
     * Ends the stroke begun on finger-down and turns it into a new currentBitmap, or in AUTO_CLEAR
     * closes the lasso; onTouchEvent calls it on every single-finger release, after a drag or a
     * tap.
     */
    private void commitStroke() {
        if (action == DrawViewAction.MANUAL_CLEAR) {
            // The stroke must still be in manualPath when draw runs, because the snapshot is what
            // onDraw paints with the eraser; the path is reset only afterwards.
            manualPath.lineTo(lastX, lastY);
            // Rendered at the bitmap's size in ARGB_4444; the undo entry and currentBitmap are
            // separate copies of this render, which is then recycled.
            Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            draw(new Canvas(newBitmap));
            this.undoStack.add(Bitmap.createBitmap(newBitmap));
            this.currentBitmap = Bitmap.createBitmap(newBitmap);
            newBitmap.recycle();
            manualPath.reset();
            this.undoButton.setEnabled(true);
            this.undoLabel.setTextColor(0xffffffff);
            // Going over ten recycles and removes the oldest entry, then copies indices 0 to 9
            // back in the same order, which needs at least ten entries left after the removal.
            if (undoStack.size() > 10) {
                undoStack.get(0).recycle();
                undoStack.remove(0);
                ArrayList<Bitmap> temp = new ArrayList<>();
                temp.add(undoStack.get(0));
                temp.add(undoStack.get(1));
                temp.add(undoStack.get(2));
                temp.add(undoStack.get(3));
                temp.add(undoStack.get(4));
                temp.add(undoStack.get(5));
                temp.add(undoStack.get(6));
                temp.add(undoStack.get(7));
                temp.add(undoStack.get(8));
                temp.add(undoStack.get(9));
                undoStack.clear();
                for (Bitmap bm : temp) {
                    undoStack.add(bm);
                }
            }
        } else if (action == DrawViewAction.REPAIR_CLEAR) {
            // Both paths are closed to the last point, then the preview mask is reset before the
            // snapshot so the green line is not baked in.
            repairPath.lineTo(lastX, lastY);
            repairMaskPath.lineTo(lastX, lastY);
            repairMaskPath.reset();
            // Restore the original pixels under the repair stroke
            Bitmap repairedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            Canvas repairCanvas = new Canvas(repairedBitmap);
            // The opaque stroke sets alpha only where the brush passed, and SRC_IN keeps
            // originalBitmap's pixels only over that alpha; clearing the mode afterwards keeps
            // later stroke draws plain.
            repairCanvas.drawPath(repairPath, repairBrushPaint);
            repairBrushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            repairCanvas.drawBitmap(originalBitmap, 0.0F, 0.0F, repairBrushPaint);
            repairBrushPaint.setXfermode(null);
            // truncatedBitmap is the view's render of the current state; layering repairedBitmap
            // on top of it gives the restored result.
            Bitmap truncatedBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            draw(new Canvas(truncatedBitmap));
            Bitmap renewalBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
            Canvas newCanvas = new Canvas(renewalBitmap);
            newCanvas.drawBitmap(truncatedBitmap, 0.0F, 0.0F, null);
            newCanvas.drawBitmap(repairedBitmap, 0.0F, 0.0F, null);
            this.undoStack.add(Bitmap.createBitmap(renewalBitmap));
            this.currentBitmap = Bitmap.createBitmap(renewalBitmap);
            repairedBitmap.recycle();
            truncatedBitmap.recycle();
            renewalBitmap.recycle();
            repairPath.reset();
            undoButton.setEnabled(true);
            undoLabel.setTextColor(0xffffffff);
            // Same ten-entry trim as the manual branch.
            if (undoStack.size() > 10) {
                ((Bitmap) undoStack.get(0)).recycle();
                undoStack.remove(0);
                ArrayList<Bitmap> temp = new ArrayList<Bitmap>();
                temp.add(undoStack.get(0));
                temp.add(undoStack.get(1));
                temp.add(undoStack.get(2));
                temp.add(undoStack.get(3));
                temp.add(undoStack.get(4));
                temp.add(undoStack.get(5));
                temp.add(undoStack.get(6));
                temp.add(undoStack.get(7));
                temp.add(undoStack.get(8));
                temp.add(undoStack.get(9));
                undoStack.clear();
                for (Bitmap bm : temp) {
                  undoStack.add(bm);
                }
            }
        } else if (action == DrawViewAction.AUTO_CLEAR && autoDrawing) {
            // A straight line runs from the last point back to where the finger went down, closing
            // the lasso. The auto button is disabled and the dash animation started, the lasso is
            // saved for later mode switches, and tolerance 300 with the seek bar at its maximum
            // selects the whole-image clear for the next tap.
            autoPathClosed = true;
            autoPath.lineTo(lastX, lastY);
            autoPath.lineTo(downX, downY);
            autoDrawing = false;
            this.autoButton.setEnabled(false);
            this.autoLabel.setTextColor(0xff4c4c4c);
            this.animHandler.sendEmptyMessage(0);
            this.savedAutoPath.set(this.autoPath);
            seekBar.setProgress(seekBar.getMax());
            tolerance = 300.0F;
        }
    }

    /**
     * Always consumes the event; nothing happens before a bitmap exists or in ZOOM mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(currentBitmap == null) {
            return true;
        }
        if(action == DrawViewAction.ZOOM) {
            return true;
        }
        // Masking with 255 drops the pointer index: 0 is down, 1 up, 2 move, 3 cancel and 5 a
        // further pointer down. This local shadows the action field, which is why the mode is read
        // as this.action below.
        int action = event.getAction() & 255;
        switch (action) {
            // A second finger hands the gesture to zoomView for pan and zoom, with rotation off
            // and bounds lifted; touchState 2 makes the remaining moves discard the stroke.
            case 5:
                this.touchState = 2;
                Settings settings = this.zoomView.getController().getSettings().enableGestures();
                settings.setDoubleTapZoom(-1f);
                settings.setPanEnabled(true);
                settings.setZoomEnabled(true);
                settings.setRotationEnabled(false);
                settings.disableBounds().setOverzoomFactor(2f);
                break;
            // Pan and zoom are switched off so a single finger draws instead of moving the image.
            case 0:
                touchState = 1;
                Settings settings2 = this.zoomView.getController().getSettings();
                settings2.setPanEnabled(false);
                settings2.setZoomEnabled(false);
                settings2.setRotationEnabled(false);
                this.touchStartX = event.getX();
                this.touchStartY = event.getY();
                // These locals shadow the downX and downY fields, which are written only when a
                // lasso starts.
                float downX = event.getX();
                float downY = event.getY();
                lastX = downX;
                lastY = downY;
                redoStack.clear();
                this.redoButton.setEnabled(false);
                this.redoLabel.setTextColor(0xff4c4c4c);
                this.redoLabel.setText("Redo");
                // AUTO_CLEAR starts a path only while autoDrawing; once the lasso is closed a down
                // adds nothing and the tap is handled on release. MANUAL_CLEAR takes the last
                // branch.
                if (this.action == DrawViewAction.AUTO_CLEAR) {
                    if (autoDrawing) {
                        autoPath.reset();
                        this.invalidate();
                        autoPathClosed = false;
                        this.downX = downX;
                        this.downY = downY;
                        autoPath.moveTo(downX, downY);
                    }
                } else if (this.action == DrawViewAction.REPAIR_CLEAR) {
                    this.repairPath.moveTo(downX, downY);
                    this.repairMaskPath.moveTo(downX, downY);
                } else {
                    manualPath.moveTo(downX, downY);
                }
                this.invalidate();

                int currentX = (int) event.getX();
                int currentY = (int) event.getY();

                if (this.magnifierEnabled) {
                    this.captureScreenshot();
                    // Centres the crop on the finger and clamps it to the image, e.g. with
                    // magnifierSize 180 and imageWidth 1080 a touch at x 1050 gives 960, and since
                    // 1080 − 960 ≤ 180 it becomes 900; a touch at x 50 gives −40 and becomes 0.
                    int cropX = currentX - this.magnifierSize / 2;
                    if (cropX <= 0) {
                      cropX = 0;
                    } else if (this.imageWidth - cropX <= this.magnifierSize) {
                      cropX = this.imageWidth - this.magnifierSize;
                    }
                    int cropY = currentY - this.magnifierSize / 2;
                    if (cropY <= 0) {
                      cropY = 0;
                    } else if (this.imageHeight - cropY <= this.magnifierSize) {
                      cropY = this.imageHeight - this.magnifierSize;
                    }
                    this.cropBitmap(this.screenshot, cropX, cropY, this.magnifierSize, this.magnifierSize);
                    this.showMagnifier(0);
                }
                break;
            case 1:
                if (touchState == 1) {
                    try {
                        // The tap branch runs unless the finger moved 10 px or more on both axes,
                        // so a release at (160, 105) after a down at (100, 100) still counts as a
                        // tap since dy is 5.
                        if (Math.abs(event.getX() - touchStartX) >= 10 && Math.abs(event.getY() - touchStartY) >= 10) {
                        } else {
                            float upX = event.getX();
                            float upY = event.getY();
                            redoStack.clear();
                            redoButton.setEnabled(false);
                            redoLabel.setTextColor(0xff4c4c4c);
                            redoLabel.setText("Redo");

                            // With the lasso closed, a tap records whether it fell inside the
                            // lasso and starts a color pass from the tapped pixel; taps while a
                            // pass runs are dropped by floodIdle.
                            if (this.action == DrawViewAction.AUTO_CLEAR) {
                                if (!this.autoDrawing) {
                                    // The region is clipped to the bitmap bounds, so a tap outside
                                    // the bitmap counts as outside the lasso.
                                    Region region = new Region();
                                    region.setPath(this.autoPath, new Region(0, 0, bitmapWidth, bitmapHeight));
                                    if (region.contains((int) upX, (int) upY)) {
                                        this.inSelection = true;
                                    } else {
                                        this.inSelection = false;
                                    }
                                    if (floodIdle) {
                                        this.floodIdle = false;
                                        // Any previous task is cancelled before a new one starts;
                                        // AsyncTask does not deliver onPostExecute for a cancelled
                                        // task.
                                        if (this.floodTask == null) {
                                            this.floodTask = new FloodFillTask(this);
                                            this.floodTask.execute(new Integer[]{(int) upX, (int) upY});
                                        } else {
                                            this.floodTask.cancel(true);
                                            this.floodTask = null;
                                            this.floodTask = new FloodFillTask(this);
                                            this.floodTask.execute(new Integer[]{(int) upX, (int) upY});
                                        }
                                    }
                                }
                            } else {
                                // Offsetting by 5 px passes the 4 px threshold in extendStroke, so
                                // a tap still leaves a dot on the path before commitStroke.
                                this.extendStroke(upX + 5, upY + 5);
                            }
                        }
                        // Runs after taps and drags alike; an OutOfMemoryError from the bitmap
                        // allocations here is caught so the release still dismisses the magnifier.
                        this.commitStroke();
                        this.invalidate();
                    } catch (OutOfMemoryError outOfMemoryError) {

                    }
                    dismissMagnifier();
                }
                break;
            case 2:
                // Only single-finger moves draw and refresh the magnifier.
                if (touchState == 1) {
                    this.extendStroke(event.getX(), event.getY());
                    this.invalidate();

                    int moveX = (int) event.getX();
                    int moveY = (int) event.getY();

                    if (this.magnifierEnabled) {
                        this.captureScreenshot();
                        int cropX = moveX - this.magnifierSize / 2;
                          if (cropX <= 0) {
                               cropX = 0;
                           } else if (this.imageWidth - cropX <= this.magnifierSize) {
                               cropX = this.imageWidth - this.magnifierSize;
                           }
                           int cropY = moveY - this.magnifierSize / 2;
                           if (cropY <= 0) {
                               cropY = 0;
                           } else if (this.imageHeight - cropY <= this.magnifierSize) {
                               cropY = this.imageHeight - this.magnifierSize;
                           }
                         this.cropBitmap(this.screenshot, cropX, cropY, this.magnifierSize, this.magnifierSize);
                           // A finger in the top-left square the size of the magnifier shows the
                           // popup at a different x offset, and one in the top-right square shows
                           // it at x 0. The flags make the popup dismiss only on first entry to a
                           // corner, so it is re-shown at the new spot; later moves there call
                           // showMagnifier with no dismiss.
                           if (moveX < this.screenWidth / 6 && moveY < this.screenWidth / 6) {
                               if (this.magnifierOnLeft) {
                                   this.magnifierOnLeft = false;
                                   this.magnifierOnRight = true;
                                   if (this.magnifierPopup != null && this.magnifierPopup.isShowing()) {
                                       this.magnifierPopup.dismiss();
                                   }
                               }
                               this.showMagnifier(this.screenHeight - (this.screenWidth / 6));
                           }
        
                           if (moveX > this.imageWidth - (this.screenWidth / 6) && moveY < this.screenWidth / 6) {
                               if (this.magnifierOnRight) {
                                   this.magnifierOnRight = false;
                                   this.magnifierOnLeft = true;
                                   if (this.magnifierPopup != null && this.magnifierPopup.isShowing()) {
                                       this.magnifierPopup.dismiss();
                                   }
                               }
                               this.showMagnifier(0);
                           }
                        // Refreshes the popup image with the newest crop on every move, corners or
                        // not.
                        this.magnifierImage.setImageBitmap(this.magnifierBitmap);
                    }
                } else {
                    // After a second finger went down, moves abandon any stroke in progress.
                    dismissMagnifier();
                    manualPath.reset();
                    this.repairMaskPath.reset();
                    this.repairPath.reset();
                }
                break;
            // A cancelled gesture only closes the magnifier; no stroke is committed.
            case 3:
                dismissMagnifier();
                break;
        }
        return true;
    }

    /**
     * Scales currentBitmap for the given view size and takes a fresh originalBitmap copy from the
     * result, so repair restores the image as it stood at this call. Does nothing for a zero or
     * negative size or when no bitmap is set.
     */
    final void scaleImage(int width, int height) {
        if (width <= 0 || height <= 0 || this.currentBitmap == null) {
            return;
        }
        currentBitmap = BitmapUtils.scaleBitmap(currentBitmap, width, height);
        // 设置背景透明
        currentBitmap.setHasAlpha(true);
        // 更新新bitmap的宽高
        imageWidth = currentBitmap.getWidth();
        imageHeight = currentBitmap.getHeight();

        // bitmapWidth and bitmapHeight size every committed snapshot and the lasso region, so they
        // must match currentBitmap.
        this.bitmapWidth = this.currentBitmap.getWidth();
        this.bitmapHeight = this.currentBitmap.getHeight();
        this.originalBitmap = Bitmap.createBitmap(this.currentBitmap);
        invalidate();
    }

    /**
     * Leaving AUTO_CLEAR ends lasso drawing, clears the shown lasso and stops the dash animation,
     * leaving savedAutoPath alone; entering it restores that saved lasso and posts a tick to start
     * the animation.
     */
    public final void setAction(DrawViewAction action) {
        this.action = action;
        if (this.action != DrawViewAction.AUTO_CLEAR) {
            this.autoDrawing = false;
            this.autoButton.setEnabled(false);
            this.autoLabel.setTextColor(0xff4c4c4c);
            this.autoPath.reset();
            this.invalidate();
            this.animHandler.removeMessages(0);
        } else {
            this.autoPath.set(this.savedAutoPath);
            this.invalidate();
            this.animHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Sets the stroke width in pixels of the eraser, the repair brush and the repair overlay to
     * progress; the copies keep each paint's other settings, and autoPaint keeps its fixed width
     * of 10.
     */
    public final void setBrushSize(int progress) {
        this.eraserPaint = new Paint(this.eraserPaint);
        this.eraserPaint.setStrokeWidth(progress);
        this.repairBrushPaint = new Paint(this.repairBrushPaint);
        this.repairBrushPaint.setStrokeWidth(progress);
        this.repairPathPaint = new Paint(this.repairPathPaint);
        this.repairPathPaint.setStrokeWidth(progress);
    }

    /**
     * Static, so it changes the match width for every DrawView; 300 switches floodFill to the
     * whole-image pass.
     */
    public static void setTolerance(float value) {
        tolerance = value;
    }

    /**
     * Controls updated alongside the undo, redo and auto actions; assigned from outside and used
     * without null checks.
     */
    TextView undoLabel;
    TextView redoLabel;
    TextView autoLabel;
    ImageView autoButton;

    // Animates the dashed selection outline
    Handler animHandler = new Handler() {
        // Each tick moves the dash phase by 5 and redraws, then reposts itself after 50 ms, so the
        // outline keeps moving until setAction removes the pending message.
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (dashPhase == 150) {
                dashPhase = 1;
            }
            dashPhase = dashPhase + 5;
            autoPaint.setPathEffect(new DashPathEffect(new float[] {20, 30}, dashPhase));
            invalidate();
            animHandler.sendEmptyMessageDelayed(0, 50);
        }
    };

    /**
     * ZOOM makes onTouchEvent ignore touches; the other three pick the stroke handling in
     * extendStroke, commitStroke and onDraw.
     */
    public enum DrawViewAction {
        
        AUTO_CLEAR,
        MANUAL_CLEAR,
        REPAIR_CLEAR,
        ZOOM,
    }

    /**
     * Stops the spinner, cancels any running pass and reopens the tap gate; since a cancelled task
     * does not reach onPostExecute, this is what lets later taps start a new pass.
     */
    public final void cancelFlood() {
        this.loadingView.stop();
        this.loadingView.setVisibility(View.GONE);
        if (this.floodTask != null) {
            this.floodTask.cancel(true);
            this.floodTask = null;
        }
        this.floodIdle = true;
    }

    RotateLoading loadingView;
    /**
     * Runs the color clearing on a background thread and applies its result on the main thread,
     * holding the view through a WeakReference.
     */
    static final class FloodFillTask extends AsyncTask {
        private WeakReference<DrawView> viewRef;

        /**
         * Receives the tap point as x then y.
         */
        @Override
        protected final Object doInBackground(Object[] parameters) {
            return floodFill((Integer[]) parameters);
        }

        /**
         * On the main thread the result becomes currentBitmap and a new undo entry, the spinner
         * stops, the list is trimmed to ten as in commitStroke, and floodIdle reopens taps.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            viewRef.get().undoStack.add(bitmap);
            viewRef.get().currentBitmap = bitmap;
            viewRef.get().undoButton.setEnabled(true);
            viewRef.get().loadingView.stop();
            viewRef.get().loadingView.setVisibility(View.GONE);
            viewRef.get().undoLabel.setTextColor(0xffffffff);
            viewRef.get().invalidate();
            if (viewRef.get().undoStack.size() > 10) {
                viewRef.get().undoStack.get(0).recycle();
                viewRef.get().undoStack.remove(0);
                ArrayList<Bitmap> temp = new ArrayList<Bitmap>();
                temp.add(viewRef.get().undoStack.get(0));
                temp.add(viewRef.get().undoStack.get(1));
                temp.add(viewRef.get().undoStack.get(2));
                temp.add(viewRef.get().undoStack.get(3));
                temp.add(viewRef.get().undoStack.get(4));
                temp.add(viewRef.get().undoStack.get(5));
                temp.add(viewRef.get().undoStack.get(6));
                temp.add(viewRef.get().undoStack.get(7));
                temp.add(viewRef.get().undoStack.get(8));
                temp.add(viewRef.get().undoStack.get(9));
                viewRef.get().undoStack.clear();
                for (Bitmap bm : temp) {
                  viewRef.get().undoStack.add(bm);
                }
            }
            viewRef.get().floodIdle = true;
        }

        FloodFillTask(DrawView view) {
            this.viewRef = new WeakReference<DrawView>(view);
        }

        /**
         * Marks a pass as running and shows the spinner before the background work starts.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            viewRef.get().floodIdle = false;
            viewRef.get().loadingView.setVisibility(View.VISIBLE);
            viewRef.get().loadingView.start();
        }

        // Clears every pixel whose color is within the tolerance of the touched pixel,
        // inside or outside the selection depending on where the touch landed
        private Bitmap floodFill(Integer... touchPoint) {
            // Not a connected fill: every pixel on the chosen side of the lasso whose four ARGB
            // channels each lie strictly within tolerance of the tapped color becomes 0, fully
            // transparent. With tolerance 25 and a tapped red of 200, red values 176 to 224 pass.
            // On success the result is a new ARGB_4444 bitmap; any Exception or OutOfMemoryError,
            // such as from getPixel on a tap outside the bitmap, returns the view's currentBitmap
            // itself, which onPostExecute then pushes onto the undo stack again.
            try {
                // Exact comparison with 300 selects the whole-image pass set up by commitStroke;
                // any other tolerance takes the banded pass.
                if (DrawView.tolerance == 300.0F) {
                  Bitmap image = viewRef.get().currentBitmap;

                  int colorAtTouch = image.getPixel(touchPoint[0], touchPoint[1]);
                  int width = image.getWidth();
                  int height = image.getHeight();
                  int[] pixels = new int[width * height];
                  image.getPixels(pixels, 0, width, 0, 0, width, height);
                  int cache1 = Color.alpha(colorAtTouch);
                  int cache2 = Color.red(colorAtTouch);
                  int cache3 = Color.green(colorAtTouch);
                  int cache4 = Color.blue(colorAtTouch);
                  Region region = new Region();
                  // The lasso region is built with the bitmap bounds as clip; region.contains then
                  // decides inside or outside for each pixel.
                  region.setPath(viewRef.get().autoPath, new Region(0, 0, width, height));
                    for (int i = 0; i < height; i++) {
                        for (int j = 0; j < width; j++) {
                            int offset = i * width + j;
                            int cp = pixels[offset];
                            int b1 = Color.alpha(cp);
                            int b2 = Color.red(cp);
                            int b3 = Color.green(cp);
                            int b4 = Color.blue(cp);
            
                            // inSelection, set by the tap, chooses between clearing inside and
                            // outside the lasso.
                            if (viewRef.get().inSelection) {
                                if (region.contains(j, i)
                                    && cache1 - DrawView.tolerance < b1
                                    && b1 < cache1 + DrawView.tolerance
                                    && cache2 - DrawView.tolerance < b2
                                    && b2 < cache2 + DrawView.tolerance
                                    && cache3 - DrawView.tolerance < b3
                                    && b3 < cache3 + DrawView.tolerance
                                    && cache4 - DrawView.tolerance < b4
                                    && b4 < cache4 + DrawView.tolerance)
                                {
                                    pixels[offset] = 0;
                                }
                            } else if (!region.contains(j, i)
                                && cache1 - DrawView.tolerance < b1
                                && b1 < cache1 + DrawView.tolerance
                                && cache2 - DrawView.tolerance < b2
                                && b2 < cache2 + DrawView.tolerance
                                && cache3 - DrawView.tolerance < b3
                                && b3 < cache3 + DrawView.tolerance
                                && cache4 - DrawView.tolerance < b4
                                && b4 < cache4 + DrawView.tolerance)
                            {
                                pixels[offset] = 0;
                            }
                        }
                    }
                    Bitmap newImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    newImg.setPixels(pixels, 0, width, 0, 0, width, height);
                    return newImg;
                } else {
                    // Only rows within 100 dp above and below the tap are scanned, clamped to the
                    // bitmap, with yEnd exclusive; e.g. where 100 dp is 300 px, a tap at y 200
                    // scans rows 0 to 499 of a 2000-row bitmap.
                    Bitmap currentBitmap = viewRef.get().currentBitmap;
                    int yStart = touchPoint[1] - SizeUtils.dp2px(100f);
                    if (yStart <= 0) {
                        yStart = 0;
                    }
        
                    int yEnd = touchPoint[1] + SizeUtils.dp2px(100f);
                    if (yEnd >= currentBitmap.getHeight()) {
                        yEnd = currentBitmap.getHeight();
                    }
        
                    int colorAtTouch = currentBitmap.getPixel(touchPoint[0], touchPoint[1]);
                    int width = currentBitmap.getWidth();
                    int height = currentBitmap.getHeight();
                    int[] pixels = new int[width * height];
                    // The whole bitmap is still copied so the rows outside the band come through
                    // unchanged in the new bitmap.
                    currentBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    int cache1 = Color.alpha(colorAtTouch);
                    int cache2 = Color.red(colorAtTouch);
                    int cache3 = Color.green(colorAtTouch);
                    int cache4 = Color.blue(colorAtTouch);
                    Region region = new Region();
                    region.setPath(viewRef.get().autoPath, new Region(0, 0, width, height));
                    while (yStart < yEnd) {
                        for (int j = 0; j < width; j++) {
                            int offset = yStart * width + j;
                            int curColor = pixels[offset];
                            int colorAlpha = Color.alpha(curColor);
                            int colorRed = Color.red(curColor);
                            int colorGreen = Color.green(curColor);
                            int colorBlue = Color.blue(curColor);
        
                            if (viewRef.get().inSelection) {
                                if (region.contains(j, yStart)
                                    &&cache1 - DrawView.tolerance < colorAlpha
                                    && colorAlpha < cache1 + DrawView.tolerance
                                    && cache2 - DrawView.tolerance < colorRed
                                    && colorRed < cache2 + DrawView.tolerance
                                    && cache3 - DrawView.tolerance < colorGreen
                                    && colorGreen < cache3 + DrawView.tolerance
                                    && cache4 - DrawView.tolerance < colorBlue
                                    && colorBlue < cache4 + DrawView.tolerance)
                                {
                                    pixels[offset] = 0;
                                }
                            } else if (!region.contains(j, yStart)
                                && cache1 - DrawView.tolerance < colorAlpha
                                && colorAlpha < cache1 + DrawView.tolerance
                                && cache2 - DrawView.tolerance < colorRed
                                && colorRed < cache2 + DrawView.tolerance
                                && cache3 - DrawView.tolerance < colorGreen
                                && colorGreen < cache3 + DrawView.tolerance
                                && cache4 - DrawView.tolerance < colorBlue
                                && colorBlue < cache4 + DrawView.tolerance)
                            {
                              pixels[offset] = 0;
                            }
                        }
                        ++yStart;
                    }
                    Bitmap newImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    newImg.setPixels(pixels, 0, width, 0, 0, width, height);
                    return newImg;
                }
            } catch (Exception e) {
                // Catching here keeps the task from failing; the unchanged bitmap is returned
                // instead.
                return viewRef.get().currentBitmap;
            } catch (OutOfMemoryError error) {
                return viewRef.get().currentBitmap;
            }
        }
        }

}
