package com.velsarex.camera.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.media.MediaStoreUtils;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.PermissionUtils;
import com.image.singleselector.util.DensityUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.vision.OrientationTracker;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.base.common.loading.RotateLoading;
import com.velsarex.camera.main.preview.CameraPreview;
import com.velsarex.camera.main.ui.module.TakePhotoButton;
import com.velsarex.camera.main.util.CaptureHelper;
import com.velsarex.camera.main.util.ClickUtil;
import com.velsarex.camera.main.util.FileNames;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity
        implements SensorEventListener, View.OnClickListener, EffectFilter.CameraStateListener {
    /**
     * These fields are static, so they are shared by every instance and outlive any one activity.
     */
    public static float screenAspectRatio;
    public static float previewAspectRatio;
    public static String currentEffectId = "";
    static boolean cameraReady;
    public static boolean autoFocus = true;
    public long lastTouchTime;
    public boolean captureInProgress;
    public boolean isTimerMode;
    public View contentView;
    SeekBar exposureSeekBar;
    List<String> settingValues;
    boolean burstEnabled;
    String currentFilterName;
    public double previewRatio;
    FloatingCameraButton floatingCameraButton;
    ImageButton exposureLockButton;
    boolean mediaCodecSupported;
    public AnimatorSet bottomAnimator;
    public AnimatorSet animatorSet;
    protected OrientationTracker singleFilterList;
    RecyclerView emojiList;
    RecyclerView stickerList;
    RecyclerView beautyList;
    RecyclerView filterList;
    TakePhotoButton takePhotoButton;
    LinearLayout bottomBar2;
    private TimerTask countdownTask;
    CollageController collageController;
    private FrameLayout brightnessOverlay;
    private ObjectAnimator messageAnimator;
    LinearLayout hdrWaitView;
    RotateLoading loadingView;
    private long availableStorageMb;
    ObjectAnimator videoTimeAnimator;
    private AnimatorSet flashAnimatorSet;
    public FocusController cameraEngine;
    ImageButton colorTemperatureButton;
    ImageButton optionButton;
    public GLRootView glRootView;
    public FrameLayout previewContainer;
    public CaptureHelper captureHelper;
    public GLRender glRender;
    public boolean filterVisible = false;
    public boolean capturePending = false;
    /**
     * This is volatile so that reads on other threads see the latest countdown state.
     */
    private volatile int countdownState = 0;
    private final Timer countdownTimer = new Timer();
    int burstMode = 0;

    final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {
        }

        public void run() {
            // The timer thread may fire after the handler was cleared, hence the null check.
            if (CameraPreviewActivity.this.tickHandler != null) {
                CameraPreviewActivity.this.tickHandler.sendEmptyMessage(274);
            }
        }
    }

    final class DelayedMessage273Task extends TimerTask {
        private DelayedMessage273Task() {
        }

        public void run() {
            if (CameraPreviewActivity.this.timerHandler != null) {
                CameraPreviewActivity.this.timerHandler.sendEmptyMessage(273);
            }
        }
    }

    /**
     * The views are created up front and owned by the list. Pages are only attached and detached,
     * and isViewFromObject compares by identity because instantiateItem returns the view itself.
     */
    final class ViewListPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewListPagerAdapter(final ArrayList<View> views) {
            super();
            this.views = views;
        }

        @Override
        public Object instantiateItem(final ViewGroup viewGroup, final int n) {
            final View view = this.views.get(n);
            viewGroup.addView(view);
            return view;
        }

        @Override
        public void destroyItem(final ViewGroup viewGroup, final int n, final Object o) {
            viewGroup.removeView(this.views.get(n));
        }

        @Override
        public int getCount() {
            return this.views.size();
        }

        @Override
        public boolean isViewFromObject(final View view, final Object o) {
            return view == o;
        }
    }

    final class HideCaptureHintTask extends TimerTask {
        private HideCaptureHintTask() {
        }

        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // These tasks run on the timer thread and hop to the UI thread. They do
                    // nothing if the hint was already cancelled; otherwise they cancel it, hide it
                    // and make hintView invisible (4).
                    if (CameraPreviewActivity.this.hintTask != null) {
                        CameraPreviewActivity.this.cancelHintTask();
                        CameraPreviewActivity.this.hideCaptureHint();
                        CameraPreviewActivity.this.hintView.setVisibility(4);
                    }
                }
            });
        }
    }

    final class HideHintTask extends TimerTask {
        private HideHintTask() {
        }

        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (CameraPreviewActivity.this.hintTask != null) {
                        CameraPreviewActivity.this.cancelHintTask();
                        CameraPreviewActivity.this.hideHint();
                        CameraPreviewActivity.this.hintView.setVisibility(4);
                    }
                }
            });
        }
    }

    final class HideStickerHintTask extends TimerTask {
        private HideStickerHintTask() {
        }

        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (CameraPreviewActivity.this.hintTask != null) {
                        CameraPreviewActivity.this.cancelHintTask();
                        CameraPreviewActivity.this.hideStickerHint();
                        CameraPreviewActivity.this.hintView.setVisibility(4);
                    }
                }
            });
        }
    }

    final class HideBeautyHintTask extends TimerTask {
        private HideBeautyHintTask() {
        }

        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (CameraPreviewActivity.this.hintTask != null) {
                        CameraPreviewActivity.this.cancelHintTask();
                        CameraPreviewActivity.this.hideBeautyHint();
                        CameraPreviewActivity.this.hintView.setVisibility(4);
                    }
                }
            });
        }
    }

    final class HideFilterHintTask extends TimerTask {
        private HideFilterHintTask() {
        }

        public void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (CameraPreviewActivity.this.hintTask != null) {
                        CameraPreviewActivity.this.cancelHintTask();
                        CameraPreviewActivity.this.hideFilterHint();
                        CameraPreviewActivity.this.hintView.setVisibility(4);
                    }
                }
            });
        }
    }

    public final void showMessage(String msg, int textSize) {
        final TextView messageView = (TextView) findViewById(R.id.show_message);
        messageView.setTextSize(textSize);
        messageView.setText(msg);
        // Cancelling an ObjectAnimator also calls onAnimationEnd, which hides the view. That is
        // why the old animator is cancelled before the view is made visible again.
        if (this.messageAnimator != null) {
            this.messageAnimator.cancel();
        }
        messageView.setVisibility(0);
        ObjectAnimator animator =
                this.messageAnimator = ObjectAnimator.ofFloat(messageView, "alpha", 1.0f, 1.0f, 0.0f);
        animator.setDuration(3000L);
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animator2) {
            }

            public void onAnimationCancel(Animator animator2) {
            }

            public void onAnimationRepeat(Animator animator2) {
            }

            public void onAnimationEnd(Animator animator2) {
                messageView.setVisibility(8);
            }
        });
        this.messageAnimator.start();
    }

    /**
     * This only acts while the recording flag is set. The end broadcast is sent before the
     * renderer stops.
     */
    final void stopRecording() {
        if (this.filterVisible) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("end_record_video"));
            this.glRender.stopRecording();
            this.filterVisible = false;
            if (screenAspectRatio > 1.8) {
                this.takePhotoButton.setImageResource(R.drawable.ic_record_s8);
            } else {
                this.takePhotoButton.setImageResource(R.drawable.ic_record);
            }
            this.floatingCameraButton.setImageResource(R.drawable.ic_record);
            this.enableMoreButton();
        }
    }

    final void toggleRecordOrCapture() {
        try {
            // Rapid repeat taps are dropped before any state changes.
            if (ClickUtil.isFastClick(com.blankj.utilcode.util.b.a())) {
                return;
            }
            if (!autoFocus) {
                return;
            }
            // Capture is refused when less than 10 MB is free.
            if (this.availableStorageMb < 10L) {
                try {
                    ToastUtil.makeText(this, "Not enough storage", 0).show();
                } catch (Exception ex) {
                }
                return;
            }
            // For this effect, the share dialog replaces capture until "not_show_share_dialog" is
            // set. Both dialog buttons dismiss it and report through onShareResult.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("not_show_share_dialog", false) && CameraPreviewActivity.currentEffectId.equals("new_6")) {
                View inflate = View.inflate(this, R.layout.dialog_share, null);
                ImageView imageView = (ImageView) inflate.findViewById(R.id.close);
                inflate.findViewById(R.id.logo);
                TextView textView = (TextView) inflate.findViewById(R.id.share);
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(inflate);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The title divider is looked up by resource name and may not exist, so it is
                // null-checked. Colour 0 makes it transparent.
                View findViewById = dialog.findViewById(this.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (findViewById != null) {
                    findViewById.setBackgroundColor(0);
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                            onShareResult(false);
                        } catch (Exception e2) {
                        }
                    }
                });
                textView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        onShareResult(true);
                    }
                });
                try {
                    dialog.show();
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    // These values are applied after show(): 306dp wide, height -2 (WRAP_CONTENT)
                    // and gravity 17 (Gravity.CENTER). The dialog cannot be dismissed by back or
                    // outside touch, so only its buttons close it.
                    attributes.width = Math.round(DensityUtil.dpToPx(this, 306.0F));
                    attributes.height = -2;
                    attributes.gravity = 17;
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(attributes);
                } catch (Exception ex) {
                }
            } else if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("take_filter_photo_to_prime", false) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("take_sticker_photo_to_prime", false)) {
                // When cameraReady is set the button toggles video recording; otherwise it takes a
                // photo.
                if (CameraPreviewActivity.cameraReady) {
                    if (!this.filterVisible) {
                        // Recording needs the audio permission. Without it the request is made and
                        // nothing else changes.
                        if (!PermissionUtils.isGranted("android.permission.RECORD_AUDIO")) {
                            this.requestMicrophonePermission();
                            return;
                        }
                        this.filterVisible = true;
                        if (this.takePhotoButton != null) {
                            // Screens with an aspect ratio above 1.8 use the _s8 variants of the
                            // button icons.
                            if (screenAspectRatio > 1.8) {
                                this.takePhotoButton.setImageResource(R.drawable.ic_record_end_s8);
                            } else {
                                this.takePhotoButton.setImageResource(R.drawable.ic_record_end);
                            }
                        }
                        if (this.floatingCameraButton != null) {
                            this.floatingCameraButton.setImageResource(R.drawable.ic_record_end);
                        }
                        if (!this.mediaCodecSupported) {
                            showToast(this.getString(R.string.not_support_media_codec));
                            return;
                        }
                        if (glRender != null) {
                            // The save listener is installed before recording starts so the
                            // finished file is not missed. Gallery insertion waits 500 ms after
                            // the save, and only non-null URIs are handled.
                            glRender.videoSavedListener = new FileNames.PhotoSavedListener() {
                                @Override
                                public final void onSaved(final String videoUri) {
                                    if (videoUri != null) {
                                        CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                CameraPreviewActivity.this.isTimerMode = true;
                                                MediaStoreUtils.insertVideoToGallery(CameraPreviewActivity.this.getApplicationContext(), videoUri);
                                                CameraPreviewActivity.this.loadLatestGalleryImage();
                                                CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public final void run() {
                                                        // settingValues must hold at least 13 entries,
                                                        // because index 12 is read here and below.
                                                        if (isHdrMode() || isLowLightMode() || ((String) CameraPreviewActivity.this.settingValues.get(12)).equals("night_on")) {
                                                            CameraPreviewActivity.this.bottomBar2.setVisibility(0);
                                                        }
                                                        CameraPreviewActivity.this.findViewById(R.id.ll_video_time).setAlpha(1.0f);
                                                        if (CameraPreviewActivity.this.videoTimeAnimator != null) {
                                                            CameraPreviewActivity.this.videoTimeAnimator.cancel();
                                                        }
                                                    }
                                                });
                                            }
                                        }, 500L);
                                    }
                                }
                            };
                        }
                        if (this.cameraEngine != null) {
                            this.cameraEngine.startRecording();
                            this.disableMoreButton();
                        }
                        // Under the same conditions bottomBar2 is hidden while recording. The save
                        // callback above shows it again.
                        if (isHdrMode() || isLowLightMode() || this.settingValues.get(12).equals("night_on")) {
                            this.bottomBar2.setVisibility(8);
                        }
                    } else {
                        this.filterVisible = false;
                        if (this.cameraEngine != null) {
                            this.cameraEngine.stopRecording();
                            this.enableMoreButton();
                        }
                        if (this.takePhotoButton != null) {
                            if (screenAspectRatio > 1.8) {
                                this.takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                            } else {
                                this.takePhotoButton.setImageResource(R.drawable.ic_record);
                            }
                        }
                        if (this.floatingCameraButton != null) {
                            this.floatingCameraButton.setImageResource(R.drawable.ic_record);
                        }
                    }
                } else {
                    if (this.isMorePanelShown()) {
                        this.hideMorePanel();
                    }
                    this.hideCollageBackground();
                    this.captureInProgress = true;
                    if (this.burstEnabled) {
                        // Burst mode 0 grabs a single GL frame. Modes 1, 2 and 3 start a burst at
                        // 125, 500 and 2000 ms intervals. Any other value does nothing.
                        if (this.burstMode == 0) {
                            // Rendering and reading pixels must happen on the GL thread that owns
                            // the context.
                            this.glRender.runOnGlThread(new Runnable() {
                                @Override
                                public final void run() {
                                    CameraPreviewActivity.this.glRender.renderFrame();
                                    Bitmap bitmap = CameraPreviewActivity.this.glRender.readBitmap();
                                    Bitmap bitmap2 = CameraPreviewActivity.this.glRender.applyFilter(bitmap);
                                    CameraPreview camera = CameraPreviewActivity.this.cameraEngine.camera;
                                    try {
                                        // The shutter sequence runs only outside burst mode and
                                        // when not skipped. The capture is delayed 120 ms after
                                        // the pre-capture UI task. Without an activity, the
                                        // picture is taken directly.
                                        if (!camera.burstMode && !CameraApplication.skipShutterAnimation) {
                                            if (camera.activity != null) {
                                                camera.activity.runOnUiThread(new CameraPreview.PreCaptureUiTask(camera));
                                            }
                                            if (camera.activity != null) {
                                                camera.activity.getWindow().getDecorView().postDelayed(new CameraPreview.DelayedCaptureTask(camera), 120L);
                                            } else {
                                                camera.takePictureSimple();
                                            }
                                        }
                                    } catch (Exception n) {
                                    }
                                    // The filtered frame is added to the collage even if the
                                    // shutter sequence threw.
                                    CameraPreviewActivity.this.collageController.addFrame(bitmap2);
                                }
                            });
                            return;
                        }
                        if (this.burstMode == 3) {
                            this.collageController.startBurst(2000L);
                            return;
                        }
                        if (this.burstMode == 2) {
                            this.collageController.startBurst(500L);
                            return;
                        }
                        if (this.burstMode == 1) {
                            this.collageController.startBurst(125L);
                            return;
                        }
                    } else {
                        this.onTimerButtonClicked();
                    }
                }
            } else {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("show_prime_view"));
            }
        } catch (Exception ex) {
            try {
                ToastUtil.makeText(this, this.getResources().getString(R.string.error), 0).show();
            } catch (Exception n2) {
            }
            onShareResult(false);
        }
    }

    public final void initExposureSeekBar() {
        try {
            final CameraPreview cameraPreview = cameraEngine.camera;
            if (cameraPreview != null) {
                final CameraPreview.CameraCapabilities capabilities = cameraPreview.getCapabilities();
                if (capabilities != null) {
                    if (capabilities.exposureAdjustable) {
                        // The seek bar range starts at 0, so it is offset by the minimum. With min
                        // -12 and max 12 the bar spans 0..24, and compensation 0 maps to progress
                        // 12.
                        this.exposureSeekBar.setMax(capabilities.maxExposure - capabilities.minExposure);
                        this.exposureSeekBar.setProgress(cameraPreview.getExposureCompensation2() - capabilities.minExposure);
                        this.exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                                // Exposure is changed while holding the preview's lock, and only
                                // while previewing. A RuntimeException from the camera becomes a
                                // toast.
                                synchronized (cameraPreview) {
                                    if (cameraPreview.previewing) {
                                        try {
                                            cameraPreview.setExposureCompensation(capabilities.minExposure + progress);
                                        } catch (RuntimeException ex) {
                                            try {
                                                ToastUtil.makeText(CameraPreviewActivity.this, CameraPreviewActivity.this.getResources().getString(R.string.failed_to_adjust_exposure_compensation), 0).show();
                                            } catch (Exception ex2) {
                                            }
                                        }
                                    }
                                }
                            }

                            public void onStartTrackingTouch(final SeekBar seekBar) {
                            }

                            public void onStopTrackingTouch(final SeekBar seekBar) {
                                final int progress = seekBar.getProgress();
                                // The same progress value is stored under both the front and rear
                                // camera keys.
                                PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putInt("front_camera_exposure", progress).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putInt("rear_camera_exposure", progress).apply();
                                CameraPreviewActivity.this.onExposureChanged();
                            }
                        });
                        exposureSeekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                // Touch side effects apply only to the rear camera. Returning
                                // false lets the seek bar still handle the touch.
                                if (!glRender.frontCamera) {
                                    if (isMenuShown()) {
                                        hideMenu();
                                    }

                                    CameraPreviewActivity.this.onExposureSeekBarTouched();
                                }
                                return false;
                            }
                        });
                        // Compensation is reset to 0 in both branches, after the bar's progress
                        // was read from the previous value.
                        cameraPreview.setExposureCompensation(0);
                    } else {
                        cameraPreview.setExposureCompensation(0);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    private void startCountdown(final long millis) {
        // lastTouchTime holds the wall-clock time at which the countdown fires, not when it
        // started.
        this.countdownState = 1;
        this.lastTouchTime = System.currentTimeMillis() + millis;
        // Runs the capture on the UI thread unless the countdown was cancelled meanwhile.
        final class CountdownTask extends TimerTask {
            @Override
            public void run() {
                CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CameraPreviewActivity.this.countdownTask != null) {
                            CameraPreviewActivity.this.captureBracketedPhotos();
                        }
                    }
                });
            }
        }
        this.countdownTask = new CountdownTask();
        // All countdowns share one Timer thread. The task only hops to the UI thread, where the
        // capture runs.
        this.countdownTimer.schedule(this.countdownTask, millis);
    }

    private void captureBracketedPhotos() {
        // Clearing the state here marks the countdown as finished whether or not the capture below
        // goes ahead.
        this.countdownState = 0;
        if (this.cameraEngine == null) {
            return;
        }
        CameraPreview preview = this.cameraEngine.camera;
        if (preview == null) {
            return;
        }
        // A front camera with screen flash enabled shows the overlay and raises window brightness
        // to full (1.0) before capture.
        if (this.glRender != null && this.glRender.frontCamera && CameraApplication.frontScreenFlash) {
            this.brightnessOverlay.setVisibility(View.VISIBLE);
            final Window window = this.getWindow();
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.screenBrightness = 1.0f;
            window.setAttributes(attributes);
        }
        try {
            if (preview.camera == null) {
                return;
            }
            preview.setPreviewRotation(preview.displayOrientation);
            // Burst state is cleared before each capture so that images, indexes or counts from
            // the previous burst are not carried over.
            preview.burstImages.clear();
            preview.burstIndexes = null;
            preview.burstCount = 0;
            preview.burstMode = preview.activity.isBracketingEnabled();
            if (preview.burstMode) {
                if (preview.activity != null) {
                    preview.activity.runOnUiThread(new CameraPreview.BurstUiTask(preview));
                }
                Camera.Parameters parameters = preview.camera.getParameters();
                // Integer halving sets how many entries go on each side of the base. For example,
                // 5 gives 2 per side and 5 entries in all, while 1 gives 0 per side and a single
                // entry.
                int focusModes = preview.focusModes / 2;
                int minExposureCompensation = parameters.getMinExposureCompensation();
                int maxExposureCompensation = parameters.getMaxExposureCompensation();
                float n = preview.getExposureStep();
                // A zero step would make the division below infinite, and casting infinity to int
                // yields Integer.MAX_VALUE. One third is used instead.
                if (n == 0.0f) {
                    n = 0.33333334f;
                }
                int exposureCompensation2 = preview.getExposureCompensation2();
                double maxZoomRatio = preview.maxZoomRatio;
                final double n2 = focusModes;
                final double n3 = n;
                // Worked example: maxZoomRatio 2.0 with focusModes 2 gives 1.0, and 1.0 /
                // 0.33333334 is about 2.99999994, which would truncate to 2. Adding 1.0E-5 first
                // gives about 3.00003, so the result is 3. The step count never drops below 1.
                int max = Math.max((int) ((maxZoomRatio / n2 + 1.0E-5) / n3), 1);
                final ArrayList<Integer> burstIndexes = new ArrayList<Integer>();
                int exposureCompensation3;
                // A base of 0 would make every scaled entry 0, so it is lifted to 1. With base 3
                // the list becomes 3, 6, ..., 2 (Math.round(1.5f) is 2). With base 1 it becomes 1,
                // 2, ..., 1.
                if ((exposureCompensation3 = exposureCompensation2) == 0) {
                    exposureCompensation3 = 1;
                }
                burstIndexes.add(exposureCompensation3);
                // The clamped bracket values are computed but not stored; the list holds scaled base values.
                for (int i = 0; i < focusModes; ++i) {
                    final int max2 = Math.max(exposureCompensation3 - max * (focusModes - i), minExposureCompensation);
                    burstIndexes.add(Math.round(exposureCompensation3 * 2.0f));
                }
                for (int j = 0; j < focusModes; ++j) {
                    final int min = Math.min(exposureCompensation3 + max * (j + 1), maxExposureCompensation);
                    burstIndexes.add(Math.round(exposureCompensation3 * 0.5f));
                }
                preview.burstIndexes = burstIndexes;
                // burstCount must equal the list size, including the base entry.
                preview.burstCount = burstIndexes.size();
            }
            // In HDR mode with the auto focus mode name, the photo is taken at once without a
            // separate focus pass.
            if (preview.activity.isHdrMode() && preview.getFocusModeName().equals("focus_mode_auto")) {
                preview.takePhoto();
                return;
            }
            try {
                if (preview.camera != null) {
                    // A camera already in "auto" focus mode captures directly. Any other mode
                    // focuses first, and FocusThenCaptureCallback then takes the photo. If reading
                    // the parameters throws, the fallback callback still focuses.
                    if (preview.camera.getParameters().getFocusMode().equals("auto")) {
                        preview.takePhoto();
                    } else {
                        preview.autoFocus(new CameraPreview.FocusThenCaptureCallback(preview));
                    }
                }
            } catch (Exception n4) {
                preview.autoFocus(new CameraPreview.FallbackFocusCallback(preview));
            }
        } catch (Exception n5) {
        }
    }

    // Timer delay from the preferences in milliseconds; 0 when unset or invalid.
    private long readTimerDelay() {
        final String string = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_timer", "0");
        long n = 0L;
        try {
            // The preference stores whole seconds as text, so "3" becomes 3000 ms. A non-numeric
            // value falls back to 0, which means immediate capture.
            n = Integer.parseInt(string) * 1000L;
            return n;
        } catch (NumberFormatException ex) {
            return n;
        }
    }

    public final void playShutterFlash() {
        if (this.contentView != null) {
            this.contentView.setVisibility(0);
            // Integer.MIN_VALUE as a colour is 0x80000000, which is black at half alpha.
            this.contentView.setBackgroundColor(Integer.MIN_VALUE);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.previewContainer.getLayoutParams();
            final RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) this.contentView.getLayoutParams();
            // The overlay copies the preview container's margins and size so the flash covers only
            // the preview area.
            layoutParams2.topMargin = layoutParams.topMargin;
            layoutParams2.bottomMargin = layoutParams.bottomMargin;
            layoutParams2.width = layoutParams.width;
            layoutParams2.height = layoutParams.height;
            this.contentView.setLayoutParams(layoutParams2);
        }
        // A running flash is cancelled first so two flashes never animate the same view at once.
        if (this.flashAnimatorSet != null) {
            this.flashAnimatorSet.cancel();
            this.flashAnimatorSet = null;
        }
        this.flashAnimatorSet = new AnimatorSet();
        // Five keyframes over 100 ms give 25 ms per step, ramping up to full alpha and back down
        // to 0.
        final ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.contentView, "alpha", 0.0f, 0.5f, 1.0f, 0.5f, 0.0f);
        this.flashAnimatorSet.setDuration(100L);
        this.flashAnimatorSet.play(ofFloat);
        this.flashAnimatorSet.start();
        this.flashAnimatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(final Animator animator) {
                super.onAnimationEnd(animator);
                if (CameraPreviewActivity.this.contentView != null) {
                    CameraPreviewActivity.this.contentView.setVisibility(4);
                }
            }
        });
    }

    public final void resetCaptureUi() {
        // This is posted to the UI thread so it can be called from capture callbacks on other
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CameraPreviewActivity.this.hdrWaitView != null) {
                    CameraPreviewActivity.this.hdrWaitView.setVisibility(8);
                }
                if (CameraPreviewActivity.this.loadingView != null) {
                    CameraPreviewActivity.this.loadingView.stop();
                }
                if (CameraPreviewActivity.this.animatorSet != null) {
                    // The loading animation is cancelled before its cancellation handler runs.
                    CameraPreviewActivity.this.animatorSet.cancel();
                    CameraPreviewActivity.this.onLoadingAnimationCancelled();
                }
            }
        });
    }

    final void onTimerButtonClicked() {
        // A press while the countdown runs cancels it rather than starting another.
        if (this.isTimerRunning()) {
            this.cancelTimer();
            if (this.cameraEngine != null) {
                try {
                    ToastUtil.makeText(this, this.getResources().getString(R.string.cancelled_timer), 0).show();
                } catch (Exception ex) {
                }
            }
        } else {
            final long timerDelay = this.readTimerDelay();
            // A zero delay captures immediately instead of scheduling a task.
            if (timerDelay == 0L) {
                this.captureBracketedPhotos();
            } else {
                this.startCountdown(timerDelay);
            }
        }
    }
}
