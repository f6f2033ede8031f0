package com.velsarex.camera.main.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.velsarex.camera.R;
import com.velsarex.camera.main.preview.CameraPreview;
import com.velsarex.camera.main.effects.beauty.params.BeautyParams;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.ui.adapter.HdrAdapter;
import com.velsarex.camera.main.ui.module.CollageIndicatorView;
import com.velsarex.camera.main.util.BlurEffectOperator;
import com.velsarex.camera.main.util.ScreenUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener,
        EffectFilter.CameraStateListener {
    FrameLayout effectPanel;

    ImageButton flashButton;

    LinearLayout bottomBar2;

    private CollageIndicatorView collageIndicator;

    public HdrAdapter settingsAdapter;

    private FrameLayout beautyContainer;

    private ImageView imageFive;
    private ImageView imageSix;
    private ImageView imageSeven;
    private ImageView imageEight;
    private TextView textTwentyOne;
    private TextView textTwentyTwo;
    private TextView textTwentyThree;
    private TextView textTwentyFour;

    boolean isBeautyTab = true;

    boolean isCountingDown2 = false;

    boolean isFaceliftTab = false;

    boolean isBigEyesTab = false;

    public FocusController cameraEngine;

    public GLRender glRender;

    public PreviewLayoutManager cameraOverlay;

    public ImageButton shutterButton;

    FilterType currentFilter = FilterType.NONE;

    public boolean filterVisible = false;

    public static float previewScale;

    public static boolean isShowing;

    public boolean recording = false;

    boolean burstEnabled;

    String currentMode;

    public double lastAzimuth;

    public FrameLayout overlayLayout;

    public ImageButton switchCameraButton;

    public ImageButton homepageButton;

    public ImageButton cameraSwitchButton;

    public ImageButton moreButton;

    public boolean dualCamera = false;

    public boolean captureInProgress;

    static boolean cameraReady;

    public static CameraPreviewActivity instance;

    /**
     * This switches preview or video aspect to "4x3", "1x1" or "fs"; other strings change no
     * stored size. Collage mode is turned off first so the new aspect is not combined with a stale
     * collage layout. With the camera ready, it only rewrites the video size preference. Otherwise
     * it picks and stores a preview resolution.
     */
    public final void changeAspectRatio(final String aspectRatio, final int burstMode) {
        if (burstEnabled) {
            collageIndicator.setVisibility(View.GONE);

            burstEnabled = false;
            cameraEngine.setCollageMode(0);

            // settingValues index 11 holds the collage state and index 12 the night state, so the
            // list needs at least 13 entries.
            settingValues.set(11, "collage_off");
            settingsAdapter.notifyDataSetChanged();
        }
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor editor = prefs.edit();
            int deviceWidth = ScreenUtils.getScreenWidth();
            int deviceHeight = ScreenUtils.getScreenHeight();

            if (cameraReady) {
                String preferenceKey;
                String defaultValue;
                if (glRender.isFrontCamera) {
                    preferenceKey = "front_camera_video_size";
                    defaultValue = "video_size_hd";
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit()
                            .putBoolean("change_front_video_size", true).apply();
                } else {
                    preferenceKey = "rear_camera_video_size";
                    // The rear default is FHD when total memory is 1024 or less or above 2048, and
                    // HD in between. For example, 1536 gives HD and 3072 gives FHD.
                    if (CameraApplication.getStartTime() <= 1024 || CameraApplication.getStartTime() > 2048) {
                        defaultValue = "video_size_fhd";
                    } else {
                        defaultValue = "video_size_hd";
                    }
                    PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit()
                            .putBoolean("change_rear_video_size", true).apply();
                }

                // On devices with 1024 or less total memory, an unset preference falls back to VGA
                // rather than the default picked above. The full-screen branch still uses that
                // default.
                String videoSize = CameraApplication.getStartTime() <= 1024 ?
                        prefs.getString(preferenceKey, "video_size_vga") : prefs.getString(preferenceKey, defaultValue);
                if (aspectRatio.equals("4x3")) {
                    videoSize = "video_size_vga";
                } else if (aspectRatio.equals("1x1")) {
                    videoSize = "video_size_1_1";
                } else if (aspectRatio.equals("fs")) {
                    // Full screen falls back to the default size unless 4K recording was chosen
                    videoSize = defaultValue;
                    boolean is4kModeEnable = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_4k_record_item", false);
                    if (is4kModeEnable) {
                        videoSize = "video_size_uhd";
                    }
                }

                editor.putString(preferenceKey, videoSize);
                editor.apply();
            } else {
                String resolutionKey;

                if (glRender != null && glRender.isFrontCamera) {
                    resolutionKey = "front_camera_resolution";
                } else {
                    resolutionKey = "rear_camera_resolution";
                }

                String savedResolution = prefs.getString(resolutionKey, " ");

                // A stored value of a single space means no resolution was ever saved and counts
                // as full screen. If the requested aspect already matches, nothing is captured or
                // restarted; only a non-zero burstMode is applied.
                if (aspectRatio.equals(savedResolution.equals(" ") ? "fs" : resolutionToAspect(savedResolution))) {
                    if (burstMode != 0) {
                        cameraEngine.setCollageMode(burstMode);
                    }
                    return;
                } else if (recording && effectPanel != null) {
                    effectPanel.performClick();
                }
                List<Camera.Size> sizes = cameraEngine.previewSizes;
                if (sizes != null) {
                    List<Camera.Size> filteredSizes = new ArrayList<>();
                    if (aspectRatio.equals("4x3")) {
                        for (Camera.Size size : sizes) {
                            // Sizes match when width/height is within 0.05 of the target. For 4:3,
                            // 640x480 (1.333) passes and 1280x720 (1.778) does not.
                            if (Math.abs((double) size.width / (double) size.height - (double) 4 / 3) < 0.05) {
                                filteredSizes.add(size);
                            }
                        }
                    } else if (aspectRatio.equals("1x1")) {
                        for (Camera.Size size : sizes) {
                            if (Math.abs((double) size.width / (double) size.height - (double) 1 / 1) < 0.05) {
                                filteredSizes.add(size);
                            }
                        }
                        // No square size: fall back to screen-shaped or 16:9 sizes
                        if (filteredSizes.size() == 0) {
                            for (Camera.Size size : sizes) {
                                double ratio = (double) size.width / (double) size.height;
                                // Camera sizes are width-over-height while the screen ratio is
                                // height over width. A 1080x1920 screen gives 1.778, so 1920x1080
                                // passes. A 1080x2160 screen gives 2.0, so 2160x1080 passes, and
                                // 16:9 sizes pass regardless.
                                if (Math.abs((double) ratio - (double) deviceHeight / (double) deviceWidth) < 0.05
                                        || Math.abs((double) ratio - (double) 16 / 9) < 0.05) {
                                    filteredSizes.add(size);
                                }
                            }
                        }
                    } else if (aspectRatio.equals("fs")) {
                        for (Camera.Size size : sizes) {
                            double ratio = (double) size.width / (double) size.height;
                            if (Math.abs((double) ratio - (double) deviceHeight / (double) deviceWidth) < 0.05
                                    || Math.abs((double) ratio - (double) 16 / 9) < 0.05) {
                                filteredSizes.add(size);
                            }
                        }
                    }
                    // When no size fits or the camera is absent, the stored resolution is left as
                    // it was, but the blur and restart sequence below still runs.
                    if (filteredSizes.size() != 0 && cameraEngine.camera != null) {

                        final Camera.Size selectedSize = CameraPreview.chooseOptimalSize(filteredSizes);
                        if (selectedSize != null) {
                            // The resolution is stored as "width height", e.g. "1440 1080". A
                            // single space is reserved for "unset".
                            editor.putString(resolutionKey, selectedSize.width + " " + selectedSize.height);
                            editor.apply();
                        }
                    }
                }
            }

            final View maskView = findViewById(R.id.mask_view);

            // The live frame is grabbed on the GL thread and then blurred on the UI thread, so the
            // mask shows the last preview image while the preview is resized and restarted
            // underneath it.
            glRender.runOnDraw(new Runnable() {
                @Override
                public void run() {
                    glRender.requestFrameCapture();

                    final Bitmap cameraImage = glRender.getFrameBitmap();

                    final Bitmap blurredImage = glRender.convertFrame(cameraImage);
                    CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = (ImageView) findViewById(R.id.iv_blur_mask);

                            Matrix matrix = new Matrix();

                            // A quarter-scale copy keeps the blur cheap: a 1080x1440 frame becomes
                            // 270x360 before BlurEffectOperator runs.
                            matrix.postScale(0.25f, 0.25f);
                            Bitmap scaled2 = Bitmap.createBitmap(blurredImage, 0, 0, blurredImage.getWidth(), blurredImage.getHeight(), matrix, false);
                            imageView.setImageBitmap(BlurEffectOperator.blur(CameraApplication.getInstance(), scaled2, 8, 0.25f));

                            maskView.setVisibility(View.VISIBLE);

                            CameraPreviewActivity.switchPreviewAspect(CameraPreviewActivity.this, aspectRatio);

                            // The 120 ms delay lets switchPreviewAspect's layout change settle
                            // before the camera preview is restarted.
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The restart is queued for the end of a GL draw so the camera
                                    // is not restarted while a frame is being rendered.
                                    glRender.runOnDrawEnd(new Runnable() {
                                        @Override
                                        public void run() {
                                            cameraEngine.camera.restartPreview();
                                        }
                                    });
                                    // This chain alternates between GL and UI threads so that
                                    // layout, collage mode and blur-mask layout run only after a
                                    // frame drawn with the restarted preview. The requested
                                    // burstMode is applied here, after the restart, not at the
                                    // start of the method.
                                    glRender.runOnDrawEnd(new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    glRender.runOnDraw(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    cameraOverlay.layoutPreview();
                                                                    cameraEngine.setCollageMode(burstMode);
                                                                    cameraOverlay.syncBlurMaskLayout();
                                                                    // The mask stays up a further 500 ms after relayout
                                                                    // before it is hidden and the switch is marked
                                                                    // finished.
                                                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (isBeautyOn() || isFilterOn() || settingValues.get(12).equals("night_on")) {
                                                                                bottomBar2.setVisibility(View.VISIBLE);
                                                                            }

                                                                            maskView.setVisibility(View.GONE);
                                                                            CameraPreviewActivity.finishAspectSwitch(CameraPreviewActivity.this);
                                                                        }
                                                                    }, 500L);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }
                            }, 120L);
                        }
                    });
                }
            });

            // This runs as soon as the chain above is queued, before the mask is hidden, and not
            // at all when the early return below is taken.
            enableShutterButton();
        } catch (Exception exp) {
            // The switch is abandoned silently on any camera or preference error
        }
    }

    /**
     * This runs on the Timer thread and only sends message 274. The null check covers a handler
     * that has been cleared.
     */
    final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {
        }

        DelayedMessage274Task(byte b) {
            this();
        }

        @Override
        public final void run() {
            if (flashHandler != null) {
                flashHandler.sendEmptyMessage(274);
            }
        }
    }

    /**
     * The pages are the list's own View instances, not copies. instantiateItem returns the view
     * itself, so isViewFromObject compares identity. destroyItem must remove a view before it can
     * be added again, since a view has only one parent.
     */
    final class ViewListPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            View view = views.get(position);
            viewGroup.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            viewGroup.removeView(views.get(position));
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

    final class ActionTaskI extends TimerTask {
        private ActionTaskI() {
        }

        ActionTaskI(byte b) {
            this();
        }

        /**
         * The countdown may be cancelled between the timer firing and this runnable reaching the
         * UI thread. The hideTimerTask check drops the burst in that case, and the countdown is
         * cancelled before shooting.
         */
        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        CameraPreviewActivity.cancelCountdown(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.burstAfterTimer();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class HideHintTask extends TimerTask {
        private HideHintTask() {
        }

        HideHintTask(byte b) {
            this();
        }

        /**
         * Same pattern as the burst task, but it starts recording once the countdown ends.
         */
        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        CameraPreviewActivity.cancelCountdown(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.recordAfterTimer();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class ActionTaskF extends TimerTask {
        private ActionTaskF() {
        }

        ActionTaskF(byte b) {
            this();
        }

        /**
         * Same pattern as the burst task, but it takes a single capture once the countdown ends.
         */
        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        CameraPreviewActivity.cancelCountdown(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.captureAfterTimer();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    CollageController collageController;

    /**
     * Only one of shutterButton and cameraSwitchButton is shown, chosen by dualCamera.
     * overlayLayout is only ever hidden here, when neither the ad-removal nor the prime preference
     * is set.
     */
    public final void showControlButtons() {
        if (switchCameraButton != null) {
            switchCameraButton.setVisibility(View.VISIBLE);
        }
        if (moreButton != null) {
            moreButton.setVisibility(View.VISIBLE);
        }
        if (homepageButton != null) {
            homepageButton.setVisibility(View.VISIBLE);
        }
        boolean isAdRemoved = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false);
        boolean isPrimeActive = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);
        if (!isAdRemoved && !isPrimeActive) {
            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.GONE);
            }
        }
        if (dualCamera) {
            if (shutterButton != null) {
                shutterButton.setVisibility(View.VISIBLE);
            }
        } else if (cameraSwitchButton != null) {
            cameraSwitchButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The corner maps to burstMode 1 to 6 ("1x2"=1 through "3x3"=6); any other string leaves it 0.
     * If collage is already on, the mode is applied at once. Otherwise it is applied by
     * changeAspectRatio after the 4:3 switch.
     */
    public final void selectCollage(String corner) {
        if (CameraApplication.fullScreenEffect) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("remove_scenes_effect_when_not_full_mode"));
        }
        if (isHdrOn()) {
            updateHdrState();
        }

        int burstMode = 0;
        switch (corner) {
            case "1x2": {
                burstMode = 1;
                if (burstEnabled)
                    cameraEngine.setCollageMode(burstMode);
                this.collageController.setLayoutType(burstMode);
                break;
            }
            case "2x1": {
                burstMode = 2;
                if (burstEnabled)
                    cameraEngine.setCollageMode(burstMode);
                this.collageController.setLayoutType(burstMode);
                break;
            }
            case "2x2": {
                burstMode = 3;
                if (burstEnabled)
                    cameraEngine.setCollageMode(burstMode);
                this.collageController.setLayoutType(burstMode);
                break;
            }
            case "1x3": {
                burstMode = 4;
                if (burstEnabled)
                    cameraEngine.setCollageMode(burstMode);
                this.collageController.setLayoutType(burstMode);
                break;
            }
            case "3x1": {
                burstMode = 5;
                if (burstEnabled)
                    cameraEngine.setCollageMode(burstMode);
                this.collageController.setLayoutType(burstMode);
                break;
            }
            case "3x3": {
                burstMode = 6;
                if (burstEnabled)
                    cameraEngine.setCollageMode(burstMode);
                this.collageController.setLayoutType(burstMode);
                break;
            }
        }
        // burstEnabled is set only after the call, so changeAspectRatio does not take its own
        // collage-off branch and undo this selection.
        if (!burstEnabled) {
            changeAspectRatio("4x3", burstMode);
            burstEnabled = true;
        }
        collageIndicator.setVisibility(View.VISIBLE);
        // Flash is shown as unavailable and made unclickable while a collage is active.
        if (flashButton != null) {
            flashButton.setImageResource(R.drawable.ic_flash_useless);
            flashButton.setClickable(false);
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 700L);
        }
        if (isBeautyOn() || isFilterOn() || settingValues.get(12).equals("night_on")) {
            bottomBar2.setVisibility(View.VISIBLE);
        }
        settingValues.set(11, "collage_on");
        settingsAdapter.notifyDataSetChanged();
    }

    List<String> settingValues;

    /**
     * Every group of level ids passes only its level (0 for "none", 1 to 5); the group itself is
     * not passed on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tone_level_1:
                saveBeautyLevel(1);
                updateBeautyLevel(1);
                break;
            case R.id.tone_level_2:
                saveBeautyLevel(2);
                updateBeautyLevel(2);
                break;
            case R.id.tone_level_3:
                saveBeautyLevel(3);
                updateBeautyLevel(3);
                break;
            case R.id.tone_level_4:
                saveBeautyLevel(4);
                updateBeautyLevel(4);
                break;
            case R.id.tone_level_5:
                saveBeautyLevel(5);
                updateBeautyLevel(5);
                break;
            case R.id.tone_level_none:
                saveBeautyLevel(0);
                updateBeautyLevel(0);
                break;
            case R.id.skin_level_1:
                saveBeautyLevel(1);
                updateBeautyLevel(1);
                break;
            case R.id.skin_level_2:
                saveBeautyLevel(2);
                updateBeautyLevel(2);
                break;
            case R.id.skin_level_3:
                saveBeautyLevel(3);
                updateBeautyLevel(3);
                break;
            case R.id.skin_level_4:
                saveBeautyLevel(4);
                updateBeautyLevel(4);
                break;
            case R.id.skin_level_5:
                saveBeautyLevel(5);
                updateBeautyLevel(5);
                break;
            case R.id.skin_level_none:
                saveBeautyLevel(0);
                updateBeautyLevel(0);
                break;
            case R.id.facelift_level_1:
                saveBeautyLevel(1);
                updateBeautyLevel(1);
                break;
            case R.id.facelift_level_2:
                saveBeautyLevel(2);
                updateBeautyLevel(2);
                break;
            case R.id.facelift_level_3:
                saveBeautyLevel(3);
                updateBeautyLevel(3);
                break;
            case R.id.facelift_level_4:
                saveBeautyLevel(4);
                updateBeautyLevel(4);
                break;
            case R.id.facelift_level_5:
                saveBeautyLevel(5);
                updateBeautyLevel(5);
                break;
            case R.id.facelift_level_none:
                saveBeautyLevel(0);
                updateBeautyLevel(0);
                break;
            case R.id.bigeyes_level_1:
                saveBeautyLevel(1);
                updateBeautyLevel(1);
                break;
            case R.id.bigeyes_level_2:
                saveBeautyLevel(2);
                updateBeautyLevel(2);
                break;
            case R.id.bigeyes_level_3:
                saveBeautyLevel(3);
                updateBeautyLevel(3);
                break;
            case R.id.bigeyes_level_4:
                saveBeautyLevel(4);
                updateBeautyLevel(4);
                break;
            case R.id.bigeyes_level_5:
                saveBeautyLevel(5);
                updateBeautyLevel(5);
                break;
            case R.id.bigeyes_level_none:
                saveBeautyLevel(0);
                updateBeautyLevel(0);
                break;
        }
    }

    BeautyParams beautyParams = null;

    /**
     * All four tabs are reset to unselected first. Then only the first set flag, checked in the
     * order beauty, isCountingDown2, facelift, big eyes, is highlighted. With no flag set, the
     * level is 0.
     */
    final void refreshBeautyTabs() {
        imageFive.setImageResource(R.drawable.ic_beauty_smooth);
        imageSix.setImageResource(R.drawable.ic_beauty_tone);
        imageSeven.setImageResource(R.drawable.ic_beauty_facelift);
        imageEight.setImageResource(R.drawable.ic_beauty_big_eyes);

        textTwentyOne.setTextColor(Color.WHITE);
        textTwentyTwo.setTextColor(Color.WHITE);
        textTwentyThree.setTextColor(Color.WHITE);
        textTwentyFour.setTextColor(Color.WHITE);

        int level = 0;
        if (isBeautyTab) {
            imageFive.setImageResource(R.drawable.ic_beauty_smooth_sel);
            textTwentyOne.setTextColor(Color.YELLOW);
            // Front-camera beauty defaults to level 5 and rear to 0. Without a renderer, the level
            // is 0.
            level = glRender == null ? 0 : glRender.isFrontCamera ?
                    PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_front_beauty_level", 5) :
                    PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_rear_beauty_level", 0);
        } else if (isCountingDown2) {
            imageSix.setImageResource(R.drawable.ic_beauty_tone_sel);
            textTwentyTwo.setTextColor(Color.YELLOW);
            level = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_beauty_tone_level", 0);
        } else if (isFaceliftTab) {
            imageSeven.setImageResource(R.drawable.ic_beauty_facelift_sel);
            textTwentyThree.setTextColor(Color.YELLOW);
            level = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_beauty_facelift_level", 0);
        } else if (isBigEyesTab) {
            imageEight.setImageResource(R.drawable.ic_beauty_big_eyes_sel);
            textTwentyFour.setTextColor(Color.YELLOW);
            level = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_beauty_bigeyes_level", 0);
        }
        saveBeautyLevel(level);
    }
}
