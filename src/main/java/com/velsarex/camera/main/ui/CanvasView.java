/*
 * Draws the camera overlay on top of the preview: the focus ring and tap animation, elapsed and
 * countdown time labels, a face-detection hint, a 3x3 grid, the self-timer value, a running
 * countdown, face rectangles and a level crosshair. Almost all state is read from the shared
 * FocusController and from the activity held by its FocusRingDrawer, and onDraw also writes back
 * to both (focusState, the drawer's offset and timeout). Many of these elements change with the
 * clock, so the view only stays current while the invalidator runnable is posted on the handler.
 * onMeasure can force the view to a fixed aspect ratio.
 */
package com.velsarex.camera.main.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.velsarex.camera.R;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.util.ClickUtil;

import java.util.Locale;

public class CanvasView extends View {
    /**
     * Main-thread handler that invalidator reschedules itself on; posting invalidator starts the
     * 100 ms redraw loop and removing its callbacks stops it.
     */
    public final Handler handler;
    /**
     * Shared focus state; onDraw reads it and may set focusState to 3 once the focus hold time
     * runs out.
     */
    private final FocusController state;
    public final Runnable invalidator;
    /**
     * Width divided by height, applied by onMeasure only when ratioWidth and ratioHeight are both
     * nonzero.
     */
    public double aspectRatio;
    private final int[] location;
    public int ratioHeight;
    public int ratioWidth;

