/*
 * Drives the camera preview screen: the constructor builds a CameraPreview, a GLRender and the
 * overlay views, wires the camera's render and size callbacks to the GLRootView, and installs one
 * touch handler that routes gestures to pinch zoom, the round or line tilt-shift overlays, swipes
 * or taps. Focus calls share focusState, focusLocked and a delayed restore runnable on
 * mainHandler: startAutoFocus starts a cycle, the driver's result lands in requestFocus, and a
 * 3-second runnable may later put back the selected focus mode. Recording goes through
 * startRecording and stopRecording, which set up or finish the renderer's encoders and broadcast
 * state changes locally. The remaining methods map focus coordinates, read the zoom and focus-mode
 * lists, and format megapixel and aspect-ratio labels.
 */
package com.velsarex.camera.main.glessential;

import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.base.common.media.AppHelper;
import com.blankj.utilcode.util.AppUtils;
import com.velsarex.camera.R;
import com.velsarex.camera.main.preview.CameraPreview;
import com.velsarex.camera.main.record.AudioEncoder;
import com.velsarex.camera.main.record.FrameSource;
import com.velsarex.camera.main.record.RenderFrame;
import com.velsarex.camera.main.ui.CameraApplication;
import com.velsarex.camera.main.ui.CameraPreviewActivity;
import com.velsarex.camera.main.ui.CanvasView;
import com.velsarex.camera.main.ui.FocusRingDrawer;
import com.velsarex.camera.main.ui.R2;
import com.velsarex.camera.main.ui.module.CollageMaskView;
import com.velsarex.camera.main.ui.module.LineView;
import com.velsarex.camera.main.ui.module.RoundView;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.FileNames;
import com.velsarex.camera.main.util.LayoutChangeListener;
import com.velsarex.camera.main.util.LayoutSizeListener;
import com.velsarex.camera.main.util.ScreenUtils;
import com.velsarex.camera.main.util.ClickUtil;
import com.velsarex.camera.main.util.TextureUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 显示相机预览和录像的控制
 *  预览尺寸设置
 *  录像
 *  触摸对焦
 *  局部对焦
 *  相机缩放
 */
