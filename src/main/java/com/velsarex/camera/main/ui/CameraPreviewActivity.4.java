package com.velsarex.camera.main.ui;

import android.animation.AnimatorSet;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.base.common.UI.MarqueeTextView;
import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.audio.focus.ContextHolder;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.e.zip.LifecycleBase;
import com.velsarex.camera.main.engine.vision.pipeline.impl.CameraEffectFilter;
import com.velsarex.camera.main.vision.OrientationTracker;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.base.common.loading.RotateLoading;
import com.velsarex.camera.main.sticker.StickerView;
import com.velsarex.camera.main.ui.adapter.ColorAdapter;
import com.velsarex.camera.main.ui.adapter.FocusAdapter;
import com.velsarex.camera.main.ui.adapter.HdrAdapter;
import com.velsarex.camera.main.ui.adapter.IsoAdapter;
import com.velsarex.camera.main.ui.adapter.SceneAdapter;
import com.velsarex.camera.main.ui.adapter.WhiteBalanceAdapter;
import com.velsarex.camera.main.ui.preview.PreviewHolder;
import com.velsarex.camera.main.ui.module.CircleProgressBar;
import com.velsarex.camera.main.ui.module.CollageIndicatorView;
import com.velsarex.camera.main.ui.module.ColorTemperatureSeekBar;
import com.velsarex.camera.main.ui.module.TakePhotoButton;
import com.velsarex.camera.main.ui.seekbar.BubbleSeekBar;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, EffectFilter.CameraStateListener {
    public static float aspectRatio;
    public static CameraPreviewActivity instance;
    public static float screenScale;
    public static String currentEffectId = "";
    public View contentView;
    SeekBar exposureSeekBar;
    ImageView exposureMinIcon;
    ImageView exposureLessView;
    public HdrAdapter settingsAdapter;
    List<String> settingValues;
    String currentMode;
    public int currentZoom;
    public double previewScale;
    public ImageButton shutterButton;
    CircleImageView avatarImage;
    FloatingCameraButton floatingCameraButton;
    ImageButton filterButton;
    ImageButton beautyButton;
    ImageButton autoCollageButton;
    ImageButton stickerButton;
    TextView countdownLabel;
    StickerView stickerView;
    private TextView timeLapseNumberView;
    RelativeLayout bottomBar;
    private LinearLayout topBar;
    protected OrientationTracker cameraConfig;
    protected EffectFilter currentEffect;
    private FrameLayout slideBarLayout;
    TakePhotoButton takePhotoButton;
    ImageButton flashButton;
    CircleImageView galleryThumbnail;
    ImageButton exposureButton;
    LinearLayout bottomBar2;
    FrameLayout filterPanel;
    FrameLayout effectPanel;
    ImageButton clearFilterButton;
    ImageButton closeButton;
    private boolean isSaving;
    ImageButton rotateButton;
    ImageButton whiteBalanceButton;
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
    List<String> sceneItems;
    private CameraStaggeredGridLayoutManager modeLayoutManager;
    private LinearLayoutManager sceneLayoutManager;
    private LinearLayoutManager sideLayoutManager;
    private LinearLayoutManager colorLayoutManager;
    private LinearLayoutManager bottomLayoutManager;
    private LinearLayoutManager extraLayoutManager;
    ArrayList<String> pendingItems;
    private OrientationEventListener orientationListener;
    private AudioManager audioManager;
    private RecyclerView moreRecycler;
    CollageController collageController;
    private CollageIndicatorView collageIndicator;
    FrameLayout blurView;
    ImageView blurImageOne;
    ImageView blurImageTwo;
    TextView hintTextView;
    CircleProgressBar progressBar;
    private TextView hintView;
    FrameLayout cameraContainer;
    private Vibrator vibrator;
    private FrameLayout brightnessOverlay;
    SceneAdapter sceneAdapter2;
    RecyclerView whiteBalanceRecycler;
    List<String> whiteBalanceItems;
    WhiteBalanceAdapter whiteBalanceAdapter;
    RecyclerView colorRecycler;
    List<String> colorItems;
    ColorAdapter colorAdapter;
    RecyclerView isoRecycler;
    List<String> isoItems;
    IsoAdapter isoAdapter;
    BubbleSeekBar exposureBubbleSeekBar;
    RecyclerView focusRecycler;
    List<String> focusItems;
    FocusAdapter focusAdapter;
    TextView countdownText;
    SeekBar vignetteSeekBar;
    private LinearLayout topControls;
    ImageView iconOne;
    ImageView fhdSizeIcon;
    ImageView hdSizeIcon;
    ImageView iconFour;
    ImageView iconFive;
    TextView labelOne;
    TextView fhdSizeText;
    TextView hdSizeText;
    TextView labelFour;
    TextView labelFive;
    RelativeLayout bottomBar3;
    LinearLayout leftControls;
    LinearLayout frontZoomLayout;
    ImageView previewIconOne;
    ImageView frontCameraIcon;
    LinearLayout hdrWaitView;
    RotateLoading loadingView;
    private Sensor accelerometer;
    private SensorManager sensorManager;
    private long availableStorageMb;
    LinearLayout filterPanel2;
    LinearLayout rightBar;
    private LinearLayout fhdSizeLayout;
    private LinearLayout hdSizeLayout;
    LinearLayout oneToOneSizeLayout;
    PreviewHolder previewHolder;
    private AnimatorSet animSetOne;
    private AnimatorSet animSetTwo;
    private AnimatorSet animSetThree;
    private AnimatorSet animSetFour;
    private AnimatorSet animSetFive;
    private AnimatorSet animSetSix;
    private AnimatorSet animSetSeven;
    private AnimatorSet animSetEight;
    private AnimatorSet animSetNine;
    private View faceLiftView;
    public FocusController cameraEngine;
    public ImageButton switchCameraButton;
    public ImageButton homepageButton;
    public ImageButton cameraSwitchButton;
    public ImageButton moreButton;
    public FrameLayout overlayLayout;
    ImageButton exposureLockButton;
    ImageButton colorTemperatureButton;
    public GLRootView glRootView;
    public PreviewLayoutManager cameraOverlay;
    public FrameLayout previewContainer;
    public CameraUtil cameraHelper2;
    public GLRender glRender;
    private boolean isGyroEnabled = false;
    private int lastScreenHeight = 0;
    int beautyLevel = 1;

    // Posts message 274 to the handler each time the timer fires
    final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {}
        DelayedMessage274Task(byte b) { this(); }
        @Override
        public final void run() {
            // The handler may not exist yet or may already be cleared. The message is sent only
            // while the field is non-null.
            if (CameraPreviewActivity.this.flashHandler != null) {
                CameraPreviewActivity.this.flashHandler.sendEmptyMessage(274);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.pendingItems = new ArrayList<String>();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("close_gallery_animation");
        filter.addAction("show_online_sticker");
        filter.addAction("restart_main_activity");
        filter.addAction("is_not_support_flash");
        filter.addAction("reset_enter_production_activity_count");
        filter.addAction("all_download_successful");
        filter.addAction("remove_scenes_effect_when_not_full_mode");
        filter.addAction("start_sleep_timer");
        filter.addAction("stop_sleep_timer");
        filter.addAction("show_camera_preview");
        filter.addAction("send_email");
        filter.addAction("show_review_picture");
        filter.addAction("show_prime_view");
        filter.addAction("show_camera_exposure");
        filter.addAction("show_rewarded_video_ad");
        filter.addAction("update_sticker_state");
        filter.addAction("update_takephoto_btn_state");
        filter.addAction("face_detector_failed");
        filter.addAction("update_hdr_state");
        filter.addAction("enable_pause_record_video");
        filter.addAction("end_record_video");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach the
        // receiver, and only for the actions listed above.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.actionReceiver, filter);
        this.audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

        float f;
        float height;
        // If reading the activity's display metrics throws, the system-wide metrics are used
        // instead. The ratio is then computed from them.
        try {
            f = (this.getResources().getDisplayMetrics().widthPixels * 1.0f);
            height = (this.getResources().getDisplayMetrics().heightPixels * 1.0f);
        } catch (Exception e) {
            f = (Resources.getSystem().getDisplayMetrics().widthPixels * 1.0f);
            height = (Resources.getSystem().getDisplayMetrics().heightPixels * 1.0f);
        }
        // Height over width picks the layout. For example, 1080x2220 gives about 2.06
        // (camera_preview_max), 1080x2160 gives 2.0 (camera_preview_s8), and 1080x1920 gives about
        // 1.78 (camera_preview). A landscape start gives a value below 1 and falls to the default
        // layout.
        CameraPreviewActivity.aspectRatio = height / f;
        try {
            if (CameraPreviewActivity.aspectRatio > 2.05) {
                this.setContentView(R.layout.camera_preview_max);
            } else if (CameraPreviewActivity.aspectRatio > 1.9 && CameraPreviewActivity.aspectRatio <= 2.05) {
                this.setContentView(R.layout.camera_preview_s8);
            } else {
                // Screen settings are applied only on the default-ratio branch, before its layout
                // is inflated. The two tall layouts skip this call.
                ScreenUtils.applyScreenSettings(this);
                this.setContentView(R.layout.camera_preview);
            }
            EffectLists.initEffects();
            EffectLists.initBeauties();
            new Thread(new CameraPreviewActivity$100(this)).start();
            this.previewContainer = (FrameLayout)this.findViewById(R.id.preview);
            // The GL root view takes the application context, not the activity, before it is added
            // to the preview container.
            this.glRootView = new GLRootView(CameraApplication.getInstance());
            this.previewContainer.addView(this.glRootView.getView());
            this.currentMode = com.blankj.utilcode.util.b.a();
            this.glRootView.setOnSpreadHeightListener(new CameraPreviewActivity$111(this));
            this.stickerView = (StickerView)this.findViewById(R.id.sticker_view);
            this.stickerView.setOnDeleteSticker(new CameraPreviewActivity$122(this));
            // The engine is built on the GL root view created above. glRender is read from it, so
            // these two lines must stay after addView.
            cameraEngine = new FocusController(this, this.glRootView);
            this.glRender = cameraEngine.renderer;
            this.timeLapseNumberView = (TextView)this.findViewById(R.id.tv_frag_camera_time_lapse_number);
            this.cameraContainer = (FrameLayout)this.findViewById(R.id.mask_view);
            this.cameraContainer.setVisibility(View.VISIBLE);
            this.blurView = (FrameLayout)this.findViewById(R.id.blur_view);
            this.blurImageOne = (ImageView)this.findViewById(R.id.blur_image1);
            this.blurImageTwo = (ImageView)this.findViewById(R.id.blur_image2);
            ActivityManager activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
            // isSaving is set only when the large-heap memory class is at least 128 MB. Otherwise
            // it keeps its default of false.
            if (activityManager.getLargeMemoryClass() >= 128) {
                isSaving = true;
            }
            this.contentView = this.findViewById(R.id.take_photo_flash_view);
            this.collageIndicator = (CollageIndicatorView) this.findViewById(R.id.collage_indicator_view);
            this.collageController = new CollageController(this, this.collageIndicator);
            this.animSetOne = new AnimatorSet();
            this.animSetTwo = new AnimatorSet();
            this.animSetThree = new AnimatorSet();
            this.animSetFour = new AnimatorSet();
            this.animSetFive = new AnimatorSet();
            this.animSetSix = new AnimatorSet();
            this.animSetSeven = new AnimatorSet();
            this.animSetEight = new AnimatorSet();
            this.animSetNine = new AnimatorSet();
            this.topBar = (LinearLayout)this.findViewById(R.id.top_bar);
            if (this.topBar != null) {
                this.topBar.setOnTouchListener(new CameraPreviewActivity$69(this));
            }
            this.bottomBar = (RelativeLayout)this.findViewById(R.id.bottom_bar);
            this.bottomBar.setOnTouchListener(new CameraPreviewActivity$70(this));
            // Runs 200 ms after the bottom bar is laid out.
            this.bottomBar.postDelayed(new CameraPreviewActivity$71(this), 200L);
            this.hintTextView = (TextView)this.findViewById(R.id.sleep_tip);
            this.hintTextView.setOnClickListener(new CameraPreviewActivity$73(this));
            this.beautyButton = (ImageButton)this.findViewById(R.id.ib_beauty);
            this.beautyButton.setOnClickListener(new CameraPreviewActivity$74(this));
            this.filterButton = (ImageButton)this.findViewById(R.id.ib_filter);
            this.filterButton.setOnClickListener(new CameraPreviewActivity$75(this));
            this.colorTemperatureButton = (ImageButton)this.findViewById(R.id.ib_color_temperature);
            this.colorTemperatureButton.setOnClickListener(new CameraPreviewActivity$76(this));
            this.autoCollageButton = (ImageButton)this.findViewById(R.id.ib_auto_collage);
            this.autoCollageButton.setOnClickListener(new CameraPreviewActivity$77(this));
            this.stickerButton = (ImageButton)this.findViewById(R.id.ib_sticker);
            this.stickerButton.setOnClickListener(new CameraPreviewActivity$79(this));
            this.switchCameraButton = (ImageButton)this.findViewById(R.id.ib_switch_camera);
            this.switchCameraButton.setOnClickListener(new CameraPreviewActivity$80(this));
            cameraEngine.touchListener = new CameraPreviewActivity$81(this);
            cameraEngine.swipeListener = new CameraPreviewActivity$82(this);
            this.flashButton = (ImageButton)this.findViewById(R.id.ib_flash);
            this.flashButton.setOnClickListener(new CameraPreviewActivity$83(this));
            this.exposureButton = (ImageButton)this.findViewById(R.id.ib_led);
            this.exposureButton.setOnClickListener(new CameraPreviewActivity$84(this));
            this.homepageButton = (ImageButton)this.findViewById(R.id.ib_homepage);
            this.homepageButton.setOnClickListener(new CameraPreviewActivity$85(this));
            this.cameraSwitchButton = (ImageButton)this.findViewById(R.id.ib_collage);
            this.cameraSwitchButton.setOnClickListener(new CameraPreviewActivity$86(this));
            this.shutterButton = (ImageButton)this.findViewById(R.id.ib_video_size);
            this.shutterButton.setOnClickListener(new CameraPreviewActivity$87(this));
            this.moreButton = (ImageButton)this.findViewById(R.id.ib_more);
            this.moreButton.setOnClickListener(new CameraPreviewActivity$88(this));
            this.overlayLayout = (FrameLayout)this.findViewById(R.id.prime_layout);
            this.overlayLayout.setOnClickListener(new CameraPreviewActivity$90(this));
            this.bottomBar2 = (LinearLayout)this.findViewById(R.id.cancel_pro_mode);
            this.bottomBar2.setOnClickListener(new CameraPreviewActivity$91(this));
            this.galleryThumbnail = (CircleImageView)this.findViewById(R.id.ib_switch_video);
            this.galleryThumbnail.setOnClickListener(new CameraPreviewActivity$92(this));
            this.progressBar = (CircleProgressBar)this.findViewById(R.id.video_progress);
            this.hintView = (TextView)this.findViewById(R.id.long_press_tip);
            // The long-press hint starts hidden.
            this.hideHintView();
            this.takePhotoButton = (TakePhotoButton) this.findViewById(R.id.tpb);
            this.takePhotoButton.setOnClickListener(new CameraPreviewActivity$93(this));
            this.countdownLabel = (TextView)this.findViewById(R.id.take_photo_count);
            this.takePhotoButton.setScrollListener(new CameraPreviewActivity$94(this));
            this.takePhotoButton.setOnLongClickListener(new CameraPreviewActivity$95(this));
            this.takePhotoButton.setOnTouchListener(new CameraPreviewActivity$96(this));
            this.avatarImage = (CircleImageView) this.findViewById(R.id.civ_gallery);
            this.avatarImage.setOnClickListener(new CameraPreviewActivity$97(this));
            this.filterPanel = (FrameLayout) this.findViewById(R.id.remove_filter_effect);
            this.filterPanel.setOnClickListener(new CameraPreviewActivity$98(this));
            this.effectPanel = (FrameLayout) this.findViewById(R.id.remove_sticker_effect);
            this.effectPanel.setOnClickListener(new CameraPreviewActivity$99(this));
            this.clearFilterButton = (ImageButton) this.findViewById(R.id.ib_compare);
            this.clearFilterButton.setOnTouchListener(new CameraPreviewActivity$101(this));
            this.closeButton = (ImageButton) this.findViewById(R.id.ib_random_filter);
            this.closeButton.setOnClickListener(new CameraPreviewActivity$102(this));
            this.floatingCameraButton = (FloatingCameraButton) this.findViewById(R.id.floating_camera_button);
            this.floatingCameraButton.setOnFloatingCBClickListener(new CameraPreviewActivity$103(this));
            this.exposureLockButton = (ImageButton)this.findViewById(R.id.exposure_lock);
            this.exposureLockButton.setOnClickListener(new CameraPreviewActivity$104(this));
            // Runs 2 seconds after the sticker button is found.
            this.stickerButton.postDelayed(new CameraPreviewActivity$105(this), 2000L);
            this.filterPanel2 = (LinearLayout)this.findViewById(R.id.video_size_layout);
            this.rightBar = (LinearLayout)this.findViewById(R.id.vidoe_size_uhd_layout);
            this.fhdSizeLayout = (LinearLayout)this.findViewById(R.id.vidoe_size_fhd_layout);
            this.hdSizeLayout = (LinearLayout)this.findViewById(R.id.vidoe_size_hd_layout);
            this.oneToOneSizeLayout = (LinearLayout)this.findViewById(R.id.vidoe_size_1_1_layout);
            this.topControls = (LinearLayout)this.findViewById(R.id.vidoe_size_vga_layout);
            this.iconOne = (ImageView)this.findViewById(R.id.vidoe_size_uhd);
            this.fhdSizeIcon = (ImageView)this.findViewById(R.id.vidoe_size_fhd);
            this.hdSizeIcon = (ImageView)this.findViewById(R.id.vidoe_size_hd);
            this.iconFour = (ImageView)this.findViewById(R.id.vidoe_size_1_1);
            this.iconFive = (ImageView)this.findViewById(R.id.vidoe_size_vga);
            this.labelOne = (TextView)this.findViewById(R.id.vidoe_size_uhd_text);
            this.fhdSizeText = (TextView)this.findViewById(R.id.vidoe_size_fhd_text);
            this.hdSizeText = (TextView)this.findViewById(R.id.vidoe_size_hd_text);
            this.labelFour = (TextView)this.findViewById(R.id.vidoe_size_1_1_text);
            this.labelFive = (TextView)this.findViewById(R.id.vidoe_size_vga_text);
            this.filterPanel2.setOnTouchListener(new CameraPreviewActivity$106(this));
            this.rightBar.setOnClickListener(new CameraPreviewActivity$107(this));
            this.fhdSizeLayout.setOnClickListener(new CameraPreviewActivity$108(this));
            this.hdSizeLayout.setOnClickListener(new CameraPreviewActivity$109(this));
            this.oneToOneSizeLayout.setOnClickListener(new CameraPreviewActivity$110(this));
            this.topControls.setOnClickListener(new CameraPreviewActivity$112(this));
            this.bottomBar3 = (RelativeLayout)this.findViewById(R.id.zoom_lens_layout);
            this.leftControls = (LinearLayout)this.findViewById(R.id.rear_zoom_layout);
            this.frontZoomLayout = (LinearLayout)this.findViewById(R.id.front_zoom_layout);
            this.previewIconOne = (ImageView)this.findViewById(R.id.rear_zoom);
            this.frontCameraIcon = (ImageView)this.findViewById(R.id.front_zoom);
            this.previewIconOne.setOnClickListener(new CameraPreviewActivity$113(this));
            this.frontCameraIcon.setOnClickListener(new CameraPreviewActivity$114(this));
            this.initViews();
            // The stored default camera chooses between the two branches. The rear camera shows
            // flashButton and hides exposureButton; any other value does the reverse. Each branch
            // passes its own value to applyBeautyLevel.
            if (PreferenceManager.getDefaultSharedPreferences(this).getString("preference_default_camera", "default_rear_camera").equals("default_rear_camera")) {
                this.flashButton.setVisibility(View.VISIBLE);
                this.exposureButton.setVisibility(View.INVISIBLE);
                this.applyBeautyLevel(10003);
            } else {
                this.flashButton.setVisibility(View.INVISIBLE);
                this.exposureButton.setVisibility(View.VISIBLE);
                this.applyBeautyLevel(10002);
            }
            // Moves the slide bar a full screen height down over 250 ms, out of view.
            // slideBarLayout must already be set at this point; otherwise the outer catch ends the
            // activity.
            this.slideBarLayout.animate().setDuration(250L).translationY(ScreenUtils.getScreenHeight());
            final CameraApplication application = CameraApplication.getInstance();
            (ContextHolder.INSTANCE = new ContextHolder()).appContext = application;
            this.currentEffect = new CameraEffectFilter();
            this.currentEffect.setLifecycle(new LifecycleBase());
            // The tracker is created and started only once. The listening flag keeps the listener
            // from being enabled twice, and orientation starts at 1 before any sensor event
            // arrives.
            if (this.cameraConfig == null) {
                this.cameraConfig = new OrientationTracker(this.getApplicationContext());
                if (!this.cameraConfig.listening) {
                    this.cameraConfig.listening = true;
                    this.cameraConfig.orientation = 1;
                    this.cameraConfig.listener.enable();
                }
            }
            // The preview holder needs glRender, which comes from cameraEngine, and the tracker
            // built just above. It must therefore be created after both.
            this.previewHolder = new PreviewHolder(this, this.glRender);
            this.previewHolder.renderer.orientationTracker = this.cameraConfig;
            // The renderer is configured with the engine's current camera id and preview mode,
            // without the final option.
            this.previewHolder.renderer.configure(this.cameraEngine.camera.cameraId, this.glRender.previewMode, false);
            // The passthrough "none" effect is applied in both branches. When the effect list is
            // null or empty, the effect and beauty lists are initialised a second time afterwards.
            if (EffectLists.effects != null && EffectLists.effects.size() > 0) {
                this.applyEffect(new EffectLists.EffectItem("none", -1, "none", "passthrough"));
            } else {
                this.applyEffect(new EffectLists.EffectItem("none", -1, "none", "passthrough"));
                EffectLists.initEffects();
                EffectLists.initBeauties();
            }
            // The renderer is reset before the beauty level is applied. Any Exception or Error
            // from either call is swallowed, and startup goes on without a beauty setting.
            try {
                if (this.previewHolder != null) {
                    final GLRender renderer = this.previewHolder.renderer;
                    if (renderer != null) {
                        renderer.reset();
                        renderer.setBeautyLevel(this.beautyLevel);
                    }
                }
            } catch (Exception | Error error) {}
            this.moreRecycler = (RecyclerView)this.findViewById(R.id.rv_more);
            this.settingValues = new ArrayList<String>();
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String string = defaultSharedPreferences.getString("preference_grid", "preference_grid_none");
            final String string2 = defaultSharedPreferences.getString("preference_timer", "0");
            String s = "sound_off";
            // Shutter sound and night scene both default to off when the preference is missing.
            if (defaultSharedPreferences.getBoolean("preference_shutter_sound", false)) {
                s = "sound_on";
            }
            String nightMode = "night_off";
            if (defaultSharedPreferences.getBoolean("preference_photo_night_scene", false)) {
                nightMode = "night_on";
            }
            // Thirteen entries in a fixed order back the 4-column settings grid. Only the grid,
            // timer, shutter-sound and night entries come from preferences; the rest always start
            // "off".
            this.settingValues.add("settings_off");
            this.settingValues.add("hdr_off");
            this.settingValues.add("pro_off");
            // Drops the first 11 characters. The default "preference_grid_none" becomes
            // "grid_none". A stored value shorter than 11 characters throws here, and the outer
            // catch then shows the failure toast and finishes.
            this.settingValues.add(string.substring(11, string.length()));
            this.settingValues.add("touch_off");
            // The timer preference is a number of seconds stored as a string. For example, "3"
            // becomes "timer_3s", and the default "0" becomes "timer_0s".
            this.settingValues.add("timer_" + string2 + "s");
            this.settingValues.add(s);
            this.settingValues.add("vignette_off");
            this.settingValues.add("tilt_shift_off");
            this.settingValues.add("reduction_off");
            this.settingValues.add("food_off");
            this.settingValues.add("collage_off");
            this.settingValues.add(nightMode);
            this.settingsAdapter = new HdrAdapter(this, this.settingValues);
            // The settings grid is laid out in 4 columns.
            this.modeLayoutManager = new CameraStaggeredGridLayoutManager(4);
            this.moreRecycler.setLayoutManager(this.modeLayoutManager);
            this.moreRecycler.setAdapter(this.settingsAdapter);
            this.settingsAdapter.setOnItemClickListener(new CameraPreviewActivity$13(this));
            this.exposureSeekBar = (SeekBar)this.findViewById(R.id.sb_exposure);
            this.exposureMinIcon = (ImageView)this.findViewById(R.id.exposure_plus);
            this.exposureLessView = (ImageView)this.findViewById(R.id.exposure_less);
            try {
                (this.vignetteSeekBar = (SeekBar)this.findViewById(R.id.sb_vignette)).setMax(10);
                this.vignetteSeekBar.setProgress(5);
                this.vignetteSeekBar.setOnSeekBarChangeListener(new CameraPreviewActivity$68(this));
            } catch (Exception ex) {}
            final ColorTemperatureSeekBar colorTemperatureSeekBar = (ColorTemperatureSeekBar)this.findViewById(R.id.sb_color_temperature);
            // Colour temperature runs 0..100 and starts at the midpoint 50.
            colorTemperatureSeekBar.setMax(100);
            colorTemperatureSeekBar.setProgress(50);
            colorTemperatureSeekBar.setOnProgressChangedListener(new CameraPreviewActivity$23(this));
            this.photoModeBar = (LinearLayout)this.findViewById(R.id.ll_scene);
            this.videoModeBar = (LinearLayout)this.findViewById(R.id.ll_white_balance);
            this.collageModeBar = (LinearLayout)this.findViewById(R.id.ll_color);
            this.isoLayout = (LinearLayout)this.findViewById(R.id.ll_iso);
            this.exposureLayout = (LinearLayout)this.findViewById(R.id.ll_exposure);
            this.focusLayout = (LinearLayout)this.findViewById(R.id.ll_focus);
            this.isoText = (MarqueeTextView)this.findViewById(R.id.tv_iso);
            this.photoModeLabel = (MarqueeTextView)this.findViewById(R.id.tv_scene);
            this.collageModeLabel = (MarqueeTextView)this.findViewById(R.id.tv_color);
            this.videoModeLabel = (MarqueeTextView)this.findViewById(R.id.tv_white_balance);
            this.exposureText = (MarqueeTextView)this.findViewById(R.id.tv_exposure);
            this.focusText = (MarqueeTextView)this.findViewById(R.id.tv_focus);
            this.countdownText = (TextView)this.findViewById(R.id.pro_mode_name);
            this.rotateButton = (ImageButton)this.findViewById(R.id.ib_scene);
            this.whiteBalanceButton = (ImageButton)this.findViewById(R.id.ib_white_balance);
            this.colorButton = (ImageButton)this.findViewById(R.id.ib_color);
            this.isoButton = (ImageButton)this.findViewById(R.id.ib_iso);
            this.exposureButton2 = (ImageButton)this.findViewById(R.id.ib_exposure);
            this.confirmButton = (ImageButton)this.findViewById(R.id.ib_focus);
            // One shared editor is handed to all the pro-mode list listeners. Each of them writes
            // through the same Editor object.
            final SharedPreferences defaultSharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor edit = defaultSharedPreferences2.edit();
            this.sceneRecycler = (RecyclerView)this.findViewById(R.id.rv_scene);
            this.sceneItems = new ArrayList<String>();
            this.sceneAdapter2 = new SceneAdapter(this, this.sceneItems);
            this.sceneLayoutManager = new LinearLayoutManager(0);
            this.sceneRecycler.setAdapter(this.sceneAdapter2);
            this.sceneRecycler.setLayoutManager(this.sceneLayoutManager);
            this.sceneAdapter2.setOnItemClickListener(new CameraPreviewActivity$45(this, edit));
            this.sceneRecycler.setOnTouchListener(new CameraPreviewActivity$51(this));
            this.whiteBalanceRecycler = (RecyclerView)this.findViewById(R.id.rv_white_balance);
            this.whiteBalanceItems = new ArrayList<String>();
            this.whiteBalanceAdapter = new WhiteBalanceAdapter(this, this.whiteBalanceItems);
            this.sideLayoutManager = new LinearLayoutManager(0);
            this.whiteBalanceRecycler.setAdapter(this.whiteBalanceAdapter);
            this.whiteBalanceRecycler.setLayoutManager(this.sideLayoutManager);
            this.whiteBalanceAdapter.setOnItemClickListener(new CameraPreviewActivity$52(this, edit));
            this.whiteBalanceRecycler.setOnTouchListener(new CameraPreviewActivity$53(this));
            this.colorRecycler = (RecyclerView)this.findViewById(R.id.rv_color);
            this.colorItems = new ArrayList<String>();
            this.colorAdapter = new ColorAdapter(this, this.colorItems);
            this.colorLayoutManager = new LinearLayoutManager(0);
            this.colorRecycler.setAdapter(this.colorAdapter);
            this.colorRecycler.setLayoutManager(this.colorLayoutManager);
            this.colorAdapter.setOnItemClickListener(new CameraPreviewActivity$54(this, edit));
            this.colorRecycler.setOnTouchListener(new CameraPreviewActivity$55(this));
            this.isoRecycler = (RecyclerView)this.findViewById(R.id.rv_iso);
            this.isoItems = new ArrayList<String>();
            this.isoAdapter = new IsoAdapter(this, this.isoItems);
            this.bottomLayoutManager = new LinearLayoutManager(0);
            this.isoRecycler.setAdapter(this.isoAdapter);
            this.isoRecycler.setLayoutManager(this.bottomLayoutManager);
            this.isoAdapter.setOnItemClickListener(new CameraPreviewActivity$57(this, edit));
            this.isoRecycler.setOnTouchListener(new CameraPreviewActivity$58(this));
            this.exposureBubbleSeekBar = (BubbleSeekBar)this.findViewById(R.id.bsb_exposure);
            this.focusRecycler = (RecyclerView)this.findViewById(R.id.rv_focus);
            this.focusItems = new ArrayList<String>();
            this.focusAdapter = new FocusAdapter(this, this.focusItems);
            this.extraLayoutManager = new LinearLayoutManager(0);
            this.focusRecycler.setAdapter(this.focusAdapter);
            this.focusRecycler.setLayoutManager(this.extraLayoutManager);
            this.focusAdapter.setOnItemClickListener(new CameraPreviewActivity$59(this, edit));
            this.focusRecycler.setOnTouchListener(new CameraPreviewActivity$60(this));
            this.photoModeBar.setOnClickListener(new CameraPreviewActivity$61(this, defaultSharedPreferences2));
            this.videoModeBar.setOnClickListener(new CameraPreviewActivity$62(this, defaultSharedPreferences2));
            this.collageModeBar.setOnClickListener(new CameraPreviewActivity$63(this, defaultSharedPreferences2));
            this.isoLayout.setOnClickListener(new CameraPreviewActivity$64(this, defaultSharedPreferences2));
            this.exposureLayout.setOnClickListener(new CameraPreviewActivity$65(this));
            this.focusLayout.setOnClickListener(new CameraPreviewActivity$66(this, defaultSharedPreferences2));
            if (CameraPreviewActivity.aspectRatio > 1.9) {
                this.findViewById(R.id.mask_view).setVisibility(View.VISIBLE);
            }
            this.brightnessOverlay = (FrameLayout)this.findViewById(R.id.white_screen_view);
            this.hdrWaitView = (LinearLayout)this.findViewById(R.id.hdr_wait_view);
            this.loadingView = (RotateLoading)this.findViewById(R.id.hdr_loading_view);
            this.hdrWaitView.setOnTouchListener(new CameraPreviewActivity$131(this));
            // Runs 500 ms after the decor view is posted to.
            this.getWindow().getDecorView().postDelayed(new CameraPreviewActivity$2(this), 500L);
        } catch (Exception e) {
            try {
                ToastUtil.makeText(this, "Initialization failed, please re-enter",
                        0).show();
                this.finish();
            } catch (Exception ex) {}
        }

        // The static instance is set only after the setup block, so code reached during setup
        // cannot rely on it. It points at the newest activity, even one whose setup failed.
        CameraPreviewActivity.instance = this;
        this.cameraOverlay = new PreviewLayoutManager(this);
        this.orientationListener = new OrientationEventListener(CameraApplication.getInstance()) {
            @Override
            public final void onOrientationChanged(final int orientation) {
                // The raw angle is stored before the unknown check, so this field can hold -1.
                CameraPreviewActivity.this.currentZoom = orientation;
                final PreviewLayoutManager cameraOverlay = CameraPreviewActivity.this.cameraOverlay;
                // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device is
                // close to flat. The last snapped rotation is kept.
                if (orientation == -1) {
                    return;
                }
                try {
                    // Circular distance between the raw angle and the current snapped rotation,
                    // kept within 0..180. For example, a raw angle of 350 against an offset of 0
                    // gives 350, which folds to 10.
                    int n = Math.abs(orientation - cameraOverlay.rotationOffset);
                    if (n > 180) {
                        n = 360 - n;
                    }
                    // Only snap to a new right angle once the device has turned far enough
                    if (n > 60) {
                        // Rounds to the nearest right angle, with a tie going up, then folds 360
                        // back to 0. For example 44 gives 89/90*90 = 0, 46 gives 91/90*90 = 90,
                        // and 316 gives 361/90*90 = 360, which becomes 0.
                        final int n2 = (orientation + 45) / 90 * 90 % 360;
                        // Controls are rotated and the preference written only when the snapped
                        // angle actually changes, not on every sensor callback.
                        if (n2 != cameraOverlay.rotationOffset) {
                            cameraOverlay.rotationOffset = n2;
                            cameraOverlay.rotateControls();
                            PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().putInt("camera_orientation", cameraOverlay.rotationOffset).apply();
                        }
                    }
                }
                catch (Exception ex) {}
            }
        };
        final View viewById = this.findViewById(android.R.id.content);
        // Posted so that it runs after the content view has been attached and laid out.
        viewById.post(new Runnable() {
            @Override
            public final void run() {
                CameraPreviewActivity.access$11400(CameraPreviewActivity.this);
            }
        });
        viewById.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The screen height is compared on every global layout, but the floating button is
                // recomputed only when the flag is set and the height has changed since the last
                // check.
                if (CameraPreviewActivity.this.isGyroEnabled) {
                    final int b = ScreenUtils.getScreenHeight();
                    // lastScreenHeight starts at 0, so the first enabled layout pass always
                    // triggers an update.
                    if (b != CameraPreviewActivity.this.lastScreenHeight) {
                        CameraPreviewActivity.this.cameraOverlay.updateFloatingButton();
                        CameraPreviewActivity.this.lastScreenHeight = b;
                    }
                }
            }
        });

        // The window draws no background of its own under the preview.
        this.getWindow().setBackgroundDrawable(null);
        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Remember when the activity was started by another app's capture intent
        final Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            // Only the four still-image capture actions set this flag. Other launches leave the
            // stored value as it is, so a true value stays true.
            if (action != null && (action.equals("android.media.action.IMAGE_CAPTURE") || action.equals("android.media.action.IMAGE_CAPTURE_SECURE") || action.equals("android.media.action.STILL_IMAGE_CAMERA") || action.equals("android.media.action.STILL_IMAGE_CAMERA_SECURE"))) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("deal_with_third_party_camera_photo", true).apply();
            }
        }
        this.sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // Type 1 is Sensor.TYPE_ACCELEROMETER. getDefaultSensor returns null on a device without
        // one.
        this.accelerometer = this.sensorManager.getDefaultSensor(1);
        // The selected effect id and both "to prime" flags are cleared on every creation.
        CameraPreviewActivity.currentEffectId = "";
        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.instance).edit().putBoolean("take_filter_photo_to_prime", false).apply();
        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.instance).edit().putBoolean("take_sticker_photo_to_prime", false).apply();
        try {
            final StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long n3;
            long n4;
            // The long-returning StatFs getters exist from API 18. Older devices use the int
            // versions.
            if (Build.VERSION.SDK_INT >= 18) {
                n3 = statFs.getBlockSizeLong();
                n4 = statFs.getAvailableBlocksLong();
            }
            else {
                n3 = statFs.getBlockSize();
                n4 = statFs.getAvailableBlocks();
            }
            // Free space in megabytes is block size times available blocks. For example, 4096 *
            // 2,621,440 = 10,737,418,240 bytes, which is 10240 MB. Multiplying before dividing
            // keeps the whole product in a long.
            this.availableStorageMb = n3 * n4 / 1024L / 1024L;
        }
        catch (Exception ex2) {
            // If StatFs cannot be read, a fixed 20 MB is assumed.
            this.availableStorageMb = 20L;
        }
        // The first entry time is written once. The guard flag is flipped to false right after, so
        // later starts keep the original timestamp.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("first_set_enter_app_time", true)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("first_record_enter_app_time", System.currentTimeMillis()).apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("first_set_enter_app_time", false).apply();
        }
        // A one-time reset that switches off review-pictures and focus-shoot if they were on, then
        // clears the guard. Later starts skip this block.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_old_user_setting", true)) {
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_review_pictures", false)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("preference_review_pictures", false).apply();
            }
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("preference_photo_focus_shoot", false)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("preference_photo_focus_shoot", false).apply();
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_old_user_setting", false).apply();
        }
    }
}
