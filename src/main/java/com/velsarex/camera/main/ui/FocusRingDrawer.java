/*
 * Draws focus feedback onto a Canvas supplied by the caller. drawFocusRing follows the state of
 * the activity's FocusController, while drawTapAnimation follows its own timer, started by
 * startFocus and cleared by resetFocus. drawFaceRects draws a stretched bitmap over each detected
 * face. All three share one Paint, change its colour and style, and leave the style at FILL.
 * drawFocusRing also writes the static focusShoot bounds on CameraPreviewActivity and posts
 * resetTask to zero them later.
 */
package com.velsarex.camera.main.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Pair;

import com.velsarex.camera.R;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.preview.CameraPreview;

/**
 * 绘制对焦环。
 *
 * <p>
 * 当用户触摸屏幕进行对焦时，会显示对焦环。对焦环的大小随时间变化，
 * 对焦成功与对焦失败时使用不同的颜色。
 *
 * <p>
 * 另外在人脸检测时绘制人脸框也在此类中。
 */
public final class FocusRingDrawer
{
    public static boolean enabled;

    /**
     * 对焦开始的时间。
     */
    private long focusStartTime;

    /**
     * 上一次对焦成功。
     */
    private boolean focusSucceeded;

    /**
     * 对焦操作是否已经开始。
     */
    private boolean focusActive;

    /**
     * 人脸的矩形区域。
     */
    private final RectF faceRect = new RectF();

    /**
     * @see #drawFaceRects(Canvas)
     */
    private Rect thumbBounds = new Rect();

    /**
     * Shared by every draw method, each of which sets its own colour and style before drawing.
     */
    public Paint paint;
    public CameraPreviewActivity activity;
    public SharedPreferences prefs;
    public long timeout = 10 * 1000L;
    public Bitmap smileBitmap;
    private Bitmap focusBitmap;

    public long offset = 0L;
    /**
     * Created during construction, so it posts to the constructing thread's Looper; a no-argument
     * Handler needs that thread to have one.
     */
    private Handler handler = new Handler();


    private Bitmap faceRectBitmap;