public final class FocusController
{
    /**
     * 预览显示的 GLSurfaceView
     */
    public GLRootView glRootView;
    /**
     * Draws camera frames into glRootView, holds the tilt-shift centre and radius that the touch
     * handler writes on release, and owns the recording encoders that startRecording sets up.
     */
    public GLRender renderer;
    /**
     * 相机预览，负责相机 API 交互
     */
    public CameraPreview camera;
    /**
     * 圆形局部对焦图的控制
     */
    public LayoutSizeListener roundFocusController;
    /**
     * 线形局部对焦图的控制
     */
    public LayoutChangeListener lineFocusController;
    /**
     * 对焦指示图的控制
     */
    public FocusRingDrawer focusIndicator;
    /**
     * Overlay above the preview; it stays invisible until the first size callback gives it the
     * camera's aspect ratio, and is shown from then on.
     */
    public CanvasView canvasView;
    private final R2 stateHolder;
    /**
     * 预览的父容器
     */
    public FrameLayout previewContainer;
    /**
     * Mask drawn over the preview whose layout is picked through setCollageMode.
     */
    public CollageMaskView collageMaskView;
    public ReadyListener readyListener;
    /**
     * Receives onTap for a single-finger release that was not a swipe, not a drag past the tap
     * slop, and not part of a pinch.
     */
    public TouchListener touchListener;
    /**
     * Told of swipes measured from the last single-finger down point; when it is null, a swipe is
     * still consumed and no tap follows.
     */
    public SwipeListener swipeListener;
    /**
     * Starts true in the constructor.
     */
    public boolean paused;
    public int previewWidth;
    public int previewHeight;
    /**
     * Returned as a pair by getPreviewSize.
     */
    public int focusX;
    public int focusY;
    public List<Camera.Size> previewSizes;
    public List<Camera.Size> pictureSizes;
    public boolean faceDetectionSupported;
    public float focusScale;
    public int cameraIndex;
    /**
     * Mirrors the driver's continuous-focus movement, so the focus indicator is only toggled when
     * the state really changes.
     */
    private boolean isFocusing;
    /**
     * 最后触摸按下处 X 值
     */
    private float touchDownX;
    /**
     * 最后触摸按下处 Y 值
     */
    private float touchDownY;
    /**
     * 开始录像的时间
     */
    public long lastActionTime;
    /**
     * Reset to 0 by stopRecording.
     */
    public long recordingDuration;
    /**
     * Start of the current recording pause, and the paused time of the recording so far.
     */
    public long pauseTime;
    public long totalPauseTime;
    /**
     * Queued task that restores the selected focus mode after a touch-triggered auto focus; null
     * when nothing is queued, and removed by cancelPendingFocus so a new focus cycle drops the old
     * restore.
     */
    private Runnable focusRunnable;
    /**
     * 开始自动对焦的时间，-1 表示未开始
     */
    private long autoFocusTime;
    /**
     * Set by each pinch scale step so that touches during the pinch keep re-seeding the down
     * point; cleared once an event reaches the end of the touch handler.
     */
    private boolean isPinching;
    /**
     * 对焦状态：
     *  0   对焦中
     *  1   对焦成功
     *  2   对焦失败
     *  3   未对焦
     */
    public int focusState;
    /**
     * When true, requestFocus cancels the driver's focus after each real result, and release
     * restarts face detection.
     */
    public boolean isAutoFocusMode;
    /**
     * 是否为触摸对焦临时切换到了自动对焦模式
     */
    boolean focusLocked;
    /**
     * 是否设置了对焦区域
     */
    public boolean hasFocusArea;
    /**
     * 得到对焦结果的时间，-1 表示无
     */
    public long focusStartTime;
    /**
     * Created on the constructing thread; it runs the 3-second focus restore and the stop posted
     * after a failed recording start.
     */
    private final Handler mainHandler;
    public CameraPreviewActivity activity;
    public Matrix touchMatrix;
    /**
     * Built by updateFocusMatrix to map driver focus coordinates onto glRootView pixels.
     */
    public Matrix focusMatrix;
    public boolean zoomSupported;
    public int currentZoom;
    public int maxZoom;
    /**
     * 相机缩放比例列表，单位为百分比
     */
    public List<Integer> zoomRatios;
    public List<String> supportedSceneModes;
    public List<String> supportedFlashModes;
    public List<String> supportedWhiteBalanceModes;
    public List<String> supportedColorEffects;
    /**
     * Focus mode names as the app spells them, such as focus_mode_auto and
     * focus_mode_continuous_picture; positions in this list are the indexes that setFocusModeIndex
     * takes.
     */
    public List<String> focusModes;
    /**
     * Index into focusModes of the selected mode; -1 until one is chosen, which makes
     * getCurrentFocusMode and updateFocusMode treat the mode as unknown.
     */
    public int focusModeIndex;
    public boolean isLivePreview;
    public boolean isAeLockSupported;
    public List<String> isoValues;
    public boolean exposureAdjustable;
    public int minExposure;
    public int maxExposure;
    public float exposureStep;
    public boolean smoothZoomSupported;
    public int videoSnapshotSupported;
    public int maxFaceCount;
    public boolean isAeLocked;
    /**
     * Volatile, so a write made on one thread is seen by reads on another.
     */
    public volatile int pendingOrientation;
    /**
     * Static, so it is shared by every instance: set by the pinch detector and cleared through
     * scaleResetHandler 200 ms after a tap that was swallowed during scaling.
     */
    public static boolean isScaling;
    public ScaleGestureDetector scaleDetector;
    /**
     * Snapshot of the last face array copied in by CameraSizesListener; release sets it back to
     * null when isAutoFocusMode.
     */
    public static CameraPreview.FaceInfo[] lastSupportedSizes;
    /**
     * 缩放结束 200ms 后清除缩放标记
     */
    public Handler scaleResetHandler = new Handler()
    {
        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Message 0 is the only one sent, by the touch handler when it swallows a tap while
            // scaling; removing and resending it pushes the clear back by another 200 ms.
            if (msg.what == 0)
            {
                FocusController.isScaling = false;
            }
        }
    };
    
    /**
     * @param activity 拍照录像工作入口
     * @param surfaceView 预览显示的 GLSurfaceView
     */
    public FocusController(final CameraPreviewActivity activity, final GLRootView surfaceView)
    {
        // State 3 means not focused, so the indicator starts idle; the -1 times mean no focus has
        // been started or finished yet.
        this.focusState = 3;
        this.focusStartTime = -1L;
        this.focusModeIndex = -1;
        this.mainHandler = new Handler();
        this.touchMatrix = new Matrix();
        this.focusMatrix = new Matrix();
        this.paused = true;
        this.pendingOrientation = 0;
        this.autoFocusTime = -1L;
        this.glRootView = surfaceView;
        this.activity = activity;
        this.canvasView = new CanvasView(activity.getApplicationContext(), this);
        this.stateHolder = new R2();
        // Kept invisible until the size callback below has set its aspect ratio, so it does not
        // appear with a wrong shape before the camera reports a size.
        this.canvasView.setVisibility(View.INVISIBLE);
        this.previewContainer = (FrameLayout) activity.findViewById(R.id.preview);
        this.focusIndicator = new FocusRingDrawer(activity);
        // Children added later draw on top in a FrameLayout, so the collage mask sits over the
        // canvas view, and the round and line views added at the end of the constructor sit over
        // both.
        this.previewContainer.addView(this.canvasView);
        this.collageMaskView = new CollageMaskView(activity);
        this.previewContainer.addView(this.collageMaskView);
        if (this.glRootView != null)
        {
            // Asks for an OpenGL ES 2.0 context with 8-bit red, green, blue and alpha, a 16-bit
            // depth buffer and no stencil; GLSurfaceView needs these before setRenderer is called
            // further down.
            this.glRootView.setEGLContextClientVersion(2);
            this.glRootView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        }
        this.camera = new CameraPreview(this.activity);
        // The camera calls this when it has a new frame; with the render mode set to 0 below, a
        // frame is drawn only on these requests.
        this.camera.renderListener = new RenderListener()
        {
            @Override
            public final void onRequestRender()
            {
                if (FocusController.this.glRootView != null)
                {
                    FocusController.this.glRootView.requestRender();
                }
            }
        };
        this.camera.sizeChangedListener = new SizeChangedListener()
        {
            @Override
            public final void onSizeChanged(final int width, final int height)
            {
                // Posted to the UI thread because it changes layout parameters and visibility of
                // views, which Android only allows from that thread.
                FocusController.this.activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        if (FocusController.this.glRootView != null)
                        {
                            final GLRootView rootView = FocusController.this.glRootView;
                            // A negative width or height throws instead of producing a negative or
                            // inverted aspect ratio.
                            if (width < 0 || height < 0)
                            {
                                throw new IllegalArgumentException("Size cannot be negative.");
                            }
                            rootView.contentWidth = width;
                            rootView.contentHeight = height;
                            final double contentWidth = rootView.contentWidth;
                            final double contentHeight = rootView.contentHeight;
                            // Width over height of the camera content, e.g. 1080 by 1920 gives
                            // 0.5625.
                            rootView.aspectRatio = contentWidth / contentHeight;
                            // Width fills the parent (-1, MATCH_PARENT) and height is wrap-content
                            // (-2).
                            rootView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
                            // 16:9 预览显示在更长的屏幕上时，计算上下黑边高度
                            boolean letterboxed = false;
                            // 1.7777777910232544 is 16/9 held as a float; the test is on the
                            // inverse ratio, so content of 1080 by 1920 gives 1/0.5625 = 1.7778
                            // and matches within 0.05.
                            if (Math.abs(1.0 / rootView.aspectRatio - 1.7777777910232544) < 0.05)
                            {
                                final int screenHeight = ScreenUtils.getScreenHeight();
                                final int screenWidth = ScreenUtils.getScreenWidth();
                                final double height2 = screenHeight;
                                final double width2 = screenWidth;
                                // Only screens clearly taller than 16:9 get bars; a 1080 by 1920
                                // screen gives a difference of 0 and keeps blackBarHeight
                                // untouched.
                                if (height2 / width2 - 1.7777777910232544 > 0.05)
                                {
                                    final double ratio = rootView.aspectRatio;
                                    // The cast comes before the halving, so on a 1080 by 2340
                                    // screen with ratio 0.5625 the value is (int)(1316.25 - 1080)
                                    // / 2 = 236 / 2 = 118.
                                    rootView.blackBarHeight = (int) (height2 * ratio - width2) / 2;
                                    letterboxed = true;
                                }
                            }
                            // The listener hears the current offset either way, 0 when there are
                            // no bars, so moving from a 16:9 size to another ratio clears an
                            // offset that was set earlier.
                            if (letterboxed)
                            {
                                rootView.hasBlackBars = true;
                                if (rootView.blackBarListener != null)
                                {
                                    rootView.blackBarListener.onOffsetChanged(rootView.blackBarHeight);
                                }
                            }
                            else
                            {
                                rootView.hasBlackBars = false;
                                if (rootView.blackBarListener != null)
                                {
                                    rootView.blackBarListener.onOffsetChanged(0);
                                }
                            }
                            rootView.requestLayout();
                        }
                        if (FocusController.this.canvasView != null)
                        {
                            final CanvasView view = FocusController.this.canvasView;
                            if (width < 0 || height < 0)
                            {
                                throw new IllegalArgumentException("Size cannot be negative.");
                            }
                            // Gets the same content size as glRootView, so the canvas overlay
                            // keeps the preview's aspect ratio.
                            view.ratioWidth = width;
                            view.ratioHeight = height;
                            final double contentWidth = view.ratioWidth;
                            final double contentHeight = view.ratioHeight;
                            view.aspectRatio = contentWidth / contentHeight;
                            view.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
                            view.requestLayout();
                            // First point at which the canvas view is shown, after its ratio is
                            // known.
                            FocusController.this.canvasView.setVisibility(View.VISIBLE);
                        }
                        if (FocusController.this.readyListener != null && FocusController.this.glRootView != null)
                        {
                            FocusController.this.glRootView.getWidth();
                            FocusController.this.glRootView.getHeight();
                        }
                    }
                });
            }
        };
        
        this.scaleDetector = new ScaleGestureDetector(this.activity, new ScaleGestureDetector.OnScaleGestureListener()
        {
            @Override
            public final boolean onScale(final ScaleGestureDetector scaleGestureDetector)
            {
                // Scale factor is relative to the last event, so scaleFactor - 1 is the zoom step:
                // a factor of 1.05 asks adjustZoom for +0.05 and 0.95 for -0.05.
                final float scaleFactor = scaleGestureDetector.getScaleFactor();
                FocusController.this.isPinching = true;
                FocusController.this.camera.adjustZoom(scaleFactor - 1.0f);
                // Shows the new ratio read back through getZoomRatio, so the text reflects what
                // the camera applied rather than the raw gesture.
                FocusController.this.activity.showMessage("x " + ClickUtil.formatZoom(FocusController.this.getZoomRatio()), 20);
                FocusController.isScaling = true;
                return true;
            }
            
            @Override
            public final boolean onScaleBegin(final ScaleGestureDetector scaleGestureDetector)
            {
                FocusController.isScaling = true;
                return true;
            }
            
            @Override
            public final void onScaleEnd(final ScaleGestureDetector scaleGestureDetector)
            {
            }
        });
        // The renderer shares the same CameraPreview and is also handed the surface view it draws
        // into.
        this.renderer = new GLRender(this.activity, this.camera);
        this.renderer.glSurfaceView = this.glRootView;
        if (this.glRootView != null)
        {
            this.glRootView.setRenderer(this.renderer);
            // Render mode 0 is RENDERMODE_WHEN_DIRTY: frames are drawn only when the render
            // listener above calls requestRender.
            this.glRootView.setRenderMode(0);
            this.glRootView.setClickable(false);
            if (Build.VERSION.SDK_INT >= 11)
            {
                // Keeps the GL context across pause and resume on API 11 and above, where the call
                // exists.
                this.glRootView.setPreserveEGLContextOnPause(true);
            }
            this.glRootView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public final boolean onTouch(final View view, final MotionEvent motionEvent)
                {
                    // Every event goes to the scale detector first, so a pinch is tracked even
                    // when an overlay consumes the same event.
                    if (FocusController.this.scaleDetector != null)
                    {
                        FocusController.this.scaleDetector.onTouchEvent(motionEvent);
                    }
                    // true 表示事件未被局部对焦图消费
                    boolean b;
                    if (FocusController.this.activity != null)
                    {
                        if (FocusController.this.activity.isTiltShiftOn())
                        {
                            // While capturing, or with the more panel open, the round overlay
                            // ignores the touch and the event goes on to swipe and tap handling.
                            if (FocusController.this.activity.isCapturing || FocusController.this.activity.isMoreSelected())
                            {
                                b = true;
                            }
                            else
                            {
                                final LayoutSizeListener round = FocusController.this.roundFocusController;
                                switch (motionEvent.getActionMasked())
                                {
                                    case MotionEvent.ACTION_DOWN:
                                        // Down always refreshes lastTouch, even for a second
                                        // finger, so later moves are measured from the newest
                                        // finger.
                                        round.lastTouch.x = motionEvent.getX();
                                        round.lastTouch.y = motionEvent.getY();
                                        if (motionEvent.getPointerCount() == 1)
                                        {
                                            round.moved = false;
                                            round.downTime = System.currentTimeMillis();
                                            // hitCorner returns 0 when no corner is touched; the
                                            // corner cases below show 1 to 4 as top-left,
                                            // top-right, bottom-left and bottom-right around the
                                            // circle.
                                            if (round.hitCorner(motionEvent) != 0)
                                            {
                                                round.resizing = true;
                                                round.resizeCorner = round.hitCorner(motionEvent);
                                                round.resizeLastX = motionEvent.getX();
                                                round.resizeLastY = motionEvent.getY();
                                            }
                                        }
                                        b = true;
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        // Releasing always ends a resize, whether or not it is the
                                        // last finger.
                                        if (round.resizing)
                                        {
                                            round.resizing = false;
                                        }
                                        if (motionEvent.getPointerCount() == 1)
                                        {
                                            // A release without any drag recentres the circle on
                                            // the tap point and leaves the event unconsumed, so it
                                            // can still become a tap.
                                            if (!round.moved)
                                            {
                                                round.center.x = motionEvent.getX();
                                                round.center.y = motionEvent.getY();
                                                round.playAnimation(round.roundView, round.alphaInAnim, 4);
                                            }
                                            else if (round.roundView.getVisibility() == View.VISIBLE)
                                            {
                                                // A release after dragging a visible circle settles
                                                // it and consumes the event, so no tap or swipe
                                                // follows the drag.
                                                round.playAnimation(round.roundView, round.photoAlphaInAnim, 1);
                                                round.update();
                                                b = false;
                                                break;
                                            }
                                        }
                                        b = true;
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                    {
                                        // The -1 sentinel is set when a second finger lifts; the
                                        // next move only re-seeds lastTouch so the circle does not
                                        // jump by the distance between the two fingers.
                                        if (round.lastTouch.x == -1.0F && round.lastTouch.y == -1.0F)
                                        {
                                            round.lastTouch.x = motionEvent.getX();
                                            round.lastTouch.y = motionEvent.getY();
                                            b = true;
                                            break;
                                        }
                                        if (motionEvent.getPointerCount() == 1)
                                        {
                                            round.currentTouch.x = motionEvent.getX();
                                            round.currentTouch.y = motionEvent.getY();
                                            // Resizing takes priority over moving; a drag that
                                            // started on a corner changes only the radius.
                                            if (round.resizing)
                                            {
                                                if (!round.moved)
                                                {
                                                    round.moved = true;
                                                    round.playAnimation(round.roundView, round.photoAlphaInAnim, 2);
                                                }
                                                final float centerX = round.center.x;
                                                final float centerY = round.center.y;
                                                float cornerX = round.center.x;
                                                float cornerY = round.center.y;
                                                // The dragged corner sits on the square around the
                                                // circle, one radius from the centre on each axis.
                                                if (round.resizeCorner == 1)
                                                {
                                                    cornerX = round.center.x - round.radius;
                                                    cornerY = round.center.y - round.radius;
                                                }
                                                else if (round.resizeCorner == 2)
                                                {
                                                    cornerX = round.center.x + round.radius;
                                                    cornerY = round.center.y - round.radius;
                                                }
                                                else if (round.resizeCorner == 3)
                                                {
                                                    cornerX = round.center.x - round.radius;
                                                    cornerY = round.center.y + round.radius;
                                                }
                                                else if (round.resizeCorner == 4)
                                                {
                                                    cornerX = round.center.x + round.radius;
                                                    cornerY = round.center.y + round.radius;
                                                }
                                                // 按拖动后角点到圆心的距离比例缩放半径
                                                final float dx = round.currentTouch.x - round.resizeLastX;
                                                final float dy = round.currentTouch.y - round.resizeLastY;
                                                final float oldX = cornerX - centerX;
                                                final float oldY = cornerY - centerY;
                                                final float newX = dx + cornerX - centerX;
                                                final float newY = dy + cornerY - centerY;
                                                final float oldDistance = (float) Math.sqrt(oldX * oldX + oldY * oldY);
                                                // Example: radius 100 and corner 4 gives an old
                                                // offset of (100, 100), 141.4 long; a drag of (50,
                                                // 50) gives (150, 150), 212.1 long, so scale is 1.5
                                                // and the radius becomes 150.
                                                final float scale = (float) Math.sqrt(newX * newX + newY * newY) / oldDistance;
                                                round.radius *= scale;
                                                // The radius cannot shrink below 40 pixels, however
                                                // far the corner is dragged inward.
                                                round.radius = Math.max(round.radius, 40.0F);
                                                round.update();
                                                // The resize anchor moves with the finger, so each
                                                // move applies only the step since the previous
                                                // event.
                                                round.resizeLastX = round.currentTouch.x;
                                                round.resizeLastY = round.currentTouch.y;
                                                b = false;
                                                break;
                                            }
                                            // A move only counts when both axes changed and more
                                            // than 100 ms have passed since the down, which keeps
                                            // a short tap from nudging the circle.
                                            if (Math.abs(round.currentTouch.x - round.lastTouch.x) > 1e-08
                                                    && Math.abs(round.currentTouch.y - round.lastTouch.y) > 1e-08
                                                    && System.currentTimeMillis() - round.downTime > 100L)
                                            {
                                                if (!round.moved)
                                                {
                                                    round.moved = true;
                                                    if (round.roundView.getVisibility() == View.VISIBLE)
                                                    {
                                                        round.playAnimation(round.roundView, round.photoAlphaInAnim, 2);
                                                    }
                                                }
                                                if (round.roundView.getVisibility() == View.VISIBLE)
                                                {
                                                    // The circle follows the finger by the step since
                                                    // the last event and the event is consumed; a hidden
                                                    // circle is not moved and the event passes through.
                                                    round.center.x += round.currentTouch.x - round.lastTouch.x;
                                                    round.center.y += round.currentTouch.y - round.lastTouch.y;
                                                    round.lastTouch.x = round.currentTouch.x;
                                                    round.lastTouch.y = round.currentTouch.y;
                                                    round.update();
                                                    b = false;
                                                    break;
                                                }
                                            }
                                        }
                                        b = true;
                                        break;
                                    }
                                    case MotionEvent.ACTION_POINTER_UP:
                                        // Sets the sentinel checked at the start of ACTION_MOVE.
                                        round.lastTouch.x = -1.0F;
                                        round.lastTouch.y = -1.0F;
                                        b = true;
                                        break;
                                    default:
                                        b = true;
                                        break;
                                }
                            }
                        }
                        else if (!FocusController.this.activity.isTiltLineShift() || FocusController.this.activity.isCapturing || FocusController.this.activity.isMoreSelected())
                        {
                            b = true;
                        }
                        else
                        {
                            final LayoutChangeListener line = FocusController.this.lineFocusController;
                            final int actionMasked = motionEvent.getActionMasked();
                            if (actionMasked == MotionEvent.ACTION_POINTER_UP)
                            {
                                line.lastTouch.x = -1.0F;
                                line.lastTouch.y = -1.0F;
                                b = true;
                            }
                            else
                            {
                                switch (actionMasked)
                                {
                                    case MotionEvent.ACTION_DOWN:
                                        line.lastTouch.x = motionEvent.getX();
                                        line.lastTouch.y = motionEvent.getY();
                                        if (motionEvent.getPointerCount() == 1)
                                        {
                                            // The down point is kept separately from lastTouch,
                                            // because ACTION_UP measures the whole drag against
                                            // it.
                                            line.downX = motionEvent.getX();
                                            line.downY = motionEvent.getY();
                                            line.moved = false;
                                            line.downTime = System.currentTimeMillis();
                                            // hitEdge returns 0 when no edge is touched; the edge
                                            // cases below treat 1 as the top and 2 as the bottom
                                            // edge of the band.
                                            if (line.hitEdge(motionEvent) != 0)
                                            {
                                                line.resizing = true;
                                                line.resizeEdge = line.hitEdge(motionEvent);
                                                line.resizeLastX = motionEvent.getX();
                                                line.resizeLastY = motionEvent.getY();
                                            }
                                        }
                                        b = true;
                                        break;
                                    case MotionEvent.ACTION_UP:
                                    {
                                        if (line.resizing)
                                        {
                                            line.resizing = false;
                                        }
                                        if (motionEvent.getPointerCount() == 1)
                                        {
                                            final float upX = motionEvent.getX();
                                            final float upY = motionEvent.getY();
                                            final float distanceX = Math.abs(upX - line.downX);
                                            final float distanceY = Math.abs(upY - line.downY);
                                            // A release without any drag only replays the fade and
                                            // leaves the event unconsumed.
                                            if (!line.moved)
                                            {
                                                line.playAnimation(line.lineView, line.alphaInLineAnim, 1);
                                            }
                                            else
                                            {
                                                // After a drag, a release more than 20 pixels from
                                                // the down point on either axis is consumed with no
                                                // further change; a small net drag recentres the
                                                // band below the release point.
                                                if (!(distanceX < 20.0F) || !(distanceY < 20.0F))
                                                {
                                                    b = false;
                                                    break;
                                                }
                                                line.center.x = upX;
                                                // The band centre is put half a band below the
                                                // release point, so the band's top edge sits at the
                                                // finger.
                                                line.center.y = upY + line.bandHeight / 2.0F;
                                                line.playAnimation(line.lineView, line.alphaInLineAnim, 1);
                                                line.update();
                                            }
                                        }
                                        b = true;
                                        break;
                                    }
                                    case MotionEvent.ACTION_MOVE:
                                    {
                                        // The -1 sentinel set when a second finger lifts: this
                                        // move only re-seeds lastTouch so the band does not jump.
                                        if (line.lastTouch.x == -1.0F && line.lastTouch.y == -1.0F)
                                        {
                                            line.lastTouch.x = motionEvent.getX();
                                            line.lastTouch.y = motionEvent.getY();
                                            b = true;
                                            break;
                                        }
                                        if (motionEvent.getPointerCount() == 1)
                                        {
                                            line.currentTouch.x = motionEvent.getX();
                                            line.currentTouch.y = motionEvent.getY();
                                            if (line.resizing)
                                            {
                                                if (!line.moved)
                                                {
                                                    line.moved = true;
                                                    line.playAnimation(line.lineView, line.lineAlphaInAnim, 2);
                                                }
                                                // Edge 1 is half a band above the centre and edge 2
                                                // half a band below; any other value leaves the edge
                                                // on the centre.
                                                final float centerY = line.center.y;
                                                float edgeY = line.center.y;
                                                if (line.resizeEdge == 1)
                                                {
                                                    edgeY = line.center.y - line.bandHeight / 2.0F;
                                                }
                                                else if (line.resizeEdge == 2)
                                                {
                                                    final float currentCenterY = line.center.y;
                                                    edgeY = line.bandHeight / 2.0F + currentCenterY;
                                                }
                                                // 拖动边缘离中心更远则加宽，更近则收窄
                                                final float newEdgeY = line.currentTouch.y - line.resizeLastY + edgeY;
                                                final float oldOffset = edgeY - centerY;
                                                final float newOffset = newEdgeY - centerY;
                                                // The band changes by twice the half-step, that is
                                                // by the full change of the edge's distance from the
                                                // centre: height 400 with the bottom edge 200 below
                                                // the centre, dragged 30 down, gives a new distance
                                                // of 230 and a height of 430.
                                                final float delta = (newOffset - oldOffset) / 2.0F;
                                                final float step = (float) Math.sqrt(delta * delta);
                                                final double newSquared = newOffset * newOffset;
                                                final double newLength = Math.sqrt(newSquared);
                                                final double oldSquared = oldOffset * oldOffset;
                                                if (newLength > Math.sqrt(oldSquared))
                                                {
                                                    line.bandHeight += step * 2.0F;
                                                }
                                                else if (Math.sqrt(newSquared) < Math.sqrt(oldSquared))
                                                {
                                                    line.bandHeight -= step * 2.0F;
                                                }
                                                // Clamped to between 20% and 60% of the view height,
                                                // e.g. 400 to 1200 pixels for a 2000-pixel view.
                                                line.bandHeight = Math.max(line.bandHeight, line.viewHeight * 0.2F);
                                                line.bandHeight = Math.min(line.bandHeight, line.viewHeight * 0.6F);
                                                line.update();
                                                line.resizeLastX = line.currentTouch.x;
                                                line.resizeLastY = line.currentTouch.y;
                                                b = false;
                                                break;
                                            }
                                            // Moving starts once the finger is more than 5 pixels
                                            // above or below the band centre, measured against the
                                            // centre rather than the down point.
                                            if (Math.abs(line.currentTouch.y - line.center.y) > 5.0F)
                                            {
                                                if (!line.moved)
                                                {
                                                    line.moved = true;
                                                    line.playAnimation(line.lineView, line.alphaInLineAnim, 2);
                                                }
                                                line.currentTouch.x = motionEvent.getX();
                                                line.currentTouch.y = motionEvent.getY();
                                                // The band follows the finger by the step since the
                                                // last event, on both axes.
                                                line.center.x += line.currentTouch.x - line.lastTouch.x;
                                                line.center.y += line.currentTouch.y - line.lastTouch.y;
                                                line.lastTouch.x = line.currentTouch.x;
                                                line.lastTouch.y = line.currentTouch.y;
                                                line.update();
                                                b = false;
                                                break;
                                            }
                                        }
                                        b = true;
                                        break;
                                    }
                                    default:
                                        b = true;
                                        break;
                                }
                            }
                        }
                    }
                    else
                    {
                        b = true;
                    }
                    // Only events no overlay consumed reach the swipe and tap checks.
                    if (b)
                    {
                        // getAction() of 1 is ACTION_UP; any other unconsumed event returns true
                        // here, after updating the down point.
                        if (motionEvent.getAction() != 1)
                        {
                            // A first-finger down starts a new gesture; during a pinch the down
                            // point follows every event so that lifting the fingers is not read as
                            // a swipe.
                            if (motionEvent.getAction() == 0 && motionEvent.getPointerCount() == 1 && motionEvent.getAction() == 0)
                            {
                                FocusController.this.touchDownX = motionEvent.getX();
                                FocusController.this.touchDownY = motionEvent.getY();
                            }
                            if (FocusController.this.isPinching)
                            {
                                FocusController.this.touchDownX = motionEvent.getX();
                                FocusController.this.touchDownY = motionEvent.getY();
                            }
                            return true;
                        }
                        final float x = motionEvent.getX();
                        final float y = motionEvent.getY();
                        final float n = x - FocusController.this.touchDownX;
                        final float n2 = y - FocusController.this.touchDownY;
                        final float n3 = n * n + n2 * n2;
                        // The thresholds scale with screen density: at density 2 the unit is 62
                        // pixels, a vertical swipe needs more than 248.5, a horizontal one more
                        // than 186.5, and the tap slop is 62.5.
                        final float unit = CameraApplication.getInstance().getResources().getDisplayMetrics().density * 31.0f;
                        final float n4 = unit + 0.5f;
                        final float n5 = 4.0f * unit + 0.5f;
                        final float n6 = unit * 3.0f + 0.5f;
                        // Vertical swipes are checked first, so a diagonal drag long enough for
                        // both directions is reported as up or down.
                        if (n2 > 0.0f)
                        {
                            if (n2 > n5)
                            {
                                if (FocusController.this.swipeListener != null)
                                {
                                    FocusController.this.swipeListener.onSwipeDown();
                                }
                                return true;
                            }
                        }
                        else if (-n2 > n5)
                        {
                            if (FocusController.this.swipeListener != null)
                            {
                                FocusController.this.swipeListener.onSwipeUp();
                            }
                            return true;
                        }
                        if (n > 0.0f)
                        {
                            if (n > n6)
                            {
                                if (FocusController.this.swipeListener != null)
                                {
                                    FocusController.this.swipeListener.onSwipeRight();
                                }
                                return true;
                            }
                        }
                        else if (-n > n6)
                        {
                            if (FocusController.this.swipeListener != null)
                            {
                                FocusController.this.swipeListener.onSwipeLeft();
                            }
                            return true;
                        }
                        // A release that moved beyond the tap slop but was no swipe is consumed,
                        // so a short drag does not trigger a tap.
                        if (n3 > n4 * n4)
                        {
                            return true;
                        }
                    }
                    // Only after a release that passed the swipe checks, or an event an overlay
                    // consumed, does the pinch flag clear.
                    if (FocusController.this.isPinching)
                    {
                        FocusController.this.isPinching = false;
                    }
                    // Tap handling and the tilt-shift push below run only on the release, with no
                    // active pinch and a tap listener set.
                    if (FocusController.this.scaleDetector != null && !FocusController.this.scaleDetector.isInProgress() && FocusController.this.touchListener != null && motionEvent.getAction() == 1)
                    {
                        if (FocusController.this.activity != null)
                        {
                            if (FocusController.this.activity.isTiltShiftOn())
                            {
                                // The overlay geometry is turned into fractions for the renderer;
                                // view Y grows downward, so it is flipped and a centre at the top
                                // edge becomes 1.0. Example: centre (540, 480) with radius 216 on
                                // a 1080 by 1920 view gives centre (0.5, 0.75) and radius 0.2.
                                final float x2 = FocusController.this.roundFocusController.center.x;
                                final float y2 = FocusController.this.roundFocusController.center.y;
                                final float radius = FocusController.this.roundFocusController.radius;
                                final GLRender renderer = FocusController.this.renderer;
                                final float n14 = radius / renderer.viewWidth;
                                final float n15 = x2 / renderer.viewWidth;
                                final float n16 = y2 / renderer.viewHeight;
                                renderer.tiltCenterX = n15;
                                renderer.tiltCenterY = 1.0f - n16;
                                renderer.tiltRadius = n14;
                                renderer.tiltShiftFilter.setCenter(renderer.tiltCenterX, renderer.tiltCenterY);
                                renderer.tiltShiftFilter.blurRadius = renderer.tiltRadius;
                            }
                            else if (FocusController.this.activity.isTiltLineShift())
                            {
                                final float x3 = FocusController.this.lineFocusController.center.x;
                                final float y3 = FocusController.this.lineFocusController.center.y;
                                final float d = FocusController.this.lineFocusController.bandHeight;
                                final GLRender renderer2 = FocusController.this.renderer;
                                // The band height is a fraction of the view height, e.g. 800 of
                                // 2000 pixels gives a focus width of 0.4, while the centre is
                                // mapped and flipped as for the round overlay.
                                final float n17 = d / renderer2.viewHeight;
                                final float n18 = x3 / renderer2.viewWidth;
                                final float n19 = y3 / renderer2.viewHeight;
                                renderer2.tiltCenterX = n18;
                                renderer2.tiltCenterY = 1.0f - n19;
                                renderer2.lineTiltRadius = n17;
                                renderer2.lineTiltShiftFilter.setFocusPoint(renderer2.tiltCenterX, renderer2.tiltCenterY);
                                renderer2.lineTiltShiftFilter.focusWidth = renderer2.lineTiltRadius;
                            }
                        }
                        // A release consumed by an overlay ends here, after the renderer has been
                        // given the new geometry.
                        if (!b)
                        {
                            return true;
                        }
                        // A tap while the scale flag is still set is swallowed, and the 200 ms
                        // clear timer starts over.
                        if (FocusController.isScaling)
                        {
                            FocusController.this.scaleResetHandler.removeMessages(0);
                            FocusController.this.scaleResetHandler.sendEmptyMessageDelayed(0, 200L);
                            return true;
                        }
                        // Reached only for a plain tap: an unconsumed release within the slop,
                        // outside a pinch.
                        FocusController.this.touchListener.onTap(motionEvent);
                    }
                    // Events that reach the end report unhandled for a single finger and handled
                    // for several.
                    return motionEvent.getPointerCount() != 1;
                }
            });
            this.glRootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(final View view)
                {
                    if (FocusController.this.scaleDetector.isInProgress())
                    {
                        return;
                    }
                    if (FocusController.this.touchListener != null)
                    {
                        final TouchListener listener = FocusController.this.touchListener;
                    }
                }
            });
            this.glRootView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public final boolean onLongClick(final View view)
                {
                    if (FocusController.this.scaleDetector.isInProgress())
                    {
                        return true;
                    }
                    if (FocusController.this.touchListener != null)
                    {
                        final TouchListener listener = FocusController.this.touchListener;
                    }
                    return true;
                }
            });
        }
        
        try {
            // Gives the camera the renderer so both share the GL side of the preview.
            this.camera.glRender = this.renderer;
        }
        catch (Exception ex) {}
        try {
            int display;
            int screen;
            // Screen size comes from the blankj ScreenUtils first, and the app's own ScreenUtils
            // is the fallback.
            try {
                display = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
                screen = com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
            }
            catch (Exception ex2) {
                try {
                    display = ScreenUtils.getScreenWidth();
                    screen = ScreenUtils.getScreenHeight();
                }
                catch (Exception ex4) {
                    // If neither source gives a size, the constructor ends here without the round
                    // and line overlay controllers.
                    return;
                }
            }
            try {
                // Gravity 17 is CENTER, so the full-screen overlay views are centred in the
                // preview container.
                final FrameLayout.LayoutParams takeCamera = new FrameLayout.LayoutParams(display, screen);
                takeCamera.gravity = 17;
                final RoundView mRoundView = new RoundView(this.activity, display, screen);
                // Starts hidden; setRoundFocusVisibility shows it when the round tilt-shift mode
                // is turned on.
                mRoundView.setVisibility(View.GONE);
                mRoundView.setLayoutParams(takeCamera);
                this.previewContainer.addView(mRoundView);
                this.roundFocusController = new LayoutSizeListener(this.activity);
                final LayoutSizeListener round = this.roundFocusController;
                round.roundView = mRoundView;
                round.alphaInAnim = AnimationUtils.loadAnimation(round.context, R.anim.anim_alpha_in);
                round.photoAlphaOutAnim = AnimationUtils.loadAnimation(round.context, R.anim.anim_photo_alpha_out);
                round.photoAlphaInAnim = AnimationUtils.loadAnimation(round.context, R.anim.anim_photo_alpha_in);
                // Each animation is prepared through the controller's own setupAnimation before
                // use.
                round.setupAnimation(round.alphaInAnim);
                round.setupAnimation(round.photoAlphaOutAnim);
                round.setupAnimation(round.photoAlphaInAnim);
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(display, screen);
                layoutParams.gravity = 17;
                final LineView mLineView = new LineView(this.activity, display, screen);
                // Starts hidden; setLineFocusVisibility shows it when the line tilt-shift mode is
                // turned on.
                mLineView.setVisibility(View.GONE);
                mLineView.setLayoutParams(layoutParams);
                this.previewContainer.addView(mLineView);
                this.lineFocusController = new LayoutChangeListener(this.activity);
                final LayoutChangeListener line = this.lineFocusController;
                line.lineView = mLineView;
                line.lineAlphaInAnim = AnimationUtils.loadAnimation(line.context, R.anim.line_alpha_in);
                line.alphaInLineAnim = AnimationUtils.loadAnimation(line.context, R.anim.alpha_in_line);
                line.lineAlphaOutAnim = AnimationUtils.loadAnimation(line.context, R.anim.line_alpha_out);
                line.setupAnimation(line.lineAlphaInAnim);
                line.setupAnimation(line.alphaInLineAnim);
                line.setupAnimation(line.lineAlphaOutAnim);
            }
            catch (Exception ex3) {}
        }
        catch (OutOfMemoryError error) {}
    }
    
    /**
     * Maps driver focus coordinates, which run from -1000 to 1000 on both axes, onto view pixels:
     * mirror Y when the renderer flips, rotate by the display rotation, scale by size over 2000,
     * then move the origin to the view centre. Example with no flip or rotation on a 1080 by 1920
     * view: (1000, 1000) becomes (1080, 1920) and (0, 0) becomes (540, 960).
     */
    public final void updateFocusMatrix()
    {
        this.focusMatrix.reset();
        final Matrix focusMatrix = this.focusMatrix;
        float n;
        if (this.renderer.flipX)
        {
            n = -1.0f;
        }
        else
        {
            n = 1.0f;
        }
        focusMatrix.setScale(1.0f, n);
        this.focusMatrix.postRotate(this.camera.displayRotation);
        if (this.glRootView != null)
        {
            // Scale and translate are skipped with no surface view, which leaves only the flip and
            // rotation.
            this.focusMatrix.postScale(this.glRootView.getWidth() / 2000.0f, this.glRootView.getHeight() / 2000.0f);
            this.focusMatrix.postTranslate(this.glRootView.getWidth() / 2f, this.glRootView.getHeight() / 2f);
        }
    }
    
    /**
     * Acts only when isAutoFocusMode: restarts face detection and drops the stored face snapshot.
     */
    public final void release()
    {
        if (this.isAutoFocusMode)
        {
            this.camera.startFaceDetection();
            FocusController.lastSupportedSizes = null;
        }
    }
    
    /**
     * Starts a touch focus cycle whose result arrives later through requestFocus; with no camera
     * it does nothing.
     */
    public final void startAutoFocus()
    {
        if (this.camera == null)
        {
            return;
        }
        
        // Drops a queued restore first, so the previous cycle cannot switch the mode back while
        // this one runs.
        cancelPendingFocus();
        
        // A camera in continuous mode is switched to auto for this cycle, and focusLocked tells
        // the delayed restore in requestFocus that it may switch back.
        if (this.camera.isContinuousFocus() && isFocusModeSupported("focus_mode_auto"))
        {
            this.camera.setFocusMode("focus_mode_auto");
            this.focusLocked = true;
        }
        
        if (this.camera.isAutoFocusMode())
        {
            // State 0 marks focusing in progress; the result time is cleared until the callback
            // arrives.
            this.focusState = 0;
            this.focusStartTime = -1L;
            this.autoFocusTime = System.currentTimeMillis();
            // Any running focus is cancelled before the new autoFocus request is made.
            this.camera.cancelFocus();
            this.camera.autoFocus(new Camera.AutoFocusCallback()
            {
                @Override
                public final void onAutoFocus(final boolean b, final Camera camera)
                {
                    // A real result, not a reset, so requestFocus records success or failure and
                    // may queue the mode restore.
                    FocusController.this.requestFocus(b, false);
                }
            });
        }
        else if (this.hasFocusArea)
        {
            // With no auto focus but a focus area set, the state jumps straight to 1 with the
            // current time as the result time.
            this.focusState = 1;
            this.focusStartTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Returns -1 until startAutoFocus has started a driver focus cycle; afterwards the
     * milliseconds since the latest start.
     */
    public final long getFocusElapsedTime()
    {
        if (this.autoFocusTime != -1L)
        {
            return System.currentTimeMillis() - this.autoFocusTime;
        }
        return -1L;
    }
    
    public final boolean isFocusPending()
    {
        return this.focusState == 1;
    }
    
    public final boolean isFocusLocked()
    {
        return this.focusState == 2;
    }
    
    public final boolean isFocusSucceeded()
    {
        return this.focusState == 0;
    }
    
    /**
     * Removes a queued restore from mainHandler and clears the reference; with nothing queued it
     * does nothing.
     */
    private void cancelPendingFocus()
    {
        if (this.focusRunnable != null)
        {
            this.mainHandler.removeCallbacks(this.focusRunnable);
            this.focusRunnable = null;
        }
    }
    
    /**
     * Sets up the renderer's encoders for a new video; on failure it posts stopRecording instead
     * of throwing.
     */
    public final void startRecording()
    {
        // Returns before any setup or broadcast when this check on the package name holds.
        if (TextureUtils.isFeatureSupported(AppUtils.getAppPackageName())) {
            return;
        }
        // Recording start time, read elsewhere for the elapsed time.
        lastActionTime = System.currentTimeMillis();
        if (renderer != null)
        {
            GLRender glRenderer = renderer;
            try
            {
                if (glRenderer.activity != null)
                {
                    // The file goes into the activity's chosen save folder; without an activity it
                    // goes under DCIM, into a Camera folder when AppHelper's device check matches,
                    // or else into a fixed app folder.
                    glRenderer.recordedFilePath = CameraUtil.getSaveDirectory(glRenderer.activity.cameraHelper2.getSaveFolder()).getAbsolutePath()
                            + File.separator + FileNames.newVideoFileName();
                }
                else if (AppHelper.isXiaomiDevice())
                {
                    glRenderer.recordedFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator
                            + "Camera" + File.separator + FileNames.newVideoFileName();
                }
                else
                {
                    glRenderer.recordedFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator
                            + "Wow Camera" + File.separator + FileNames.newVideoFileName();
                }
                // Encoders are created only with an activity; without one only the file path is
                // set.
                if (glRenderer.activity != null)
                {
                    CameraPreviewActivity previewActivity = glRenderer.activity;
                    if (previewActivity.switchCameraButton != null) {
                        previewActivity.switchCameraButton.setVisibility(View.GONE);
                    }
                    if (previewActivity.moreButton != null) {
                        previewActivity.moreButton.setVisibility(View.INVISIBLE);
                    }
                    if (previewActivity.homepageButton != null) {
                        previewActivity.homepageButton.setVisibility(View.GONE);
                    }
                    // The overlay layout is hidden only when neither purchase preference is set.
                    if (!PreferenceManager.getDefaultSharedPreferences(previewActivity).getBoolean("is_remove_ad", false) &&
                            !PreferenceManager.getDefaultSharedPreferences(previewActivity).getBoolean("is_prime_month", false) && previewActivity.overlayLayout != null) {
                        previewActivity.overlayLayout.setVisibility(View.GONE);
                    }
                    if (previewActivity.dualCamera) {
                        if (previewActivity.shutterButton != null) {
                            previewActivity.shutterButton.setVisibility(View.INVISIBLE);
                        }
                    } else if (previewActivity.cameraSwitchButton != null) {
                        previewActivity.cameraSwitchButton.setVisibility(View.INVISIBLE);
                    }
                    previewActivity.disableMoreButton();
                    // The rotation offset becomes the muxer's orientation hint, which players use
                    // to rotate the stored frames.
                    int orientation = glRenderer.activity.cameraOverlay.rotationOffset;
                    // From API 29 on, the recorder writes the private temp file instead of the file
                    // path.
                    if (Build.VERSION.SDK_INT >= 29) {
                        glRenderer.frameSource = new FrameSource(glRenderer.tempVideoPath);
                    } else {
                        glRenderer.frameSource = new FrameSource(glRenderer.recordedFilePath);
                    }
                    FrameSource muxerSource = glRenderer.frameSource;
                    muxerSource.orientation = orientation;
                    muxerSource.muxer.setOrientationHint(muxerSource.orientation);
                    // The video and audio parts are created on the shared frame source; the checks
                    // below then find the encoders through that source.
                    new RenderFrame(glRenderer.frameSource, glRenderer.renderListener, glRenderer.flipX);
                    new AudioEncoder(glRenderer.frameSource, glRenderer.renderListener);
                    FrameSource source = glRenderer.frameSource;
                    // Both encoders are prepared before either starts, so a prepare failure stops
                    // setup before any encoder is running.
                    if (source.videoEncoder != null) {
                        source.videoEncoder.prepare();
                    }
                    if (source.audioEncoder != null) {
                        source.audioEncoder.prepare();
                    }
                    FrameSource mSource = glRenderer.frameSource;
                    if (mSource.videoEncoder != null) {
                        mSource.videoEncoder.start();
                    }
                    if (mSource.audioEncoder != null) {
                        mSource.audioEncoder.start();
                    }
                    // Pause controls are enabled only on builds where pausing a recording is
                    // supported.
                    if (!CameraApplication.isPauseUnsupported) {
                        LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(new Intent("enable_pause_record_video"));
                    }
                }
            }
            catch (Exception ex) {
                // A recorder that can't be set up is dropped and the recording is ended at once,
                // after the caller's own setup: the stop finds no frame source and reports the
                // failure.
                glRenderer.frameSource = null;
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        stopRecording();
                    }
                });
            }
        }
        // Sent whether or not the recorder was set up.
        LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(new Intent("stop_sleep_timer"));
        
        if (!CameraApplication.isPauseUnsupported) {
            return;
        }
    }
    
    /**
     * Turns to the other camera; the renderer reopens it on the same preview texture.
     */
    public final void switchCamera()
    {
        if (this.renderer != null)
        {
            this.renderer.switchCamera();
        }
    }
    
    /**
     * Ends the recording and returns the screen to its idle state; the same early return as
     * startRecording applies.
     */
    public final void stopRecording()
    {
        if (TextureUtils.isFeatureSupported(AppUtils.getAppPackageName())) {
            return;
        }
        // Clears the static flash flag and the shown duration before the renderer finishes the
        // file.
        CameraPreviewActivity.flashOn = false;
        this.recordingDuration = 0L;
        // The end broadcast goes out before finishRecording and the sleep-timer restart after it.
        LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(new Intent("end_record_video"));
        if (this.renderer != null)
        {
            this.renderer.finishRecording();
        }
        LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(new Intent("start_sleep_timer"));
    }
    
    /**
     * Records a focus result or, with the second argument true, resets to not focused, which is
     * how setFocusModeByName and toggleAeLock clear the state.
     */
    public final void requestFocus(final boolean b, final boolean b2)
    {
        if (b2)
        {
            this.focusState = 3;
        }
        else
        {
            // Success gives state 1, failure state 2, both stamped with the time the result
            // arrived.
            this.focusState = (b ? 1 : 2);
            this.focusStartTime = System.currentTimeMillis();
        }
        // Only a camera currently in auto mode gets the restore task, as set by startAutoFocus for
        // a continuous camera.
        if (this.getCurrentFocusMode() != null && this.camera.getFocusModeName().equals("focus_mode_auto"))
        {
            // 3 秒后恢复触摸对焦前的对焦模式
            this.focusRunnable = new Runnable()
            {
                @Override
                public final void run()
                {
                    FocusController.this.focusRunnable = null;
                    final String currentFocusMode = FocusController.this.getCurrentFocusMode();
                    // The restore runs only if the camera still differs from the selected mode,
                    // continuous picture focus exists, and startAutoFocus switched modes;
                    // focusLocked is cleared first so it runs once per switch.
                    if (FocusController.this.camera != null && currentFocusMode != null && !FocusController.this.camera.getFocusModeName().equals(currentFocusMode) && FocusController.this.isFocusModeSupported("focus_mode_continuous_picture") && FocusController.this.focusLocked)
                    {
                        FocusController.this.focusLocked = false;
                        FocusController.this.camera.cancelFocus();
                        FocusController.this.focusState = 3;
                        try
                        {
                            // A driver that rejects the mode leaves the camera in auto focus
                            // rather than failing the posted task.
                            FocusController.this.camera.setFocusMode(currentFocusMode);
                        }
                        catch (RuntimeException ex) {}
                    }
                }
            };
            // The task is kept in focusRunnable so cancelPendingFocus can remove it before the 3
            // seconds run out.
            this.mainHandler.postDelayed(this.focusRunnable, 3000L);
        }
        // In auto focus mode the driver's focus is cancelled after each real result, so the next
        // tap starts fresh.
        if (this.isAutoFocusMode && !b2 && this.camera != null)
        {
            this.camera.cancelFocus();
        }
    }
    
    /**
     * Cancels any queued restore, resets state and result time, and returns the indicator to its
     * idle look.
     */
    public final void clearFocus()
    {
        cancelPendingFocus();
        this.focusStartTime = -1L;
        this.focusState = 3;
        if (this.isFocusing)
        {
            this.isFocusing = false;
            this.focusIndicator.startFocus(false);
        }
        this.focusIndicator.resetFocus();
    }
    
    /** Whether the camera offers the flash mode of this app name (flash_off, flash_torch ...). */
    public final boolean isSceneModeSupported(final String s)
    {
        return (this.supportedFlashModes != null && this.supportedFlashModes.indexOf(s) != -1);
    }
    
    /**
     * Rounds by format only when needed: 4000 by 3000 gives 12.0 and the label 12MP, while 1920 by
     * 1080 gives 2.0736 and 2.07MP, with the decimal sign of the default locale.
     */
    public static String getMegapixelLabel(final int width, final int height)
    {
        final float megapixels = width * height / 1E06F;
        final StringBuilder sb = new StringBuilder();
        final int whole = (int) megapixels;
        return sb.append(megapixels == whole ? Integer.toString(whole)
                : String.format(Locale.getDefault(), "%.2f", megapixels)).append("MP").toString();
    }
    
    /**
     * False when the list is not loaded yet, as well as when the mode is missing.
     */
    final boolean isFocusModeSupported(final String s)
    {
        return this.focusModes != null && this.focusModes.indexOf(s) != -1;
    }
    
    /**
     * Applies a focus mode, resetting focus state and clearing focus areas; the second argument
     * asks for an immediate auto focus.
     */
    private void setFocusModeByName(final String focusMode, final boolean b)
    {
        if (this.camera == null)
        {
            return;
        }
        this.camera.cancelFocus();
        // The reset can queue a restore task when the camera is in auto mode, so
        // cancelPendingFocus has to come after it to drop that task.
        this.requestFocus(false, true);
        this.cancelPendingFocus();
        this.focusLocked = false;
        this.camera.setFocusMode(focusMode);
        this.updateFocusMode();
        this.resetFocusMode();
        // The locked mode is never followed by an auto focus, even when one was asked for.
        if (b && !focusMode.equals("focus_mode_locked")) {
            this.startAutoFocus();
        }
    }
    
    /**
     * Returns true when the mode is in the list and was handed to setFocusModeIndex, which does
     * nothing if it is already selected.
     */
    public final boolean setFocusModeIfSupported(final String s, final boolean b, final boolean b2)
    {
        if (this.focusModes != null)
        {
            final int index = this.focusModes.indexOf(s);
            if (index != -1)
            {
                this.setFocusModeIndex(index, b, b2);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Choosing the index already selected does nothing, so the mode is not re-applied and no auto
     * focus starts.
     */
    public final void setFocusModeIndex(final int n, final boolean b, final boolean b2)
    {
        if (this.focusModes != null && n != this.focusModeIndex)
        {
            this.focusModeIndex = n;
            final String value = this.focusModes.get(this.focusModeIndex);
            if (!b)
            {
                this.getFocusModeLabel(value);
            }
            this.setFocusModeByName(value, b2);
        }
    }
    
    /**
     * Looks the mode up in the values array and returns the entry at the same position, so both
     * resource arrays must list their items in the same order; null when the mode is not listed.
     */
    private String getFocusModeLabel(final String s)
    {
        final String[] stringArray = this.activity.getResources().getStringArray(R.array.focus_mode_entries);
        final String[] stringArray2 = this.activity.getResources().getStringArray(R.array.focus_mode_values);
        for (int i = 0; i < stringArray2.length; ++i)
        {
            if (s.equals(stringArray2[i]))
            {
                return stringArray[i];
            }
        }
        return null;
    }
    
    /**
     * Stops the indicator's focusing look, then attaches a focus-move listener only for continuous
     * picture focus outside video mode; otherwise it removes the listener.
     */
    public final void updateFocusMode()
    {
        if (this.isFocusing)
        {
            this.isFocusing = false;
            this.focusIndicator.startFocus(false);
        }
        String value = null;
        if (this.focusModeIndex != -1)
        {
            value = this.focusModes.get(this.focusModeIndex);
        }
        if (this.camera != null && value != null && value.equals("focus_mode_continuous_picture") && !CameraPreviewActivity.isVideoMode())
        {
            this.camera.setAutoFocusMoveListener(new CameraPreview.AutoFocusMoveListener()
            {
                @Override
                public final void onAutoFocusMove(final boolean isFocusing)
                {
                    // Only a change of focusing state reaches the indicator, so repeated reports
                    // of the same state do not restart its animation.
                    if (isFocusing != FocusController.this.isFocusing)
                    {
                        FocusController.this.isFocusing = isFocusing;
                        if (FocusController.this.focusIndicator != null)
                        {
                            FocusController.this.focusIndicator.startFocus(isFocusing);
                        }
                    }
                }
            });
        }
        else if (this.camera != null)
        {
            this.camera.setAutoFocusMoveListener(null);
        }
    }
    
    /**
     * Returns null without a camera, without a loaded list, with no selection, or with an index
     * past the list's end.
     */
    public final String getCurrentFocusMode()
    {
        if (this.camera == null)
        {
            return null;
        }
        if (this.focusModes == null || this.focusModeIndex == -1 || this.focusModes.size() <= this.focusModeIndex)
        {
            return null;
        }
        return this.focusModes.get(this.focusModeIndex);
    }
    
    /**
     * Clears the focus areas on the camera, then marks none set and the state as not focused.
     */
    public final void resetFocusMode()
    {
        if (this.camera == null)
        {
            return;
        }
        this.camera.clearFocusAreas();
        this.hasFocusArea = false;
        this.focusState = 3;
    }
    
    public final Pair<Integer, Integer> getPreviewSize()
    {
        return new Pair<>(this.focusX, this.focusY);
    }
    
    /**
     * Flips the exposure lock when the camera supports it, resetting focus first; any exception
     * from the driver is swallowed.
     */
    public final void toggleAeLock()
    {
        if (this.camera == null)
        {
            return;
        }
        try
        {
            if (this.isAeLockSupported)
            {
                this.isAeLocked ^= true;
                this.camera.cancelFocus();
                this.requestFocus(false, true);
                final CameraPreview preview = this.camera;
                final boolean locked = this.isAeLocked;
                // The lock is written through the camera's parameters only when the camera is
                // open.
                if (preview.camera != null)
                {
                    final Camera.Parameters parameters = preview.camera.getParameters();
                    parameters.setAutoExposureLock(locked);
                    preview.camera.setParameters(parameters);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Zoom ratios are percentages indexed by the camera's zoom step, so 150 gives 1.5; a step past
     * the end of the list reads the last ratio, and without ratios or a camera the answer is 1.0.
     */
    public final float getZoomRatio()
    {
        if (this.zoomRatios == null)
        {
            return 1.0f;
        }
        if (this.camera != null)
        {
            final int zoomValue = this.camera.zoomValue;
            if (this.zoomRatios.size() > zoomValue)
            {
                return this.zoomRatios.get(zoomValue) / 100.0f;
            }
            return this.zoomRatios.get(this.zoomRatios.size() - 1) / 100.0f;
        }
        else
        {
            return 1.0f;
        }
    }
    
    /**
     * Turns the round tilt-shift effect on or off in the renderer and shows or hides the circle;
     * exceptions are swallowed.
     */
    public final void setRoundFocusVisibility(final boolean b)
    {
        try {
            if (b)
            {
                renderer.setTiltShift(true);
                final LayoutSizeListener roundFocusController = this.roundFocusController;
                // Halving is done in integer maths before conversion, so a 1080-pixel-wide screen
                // gives centre x 540 and radius 432, 40% of the width.
                final float n = ScreenUtils.getScreenWidth() / 2;
                final float n2 = ScreenUtils.getScreenHeight() / 2;
                final float n3 = ScreenUtils.getScreenWidth() * 0.4f;
                roundFocusController.center.x = n;
                roundFocusController.center.y = n2;
                roundFocusController.radius = n3;
                roundFocusController.roundView.setCircle(n, n2, n3);
                roundFocusController.roundView.invalidate();
                final LayoutSizeListener round = this.roundFocusController;
                round.playAnimation(round.roundView, round.photoAlphaInAnim, 1);
            }
            else
            {
                renderer.setTiltShift(false);
                final LayoutSizeListener roundFocusController2 = this.roundFocusController;
                // The animation is cleared before hiding, so a running fade cannot make the circle
                // visible again.
                roundFocusController2.roundView.clearAnimation();
                roundFocusController2.roundView.setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Turns the line tilt-shift effect on or off and shows or hides the band; exceptions are
     * swallowed.
     */
    public final void setLineFocusVisibility(final boolean b)
    {
        try {
        if (b)
        {
            renderer.setLineTiltShift(true);
            // Without a surface view the renderer effect is switched on but the band is not placed
            // or shown.
            if (this.glRootView != null)
            {
                final LayoutChangeListener lineFocusController = this.lineFocusController;
                final float n = this.glRootView.getWidth() / 2;
                final float n2 = this.glRootView.getHeight() / 2;
                // The band starts centred, 40% of the view height tall, e.g. 768 pixels for 1920.
                final float d = this.glRootView.getHeight() * 0.4f;
                lineFocusController.center.x = n;
                lineFocusController.center.y = n2;
                lineFocusController.bandHeight = d;
                lineFocusController.lineView.setLine(n2, d);
                lineFocusController.lineView.invalidate();
                final LayoutChangeListener line = this.lineFocusController;
                line.playAnimation(line.lineView, line.lineAlphaInAnim, 1);
            }
        }
        else
        {
            renderer.setLineTiltShift(false);
            final LayoutChangeListener lineFocusController2 = this.lineFocusController;
            lineFocusController2.lineView.clearAnimation();
            lineFocusController2.lineView.setVisibility(View.GONE);
        }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Passes the flag on to the mask view; before the view exists nothing happens.
     */
    public final void setCollageMode(final int collageFlag)
    {
        if (this.collageMaskView != null)
        {
            this.collageMaskView.setCollageFlag(collageFlag);
        }
    }
    
    /**
     * Near-standard ratios within 0.05 get fixed labels, so 1440 by 1080 gives 4:3; others are
     * reduced by their greatest common divisor, so 2340 by 1080 gives 13:6.
     */
    public static String getAspectRatioLabel(final int n, final int divisor)
    {
        final double width = n;
        final double height = divisor;
        final double ratio = width / height;
        if (Math.abs(ratio - 1.0) < 0.05) {
            return "1:1";
        }
        if (Math.abs(ratio - 1.3333333730697632) < 0.05) {
            return "4:3";
        }
        if (Math.abs(ratio - 1.7777777910232544) < 0.05) {
            return "16:9";
        }
        // 求最大公约数后约分
        int a = n;
        int n2 = divisor;
        // Euclid's algorithm: for 2340 and 1080 the remainders are 180 and then 0, leaving 180 in
        // a.
        while (n2 > 0) {
            final int n3 = a % n2;
            a = n2;
            n2 = n3;
        }
        int n4 = n;
        int n5 = divisor;
        // With a zero divisor the loop never runs and a stays n, giving n:0 reduced to 1:0; with
        // both zero a is 0 and the label is 0:0.
        if (a > 0) {
            n4 = n / a;
            n5 = divisor / a;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(n4);
        sb.append(":");
        sb.append(n5);
        return sb.toString();
    }
    
    /**
     * Implemented in the constructor to call requestRender on the surface view.
     */
    public interface RenderListener
    {
        void onRequestRender();
    }
    
    /**
     * Called by the camera with the content size; the constructor's version resizes the surface
     * and canvas views on the UI thread.
     */
    public interface SizeChangedListener
    {
        void onSizeChanged(int width, int height);
    }
    
    public interface TouchListener
    {
        void onTap(MotionEvent motionEvent);
    }
    
    /**
     * Directions come from the drag between down and release; vertical needs four density units
     * and horizontal three, and vertical is checked first.
     */
    public interface SwipeListener
    {
        void onSwipeUp();
        
        void onSwipeDown();
        
        void onSwipeLeft();
        
        void onSwipeRight();
    }
    
    public interface ReadyListener
    {
    }
    
    /**
     * Keeps a snapshot of the latest detected faces in the static lastSupportedSizes.
     */
    public static final class CameraSizesListener implements CameraPreview.FaceListener
    {
        @Override
        public final void onFacesDetected(final CameraPreview.FaceInfo[] array)
        {
            // A new array is filled on every call, so later changes to the caller's array do not
            // alter the stored snapshot; the face objects themselves are shared.
            FocusController.lastSupportedSizes = new CameraPreview.FaceInfo[array.length];
            System.arraycopy(array, 0, FocusController.lastSupportedSizes, 0, array.length);
        }
    }
}
