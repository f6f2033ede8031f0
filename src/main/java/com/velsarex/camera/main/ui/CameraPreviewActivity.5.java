package com.velsarex.camera.main.ui;

import android.animation.AnimatorSet;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.PermissionUtils;
import com.velsarex.camera.R;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.vision.OrientationTracker;
import com.velsarex.camera.main.filter.base.DefaultFilter;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.live.AliveJobService;
import com.velsarex.camera.main.preview.CameraPreview;
import com.velsarex.camera.main.service.NotificationJobService;
import com.velsarex.camera.main.service.NotificationService;
import com.velsarex.camera.main.ui.adapter.HdrAdapter;
import com.velsarex.camera.main.ui.module.CollageIndicatorView;
import com.velsarex.camera.main.ui.module.ColorTemperatureSeekBar;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, EffectFilter.CameraStateListener {
    public static float globalValueR;
    public static float globalValueS;
    public static float globalValueT;
    public static float globalValueU;
    public static String globalTextV = "";
    public static boolean globalFlagW;
    public static boolean globalFlagX;
    static boolean limitedMode;
    public static boolean globalFlagAa = true;
    public boolean flagB;
    SeekBar exposureSeekBar;
    ImageView exposureIconLeft;
    ImageView exposureIconRight;
    public HdrAdapter hdrAdapter;
    List<String> moreSettingStates;
    boolean collageMode;
    public boolean reductionEnabled;
    String textM;
    public ImageButton extraButton;
    FloatingCameraButton floatingCameraButton;
    ImageButton regularModeButton;
    ImageButton collageButton;
    ImageButton optionalButton;
    public AnimatorSet animatorSetAb;
    public AnimatorSet animatorSetAc;
    protected OrientationTracker orientationTracker;
    protected EffectFilter effectFilter;
    private FrameLayout frameAf;
    ScrollView scrollView;
    ImageButton flashButton;
    CircleImageView circleImageView;
    ImageButton flashOptionButton;
    LinearLayout proModeLayout;
    int valueAw;
    private CollageIndicatorView collageIndicator;
    boolean foodModeOn;
    SeekBar vignetteSeekBar;
    ImageView rearFocusIcon;
    ImageView frontFocusIcon;
    LinearLayout moreSettingsLayout;
    FrameLayout panelLayout;
    public FocusController cameraEngine;
    public ImageButton ratioButton;
    public ImageButton moreButton;
    ImageButton exposureLockButton;
    ImageButton colorTemperatureButton;
    public GLRootView glRootView;
    public FrameLayout previewFrame;
    public CameraUtil cameraUtil;
    public GLRender glRender;
    FilterType filterType = FilterType.NONE;
    String flashMode = "flash_off";
    public boolean flagV = false;
    boolean filterPanelOpen = false;
    boolean nightSceneToggleEnabled = true;
    boolean nightSceneWithMode = false;
    public boolean flagZ = false;
    boolean rearFocusFirst = true;
    boolean rearFocusSecond = false;
    boolean rearFocusThird = false;
    boolean frontFocusFirst = true;
    boolean frontFocusSecond = false;
    private ArrayList<String> isoValues = new ArrayList<>();

    /**
     * Runs on a timer thread, so it only posts message 274 to flashHandler instead of touching
     * views, and does nothing once flashHandler is null.
     */
    final class HandlerTickTask extends TimerTask {
        private HandlerTickTask() {}

        @Override
        public final void run() {
            if (CameraPreviewActivity.this.flashHandler != null) {
                CameraPreviewActivity.this.flashHandler.sendEmptyMessage(274);
            }
        }
    }

    /**
     * Pages are prebuilt views, and each view is its own page key. A view must not already have a
     * parent when the pager asks for it.
     */
    final class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public final Object instantiateItem(ViewGroup group, int position) {
            View view = views.get(position);
            group.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup group, int position, Object object) {
            group.removeView(views.get(position));
        }

        @Override
        public final int getCount() {
            return views.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return view == object;
        }
    }

    final class AltCountdownEndTask extends TimerTask {
        private AltCountdownEndTask() {}

        @Override
        public final void run() {
            // The timer fires off the UI thread, so the countdown end and the view updates are
            // posted to it.
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // If hideTimerTask has been cleared before this runs, the countdown end is
                    // skipped entirely.
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.access$2000(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.onAltCountdownEnd();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class CountdownEndTask extends TimerTask {
        private CountdownEndTask() {}

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Same guard as the alternate countdown: nothing happens once hideTimerTask is
                    // null.
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.access$2000(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.onCountdownEnd();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final void enableTiltShift() {
        // The tilt shift flag is persisted only while color temperature mode is active. Otherwise
        // only the in-memory state changes.
        if (isColorTemperatureMode()) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("preference_color_temperature_tilt_shift", true);
            editor.apply();
        }
        // Tilt shift turns HDR and reduction off first. updateHdrState only ever writes "hdr_off"
        // or "hdr_useless".
        if (isHdrEnabled())
            updateHdrState();
        if (reductionEnabled)
            disableReduction();
        // moreSettingStates is read by fixed index: 1 HDR, 7 vignette, 8 tilt shift, 9 reduction,
        // 10 food, 12 night scene. It must hold at least 13 entries or these calls throw.
        moreSettingStates.set(8, "tilt_shift_on");
        cameraEngine.setTiltShiftEnabled(true);
        hideMorePanel();
    }

    /** Disable tilt shift effect. */
    public final void disableTiltShift() {
        if (isColorTemperatureMode()) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("preference_color_temperature_tilt_shift", false);
            editor.apply();
        }
        moreSettingStates.set(8, "tilt_shift_off");
        cameraEngine.setTiltShiftEnabled(false);
        cameraEngine.showTiltShiftFocus(false);
    }

    final void disableVignette() {
        moreSettingStates.set(7, "vignette_off");
        glRender.setVignetteEnabled(false);
        if (vignetteSeekBar != null) {
            vignetteSeekBar.setVisibility(View.GONE);
        }
        hdrAdapter.listAdapter.notifyDataSetChanged();
    }

    final void disableReduction() {
        reductionEnabled = false;
        moreSettingStates.set(9, "reduction_off");
        // Turning reduction off swaps the renderer back to a plain DefaultFilter.
        cameraEngine.renderer.setFilter(new DefaultFilter(CameraApplication.getContext()));
        // The optional button comes back only outside pro mode.
        if (!isProMode() && optionalButton != null) {
            optionalButton.setVisibility(View.VISIBLE);
        }
    }

    public final void enableFoodMode() {
        if (optionalButton != null) {
            optionalButton.setVisibility(View.INVISIBLE);
        }
        hideMorePanel();
        foodModeOn = true;
        // The food mode flash follows the "open torch in food" preference, which defaults to off.
        boolean openTorch = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("preference_open_torch_in_food", false);
        CameraPreview camera = cameraEngine.camera;
        if (openTorch) {
            flashButton.setImageResource(R.drawable.ic_food_flash_torch);
            // Without a camera the icon still changes, but flashMode keeps its previous value.
            if (camera != null) {
                flashMode = "flash_torch";
                camera.setFlashMode(flashMode);
            }
        } else {
            flashButton.setImageResource(R.drawable.ic_food_flash_off);
            if (camera != null) {
                flashMode = "flash_off";
                camera.setFlashMode(flashMode);
            }
        }
        // Food mode leaves pro mode, HDR, the filter panel and the bottom panel before showing its
        // own banner.
        if (isProMode()) {
            exitProMode();
        }
        if (isHdrEnabled()) {
            updateHdrState();
        }
        if (filterPanelOpen) {
            closeFilterPanel(0);
        }
        if (panelLayout.getVisibility() == View.VISIBLE) {
            hidePanelLayout();
        }
        colorTemperatureButton.setVisibility(View.VISIBLE);
        regularModeButton.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_pro_mode))
                .setText(getResources().getString(R.string.food_mode));
        proModeLayout.setVisibility(View.VISIBLE);
        moreSettingStates.set(10, "food_on");
        hdrAdapter.listAdapter.notifyDataSetChanged();
        this.glRender.setFoodModeEnabled(true);
        ((ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature))
                .setProgress(PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("preference_color_temperature_value", 75));
        // This also hides the more panel and stores the tilt shift flag when color temperature
        // mode is active.
        enableTiltShift();
    }

    public final void disableFoodMode() {
        if (optionalButton != null) {
            optionalButton.setVisibility(View.VISIBLE);
        }
        foodModeOn = false;
        restoreFlashState();
        restoreFlashState();
        colorTemperatureButton.setVisibility(View.INVISIBLE);
        regularModeButton.setVisibility(View.VISIBLE);
        proModeLayout.setVisibility(View.GONE);
        resetColorTemperatureButton();
        moreSettingStates.set(10, "food_off");
        hdrAdapter.listAdapter.notifyDataSetChanged();
        glRender.setFoodModeEnabled(false);
        // Tilt shift is turned off when it is either on or forced. The early return only avoids a
        // second call.
        if (isTiltShiftOn()) {
            disableTiltShift();
            return;
        }
        if (isTiltShiftForced()) {
            disableTiltShift();
        }
    }

    public final void resetColorTemperatureButton() {
        colorTemperatureButton.setSelected(false);
        colorTemperatureButton.setImageResource(R.drawable.selector_color_temperature);
        ((ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature)).setVisibility(View.INVISIBLE);
    }

    final void toggleNightScene() {
        // When the toggle is disabled, neither preferences nor UI change.
        if (!nightSceneToggleEnabled) {
            return;
        }
        // Failures while reading the engine's ISO list are swallowed, and the toggle goes ahead
        // with whatever isoValues already holds.
        try {
            if (cameraEngine != null) {
                List<String> list = cameraEngine.isoValues;
                if (list != null) {
                    for (String s : list) {
                        isoValues.add(s);
                    }
                }
            }
        } catch (Exception e) {
            // Ignored
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        // The stored preference, not moreSettingStates, decides which way the toggle goes.
        if (defaultSharedPreferences.getBoolean("preference_photo_night_scene", false)) {
            moreSettingStates.set(12, "night_off");
            // Turning night scene off stores the first ISO entry. With an empty list it stores
            // "auto" and skips applyParameters.
            if (isoValues.size() > 0) {
                editor.putString("preference_photo_night_scene_iso_value", isoValues.get(0));
                editor.putBoolean("preference_photo_night_scene", false);
                editor.apply();
                cameraEngine.camera.applyParameters();
            } else {
                editor.putString("preference_photo_night_scene_iso_value", "auto");
                editor.putBoolean("preference_photo_night_scene", false);
                editor.apply();
            }
            proModeLayout.setVisibility(View.GONE);
        } else {
            hideMorePanel();
            moreSettingStates.set(12, "night_on");
            // Turning it on stores the last ISO entry, or "auto" with no reapply when the list is
            // empty.
            if (isoValues.size() > 0) {
                editor.putString("preference_photo_night_scene_iso_value", isoValues.get(isoValues.size() - 1));
                editor.putBoolean("preference_photo_night_scene", true);
                editor.apply();
                cameraEngine.camera.applyParameters();
            } else {
                editor.putString("preference_photo_night_scene_iso_value", "auto");
                editor.putBoolean("preference_photo_night_scene", true);
                editor.apply();
            }
            ((TextView) findViewById(R.id.tv_pro_mode))
                    .setText(getResources().getString(R.string.more_night_scene));
            proModeLayout.setVisibility(View.VISIBLE);
            // Remembers whether color temperature mode was active when night scene was turned on.
            if (isColorTemperatureMode()) {
                nightSceneWithMode = true;
            } else {
                nightSceneWithMode = false;
            }
        }
        hdrAdapter.listAdapter.notifyDataSetChanged();
    }

    private void enableFlashButton() {
        if (flashButton != null) {
            flashButton.setClickable(true);
        }
        restoreFlashState();
    }

    final void exitCollageMode() {
        if (collageMode) {
            // Leaving collage resets the ratio to 4x3. The broadcast lets other receivers update
            // their 4x3 button state.
            switchRatio("4x3", 0);
            ratioButton.setImageResource(R.drawable.ic_ratio_4x3);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_4x3_btn_state"));
            collageButton.setVisibility(View.INVISIBLE);
            enableFlashButton();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            // Camera is checked before storage, and either one missing shows the request. If the
            // check throws, a toast is shown, and a failing toast is ignored.
            if (!PermissionUtils.isGranted(android.Manifest.permission.CAMERA)) {
                showPermissionRequest();
            } else if (!PermissionUtils.isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showPermissionRequest();
            }
        } catch (Exception e) {
            try {
                ToastUtil.makeText(this, R.string.camera_permission_denied_forever_message, 0).show();
            } catch (Exception e2) {
                // Ignored
            }
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // The "notification" flag is cleared on every start.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", false).apply();

        // Delayed 3 seconds so the service scheduling happens after the activity is up. Push
        // defaults to on when the preference is absent.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {

                    // API 21 and above schedules jobs. Older versions start NotificationService
                    // only when it is not already running.
                    if (Build.VERSION.SDK_INT >= 21) {
                        AliveJobService.schedule(CameraPreviewActivity.this);
                        boolean b = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("preference_notification_push", true);
                        if (b) {
                            NotificationJobService.schedule(CameraPreviewActivity.this);
                        }
                    } else {
                        if (!CameraPreviewActivity.isServiceRunning(CameraPreviewActivity.this, "com.velsarex.camera.main.service.NotificationService")) {
                            boolean b = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("preference_notification_push", true);
                            if (b) {
                                NotificationService.start(CameraPreviewActivity.this);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Ignored
                } catch (Error e) {
                    // Ignored
                }
            }
        }, 3000L);
        // A new CameraUtil is created on every start.
        cameraUtil = new CameraUtil(this);

    }

    /**
     * Resets the rear and front camera focus selection to the first (1x) level.
     */
    final void resetCameraFacing() {
        // Exactly one focus flag per camera stays true, so both are reset to the first level
        // together with their icons.
        rearFocusFirst = true;
        rearFocusSecond = false;
        rearFocusThird = false;
        rearFocusIcon.setImageResource(R.drawable.ic_rear_camera_faous_1x);

        frontFocusFirst = true;
        frontFocusSecond = false;
        frontFocusIcon.setImageResource(R.drawable.ic_front_camera_faous_1x);
    }

    final void hideMoreSettings() {
        if (moreSettingsLayout != null && moreSettingsLayout.getVisibility() == View.VISIBLE) {
            // The mode banner comes back whenever pro, color temperature or night scene is active,
            // because opening a panel hides it.
            if (isProMode() || isColorTemperatureMode() || moreSettingStates.get(12).equals("night_on")) {
                proModeLayout.setVisibility(View.VISIBLE);
            }
            moreSettingsLayout.setVisibility(View.GONE);
        }
    }

    private void applyCollageLayout(boolean showCollageOnly) {

        if (moreButton.isSelected()) {
            hideMorePanel();
        }
        // The banner is hidden while the collage background shows. hideCollageBackground restores
        // it.
        if (isProMode() || isColorTemperatureMode() || moreSettingStates.get(12).equals("night_on")) {
            proModeLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.rl_collage_bg).setVisibility(View.VISIBLE);

        if (collageMode) {
            collageIndicator.setVisibility(View.GONE);
        }

        Fragment clf = getFragmentManager().findFragmentById(R.id.fragment_collage);
        FocusController cameraEngine = this.cameraEngine;
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        // Whether the camera offers any size matching the 1x1 ratio
        boolean resultSupportedFlag;
        // Null supportedSizes counts as no 1x1 support.
        if (cameraEngine.supportedSizes != null) {
            List<Camera.Size> matchingSizes = new ArrayList<>();
            // ratio is fixed to "1x1", so only that case runs. The 4x3 and fs cases match nothing
            // here.
            String ratio = "1x1";
            for (Camera.Size size : cameraEngine.supportedSizes) {
                // A size matches when its aspect ratio is within 0.05 of the target. 1080x1080
                // gives 1.0 and 1120x1080 gives about 1.037, so both count as 1x1. 1440x1080 gives
                // 1.333 and does not.
                double aspect = (double) size.width / (double) size.height;
                switch (ratio) {
                    case "4x3":
                        if (Math.abs(aspect - 1.3333333333333333) < 0.05) {
                            matchingSizes.add(size);
                        }
                        break;
                    case "1x1":
                        if (Math.abs(aspect - 1.0) < 0.05) {
                            matchingSizes.add(size);
                        }
                        break;
                    case "fs":
                        // For fs, 2160x1080 screen dimensions give a target of 2.0, and 16:9
                        // (1.777) is accepted as well.
                        if (Math.abs(aspect - (double) screenHeight / (double) screenWidth) < 0.05
                                || Math.abs(aspect - 1.7777777777777777) < 0.05) {
                            matchingSizes.add(size);
                        }
                        break;
                    default:
                        break;
                }
            }
            resultSupportedFlag = matchingSizes.size() != 0;
        } else {
            resultSupportedFlag = false;
        }
        // With no 1x1 size, the 1x1 button gets the unusable image, and clicking it shows a toast
        // a quarter of the screen height above the bottom.
        if (!resultSupportedFlag) {
            if (clf != null) {
                View frl = clf.getView();
                if (frl != null) {
                    ImageButton useless = (ImageButton) frl.findViewById(R.id.ib_ratio_1x1);
                    useless.setImageResource(R.drawable.ratio_1x1_useless);
                    useless.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                String msg = CameraPreviewActivity.this.getResources().getString(R.string.do_not_support_1x1);
                                Toast toast = ToastUtil.makeText(CameraPreviewActivity.this, msg, 0);
                                toast.setGravity(Gravity.BOTTOM, 0, ScreenUtils.getScreenHeight() / 4);
                                toast.show();
                            } catch (Exception e) {
                                // Ignored
                            }
                        }
                    });
                }
            }
        }

        // In limited mode or with reduction on, only the first layout and the ratio buttons are
        // shown, and every collage grid is hidden.
        if (!limitedMode && !reductionEnabled) {
            if (clf != null) {
                View frl = clf.getView();
                if (frl != null) {
                    View col1 = frl.findViewById(R.id.collage_layout_1);
                    View col2 = frl.findViewById(R.id.collage_layout_2);
                    View col3 = frl.findViewById(R.id.collage_layout_3);
                    View ib1 = frl.findViewById(R.id.ib_ratio_16x9);
                    View ib2 = frl.findViewById(R.id.ib_ratio_1x1);
                    View ib3 = frl.findViewById(R.id.ib_ratio_4x3);
                    View col1Sub = frl.findViewById(R.id.ib_collage_1x2);
                    View col2Sub = frl.findViewById(R.id.ib_collage_2x1);
                    View col3Sub = frl.findViewById(R.id.ib_collage_2x2);
                    View col4Sub = frl.findViewById(R.id.ib_collage_1x3);
                    View col5Sub = frl.findViewById(R.id.ib_collage_3x1);
                    View col6Sub = frl.findViewById(R.id.ib_collage_3x3);
                    // Collage-only hides the ratio row and zeroes the second layout's top margin
                    // so it moves to the top.
                    if (showCollageOnly) {
                        col1.setVisibility(View.GONE);
                        col2.setVisibility(View.VISIBLE);
                        col3.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) col2.getLayoutParams();
                        params.topMargin = 0;
                        col2.setLayoutParams(params);
                        ib1.setVisibility(View.GONE);
                        ib2.setVisibility(View.GONE);
                        ib3.setVisibility(View.GONE);
                        col1Sub.setVisibility(View.VISIBLE);
                        col2Sub.setVisibility(View.VISIBLE);
                        col3Sub.setVisibility(View.VISIBLE);
                        col4Sub.setVisibility(View.VISIBLE);
                        col5Sub.setVisibility(View.VISIBLE);
                        col6Sub.setVisibility(View.VISIBLE);
                        return;
                    }
                    col1.setVisibility(View.VISIBLE);
                    col2.setVisibility(View.VISIBLE);
                    col3.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) col2.getLayoutParams();
                    // Restores the top margin that the collage-only branch set to 0.
                    params.topMargin = com.blankj.utilcode.util.d.a(86.0f);
                    col2.setLayoutParams(params);
                    ib1.setVisibility(View.VISIBLE);
                    ib2.setVisibility(View.VISIBLE);
                    ib3.setVisibility(View.VISIBLE);
                    col1Sub.setVisibility(View.VISIBLE);
                    col2Sub.setVisibility(View.VISIBLE);
                    col3Sub.setVisibility(View.VISIBLE);
                    col4Sub.setVisibility(View.VISIBLE);
                    col5Sub.setVisibility(View.VISIBLE);
                    col6Sub.setVisibility(View.VISIBLE);
                }
            }
        } else if (clf != null) {
            View frl = clf.getView();
            if (frl != null) {
                View col1 = frl.findViewById(R.id.collage_layout_1);
                View col2 = frl.findViewById(R.id.collage_layout_2);
                View col3 = frl.findViewById(R.id.collage_layout_3);
                View ib1 = frl.findViewById(R.id.ib_ratio_16x9);
                View ib2 = frl.findViewById(R.id.ib_ratio_1x1);
                View ib3 = frl.findViewById(R.id.ib_ratio_4x3);
                View col1Sub = frl.findViewById(R.id.ib_collage_1x2);
                View col2Sub = frl.findViewById(R.id.ib_collage_2x1);
                View col3Sub = frl.findViewById(R.id.ib_collage_2x2);
                View col4Sub = frl.findViewById(R.id.ib_collage_1x3);
                View col5Sub = frl.findViewById(R.id.ib_collage_3x1);
                View col6Sub = frl.findViewById(R.id.ib_collage_3x3);

                col1.setVisibility(View.VISIBLE);
                col2.setVisibility(View.GONE);
                col3.setVisibility(View.GONE);
                ib1.setVisibility(View.VISIBLE);
                ib2.setVisibility(View.VISIBLE);
                ib3.setVisibility(View.VISIBLE);
                col1Sub.setVisibility(View.GONE);
                col2Sub.setVisibility(View.GONE);
                col3Sub.setVisibility(View.GONE);
                col4Sub.setVisibility(View.GONE);
                col5Sub.setVisibility(View.GONE);
                col6Sub.setVisibility(View.GONE);
            }
            return;
        }
    }

    /**
     * Hide collage background if visible.
     */
    final void hideCollageBackground() {
        View rl = findViewById(R.id.rl_collage_bg);
        // The banner is restored only when the collage background was actually showing. The more
        // settings are hidden either way.
        if (rl.getVisibility() == View.VISIBLE) {
            if (isProMode() || isColorTemperatureMode() || moreSettingStates.get(12).equals("night_on")) {
                proModeLayout.setVisibility(View.VISIBLE);
            }
            rl.setVisibility(View.GONE);
        }
        hideMoreSettings();
    }

    /**
     * Hide more panel.
     */
    final void hideMorePanel() {
        // Closing the more panel brings the mode banner back, just like the other panel close
        // paths.
        if (isProMode() || isColorTemperatureMode() || moreSettingStates.get(12).equals("night_on")) {
            proModeLayout.setVisibility(View.VISIBLE);
        }
        ((FrameLayout) findViewById(R.id.rl_more)).setVisibility(View.GONE);
        moreButton.setSelected(false);
        moreButton.setImageResource(R.drawable.ic_more);
    }

    private void disableMoreButton() {
        // Open panels are closed before the button is greyed out and made unclickable.
        if (moreButton.isSelected()) {
            hideMorePanel();
        }
        hideCollageBackground();
        moreButton.setClickable(false);
        moreButton.setImageResource(R.drawable.ic_more_useless);
    }

    final void enableMoreButton() {
        moreButton.setClickable(true);
        moreButton.setImageResource(R.drawable.ic_more);
    }

    final void resetExposureControls() {
        // A selected lock button means exposure is locked. showExposureControls unlocks it before
        // the reset.
        if (exposureLockButton.isSelected()) {
            showExposureControls();
        }
        CameraPreview.CameraCapabilities caps = cameraEngine.camera.getCapabilities();
        if (caps != null) {
            // Progress 0 maps to minExposure, so -minExposure is zero compensation. For example, a
            // minimum of -12 gives progress 12.
            exposureSeekBar.setProgress(-caps.minExposure);
        } else {
            // With no capabilities the progress stays as it was, but the controls below are still
            // hidden.
            try {
                ToastUtil.makeText(this, getResources().getString(R.string.error), 0).show();
            } catch (Exception e) {
                // Ignored
            }
        }
        flashOptionButton.setSelected(false);
        flashOptionButton.setImageResource(R.drawable.ic_flash_off);
        exposureSeekBar.setVisibility(View.INVISIBLE);
        exposureLockButton.setVisibility(View.INVISIBLE);
        exposureIconLeft.setVisibility(View.INVISIBLE);
        exposureIconRight.setVisibility(View.INVISIBLE);
    }

    final void updateHdrState() {
        // Limited mode or an unsupported camera shows HDR as unusable, otherwise as off. The list
        // and the adapter may be null this early.
        if (limitedMode) {
            if (moreSettingStates != null) {
                moreSettingStates.set(1, "hdr_useless");
            }
        } else if (isHdrSupported()) {
            if (moreSettingStates != null) {
                moreSettingStates.set(1, "hdr_off");
            }
        } else {
            if (moreSettingStates != null) {
                moreSettingStates.set(1, "hdr_useless");
            }
        }
        if (hdrAdapter != null) {
            hdrAdapter.listAdapter.notifyDataSetChanged();
        }
    }

    public final void showExposureControls() {
        exposureLockButton.setImageResource(R.drawable.exposure_unlocked);
        exposureLockButton.setSelected(false);
        // The lock button stays hidden when the renderer reports no exposure lock. Exposure is
        // unlocked in every case.
        if (!glRender.exposureLockAvailable) {
            exposureLockButton.setVisibility(View.INVISIBLE);
        }
        exposureSeekBar.setVisibility(View.VISIBLE);
        exposureIconLeft.setVisibility(View.VISIBLE);
        exposureIconRight.setVisibility(View.VISIBLE);
        cameraEngine.unlockExposure();
    }

}