    /**
     * 清除对焦拍照的点击区域。
     */
    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            CameraPreviewActivity.focusShootLeft = 0.0f;
            CameraPreviewActivity.focusShootTop = 0.0f;
            CameraPreviewActivity.focusShootRight = 0.0f;
            CameraPreviewActivity.focusShootBottom = 0.0f;
        }
    };

    public FocusRingDrawer(CameraPreviewActivity activity)
    {
        this.activity = activity;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        smileBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_smile);
        faceRectBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.face_detection_rect);
        // The source rectangle covers the whole face bitmap, so drawBitmap stretches all of it
        // into each face rect.
        thumbBounds = new Rect(0, 0, faceRectBitmap.getWidth(), faceRectBitmap.getHeight());

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        focusBitmap = BitmapFactory.decodeResource(activity.getResources(),R.drawable.ic_focus_take_pic);
    }

    /**
     * 标记“开始对焦”，或者说触摸了屏幕。
     */
    public void startFocus(boolean isFocusLocked)
    {
        // Only the first locked call while inactive stamps the start time. Repeat calls during the
        // animation do not restart it, and an unlocked call does nothing.
        if (isFocusLocked && !focusActive) {
            focusActive = isFocusLocked;
            focusStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 重置所有对焦相关的资源。
     */
    public void resetFocus()
    {
        focusActive = false;
        focusStartTime = 0;
    }

    /**
     * 绘制对焦环。对焦成功时使用成功的颜色绘制对焦环。
     *
     * @param canvas Canvas 画布
     */
    public void drawFocusRing(Canvas canvas) {
		// Ring sizes are given in dp and converted with this density.
		float density = activity.getResources().getDisplayMetrics().density;

		FocusController controller = activity.cameraEngine;
		long elapseTime = controller.getFocusElapsedTime();
		// While paused nothing is drawn, and the shoot bounds are left as they are.
		if (controller.paused)
			return;
		
        // With no success, pending or locked state, the shoot area is cleared at once and no ring
        // is drawn.
        if (!controller.isFocusSucceeded() && 
             !controller.isFocusPending() && !controller.isFocusLocked()) {
			CameraPreviewActivity.focusShootLeft = 0.0f;
			CameraPreviewActivity.focusShootTop = 0.0f;
			CameraPreviewActivity.focusShootRight = 0.0f;
			CameraPreviewActivity.focusShootBottom = 0.0f;
        	return;
        }
        if (elapseTime <= 0) {
        	return;
        }
        
        // Start is 40 dp and end is 45 dp, plus 0.5 for rounding; at density 3 these are 120.5 and
        // 135.5 px.
        float startSize = 40 * density + 0.5f;
				
        float endSize = 45 * density + 0.5f;
        float currentSize = startSize;
        float percent =  0.0f;

        if (elapseTime > 0) {
        	percent = elapseTime / 500.0f;
        	// 截断到 1 之后再放大一倍
        	percent = ((percent > 1.0f) ? 1.0f : percent) * 2.0f;
        	// percent runs from 0 to 2, so the radius starts at endSize, reaches startSize at 250
        	// ms and stops at 2 * startSize - endSize from 500 ms on. At density 3 that is 135.5,
        	// then 120.5, then 105.5 px.
        	currentSize = (1 - percent) * endSize + percent * startSize;
        }
    	
        // Pending gets the success colour and sets focusSucceeded, locked gets the failure colour
        // and clears it, and anything else starts as white.
        if (controller.isFocusPending()) {
            focusSucceeded = true;
            paint.setColor(activity.getResources().getColor(R.color.color_focus_success));
        } else if (controller.isFocusLocked()) {
            focusSucceeded = false;
            paint.setColor(activity.getResources().getColor(R.color.color_focus_failed));
        } else {
            paint.setColor(Color.WHITE);
        }
        // Once a pending state has set focusSucceeded, the success colour replaces the white
        // colour on later frames. A locked state sets it back to false.
        if (focusSucceeded) {
           	paint.setColor(activity.getResources().getColor(R.color.color_focus_success));
        } else {
        	focusSucceeded = false;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        int x = 0;
        int y = 0;

        // With a focus area, the pair from getPreviewSize is used as the ring centre; otherwise
        // the ring sits at the canvas centre.
        if (controller.hasFocusArea) {
        	Pair<Integer, Integer> position = controller.getPreviewSize();
        	x = position.first;
        	y = position.second;
        } else {
			x = canvas.getWidth() / 2;
			y = canvas.getHeight() / 2;
        }

        // The clip is the ring's square plus 10 px, and save and restore keep it from affecting
        // later drawing.
        canvas.save();
        canvas.clipRect(x - currentSize - 10, y - currentSize - 10, x + currentSize + 10, y + currentSize + 10);
        canvas.drawCircle(x, y, currentSize, paint);
        canvas.restore();

        // Read from the application's default preferences on every call.
        boolean showFocusShootBubble = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("preference_photo_focus_shoot", false);
        // The shoot bubble shows in photo mode with the preference on, either while pending or
        // after a success. The icon is inset 20 dp inside the ring square, and the stored tap
        // bounds equal the clip square.
        if (controller.isFocusPending() && !CameraPreviewActivity.isVideoMode() && showFocusShootBubble) {
            int padding = com.blankj.utilcode.util.SizeUtils.dp2px(20.0F);
            RectF dst = new RectF(x - currentSize + padding, y - currentSize + padding,
                    x + currentSize - padding, y + currentSize - padding);
            canvas.drawBitmap(focusBitmap, null, dst, paint);
            CameraPreviewActivity.focusShootLeft = x - currentSize - 10;
            CameraPreviewActivity.focusShootTop = y - currentSize - 10;
            CameraPreviewActivity.focusShootRight = x + currentSize + 10;
            CameraPreviewActivity.focusShootBottom = y + currentSize + 10;
        }else if(focusSucceeded && !CameraPreviewActivity.isVideoMode() && showFocusShootBubble){
            int padding = com.blankj.utilcode.util.SizeUtils.dp2px(20.0F);
            RectF dst = new RectF(x - currentSize + padding, y - currentSize + padding,
                    x + currentSize - padding, y + currentSize - padding);
            canvas.drawBitmap(focusBitmap, null, dst, paint);
            CameraPreviewActivity.focusShootLeft = x - currentSize - 10;
            CameraPreviewActivity.focusShootTop = y - currentSize - 10;
            CameraPreviewActivity.focusShootRight = x + currentSize + 10;
            CameraPreviewActivity.focusShootBottom = y + currentSize + 10;
        }
        paint.setStyle(Paint.Style.FILL);

        // Each pending call posts its own resetTask, 1100 ms out, or 3100 ms when the focus-shoot
        // preference is on in photo mode; nothing here removes earlier posts.
        if(controller.isFocusPending()){
            long focusDelay = 1100;
            if(PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("preference_photo_focus_shoot", false)
                    && !CameraPreviewActivity.isVideoMode()){
                focusDelay += 2000;
            }
            handler.postDelayed(resetTask, focusDelay);
        }
    }

    /**
     * 绘制人脸框。人脸框的操作借助于 FocusController 进行。
     *
     * @param canvas Canvas 画布
     */
   public void drawFaceRects(Canvas canvas)
	{
        FocusController focusController = activity.cameraEngine;
        // Faces come from a static field on FocusController, so every instance shares them. No
        // face box is drawn while recording.
        CameraPreview.FaceInfo[] faces = FocusController.lastSupportedSizes;
        if (faces != null) {
			if (!activity.recording) {
                paint.setColor(activity.getResources().getColor(R.color.primary_color));
                paint.setStyle(Paint.Style.STROKE);
                
                for (CameraPreview.FaceInfo face : faces) {
                    try {
                        // Faces scoring below 50 are skipped.
                        if (face.score < 50)
                            continue;

                        faceRect.set(face.bounds);
                        
                        // The matrix is refreshed before each mapping, and mapRect rewrites the
                        // reused faceRect in place, from face coordinates to canvas coordinates.
                        focusController.updateFocusMatrix();
                        focusController.focusMatrix.mapRect(faceRect);

                        canvas.save();
                        
                        canvas.clipRect(faceRect);
                        
                        // Clipping to the mapped rect keeps the stretched bitmap inside the face
                        // box.
                        canvas.drawBitmap(faceRectBitmap, thumbBounds, faceRect, paint);
                        
                        canvas.restore();
                    } catch (Exception e) {
                    }
                }

                paint.setStyle(Paint.Style.FILL);
            }
        }
    }

    /**
     * 绘制点击屏幕对焦时的动画对焦环。
     *
     * @param canvas Canvas 画布
     */
    public void drawTapAnimation(Canvas canvas)
    {
        // No tap ring is drawn in pro mode or with food mode on.
        if (activity.isProMode() || activity.isFoodOn())
            return;

        CameraPreview camera = activity.cameraEngine.camera;
		float density = activity.getResources().getDisplayMetrics().density;
		
        if (camera != null && focusActive) {
            long currentTime = System.currentTimeMillis();
            long delta = currentTime - focusStartTime;

            // The animation lasts 700 ms. After that the flag clears, and later calls draw nothing
            // until startFocus runs again.
            if (delta > 700) {
                focusActive = false;
                return;
            }

            // Always centred on the canvas.
            final float cx = canvas.getWidth() / 2f;
            final float cy = canvas.getHeight() / 2f;

            long toggle = 500;

            float size_start = 40 * density + 0.5f;
        	float size_end = 45 * density + 0.5f;
        	float percent = (float) delta / toggle;
			percent = ((percent > 1.0f) ? 1.0f : percent) * 2.0f;
			
        	// Uses the same size curve as drawFocusRing: full size at 0 ms, start size at 250 ms,
        	// and 2 * start - end from 500 ms.
        	float currentSize = percent * size_start + (1 - percent) * size_end;

            // White for the first 500 ms, then the success colour until 700 ms.
            if (delta <= toggle) {
				paint.setColor(Color.WHITE);
            } else {
                paint.setColor(activity.getResources().getColor(R.color.color_focus_success));
            }

            paint.setStrokeWidth(2f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.save();
            canvas.clipRect(cx - currentSize - 10, cy - currentSize - 10, 
				cx + currentSize + 10, cy + currentSize + 10);
			
            canvas.drawCircle(cx, cy, currentSize, paint);
            canvas.restore();

            paint.setStyle(Paint.Style.FILL);
        }
    }
}
