package com.velsarex.camera.main.ui;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.base.common.UI.MarqueeTextView;
import com.image.singleselector.view.CustomViewPager;
import com.velsarex.camera.R;
import com.velsarex.camera.main.effect.EffectAdapter;
import com.velsarex.camera.main.effect.EffectAdapter2;
import com.velsarex.camera.main.effect.EffectListAdapter;
import com.velsarex.camera.main.effect.FrameEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter2;
import com.velsarex.camera.main.effect.OnlineEffectAdapter3;
import com.velsarex.camera.main.effect.SceneEffectAdapter;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.e.effects.BeautyItem;
import com.velsarex.camera.main.e.effects.EffectItem;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.sticker.StickerView;
import com.velsarex.camera.main.ui.adapter.HdrAdapter;
import com.velsarex.camera.main.ui.seekbar.BubbleSeekBar;
import com.velsarex.camera.main.util.CameraUtil;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener,
        EffectFilter.CameraStateListener {

    private static final double ASPECT_EPSILON = 0.05;

    public static float previewScale;

    static boolean cameraReady;

    public long lastTouchTime = 0;

    public boolean captureInProgress;

    public boolean isTimerMode;

    public View contentView;
    SeekBar exposureSeekBar;
    ImageView exposureMinIcon;
    ImageView exposureLessView;

    public HdrAdapter settingsAdapter2;

    List<String> settingValues;

    boolean burstEnabled;

    public boolean collageActive;
    public double lastAzimuth = 0;
    CircleImageView avatarImage;
    ImageButton filterButton;
    ImageButton beautyButton;
    ImageButton stickerButton;
    StickerView stickerView;

    FilterAdapter filterAdapter;

    private EffectAdapter cameraHelper;

    OnlineEffectAdapter2 effectAdapter;
    OnlineEffectAdapter3 glassesAdapter;
    SceneEffectAdapter sceneAdapter;
    FrameEffectAdapter frameAdapter;
    private FrameLayout beautyContainer;

    ImageButton flashButton;

    ImageButton exposureButton;

    LinearLayout bottomBar2;

    FrameLayout effectPanel;
    ImageButton clearFilterButton;

    ImageButton closeButton;

    int beautyLevel;

    int motionType;

    private boolean isSaving;
    ImageButton rotateButton;
    ImageButton closeButton2;
    ImageButton colorButton;
    ImageButton isoButton;
    ImageButton exposureButton2;

    ImageButton confirmButton;

    LinearLayout photoModeBar;

    LinearLayout videoModeBar;

    LinearLayout collageModeBar;

    LinearLayout isoLayout;

    LinearLayout exposureLayout;

    LinearLayout focusLayout;

    MarqueeTextView photoModeLabel;

    MarqueeTextView videoModeLabel;

    MarqueeTextView collageModeLabel;

    MarqueeTextView isoText;

    MarqueeTextView exposureText;

    MarqueeTextView focusText;

    RecyclerView sceneRecycler;

    EffectListAdapter defaultEffectsAdapter;

    EffectAdapter2 effectGroupAdapter;

    OnlineEffectAdapter downloadAdapter;

    private TimerTask countdownTask;

    TimerTask recordTimerTask;

    RecyclerView whiteBalanceRecycler;

    RecyclerView colorRecycler;

    RecyclerView isoRecycler;

    BubbleSeekBar exposureBubbleSeekBar;

    RecyclerView focusRecycler;

    TextView countdownText;

    private TimerTask exposureHideTask;

    private TimerTask hideTimerTask;

    RelativeLayout bottomBar3;

    String currentFilterKey;

    FilterType currentFilterType;

    CustomViewPager beautyPager;

    private ImageView smoothTabIcon;

    private TextView smoothTabText;

    public FocusController cameraEngine;

    public ImageButton moreButton;

    ImageButton exposureLockButton;
    ImageButton colorTemperatureButton;

    public GLRootView glRootView;

    public PreviewLayoutManager cameraOverlay;

    public FrameLayout previewContainer;

    public CameraUtil cameraHelper2;

    public GLRender glRender;

    EffectItem beautyParams = null;

    BeautyItem currentSticker = null;

    EffectItem activeEffect = null;

    String flashMode = "front_flash_off";

    public boolean filterVisible = false;

    public boolean isPaused = false;

    public boolean recording = false;

    boolean beautyActive = false;

    boolean beautyLevelActive = false;

    /**
     * Each volatile int is a 1/0 flag paired with one TimerTask field. They are written from the
     * UI thread, and volatile makes the writes visible wherever the flags are read.
     */
    private volatile int countdownState = 0;

    /**
     * Each Timer runs its tasks on its own background thread, so tasks must hop to the UI thread
     * before touching views.
     */
    private final Timer countdownTimerHolder = new Timer();

    private volatile int countdownCounter = 0;

    private final Timer hintTimerTwo = new Timer();

    private volatile int hintCounter = 0;

    private final Timer countdownTimerTwo = new Timer();

    private volatile int countdownCounterTwo = 0;

    boolean isFilterEnabled = true;

    boolean isBeautyTab = true;

    boolean isWhitenTab = false;

    boolean isFaceliftTab = false;
    boolean isBigEyesTab = false;

    final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {}

        /**
         * Runs on the Timer thread, so it only sends a message and touches no views. It does
         * nothing while flashHandler is null.
         */
        @Override
        public final void run() {
            if (flashHandler != null) {
                flashHandler.sendEmptyMessage(274);
            }
        }
    }

    /**
     * Shows a fixed list of views. Each view must have no parent before it is added, and the list
     * must not change without notifyDataSetChanged.
     */
    final class ViewListPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public final int getCount() {
            return views.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }

    /** Closes the exposure panel once the hide timer fires. */
    final class ExposurePanelHideTask extends TimerTask {
        private ExposurePanelHideTask() {}

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // A task cancelled after it already posted this runnable still gets here.
                    // cancelHideTask nulls hideTimerTask, which turns this into a no-op. The check
                    // does not tell an old task from a newer one set by scheduleHideTask.
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        resetExposureControls();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /** Closes the color panel once the hide timer fires. */
    final class ColorPanelHideTask extends TimerTask {
        private ColorPanelHideTask() {}

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Same guard as the exposure panel: after cancelHideTask nulls hideTimerTask,
                    // the posted runnable does nothing.
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        resetColorControls();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    public final void selectBeautyLevel(int level) {
        isBeautyTab = true;
        isWhitenTab = false;
        isBigEyesTab = false;
        isFaceliftTab = false;

        TextView beautyTabText = smoothTabText;
        ImageView beautyTabIcon = smoothTabIcon;

        // Level 0 switches beauty off. Any other level switches it on and is stored as is.
        // smoothTabText, smoothTabIcon and beautyPager must already be bound, since they are used
        // without null checks.
        if (level == 0) {
            beautyLevelActive = false;
            if (beautyButton != null) {
                beautyButton.setImageResource(R.drawable.selector_beauty);
            }
            // The clear button is hidden only when beautyActive and recording are both false.
            // These are the flags that clearFilter and clearSticker reset.
            if (!beautyActive && !recording && clearFilterButton != null) {
                clearFilterButton.setVisibility(View.INVISIBLE);
            }
            beautyLevel = 0;
            if (isBeautyTab) {
                beautyTabIcon.setImageResource(R.drawable.ic_beauty_smooth_sel);
                beautyTabText.setTextColor(Color.YELLOW);
            } else {
                beautyTabIcon.setImageResource(R.drawable.ic_beauty_smooth);
                beautyTabText.setTextColor(Color.WHITE);
            }
        } else {
            beautyLevelActive = true;
            if (beautyButton != null) {
                beautyButton.setImageResource(R.drawable.selector_beauty_slt);
            }
            if (clearFilterButton != null) {
                clearFilterButton.setVisibility(View.VISIBLE);
            }
            updateHdrState();

            beautyLevel = level;
            if (isBeautyTab) {
                beautyTabIcon.setImageResource(R.drawable.ic_beauty_smooth_sel);
                beautyTabText.setTextColor(Color.YELLOW);
            }
        }

        refreshBeautyParams();
        beautyPager.setCurrentItem(0);

        // The level is applied and persisted only once glRender exists. It is stored separately
        // for front and rear cameras, so switching cameras can restore each one.
        if (glRender != null) {
            glRender.setBeautyLevel(this, level);
            if (glRender.isFrontCamera) {
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putInt("preference_front_beauty_level", level)
                        .apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(this)
                        .edit()
                        .putInt("preference_rear_beauty_level", level)
                        .apply();
            }
        }

    }

    public final void clearFilter() {
        filterAdapter.selectedPosition = 2;
        filterAdapter.notifyDataSetChanged();
        glRender.setFilter(FilterType.NONE);
        beautyActive = false;
        filterButton.setImageResource(R.drawable.selector_filter);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("take_filter_photo_to_prime", false).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_takephoto_btn_state"));
        currentFilterKey = null;
        currentFilterType = null;
    }

    public final void clearSticker() {
        cameraHelper.clearSelection();
        effectAdapter.resetSelection();
        glassesAdapter.resetSelection();
        sceneAdapter.clearSelection();
        frameAdapter.clearSelection();
        defaultEffectsAdapter.resetSelection();
        effectGroupAdapter.resetSelection();
        downloadAdapter.clearSelection();
        applyEffect(new EffectItem("none", -1, "none", "passthrough"));
        recording = false;
        stickerButton.setImageResource(R.drawable.selector_sticker);

        if (beautyParams != null) {
            beautyParams = null;
        }

        if (activeEffect != null) {
            activeEffect = null;
        }

        if (CameraApplication.stickerActive) {
            CameraApplication.stickerActive = false;
        }
        if (glRender != null) {
            // Holds glRender.stickerLock so the reset cannot interleave with other code that
            // synchronizes on the same lock to use stickerRenderer.
            synchronized (glRender.stickerLock) {
                if (glRender.stickerRenderer != null) {
                    glRender.stickerRenderer.reset();
                }
            }
        }

        // After clearSelection above, the scene adapter is set back to position 0 whenever index 8
        // holds either tilt value.
        if (isTiltShiftOn() || isTiltLineShift()) {
            sceneAdapter.setSelectedPosition(0);
        }

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_takephoto_btn_state"));
    }

    /**
     * Clears sticker and filter only when their flags are set. Then the tone preference and the
     * current camera's beauty level are saved as 0 through selectBeautyLevel.
     */
    final void resetEffects() {
        if (recording) {
            clearSticker();
        }
        if (beautyActive) {
            clearFilter();
        }
        resetFaceliftAndBigEyes();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_tone_level", 0).apply();
        selectBeautyLevel(0);
        beautyButton.setImageResource(R.drawable.selector_beauty);
        clearFilterButton.setVisibility(View.INVISIBLE);
        glassesAdapter.resetSelection();
        sceneAdapter.clearSelection();
        frameAdapter.clearSelection();
        defaultEffectsAdapter.resetSelection();
        effectGroupAdapter.resetSelection();
        downloadAdapter.clearSelection();
    }

    public static boolean isCameraReady() {
        return cameraReady;
    }

    public final boolean isCountdownActive() {
        return countdownState == 1;
    }

    public final void cancelCountdown() {
        if (isCountdownActive()) {
            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }
            countdownState = 0;
        }
    }

    /**
     * Builds a new map on each call, keyed by flash mode string.
     */
    static Map<String, Integer> createFlashIconMap() {
        Map<String, Integer> flashIcons = new HashMap<>();
        flashIcons.put("flash_on", R.drawable.ic_flash_on);
        flashIcons.put("flash_auto", R.drawable.ic_flash_auto);
        flashIcons.put("flash_off", R.drawable.ic_flash_off);
        flashIcons.put("flash_torch", R.drawable.ic_food_flash_torch);
        return flashIcons;
    }

    /** Classifies a "width height" size string as square, 4:3 or full screen. */
    public static String parseAspectRatio(String ratioString) {
        String[] parts = ratioString.split(" ");
        if (parts.length < 2) return "4x3";

        Integer width = Integer.valueOf(parts[0]);
        Integer height = Integer.valueOf(parts[1]);
        // A zero height gives Infinity, or NaN for "0 0", and both fall through to "fs".
        double ratio = (double) width / (double) height;

        // Ratios within ±0.05 of the target match, so 1.30 to 1.38 counts as 4:3.
        if (Math.abs(ratio - 1.0) < ASPECT_EPSILON) return "1x1";
        else if (Math.abs(ratio - 1.3333333730697632) < ASPECT_EPSILON) return "4x3";
        else return "fs";
    }

    public static String getVideoSizeRatio(String videoSize) {
        if (videoSize == null) return "fs";

        // Unknown keys keep this 640x480 default and so classify as "4x3". A null key gives "fs".
        int width = 640;
        int height = 480;

        if (videoSize.equals("video_size_uhd")) {
            width = 3840;
            height = 2160;
        } else if (videoSize.equals("video_size_fhd")) {
            width = 1920;
            height = 1080;
        } else if (videoSize.equals("video_size_1_1")) {
            width = 1440;
            height = 1440;
        } else if (videoSize.equals("video_size_hd")) {
            width = 1280;
            height = 720;
        } else if (videoSize.equals("video_size_vga")) {
            width = 640;
            height = 480;
        }

        // uhd, fhd and hd all give 1.778, so "fs". vga gives 1.333, so "4x3". video_size_1_1 gives
        // 1.0, so "1x1".
        double ratio = (double) width / (double) height;
        if (Math.abs(ratio - 1.0) < ASPECT_EPSILON) return "1x1";
        else if (Math.abs(ratio - 1.3333333730697632) < ASPECT_EPSILON) return "4x3";
        else return "fs";
    }

    public final boolean isMoreSelected() {
        if (moreButton == null) {
            return false;
        }
        return moreButton.isSelected();
    }

    /**
     * Reports false until stickerView is bound.
     */
    public final boolean hasStickers() {
        if (stickerView != null) {
            return stickerView.getBank().size() != 0;
        }
        return false;
    }

    private void startGalleryHideTimer() {
        countdownCounter = 1;
        final class GalleryHideTask extends TimerTask {
            @Override
            public final void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Returns early if cancelRecordTimer ran after the task fired but before
                        // this runnable reached the UI thread.
                        if (recordTimerTask != null) {
                            Animation animation = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.anim_gallery_scale_in);
                            avatarImage.startAnimation(animation);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public final void onAnimationStart(Animation animation) {
                                }
                                @Override
                                public final void onAnimationEnd(Animation animation) {
                                    avatarImage.setVisibility(View.INVISIBLE);
                                }
                                @Override
                                public final void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    }
                });
            }
        }
        // countdownCounter stays 1 after this task fires. Only cancelRecordTimer sets it back to
        // 0, so isRecordTimerActive reports true until then.
        recordTimerTask = new GalleryHideTask();
        countdownTimerHolder.schedule(recordTimerTask, 3000L);
    }

    public final void cancelRecordTimer() {
        if (isRecordTimerActive()) {
            if (recordTimerTask != null) {
                recordTimerTask.cancel();
                recordTimerTask = null;
            }
            countdownCounter = 0;
        }
    }

    public final boolean isRecordTimerActive() {
        return countdownCounter == 1;
    }

    /**
     * Runs only while isPaused is true, and only after a capture or a timer shot. It does nothing
     * when the review-pictures preference is on.
     */
    private void showGalleryAnimation() {
        if (!isPaused) {
            return;
        }

        if (!captureInProgress && !isTimerMode) {
            return;
        }

        boolean showReviewPictures = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_review_pictures", false);
        if (showReviewPictures) {
            return;
        }

        // Cleared here so a single timer shot plays the animation once.
        isTimerMode = false;
        avatarImage.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_gallery_scale_out);
        avatarImage.startAnimation(animation);

        // Cancels an earlier hide task before a new 3 s one is scheduled, so two tasks never race
        // on avatarImage.
        if (isRecordTimerActive()) {
            cancelRecordTimer();
        }

        startGalleryHideTimer();
    }

    /**
     * Needs API 21 or later. cameraEngine must be non-null, because isLivePreview is read without
     * a check.
     */
    public final boolean supportsBeautyEffects() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && isSaving && cameraEngine.isLivePreview;
    }

    private void showExposureControlsFor(long delayMillis) {
        if (exposureSeekBar != null) {
            exposureSeekBar.setVisibility(View.VISIBLE);
            exposureMinIcon.setVisibility(View.VISIBLE);
            exposureLessView.setVisibility(View.VISIBLE);
        }
        if (exposureLockButton != null) {
            exposureLockButton.setVisibility(View.INVISIBLE);
        }

        // The flag is set before scheduling, so isExposureControlsVisible is already true when the
        // controls appear.
        hintCounter = 1;
        final class ExposureHideTask extends TimerTask {
            @Override
            public final void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Skips hiding when hideExposureControls cancelled the task and nulled the
                        // field after this runnable was posted.
                        if (exposureHideTask != null) {
                            hintCounter = 0;
                            if (exposureSeekBar != null) {
                                exposureSeekBar.setVisibility(View.INVISIBLE);
                                exposureMinIcon.setVisibility(View.INVISIBLE);
                                exposureLessView.setVisibility(View.INVISIBLE);
                            }
                            if (exposureLockButton != null) {
                                exposureLockButton.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });
            }
        }
        exposureHideTask = new ExposureHideTask();
        hintTimerTwo.schedule(exposureHideTask, delayMillis);
    }

    public final boolean isExposureControlsVisible() {
        return hintCounter == 1;
    }

    /**
     * Does nothing unless the flag is 1, so a second call is harmless.
     */
    public final void hideExposureControls() {
        if (isExposureControlsVisible()) {
            if (exposureHideTask != null) {
                exposureHideTask.cancel();
                exposureHideTask = null;
            }
            hintCounter = 0;
            exposureSeekBar.setVisibility(View.INVISIBLE);
            exposureMinIcon.setVisibility(View.INVISIBLE);
            exposureLessView.setVisibility(View.INVISIBLE);
            if (exposureLockButton.isSelected()) {
                exposureLockButton.setVisibility(View.INVISIBLE);
            } else {
                exposureLockButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final boolean isHideTaskActive() {
        return countdownCounterTwo == 1;
    }

    /**
     * Callers must pass a new TimerTask each time, because java.util.Timer throws
     * IllegalStateException for a task that was already scheduled or cancelled. Any pending hide
     * task is cancelled first, so at most one is live and the 10 s delay restarts on each call.
     */
    public final void scheduleHideTask(TimerTask task) {
        if (isHideTaskActive()) {
            cancelHideTask();
        }
        countdownCounterTwo = 1;
        hideTimerTask = task;
        countdownTimerTwo.schedule(task, 10000L);
    }

    public final void cancelHideTask() {
        if (isHideTaskActive()) {
            if (hideTimerTask != null) {
                hideTimerTask.cancel();
                hideTimerTask = null;
            }
            countdownCounterTwo = 0;
        }
    }

    final void resetProMode() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout proModeLayout = (RelativeLayout) findViewById(R.id.pro_mode);
        proModeLayout.setVisibility(View.INVISIBLE);
        // Needs settingValues to hold at least 13 entries. Index 2 is pro mode and index 11 is
        // collage. Index 12 keeps "night_on" and is forced to "night_off" otherwise.
        settingValues.set(2, "pro_off");

        if (!settingValues.get(12).equals("night_on")) {
            settingValues.set(12, "night_off");
        }

        settingValues.set(11, "collage_off");
        settingsAdapter2.notifyDataSetChanged();
        isFilterEnabled = true;
        bottomBar2.setVisibility(View.GONE);

        cameraOverlay.updateVideoTimeLayout();
        beautyButton.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.VISIBLE);
        stickerButton.setVisibility(View.VISIBLE);
        if (bottomBar3 != null) {
            bottomBar3.setVisibility(View.VISIBLE);
        }

        if (glRender != null && glRender.isFrontCamera) {
            exposureButton.setClickable(true);
            exposureButton.setImageResource(R.drawable.ic_flash_off);
            flashMode = "front_flash_off";
        }

        // Resets the pro panels before the front-camera beauty level is restored, so
        // selectBeautyLevel works on cleared controls. A missing saved level defaults to 3.
        resetAllControls();
        if (glRender != null && glRender.isFrontCamera) {
            selectBeautyLevel(pref.getInt("preference_front_beauty_level", 3));
        }
        updateFlashLayout();

        Window window = getWindow();
        // Refreshes the camera 100 ms later, after the visibility changes above have been posted.
        window.getDecorView().postDelayed(new Runnable() {
            @Override
            public final void run() {
                cameraEngine.camera.refresh();
            }
        }, 100L);
    }

    /**
     * Safe to call before settingValues is set, like isFoodOn. isHdrOn, isVignetteOn and the tilt
     * checks throw if it is still null.
     */
    public final boolean isProMode() {
        if (settingValues == null) {
            return false;
        }
        return settingValues.get(2).equals("pro_on");
    }

    public final void resetAllControls() {
        resetIsoControls();
        resetSceneControls();
        resetColorControls();
        resetWhiteBalanceControls();
        resetExposureControls();
        resetFocusControls();
        countdownText.setVisibility(View.INVISIBLE);
    }

    public final void resetIsoControls() {
        isoLayout.setSelected(false);
        isoButton.setImageResource(R.drawable.ic_iso);
        isoRecycler.setVisibility(View.INVISIBLE);
        isoText.setTextColor(getResources().getColor(R.color.white));
    }

    public final void resetSceneControls() {
        photoModeBar.setSelected(false);
        rotateButton.setImageResource(R.drawable.ic_scene);
        sceneRecycler.setVisibility(View.INVISIBLE);
        photoModeLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public final void resetColorControls() {
        collageModeBar.setSelected(false);
        colorButton.setImageResource(R.drawable.ic_color);
        colorRecycler.setVisibility(View.INVISIBLE);
        collageModeLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public final void resetWhiteBalanceControls() {
        videoModeBar.setSelected(false);
        closeButton2.setImageResource(R.drawable.ic_white_balance);
        whiteBalanceRecycler.setVisibility(View.INVISIBLE);
        videoModeLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public final void resetExposureControls() {
        exposureLayout.setSelected(false);
        exposureButton2.setImageResource(R.drawable.ic_exposure_btn);
        exposureBubbleSeekBar.setVisibility(View.INVISIBLE);
        exposureText.setTextColor(getResources().getColor(R.color.white));
    }

    public final void resetFocusControls() {
        focusLayout.setSelected(false);
        confirmButton.setImageResource(R.drawable.ic_focus);
        focusRecycler.setVisibility(View.INVISIBLE);
        focusText.setTextColor(getResources().getColor(R.color.white));
    }

    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

            // Looks at no more than 1000 running services. On Android 8.0 and later this call
            // returns only the caller's own services. Any exception, such as a null service
            // manager, yields false.
            List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(1000);

            if (serviceList.size() <= 0) {
                return false;
            }

            for (int i = 0; i < serviceList.size(); i++) {
                ComponentName serviceName = serviceList.get(i).service;
                if (serviceName.getClassName().toString().equals(className)) {
                    isRunning = true;
                    break;
                }
            }

            return isRunning;
        } catch (Exception e) {
            return false;
        }
    }

    final boolean isHdrOn() {
        return settingValues.get(1).equals("hdr_on");
    }

    public final boolean isVignetteOn() {
        return settingValues.get(7).equals("vignette_on");
    }

    public final boolean isTiltShiftOn() {
        return settingValues.get(8).equals("tilt_shift_on");
    }

    /**
     * Index 8 holds both tilt modes, so at most one of isTiltShiftOn and isTiltLineShift is true.
     */
    public final boolean isTiltLineShift() {
        return settingValues.get(8).equals("tilt_line_shift");
    }

    public final boolean isFoodOn() {
        if (settingValues != null) {
            return settingValues.get(10).equals("food_on");
        }
        return false;
    }

}