    public CanvasView(Context context, FocusController focusController) {
        super(context);
        this.location = new int[2];
        this.handler = new Handler();
        this.state = focusController;
        // Redraws the overlay every 100 ms while posted.
        this.invalidator = new Runnable() {
            @Override
            public final void run() {
                CanvasView.this.invalidate();
                // Reposting itself keeps the loop alive; nothing stops it until the runnable is
                // removed from the handler.
                CanvasView.this.handler.postDelayed(this, 100);
            }
        };
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            long focusHoldMillis;
            // While the controller is paused nothing is drawn at all.
            if (!this.state.paused) {
                boolean focusShoot = false;
                // When a focus timer is running (focusStartTime is not -1), focusState is forced
                // to 3 once the hold has passed. The hold is 3000 ms with the focus-shoot
                // preference on outside video mode, otherwise 1000 ms. For example, a start at t
                // with focus-shoot on changes the state at t+3001.
                if (this.state.focusState != 3) {
                    try {
                        if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("preference_photo_focus_shoot", false) && !CameraPreviewActivity.isVideoMode()) {
                            focusShoot = true;
                        }
                        if (focusShoot) {
                            focusHoldMillis = 3000;
                        } else {
                            focusHoldMillis = 1000;
                        }
                    } catch (Exception e) {
                        focusHoldMillis = 1000;
                    }
                    if (this.state.focusStartTime != -1 && System.currentTimeMillis() > this.state.focusStartTime + focusHoldMillis) {
                        this.state.focusState = 3;
                    }
                }
                FocusRingDrawer focusRingDrawer = this.state.focusIndicator;
                View videoTimeLayout = focusRingDrawer.activity.findViewById(R.id.ll_video_time);
                // With filterVisible the elapsed-time label is shown, holding whole seconds since
                // lastActionTime, but its text is only updated when hdrSupported is false.
                if (focusRingDrawer.activity.filterVisible) {
                    FocusController activityController = focusRingDrawer.activity.cameraEngine;
                    if (!CameraPreviewActivity.hdrSupported) {
                        ((TextView) focusRingDrawer.activity.findViewById(R.id.tv_video_time)).setText(ClickUtil.formatDuration((System.currentTimeMillis() - activityController.lastActionTime) / 1000));
                    }
                    videoTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    videoTimeLayout.setVisibility(View.GONE);
                }
                if (CameraApplication.recordingActive || CameraApplication.videoSavePending) {
                    View countdownLayout = focusRingDrawer.activity.findViewById(R.id.ll_video_time);
                    TextView textView = (TextView) focusRingDrawer.activity.findViewById(R.id.tv_video_time);
                    countdownLayout.setVisibility(View.VISIBLE);
                    // Because frames arrive every 100 ms, this gate makes the label tick at most
                    // once a second. Starting from timeout 10000, the first tick shows
                    // formatDuration(10) and leaves timeout at 9000.
                    if (System.currentTimeMillis() - focusRingDrawer.offset > 1000) {
                        textView.setText(ClickUtil.formatDuration(focusRingDrawer.timeout / 1000));
                        focusRingDrawer.offset = System.currentTimeMillis();
                        focusRingDrawer.timeout -= 1000;
                    }
                } else {
                    // Outside recording the countdown is reset so the next recording starts again
                    // from 10 seconds.
                    focusRingDrawer.timeout = 10000;
                }

                // The two tilt checks are independent, so when both are false the ring and tap
                // animation are drawn twice.
                if (!focusRingDrawer.activity.isTiltShiftOn()) {
                    focusRingDrawer.drawFocusRing(canvas);
                    focusRingDrawer.drawTapAnimation(canvas);
                }
                if (!focusRingDrawer.activity.isTiltLineShift()) {
                    focusRingDrawer.drawFocusRing(canvas);
                    focusRingDrawer.drawTapAnimation(canvas);
                }
                int faceLevel = PreferenceManager.getDefaultSharedPreferences(focusRingDrawer.activity).getInt("preference_beauty_facelift_level", 0);
                int bigEyeLevel = PreferenceManager.getDefaultSharedPreferences(focusRingDrawer.activity).getInt("preference_beauty_bigeyes_level", 0);

                // The hint appears only while recording with no beauty, facelift, big-eye or
                // makeup effect and no face found by the renderer. The clip rectangle spans from
                // above the smile bitmap to just below the text line, 13 dp above center.
                if (focusRingDrawer.activity.recording && !focusRingDrawer.activity.beautyActive && faceLevel == 0 && bigEyeLevel == 0 && !CameraApplication.makeupActive && focusRingDrawer.activity.glRender.faceCount == 0) {
                    float scale = focusRingDrawer.activity.getResources().getDisplayMetrics().density;
                    focusRingDrawer.paint.setTextSize(scale * 13F + 0.5F);
                    focusRingDrawer.paint.setColor(Color.WHITE);
                    String faceHint = focusRingDrawer.activity.getResources().getString(R.string.face_recognition_failed_1);
                    Rect bounds = new Rect();
                    focusRingDrawer.paint.getTextBounds(faceHint, 0, faceHint.length(), bounds);
                    focusRingDrawer.paint.setTextAlign(Paint.Align.CENTER);
                    canvas.save();
                    canvas.clipRect(0.0F, canvas.getHeight() / 2 - bounds.height() - focusRingDrawer.smileBitmap.getHeight() - DensityUtils.dpToPx(CameraApplication.getInstance(), 13.0F), canvas.getWidth(), canvas.getHeight() / 2 + 10 - DensityUtils.dpToPx(CameraApplication.getInstance(), 13.0F));

                    canvas.drawText(faceHint, canvas.getWidth() / 2, canvas.getHeight() / 2 - DensityUtils.dpToPx(CameraApplication.getInstance(), 13.0F), focusRingDrawer.paint);
                    canvas.drawBitmap(focusRingDrawer.smileBitmap, (canvas.getWidth() - focusRingDrawer.smileBitmap.getWidth()) / 2, canvas.getHeight() / 2 - bounds.height() - focusRingDrawer.smileBitmap.getHeight() - 10 - DensityUtils.dpToPx(CameraApplication.getInstance(), 13.0F), focusRingDrawer.paint);
                    canvas.restore();
                }

                String gridMode = PreferenceManager.getDefaultSharedPreferences(focusRingDrawer.activity).getString("preference_grid", "preference_grid_none");
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                // Lines are drawn at the thirds in half-transparent white; on a 1080 px wide
                // canvas the vertical lines fall at x=360 and x=720.
                if (gridMode.equals("preference_grid_3x3")) {
                    focusRingDrawer.paint.setColor(0x80FFFFFF);
                    canvas.drawLine((float) width / 3.0f, 0.0f, (float) width / 3.0f, (float) height, focusRingDrawer.paint);
                    canvas.drawLine((float) width / 3.0f * 2.0f, 0.0f, (float) width / 3.0f * 2.0f, (float) height, focusRingDrawer.paint);
                    canvas.drawLine(0.0f, (float) height / 3.0f, (float) width, (float) height / 3.0f, focusRingDrawer.paint);
                    canvas.drawLine(0.0f, (float) height / 3.0f * 2.0f, (float) width, (float) height / 3.0f * 2.0f, focusRingDrawer.paint);
                }

                float scale = focusRingDrawer.activity.getResources().getDisplayMetrics().density;
                String timerValue = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString("preference_timer", "0");
                // The chosen timer value is shown as large text 50 dp above center when not
                // recording, no filter is shown, no countdown is running, the timer is not "0" and
                // FocusRingDrawer.enabled is set.
                if (!CameraApplication.recordingActive && !focusRingDrawer.activity.filterVisible && !focusRingDrawer.activity.isCountdownActive() && !timerValue.equals("0") && FocusRingDrawer.enabled) {
                    focusRingDrawer.paint.setColor(0x80FFFF00);
                    focusRingDrawer.paint.setTextSize(scale * 60F + 0.5F);
                    focusRingDrawer.paint.setTextAlign(Paint.Align.CENTER);
                    Rect bounds2 = new Rect();
                    focusRingDrawer.paint.getTextBounds(timerValue, 0, timerValue.length(), bounds2);
                    canvas.save();
                    canvas.clipRect(0, canvas.getHeight() / 2 - SizeUtils.dp2px(50.0F) - bounds2.height() - 10, canvas.getWidth(), canvas.getHeight() / 2 - SizeUtils.dp2px(50.0F) + 10);

                    canvas.drawText(timerValue, canvas.getWidth() / 2, canvas.getHeight() / 2 - SizeUtils.dp2px(50.0F), focusRingDrawer.paint);
                    canvas.restore();
                }

                if (focusRingDrawer.activity.isCountdownActive()) {
                    // lastTouchTime serves as the countdown deadline; adding 999 rounds the
                    // remaining time up to whole seconds, so 2500 ms left gives 3. At zero or
                    // below nothing is drawn.
                    long remainSeconds = (focusRingDrawer.activity.lastTouchTime - System.currentTimeMillis() + 999) / 1000;
                    if (remainSeconds > 0) {
                        StringBuilder countString = new StringBuilder();
                        focusRingDrawer.paint.setColor(focusRingDrawer.activity.getResources().getColor(R.color.primary_color));
                        focusRingDrawer.paint.setTextSize(scale * 42.0f + 0.5f);
                        focusRingDrawer.paint.setTextAlign(Paint.Align.CENTER);
                        // From 60 seconds on, the text becomes hours:minutes:seconds, for example
                        // 3725 gives 5 seconds, then 62 minutes, which gives 2 minutes and 1 hour,
                        // so "1:02:05".
                        if (remainSeconds < 60) {
                            countString = new StringBuilder(String.valueOf(remainSeconds));
                        } else {
                            int secondDb = (int) (remainSeconds % 60);
                            remainSeconds /= 60;
                            int minDb = (int) (remainSeconds % 60);
                            remainSeconds /= 60;
                            countString.append(remainSeconds);
                            countString.append(":");
                            countString.append(String.format(Locale.getDefault(), "%02d", minDb));
                            countString.append(":");
                            countString.append(String.format(Locale.getDefault(), "%02d", secondDb));
                        }

                        Rect bounds3 = new Rect();
                        focusRingDrawer.paint.getTextBounds(countString.toString(), 0, countString.length(), bounds3);
                        canvas.save();
                        canvas.clipRect(0, canvas.getHeight() / 2 - bounds3.height() - 10, canvas.getWidth(), canvas.getHeight() / 2 + 10);

                        canvas.drawText(countString.toString(), canvas.getWidth() / 2, canvas.getHeight() / 2, focusRingDrawer.paint);
                        canvas.restore();
                    }
                }

                // Face rectangles are drawn on every unpaused frame that gets this far.
                focusRingDrawer.drawFaceRects(canvas);
                boolean straighten = focusRingDrawer.prefs.getBoolean("preference_straighten", false);
                if (straighten && focusRingDrawer.activity != null) {
                    float scale2 = focusRingDrawer.activity.getResources().getDisplayMetrics().density;
                    double azimuth = focusRingDrawer.activity.azimuthDegrees;
                    int size = (int) (50.0f * scale2 + 0.5f);
                    // The crosshair is rotated by the negated lastAzimuth, shifted a further -90
                    // degrees when the display rotation is 1 or 3, meaning sideways.
                    double lastAzimuth = -focusRingDrawer.activity.lastAzimuth;
                    int rotation = focusRingDrawer.activity.getWindowManager().getDefaultDisplay().getRotation();
                    if (rotation == 1 || rotation == 3) {
                        lastAzimuth -= 90.0d;
                    }
                    int width2 = canvas.getWidth() / 2;
                    int height2 = canvas.getHeight() / 2;
                    // Within one degree of level the crosshair turns yellow (-256); otherwise it
                    // is white (-1).
                    boolean level = Math.abs(azimuth) <= 1.0d;

                    canvas.save();
                    canvas.rotate((float) lastAzimuth, width2, height2);
                    focusRingDrawer.paint.setStyle(Paint.Style.STROKE);
                    if (level) {
                        focusRingDrawer.paint.setColor(-256);
                    } else {
                        focusRingDrawer.paint.setColor(-1);
                    }
                    focusRingDrawer.paint.setStrokeWidth(3.0f);
                    if (straighten) {
                        // size is 50 dp in pixels. The crosshair has a circle of radius size/2 and
                        // arms out to 2*size horizontally and size vertically, clipped to a box of
                        // those limits.
                        canvas.clipRect(new RectF((float) (width2 - (size * 2)), (float) (height2 - size), (float) (width2 + (size * 2)), (float) (height2 + size)));
                        canvas.drawLine((float) (width2 - (size * 2)), (float) height2, (float) (width2 - (size / 2)), (float) height2, focusRingDrawer.paint);
                        canvas.drawLine((float) width2, (float) (height2 - size), (float) width2, (float) (height2 - (size / 2)), focusRingDrawer.paint);
                        canvas.drawCircle((float) width2, (float) height2, (float) (size / 2), focusRingDrawer.paint);
                        canvas.drawLine((float) (width2 + (size / 2)), (float) height2, (float) (width2 + (size * 2)), (float) height2, focusRingDrawer.paint);
                        canvas.drawLine((float) width2, (float) (height2 + (size / 2)), (float) width2, (float) (height2 + size), focusRingDrawer.paint);
                    }
                    // The paint is shared with the drawer's other drawing, so alpha and style are
                    // put back before the canvas is restored.
                    focusRingDrawer.paint.setAlpha(255);
                    focusRingDrawer.paint.setStyle(Paint.Style.STROKE);
                    canvas.restore();
                }
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no ratio set, the parent's sizes are used as given. Otherwise the height follows
        // the width, for example width 1080 with aspectRatio 0.75 gives height 1440.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(width, (int) (((double) width) / aspectRatio));
        }
    }
}
