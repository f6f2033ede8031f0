package com.velsarex.camera.main.ui;

import android.animation.AnimatorSet;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.vision.OrientationTracker;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.ui.module.CircleProgressBar;
import com.velsarex.camera.main.ui.module.TakePhotoButton;
import com.velsarex.camera.main.util.FileNames;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, EffectFilter.CameraStateListener {
    public static float screenRatio;
    public static float previewScale;
    public static boolean autoFocus = true;
    static boolean cameraReady = false;
    static int shotCounter;
    public boolean captureInProgress = false;
    public AnimatorSet animatorSet;
    protected OrientationTracker cameraConfig;
    public FocusController cameraEngine;
    public GLRootView glRootView;
    public GLRender glRender;
    public PreviewLayoutManager cameraOverlay;
    EffectLists.EffectItem activeEffect = null;
    public boolean filterVisible = false;
    public boolean recording = false;
    boolean mediaCodecSupported;
    private boolean isGyroEnabled = false;
    /**
     * The countdown counters are volatile because timer-driven code can reach them from threads
     * other than the UI thread.
     */
    private volatile int countdownCounter = 0;
    private volatile int countdownCounterTwo = 0;
    boolean isBeautyEnabled = false;
    boolean activityPaused = false;
    int tapCounter = 0;
    String currentMode;

    List<String> settingValues;
    ImageButton autoCollageButton;
    ImageButton beautyButton;
    TakePhotoButton takePhotoButton;
    LinearLayout bottomBar2;
    CircleProgressBar progressBar;
    FrameLayout cameraContainer;
    private Vibrator vibrator;
    long recordDuration;
    boolean isCapturing = false;

    /**
     * This runs on the Timer thread and only posts message 274. The handler then does the work on
     * its own looper's thread.
     */
    final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {}

        @Override
        public final void run() {
            // This guard skips the post while flashHandler is null.
            if (flashHandler != null) flashHandler.sendEmptyMessage(274);
        }
    }

    /**
     * This adapter shows a fixed list of views. Each page object is the View itself, so
     * isViewFromObject is an identity check.
     */
    final class ViewListPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> viewList) {
            views = viewList;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up again by position. The list must keep the same order while
            // pages are live, or the wrong view would be removed.
            container.removeView(views.get(position));
        }

        @Override
        public final int getCount() {
            return views.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    final class HideShutterHintTask extends TimerTask {
        private HideShutterHintTask() {}

        @Override
        public final void run() {
            // TimerTask.run executes on the Timer's background thread, so view changes are handed
            // to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The check runs when the posted runnable executes, not when the timer fires.
                    // If hideTimerTask has been cleared in between, nothing is hidden.
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        hideShutterHint();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class HideHintTask extends TimerTask {
        private HideHintTask() {}

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        hideSmileHint();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class HideLevelIndicatorTask extends TimerTask {
        private HideLevelIndicatorTask() {}

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        hideLevelIndicator();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class HideFocusRingTask extends TimerTask {
        private HideFocusRingTask() {}

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        hideFocusRing();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class HideGridTask extends TimerTask {
        private HideGridTask() {}

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        hideGrid();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    // 274: recording tick, stops recording after the time limit; 275: starts a long-press recording
    Handler flashHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 274) {
                // Recording is capped at 11000 ms from recordDuration. For example, a recording
                // started at t stops on the first tick at or after t + 11001 ms.
                if (System.currentTimeMillis() - recordDuration <= 11000) {
                    updateRecordTimer(CameraPreviewActivity.this);
                    // Any 274 ticks still queued are dropped after this update, so ticks that pile
                    // up in the queue produce a single timer refresh.
                    flashHandler.removeMessages(274);
                } else {
                    CameraApplication.recordingActive = false;
                    if (isSessionActive(CameraPreviewActivity.this)) {
                        if (cameraContainer != null) cameraContainer.setVisibility(View.VISIBLE);
                    }
                    cancelCountdownTimer();
                    resetProgressBar();
                    if (cameraEngine != null) {
                        cameraEngine.stopRecording();
                        enableMoreButton();
                    }
                }
            } else if (message.what == 275) {
                // In film, panorama or night mode (setting index 12 equal to "night_on"), the
                // bottom bar is hidden (8 is GONE) for the whole recording.
                if (isFilmMode() || isPanoramaMode() || settingValues.get(12).equals("night_on")) bottomBar2.setVisibility(8);
                CameraApplication.videoSavePending = true;
                CameraApplication.recordingActive = true;
                if (mediaCodecSupported) {
                    // The save listener is attached before startRecording below, so that the save
                    // result always has a receiver. Both branches of the listener clear
                    // videoSavePending.
                    if (glRender != null) glRender.videoSavedListener = new FileNames.PhotoSavedListener() {
                        @Override
                        public final void onSaved(String path) {
                            // A null path means no file was produced. The recording UI is still
                            // torn down, but onVideoSaved is skipped.
                            if (path != null) {
                                onVideoSaved(CameraPreviewActivity.this, path);
                                // This restores the bottom bar hidden when recording started (0 is
                                // VISIBLE).
                                if (isFilmMode() || isPanoramaMode() || settingValues.get(12).equals("night_on")) {
                                    bottomBar2.setVisibility(0);
                                }
                                CameraApplication.videoSavePending = false;
                                if (isSessionActive(CameraPreviewActivity.this)) {
                                    if (cameraContainer != null) {
                                        cameraContainer.setVisibility(View.VISIBLE);
                                    }
                                    cameraReady = false;
                                    cameraEngine.camera.onRecordingFinished();
                                    cameraOverlay.updateFloatingButton();
                                    if (takePhotoButton != null) {
                                        // A screenRatio above 1.8 selects the _s8 shutter icon.
                                        // Every other ratio, including exactly 1.8, uses the
                                        // standard icon.
                                        if (screenRatio > 1.8) {
                                            takePhotoButton.setImageResource(com.velsarex.camera.R.drawable.ic_take_photo_s8);
                                        } else {
                                            takePhotoButton.setImageResource(com.velsarex.camera.R.drawable.ic_take_photo);
                                        }
                                    }
                                    if (cameraContainer != null) {
                                        // The container is shown at once, then hidden again 300 ms
                                        // later.
                                        cameraContainer.postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                cameraContainer.setVisibility(View.GONE);
                                            }
                                        }, 300);
                                    }
                                }
                            } else {
                                CameraApplication.videoSavePending = false;
                                if (isSessionActive(CameraPreviewActivity.this)) {
                                    if (cameraContainer != null) {
                                        cameraContainer.setVisibility(View.VISIBLE);
                                    }
                                    cameraReady = false;
                                    cameraEngine.camera.onRecordingFinished();
                                    cameraOverlay.updateFloatingButton();
                                    if (takePhotoButton != null) {
                                        if (screenRatio > 1.8) {
                                            takePhotoButton.setImageResource(com.velsarex.camera.R.drawable.ic_take_photo_s8);
                                        } else {
                                            takePhotoButton.setImageResource(com.velsarex.camera.R.drawable.ic_take_photo);
                                        }
                                    }
                                    if (cameraContainer != null) {
                                        cameraContainer.postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                cameraContainer.setVisibility(View.GONE);
                                            }
                                        }, 300);
                                    }
                                }
                            }
                        }
                    };
                    if (cameraEngine != null) {
                        // The pattern means wait 20 ms, then vibrate for 250 ms. A repeat index of
                        // -1 plays it once.
                        vibrator.vibrate(new long[]{20, 250}, -1);
                        cameraContainer.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        // The 274 handler measures the time limit from this timestamp, so it has
                        // to be set before recording starts.
                        recordDuration = System.currentTimeMillis();
                        cameraEngine.startRecording();
                        disableMoreButton();
                        prepareRecordingUi(CameraPreviewActivity.this);
                        // This records that a long-press recording has been started at least once.
                        // The flag is only ever set to true here.
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putBoolean("is_long_press_record", true).apply();
                    }
                } else {
                    // Without MediaCodec support, no recording starts. Both global flags are
                    // cleared right away, so no recording state is left behind.
                    showToast(getString(com.velsarex.camera.R.string.not_support_media_codec));
                    CameraApplication.videoSavePending = false;
                    CameraApplication.recordingActive = false;
                    if (isSessionActive(CameraPreviewActivity.this)) {
                        if (cameraContainer != null) {
                            cameraContainer.setVisibility(View.VISIBLE);
                        }
                        cameraReady = false;
                        if (cameraEngine != null) {
                            cameraEngine.camera.onRecordingFinished();
                        }
                        if (cameraOverlay != null) {
                            cameraOverlay.updateFloatingButton();
                        }
                        if (takePhotoButton != null) {
                            if (screenRatio > 1.8) {
                                takePhotoButton.setImageResource(com.velsarex.camera.R.drawable.ic_take_photo_s8);
                            } else {
                                takePhotoButton.setImageResource(com.velsarex.camera.R.drawable.ic_take_photo);
                            }
                        }
                        if (cameraContainer != null) {
                            // This path hides the container after 200 ms, not the 300 ms used
                            // after a save.
                            cameraContainer.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    cameraContainer.setVisibility(View.GONE);
                                }
                            }, 200);
                        }
                    }
                }
            }
        }
    };
}
