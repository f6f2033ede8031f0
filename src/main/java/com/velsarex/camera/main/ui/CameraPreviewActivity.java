package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.util.TextureUtils;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.base.common.UI.MarqueeTextView;
import com.base.common.toast.ToastUtil;
import com.image.singleselector.view.CustomViewPager;
import com.velsarex.camera.main.effect.EffectAdapter;
import com.velsarex.camera.main.effect.EffectListAdapter;
import com.velsarex.camera.main.effect.FrameEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter;
import com.velsarex.camera.main.effect.SceneEffectAdapter;
import com.velsarex.camera.main.e.effects.EffectLists.BeautyItem;
import com.velsarex.camera.main.e.effects.EffectLists.EffectItem;
import com.velsarex.camera.main.e.effects.EffectLists.StickerItem;
import com.velsarex.camera.main.effect.PreviewProcessor;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.filter.helper.FilterType;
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
import com.velsarex.camera.main.ui.module.TakePhotoButton;
import com.velsarex.camera.main.ui.seekbar.BubbleSeekBar;
import com.velsarex.camera.main.util.CameraUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.ContextCompat;
import android.content.pm.PackageManager;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.velsarex.camera.R;
import com.velsarex.camera.main.audio.focus.ContextHolder;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.e.zip.LifecycleBase;
import com.velsarex.camera.main.effect.render.filter.face.NoneFilter;
import com.velsarex.camera.main.vision.OrientationTracker;
import com.velsarex.camera.main.ui.module.ColorTemperatureSeekBar;
import com.velsarex.camera.main.util.ScreenUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import com.velsarex.camera.main.effect.OnlineEffectAdapter2;
import com.velsarex.camera.main.feedback.FeedBackMoreActivity;
import com.velsarex.camera.main.util.FileNames;
import android.app.Fragment;
import android.hardware.Camera;
import android.view.Gravity;
import android.widget.Toast;
import com.velsarex.camera.main.filter.base.BaseProgramFilter;
import com.velsarex.camera.main.live.AliveJobService;
import com.velsarex.camera.main.preview.CameraPreview;
import com.velsarex.camera.main.preview.AutoFocusDoneCallback;
import com.velsarex.camera.main.preview.AutoFocusDoneCallbackTwo;
import com.velsarex.camera.main.preview.FlashOverlayRunnable;
import com.velsarex.camera.main.preview.PlayShutterFlashRunnable;
import com.velsarex.camera.main.preview.TakePictureSimpleRunnable;
import com.velsarex.camera.main.service.NotificationJobService;
import com.velsarex.camera.main.service.NotificationService;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.Window;
import com.base.common.media.MediaStoreUtils;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.velsarex.camera.main.util.ClickUtil;
import com.lzy.okgo.OkGo;
import com.velsarex.camera.main.effect.EffectAdapter2;
import com.velsarex.camera.main.effect.OnlineEffectAdapter3;
import com.velsarex.camera.main.util.StickerSync;
import android.Manifest;
import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import com.base.common.media.AppHelper;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.velsarex.camera.main.e.effects.EffectPaths;
import android.view.KeyEvent;
import com.velsarex.camera.main.effect.render.filter.base.ParamsParser;
import com.velsarex.camera.main.effect.render.filter.face.FaceLandmarkFilter;
import com.velsarex.camera.main.effect.render.filter.face.FaceLandmarkParams;
import com.velsarex.camera.main.effect.render.filter.face.NoneFilter;
import com.velsarex.camera.main.effect.render.filter.reshape.ReshapeFilter;
import com.velsarex.camera.main.effect.render.filter.reshape.ReshapeParams;
import com.velsarex.camera.main.effect.render.filter.shader.ShaderFilter;
import com.velsarex.camera.main.effect.render.filter.shader.ShaderParams;
import com.velsarex.camera.main.guide.tips.CloneFaceTips;
import com.velsarex.camera.main.effect.render.filter.tips.MaterialTipsFilter;
import com.velsarex.camera.main.guide.tips.TipsMaterial;
import com.velsarex.camera.main.guide.tips.TwoPeopleSwitchTips;
import com.velsarex.camera.main.trianglefilter.DrawMultiTriangleFilter;
import com.velsarex.camera.main.trianglefilter.TriangleSet;
import com.velsarex.camera.main.e.util.FileUtils;
import com.velsarex.camera.main.homepage.CameraHomePageActivity;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import okhttp3.Call;
import org.json.JSONException;
import android.animation.ArgbEvaluator;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import com.image.singleselector.entry.Image;
import java.util.Collections;
import android.content.ComponentName;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import java.util.HashMap;
import com.velsarex.camera.main.util.BlurEffectOperator;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.content.res.AssetManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import com.base.common.media.CryptoUtil;
import com.base.common.helper.SelectionHelper;
import com.velsarex.camera.main.filter.helper.FilterHelper;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.StickerSync;
import java.io.InputStream;
import android.app.Activity;
import android.hardware.SensorEvent;
import android.provider.Settings;
import com.velsarex.camera.main.util.CameraPermissionDismissListener;
import com.velsarex.camera.main.util.CountryUtil;
import com.velsarex.camera.main.util.CameraPermissionDismissListener;
import com.velsarex.camera.main.util.OpenSettingsListener;
import com.velsarex.camera.main.util.OpenSettingsListener;
import java.util.Locale;
import com.base.common.util.UrlUtil;
import com.velsarex.camera.main.filter.composite.CompositeFilter;
import android.database.sqlite.SQLiteException;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.entry.ImageStore;
import com.velsarex.camera.main.ui.beauty.BeautyPanel;
import com.velsarex.camera.main.ui.seekbar.BubbleConfigBuilder;
import com.velsarex.camera.main.util.BlurEffectOperator;
import java.math.BigDecimal;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.blankj.utilcode.util.SizeUtils;



/**
 * The activity is its own listener for sensor events, view clicks and camera-state callbacks from
 * EffectFilter.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, EffectFilter.CameraStateListener {

    /**
     * Same pattern as DelayedMessage274Task, forwarding message 273 to hintHandler from the Timer
     * thread.
     */
    final class DelayedMessage273Task extends TimerTask {
        private DelayedMessage273Task() {}

        @Override
        public final void run() {
            if (CameraPreviewActivity.this.hintHandler != null) {
                CameraPreviewActivity.this.hintHandler.sendEmptyMessage(273);
            }
        }
    }

    /**
     * Serves a fixed list of prebuilt page views. The list is kept by reference and not copied, so
     * changing it needs notifyDataSetChanged afterwards. A null list fails on the first getCount.
     */
    final class ViewListPagerAdapter extends PagerAdapter
    {
        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> list)
        {
            this.views = list;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The view itself is returned as the page key, which is why isViewFromObject compares
            // by identity. A view can have only one parent, so addView throws if this page is
            // still attached elsewhere.
            View view = this.views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            // The view is removed from the container only. It stays in the list and is added again
            // when the page comes back.
            container.removeView(this.views.get(position));
        }

        @Override
        public final int getCount()
        {
            return this.views.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
    }

    /**
     * Runs on the Timer thread and moves to the UI thread before touching views. The hideTimerTask
     * check happens on the UI thread, so clearing that field before the posted runnable executes
     * keeps this task from changing the views.
     */
    final class HideHintTask extends TimerTask
    {
        private HideHintTask() {}

        @Override
        public final void run()
        {
            CameraPreviewActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public final void run()
                {
                    if (CameraPreviewActivity.this.hideTimerTask != null)
                    {
                        // Order kept: expiry handling first, then the timer views are refreshed,
                        // then the countdown text is hidden.
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.hideHintView();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Static fields belong to the class, not to the activity. They are shared by every instance
     * and keep their values after this one is destroyed, so a new instance starts with whatever
     * the last one left.
     */
    public static float aspectRatio;
    public static CameraPreviewActivity instance;
    public static float gyroRoll;
    public static float accelY;
    public static float accelZ;
    public static float accelMagnitude;
    public static String currentEffectId = "";
    public static boolean multiCameraSupported;
    public static boolean flashOn;
    static boolean cameraReady;
    public static boolean autoFocus = true;
    static int cameraFacingState;
    public long lastShotTime;
    public boolean collageActive;
    public boolean isTimerMode;
    public View contentView;
    SeekBar seekBar1;
    ImageView previewIconOne;
    ImageView frontCameraIcon;
    public HdrAdapter settingsAdapter;
    List<String> settingValues;
    boolean burstEnabled;
    public boolean isVideoMode;
    String currentMode;
    public int currentZoom;
    public double azimuthDegrees;
    public double lastAzimuth;
    public ImageButton startButton;
    CircleImageView avatarImage;
    FloatingCameraButton floatingCameraButton;
    ImageButton filterButton;
    ImageButton beautyButton;
    ImageButton autoCollageButton;
    ImageButton stickerButton;
    TextView countdownLabel;
    StickerView stickerView;
    boolean mediaCodecSupported;
    private TextView timeLapseNumberView;
    RelativeLayout bottomBar;
    private LinearLayout topBar;
    private ValueAnimator focusAnimator;
    FilterAdapter filterAdapter;
    GalleryAdapter galleryAdapter;
    OnlineEffectAdapter onlineEffectAdapter;
    StickerTabAdapter effectDownloader;
    FrameEffectAdapter frameAdapter;
    EffectListAdapter effectListAdapter;
    SceneEffectAdapter sceneAdapter;
    public AnimatorSet bottomAnimator;
    public AnimatorSet topAnimator;
    protected EffectFilter currentEffect;
    RecyclerView filterList;
    RecyclerView stickerList;
    RecyclerView effectList;
    RecyclerView beautyList;
    RecyclerView modeList;
    ScrollView settingsScroll;
    TakePhotoButton takePhotoButton;
    ImageButton flashButton;
    CircleImageView galleryThumbnail;
    ImageButton exposureButton;
    LinearLayout bottomMenuLayout;
    FrameLayout filterPanel;
    FrameLayout effectPanel;
    ImageButton clearFilterButton;
    ImageButton closeButton;
    int cameraId;
    File stickerDirectory;
    private boolean isSaving;
    ImageButton rotateButton;
    ImageButton closeSettingsButton;
    ImageButton colorButton;
    ImageButton isoButton;
    ImageButton exposureSettingButton;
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
    private CameraStaggeredGridLayoutManager effectLayoutManager;
    private CameraStaggeredGridLayoutManager onlineLayoutManager;
    private CameraStaggeredGridLayoutManager beautyLayoutManager;
    private LinearLayoutManager filterLayoutManager;
    private CameraStaggeredGridLayoutManager modeLayoutManager;
    private LinearLayoutManager sceneLayoutManager;
    private LinearLayoutManager sideLayoutManager;
    private LinearLayoutManager colorLayoutManager;
    private LinearLayoutManager bottomLayoutManager;
    private LinearLayoutManager extraLayoutManager;
    private TimerTask countdownTask;
    ArrayList<String> capturedPaths;
    private OrientationEventListener orientationListener;
    private AudioManager audioManager;
    TimerTask burstTask;
    private RecyclerView collageRecycler;
    private CollageIndicatorView collageIndicatorView;
    boolean isCollageMode;
    boolean foodModeOn;
    boolean isPortraitMode;
    boolean isNightMode;
    FrameLayout blurView;
    ImageView blurImageOne;
    ImageView blurImageTwo;
    TextView hintTextView;
    long lastActivityTime;
    private Timer sleepTimer;
    private DelayedMessage273Task hintTask;
    private Timer recordTimer;
    private DelayedMessage274Task recordTask;
    long recordDuration;
    CircleProgressBar progressBar;
    private int selectedModeIndex;
    private TextView hintView;
    FrameLayout previewFrame;
    private Vibrator vibrator;
    private FrameLayout brightnessOverlay;
    SceneAdapter sceneSettingAdapter;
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
    private TimerTask tipTask;
    private TimerTask hideTimerTask;
    private ObjectAnimator messageAnimator;
    SeekBar vignetteSeekBar;
    private LinearLayout topControls;
    ImageView originalSizeIcon;
    ImageView fhdSizeIcon;
    ImageView hdSizeIcon;
    ImageView sdSizeIcon;
    ImageView smallSizeIcon;
    TextView originalSizeText;
    TextView fhdSizeText;
    TextView hdSizeText;
    TextView sdSizeText;
    TextView smallSizeText;
    RelativeLayout sizeMenuLayout;
    LinearLayout leftControls;
    LinearLayout frontZoomLayout;
    ImageView previewIcon;
    ImageView frontCameraSwitchIcon;
    long lastClickTime;
    LinearLayout loadingLayout;
    RotateLoading loading;
    AnimationDrawable animationDrawable;
    boolean activityPaused;
    private Sensor gyroSensor;
    private SensorManager sensorManager;
    private double lastPitch;
    private boolean sensorInitialized;
    private double lastRoll;
    private long lastSensorTime;
    ObjectAnimator hintAnimator;
    String currentFilterName;
    FilterType currentFilterType;
    LinearLayout filterMenuLayout;
    LinearLayout beautyMenuLayout;
    private LinearLayout settingMenuLayout;
    private LinearLayout timerMenuLayout;
    LinearLayout ratioMenuLayout;
    private LinearLayout flashMenuLayout;
    CustomViewPager modePager;
    private FrameLayout ratioFullFrame;
    private FrameLayout ratioSquareFrame;
    private FrameLayout ratioFourThreeFrame;
    private FrameLayout ratioSixteenNineFrame;
    private ImageView ratioFullIcon;
    private ImageView ratioSquareIcon;
    private ImageView ratioFourThreeIcon;
    private ImageView ratioSixteenNineIcon;
    private TextView ratioFullText;
    private TextView ratioSquareText;
    private TextView ratioFourThreeText;
    private TextView ratioSixteenNineText;
    private TextView timerOffText;
    private TextView timerThreeText;
    private TextView timerFiveText;
    private TextView timerTenText;
    private TextView flashOffText;
    private TextView flashOnText;
    private TextView flashAutoText;
    private TextView flashTorchText;
    private TextView gridOffText;
    private TextView gridOnText;
    private TextView touchShotOffText;
    private TextView touchShotOnText;
    private AnimatorSet shutterAnimator;
    PreviewHolder previewHolder;
    private ToastUtil toastUtil;
    private AnimatorSet showFilterAnimator;
    private AnimatorSet hideFilterAnimator;
    private AnimatorSet showBeautyAnimator;
    private AnimatorSet hideBeautyAnimator;
    private AnimatorSet showStickerAnimator;
    private AnimatorSet hideStickerAnimator;
    private AnimatorSet showSettingAnimator;
    private AnimatorSet hideSettingAnimator;
    private AnimatorSet showModeAnimator;
    private boolean filterPanelShown;
    private boolean settingPanelShown;
    FrameLayout stickerPanel;
    private LinearLayout tabFilterLayout;
    private LinearLayout tabBeautyLayout;
    private LinearLayout tabStickerLayout;
    private TextView tabFilterText;
    private TextView tabBeautyText;
    private TextView tabStickerText;
    private TextView tabEffectText;
    private ImageView tabFilterIcon;
    private ImageView tabBeautyIcon;
    private ImageView tabStickerIcon;
    private ImageView tabEffectIcon;
    private View tabFilterIndicator;
    private View tabBeautyIndicator;
    private View tabStickerIndicator;
    private View tabEffectIndicator;
    private TextView modePhotoText;
    private TextView modeVideoText;
    private TextView modeCollageText;
    private TextView modeGifText;
    private View modePhotoIndicator;
    private View modeVideoIndicator;
    private View modeCollageIndicator;
    private View modeGifIndicator;
    public FocusController cameraEngine;
    public ImageButton switchCameraButton;
    public ImageButton ratioButton;
    public ImageButton timerButton;
    public ImageButton settingButton;
    public FrameLayout previewContainer;
    ImageButton backButton;
    ImageButton homeButton;
    public GLRootView previewView;
    public FrameLayout rootLayout;
    public CameraUtil cameraHelper2;
    public GLRender renderer;
    FilterType mFilter = FilterType.NONE;
    EffectItem currentEffectItem = null;
    BeautyItem currentBeautyItem = null;
    StickerItem currentStickerItem = null;
    EffectItem lastEffectItem = null;
    String flashMode = "flash_off";
    String frontFlashMode = "front_flash_off";
    public boolean isRecording = false;
    public boolean isPaused = false;
    boolean isAutoFocusOn = true;
    boolean beautyActive = false;
    boolean beautyLevelActive = false;
    /**
     * volatile makes a write by one thread visible to the next read on another, such as between a
     * Timer thread and the main thread.
     */
    private volatile int countdownState = 0;
    /**
     * Each Timer starts its own background thread when it is constructed and runs its tasks one at
     * a time on that thread. A task that blocks delays the later tasks on the same Timer.
     */
    private final Timer countdownTimer = new Timer();
    private double pitchAngle = 0D;
    private double rollAngle = 0D;
    private final Timer burstTimer = new Timer();
    private volatile int countdownCounter = 0;
    private boolean isGyroEnabled = false;
    private int lastScreenHeight = 0;
    ArrayList<String> categoryPaths = new ArrayList<>();
    private final Timer tipTimer = new Timer();
    private volatile int tipCounter = 0;
    private final Timer hideTimer = new Timer();
    private volatile int hideCounter = 0;
    boolean isCountingDown = false;
    boolean isAutoExposure = true;
    boolean isSensorActive = false;
    long lastFocusTime = 0L;
    int burstMode = 0;
    int loadingProgress = 0;
    private Random random = new Random();
    private final float[] orientationValues = new float[3];
    RectF focusRect = new RectF();
    boolean isShutterEnabled = true;
    boolean isGridOn = false;
    boolean isSoundOn = true;
    ArrayList<String> selectedPaths = new ArrayList<>();
    public boolean isMirrorOn = false;
    boolean frontCameraLocked = false;
    boolean frontCameraSelected = true;
    boolean frontCameraUnlocked = false;
    boolean isTouchShotOn = false;
    boolean isFirstLaunch = true;
    boolean isFocusLocked = false;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so its messages are handled there. Only message 0 acts, and it switches
     * FocusRingDrawer.enabled off.
     */
    Handler dismissHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                FocusRingDrawer.enabled = false;
            }
        }
    };
    private ArrayList<String> nightSceneIsoValues = new ArrayList<>();
    int countdownValue = 0;
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 starts a round; other values are ignored. Posting instead of calling
            // runs the round in a later pass of the same looper.
            if (msg.what == 0) countdownHandler.post(countdownRunnable);
        }
    };
    // Takes up to five shots in a row, then resets the shooting state.
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run takes at most one round of shots, and the runnable never reposts itself, so
            // every round needs another message 0 to countdownHandler. countdownValue starts at 0,
            // so rounds run while it is 0 to 4 and the label reads 1 to 5. The sixth run, or any
            // run after isCountingDown turns false, goes to the reset path.
            if (isCountingDown && countdownValue < 5) {
                captureBracketedPhotos();
                countdownValue++;
                countdownLabel.setText(String.valueOf(countdownValue));
                countdownLabel.setVisibility(View.VISIBLE);
                return;
            }
            resetCaptureUi();
            CameraApplication.continuousShooting = false;
            countdownLabel.setText("");
            countdownLabel.setVisibility(View.GONE);
            // Drops every message with what 0 still queued on this handler, so runs already
            // requested before the reset do not post the runnable again.
            countdownHandler.removeMessages(0);
        }
    };
    /**
     * Works as a pair with exposureAnimatorListener. The shutter is switched off when an animator
     * carrying this listener starts, and it stays off until one carrying the other listener ends.
     * This listener never re-enables it.
     */
    private Animator.AnimatorListener focusAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            takePhotoButton.setShutterEnabled(false);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };
    private Animator.AnimatorListener exposureAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        // Android calls onAnimationEnd after onAnimationCancel as well, so a cancelled animator
        // carrying this listener still gives the shutter back.
        @Override
        public void onAnimationEnd(Animator animation) {
            takePhotoButton.setShutterEnabled(true);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };
    int beautyLevelIndex = 1;
    private long lastBackPressTime = 0L;
    public static float screenScale;
    SeekBar exposureSeekBar;
    ImageView exposureMinIcon;
    ImageView exposureLessView;
    public double previewScale;
    public ImageButton shutterButton;
    protected OrientationTracker cameraConfig;
    private FrameLayout beautyContainer;
    LinearLayout bottomBar2;
    ImageButton whiteBalanceButton;
    ImageButton exposureButton2;
    ArrayList<String> pendingItems;
    private RecyclerView moreRecycler;
    CollageController collageController;
    private CollageIndicatorView collageIndicator;
    FrameLayout cameraContainer;
    SceneAdapter sceneAdapter2;
    ImageView iconOne;
    ImageView squareSizeIcon;
    ImageView vgaSizeIcon;
    TextView labelOne;
    TextView squareSizeText;
    TextView vgaSizeText;
    RelativeLayout bottomBar3;
    LinearLayout rearZoomLensLayout;
    LinearLayout frontZoomLensLayout;
    LinearLayout hdrWaitView;
    RotateLoading loadingView;
    private Sensor accelerometer;
    private long availableStorageMb;
    LinearLayout filterPanel2;
    LinearLayout rightBar;
    private LinearLayout fhdSizeLayout;
    private LinearLayout hdSizeLayout;
    LinearLayout squareSizeLayout;
    PreviewHolder cameraInfo;
    private AnimatorSet animSetOne;
    private AnimatorSet animSetTwo;
    private AnimatorSet animSetThree;
    private AnimatorSet animSetFour;
    private AnimatorSet animSetFive;
    private AnimatorSet animSetSix;
    private AnimatorSet animSetSeven;
    private AnimatorSet animSetEight;
    private AnimatorSet animSetNine;
    public ImageButton homepageButton;
    public ImageButton cameraSwitchButton;
    public ImageButton moreButton;
    public FrameLayout overlayLayout;
    ImageButton exposureLockButton;
    ImageButton colorTemperatureButton;
    public GLRootView glRootView;
    public PreviewLayoutManager cameraOverlay;
    public GLRender glRender;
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
            new Thread(new StartupLoadRunnable(this)).start();
            this.previewContainer = (FrameLayout)this.findViewById(R.id.preview);
            // The GL root view takes the application context, not the activity, before it is added
            // to the preview container.
            this.glRootView = new GLRootView(CameraApplication.getInstance());
            this.previewContainer.addView(this.glRootView.getView());
            this.currentMode = ProcessUtils.getCurrentProcessName();
            this.glRootView.setOnSpreadHeightListener(new PreviewOffsetListener(this));
            this.stickerView = (StickerView)this.findViewById(R.id.sticker_view);
            this.stickerView.setOnDeleteSticker(new StickerCloseListener(this));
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
                this.topBar.setOnTouchListener(new TopBarTouchListener(this));
            }
            this.bottomBar = (RelativeLayout)this.findViewById(R.id.bottom_bar);
            this.bottomBar.setOnTouchListener(new BottomBarTouchListener(this));
            // Runs 200 ms after the bottom bar is laid out.
            this.bottomBar.postDelayed(new ShowCaptureControlsRunnable(this), 200L);
            this.hintTextView = (TextView)this.findViewById(R.id.sleep_tip);
            this.hintTextView.setOnClickListener(new SleepTipClickListener(this));
            this.beautyButton = (ImageButton)this.findViewById(R.id.ib_beauty);
            this.beautyButton.setOnClickListener(new BeautyButtonClickListener(this));
            this.filterButton = (ImageButton)this.findViewById(R.id.ib_filter);
            this.filterButton.setOnClickListener(new FilterButtonClickListener(this));
            this.colorTemperatureButton = (ImageButton)this.findViewById(R.id.ib_color_temperature);
            this.colorTemperatureButton.setOnClickListener(new ColorTemperatureClickListener(this));
            this.autoCollageButton = (ImageButton)this.findViewById(R.id.ib_auto_collage);
            this.autoCollageButton.setOnClickListener(new AutoCollageClickListener(this));
            this.stickerButton = (ImageButton)this.findViewById(R.id.ib_sticker);
            this.stickerButton.setOnClickListener(new StickerButtonClickListener(this));
            this.switchCameraButton = (ImageButton)this.findViewById(R.id.ib_switch_camera);
            this.switchCameraButton.setOnClickListener(new SwitchCameraClickListener(this));
            cameraEngine.touchListener = new PreviewTouchListener(this);
            cameraEngine.swipeListener = new SwipeGestureListener(this);
            this.flashButton = (ImageButton)this.findViewById(R.id.ib_flash);
            this.flashButton.setOnClickListener(new FlashToggleListener(this));
            this.exposureButton = (ImageButton)this.findViewById(R.id.ib_led);
            this.exposureButton.setOnClickListener(new FrontFlashToggleListener(this));
            this.homepageButton = (ImageButton)this.findViewById(R.id.ib_homepage);
            this.homepageButton.setOnClickListener(new HomeButtonListener(this));
            this.cameraSwitchButton = (ImageButton)this.findViewById(R.id.ib_collage);
            this.cameraSwitchButton.setOnClickListener(new CollageCloseListener(this));
            this.shutterButton = (ImageButton)this.findViewById(R.id.ib_video_size);
            this.shutterButton.setOnClickListener(new MoreFilterListener(this));
            this.moreButton = (ImageButton)this.findViewById(R.id.ib_more);
            this.moreButton.setOnClickListener(new MoreButtonListener(this));
            this.overlayLayout = (FrameLayout)this.findViewById(R.id.prime_layout);
            this.overlayLayout.setOnClickListener(new NoOpClickListener(this));
            this.bottomBar2 = (LinearLayout)this.findViewById(R.id.cancel_pro_mode);
            this.bottomBar2.setOnClickListener(new ModeButtonListener(this));
            this.galleryThumbnail = (CircleImageView)this.findViewById(R.id.ib_switch_video);
            this.galleryThumbnail.setOnClickListener(new ShutterClickListener(this));
            this.progressBar = (CircleProgressBar)this.findViewById(R.id.video_progress);
            this.hintView = (TextView)this.findViewById(R.id.long_press_tip);
            // The long-press hint starts hidden.
            this.hideHintView();
            this.takePhotoButton = (TakePhotoButton) this.findViewById(R.id.tpb);
            this.takePhotoButton.setOnClickListener(new TakePhotoListener(this));
            this.countdownLabel = (TextView)this.findViewById(R.id.take_photo_count);
            this.takePhotoButton.setScrollListener(new ZoomListener(this));
            this.takePhotoButton.setOnLongClickListener(new LongPressListener(this));
            this.takePhotoButton.setOnTouchListener(new PressStateListener(this));
            this.avatarImage = (CircleImageView) this.findViewById(R.id.civ_gallery);
            this.avatarImage.setOnClickListener(new GalleryThumbnailClickListener(this));
            this.filterPanel = (FrameLayout) this.findViewById(R.id.remove_filter_effect);
            this.filterPanel.setOnClickListener(new MoreClickListener(this));
            this.effectPanel = (FrameLayout) this.findViewById(R.id.remove_sticker_effect);
            this.effectPanel.setOnClickListener(new FilterClickListener(this));
            this.clearFilterButton = (ImageButton) this.findViewById(R.id.ib_compare);
            this.clearFilterButton.setOnTouchListener(new CompareButtonTouchListener(this));
            this.closeButton = (ImageButton) this.findViewById(R.id.ib_random_filter);
            this.closeButton.setOnClickListener(new RandomFilterClickListener(this));
            this.floatingCameraButton = (FloatingCameraButton) this.findViewById(R.id.floating_camera_button);
            this.floatingCameraButton.setOnFloatingCBClickListener(new FloatingCameraClickListener(this));
            this.exposureLockButton = (ImageButton)this.findViewById(R.id.exposure_lock);
            this.exposureLockButton.setOnClickListener(new ExposureLockClickListener(this));
            // Runs 2 seconds after the sticker button is found.
            this.stickerButton.postDelayed(new StickerButtonAnimationRunnable(this), 2000L);
            this.filterPanel2 = (LinearLayout)this.findViewById(R.id.video_size_layout);
            this.rightBar = (LinearLayout)this.findViewById(R.id.vidoe_size_uhd_layout);
            this.fhdSizeLayout = (LinearLayout)this.findViewById(R.id.vidoe_size_fhd_layout);
            this.hdSizeLayout = (LinearLayout)this.findViewById(R.id.vidoe_size_hd_layout);
            this.squareSizeLayout = (LinearLayout)this.findViewById(R.id.vidoe_size_1_1_layout);
            this.topControls = (LinearLayout)this.findViewById(R.id.vidoe_size_vga_layout);
            this.iconOne = (ImageView)this.findViewById(R.id.vidoe_size_uhd);
            this.fhdSizeIcon = (ImageView)this.findViewById(R.id.vidoe_size_fhd);
            this.hdSizeIcon = (ImageView)this.findViewById(R.id.vidoe_size_hd);
            this.squareSizeIcon = (ImageView)this.findViewById(R.id.vidoe_size_1_1);
            this.vgaSizeIcon = (ImageView)this.findViewById(R.id.vidoe_size_vga);
            this.labelOne = (TextView)this.findViewById(R.id.vidoe_size_uhd_text);
            this.fhdSizeText = (TextView)this.findViewById(R.id.vidoe_size_fhd_text);
            this.hdSizeText = (TextView)this.findViewById(R.id.vidoe_size_hd_text);
            this.squareSizeText = (TextView)this.findViewById(R.id.vidoe_size_1_1_text);
            this.vgaSizeText = (TextView)this.findViewById(R.id.vidoe_size_vga_text);
            this.filterPanel2.setOnTouchListener(new VideoSizePanelTouchListener(this));
            this.rightBar.setOnClickListener(new UhdVideoSizeClickListener(this));
            this.fhdSizeLayout.setOnClickListener(new FhdVideoSizeClickListener(this));
            this.hdSizeLayout.setOnClickListener(new HdVideoSizeClickListener(this));
            this.squareSizeLayout.setOnClickListener(new SquareVideoSizeClickListener(this));
            this.topControls.setOnClickListener(new VgaVideoSizeClickListener(this));
            this.bottomBar3 = (RelativeLayout)this.findViewById(R.id.zoom_lens_layout);
            this.rearZoomLensLayout = (LinearLayout)this.findViewById(R.id.rear_zoom_layout);
            this.frontZoomLensLayout = (LinearLayout)this.findViewById(R.id.front_zoom_layout);
            this.previewIconOne = (ImageView)this.findViewById(R.id.rear_zoom);
            this.frontCameraIcon = (ImageView)this.findViewById(R.id.front_zoom);
            this.previewIconOne.setOnClickListener(new RearZoomClickListener(this));
            this.frontCameraIcon.setOnClickListener(new FrontZoomClickListener(this));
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
            this.beautyContainer.animate().setDuration(250L).translationY(ScreenUtils.getScreenHeight());
            final CameraApplication application = CameraApplication.getInstance();
            (ContextHolder.INSTANCE = new ContextHolder()).appContext = application;
            this.currentEffect = new NoneFilter();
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
            this.cameraInfo = new PreviewHolder(this, this.glRender);
            this.cameraInfo.renderer.orientationTracker = this.cameraConfig;
            // The renderer is configured with the engine's current camera id and preview mode,
            // without the final option.
            this.cameraInfo.renderer.setRotation(this.cameraEngine.camera.displayRotation, this.glRender.isFrontCamera, !this.glRender.isFrontCamera);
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
                if (this.cameraInfo != null) {
                    final GLRender renderer = this.cameraInfo.renderer;
                    if (renderer != null) {
                        renderer.setFilterType(FilterType.NONE);
                        renderer.setBeautyMode(this, this.beautyLevel);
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
            this.settingsAdapter.setOnItemClickListener(new MorePanelOptionListener(this));
            this.exposureSeekBar = (SeekBar)this.findViewById(R.id.sb_exposure);
            this.exposureMinIcon = (ImageView)this.findViewById(R.id.exposure_plus);
            this.exposureLessView = (ImageView)this.findViewById(R.id.exposure_less);
            try {
                (this.vignetteSeekBar = (SeekBar)this.findViewById(R.id.sb_vignette)).setMax(10);
                this.vignetteSeekBar.setProgress(5);
                this.vignetteSeekBar.setOnSeekBarChangeListener(new VignetteSeekBarListener(this));
            } catch (Exception ex) {}
            final ColorTemperatureSeekBar colorTemperatureSeekBar = (ColorTemperatureSeekBar)this.findViewById(R.id.sb_color_temperature);
            // Colour temperature runs 0..100 and starts at the midpoint 50.
            colorTemperatureSeekBar.setMax(100);
            colorTemperatureSeekBar.setProgress(50);
            colorTemperatureSeekBar.setOnProgressChangedListener(new ColorTemperatureListener(this));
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
            this.sceneLayoutManager = new LinearLayoutManager(this, 0, false);
            this.sceneRecycler.setAdapter(this.sceneAdapter2);
            this.sceneRecycler.setLayoutManager(this.sceneLayoutManager);
            this.sceneAdapter2.setOnItemClickListener(new ScenePreferenceListener(this, edit));
            this.sceneRecycler.setOnTouchListener(new SceneTouchListener(this));
            this.whiteBalanceRecycler = (RecyclerView)this.findViewById(R.id.rv_white_balance);
            this.whiteBalanceItems = new ArrayList<String>();
            this.whiteBalanceAdapter = new WhiteBalanceAdapter(this, this.whiteBalanceItems);
            this.sideLayoutManager = new LinearLayoutManager(this, 0, false);
            this.whiteBalanceRecycler.setAdapter(this.whiteBalanceAdapter);
            this.whiteBalanceRecycler.setLayoutManager(this.sideLayoutManager);
            this.whiteBalanceAdapter.setOnItemClickListener(new WhiteBalancePreferenceListener(this, edit));
            this.whiteBalanceRecycler.setOnTouchListener(new WhiteBalanceTouchListener(this));
            this.colorRecycler = (RecyclerView)this.findViewById(R.id.rv_color);
            this.colorItems = new ArrayList<String>();
            this.colorAdapter = new ColorAdapter(this, this.colorItems);
            this.colorLayoutManager = new LinearLayoutManager(this, 0, false);
            this.colorRecycler.setAdapter(this.colorAdapter);
            this.colorRecycler.setLayoutManager(this.colorLayoutManager);
            this.colorAdapter.setOnItemClickListener(new ColorPreferenceListener(this, edit));
            this.colorRecycler.setOnTouchListener(new ColorTouchListener(this));
            this.isoRecycler = (RecyclerView)this.findViewById(R.id.rv_iso);
            this.isoItems = new ArrayList<String>();
            this.isoAdapter = new IsoAdapter(this, this.isoItems);
            this.bottomLayoutManager = new LinearLayoutManager(this, 0, false);
            this.isoRecycler.setAdapter(this.isoAdapter);
            this.isoRecycler.setLayoutManager(this.bottomLayoutManager);
            this.isoAdapter.setOnItemClickListener(new IsoPreferenceListener(this, edit));
            this.isoRecycler.setOnTouchListener(new IsoTouchListener(this));
            this.exposureBubbleSeekBar = (BubbleSeekBar)this.findViewById(R.id.bsb_exposure);
            this.focusRecycler = (RecyclerView)this.findViewById(R.id.rv_focus);
            this.focusItems = new ArrayList<String>();
            this.focusAdapter = new FocusAdapter(this, this.focusItems);
            this.extraLayoutManager = new LinearLayoutManager(this, 0, false);
            this.focusRecycler.setAdapter(this.focusAdapter);
            this.focusRecycler.setLayoutManager(this.extraLayoutManager);
            this.focusAdapter.setOnItemClickListener(new FocusModeSelectListener(this, edit));
            this.focusRecycler.setOnTouchListener(new FocusListTouchListener(this));
            this.photoModeBar.setOnClickListener(new ScenePanelClickListener(this, defaultSharedPreferences2));
            this.videoModeBar.setOnClickListener(new WhiteBalancePanelClickListener(this, defaultSharedPreferences2));
            this.collageModeBar.setOnClickListener(new ColorPanelClickListener(this, defaultSharedPreferences2));
            this.isoLayout.setOnClickListener(new IsoPanelClickListener(this, defaultSharedPreferences2));
            this.exposureLayout.setOnClickListener(new ExposurePanelClickListener(this));
            this.focusLayout.setOnClickListener(new FocusPanelClickListener(this, defaultSharedPreferences2));
            if (CameraPreviewActivity.aspectRatio > 1.9) {
                this.findViewById(R.id.mask_view).setVisibility(View.VISIBLE);
            }
            this.brightnessOverlay = (FrameLayout)this.findViewById(R.id.white_screen_view);
            this.hdrWaitView = (LinearLayout)this.findViewById(R.id.hdr_wait_view);
            this.loadingView = (RotateLoading)this.findViewById(R.id.hdr_loading_view);
            this.hdrWaitView.setOnTouchListener(new HdrWaitTouchListener(this));
            // Runs 500 ms after the decor view is posted to.
            this.getWindow().getDecorView().postDelayed(new RestoreOrientationRunnable(this), 500L);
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
                CameraPreviewActivity.this.enableFlashButton();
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
    public static float screenRatio;
    public static boolean hdrSupported;
    OnlineEffectAdapter2 effectAdapter;
    com.velsarex.camera.main.effect.OnlineEffectAdapter3 glassesAdapter;
    com.velsarex.camera.main.effect.EffectListAdapter newEffectAdapter;
    com.velsarex.camera.main.effect.EffectAdapter2 effectGroupAdapter;
    ObjectAnimator videoTimeAnimator;

    // Runs the pending countdown action on the UI thread once the countdown has elapsed
    final class FloatingCaptureCountdownTask extends TimerTask {
        private FloatingCaptureCountdownTask() {
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // TimerTask.run executes on the timer's own thread, so the work is moved to
                    // the UI thread before touching views. When hideTimerTask is null by the time
                    // this runnable runs, the countdown is treated as cancelled and nothing is
                    // captured.
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        // The timer is cleared before the capture starts. Otherwise a capture that
                        // inspects or restarts the timer would still see this countdown as
                        // pending.
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.captureBracketedPhotos();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class FullScreenCaptureCountdownTask extends TimerTask {
        private FullScreenCaptureCountdownTask() {
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The rule is the same as for the floating countdown. A null hideTimerTask
                    // means cancelled, the timer is cleared before capturing, and the countdown
                    // text ends up INVISIBLE (4), so it keeps its layout space.
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.captureBracketedPhotos();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class RecordCountdownTask extends TimerTask {
        private RecordCountdownTask() {
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The rule is the same as for the other countdowns: a null hideTimerTask means
                    // cancelled, and the timer is cleared before recording starts.
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.startOrStopRecording();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class CaptureCountdownTask extends TimerTask {
        private CaptureCountdownTask() {
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The rule is the same as for the other countdowns: a null hideTimerTask means
                    // cancelled, and the timer is cleared before the capture starts.
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.captureBracketedPhotos();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Dispatches on the broadcast's action string. Any intent that reaches past the null check
     * must carry an action, because equals is called on it directly.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                String stringExtra = intent.getStringExtra("path");
                if (action.equals("close_gallery_animation")) {
                    CameraPreviewActivity.this.setGalleryBlinking(false);
                } else if (action.equals("show_online_sticker")) {
                    // The "path" extra must be present here, because contains is called on it. The
                    // wave and emojis checks are independent. A path containing both "wave" and
                    // "emojis" first selects tab 8 and then tab 9, so it ends on 9.
                    if (stringExtra.contains("wave")) {
                        CameraPreviewActivity.this.effectDownloader.setSelectedTab(8);
                    }
                    if (stringExtra.contains("emojis")) {
                        CameraPreviewActivity.this.effectDownloader.setSelectedTab(9);
                    } else if (stringExtra.contains("other")) {
                        CameraPreviewActivity.this.effectDownloader.setSelectedTab(10);
                    }
                    CameraPreviewActivity.this.emojiList.setVisibility(View.VISIBLE);
                    CameraPreviewActivity.this.settingsScroll.setVisibility(View.INVISIBLE);
                    CameraPreviewActivity.this.stickerList.setVisibility(View.INVISIBLE);
                    CameraPreviewActivity.this.beautyList.setVisibility(View.INVISIBLE);
                    // The list is emptied before it is refilled. A missing path, a path that is
                    // not a directory, an empty directory, or a null result from listFiles leaves
                    // the gallery with no items. listFiles gives no ordering guarantee, so the
                    // item order follows the file system.
                    CameraPreviewActivity.this.categoryPaths.clear();
                    CameraPreviewActivity.this.stickerDirectory = new File(stringExtra);
                    if (!(CameraPreviewActivity.this.stickerDirectory == null || !CameraPreviewActivity.this.stickerDirectory.exists() || !CameraPreviewActivity.this.stickerDirectory.isDirectory())) {
                        File[] listFiles = CameraPreviewActivity.this.stickerDirectory.listFiles();
                        if (listFiles != null && listFiles.length > 0) {
                            for (File stickerFile : listFiles) {
                                String stickerPath = stickerFile.getAbsolutePath();
                                CameraPreviewActivity.this.categoryPaths.add(stickerPath);
                            }
                        }
                    }
                    CameraPreviewActivity.this.galleryAdapter.stampMode = false;
                    // The adapter is given the categoryPaths list itself, not a copy. The clear()
                    // on the next sticker broadcast therefore also empties what the adapter holds
                    // until the list is refilled.
                    CameraPreviewActivity.this.galleryAdapter.paths = CameraPreviewActivity.this.categoryPaths;
                    CameraPreviewActivity.this.galleryAdapter.notifyDataSetChanged();
                    CameraPreviewActivity.this.galleryAdapter.refresh();
                } else if (action.equals("restart_main_activity")) {
                    // The intent is built on the application instance and targets this same
                    // activity class. FLAG_ACTIVITY_NEW_TASK is set on it.
                    Intent restartIntent = new Intent(CameraApplication.getInstance(), CameraPreviewActivity.class);
                    restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CameraPreviewActivity.this.startActivity(restartIntent);
                } else if (action.equals("is_not_support_flash")) {
                    // The flash button becomes INVISIBLE and keeps its space, while the exposure
                    // button is made visible in the same step. Each view is skipped when it is
                    // null.
                    if (CameraPreviewActivity.this.flashButton != null) {
                        CameraPreviewActivity.this.flashButton.setVisibility(View.INVISIBLE);
                    }
                    if (CameraPreviewActivity.this.exposureButton != null) {
                        CameraPreviewActivity.this.exposureButton.setVisibility(View.VISIBLE);
                    }
                } else if (action.equals("reset_enter_production_activity_count")) {
                    CameraPreviewActivity.resetEnterProductionCount();
                } else if ("all_download_successful".equals(action)) {
                    CameraPreviewActivity.this.filterAdapter.reloadFilters();
                    CameraPreviewActivity.this.filterAdapter.notifyDataSetChanged();
                } else if (action.equals("remove_scenes_effect_when_not_full_mode")) {
                    CameraPreviewActivity.this.resetEffectSelection();
                    // The clear-filter button is hidden first and then shown again only when
                    // beautyActive or beautyLevelActive is set. That keeps it available while a
                    // beauty effect is still applied after the scenes effect is removed.
                    CameraPreviewActivity.this.effectPanel.setVisibility(View.INVISIBLE);
                    CameraPreviewActivity.this.clearFilterButton.setVisibility(View.INVISIBLE);
                    if (beautyActive || beautyLevelActive)
                        clearFilterButton.setVisibility(View.VISIBLE);
                    CameraApplication.fullScreenEffect = false;
                } else if (action.equals("start_sleep_timer")) {
                    CameraPreviewActivity.startSleepTimer(CameraPreviewActivity.this);
                } else if (action.equals("stop_sleep_timer")) {
                    CameraPreviewActivity.stopSleepTimer(CameraPreviewActivity.this);
                } else if (action.equals("show_camera_preview")) {
                    // The mask is removed only when aspectRatio is above 1.9, after 400 ms. For
                    // example, 2.0 passes and the mask goes after the delay, while 1.78 leaves the
                    // mask as it is.
                    if (CameraPreviewActivity.aspectRatio > 1.9d) {
                        CameraPreviewActivity.this.getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                CameraPreviewActivity.this.findViewById(R.id.mask_view).setVisibility(View.GONE);
                            }
                        }, 400);
                    }
                } else if (action.equals("send_email")) {
                    try {
                        Intent feedbackIntent = new Intent(CameraPreviewActivity.this, FeedBackMoreActivity.class);
                        feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // resolveActivity is checked first, so startActivity is called only when
                        // some activity matches the intent. Any other exception is discarded.
                        if (CameraPreviewActivity.this.getPackageManager().resolveActivity(feedbackIntent, 0) != null) {
                            CameraPreviewActivity.this.startActivity(feedbackIntent);
                            CameraPreviewActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                        }
                    } catch (Exception e) {
                    }
                } else if (action.equals("show_review_picture")) {
                    try {
                        // A new photo name is generated for every broadcast. Any exception from
                        // building the path or from showPictureReview is discarded.
                        CameraPreviewActivity.this.showPictureReview(CameraPreviewActivity.this.cameraHelper2.getOutputFile(FileNames.newImageFileName()).getAbsolutePath());
                    } catch (Exception e2) {
                    }
                } else if (action.equals("show_prime_view")) {
                    // The toast appears only when either is_remove_ad or is_prime_month is true.
                    // Both default to false, so with neither preference stored nothing happens.
                    if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("is_prime_month", false)) {
                        ToastUtil.makeText(CameraPreviewActivity.this, CameraPreviewActivity.this.getResources().getString(R.string.prime_user_toast), Toast.LENGTH_SHORT).show();
                    }
                } else if (!action.equals("show_camera_exposure")) {
                    if (!action.equals("show_rewarded_video_ad")) {
                        if (action.equals("update_sticker_state")) {
                            if (CameraPreviewActivity.this.effectAdapter != null) {
                                CameraPreviewActivity.this.effectAdapter.notifyDataSetChanged();
                            }
                            if (CameraPreviewActivity.this.glassesAdapter != null) {
                                CameraPreviewActivity.this.glassesAdapter.notifyDataSetChanged();
                            }
                            if (CameraPreviewActivity.this.sceneAdapter != null) {
                                CameraPreviewActivity.this.sceneAdapter.notifyDataSetChanged();
                            }
                            if (CameraPreviewActivity.this.frameAdapter != null) {
                                CameraPreviewActivity.this.frameAdapter.notifyDataSetChanged();
                            }
                            if (CameraPreviewActivity.this.newEffectAdapter != null) {
                                CameraPreviewActivity.this.newEffectAdapter.notifyDataSetChanged();
                            }
                            if (CameraPreviewActivity.this.effectGroupAdapter != null) {
                                CameraPreviewActivity.this.effectGroupAdapter.notifyDataSetChanged();
                            }
                        } else if (action.equals("update_takephoto_btn_state")) {
                            // The icon is chosen from three inputs. Either prime preference being
                            // true selects a prime icon. cameraReady selects a record icon instead
                            // of a take-photo icon. An aspectRatio above 1.8 selects the _s8
                            // variant, but only for takePhotoButton; the floating button always
                            // gets the plain variant. For example, with take_filter_photo_to_prime
                            // true, cameraReady false and a ratio of 2.0, the result is
                            // ic_prime_take_photo_s8 and ic_prime_take_photo.
                            if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("take_filter_photo_to_prime", false)) {
                                if (!PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("take_sticker_photo_to_prime", false)) {
                                    if (CameraPreviewActivity.this.cameraReady) {
                                        if (CameraPreviewActivity.this.takePhotoButton != null) {
                                            if (CameraPreviewActivity.aspectRatio > 1.8d) {
                                                CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                                            } else {
                                                CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_record);
                                            }
                                        }
                                        if (CameraPreviewActivity.this.floatingCameraButton != null) {
                                            CameraPreviewActivity.this.floatingCameraButton.setImageResource(R.drawable.ic_record);
                                            return;
                                        }
                                        return;
                                    }
                                    if (CameraPreviewActivity.this.takePhotoButton != null) {
                                        if (CameraPreviewActivity.aspectRatio > 1.8d) {
                                            CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
                                        } else {
                                            CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_take_photo);
                                        }
                                    }
                                    if (CameraPreviewActivity.this.floatingCameraButton != null) {
                                        CameraPreviewActivity.this.floatingCameraButton.setImageResource(R.drawable.ic_take_photo);
                                        return;
                                    }
                                    return;
                                } else if (CameraPreviewActivity.this.cameraReady) {
                                    if (CameraPreviewActivity.this.takePhotoButton != null) {
                                        if (CameraPreviewActivity.aspectRatio > 1.8d) {
                                            CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_prime_record_s8);
                                        } else {
                                            CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_prime_record);
                                        }
                                    }
                                    if (CameraPreviewActivity.this.floatingCameraButton != null) {
                                        CameraPreviewActivity.this.floatingCameraButton.setImageResource(R.drawable.ic_prime_record);
                                        return;
                                    }
                                    return;
                                } else {
                                    if (CameraPreviewActivity.this.takePhotoButton != null) {
                                        if (CameraPreviewActivity.aspectRatio > 1.8d) {
                                            CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                                        } else {
                                            CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                                        }
                                    }
                                    if (CameraPreviewActivity.this.floatingCameraButton != null) {
                                        CameraPreviewActivity.this.floatingCameraButton.setImageResource(R.drawable.ic_prime_take_photo);
                                        return;
                                    }
                                    return;
                                }
                            } else if (CameraPreviewActivity.cameraReady) {
                                if (CameraPreviewActivity.this.takePhotoButton != null) {
                                    if (CameraPreviewActivity.aspectRatio > 1.8d) {
                                        CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_prime_record_s8);
                                    } else {
                                        CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_prime_record);
                                    }
                                }
                                if (CameraPreviewActivity.this.floatingCameraButton != null) {
                                    CameraPreviewActivity.this.floatingCameraButton.setImageResource(R.drawable.ic_prime_record);
                                    return;
                                }
                                return;
                            } else {
                                if (CameraPreviewActivity.this.takePhotoButton != null) {
                                    if (CameraPreviewActivity.aspectRatio > 1.8d) {
                                        CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo_s8);
                                    } else {
                                        CameraPreviewActivity.this.takePhotoButton.setImageResource(R.drawable.ic_prime_take_photo);
                                    }
                                }
                                if (CameraPreviewActivity.this.floatingCameraButton != null) {
                                    CameraPreviewActivity.this.floatingCameraButton.setImageResource(R.drawable.ic_prime_take_photo);
                                    return;
                                }
                                return;
                            }
                        } else if (action.equals("face_detector_failed")) {
                            // effectPanel's own click handling runs before the toast. A failure
                            // while showing the toast is discarded.
                            if (CameraPreviewActivity.this.effectPanel != null) {
                                CameraPreviewActivity.this.effectPanel.performClick();
                            }
                            try {
                                ToastUtil.makeText(CameraPreviewActivity.this, "Identification failed, try to re-enter the app", Toast.LENGTH_SHORT).show();
                                return;
                            } catch (Exception e3) {
                                return;
                            }
                        } else if (action.equals("update_hdr_state")) {
                            try {
                                // Index 1 of settingValues holds the HDR state, and a value of
                                // "hdr_on" is left untouched. Otherwise the value becomes
                                // "hdr_useless" when cameraReady is set, and also when canUseHdr()
                                // is false; it becomes "hdr_off" only when neither applies. A list
                                // with fewer than two entries ends in a discarded exception, and
                                // in that case no notification is sent.
                                if (!((String) CameraPreviewActivity.this.settingValues.get(1)).equals("hdr_on")) {
                                    if (CameraPreviewActivity.cameraReady) {
                                        CameraPreviewActivity.this.settingValues.set(1, "hdr_useless");
                                    } else {
                                        if (CameraPreviewActivity.this.canUseHdr()) {
                                            CameraPreviewActivity.this.settingValues.set(1, "hdr_off");
                                        } else {
                                            CameraPreviewActivity.this.settingValues.set(1, "hdr_useless");
                                        }
                                    }
                                    CameraPreviewActivity.this.settingsAdapter.notifyDataSetChanged();
                                    return;
                                }
                                return;
                            } catch (Exception e4) {
                                return;
                            }
                        } else if (action.equals("enable_pause_record_video")) {
                            // Both recording actions do nothing while recordUiLocked is set. The
                            // pause state sets flashOn to true, and the end state sets flashOn and
                            // hdrSupported back to false.
                            if (!CameraApplication.recordUiLocked) {
                                CameraPreviewActivity.this.avatarImage.setImageResource(R.drawable.ic_video_play);
                                CameraPreviewActivity.this.galleryThumbnail.setImageResource(R.drawable.ic_takephoto_when_recording);
                                CameraPreviewActivity.flashOn = true;
                            }
                        } else if (action.equals("end_record_video") && !CameraApplication.recordUiLocked) {
                            CameraPreviewActivity.this.galleryThumbnail.setImageResource(R.drawable.selector_switch_picture);
                            // The video time animation is cancelled only if it was created.
                            if (CameraPreviewActivity.this.videoTimeAnimator != null) {
                                CameraPreviewActivity.this.videoTimeAnimator.cancel();
                            }
                            CameraPreviewActivity.flashOn = false;
                            CameraPreviewActivity.hdrSupported = false;
                        }
                    }
                }
            }
        }
    };

    private boolean barsVisible = true;
    private ArrayList<View> pagerViews = new ArrayList<>();
    boolean previewVisible = true;
    boolean panelOpened = false;
    boolean countdownRunning = false;
    boolean capturing = false;

    // Stops the camera and shows the idle notice once the preview has been left alone for 85 seconds
    Handler hintHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 273) {
                // The idle limit is 85 000 ms since lastActivityTime, compared with a strict
                // greater-than. For example, with lastActivityTime at 10 000 and a current time of
                // 95 000 the gap is exactly 85 000, so nothing stops. At 95 001 the camera is
                // stopped and released, and the hint is shown.
                if (System.currentTimeMillis() - CameraPreviewActivity.this.lastActivityTime > 85000L) {
                    if (CameraPreviewActivity.this.glRender != null) {
                        // The controller is taken from glRenderer each time, and each step is
                        // skipped when either glRenderer or its controller is null. Preview is
                        // stopped before the controller is released.
                        CameraPreview cameraController = CameraPreviewActivity.this.cameraEngine.camera;
                        if (cameraController != null) {
                            cameraController.stopPreview();
                            cameraController.releaseCamera();
                        }
                    }
                    if (CameraPreviewActivity.this.hintTextView != null) {
                        CameraPreviewActivity.this.hintTextView.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // When the limit has not been reached, this only drops any other queued 273
                // messages and posts nothing new. Another idle check therefore happens only if
                // message 273 is sent again.
                CameraPreviewActivity.this.hintHandler.removeMessages(273);
            }
        }
    };
    static int shotCounter;
    public boolean captureInProgress = false;
    public AnimatorSet animatorSet;
    EffectLists.EffectItem activeEffect = null;
    public boolean filterVisible = false;
    public boolean recording = false;
    private volatile int countdownCounterTwo = 0;
    boolean isBeautyEnabled = false;
    int tapCounter = 0;

    final class ScenePanelTask extends TimerTask {
        ScenePanelTask() {}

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
                        hideScenePanel();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class WhiteBalancePanelTask extends TimerTask {
        WhiteBalancePanelTask() {}

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        hideWhiteBalancePanel();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class IsoPanelTask extends TimerTask {
        IsoPanelTask() {}

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        hideIsoPanel();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class FocusPanelTask extends TimerTask {
        FocusPanelTask() {}

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        hideFocusPanel();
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
                        resetAllControls();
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
                    advanceProgress(CameraPreviewActivity.this);
                    // Any 274 ticks still queued are dropped after this update, so ticks that pile
                    // up in the queue produce a single timer refresh.
                    flashHandler.removeMessages(274);
                } else {
                    CameraApplication.recordingActive = false;
                    if (isVideoAspectMismatch(CameraPreviewActivity.this)) {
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
                if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) bottomBar2.setVisibility(View.GONE);
                CameraApplication.videoSavePending = true;
                CameraApplication.recordingActive = true;
                if (mediaCodecSupported) {
                    // The save listener is attached before startRecording below, so that the save
                    // result always has a receiver. Both branches of the listener clear
                    // videoSavePending.
                    if (glRender != null) glRender.photoSavedListener = new FileNames.PhotoSavedListener() {
                        @Override
                        public final void onSaved(String path) {
                            // A null path means no file was produced. The recording UI is still
                            // torn down, but onVideoSaved is skipped.
                            if (path != null) {
                                MediaStoreUtils.insertVideoToGallery(getApplicationContext(), path); loadLatestGalleryImage();
                                runOnUiThread(new ShowVideoRunnable(CameraPreviewActivity.this, path));
                                // This restores the bottom bar hidden when recording started (0 is
                                // VISIBLE).
                                if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                    bottomBar2.setVisibility(View.VISIBLE);
                                }
                                CameraApplication.videoSavePending = false;
                                if (isVideoAspectMismatch(CameraPreviewActivity.this)) {
                                    if (cameraContainer != null) {
                                        cameraContainer.setVisibility(View.VISIBLE);
                                    }
                                    cameraReady = false;
                                    cameraEngine.camera.restartCamera();
                                    cameraOverlay.updateFloatingButton();
                                    if (takePhotoButton != null) {
                                        // A screenRatio above 1.8 selects the _s8 shutter icon.
                                        // Every other ratio, including exactly 1.8, uses the
                                        // standard icon.
                                        if (aspectRatio > 1.8) {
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
                                if (isVideoAspectMismatch(CameraPreviewActivity.this)) {
                                    if (cameraContainer != null) {
                                        cameraContainer.setVisibility(View.VISIBLE);
                                    }
                                    cameraReady = false;
                                    cameraEngine.camera.restartCamera();
                                    cameraOverlay.updateFloatingButton();
                                    if (takePhotoButton != null) {
                                        if (aspectRatio > 1.8) {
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
                        startProgressTimer(CameraPreviewActivity.this);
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
                    if (isVideoAspectMismatch(CameraPreviewActivity.this)) {
                        if (cameraContainer != null) {
                            cameraContainer.setVisibility(View.VISIBLE);
                        }
                        cameraReady = false;
                        if (cameraEngine != null) {
                            cameraEngine.camera.restartCamera();
                        }
                        if (cameraOverlay != null) {
                            cameraOverlay.updateFloatingButton();
                        }
                        if (takePhotoButton != null) {
                            if (aspectRatio > 1.8) {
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
    String textM;
    public ImageButton extraButton;
    public AnimatorSet animatorSetAb;
    public AnimatorSet animatorSetAc;
    private FrameLayout frameAf;
    ScrollView scrollView;
    CircleImageView circleImageView;
    int valueAw;
    FilterType filterType = FilterType.NONE;
    public boolean flagV = false;
    boolean isFilterEnabled = true;
    boolean nightSceneWithMode = false;
    public boolean flagZ = false;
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
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.captureBracketedPhotos();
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
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.captureBracketedPhotos();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final void enableTiltShift() {
        // The tilt shift flag is persisted only while color temperature mode is active. Otherwise
        // only the in-memory state changes.
        if (isFoodOn()) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("preference_color_temperature_tilt_shift", true);
            editor.apply();
        }
        // Tilt shift turns HDR and reduction off first. updateHdrState only ever writes "hdr_off"
        // or "hdr_useless".
        if (isHdrOn())
            updateHdrState();
        if (collageActive)
            disableReduction();
        // moreSettingStates is read by fixed index: 1 HDR, 7 vignette, 8 tilt shift, 9 reduction,
        // 10 food, 12 night scene. It must hold at least 13 entries or these calls throw.
        settingValues.set(8, "tilt_shift_on");
        cameraEngine.setRoundFocusVisibility(true);
        hideMorePanel();
    }

    /** Disable tilt shift effect. */
    public final void disableTiltShift() {
        if (isFoodOn()) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("preference_color_temperature_tilt_shift", false);
            editor.apply();
        }
        settingValues.set(8, "tilt_shift_off");
        cameraEngine.setRoundFocusVisibility(false);
        cameraEngine.setLineFocusVisibility(false);
    }

    final void disableVignette() {
        settingValues.set(7, "vignette_off");
        glRender.setVignette(false);
        if (vignetteSeekBar != null) {
            vignetteSeekBar.setVisibility(View.GONE);
        }
        settingsAdapter.notifyDataSetChanged();
    }

    final void disableReduction() {
        collageActive = false;
        settingValues.set(9, "reduction_off");
        // Turning reduction off swaps the renderer back to a plain DefaultFilter.
        cameraEngine.renderer.addFilter(new BaseProgramFilter(CameraApplication.getInstance()));
        // The optional button comes back only outside pro mode.
        if (!isProMode() && stickerButton != null) {
            stickerButton.setVisibility(View.VISIBLE);
        }
    }

    public final void enableFoodMode() {
        if (stickerButton != null) {
            stickerButton.setVisibility(View.INVISIBLE);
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
        if (isHdrOn()) {
            updateHdrState();
        }
        if (isPaused) {
            showControls();
        }
        if (beautyContainer.getVisibility() == View.VISIBLE) {
            showControls();
        }
        colorTemperatureButton.setVisibility(View.VISIBLE);
        filterButton.setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_pro_mode))
                .setText(getResources().getString(R.string.food_mode));
        bottomBar2.setVisibility(View.VISIBLE);
        settingValues.set(10, "food_on");
        settingsAdapter.notifyDataSetChanged();
        this.glRender.setWhiteBalance(true);
        ((ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature))
                .setProgress(PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("preference_color_temperature_value", 75));
        // This also hides the more panel and stores the tilt shift flag when color temperature
        // mode is active.
        enableTiltShift();
    }

    public final void disableFoodMode() {
        if (stickerButton != null) {
            stickerButton.setVisibility(View.VISIBLE);
        }
        foodModeOn = false;
        restoreFlashState();
        restoreFlashState();
        colorTemperatureButton.setVisibility(View.INVISIBLE);
        filterButton.setVisibility(View.VISIBLE);
        bottomBar2.setVisibility(View.GONE);
        resetColorTemperatureButton();
        settingValues.set(10, "food_off");
        settingsAdapter.notifyDataSetChanged();
        glRender.setWhiteBalance(false);
        // Tilt shift is turned off when it is either on or forced. The early return only avoids a
        // second call.
        if (isTiltShiftOn()) {
            disableTiltShift();
            return;
        }
        if (isTiltLineShift()) {
            disableTiltShift();
        }
    }

    public final void resetColorTemperatureButton() {
        colorTemperatureButton.setSelected(false);
        colorTemperatureButton.setImageResource(R.drawable.selector_color_temperature);
        ((ColorTemperatureSeekBar) findViewById(R.id.sb_color_temperature)).setVisibility(View.INVISIBLE);
    }

    final void applyNightScene() {
        // When the toggle is disabled, neither preferences nor UI change.
        if (!isFilterEnabled) {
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
            settingValues.set(12, "night_off");
            // Turning night scene off stores the first ISO entry. With an empty list it stores
            // "auto" and skips applyParameters.
            if (isoValues.size() > 0) {
                editor.putString("preference_photo_night_scene_iso_value", isoValues.get(0));
                editor.putBoolean("preference_photo_night_scene", false);
                editor.apply();
                cameraEngine.camera.restartCamera();
            } else {
                editor.putString("preference_photo_night_scene_iso_value", "auto");
                editor.putBoolean("preference_photo_night_scene", false);
                editor.apply();
            }
            bottomBar2.setVisibility(View.GONE);
        } else {
            hideMorePanel();
            settingValues.set(12, "night_on");
            // Turning it on stores the last ISO entry, or "auto" with no reapply when the list is
            // empty.
            if (isoValues.size() > 0) {
                editor.putString("preference_photo_night_scene_iso_value", isoValues.get(isoValues.size() - 1));
                editor.putBoolean("preference_photo_night_scene", true);
                editor.apply();
                cameraEngine.camera.restartCamera();
            } else {
                editor.putString("preference_photo_night_scene_iso_value", "auto");
                editor.putBoolean("preference_photo_night_scene", true);
                editor.apply();
            }
            ((TextView) findViewById(R.id.tv_pro_mode))
                    .setText(getResources().getString(R.string.more_night_scene));
            bottomBar2.setVisibility(View.VISIBLE);
            // Remembers whether color temperature mode was active when night scene was turned on.
            if (isFoodOn()) {
                nightSceneWithMode = true;
            } else {
                nightSceneWithMode = false;
            }
        }
        settingsAdapter.notifyDataSetChanged();
    }

    private void enableFlashButton() {
        if (flashButton != null) {
            flashButton.setClickable(true);
        }
        restoreFlashState();
    }

    final void exitCollageMode() {
        if (burstEnabled) {
            // Leaving collage resets the ratio to 4x3. The broadcast lets other receivers update
            // their 4x3 button state.
            setPreviewRatio("4x3", 0);
            cameraSwitchButton.setImageResource(R.drawable.ic_ratio_4x3);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_4x3_btn_state"));
            autoCollageButton.setVisibility(View.INVISIBLE);
            enableFlashButton();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            // Camera is checked before storage, and either one missing shows the request. If the
            // check throws, a toast is shown, and a failing toast is ignored.
            if (!isGranted(android.Manifest.permission.CAMERA)) {
                requestCameraPermissions();
            } else if (!isGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestCameraPermissions();
            }
        } catch (Exception e) {
            try {
                ToastUtil.makeText(this, R.string.camera_permission_denied_forever_message, Toast.LENGTH_SHORT).show();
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
        cameraHelper2 = new CameraUtil(this);

    }

    /**
     * Resets the rear and front camera focus selection to the first (1x) level.
     */
    final void resetCameraFacing() {
        // Exactly one focus flag per camera stays true, so both are reset to the first level
        // together with their icons.
        isShutterEnabled = true;
        isGridOn = false;
        frontCameraLocked = false;
        previewIconOne.setImageResource(R.drawable.ic_rear_camera_faous_1x);

        frontCameraSelected = true;
        frontCameraUnlocked = false;
        frontCameraIcon.setImageResource(R.drawable.ic_front_camera_faous_1x);
    }

    final void hideMoreSettings() {
        if (filterPanel2 != null && filterPanel2.getVisibility() == View.VISIBLE) {
            // The mode banner comes back whenever pro, color temperature or night scene is active,
            // because opening a panel hides it.
            if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                bottomBar2.setVisibility(View.VISIBLE);
            }
            filterPanel2.setVisibility(View.GONE);
        }
    }

    final void applyCollageLayout(boolean showCollageOnly) {

        if (moreButton.isSelected()) {
            hideMorePanel();
        }
        // The banner is hidden while the collage background shows. hideCollageBackground restores
        // it.
        if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
            bottomBar2.setVisibility(View.GONE);
        }

        findViewById(R.id.rl_collage_bg).setVisibility(View.VISIBLE);

        if (burstEnabled) {
            collageIndicator.setVisibility(View.GONE);
        }

        Fragment clf = getFragmentManager().findFragmentById(R.id.fragment_collage);
        FocusController cameraEngine = this.cameraEngine;
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        // Whether the camera offers any size matching the 1x1 ratio
        boolean resultSupportedFlag;
        // Null supportedSizes counts as no 1x1 support.
        if (cameraEngine.pictureSizes != null) {
            List<Camera.Size> matchingSizes = new ArrayList<>();
            // ratio is fixed to "1x1", so only that case runs. The 4x3 and fs cases match nothing
            // here.
            String ratio = "1x1";
            for (Camera.Size size : cameraEngine.pictureSizes) {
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
                                Toast toast = ToastUtil.makeText(CameraPreviewActivity.this, msg, Toast.LENGTH_SHORT);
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
        if (!limitedMode && !collageActive) {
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
                    params.topMargin = SizeUtils.dp2px(86.0f);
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
            if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                bottomBar2.setVisibility(View.VISIBLE);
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
        if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
            bottomBar2.setVisibility(View.VISIBLE);
        }
        ((FrameLayout) findViewById(R.id.rl_more)).setVisibility(View.GONE);
        moreButton.setSelected(false);
        moreButton.setImageResource(R.drawable.ic_more);
    }

    public final void disableMoreButton() {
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
                ToastUtil.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Ignored
            }
        }
        exposureButton.setSelected(false);
        exposureButton.setImageResource(R.drawable.ic_flash_off);
        exposureSeekBar.setVisibility(View.INVISIBLE);
        exposureLockButton.setVisibility(View.INVISIBLE);
        exposureMinIcon.setVisibility(View.INVISIBLE);
        exposureLessView.setVisibility(View.INVISIBLE);
        exposureLayout.setSelected(false);
        exposureButton2.setImageResource(R.drawable.ic_exposure_btn);
        exposureBubbleSeekBar.setVisibility(View.INVISIBLE);
        exposureText.setTextColor(getResources().getColor(R.color.white));
    }

    final void updateHdrState() {
        // Limited mode or an unsupported camera shows HDR as unusable, otherwise as off. The list
        // and the adapter may be null this early.
        if (limitedMode) {
            if (settingValues != null) {
                settingValues.set(1, "hdr_useless");
            }
        } else if (canUseHdr()) {
            if (settingValues != null) {
                settingValues.set(1, "hdr_off");
            }
        } else {
            if (settingValues != null) {
                settingValues.set(1, "hdr_useless");
            }
        }
        if (settingsAdapter != null) {
            settingsAdapter.notifyDataSetChanged();
        }
    }

    public final void showExposureControls() {
        exposureLockButton.setImageResource(R.drawable.exposure_unlocked);
        exposureLockButton.setSelected(false);
        // The lock button stays hidden when the renderer reports no exposure lock. Exposure is
        // unlocked in every case.
        if (!cameraEngine.isAeLockSupported) {
            exposureLockButton.setVisibility(View.INVISIBLE);
        }
        exposureSeekBar.setVisibility(View.VISIBLE);
        exposureMinIcon.setVisibility(View.VISIBLE);
        exposureLessView.setVisibility(View.VISIBLE);
        if (cameraEngine.isAeLocked) cameraEngine.toggleAeLock();
    }
    public static float previewAspectRatio;
    public long lastTouchTime;
    public double previewRatio;
    private AnimatorSet flashAnimatorSet;
    ImageButton optionButton;
    public boolean capturePending = false;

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
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.hideHintView();
                        CameraPreviewActivity.this.hintView.setVisibility(View.INVISIBLE);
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
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.hideHintView();
                        CameraPreviewActivity.this.hintView.setVisibility(View.INVISIBLE);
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
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.hideHintView();
                        CameraPreviewActivity.this.hintView.setVisibility(View.INVISIBLE);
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
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.hideHintView();
                        CameraPreviewActivity.this.hintView.setVisibility(View.INVISIBLE);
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
        messageView.setVisibility(View.VISIBLE);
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
                messageView.setVisibility(View.GONE);
            }
        });
        this.messageAnimator.start();
    }

    /**
     * This only acts while the recording flag is set. The end broadcast is sent before the
     * renderer stops.
     */
    public final void stopRecording() {
        if (this.filterVisible) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("end_record_video"));
            this.glRender.finishRecording();
            this.filterVisible = false;
            if (aspectRatio > 1.8) {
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
            if (TextureUtils.isFeatureSupported(ProcessUtils.getCurrentProcessName())) {
                return;
            }
            if (!autoFocus) {
                return;
            }
            // Capture is refused when less than 10 MB is free.
            if (this.availableStorageMb < 10L) {
                try {
                    ToastUtil.makeText(this, "Not enough storage", Toast.LENGTH_SHORT).show();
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
                    attributes.width = Math.round(DensityUtils.dpToPx(this, 306.0F));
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
                        if (!isGranted("android.permission.RECORD_AUDIO")) {
                            this.requestMicrophonePermission();
                            return;
                        }
                        this.filterVisible = true;
                        if (this.takePhotoButton != null) {
                            // Screens with an aspect ratio above 1.8 use the _s8 variants of the
                            // button icons.
                            if (aspectRatio > 1.8) {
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
                            glRender.photoSavedListener = new FileNames.PhotoSavedListener() {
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
                                                        if (isProMode() || isFoodOn() || ((String) CameraPreviewActivity.this.settingValues.get(12)).equals("night_on")) {
                                                            CameraPreviewActivity.this.bottomBar2.setVisibility(View.VISIBLE);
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
                        if (isProMode() || isFoodOn() || this.settingValues.get(12).equals("night_on")) {
                            this.bottomBar2.setVisibility(View.GONE);
                        }
                    } else {
                        this.filterVisible = false;
                        if (this.cameraEngine != null) {
                            this.cameraEngine.stopRecording();
                            this.enableMoreButton();
                        }
                        if (this.takePhotoButton != null) {
                            if (aspectRatio > 1.8) {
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
                    if (this.isMoreSelected()) {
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
                            this.glRender.runOnDrawEnd(new Runnable() {
                                @Override
                                public final void run() {
                                    CameraPreviewActivity.this.glRender.prepareSnapshot();
                                    Bitmap bitmap = CameraPreviewActivity.this.glRender.readSnapshot();
                                    Bitmap flippedBitmap = CameraPreviewActivity.this.glRender.flipBitmap(bitmap);
                                    CameraPreview camera = CameraPreviewActivity.this.cameraEngine.camera;
                                    try {
                                        // The shutter sequence runs only outside burst mode and
                                        // when not skipped. The capture is delayed 120 ms after
                                        // the pre-capture UI task. Without an activity, the
                                        // picture is taken directly.
                                        if (!camera.burstMode && !CameraApplication.skipShutterAnimation) {
                                            if (camera.activity != null) {
                                                camera.activity.runOnUiThread(new FlashOverlayRunnable(camera));
                                            }
                                            if (camera.activity != null) {
                                                camera.activity.getWindow().getDecorView().postDelayed(new TakePictureSimpleRunnable(camera), 120L);
                                            } else {
                                                camera.takePictureSimple();
                                            }
                                        }
                                    } catch (Exception n) {
                                    }
                                    // The filtered frame is added to the collage even if the
                                    // shutter sequence threw.
                                    CameraPreviewActivity.this.collageController.addFrame(flippedBitmap);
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
                ToastUtil.makeText(this, this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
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
                        this.exposureSeekBar.setProgress(cameraPreview.getExposureCompensation() - capabilities.minExposure);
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
                                                ToastUtil.makeText(CameraPreviewActivity.this, CameraPreviewActivity.this.getResources().getString(R.string.failed_to_adjust_exposure_compensation), Toast.LENGTH_SHORT).show();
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
                                CameraPreviewActivity.showExposureControl(CameraPreviewActivity.this);
                            }
                        });
                        exposureSeekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                // Touch side effects apply only to the rear camera. Returning
                                // false lets the seek bar still handle the touch.
                                if (!glRender.isFrontCamera) {
                                    if (isMoreSelected()) {
                                        hideMorePanel();
                                    }

                                    CameraPreviewActivity.showExposureControl(CameraPreviewActivity.this);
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
        if (this.glRender != null && this.glRender.isFrontCamera && CameraApplication.frontFlashOn) {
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
            preview.burstMode = preview.activity.isHdrOn();
            if (preview.burstMode) {
                if (preview.activity != null) {
                    preview.activity.runOnUiThread(new PlayShutterFlashRunnable(preview));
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
                final int exposureCompensation3 = preview.getExposureCompensation();
                double maxZoomRatio = preview.maxZoomRatio;
                final double n2 = focusModes;
                final double n3 = n;
                // Worked example: maxZoomRatio 2.0 with focusModes 2 gives 1.0, and 1.0 /
                // 0.33333334 is about 2.99999994, which would truncate to 2. Adding 1.0E-5 first
                // gives about 3.00003, so the result is 3. The step count never drops below 1.
                int max = Math.max((int) ((maxZoomRatio / n2 + 1.0E-5) / n3), 1);
                final ArrayList<Integer> burstIndexes = new ArrayList<Integer>();
                // The list holds the base, then the darker values from the darkest, then the
                // brighter ones, each clamped to the camera's range. With base 0, a spacing of 4
                // and one entry per side it is 0, -4, 4; onPictureTaken reorders the shots dark to
                // bright.
                burstIndexes.add(exposureCompensation3);
                for (int i = 0; i < focusModes; ++i) {
                    final int max2 = Math.max(exposureCompensation3 - max * (focusModes - i), minExposureCompensation);
                    burstIndexes.add(max2);
                }
                for (int j = 0; j < focusModes; ++j) {
                    final int min = Math.min(exposureCompensation3 + max * (j + 1), maxExposureCompensation);
                    burstIndexes.add(min);
                }
                preview.burstIndexes = burstIndexes;
                // burstCount must equal the list size, including the base entry.
                preview.burstCount = burstIndexes.size();
            }
            // In HDR mode with the auto focus mode name, the photo is taken at once without a
            // separate focus pass.
            if (preview.activity.isProMode() && preview.getFocusModeName().equals("focus_mode_auto")) {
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
                        preview.autoFocus(new AutoFocusDoneCallback(preview));
                    }
                }
            } catch (Exception n4) {
                preview.autoFocus(new AutoFocusDoneCallbackTwo(preview));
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
            this.contentView.setVisibility(View.VISIBLE);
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
                    CameraPreviewActivity.this.contentView.setVisibility(View.INVISIBLE);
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
                    CameraPreviewActivity.this.hdrWaitView.setVisibility(View.GONE);
                }
                if (CameraPreviewActivity.this.loadingView != null) {
                    CameraPreviewActivity.this.loadingView.stop();
                }
                if (CameraPreviewActivity.this.animatorSet != null) {
                    // The loading animation is cancelled before its cancellation handler runs.
                    CameraPreviewActivity.this.animatorSet.cancel();
                    CameraPreviewActivity.this.hideHintView();
                }
            }
        });
    }

    final void onTimerButtonClicked() {
        // A press while the countdown runs cancels it rather than starting another.
        if (this.isCountdownActive()) {
            this.cancelCountdown();
            if (this.cameraEngine != null) {
                try {
                    ToastUtil.makeText(this, this.getResources().getString(R.string.cancelled_timer), Toast.LENGTH_SHORT).show();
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
    RecyclerView bottomList;

    /**
     * Runs only while isPaused is false, so showControls must clear that flag before calling this.
     */
    final void adjustFilterLayout() {
        if (!isPaused) {
            // Both casts need the parent of bottom_bar and tpb to be a RelativeLayout. Any other
            // parent throws ClassCastException.
            RelativeLayout.LayoutParams localLayoutParams1 = (RelativeLayout.LayoutParams) this.findViewById(R.id.bottom_bar)
                    .getLayoutParams();
            RelativeLayout.LayoutParams localLayoutParams2 = (RelativeLayout.LayoutParams) this.findViewById(R.id.tpb)
                    .getLayoutParams();
            float f;
            // The bands are above 2.05, then 1.9 to 2.05, then 1.8 to 1.9, then the rest. A ratio
            // of 2.0 falls in the second band, and about 1.78 falls in the last.
            if (aspectRatio > 2.05D) {
                if (ScreenUtils.hasNavigationBar(this)) {
                    if (ScreenUtils.hasNotch) {
                        // Example: if tpb.topMargin is 300 and bottom_bar.topMargin is 100, f is
                        // -200 - d.a(63.0F).
                        f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                                - SizeUtils.dp2px(63.0F));
                    } else {
                        f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                                - SizeUtils.dp2px(62.0F));
                    }
                } else {
                    f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                            - SizeUtils.dp2px(63.0F));
                }
            } else if (aspectRatio > 1.9D && aspectRatio <= 2.05D) {
                if (ScreenUtils.hasNavigationBar(this)) {
                    if (ScreenUtils.hasNotch) {
                        f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                                - SizeUtils.dp2px(63.0F));
                    } else {
                        f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                                - SizeUtils.dp2px(62.0F));
                    }
                } else {
                    f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                            - SizeUtils.dp2px(63.0F));
                }
            } else if (aspectRatio > 1.8D) {
                if (ScreenUtils.hasNotch) {
                    f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                            - SizeUtils.dp2px(70.0F));
                } else {
                    f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                            - SizeUtils.dp2px(70.0F));
                }
            } else {
                f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                        - SizeUtils.dp2px(54.0F));
            }
            // Zero duration, so the layout jumps into place instead of animating.
            findViewById(R.id.filter_auxiliary_layout).animate().translationY(f)
                    .setDuration(0L).start();
        }
    }

    final void hideControls() {
        if (!isPaused) {
            cancelToast();
            hideHintView();
            resetAllControls();
            if (bottomBar3 != null) {
                bottomBar3.setVisibility(View.INVISIBLE);
            }

            // Made visible before it slides to 0, so the slide can be seen.
            beautyContainer.setVisibility(View.VISIBLE);
            beautyContainer.animate().setDuration(250L).translationY(0.0F);
            isPaused = true;

            // The color temperature seek bar is only hidden if its button is selected, matching
            // the restore in showControls.
            if (colorTemperatureButton.isSelected()) {
                findViewById(R.id.sb_color_temperature).setVisibility(View.INVISIBLE);
            }

            colorTemperatureButton.setVisibility(View.INVISIBLE);
            beautyButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            galleryThumbnail.setVisibility(View.INVISIBLE);
            stickerButton.setVisibility(View.INVISIBLE);


            this.avatarImage.setVisibility(View.INVISIBLE);
            autoCollageButton.setVisibility(View.INVISIBLE);
            // Exposure controls are only touched once the preview is ready and the exposure button
            // is selected.
            if (this.glRender != null && this.cameraEngine.camera.previewing && exposureButton != null
                    && exposureButton.isSelected()) {
                exposureSeekBar.setVisibility(View.INVISIBLE);
                exposureLockButton.setVisibility(View.INVISIBLE);
                exposureMinIcon.setVisibility(View.INVISIBLE);
                exposureLessView.setVisibility(View.INVISIBLE);
            }
            // Offset of the capture button depends on the screen aspect ratio and the visible panels
            float f;
            // In every band, the settings-visible value is 80 more than the other one. For
            // example, 247 against 167, and 192 against 112.
            if (settingsScroll != null && settingsScroll.getVisibility() == View.VISIBLE) {

                if (aspectRatio > 2.05D) {
                    if (ScreenUtils.hasNavigationBar(this)) {
                        if (ScreenUtils.hasNotch) {
                            f = -SizeUtils.dp2px(247.0F);
                        } else {
                            f = -SizeUtils.dp2px(237.0F);
                        }
                    } else {
                        f = -SizeUtils.dp2px(237.0F);
                    }
                } else if (aspectRatio > 1.9D && aspectRatio <= 2.05D) {
                    if (ScreenUtils.hasNavigationBar(this)) {
                        if (ScreenUtils.hasNotch) {
                            f = -SizeUtils.dp2px(237.0F);
                        } else {
                            f = -SizeUtils.dp2px(227.0F);
                        }
                    } else {
                        f = -SizeUtils.dp2px(227.0F);
                    }
                } else if (aspectRatio > 1.8D) {
                    if (ScreenUtils.hasNotch) {
                        f = -SizeUtils.dp2px(238.0F);
                    } else {
                        f = -SizeUtils.dp2px(192.0F);
                    }
                } else if (aspectRatio > 1.52D) {
                    f = -SizeUtils.dp2px(247.0F);
                } else {
                    f = -SizeUtils.dp2px(267.0F);
                }
            } else {
                if (aspectRatio > 2.05D) {
                    if (ScreenUtils.hasNavigationBar(this)) {
                        if (ScreenUtils.hasNotch) {
                            f = -SizeUtils.dp2px(167.0F);
                        } else {
                            f = -SizeUtils.dp2px(157.0F);
                        }
                    } else {
                        f = -SizeUtils.dp2px(157.0F);
                    }
                } else if (aspectRatio > 1.9D && aspectRatio <= 2.05D) {
                    if (ScreenUtils.hasNavigationBar(this)) {
                        if (ScreenUtils.hasNotch) {
                            f = -SizeUtils.dp2px(157.0F);
                        } else {
                            f = -SizeUtils.dp2px(147.0F);
                        }
                    } else {
                        f = -SizeUtils.dp2px(147.0F);
                    }
                } else if (aspectRatio > 1.8D) {
                    if (ScreenUtils.hasNotch) {
                        f = -SizeUtils.dp2px(158.0F);
                    } else {
                        f = -SizeUtils.dp2px(112.0F);
                    }

                } else if (aspectRatio > 1.52D) {
                    f = -SizeUtils.dp2px(167.0F);
                } else {
                    f = -SizeUtils.dp2px(187.0F);
                }
            }

            // Cancels any running return animation from showControls first, so two translations do
            // not fight.
            this.takePhotoButton.animate().cancel();
            // setListener replaces the listener left by showControls. Each direction installs its
            // own.
            this.takePhotoButton.animate().setListener(focusAnimatorListener).translationY(f)
                    .scaleX(0.9F).scaleY(0.9F).setDuration(250L).start();
            this.takePhotoButton.setShutterEnabled(false);
            this.progressBar.animate().setListener(focusAnimatorListener).translationY(f)
                    .scaleX(0.9F).scaleY(0.9F).setDuration(250L).start();
            this.countdownLabel.animate().translationY(f).setDuration(250L).start();
            if (this.closeButton.getVisibility() == View.VISIBLE) {
                // Avatar sits a further 45 higher while the close button is shown.
                this.avatarImage.animate().translationY(f - DensityUtils.dpToPx(this, 45.0F)).setDuration(0L).start();
            } else {
                this.avatarImage.animate().translationY(f).setDuration(0L).start();
            }
            // Moves with the capture button at once. adjustFilterLayout sets it again when the
            // panel closes.
            this.findViewById(R.id.filter_auxiliary_layout).animate().translationY(f).setDuration(0L).start();
        }
    }

    final void showControls() {
        if (isPaused) {
            // The panel is collapsed before the bars come back.
            if (isMoreSelected()) {
                hideMorePanel();
            }
            if (bottomBar3 != null) {
                bottomBar3.setVisibility(View.VISIBLE);
            }
            // Moves the panel a full screen height down so it is off screen when next shown.
            beautyContainer.animate().setDuration(250L).translationY(ScreenUtils.getScreenHeight());
            beautyContainer.setVisibility(View.GONE);
            isPaused = false;
            if (colorTemperatureButton.isSelected()) {
                findViewById(R.id.sb_color_temperature).setVisibility(View.VISIBLE);
            }

            // Pro mode shows the color temperature button in place of the beauty button.
            if (isProMode()) {
                colorTemperatureButton.setVisibility(View.VISIBLE);
            } else {
                this.beautyButton.setVisibility(View.VISIBLE);
            }
            if (this.glRender != null && this.cameraEngine.camera.previewing && exposureButton != null
                    && exposureButton.isSelected()) {
                exposureSeekBar.setVisibility(View.VISIBLE);
                // The lock button stays hidden here even when the other exposure controls return.
                exposureLockButton.setVisibility(View.INVISIBLE);
                exposureMinIcon.setVisibility(View.VISIBLE);
                exposureLessView.setVisibility(View.VISIBLE);
            }

            this.filterButton.setVisibility(View.VISIBLE);
            this.galleryThumbnail.setVisibility(View.VISIBLE);
            // Stickers stay hidden in collage or pro mode.
            if (collageActive || isProMode()) {
                stickerButton.setVisibility(View.INVISIBLE);
            } else {
                stickerButton.setVisibility(View.VISIBLE);
            }


            this.avatarImage.setVisibility(View.VISIBLE);
            if (burstEnabled && autoCollageButton != null) {
                autoCollageButton.setVisibility(View.VISIBLE);
            }
            this.effectPanel.setVisibility(View.INVISIBLE);
            this.filterPanel.setVisibility(View.INVISIBLE);
            this.closeButton.setVisibility(View.INVISIBLE);
            // Every translation goes back to 0, undoing the offsets from hideControls.
            this.takePhotoButton.animate().cancel();
            this.takePhotoButton.animate().setListener(exposureAnimatorListener).translationY(0.0F)
                    .scaleX(1.0F).scaleY(1.0F).setDuration(250L).start();
            this.progressBar.animate().setListener(exposureAnimatorListener).translationY(0.0F)
                    .scaleX(1.0F).scaleY(1.0F).setDuration(250L).start();
            this.countdownLabel.animate().translationY(0.0F).setDuration(250L).start();
            this.avatarImage.animate().translationY(0.0F).setDuration(0L).start();
            galleryAdapter.refresh();
            // Must come after isPaused is cleared, or adjustFilterLayout does nothing.
            adjustFilterLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Any exception here is swallowed so the rest of onPause still runs.
            this.sensorManager.unregisterListener(this);
        } catch (Exception ignored1) {
        }

        // Everything below runs on the UI thread 200 ms after onPause returns, so the activity may
        // already be stopped or resumed again by then; only the sensor unregistration and the two
        // static flags at the end take effect immediately.
        this.getWindow().getDecorView().postDelayed(() -> {
            CameraPreviewActivity.stopSleepTimer(CameraPreviewActivity.this);
            try {
                if (this.orientationListener != null) this.orientationListener.disable();
            } catch (Exception ignored) {
            }
            if (this.cameraEngine != null) {
                FocusController engine = this.cameraEngine;
                // The engine is marked paused before its surface is paused.
                engine.paused = true;
                if (engine.glRootView != null) {
                    engine.glRootView.onPause();
                }
                if (engine.renderer != null) {
                    GLRender render = engine.renderer;
                    // The recorder is stopped and released only if a recording is in progress; an
                    // idle recorder is left as is.
                    if (render.frameSource != null && render.frameSource.recording) {
                        render.frameSource.stop();
                    }
                }
                if (engine.canvasView != null) {
                    CanvasView canvas = engine.canvasView;
                    // Dropping the pending draw callback stops the canvas from scheduling further
                    // redraws while paused.
                    canvas.handler.removeCallbacks(canvas.invalidator);
                }
            }
            if (CameraPreviewActivity.isVideoMode() && this.filterVisible) this.stopRecording();
            if (this.isCountdownActive()) this.cancelCountdown();
            if (this.isRecordTimerActive()) this.cancelRecordTimer();
            if (this.isExposureControlsVisible()) this.hideExposureControls();
            if (this.exposureLockButton.isSelected()) this.showExposureControls();
            if (this.moreButton.isSelected()) this.hideMorePanel();

            this.hideCollageBackground();

            // Cancel unfinished downloads and clear their in-progress markers.
            if (this.effectAdapter != null) {
                OnlineEffectAdapter2 effects = this.effectAdapter;
                int length = effects.thumbResIds.length;
                for (int i = 0; i < length; i++) {
                    // Preference keys start at 12 while the OkGo tag stays zero-based, so item 0
                    // maps to key "50109_12" and tag 0, and item 3 to "50109_15" and tag 3.
                    int keyIndex = i + 12;
                    String state = PreferenceManager.getDefaultSharedPreferences(effects.context)
                            .getString("50109_".concat(String.valueOf(keyIndex)), null);
                    if (state == null) {
                        PreferenceManager.getDefaultSharedPreferences(effects.context).edit()
                                .putString("50109_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    } else if (state != null && state.equals("downloading")) {
                        PreferenceManager.getDefaultSharedPreferences(effects.context).edit()
                                .putString("50109_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    }
                }
                if (effects.downloadDialog != null && effects.downloadDialog.isShowing()) {
                    effects.downloadDialog.dismiss();
                }
            }
            if (this.glassesAdapter != null) {
                OnlineEffectAdapter3 glasses = this.glassesAdapter;
                // Below 20 the loop covers five extra slots beyond the count; at 20 or more it
                // covers exactly the count. For example, 15 gives 20 iterations, 20 gives 20, and
                // 25 gives 25.
                int count = StickerSync.glassesCount < 20 ? StickerSync.glassesCount + 5
                        : StickerSync.glassesCount;
                for (int i = 0; i < count; i++) {
                    // Keys are one-based and tags zero-based, so iteration 0 checks "glasses_1"
                    // and cancels tag 0.
                    int keyIndex = i + 1;
                    String state = PreferenceManager.getDefaultSharedPreferences(glasses.context)
                            .getString("glasses_".concat(String.valueOf(keyIndex)), null);
                    if (state == null) {
                        PreferenceManager.getDefaultSharedPreferences(glasses.context).edit()
                                .putString("glasses_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    } else if (state != null && state.equals("downloading")) {
                        PreferenceManager.getDefaultSharedPreferences(glasses.context).edit()
                                .putString("glasses_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    }
                }
                if (glasses.dialog != null && glasses.dialog.isShowing()) {
                    glasses.dialog.dismiss();
                }
            }
            if (this.sceneAdapter != null) {
                SceneEffectAdapter scenes = this.sceneAdapter;
                int count = StickerSync.scenesCount;
                for (int i = 0; i < count; i++) {
                    // The key is one-based and the OkGo tag zero-based, as in the other lists.
                    int keyIndex = i + 1;
                    String state = PreferenceManager.getDefaultSharedPreferences(scenes.context)
                            .getString("scenes_".concat(String.valueOf(keyIndex)), null);
                    if (state == null) {
                        PreferenceManager.getDefaultSharedPreferences(scenes.context).edit()
                                .putString("scenes_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    } else if (state != null && state.equals("downloading")) {
                        PreferenceManager.getDefaultSharedPreferences(scenes.context).edit()
                                .putString("scenes_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    }
                }
                if (scenes.dialog != null && scenes.dialog.isShowing()) {
                    scenes.dialog.dismiss();
                }
            }
            if (this.frameAdapter != null) {
                FrameEffectAdapter frames = this.frameAdapter;
                // This uses the same "below 20, add 5" range rule as the glasses list.
                int count = StickerSync.framesCount < 20 ? StickerSync.framesCount + 5
                        : StickerSync.framesCount;
                for (int i = 0; i < count; i++) {
                    int keyIndex = i + 1;
                    String state = PreferenceManager.getDefaultSharedPreferences(frames.context)
                            .getString("frame_".concat(String.valueOf(keyIndex)), null);
                    if (state == null) {
                        PreferenceManager.getDefaultSharedPreferences(frames.context).edit()
                                .putString("frame_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    } else if (state != null && state.equals("downloading")) {
                        PreferenceManager.getDefaultSharedPreferences(frames.context).edit()
                                .putString("frame_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    }
                }
                if (frames.dialog != null && frames.dialog.isShowing()) {
                    frames.dialog.dismiss();
                }
            }
            if (this.newEffectAdapter != null) {
                EffectListAdapter effectList = this.newEffectAdapter;
                int count = StickerSync.newCount;
                // The per-key cleanup runs only when the key list size matches the expected count.
                // On a mismatch no request is cancelled, but the dialog is still dismissed and the
                // queue still cleared below.
                if (effectList.effectNames.size() == count) {
                    for (int i = 0; i < count; i++) {
                        String key = effectList.effectNames.get(i);
                        String state = PreferenceManager.getDefaultSharedPreferences(effectList.context).getString(key, null);
                        if (state == null) {
                            PreferenceManager.getDefaultSharedPreferences(effectList.context).edit().putString(key, null).apply();
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                        } else if (state != null && state.equals("downloading")) {
                            PreferenceManager.getDefaultSharedPreferences(effectList.context).edit().putString(key, null).apply();
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                        }
                    }
                }
                if (effectList.loadingDialog != null && effectList.loadingDialog.isShowing()) {
                    effectList.loadingDialog.dismiss();
                }
            }
            if (this.effectGroupAdapter != null) {
                EffectAdapter2 summer = this.effectGroupAdapter;
                int count = StickerSync.summerCount;
                for (int i = 0; i < count; i++) {
                    // The key is one-based and the OkGo tag zero-based, as in the other lists.
                    int keyIndex = i + 1;
                    String state = PreferenceManager.getDefaultSharedPreferences(summer.context)
                            .getString("summer_".concat(String.valueOf(keyIndex)), null);
                    if (state == null) {
                        PreferenceManager.getDefaultSharedPreferences(summer.context).edit()
                                .putString("summer_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    } else if (state != null && state.equals("downloading")) {
                        PreferenceManager.getDefaultSharedPreferences(summer.context).edit()
                                .putString("summer_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    }
                }
                if (summer.dialog != null && summer.dialog.isShowing()) {
                    summer.dialog.dismiss();
                }
            }
            if (this.effectDownloader != null) {
                StickerTabAdapter stickers = this.effectDownloader;
                int length = stickers.tabIcons.length;
                // Only tabs 8, 9 and 10 have download state, stored under fixed keys instead of
                // indexed ones, and the tab index itself is the OkGo tag. Every other tab is
                // skipped.
                for (int i = 0; i < length; i++) {
                    if (i == 8) {
                        String state = PreferenceManager.getDefaultSharedPreferences(stickers.context)
                                .getString("wave", null);
                        if (state == null) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("wave", null)
                                    .apply();
                        } else if (state != null && state.equals("downloading")) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("wave", null)
                                    .apply();
                        }
                    } else if (i == 9) {
                        String state = PreferenceManager.getDefaultSharedPreferences(stickers.context)
                                .getString("emojis", null);
                        if (state == null) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("emojis", null)
                                    .apply();
                        } else if (state != null && state.equals("downloading")) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("emojis", null)
                                    .apply();
                        }
                    } else if (i == 10) {
                        String state = PreferenceManager.getDefaultSharedPreferences(stickers.context)
                                .getString("other", null);
                        if (state == null) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("other", null)
                                    .apply();
                        } else if (state != null && state.equals("downloading")) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("other", null)
                                    .apply();
                        }
                    }
                }
                if (stickers.dialog != null && stickers.dialog.isShowing()) {
                    stickers.dialog.dismiss();
                }
            }
            // UI state is reset last, after every list and download has been torn down.
            this.showControls();
        }, 200L);
        // These static flags are reset right away, before the delayed teardown above runs, so
        // anything reading them in the next 200 ms already sees them as false.
        flashOn = false;
        hdrSupported = false;
    }

    /**
     * The countdown tasks below all follow one pattern. The Timer thread posts to the UI thread,
     * and the action runs only if hideTimerTask is still non-null at that moment. A countdown
     * whose task was cleared in the meantime therefore does nothing. The timer is cleared before
     * the capture starts, and the countdown text is hidden afterwards.
     */
    final class BurstPhotoTask extends TimerTask {
        @Override
        public final void run() {
            // UI work has to be posted to the main thread because TimerTask.run executes on the
            // Timer's own thread.
            CameraPreviewActivity.this.runOnUiThread(() -> {
                if (hideTimerTask != null) {
                    CameraPreviewActivity.this.cancelHideTask();
                    CameraPreviewActivity.this.captureBracketedPhotos();
                    countdownText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    final class VideoRecordingTask extends TimerTask {
        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(() -> {
                if (hideTimerTask != null) {
                    CameraPreviewActivity.this.cancelHideTask();
                    CameraPreviewActivity.this.startOrStopRecording();
                    countdownText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    final class CollagePhotoTask extends TimerTask {
        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(() -> {
                if (hideTimerTask != null) {
                    CameraPreviewActivity.this.cancelHideTask();
                    CameraPreviewActivity.this.captureBracketedPhotos();
                    countdownText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    final class TakePhotoTask extends TimerTask {
        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(() -> {
                if (hideTimerTask != null) {
                    CameraPreviewActivity.this.cancelHideTask();
                    CameraPreviewActivity.this.captureBracketedPhotos();
                    countdownText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public boolean burstInProgress;
    OnlineEffectAdapter downloadAdapter;
    String currentFilterKey;
    private LinearLayout bigEyesLayout;
    EffectLists.StickerItem currentPackage = null;

    ArrayList<String> downloadNames = new ArrayList<>();

    /**
     * Same guard as HideHintTask, but ends a burst countdown.
     */
    final class BurstCountdownTask extends TimerTask
    {
        private BurstCountdownTask() {}

        @Override
        public final void run()
        {
            CameraPreviewActivity.this.runOnUiThread(new Runnable()
            {
                public final void run()
                {
                    if (hideTimerTask != null)
                    {
                        cancelHideTask();
                        captureBracketedPhotos();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Same guard as HideHintTask, but ends a delayed-shot countdown.
     */
    final class DelayedCountdownTask extends TimerTask
    {
        private DelayedCountdownTask() {}

        @Override
        public final void run()
        {
            CameraPreviewActivity.this.runOnUiThread(new Runnable()
            {
                public final void run()
                {
                    if (hideTimerTask != null)
                    {
                        cancelHideTask();
                        captureBracketedPhotos();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        // If the superclass resume throws, the activity finishes, but the rest of this method
        // still runs.
        try {
            super.onResume();
        }catch (Exception e){
            finish();
        }
        activityPaused = false;

        try {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

        }catch (Exception e){}

        try {
            // OutOfMemoryError is caught too, so a large thumbnail cannot crash resume.
            loadLatestGalleryImage();
        }catch (Exception | OutOfMemoryError e){}

        // Camera reopening and UI refresh are deferred 200 ms after resume. Any exception inside
        // skips the remaining steps for this resume.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (orientationListener != null) {
                        orientationListener.enable();
                    }

                    if (cameraEngine != null) {
                        cameraEngine.paused = false;

                        if (cameraEngine.glRootView != null)
                            cameraEngine.glRootView.onResume();
                        if (cameraEngine.renderer != null) {
                            GLRender renderer = cameraEngine.renderer;

                            // An open camera is stopped and released before reopening, so the
                            // camera is never opened twice across resumes.
                            if (renderer.cameraPreview.previewing) {
                                renderer.cameraPreview.stopPreview();
                                renderer.cameraPreview.releaseCamera();
                            }

                            renderer.cameraPreview.openCamera(renderer.isFrontCamera);
                            renderer.cameraPreview.startPreview();

                            if (!renderer.isFrontCamera) {
                                // The last argument is true only for the rear camera.
                                renderer.setRotation(renderer.cameraPreview.displayRotation, renderer.isFrontCamera, true);
                            } else {
                                renderer.setRotation(renderer.cameraPreview.displayRotation, renderer.isFrontCamera, false);
                            }

                            LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(new Intent("show_camera_preview"));
                        }

                        if (cameraEngine.canvasView != null) {
                            cameraEngine.canvasView.invalidator.run();
                        }
                    }

                    cameraOverlay.updateFloatingButton();

                    // During burst mode the flash and ratio controls are left as they are.
                    if (!burstEnabled) {
                        if (isFoodOn()) {
                            restoreFlashModeDelayed(CameraPreviewActivity.this);
                        } else {
                            restoreFlashState();
                        }
                    }

                    updateHdrState();
                    if (!burstEnabled)
                        cameraOverlay.updateRatioButtons();


                    if (supportsFrontCamera()) {
                        updateFlashButtons(CameraPreviewActivity.this);
                        initExposureSeekBar();
                    }

                    if (glRender != null) {
                        if (glRender.isFrontCamera) {
                            if (switchCameraButton != null)
                                switchCameraButton.setImageResource(R.drawable.ic_switch_camera_sel);
                        } else {
                            if (switchCameraButton != null)
                                switchCameraButton.setImageResource(R.drawable.ic_switch_camera);
                        }
                    }

                    restoreFlashAndExposure(CameraPreviewActivity.this);
                    scheduleCameraModeText(CameraPreviewActivity.this);
                    if(filterAdapter!=null){
                        filterAdapter.notifyDataSetChanged();
                    }

                    updateRatioButton(CameraPreviewActivity.this);
                    updateZoomLensViews(CameraPreviewActivity.this);

                    if (isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)){
                        // One-time album folder setup. On API 29 and above, it goes through
                        // MediaStore under "Camera" on Xiaomi devices and "Wow Camera" elsewhere.
                        // Below 29, it creates the save directory directly.
                        if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("create_folder",true)){

                            if (Build.VERSION.SDK_INT >= 29) {
                                // 写入并删除一张测试图片，使相册目录被创建
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher) ;
                                if(AppHelper.isXiaomiDevice()){
                                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        "Camera" + File.separator + "test.jpg").getPath();
                                    MediaStoreUtils.saveBitmapAsJpeg(CameraPreviewActivity.this,bitmap,"test.jpg","Camera");

                                    Uri uri = MediaStoreUtils.getImageUri(CameraPreviewActivity.this,path);
                                    final ContentResolver resolver = CameraPreviewActivity.this.getApplicationContext().getContentResolver();
                                    resolver.delete(uri, null, null);


                                }else{
                                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator +
                                        "Wow Camera" + File.separator + "test.jpg").getPath();
                                    MediaStoreUtils.saveBitmapAsJpeg(CameraPreviewActivity.this,bitmap,"test.jpg","Wow Camera");

                                    Uri uri = MediaStoreUtils.getImageUri(CameraPreviewActivity.this,path);
                                    final ContentResolver resolver = CameraPreviewActivity.this.getApplicationContext().getContentResolver();
                                    resolver.delete(uri, null, null);
                                }

                            }else{
                                File fo = new File( CameraUtil.getSaveDirectory(cameraHelper2.getSaveFolder()).getAbsolutePath());
                                if (!fo.exists()){
                                    fo.mkdirs();
                                }
                            }

                            // The flag is cleared only after the folder step completes; if
                            // anything above throws, the catch skips this line and the step is
                            // tried again on the next resume.
                            PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putBoolean("create_folder",false).apply();
                        }

                    }

                } catch (Exception e) {
                }

            }
        }, 200);

        // Reset on every resume, so onStop only sees true if it was set while the activity was in
        // the foreground.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("share_to_get_sticker", false).apply();

        if (recording) {
            try {
                downloadNames.clear();
                downloadNames.add("delete");

                File file = new File(EffectPaths.getOnlineEffectDir());
                if (file.exists() && file.isDirectory()) {
                    // listFiles() can return null. The length check then throws, and the outer
                    // catch leaves downloadNames partly rebuilt without passing it to the adapter.
                    File[] fs = file.listFiles();
                    if (fs.length > 0) {
                        for (int i = 0; i < fs.length; i++) {
                            downloadNames.add(fs[i].getName());
                        }
                    }
                }

                // 不足20项时用占位项补齐
                int size = downloadNames.size();
                if (size < 20) {
                    int zero = 20 - size;
                    for (int i = 0; i < zero; i++) {
                        downloadNames.add("null");
                    }
                }
                downloadAdapter.setEffectNames(downloadNames);

                int on = 0;
                int size2 = downloadNames.size();

                if (size2 > 0) {
                    for (int i = 0; i < size2; i++) {
                        if (currentPackage != null) {
                            // This is a substring match, so any name containing the package id
                            // counts as the current package.
                            if (downloadNames.get(i).contains(currentPackage.id)) {
                                on = 1;
                            }
                        }
                    }

                    // No name matched the current package, so all effect selections are reset and
                    // the effect panel is clicked.
                    if (on == 0) {
                        effectPanel.performClick();
                        glassesAdapter.resetSelection();
                        sceneAdapter.clearSelection();
                        frameAdapter.resetSelection();
                        newEffectAdapter.resetSelection();
                        effectGroupAdapter.resetSelection();
                        downloadAdapter.clearSelection();
                    } else {
                        for (int i = 0; i < size2; i++) {
                            if (currentPackage != null) {
                                if (downloadNames.get(i).contains(currentPackage.id)) {
                                    downloadAdapter.setSelectedIndex(i);
                                    // Returning here ends onResume as soon as the first matching
                                    // entry is selected, so the ad-overlay check at the end of the
                                    // method does not run on this path.
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    effectPanel.performClick();
                    glassesAdapter.resetSelection();
                    sceneAdapter.clearSelection();
                    frameAdapter.resetSelection();
                    newEffectAdapter.resetSelection();
                    effectGroupAdapter.resetSelection();
                    downloadAdapter.clearSelection();

                }
            } catch (Exception e) {
            }
        } else {
            try {
                // Outside recording mode, the selection is cleared before the list is rebuilt, so
                // no stale index points into the new names.
                downloadAdapter.clearSelection();
                downloadNames.clear();
                downloadNames.add("delete");

                File file = new File(EffectPaths.getOnlineEffectDir());
                if (file.exists() && file.isDirectory()) {
                    File[] fs = file.listFiles();
                    if (fs.length > 0) {
                        for (int i = 0; i < fs.length; i++) {
                            downloadNames.add(fs[i].getName());
                        }
                    }
                }

                int size = downloadNames.size();
                if (size < 20) {
                    int zero = 20 - size;
                    for (int i = 0; i < zero; i++) {
                        downloadNames.add("null");
                    }
                }
                downloadAdapter.setEffectNames(downloadNames);
            } catch (Exception e) {
            }
        }

        // Either preference hides the overlay; both must be false for it to stay.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)){
            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The flash control is hidden only when a front camera exists and is the active one.
     */
    final void updateFlashLayout() {
        try {
            if (supportsFrontCamera()) {
                if (glRender.isFrontCamera) {
                    findViewById(R.id.flash_layout).setVisibility(View.GONE);
                    return;
                }
                findViewById(R.id.flash_layout).setVisibility(View.VISIBLE);
                return;
            }
            findViewById(R.id.flash_layout).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // A pending share-for-sticker at stop time clears the current effect id and suppresses the
        // share dialog.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("share_to_get_sticker", false)) {
            currentEffectId = "";
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("not_show_share_dialog", true).apply();
        }

        FloatingCameraButton floatingCameraButton = findViewById(R.id.floating_camera_button);
        // The floating button position is saved on every stop so it can be restored later.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("float_button_position_x", floatingCameraButton.getFloatButtonPositionX()).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat("float_button_position_y", floatingCameraButton.getFloatButtonPositionY()).apply();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        try {
            // Posted on every focus change, gained or lost, 1500 ms later.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("finish_onepixel_activity"));
                }
            }, 1500);

        } catch (Exception e) {}

        if (hasFocus){

            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_permission_dialog", true)) {

                if (hasWindowFocus()) {

                    View view;

                    // Ratios above 1.9, such as 2.0, use the taller dialog layout; 1.78 uses the
                    // standard one.
                    if (aspectRatio > 1.9) {
                        view = View.inflate(this, R.layout.dialog_permission_s8, null);
                    } else {
                        view = View.inflate(this, R.layout.dialog_permission, null);
                    }

                    TextView bt = view.findViewById(R.id.permission_accept);
                    Dialog lastDialog = new Dialog(this);
                    lastDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    lastDialog.getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    lastDialog.setContentView(view);
                    lastDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // getIdentifier returns 0 when the id does not exist, so the lookup can yield
                    // null; hence the check.
                    View dividerView = lastDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                    if(dividerView != null) {
                        dividerView.setBackgroundColor(Color.TRANSPARENT);
                    }

                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lastDialog.dismiss();
                            // The dialog is dismissed first, then four permissions are requested
                            // together; the result arrives under request code 101.
                            ActivityCompat.requestPermissions(CameraPreviewActivity.this,
                                    new String[]{
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.RECORD_AUDIO,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    }, 101);
                        }
                    });

                    bt.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {

                                case MotionEvent.ACTION_UP:
                                    bt.setAlpha(1);
                                    break;
                                case MotionEvent.ACTION_DOWN:
                                    bt.setAlpha((float) 0.7);
                                    break;
                            }
                            // Returning false leaves the event unconsumed, so the click listener
                            // still fires after the pressed-alpha feedback.
                            return false;
                        }
                    });

                    try {

                        lastDialog.show();
                        // The size is applied after show() so the window fills the screen. The
                        // dialog cannot be cancelled by back or an outside touch, only by the
                        // accept button.
                        WindowManager.LayoutParams params = lastDialog.getWindow().getAttributes();
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.height = WindowManager.LayoutParams.MATCH_PARENT;
                        lastDialog.setCancelable(false);
                        lastDialog.setCanceledOnTouchOutside(false);

                        lastDialog.getWindow().setAttributes(params);


                    } catch (Exception e) {

                    }
                }

                // Cleared even when the window lost focus before the dialog could be built, so
                // this dialog is attempted at most once. Later focus gains go to doInit instead.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("show_permission_dialog",false).apply();


            } else {
                // Runs on every focus gain once the permission dialog flag is false, not just the
                // first one.
                doInit();
            }

            ScreenUtils.hasNotch = ScreenUtils.checkNotch(this);

            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraContainer != null) {
                        // The container is hidden 250 ms later for the rear default and 750 ms for
                        // any other value. That is about 450 ms or 950 ms after focus, counting
                        // the outer 200 ms delay.
                        if(PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getString("preference_default_camera","default_rear_camera").equals("default_rear_camera")){
                            cameraContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraContainer.setVisibility(View.GONE);
                                }
                            }, 250);
                        }else{
                            cameraContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cameraContainer.setVisibility(View.GONE);
                                }
                            }, 750);
                        }

                    }

                    if (ScreenUtils.hasNotch){
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            BarUtils.setStatusBarColor(CameraPreviewActivity.this,CameraPreviewActivity.this.getResources().getColor(R.color.primary_background));
                        }
                    }

                    // Each open_camera_* preference is a one-shot request that is cleared once
                    // handled, whether or not its button existed.
                    if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("open_camera_sticker", false)) {
                        if (stickerButton != null) {
                            stickerButton.performClick();
                        }
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putBoolean("open_camera_sticker", false).apply();
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("open_camera_filter", false)) {
                        if (filterButton != null) {
                            filterButton.performClick();
                        }
                        int currentPosition = filterAdapter.indexOfCategory(FilterShopActivity.selectedFilterCategory);
                        // A position of 0 leaves the filter untouched. Only a nonzero position
                        // selects and applies the shop's chosen category, and the category is
                        // cleared only in that case.
                        if (currentPosition != 0) {
                            FilterShopActivity.selectedFilterCategory = "";
                            filterAdapter.reloadFilters();
                            filterAdapter.setSelectedPosition(currentPosition);
                            filterAdapter.notifyDataSetChanged();
                            filterList.scrollToPosition(currentPosition);
                            // getLutName is indexed BUILT_IN_COUNT below the adapter position, while
                            // getFilterType takes the raw position. The same offset is used for
                            // currentFilterKey.
                            glRender.setFilter(filterAdapter.getLutName(currentPosition - FilterHelper.BUILT_IN_COUNT),filterAdapter.getFilterType(currentPosition));

                            currentFilterKey = filterAdapter.getLutName(currentPosition - FilterHelper.BUILT_IN_COUNT);
                            currentFilterType = filterAdapter.getFilterType(currentPosition);
                            beautyActive = true;
                            filterPanel.setVisibility(View.VISIBLE);
                            effectPanel.setVisibility(View.INVISIBLE);
                            filterButton.setImageResource(R.drawable.selector_filter_slt);
                            clearFilterButton.setVisibility(View.VISIBLE);

                            updateHdrState();
                        }
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putBoolean("open_camera_filter", false).apply();
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("open_camera_video", false)) {
                        // Only acted on while cameraReady is false.
                        if (galleryThumbnail != null && !cameraReady) {
                            galleryThumbnail.performClick();
                        }
                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putBoolean("open_camera_video", false).apply();
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("open_camera_eyes_enlarge", false)) {
                        if (beautyButton != null) {
                            beautyButton.performClick();
                        }

                        // Eye and face tools switch to the front camera first if the rear one is
                        // active.
                        if (!glRender.isFrontCamera) {
                            if (switchCameraButton != null) {
                                switchCameraButton.performClick();
                            }
                        }

                        if (bigEyesLayout != null) {
                            bigEyesLayout.performClick();
                        }

                        updateBeautyTabs();
                        applyBeautySettings();

                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putBoolean("open_camera_eyes_enlarge", false).apply();
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("open_camera_slim_face", false)) {
                        if (beautyButton != null) {
                            beautyButton.performClick();
                        }

                        if (!glRender.isFrontCamera) {
                            if (switchCameraButton != null) {
                                switchCameraButton.performClick();
                            }
                        }

                        if (bottomContainerThree != null) {
                            bottomContainerThree.performClick();
                        }

                        updateBeautyTabs();
                        applyBeautySettings();

                        PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putBoolean("open_camera_slim_face", false).apply();
                    }

                    if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("is_prime_month", false)) {

                    } else {
                        if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("prime_is_click_btn_to_rate", false)) {
                            long clickTime = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getLong("prime_click_btn_to_rate_time",0);
                            // Integer division truncates to whole seconds: 10999 ms gives 10,
                            // which still counts as within 10 s. A missing click time defaults to
                            // 0, which gives a huge offset and so false.
                            long offsetTime = (System.currentTimeMillis() - clickTime) / 1000;
                            if (offsetTime > 10) {
                                PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putBoolean("prime_is_need_to_show_rate_dialog", false).apply();
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putBoolean("prime_is_need_to_show_rate_dialog", true).apply();
                            }

                            PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).edit().putBoolean("prime_is_click_btn_to_rate",false).apply();
                        }
                    }
                }
            }, 200);
        }
    }
    EffectItem beautyParams = null;
    BeautyItem currentSticker = null;
	private ToastUtil cameraSettings;
    int pendingCount = 0;
	public boolean dualCamera = false;
    boolean isBeautyTab = true;
    boolean isCountingDown2 = false;
    boolean isFaceliftTab = false;
    boolean isBigEyesTab = false;

    /**
     * Same guard as HideHintTask, but it hides the hint overlay instead of resetting hint state.
     */
    final class HideOverlayTask extends TimerTask {
        private HideOverlayTask() {
        }

        public final void run() {
    		runOnUiThread(new Runnable() {
                public final void run() {
                    if (hideTimerTask != null) {
                        cancelHideTask();
                        resetAllControls();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Reads the saved flash mode, which defaults to "flash_off". The icon and the camera change
     * only when the current camera supports that mode. Any exception is swallowed, including a
     * mode that has no entry in the icon map.
     */
    final void restoreFlashState() {
        try {
            flashMode = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_flash", "flash_off");
            if (cameraEngine != null && cameraEngine.isSceneModeSupported(flashMode)) {
                Map<String, Integer> map = createFlashIconMap();
                if (flashButton != null) {
                    flashButton.setImageResource(map.get(flashMode).intValue());
                }
                // The camera applies the stored flash mode a moment after the icon is updated
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Checked again because the engine or its camera can change during the 700
                        // ms delay.
                        if (cameraEngine != null && cameraEngine.isSceneModeSupported(flashMode)) {
                            CameraPreview camera = cameraEngine.camera;
                            if (camera != null) {
                                camera.setFlashMode(flashMode);
                            }
                        }
                    }
                }, 700L);
            }
        } catch (Exception ignored) {
        }
    }

	/**
	 * Can be called from any thread because the toast is shown via runOnUiThread. Toast failures
	 * are ignored.
	 */
	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
            public final void run() {
            	try {
					ToastUtil.makeText(CameraPreviewActivity.this, msg, Toast.LENGTH_SHORT).show();
				} catch (Exception ignored) {
				}
            }
        });
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle hardware key events
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the settings fragment is shown, the back key falls through to super.onKeyDown.
            SettingsFragment settingsFragment = (SettingsFragment) getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
			View layout = findViewById(R.id.rl_collage_bg);
            if (settingsFragment == null) {
                // Back button pressed
                if (isPaused) {
					if (layout.getVisibility() == View.VISIBLE) {
						// settingValues must hold at least 13 entries. The bottom bar comes back
						// only in settings, collage or night mode.
						if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
							bottomBar2.setVisibility(View.VISIBLE);
						}
						layout.setVisibility(View.GONE);
					} else {
						if (filterPanel2.getVisibility() == View.VISIBLE) {
							if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
								bottomBar2.setVisibility(View.VISIBLE);
							}
							filterPanel2.setVisibility(View.GONE);
						} else if (moreButton.isSelected()) {
							hideMorePanel();
						} else {
							showControls();
						}
					}
                    return true;
                }
                if (layout.getVisibility() == View.VISIBLE) {
                    if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        bottomBar2.setVisibility(View.VISIBLE);
                    }
                    layout.setVisibility(View.GONE);
                    return true;
                }
                if (filterPanel2.getVisibility() == View.VISIBLE) {
                    if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                        bottomBar2.setVisibility(View.VISIBLE);
                    }
                    filterPanel2.setVisibility(View.GONE);
                    return true;
                }
                if (moreButton.isSelected()) {
                    hideMorePanel();
                    return true;
                }
				// Nothing was open, so back leaves for the home page. A running or pending
				// recording is stopped first so it does not continue behind the home screen.
				activityPaused = true;
				resetEffectSelection();
				if (CameraApplication.recordingActive || CameraApplication.videoSavePending) {
					CameraApplication.recordingActive = false;
					CameraApplication.videoSavePending = false;
					cancelCountdownTimer();
					resetProgressBar();
					enableMoreButton();
					if (cameraEngine != null) {
						cameraEngine.stopRecording();
						enableMoreButton();
					}
				}
				startActivity(new Intent(this, CameraHomePageActivity.class));
				overridePendingTransition(R.anim.activity_homepage_in, 0);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String string = defaultSharedPreferences.getString("preference_volume", "volume_take_pictures");
            // Every volume-down press is consumed. The system volume changes only under the
            // "volume_system_volume" option, and an unset preference acts as
            // "volume_take_pictures".
            if (string != null) {
				// Default
				if (string.equals("volume_take_pictures")) {
					toggleRecordOrCapture();
					// Custom 1
				} else if (string.equals("volume_record_video")) {
					if (dualCamera) {
						startOrStopRecording();
					} else {
						toggleVideoRecording();
					}
					// Custom 2
				} else if (string.equals("volume_zoom")) {
					// The step grows by 0.01 for each repeated press in one direction. For
					// example, three down presses pass -0.01, -0.02 and -0.03 to adjustZoom. A
					// press in the other direction starts again from 0.
					rollAngle -= 0.01;
					pitchAngle = 0;
					cameraEngine.camera.adjustZoom(rollAngle);
					showMessage("x " + ClickUtil.formatZoom(cameraEngine.getZoomRatio()), 18);
					// Custom 3
				} else if (string.equals("volume_system_volume")) {
					// A SecurityException from adjustStreamVolume is shown as an error toast
					// instead of propagating.
					try {
						audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					} catch (SecurityException e) {
						try {
							ToastUtil.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
						} catch (Exception ignored) {
						}
					}
				}
			}
            return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Mirrors volume down, with the opposite zoom sign and ADJUST_RAISE for system volume.
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			final String string = defaultSharedPreferences.getString("preference_volume", "volume_take_pictures");
			if (string != null) {
				// Default
				if (string.equals("volume_take_pictures")) {
					toggleRecordOrCapture();
					// Custom 1
				} else if (string.equals("volume_record_video")) {
					if (dualCamera) {
						startOrStopRecording();
					} else {
						toggleVideoRecording();
					}
					// Custom 2
				} else if (string.equals("volume_zoom")) {
					pitchAngle += 0.01;
					rollAngle = 0;
					cameraEngine.camera.adjustZoom(pitchAngle);
					showMessage("x " + ClickUtil.formatZoom(cameraEngine.getZoomRatio()), 18);
					// Custom 3
				} else if (string.equals("volume_system_volume")) {
					try {
						audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					} catch (SecurityException e) {
						try {
							ToastUtil.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
						} catch (Exception ignored) {
						}
					}
				}
			}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Does nothing until cameraSettings has been set.
	 */
	final void cancelToast() {
        if (cameraSettings != null) {
            cameraSettings.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
		}
		// An active recording is stopped before the camera is released. After that, every camera
		// and controller callback is cleared so none of them reaches this destroyed activity.
		if (this.cameraEngine != null) {
            FocusController engine = this.cameraEngine;
            if (engine.renderer != null) {
                GLRender renderer = engine.renderer;
                if (renderer.frameSource != null && renderer.frameSource.recording) {
                    renderer.frameSource.stop();
                }
            }
            this.cameraEngine.camera.releaseCamera();
            FocusController controller = this.cameraEngine;
            if (controller.camera != null) {
                CameraPreview camera = controller.camera;
                camera.frameCallback = null;
                camera.burstCallback = null;
                camera.renderListener = null;
                camera.sizeChangedListener = null;
                if (camera.camera != null) {
                    camera.camera.setFaceDetectionListener(null);
                }
            }
            if (controller.renderer != null) {
                controller.renderer.release();
            }
            if (controller.touchListener != null) {
                controller.touchListener = null;
            }
            if (controller.swipeListener != null) {
                controller.swipeListener = null;
            }
            if (controller.readyListener != null) {
                controller.readyListener = null;
            }
            if (controller.scaleResetHandler != null) {
                controller.scaleResetHandler.removeMessages(0);
            }
            if (controller.focusIndicator != null) {
                FocusRingDrawer focusRing = controller.focusIndicator;
                if (focusRing.activity != null) {
                    focusRing.activity = null;
                }
            }
            if (controller.previewContainer != null) {
                controller.previewContainer.removeAllViews();
                controller.previewContainer = null;
            }
        }
        if (this.cameraConfig != null) {
            OrientationTracker tracker = this.cameraConfig;
            if (tracker.listening) {
                tracker.listening = false;
                tracker.listener.disable();
            }
            this.cameraConfig = null;
        }
		if (this.cameraInfo != null) {
			PreviewHolder holder = this.cameraInfo;
			GLRender renderer = holder.renderer;
			// Released under effectLock so the render side cannot use the effect renderer while it
			// is being freed.
			synchronized (renderer.lock) {
				if (renderer.previewProcessor != null) {
					renderer.previewProcessor.release();
					renderer.previewProcessor = null;
				}
			}
			holder.glView.onPause();
			this.cameraInfo = null;
		}
		currentEffect = null;
		if (ContextHolder.INSTANCE != null) {
			ContextHolder.INSTANCE.appContext = null;
		}
		pitchAngle = 0;
		rollAngle = 0;
		if (this.countdownHandler != null) {
            this.countdownHandler.removeCallbacksAndMessages(null);
        }
		// Cancels every queued and running call on the shared OkGo client, not only requests
		// started from this screen.
		OkGo okGo = OkGo.getInstance();
		for (Call call : okGo.getOkHttpClient().dispatcher().queuedCalls()) {
			call.cancel();
		}
		for (Call call : okGo.getOkHttpClient().dispatcher().runningCalls()) {
			call.cancel();
		}
		isBeautyTab = true;
		isCountingDown2 = false;
		isFaceliftTab = false;
		isBigEyesTab = false;
		pendingCount = 0;
		isCapturing = false;
		// Static state outlives the activity, so it is reset here and a new instance starts from
		// defaults. currentEffectId becomes null rather than "", so readers must handle null.
		instance = null;
		gyroRoll = 0;
		accelY = 0;
		accelZ = 0;
		accelMagnitude = 0;
		currentEffectId = null;
		CameraApplication.previewActive = false;
		if (glRootView != null) {
			glRootView.setOnSpreadHeightListener(null);
		}
		if (previewContainer != null) {
			previewContainer.removeAllViews();
		}
		dismissHandler.removeMessages(0);
        // The flag is cleared before the process is killed so the next launch does not kill itself
        // again. The return skips the collections below.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_need_to_kill_process_when_enter_from_notification", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("is_need_to_kill_process_when_enter_from_notification", false).apply();
            android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		System.gc();
		Runtime.getRuntime().gc();
		System.gc();
		Runtime.getRuntime().gc();
		System.gc();
		Runtime.getRuntime().gc();
    }

    /**
     * A "none" effect keeps the previous beautyParams. Unlike the other overloads, this one does
     * not clear activeEffect.
     */
    private void applyEffect(EffectItem info) {
		if (!info.id.equals("none")) {
			beautyParams = info;
		}
		currentPackage = null;
		currentSticker = null;
		EffectFilter effectFilter = createEffect(info.type, EffectPaths.getLocalEffectDir() + "/" + info.key);
		effectFilter.setStateListener(this);
		// Without cameraInfo the new filter is dropped and currentEffect keeps its old value.
		// cameraConfig must be non-null whenever cameraInfo is.
		if (cameraInfo != null) {
			currentEffect = effectFilter;
			currentEffect.setOrientation(cameraConfig.getOrientation());
			cameraInfo.setEffect(currentEffect);
		}
		// The beauty level is capped at 5 before it reaches the renderer. There is no lower bound.
		if (beautyLevel > 5) {
			beautyLevel = 5;
		}
		if (cameraInfo != null && cameraInfo.renderer != null) {
			cameraInfo.renderer.setBeautyMode(this, beautyLevel);
		}
	}

	private void applyEffect(BeautyItem info) {
		currentSticker= info;
		beautyParams = null;
		currentPackage = null;
		activeEffect = null;
		EffectFilter effectFilter = createEffect(info.type, EffectPaths.getLocalEffectDir() + "/" + info.key);
		effectFilter.setStateListener(this);
		if (cameraInfo != null) {
			currentEffect = effectFilter;
			currentEffect.setOrientation(cameraConfig.getOrientation());
			cameraInfo.setEffect(currentEffect);
		}
		if (beautyLevel > 5) {
			beautyLevel = 5;
		}
		if (cameraInfo != null && cameraInfo.renderer != null) {
			cameraInfo.renderer.setBeautyMode(this, beautyLevel);
		}
	}

	/**
	 * Sticker packages load from the online effect directory, while the other overloads use the
	 * local one.
	 */
	private void applyEffect(StickerItem info) {
		currentPackage = info;
        beautyParams = null;
		currentSticker = null;
		activeEffect = null;
        EffectFilter effectFilter = createEffect(info.type, EffectPaths.getOnlineEffectDir() + "/" + info.key);
        effectFilter.setStateListener(this);
        if (cameraInfo != null) {
            currentEffect = effectFilter;
            currentEffect.setOrientation(cameraConfig.getOrientation());
            cameraInfo.setEffect(currentEffect);
        }
        if (beautyLevel > 5) {
            beautyLevel = 5;
        }
        if (cameraInfo != null && cameraInfo.renderer != null) {
            cameraInfo.renderer.setBeautyMode(this, beautyLevel);
        }
    }

    /**
     * Negative types and types above 6 give a bare NoneFilter. Types 0 to 4 read "params.txt"
     * under path, and types 0 and 2 also read "glsl". The filter base is set only after every read
     * and parse succeeds, so a failure leaves the plain effect.
     */
    private static EffectFilter createEffect(int type, String path) {
        EffectFilter effect = new NoneFilter();
        effect.setLifecycle(new LifecycleBase());
        if (type < 0) {
            return effect;
        }
        try {
            File file;
            if (type == 0) {
                file = new File(path, "params.txt");
                ShaderParams sp = ParamsParser.parseShaderParams(FileUtils.readAll(new FileInputStream(file)));
                file = new File(path, "glsl");
                sp.glsl = FileUtils.readAll(new FileInputStream(file));
                effect.setFilterBase(new ShaderFilter(path, sp));
            } else if (type == 1) {
                file = new File(path, "params.txt");
                ReshapeParams rp = ParamsParser.parseReshapeParams(FileUtils.readAll(new FileInputStream(file)));
                effect.setFilterBase(new ReshapeFilter(path, rp));
            } else if (type == 2) {
                file = new File(path, "params.txt");
                TipsMaterial tp = ParamsParser.parseTipsParams(FileUtils.readAll(new FileInputStream(file)));
                file = new File(path, "glsl");
                tp.name = FileUtils.readAll(new FileInputStream(file));
                effect.setFilterBase(new MaterialTipsFilter(path, tp));
            } else if (type == 3) {
                file = new File(path, "params.txt");
                FaceLandmarkParams fp = ParamsParser.parseFaceLandmarkParams(path, FileUtils.readAll(new FileInputStream(file)));
                // Type 3 replaces the wrapper with a FaceLandmarkFilter, which needs its own
                // lifecycle set again.
                effect = new FaceLandmarkFilter(path, fp);
                effect.setLifecycle(new LifecycleBase());
            } else if (type == 4) {
                file = new File(path, "params.txt");
                TriangleSet d = ParamsParser.parseTriangleParams(FileUtils.readAll(new FileInputStream(file)));
                effect.setFilterBase(new DrawMultiTriangleFilter(path, d));
            } else if (type == 5) {
                // Types 5 and 6 read no files from path.
                effect.setFilterBase(new TwoPeopleSwitchTips());
            } else if (type == 6) {
                effect.setFilterBase(new CloneFaceTips());
            }
        } catch (IOException | JSONException e) {
            // Unreadable effect files leave the plain effect in place
        }
        return effect;
    }

	/**
	 * Called back by the effect registered through setStateListener. The level is applied as
	 * given, without the cap of 5 used in applyEffect. A null state changes only the level.
	 */
	@Override
	public final void onStateChanged(int beautyLevel, String state) {
		this.beautyLevel = beautyLevel;
		if (cameraInfo != null && cameraInfo.renderer != null) {
			cameraInfo.renderer.setBeautyMode(this, this.beautyLevel);
		}
		if (state != null) {
			if (state.equals("no_need_face")) {
				CameraApplication.noNeedFace = true;
				if (glRootView != null) {
					// The work is queued on the GL thread and then posted back to the UI thread,
					// so the ratio switch runs after GL events already queued. Both branches
					// switch to the "fs" ratio. With burstEnabled the auto collage button is also
					// hidden and the shutter is re-enabled.
					glRootView.queueEvent(new Runnable() {
						@Override
						public final void run() {
							runOnUiThread(new Runnable() {
								public final void run() {
									if (burstEnabled) {
										setPreviewRatio("fs", 0);
										cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
										LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
										autoCollageButton.setVisibility(View.INVISIBLE);
										showControlButtons();
									} else {
										setPreviewRatio("fs", 0);
										cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
										LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
									}
								}
							});
						}
					});
				}
			} else if (state.equals("need_face")) {
				CameraApplication.noNeedFace = false;
			}
		}
	}
    public static float zoomLevel;
    boolean galleryBlinkEnabled = true;

    /**
     * 切换拍照/录像模式，并在录像模式下开始或停止录制
     */
    private void toggleVideoRecording() {
        // Checked before any mode change, so without the microphone permission the screen stays in
        // its current mode and only the request is shown.
        if (!isGranted(Manifest.permission.RECORD_AUDIO)) {
            requestMicrophonePermission();
            return;
        }

        // cameraReady is true in video mode. This branch returns to photo mode and the else branch
        // enters video mode. filterVisible is true while a recording runs.
        if (cameraReady) {
            // A running recording is stopped through glRender before leaving video mode.
            // filterVisible is then cleared, so the recording block below does nothing.
            if (filterVisible) {
                glRender.finishRecording();   //停止录制
                enableMoreButton();
            }
            filterVisible = false;

            cameraReady = false;
            CameraPreviewActivity.flashOn = false;
            hdrSupported = false;
            // Ratios above 1.8 use the _s8 drawable variants. The same threshold picks every
            // shutter icon in this class.
            if (CameraPreviewActivity.aspectRatio > 1.8) {
                takePhotoButton.setImageResource(R.drawable.ic_take_photo_s8);
            } else {
                takePhotoButton.setImageResource(R.drawable.ic_take_photo);
            }
            floatingCameraButton.setImageResource(R.drawable.ic_take_photo);
            galleryThumbnail.setImageResource(R.drawable.selector_switch_video);

            if (glRender.isFrontCamera) {     //前置摄像头隐藏闪光灯按钮
                flashButton.setVisibility(View.INVISIBLE);
            } else {
                flashButton.setVisibility(View.VISIBLE);
            }
            cameraSwitchButton.setVisibility(View.VISIBLE);
            shutterButton.setVisibility(View.GONE);
        } else {
            // Any open panel is closed before the controls are swapped for video mode.
            if (isMoreSelected()) {
                hideMorePanel();
            }

            cameraReady = true;
            if (CameraPreviewActivity.aspectRatio > 1.8) {
                takePhotoButton.setImageResource(R.drawable.ic_record_s8);
            } else {
                takePhotoButton.setImageResource(R.drawable.ic_record);
            }
            floatingCameraButton.setImageResource(R.drawable.ic_record);
            galleryThumbnail.setImageResource(R.drawable.selector_switch_picture);
            cameraSwitchButton.setVisibility(View.GONE);
            shutterButton.setVisibility(View.VISIBLE);
        }

        // Runs after cameraReady has been flipped, so the focus mode follows the new mode.
        cameraEngine.updateFocusMode();

        // Only entering video mode gets past here. Leaving it has already cleared cameraReady and
        // filterVisible. When filterVisible is still false, entering video mode starts a recording
        // at once.
        if (!cameraReady) {
        } else if (filterVisible) { //停止录制
            filterVisible = false;
            if (cameraEngine != null) {
                cameraEngine.stopRecording();
                enableMoreButton();
            }

            CameraPreviewActivity.flashOn = false;
            hdrSupported = false;
            if (takePhotoButton != null) {
                if (CameraPreviewActivity.aspectRatio > 1.8) {
                    takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                } else {
                    takePhotoButton.setImageResource(R.drawable.ic_record);
                }
            }
            if (floatingCameraButton != null) {
                floatingCameraButton.setImageResource(R.drawable.ic_record);
            }
        } else { //开始录制 ;
            filterVisible = true;
            if (takePhotoButton != null) {
                if (CameraPreviewActivity.aspectRatio > 1.8) {
                    takePhotoButton.setImageResource(R.drawable.ic_record_end_s8);
                } else {
                    takePhotoButton.setImageResource(R.drawable.ic_record_end);
                }
            }
            if (floatingCameraButton != null) {
                floatingCameraButton.setImageResource(R.drawable.ic_record_end);
            }

            if (mediaCodecSupported) {
                if (glRender != null) {
                    // The listener is set before startRecording, so the save callback is in place
                    // when the engine finishes the file.
                    glRender.photoSavedListener = new FileNames.PhotoSavedListener() {
                        @Override
                        public final void onSaved(final String s) {
                            if (s != null) {
                                // Waits 500 ms before scanning the file and refreshing the
                                // thumbnail. A null path does nothing, so the bottom bar stays
                                // hidden and the timer label untouched.
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        isTimerMode = true;
                                        new MediaStoreUtils.MediaScanClient(getApplicationContext(), s);
                                        loadLatestGalleryImage();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // settingValues must hold at least 13 entries, since
                                                // index 12 is compared with "night_on". This is the
                                                // same condition under which the bar was hidden when
                                                // recording began.
                                                if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                                    bottomBar2.setVisibility(View.VISIBLE);
                                                }
                                                findViewById(R.id.ll_video_time).setAlpha(1.0f);
                                                if (videoTimeAnimator != null) {
                                                    videoTimeAnimator.cancel();
                                                }
                                            }
                                        });
                                    }
                                }, 500L);
                            }
                        }
                    };
                }
                if (cameraEngine != null) {
                    cameraEngine.startRecording();
                    disableMoreButton();
                }
                // The bar is hidden only under the condition that shows it again in the save
                // callback.
                if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    bottomBar2.setVisibility(View.GONE);
                }
            } else {
                showToast(getString(R.string.not_support_media_codec));
            }
        }
    }

    /**
     * Same start/stop sequence as in toggleVideoRecording, but without a mode switch.
     */
    private void startOrStopRecording() {
        if (filterVisible) { //停止录制
            filterVisible = false;

            if (cameraEngine != null) {
                cameraEngine.stopRecording();
                enableMoreButton();
            }
            if (takePhotoButton != null) {
                if (CameraPreviewActivity.aspectRatio > 1.8) {
                    takePhotoButton.setImageResource(R.drawable.ic_record_s8);
                } else {
                    takePhotoButton.setImageResource(R.drawable.ic_record);
                }
            }

            if (floatingCameraButton != null) {
                floatingCameraButton.setImageResource(R.drawable.ic_record);
            }

        } else { //开始录制
            // The microphone permission is checked only when starting, so a running recording can
            // always be stopped.
            if (!isGranted(Manifest.permission.RECORD_AUDIO)) {
                requestMicrophonePermission();
                return;
            }
            filterVisible = true;

            if (takePhotoButton != null) {
                if (CameraPreviewActivity.aspectRatio > 1.8) {
                    takePhotoButton.setImageResource(R.drawable.ic_record_end_s8);
                } else {
                    takePhotoButton.setImageResource(R.drawable.ic_record_end);
                }
            }
            if (floatingCameraButton != null) {
                floatingCameraButton.setImageResource(R.drawable.ic_record_end);
            }

            if (mediaCodecSupported) {
                if (glRender != null) {
                    glRender.photoSavedListener = new FileNames.PhotoSavedListener() {
                        @Override
                        public final void onSaved(final String s) { //视频保存完成
                            if (s != null) {
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        isTimerMode = true;
                                        new MediaStoreUtils.MediaScanClient(getApplicationContext(), s); //通知媒体库更新视频文件
                                        loadLatestGalleryImage(); //刷新相册缩略图
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                                    bottomBar2.setVisibility(View.VISIBLE);
                                                }
                                                findViewById(R.id.ll_video_time).setAlpha(1.0f);
                                                if (videoTimeAnimator != null) {
                                                    videoTimeAnimator.cancel();
                                                }
                                            }
                                        });
                                    }
                                }, 500L);
                            }
                        }
                    };
                }
                if (cameraEngine != null) { //开始录制
                    cameraEngine.startRecording();
                    disableMoreButton();
                }
                if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                    bottomBar2.setVisibility(View.GONE);
                }
            } else {
                showToast(getString(R.string.not_support_media_codec));
            }
        }
    }

    /**
     * The MediaStore queries and decoding run off the UI thread. The result is applied in
     * onPostExecute.
     */
    public final void loadLatestGalleryImage() {
        new AsyncTask<Void, Void, Bitmap>() {
            private Bitmap loadLatestThumbnail() {
                // Without storage permission the task yields null, which hides the thumbnail.
                if (!isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    return null;
                }
                try {
                    //图片查询
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver cr = getApplicationContext().getContentResolver();
                    Cursor mCursor = cr.query(uri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                    ArrayList<Image> imageList = new ArrayList<Image>();
                    if (mCursor != null) {
                        while (mCursor.moveToNext()) {
                            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            long dateTime = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                            long size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                            // Images with a size of 0 are skipped. For videos below, rows with a
                            // duration of 0 are skipped.
                            if (size > 0) {
                                Image media = new Image(path, dateTime, name, 0);
                                imageList.add(media);
                            }
                        }
                        mCursor.close();
                    }

                    //视频查询
                    mCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                    if (mCursor != null) {
                        while (mCursor.moveToNext()) {
                            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                            long dateTime = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                            long duration = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                            if (duration > 0) {
                                Image media = new Image(path, dateTime, name, duration);
                                imageList.add(media);
                            }
                        }
                        mCursor.close();
                    }

                    // Images and videos are merged into one list before sorting, so the newest
                    // item of either kind is shown.
                    Collections.sort(imageList, new Image());
                    Collections.reverse(imageList);  //倒序：最新的排在最前
                    if (imageList.size() > 0) {
                        String path = imageList.get(0).path;
                        if (MediaStoreUtils.isImageFile(path)) {   //是否为图片
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // Decodes at a quarter of each dimension. For example, 4000x3000
                            // becomes 1000x750, a sixteenth of the pixels.
                            opt.inSampleSize = 4;
                            // On API 29 and later the decode goes through MediaStoreUtils, and no
                            // EXIF rotation is applied here.
                            if (Build.VERSION.SDK_INT >= 29) {
                                return MediaStoreUtils.loadBitmapWithOptions(CameraPreviewActivity.this, path, opt);
                            } else {
                                //按 EXIF 方向旋转图片
                                Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
                                bitmap = rotateBitmapByExif(bitmap, path);
                                return bitmap;
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= 29) {
                                //取视频第一秒的帧，失败则稍后重试一次
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(CameraPreviewActivity.this, MediaStoreUtils.getVideoUri(CameraPreviewActivity.this, path));
                                // The time is in microseconds, so this asks for the frame about 1
                                // s in. OPTION_CLOSEST_SYNC returns the nearest sync frame, which
                                // may not sit at exactly 1 s.
                                Bitmap frame = retriever.getFrameAtTime(1 * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                if (frame == null) {
                                    // One retry after 500 ms on this background thread. A second
                                    // null is returned as is.
                                    Thread.sleep(500);
                                    MediaMetadataRetriever retryRetriever = new MediaMetadataRetriever();
                                    retryRetriever.setDataSource(CameraPreviewActivity.this, MediaStoreUtils.getVideoUri(CameraPreviewActivity.this, path));
                                    frame = retryRetriever.getFrameAtTime(1 * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                }
                                return frame;
                            } else {
                                // Below API 29 the path-based thumbnail is tried first, then a
                                // frame at 1 s. The pair is repeated once after 500 ms.
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                                if (bitmap == null) {
                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                    retriever.setDataSource(path);
                                    bitmap = retriever.getFrameAtTime(1 * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                }

                                if (bitmap == null) {
                                    Thread.sleep(500);
                                    bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
                                    if (bitmap == null) {
                                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                        retriever.setDataSource(path);
                                        bitmap = retriever.getFrameAtTime(1 * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                                    }
                                }

                                return bitmap;
                            }
                        }
                    }
                    return null;
                } catch (Exception e) {
                    return null;
                } catch (OutOfMemoryError e) {
                    return null;
                }
            }

            @Override
            protected Bitmap doInBackground(Void[] params) {
                return loadLatestThumbnail();
            }

            @Override
            protected void onPostExecute(Bitmap thumbnail) {
                // Runs on the UI thread. The pending thumbnail is cleared and blinking is stopped
                // whether or not a bitmap was found.
                if (cameraHelper2 != null) {
                    cameraHelper2.pendingThumbnail = null;
                }
                if (thumbnail != null) {
                    showGalleryThumbnail(thumbnail);
                    setGalleryBlinking(false); // 停止闪烁
                } else {
                    resetGalleryThumbnail(CameraPreviewActivity.this);
                    setGalleryBlinking(false);
                }
                showGalleryAnimation();
            }
        }.execute();
    }

    /**
     * Rotates only for the three pure rotation tags. Mirrored or transposed orientations and a
     * missing tag return the bitmap unchanged. Any Exception or Error leaves the input bitmap as
     * the result, and a null input comes back as null.
     */
    private static Bitmap rotateBitmapByExif(Bitmap bitmap, String filePath) {
        final int NONE = 0;
        final int RIGHT = 1;
        try {
            int degree = 0;
            int adjusted = NONE;
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    adjusted = RIGHT;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    adjusted = RIGHT;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    adjusted = RIGHT;
                    break;
                default:
                    break;
            }
            if (adjusted == RIGHT) {
                // create a matrix for the manipulation
                Matrix matrix = new Matrix();
                // rotate by the EXIF orientation
                matrix.postRotate(degree);
                // create the rotated bitmap and drop the original
                Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the same instance. Recycling it then would free the
                // bitmap being returned.
                if (adjustedBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = adjustedBitmap;
                }
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
        return bitmap;
    }

    public final void showGalleryThumbnail(final Bitmap thumbnail) {
        // A front-camera capture with the front light on ends here: the brightness overlay is
        // removed and the saved screen brightness is restored.
        if (glRender != null && glRender.isFrontCamera && CameraApplication.frontFlashOn) {
                brightnessOverlay.setVisibility(View.GONE);
                setScreenBrightness(getScreenBrightness());
        }

        CircleImageView galleryImageButton = (CircleImageView) findViewById(R.id.civ_gallery);
        galleryImageButton.setImageBitmap(thumbnail);
        hasGalleryThumbnail = true;
        // Cleared after the thumbnail is set. showPictureReview only opens the review while this
        // is true.
        captureInProgress = false;

        if (isCountingDown) {
            // While a countdown runs, the next step is sent as message 0. The delay is 100 ms when
            // the watermark preference (default true), an effect, a beauty flag or recording is
            // on, otherwise 350 ms.
            if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("preference_photo_watermark", true) || recording || beautyLevelActive || beautyActive || recording) {
                countdownHandler.sendEmptyMessageDelayed(0, 100);
            } else {
                countdownHandler.sendEmptyMessageDelayed(0, 350);
            }
        }
    }

    public final void showPictureReview(String file) {
        // Review opens only when the review preference (default false) or burst is on, no
        // countdown is running, a capture is in progress, and deal_with_third_party_camera_photo
        // is false. Exceptions from starting the activity are ignored.
        if ((PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("preference_review_pictures", false) || burstEnabled) && !isCountingDown && captureInProgress && !PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("deal_with_third_party_camera_photo", false)) {
            try {
                int rotation = cameraOverlay.rotationOffset;

                Intent myIntent = new Intent(this, ShowPictureActivity.class);
                myIntent.putExtra("saved_image_file", file);
                myIntent.putExtra("saved_image_rotation", rotation);
                // With CLEAR_TOP, an existing ShowPictureActivity in the task is brought forward
                // and the activities above it are finished, instead of another copy being stacked.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
                overridePendingTransition(R.anim.activity_in, 0);
            } catch (Exception ex) {

            }
        }
    }

    public final void setGalleryBlinking(final boolean enabled) {
        // Posted to the UI thread, so it may be called from the AsyncTask or a timer thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CircleImageView view = (CircleImageView) findViewById(R.id.civ_gallery);

                if (enabled) {
                    // galleryBlinkEnabled is false while blinking and true once stopped.
                    galleryBlinkEnabled = false;

                    if (focusAnimator == null) {
                        // Tints from white at alpha 200 down to alpha 63 in MULTIPLY mode, 500 ms
                        // each way, reversing forever. One full pulse takes 1 s.
                        focusAnimator = ValueAnimator.ofInt(Color.argb(200, 255, 255, 255), Color.argb(63, 255, 255, 255));
                        focusAnimator.setEvaluator(new ArgbEvaluator());
                        focusAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        focusAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        focusAnimator.setDuration(500);
                    }
                    focusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            view.setColorFilter(((Integer) animation.getAnimatedValue()).intValue(), PorterDuff.Mode.MULTIPLY);
                        }
                    });
                    focusAnimator.start();
                } else if (focusAnimator != null) {
                    galleryBlinkEnabled = true;
                    focusAnimator.cancel();
                }

                // Also runs right after start, and the next animation update puts the tint back.
                // After a cancel it removes the last tint value.
                view.setColorFilter(null);
            }
        });

    }

    /**
     * Rear camera: code 10005 while recording or beautyActive, which applyBeautyLevel maps to
     * level 0, otherwise 10003 for the rear preference. Front camera: the front preference, except
     * below API 21 with CameraApplication.startTime under 2048, where the rear preference is used.
     */
    public final void updateCaptureQuality() {
        if (glRender != null) {
            if (!glRender.isFrontCamera) {  //后置摄像头
                isAutoFocusOn = true;
                if (recording || beautyActive) {
                    applyBeautyLevel(10005);
                } else {
                    applyBeautyLevel(10003);
                }
            } else if (Build.VERSION.SDK_INT < 21 && CameraApplication.startTime < 2048) {
                applyBeautyLevel(10003);
            } else {
                applyBeautyLevel(10002);
            }
        }
    }

    /**
     * Codes 10001 and 10003 read the rear level (default 0), and 10002 reads the front level
     * (default 5). Code 10004 gives 5 on the front camera and 0 otherwise. Any other code,
     * including 10005, gives 0.
     */
    public final void applyBeautyLevel(int beauty) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this);
        int rearLevel = pref.getInt("preference_rear_beauty_level", 0);
        int frontLevel = pref.getInt("preference_front_beauty_level", 5);

        int level;
        switch (beauty) {
            case 10001:
            case 10003:
                level = rearLevel;
                break;
            case 10002:
                level = frontLevel;
                break;
            case 10004:
                if (glRender != null && glRender.isFrontCamera) {
                    level = 5;
                } else {
                    level = 0;
                }
                break;
            default:
                level = 0;
        }
        selectBeautyLevel(level);
    }

    /**
     * Same guard as HideHintTask, but it ends the countdown through finishCountdownCapture.
     */
    final class CountdownCaptureTask extends TimerTask {
        private CountdownCaptureTask() {
        }

        CountdownCaptureTask(byte b) {
            this();
        }

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        cancelHideTask();
                        captureBracketedPhotos();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Same guard as HideHintTask, but it ends the countdown through finishDelayedCapture.
     */
    final class DelayedCaptureTask extends TimerTask {
        private DelayedCaptureTask() {
        }

        DelayedCaptureTask(byte b) {
            this();
        }

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        cancelHideTask();
                        captureBracketedPhotos();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    private static final double ASPECT_EPSILON = 0.05;

    private EffectAdapter cameraHelper;

    int motionType;

    TimerTask recordTimerTask;

    private TimerTask exposureHideTask;

    CustomViewPager beautyPager;

    /**
     * Each Timer runs its tasks on its own background thread, so tasks must hop to the UI thread
     * before touching views.
     */
    private final Timer countdownTimerHolder = new Timer();

    private final Timer hintTimerTwo = new Timer();

    private volatile int hintCounter = 0;

    private final Timer countdownTimerTwo = new Timer();

    /** Closes the exposure panel once the hide timer fires. */
    final class ExposurePanelHideTask extends TimerTask {
        ExposurePanelHideTask() {}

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
        ColorPanelHideTask() {}

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // Same guard as the exposure panel: after cancelHideTask nulls hideTimerTask,
                    // the posted runnable does nothing.
                    if (hideTimerTask != null) {
                        countdownCounterTwo = 0;
                        hideColorPanel();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    public final void selectBeautyLevel(int level) {
        isBeautyTab = true;
        isCountingDown2 = false;
        isBigEyesTab = false;
        isFaceliftTab = false;

        TextView beautyTabText = textTwentyOne;
        ImageView beautyTabIcon = imageFive;

        // Level 0 switches beauty off. Any other level switches it on and is stored as is.
        // textTwentyOne, imageFive and beautyPager must already be bound, since they are used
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

        updateBeautyTabs();
        beautyPager.setCurrentItem(0);

        // The level is applied and persisted only once glRender exists. It is stored separately
        // for front and rear cameras, so switching cameras can restore each one.
        if (glRender != null) {
            glRender.setBeautyMode(this, level);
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

    public final void shutBeautyFilter() {
        filterAdapter.selectedPosition = 2;
        filterAdapter.notifyDataSetChanged();
        glRender.setFilterType(FilterType.NONE);
        beautyActive = false;
        filterButton.setImageResource(R.drawable.selector_filter);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("take_filter_photo_to_prime", false).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_takephoto_btn_state"));
        currentFilterKey = null;
        currentFilterType = null;
    }

    public final void resetEffectSelection() {
        cameraHelper.clearSelection();
        effectAdapter.resetSelection();
        glassesAdapter.resetSelection();
        sceneAdapter.clearSelection();
        frameAdapter.resetSelection();
        newEffectAdapter.resetSelection();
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
            synchronized (glRender.lock) {
                if (glRender.previewProcessor != null) {
                    glRender.previewProcessor.reset();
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
            resetEffectSelection();
        }
        if (beautyActive) {
            shutBeautyFilter();
        }
        resetFaceliftAndBigEyes();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_tone_level", 0).apply();
        selectBeautyLevel(0);
        beautyButton.setImageResource(R.drawable.selector_beauty);
        clearFilterButton.setVisibility(View.INVISIBLE);
        glassesAdapter.resetSelection();
        sceneAdapter.clearSelection();
        frameAdapter.resetSelection();
        newEffectAdapter.resetSelection();
        effectGroupAdapter.resetSelection();
        downloadAdapter.clearSelection();
    }

    public static boolean isVideoMode() {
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
    public final void schedulePanelTask(TimerTask task) {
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

    final void exitProMode() {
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
        settingsAdapter.notifyDataSetChanged();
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
                cameraEngine.camera.restartCamera();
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
        hideIsoPanel();
        hideScenePanel();
        hideColorPanel();
        hideWhiteBalancePanel();
        resetExposureControls();
        hideFocusPanel();
        countdownText.setVisibility(View.INVISIBLE);
    }

    public final void hideIsoPanel() {
        isoLayout.setSelected(false);
        isoButton.setImageResource(R.drawable.ic_iso);
        isoRecycler.setVisibility(View.INVISIBLE);
        isoText.setTextColor(getResources().getColor(R.color.white));
    }

    public final void hideScenePanel() {
        photoModeBar.setSelected(false);
        rotateButton.setImageResource(R.drawable.ic_scene);
        sceneRecycler.setVisibility(View.INVISIBLE);
        photoModeLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public final void hideColorPanel() {
        collageModeBar.setSelected(false);
        colorButton.setImageResource(R.drawable.ic_color);
        colorRecycler.setVisibility(View.INVISIBLE);
        collageModeLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public final void hideWhiteBalancePanel() {
        videoModeBar.setSelected(false);
        whiteBalanceButton.setImageResource(R.drawable.ic_white_balance);
        whiteBalanceRecycler.setVisibility(View.INVISIBLE);
        videoModeLabel.setTextColor(getResources().getColor(R.color.white));
    }

    public final void hideFocusPanel() {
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

    public final boolean isHdrOn() {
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

    private ImageView imageFive;
    private ImageView imageSix;
    private ImageView imageSeven;
    private ImageView imageEight;
    private TextView textTwentyOne;
    private TextView textTwentyTwo;
    private TextView textTwentyThree;
    private TextView textTwentyFour;

    FilterType currentFilter = FilterType.NONE;

    public static boolean isShowing;

    /**
     * This switches preview or video aspect to "4x3", "1x1" or "fs"; other strings change no
     * stored size. Collage mode is turned off first so the new aspect is not combined with a stale
     * collage layout. With the camera ready, it only rewrites the video size preference. Otherwise
     * it picks and stores a preview resolution.
     */
    public final void setPreviewRatio(final String aspectRatio, final int burstMode) {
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
                } else if (aspectRatio.equals("fs") && (videoSize.equals("video_size_vga") || videoSize.equals("video_size_1_1"))) {
                    // Full screen keeps a stored UHD, FHD or HD size; from VGA or 1:1 it falls
                    // back to the default size unless 4K recording was chosen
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
                if (aspectRatio.equals(savedResolution.equals(" ") ? "fs" : parseAspectRatio(savedResolution))) {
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
                    glRender.prepareSnapshot();

                    final Bitmap cameraImage = glRender.readSnapshot();

                    final Bitmap blurredImage = glRender.flipBitmap(cameraImage);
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

                            CameraPreviewActivity.postAspectRatioMask(CameraPreviewActivity.this, aspectRatio);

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
                                            cameraEngine.camera.restartCamera();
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
                                                                    cameraOverlay.updateFloatingButton();
                                                                    cameraEngine.setCollageMode(burstMode);
                                                                    cameraOverlay.syncBlurMaskLayout();
                                                                    // The mask stays up a further 500 ms after relayout
                                                                    // before it is hidden and the switch is marked
                                                                    // finished.
                                                                    getWindow().getDecorView().postDelayed(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
                                                                                bottomBar2.setVisibility(View.VISIBLE);
                                                                            }

                                                                            maskView.setVisibility(View.GONE);
                                                                            CameraPreviewActivity.updateRatioButton(CameraPreviewActivity.this);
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
            showControlButtons();
        } catch (Exception exp) {
            // The switch is abandoned silently on any camera or preference error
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
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.captureBracketedPhotos();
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
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.captureBracketedPhotos();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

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
    public final void setCollageType(String corner) {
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
            setPreviewRatio("4x3", burstMode);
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
        if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
            bottomBar2.setVisibility(View.VISIBLE);
        }
        settingValues.set(11, "collage_on");
        settingsAdapter.notifyDataSetChanged();
    }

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

    /**
     * All four tabs are reset to unselected first. Then only the first set flag, checked in the
     * order beauty, isCountingDown2, facelift, big eyes, is highlighted. With no flag set, the
     * level is 0.
     */
    final void updateBeautyTabs() {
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
    private FrameLayout frameOne, frameTwo, frameThree, frameFour;
    private ImageView beautyNoneIconBeauty, beautyNoneIconTone, beautyNoneIconFacelift, beautyNoneIconBigEyes;
    private TextView textOne, textTwo, textThree, textFour, textFive;
    private TextView textSix, textSeven, textEight, textNine, textTen;
    private TextView textEleven, textTwelve, textThirteen, textFourteen, textFifteen;
    private TextView textSixteen, textSeventeen, textEighteen, textNineteen, textTwenty;
    private View viewOne, viewTwo, viewThree, viewFour;

    /**
     * Marks one button as selected in the level row of whichever tab is active. The tab flags are
     * checked in a fixed order (beauty, isCountingDown2, facelift, big eyes), and the first one
     * that is true wins.
     */
    private void highlightBeautyLevel(int level) {
        if (isBeautyTab) {
            // Every button in the row is reset to the unselected look before one is highlighted,
            // so at most one button in the row ever shows as selected.
            beautyNoneIconBeauty.setImageResource(R.drawable.ic_beauty_none);

            frameOne.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textOne.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textThree.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textFour.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textFive.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textOne.setTextColor(Color.WHITE);
            textTwo.setTextColor(Color.WHITE);
            textThree.setTextColor(Color.WHITE);
            textFour.setTextColor(Color.WHITE);
            textFive.setTextColor(Color.WHITE);

            // Level 0 selects the "none" frame and its icon, and levels 1 to 5 select textOne to
            // textFive. Any other value leaves the whole row unselected.
            switch (level) {
                case 0:
                    frameOne.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    beautyNoneIconBeauty.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    textOne.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textOne.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    textTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textTwo.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    textThree.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textThree.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    textFour.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textFour.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    textFive.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textFive.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (isCountingDown2) {
            // The isCountingDown2 tab uses frameTwo and textSixteen to textTwenty.
            beautyNoneIconTone.setImageResource(R.drawable.ic_beauty_none);

            frameTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSixteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSeventeen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textEighteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textNineteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textTwenty.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSixteen.setTextColor(Color.WHITE);
            textSeventeen.setTextColor(Color.WHITE);
            textEighteen.setTextColor(Color.WHITE);
            textNineteen.setTextColor(Color.WHITE);
            textTwenty.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    frameTwo.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    beautyNoneIconTone.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    textSixteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textSixteen.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    textSeventeen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textSeventeen.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    textEighteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textEighteen.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    textNineteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textNineteen.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    textTwenty.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textTwenty.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (isFaceliftTab) {
            // The facelift tab uses frameThree and textSix to textTen.
            beautyNoneIconFacelift.setImageResource(R.drawable.ic_beauty_none);

            frameThree.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSix.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSeven.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textEight.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textNine.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textTen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textSix.setTextColor(Color.WHITE);
            textSeven.setTextColor(Color.WHITE);
            textEight.setTextColor(Color.WHITE);
            textNine.setTextColor(Color.WHITE);
            textTen.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    frameThree.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    beautyNoneIconFacelift.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    textSix.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textSix.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    textSeven.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textSeven.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    textEight.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textEight.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    textNine.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textNine.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    textTen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textTen.setTextColor(Color.YELLOW);
                    break;
            }
        } else if (isBigEyesTab) {
            // The big eyes tab uses frameFour and textEleven to textFifteen.
            beautyNoneIconBigEyes.setImageResource(R.drawable.ic_beauty_none);

            frameFour.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textEleven.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textTwelve.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textThirteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textFourteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textFifteen.setBackgroundResource(R.drawable.bg_beauty_level_btn);
            textEleven.setTextColor(Color.WHITE);
            textTwelve.setTextColor(Color.WHITE);
            textThirteen.setTextColor(Color.WHITE);
            textFourteen.setTextColor(Color.WHITE);
            textFifteen.setTextColor(Color.WHITE);

            switch (level) {
                case 0:
                    frameFour.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    beautyNoneIconBigEyes.setImageResource(R.drawable.ic_beauty_none_sel);
                    break;
                case 1:
                    textEleven.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textEleven.setTextColor(Color.YELLOW);
                    break;
                case 2:
                    textTwelve.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textTwelve.setTextColor(Color.YELLOW);
                    break;
                case 3:
                    textThirteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textThirteen.setTextColor(Color.YELLOW);
                    break;
                case 4:
                    textFourteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textFourteen.setTextColor(Color.YELLOW);
                    break;
                case 5:
                    textFifteen.setBackgroundResource(R.drawable.bg_beauty_level_btn_sel);
                    textFifteen.setTextColor(Color.YELLOW);
                    break;
            }
        }
    }

    /**
     * Highlights the level, stores it under the preference key for the active tab, and then
     * reapplies every beauty setting from preferences.
     */
    private void saveBeautyLevel(int level) {
        highlightBeautyLevel(level);
        // The beauty level is kept separately for the front and rear cameras. If glRender is null,
        // the camera is unknown and nothing is stored for this tab.
        if (isBeautyTab) {
            if (glRender != null) {
                if (glRender.isFrontCamera) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_front_beauty_level", level).apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_rear_beauty_level", level).apply();
                }
            }
        } else if (isCountingDown2) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_tone_level", level).apply();
        } else if (isFaceliftTab) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_facelift_level", level).apply();
        } else if (isBigEyesTab) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_bigeyes_level", level).apply();
        }
        // This must come after the write above, because applyBeautySettings reads the levels back
        // from preferences. apply() updates the in-memory preferences at once, so the new value is
        // already visible there.
        applyBeautySettings();
    }

    /**
     * Rebuilds the whole beauty state from the four stored levels. The clear button stays visible
     * while any of beautyActive, beautyLevelActive, recording or a nonzero tone is in effect. Each
     * step may only hide it when none of those flags is set.
     */
    private void applyBeautySettings() {
        int beautyLevel = 0;
        if (glRender != null) {
            if (glRender.isFrontCamera) {
                // The default beauty level is 5 for the front camera and 0 for the rear camera.
                beautyLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_front_beauty_level", 5);
            } else {
                beautyLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_rear_beauty_level", 0);
            }
        }
        int toneLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_beauty_tone_level", 0);
        int faceliftLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_beauty_facelift_level", 0);
        int bigEyesLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_beauty_bigeyes_level", 0);

        if (beautyLevel == 0) {
            beautyLevelActive = false;
            if (!beautyActive && !recording) {
                clearFilterButton.setVisibility(View.INVISIBLE);
            }
            this.beautyLevel = 0;
        } else {
            beautyLevelActive = true;
            clearFilterButton.setVisibility(View.VISIBLE);
            updateHdrState();
            this.beautyLevel = beautyLevel;
        }
        glRender.setBeautyMode(this, beautyLevel);

        // When neither face effect is set, the remembered effect is applied again. The priority
        // order is beautyParams, then currentPackage, then currentSticker.
        if (faceliftLevel == 0 && bigEyesLevel == 0) {
            if (beautyParams != null) {
                applyEffect(beautyParams);
                recording = true;
            } else if (currentPackage != null) {
                applyEffect(currentPackage);
                recording = true;
            } else if (currentSticker != null) {
                // A remembered currentSticker is not applied again. It is replaced by the first
                // entry of beauties and then forgotten.
                applyEffect(EffectLists.beauties.get(0));
                recording = false;
                currentSticker = null;
            }
            // This runs after recording has been updated, so the clear button is hidden only when
            // no effect is in use at all.
            if (!beautyActive && !beautyLevelActive) {
                clearFilterButton.setVisibility(View.INVISIBLE);
            }
            if (recording) {
                clearFilterButton.setVisibility(View.VISIBLE);
            }
        } else {
            recording = true;
            clearFilterButton.setVisibility(View.VISIBLE);
            // face effects are looked up by their combined big-eyes and facelift levels
            String faceliftBigEyesId = "eyes" + bigEyesLevel + "face" + faceliftLevel;
            // For example, big eyes 2 and facelift 3 give "eyes2face3". If no id matches, index 0
            // stays selected. If several ids match, the last one wins.
            int selectedId = 0;
            for (int i = 0; i < EffectLists.beauties.size(); i++) {
                if (EffectLists.beauties.get(i).id.equals(faceliftBigEyesId)) {
                    selectedId = i;
                }
            }
            applyEffect(EffectLists.beauties.get(selectedId));
            // A face effect excludes every other effect, so the selection is cleared in every
            // effect list and the sticker button goes back to its unselected icon.
            cameraHelper.clearSelection();
            effectAdapter.resetSelection();
            glassesAdapter.resetSelection();
            sceneAdapter.clearSelection();
            frameAdapter.resetSelection();
            newEffectAdapter.resetSelection();
            effectGroupAdapter.resetSelection();
            downloadAdapter.clearSelection();
            stickerButton.setImageResource(R.drawable.selector_sticker);
            CameraApplication.stickerActive = false;
        }

        if (toneLevel == 0) {
            if (!beautyActive && !recording && !beautyLevelActive) {
                clearFilterButton.setVisibility(View.INVISIBLE);
            }
            // cameraId holds the tone level here, and it is 0 when tone is off.
            cameraId = 0;
        } else {
            clearFilterButton.setVisibility(View.VISIBLE);
            cameraId = toneLevel;
        }
        glRender.setToneLevel(toneLevel);

        // The beauty button shows as selected if any of the four levels is nonzero.
        if (beautyLevel == 0 && toneLevel == 0 && faceliftLevel == 0 && bigEyesLevel == 0) {
            beautyButton.setImageResource(R.drawable.selector_beauty);
        } else {
            beautyButton.setImageResource(R.drawable.selector_beauty_slt);
        }

        // viewOne to viewFour mark the beauty, tone, facelift and big eyes tabs that have a
        // nonzero level.
        if (beautyLevel == 0) {
            viewOne.setVisibility(View.INVISIBLE);
        } else {
            viewOne.setVisibility(View.VISIBLE);
        }
        if (toneLevel == 0) {
            viewTwo.setVisibility(View.INVISIBLE);
        } else {
            viewTwo.setVisibility(View.VISIBLE);
        }
        if (faceliftLevel == 0) {
            viewThree.setVisibility(View.INVISIBLE);
        } else {
            viewThree.setVisibility(View.VISIBLE);
        }
        if (bigEyesLevel == 0) {
            viewFour.setVisibility(View.INVISIBLE);
        } else {
            viewFour.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The next call to applyBeautySettings reads both levels back as 0, which turns the face
     * effect off. apply() writes to disk asynchronously, but in-memory reads see the new value at
     * once.
     */
    private void resetFaceliftAndBigEyes() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_facelift_level", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("preference_beauty_bigeyes_level", 0).apply();
    }

    final void updateBeautyLevel(int adjustAction) {
        if (isBeautyTab) {
            return;
        } else if (isCountingDown2) {
            return;
        } else if (isFaceliftTab) {
            return;
        } else if (isBigEyesTab) {
        }
    }

    /**
     * Closes the collage background panel. The bottom bar is shown again only during capture, in
     * video mode, or when entry 12 of settingValues is "night_on", so settingValues must hold at
     * least 13 entries. The collage indicator comes back only when burst is enabled.
     */
    public void clickCollageBg(View view) {
        if (isProMode() || isFoodOn() || settingValues.get(12).equals("night_on")) {
            bottomBar2.setVisibility(LinearLayout.VISIBLE);
        }
        findViewById(R.id.rl_collage_bg).setVisibility(View.GONE);
        if (burstEnabled) {
            collageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is the same pattern as HideHintTask, but it resets the hint state instead of hiding the
     * hint.
     */
    final class ResetHintTask extends TimerTask {
        private ResetHintTask() {
        }

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        cancelHideTask();
                        resetAllControls();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Reports whether camera "0" declares the FULL hardware level; no other camera is checked.
     * Before API 21, and on any Exception or Error (for example, no camera with id "0"), the
     * result is false. The returned Boolean is never null.
     */
    final Boolean isCamera2FullSupported() {
        boolean isSupported = false;
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                isSupported = ((CameraManager) getSystemService(Context.CAMERA_SERVICE)).getCameraCharacteristics("0").get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                        == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL;
            } catch (Exception | Error e) {
            }
        }
        return isSupported;
    }

	 /**
	  * Static, so the value is shared by every instance of this activity and outlives any single
	  * one.
	  */
	 public static float previewRotation;
	RecyclerView emojiList;
	FrameLayout beautyLayout;

	private LinearLayout bottomContainerOne,bottomContainerTwo,bottomContainerThree;
	private View skinView,toneView,faceLiftView,bigEyesView;
	private ArrayList<View> beautyViews = new ArrayList<View>();// 将要被更换的View

	/**
	 * The timer fires off the main thread, so the view work is moved to the UI thread. The null
	 * check there makes the task do nothing if hideTimerTask is null by the time it runs.
	 */
	final class HideCountdownTask extends TimerTask
	{
		private HideCountdownTask() {}

		@Override
		public final void run()
		{
			CameraPreviewActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					if (hideTimerTask != null)
					{
						cancelHideTask();
						captureBracketedPhotos();
						countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	private void initViews() {

		beautyContainer = (FrameLayout) findViewById(R.id.rl_effect);
		beautyLayout = (FrameLayout) findViewById(R.id.beauty_layout);
		beautyPager = (CustomViewPager) findViewById(R.id.beauty_pager);
		bottomContainerOne = (LinearLayout) findViewById(R.id.smooth);
		bottomContainerTwo = (LinearLayout) findViewById(R.id.tone);
		bottomContainerThree = (LinearLayout) findViewById(R.id.face_lift);
		bigEyesLayout = (LinearLayout) findViewById(R.id.big_eyes);


		// Inflated without a parent so the pager can attach them itself.
		skinView = View.inflate(this,R.layout.skin_btn_layout,null);
		toneView = View.inflate(this,R.layout.tone_btn_layout,null);
		faceLiftView = View.inflate(this,R.layout.facelift_btn_layout,null);
		bigEyesView = View.inflate(this,R.layout.bigeyes_btn_layout,null);


		frameOne = (FrameLayout) skinView.findViewById(R.id.skin_level_none);

		beautyNoneIconBeauty = (ImageView) skinView.findViewById(R.id.skin_none_icon);
		textOne = (TextView) skinView.findViewById(R.id.skin_level_1);
		textTwo = (TextView) skinView.findViewById(R.id.skin_level_2);
		textThree = (TextView) skinView.findViewById(R.id.skin_level_3);
		textFour = (TextView) skinView.findViewById(R.id.skin_level_4);
		textFive = (TextView) skinView.findViewById(R.id.skin_level_5);

		frameTwo = (FrameLayout) toneView.findViewById(R.id.tone_level_none);

		beautyNoneIconTone = (ImageView) toneView.findViewById(R.id.tone_none_icon);
		textSixteen = (TextView) toneView.findViewById(R.id.tone_level_1);
		textSeventeen = (TextView) toneView.findViewById(R.id.tone_level_2);
		textEighteen = (TextView) toneView.findViewById(R.id.tone_level_3);
		textNineteen = (TextView) toneView.findViewById(R.id.tone_level_4);
		textTwenty = (TextView) toneView.findViewById(R.id.tone_level_5);

		frameThree = (FrameLayout) faceLiftView.findViewById(R.id.facelift_level_none);

		beautyNoneIconFacelift = (ImageView) faceLiftView.findViewById(R.id.facelift_none_icon);
		textSix = (TextView) faceLiftView.findViewById(R.id.facelift_level_1);
		textSeven = (TextView) faceLiftView.findViewById(R.id.facelift_level_2);
		textEight= (TextView) faceLiftView.findViewById(R.id.facelift_level_3);
		textNine = (TextView) faceLiftView.findViewById(R.id.facelift_level_4);
		textTen = (TextView) faceLiftView.findViewById(R.id.facelift_level_5);

		frameFour = (FrameLayout) bigEyesView.findViewById(R.id.bigeyes_level_none);

		beautyNoneIconBigEyes = (ImageView) bigEyesView.findViewById(R.id.bigeyes_none_icon);
		textEleven = (TextView) bigEyesView.findViewById(R.id.bigeyes_level_1);
		textTwelve = (TextView) bigEyesView.findViewById(R.id.bigeyes_level_2);
		textThirteen = (TextView) bigEyesView.findViewById(R.id.bigeyes_level_3);
		textFourteen = (TextView) bigEyesView.findViewById(R.id.bigeyes_level_4);
		textFifteen = (TextView) bigEyesView.findViewById(R.id.bigeyes_level_5);

		imageFive = (ImageView) findViewById(R.id.smooth_btn);
		imageSix = (ImageView) findViewById(R.id.tone_btn);
		imageSeven = (ImageView) findViewById(R.id.face_lift_btn);
		imageEight = (ImageView) findViewById(R.id.big_eyes_btn);
		textTwentyOne = (TextView) findViewById(R.id.smooth_text);
		textTwentyTwo = (TextView) findViewById(R.id.tone_text);
		textTwentyThree = (TextView) findViewById(R.id.face_lift_text);
		textTwentyFour = (TextView) findViewById(R.id.big_eyes_text);
		viewOne = findViewById(R.id.smooth_point);
		viewTwo = findViewById(R.id.tone_point);
		viewThree = findViewById(R.id.face_lift_point);
		viewFour = findViewById(R.id.big_eyes_point);

		// List order defines page indexes: 0 skin, 1 tone, 2 face-lift, 3 big eyes. The bottom
		// buttons and the selection switch rely on this order.
		beautyViews.add(skinView);
		beautyViews.add(toneView);
		beautyViews.add(faceLiftView);
		beautyViews.add(bigEyesView);
		// With 4 pages and a limit of 3, every page stays attached from any position, so pages are
		// not destroyed and re-added while swiping.
		beautyPager.setOffscreenPageLimit(3);
		beautyPager.setAdapter(new ViewListPagerAdapter(beautyViews));

		// Each bottom button jumps to the page with the same index in beautyViews.
		bottomContainerOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beautyPager.setCurrentItem(0);
			}
		});
		bottomContainerTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beautyPager.setCurrentItem(1);
			}
		});
		bottomContainerThree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beautyPager.setCurrentItem(2);
			}
		});
		bigEyesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beautyPager.setCurrentItem(3);
			}
		});
		beautyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				beautyPager.setCurrentItem(position);
				// Sets the tab flags first, so level buttons store and apply this page's level.
				new TabPageChangeListener(CameraPreviewActivity.this).onPageSelected(position);
				// Highlights the selected page. Its bottom label turns 0xffd6d6d6 and the others
				// 0xff9e9e9e. Its indicator dot is the only one visible, and its icon is the only
				// "_sel" drawable. The "none" icons use the unsel drawable for pages up to and
				// including the selected one, and the sel drawable for later pages.
				switch (position) {
					case 0:
						beautyNoneIconBeauty.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconTone.setImageResource(R.drawable.ic_smooth_none_sel);
						beautyNoneIconFacelift.setImageResource(R.drawable.ic_smooth_none_sel);
						beautyNoneIconBigEyes.setImageResource(R.drawable.ic_smooth_none_sel);
						textOne.setTextColor(getResources().getColor(R.color.smoonth_slider_right_color));
						textTwo.setTextColor(0xffd6d6d6);
						textThree.setTextColor(0xffd6d6d6);
						textFour.setTextColor(0xffd6d6d6);
						textFive.setTextColor(0xffd6d6d6);
						textTwentyOne.setTextColor(0xffd6d6d6);
						textTwentyTwo.setTextColor(0xff9e9e9e);
						textTwentyThree.setTextColor(0xff9e9e9e);
						textTwentyFour.setTextColor(0xff9e9e9e);
						imageFive.setImageResource(R.drawable.ic_smooth_sel);
						imageSix.setImageResource(R.drawable.ic_tone_unsel);
						imageSeven.setImageResource(R.drawable.ic_facelift_unsel);
						imageEight.setImageResource(R.drawable.ic_bigeye_unsel);
						viewOne.setVisibility(View.VISIBLE);
						viewTwo.setVisibility(View.INVISIBLE);
						viewThree.setVisibility(View.INVISIBLE);
						viewFour.setVisibility(View.INVISIBLE);
						break;
					case 1:
						beautyNoneIconBeauty.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconTone.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconFacelift.setImageResource(R.drawable.ic_smooth_none_sel);
						beautyNoneIconBigEyes.setImageResource(R.drawable.ic_smooth_none_sel);
						textOne.setTextColor(getResources().getColor(R.color.light_slider_right_color));
						textTwo.setTextColor(0xffd6d6d6);
						textThree.setTextColor(0xffd6d6d6);
						textFour.setTextColor(0xffd6d6d6);
						textFive.setTextColor(0xffd6d6d6);
						textTwentyOne.setTextColor(0xff9e9e9e);
						textTwentyTwo.setTextColor(0xffd6d6d6);
						textTwentyThree.setTextColor(0xff9e9e9e);
						textTwentyFour.setTextColor(0xff9e9e9e);
						imageFive.setImageResource(R.drawable.ic_smooth_unsel);
						imageSix.setImageResource(R.drawable.ic_tone_sel);
						imageSeven.setImageResource(R.drawable.ic_facelift_unsel);
						imageEight.setImageResource(R.drawable.ic_bigeye_unsel);
						viewOne.setVisibility(View.INVISIBLE);
						viewTwo.setVisibility(View.VISIBLE);
						viewThree.setVisibility(View.INVISIBLE);
						viewFour.setVisibility(View.INVISIBLE);
						break;
					case 2:
						beautyNoneIconBeauty.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconTone.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconFacelift.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconBigEyes.setImageResource(R.drawable.ic_smooth_none_sel);
						textOne.setTextColor(getResources().getColor(R.color.tight_slider_right_color));
						textTwo.setTextColor(0xffd6d6d6);
						textThree.setTextColor(0xffd6d6d6);
						textFour.setTextColor(0xffd6d6d6);
						textFive.setTextColor(0xffd6d6d6);
						textTwentyOne.setTextColor(0xff9e9e9e);
						textTwentyTwo.setTextColor(0xff9e9e9e);
						textTwentyThree.setTextColor(0xffd6d6d6);
						textTwentyFour.setTextColor(0xff9e9e9e);
						imageFive.setImageResource(R.drawable.ic_smooth_unsel);
						imageSix.setImageResource(R.drawable.ic_tone_unsel);
						imageSeven.setImageResource(R.drawable.ic_facelift_sel);
						imageEight.setImageResource(R.drawable.ic_bigeye_unsel);
						viewOne.setVisibility(View.INVISIBLE);
						viewTwo.setVisibility(View.INVISIBLE);
						viewThree.setVisibility(View.VISIBLE);
						viewFour.setVisibility(View.INVISIBLE);
						break;
					case 3:
						beautyNoneIconBeauty.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconTone.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconFacelift.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconBigEyes.setImageResource(R.drawable.ic_smooth_none_unsel);
						textOne.setTextColor(getResources().getColor(R.color.tight_slider_right_color));
						textTwo.setTextColor(0xffd6d6d6);
						textThree.setTextColor(0xffd6d6d6);
						textFour.setTextColor(0xffd6d6d6);
						textFive.setTextColor(0xffd6d6d6);
						textTwentyOne.setTextColor(0xff9e9e9e);
						textTwentyTwo.setTextColor(0xff9e9e9e);
						textTwentyThree.setTextColor(0xff9e9e9e);
						textTwentyFour.setTextColor(0xffd6d6d6);
						imageFive.setImageResource(R.drawable.ic_smooth_unsel);
						imageSix.setImageResource(R.drawable.ic_tone_unsel);
						imageSeven.setImageResource(R.drawable.ic_facelift_unsel);
						imageEight.setImageResource(R.drawable.ic_bigeye_sel);
						viewOne.setVisibility(View.INVISIBLE);
						viewTwo.setVisibility(View.INVISIBLE);
						viewThree.setVisibility(View.INVISIBLE);
						viewFour.setVisibility(View.VISIBLE);
						break;

				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});



		frameOne.setOnClickListener(this);

		textOne.setOnClickListener(this);

		textTwo.setOnClickListener(this);

		textThree.setOnClickListener(this);

		textFour.setOnClickListener(this);

		textFive.setOnClickListener(this);

		frameTwo.setOnClickListener(this);

		textSixteen.setOnClickListener(this);

		textSeventeen.setOnClickListener(this);

		textEighteen.setOnClickListener(this);

		textNineteen.setOnClickListener(this);

		textTwenty.setOnClickListener(this);

		frameThree.setOnClickListener(this);

		textSix.setOnClickListener(this);

		textSeven.setOnClickListener(this);
		textEight.setOnClickListener(this);
		textNine.setOnClickListener(this);

		textTen.setOnClickListener(this);

		frameFour.setOnClickListener(this);

		textEleven.setOnClickListener(this);
		textTwelve.setOnClickListener(this);
		textThirteen.setOnClickListener(this);
		textFourteen.setOnClickListener(this);
		textFifteen.setOnClickListener(this);




		filterList = (RecyclerView) findViewById(R.id.filter_list);
		filterList.setHasFixedSize(true);
		GridLayoutManager flm = new GridLayoutManager(this, 1, 0, false);
		filterList.setLayoutManager(flm);
		List<FilterType> filters = new ArrayList<>();

		FilterType.values();
		// Copies the built-in enum constants, up to and including STORE, in declaration order.
		// The LUT rows follow them, so the same count is the LUT offset in the filter listener.
		for (int j = 0; j < FilterHelper.BUILT_IN_COUNT; j++) {
			filters.add(FilterType.values()[j]);
		}

		filterAdapter = new FilterAdapter(this, filters);
		filterList.setAdapter(filterAdapter);
		filterAdapter.setOnFilterChangeListener(new FilterAdapter.OnFilterChangeListener() {
			@Override
			public void onFilterChanged(int position, FilterType filterType) {
				// The STORE entry starts the online filter service and applies nothing. The
				// current filter state is left as it was.
				if (filterType == FilterType.STORE) {
					openFilterShop(CameraPreviewActivity.this);
				} else {
					if (FilterHelper.getFilterName(filterType).equals("Oslo")) {
					}

					// 跟踪用户的使用
					AnalyticsTracker.logEvent(
                            CameraPreviewActivity.this,
                            "main_click_filters_para",
                            FilterHelper.getFilterName(filterType));

					// hint filter type
					showMessage(FilterHelper.getFilterName(filterType), 18);

					// LUT filters remember their key and type. Non-LUT filters clear both, so the
					// pair is null whenever a built-in filter is in use.
					if (FilterHelper.isLutFilter(filterType)) {
						// The first BUILT_IN_COUNT rows hold the built-in FilterType values, so
						// subtracting that count from the position gives the LUT index.
						glRender.setFilter(filterAdapter.getLutName(position - FilterHelper.BUILT_IN_COUNT), filterType);
						currentFilterKey = filterAdapter.getLutName(position - FilterHelper.BUILT_IN_COUNT);
						currentFilterType = filterType;
					} else {
						glRender.setFilterType(filterType);
						currentFilterKey = null;
						currentFilterType = null;
					}
					// 激活普通滤镜图标
					if (filterType.equals(FilterType.NONE)) {
						// 关闭滤镜
						beautyActive = false;
						if (!recording && !beautyLevelActive) {
							clearFilterButton.setVisibility(View.INVISIBLE);
						}
						filterPanel.setVisibility(View.INVISIBLE);
						effectPanel.setVisibility(View.INVISIBLE);
						filterButton.setImageResource(R.drawable.selector_filter);
						currentFilterKey = null;
						currentFilterType = null;
					} else {
						beautyActive = true;
						filterPanel.setVisibility(View.VISIBLE);
						effectPanel.setVisibility(View.INVISIBLE);
						filterButton.setImageResource(R.drawable.selector_filter_slt); 

						clearFilterButton.setVisibility(View.VISIBLE);
						updateHdrState();
					}
				}
			}

			@Override
			public void onFilterChanged(final int position) {
				SelectionHelper.scrollToPosition(filterList, position);
			}
		});
		settingsScroll = (ScrollView) findViewById(R.id.effect_scrollview);
		stickerList = (RecyclerView) findViewById(R.id.effect_list);
		stickerList.setHasFixedSize(true);

		// Five-column staggered grid for the local effect list.
		effectLayoutManager = new CameraStaggeredGridLayoutManager(5) {
			@Override
			public final boolean canScrollVertically() {
				return false;
			}
		};

		stickerList.setLayoutManager(effectLayoutManager);
		cameraHelper = new EffectAdapter(this, EffectLists.effects);
		stickerList.setAdapter(cameraHelper);
		cameraHelper.setOnEffectChangeListener(new EffectAdapter.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.EffectItem effect) {
				// Tapping the effect that is already applied turns it off instead of re-applying
				// it. The same toggle rule holds in every effect listener below, which compares
				// ids.
				if ((beautyParams != null) && beautyParams.equals(effect)) { 

					resetEffectSelection();

					effectPanel.setVisibility(View.INVISIBLE);    

					clearFilterButton.setVisibility(View.INVISIBLE);

					// 如果美颜选中，则显示消除按钮
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_local_effect_para", String.valueOf(EffectLists.effects.indexOf(effect)));

					// remove filter
					shutBeautyFilter();
					disableReduction();

					effectPanel.setVisibility(View.VISIBLE);

					filterPanel.setVisibility(View.INVISIBLE);

					clearFilterButton.setVisibility(View.VISIBLE);

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);

					updateHdrState();
					disableTiltShift();

					// Only the first local effect skips onCustomEffectApplied(). Every other local
					// effect triggers it.
					if (!effect.equals(EffectLists.effects.get(0))) {
						hideMorePanel();
					}
					resetFaceliftAndBigEyes();

					applyEffect(effect);

					// clear the selection in the other effect lists
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();

					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					CameraApplication.fullScreenEffect = false;

					if (effect.id.equals("10012_2")) {
					}
				}
			}
		});

		beautyList = (RecyclerView) findViewById(R.id.online_effect_list);
		beautyList.setHasFixedSize(true);
		// Same five-column grid for the online effect list.
		onlineLayoutManager = new CameraStaggeredGridLayoutManager(5) {
			@Override
			public final boolean canScrollVertically() {
				return false;
			}
		};

		beautyList.setLayoutManager(onlineLayoutManager);
		effectAdapter = new OnlineEffectAdapter2(this);
		beautyList.setAdapter(effectAdapter);
		effectAdapter.setOnEffectChangeListener(new OnlineEffectAdapter2.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {

					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE);
					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_online_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					disableReduction();

					effectPanel.setVisibility(View.VISIBLE);

					filterPanel.setVisibility(View.INVISIBLE);

					applyEffect(effect);

					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();
					stickerButton.setImageResource(R.drawable.selector_sticker_slt);
					cameraHelper.clearSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();
					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();

					CameraApplication.fullScreenEffect = false;
				}
			}
		});

		glassesAdapter = new OnlineEffectAdapter3(this);
		glassesAdapter.setOnEffectChangeListener(new OnlineEffectAdapter3.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) 
				{
					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE);  
					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_glasses_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					disableReduction();

					effectPanel.setVisibility(View.VISIBLE);   
					filterPanel.setVisibility(View.INVISIBLE); 

					applyEffect(effect);

					clearFilterButton.setVisibility(View.VISIBLE);

					updateHdrState();
					disableTiltShift();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt); 

					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();
					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();

					CameraApplication.fullScreenEffect = false;
				}
			}
		});

		sceneAdapter = new SceneEffectAdapter(this);
		sceneAdapter.setOnEffectChangeListener(new SceneEffectAdapter.OnEffectChangeListener() {

			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				// A null effect means the "none" entry was picked, as opposed to tapping an
				// applied scene again. In burst or collage mode the list keeps position 0 selected
				// instead of clearing.
				if (effect == null) {
					resetEffectSelection();
					resetEffectSelection();
					updateHdrState();
					effectPanel.setVisibility(View.INVISIBLE);

					filterPanel.setVisibility(View.INVISIBLE);

					clearFilterButton.setVisibility(View.INVISIBLE);

					if (!isProMode() && !isFoodOn()) {
						sceneAdapter.clearSelection();
					} else {
						sceneAdapter.setSelectedPosition(0);
					}
					showControls();
				} else if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {

					resetEffectSelection();

					effectPanel.setVisibility(View.INVISIBLE);    

					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_scenes_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					disableReduction();

					effectPanel.setVisibility(View.VISIBLE);

					filterPanel.setVisibility(View.INVISIBLE);


					applyEffect(effect);
					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();

					settingsAdapter.notifyDataSetChanged();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);

					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();
					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();

					// Scene and frame effects set fullScreenEffect to true. Local, online and
					// glasses effects set it to false. The new-sticker and summer listeners leave
					// it unchanged. Downloaded effects set it only when the id contains "scenes"
					// or "frame".
					CameraApplication.fullScreenEffect = true;
					// Both branches switch to the full-screen ratio and notify listeners. Burst
					// mode also hides the auto-collage button and re-enables the shutter.
					if (burstEnabled) {
						setPreviewRatio("fs", 0);
						cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
						// A local broadcast, so only receivers registered in this process see the
						// full-screen button update.
						LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
						autoCollageButton.setVisibility(View.INVISIBLE);
						showControlButtons();
					} else {
						setPreviewRatio("fs", 0);
						cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
						LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
					}
				}
			}
		});

		frameAdapter = new FrameEffectAdapter(this);
		frameAdapter.setOnEffectChangeListener(new FrameEffectAdapter.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {
					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE); 
					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_frame_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					disableReduction();

					effectPanel.setVisibility(View.VISIBLE);  
					filterPanel.setVisibility(View.INVISIBLE);


					applyEffect(effect);
					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);  


					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					newEffectAdapter.resetSelection();
					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();

					CameraApplication.fullScreenEffect = true;

					if (burstEnabled) {
						setPreviewRatio("fs", 0);
						cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
						LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
						autoCollageButton.setVisibility(View.INVISIBLE);
						showControlButtons();

					} else {
						setPreviewRatio("fs", 0);
						cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
						LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
					}
				}
			}
		});

		newEffectAdapter = new EffectListAdapter(this);
		newEffectAdapter.setOnEffectChangeListener(new EffectListAdapter.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {
					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE);    

					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// Only this listener records the applied id in the static currentEffectId.
					// Other listeners leave it unchanged.
					currentEffectId = effect.id;

					// tracker
					AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_new_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					disableReduction();

					effectPanel.setVisibility(View.VISIBLE);

					filterPanel.setVisibility(View.INVISIBLE);

					applyEffect(effect);
					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);

					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();
				}
			}
		});

		effectGroupAdapter = new EffectAdapter2(this);
		effectGroupAdapter.setOnEffectChangeListener(new EffectAdapter2.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {
					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE);   

					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_summer_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					disableReduction();

					effectPanel.setVisibility(View.VISIBLE);  
					filterPanel.setVisibility(View.INVISIBLE); 

					applyEffect(effect);
					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);  

					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();
				}
			}
		});

		downloadAdapter = new OnlineEffectAdapter(this, downloadNames);
		downloadAdapter.setOnEffectChangeListener(new OnlineEffectAdapter.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {

					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE); 

					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {

					// tracker
					AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_download_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					disableReduction();

					effectPanel.setVisibility(View.VISIBLE);
					filterPanel.setVisibility(View.INVISIBLE);

					applyEffect(effect);
					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);
					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();
					effectGroupAdapter.resetSelection();

					resetFaceliftAndBigEyes();

					// Downloaded effects are sorted by id text: ids containing "scenes" or "frame"
					// get the same full-screen handling as the scene and frame lists.
					if (effect.id.contains("scenes") || effect.id.contains("frame")) {
						CameraApplication.fullScreenEffect = true;
						if (burstEnabled) {
							setPreviewRatio("fs", 0);
							cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
							LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
							autoCollageButton.setVisibility(View.INVISIBLE);
							showControlButtons();
						} else {
							setPreviewRatio("fs", 0);
							cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
							LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
						}
					}
				}
			}
		});

		emojiList = (RecyclerView) findViewById(R.id.sticker_list);
		emojiList.setHasFixedSize(true);

		// Five-column grid used by the sticker and stamp grid.
		beautyLayoutManager = new CameraStaggeredGridLayoutManager(5);

		ArrayList<String> watermarkPaths = new ArrayList<String>();
		AssetManager am = getAssets();
		// Asset folder "stickers/watermark". If listing fails, the watermark list stays empty and
		// stamp mode shows nothing.
		String path = "stickers" + File.separator+"watermark";
		try {
			String[] fileNames = am.list(path);
			for (String fileName : fileNames) {
				watermarkPaths.add(path + File.separator + fileName);
			}
		} catch (IOException e) {
		}

		galleryAdapter = new GalleryAdapter(this, watermarkPaths);
		galleryAdapter.stampMode = true;
		emojiList.setAdapter(galleryAdapter);
		emojiList.setLayoutManager(beautyLayoutManager);
		galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int selected) {
				// stampMode chooses the image source. True reads the bundled watermark assets by
				// index; false decodes files from the chosen folder's path list.
				if (galleryAdapter.stampMode) {
					AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_stamp_effect_para", String.valueOf(selected));
					StickerView stickerView = (StickerView) findViewById(R.id.sticker_view);
					stickerView.setVisibility(View.VISIBLE);
					Bitmap bitmap = null;
					AssetManager am = getAssets();
					try {
						// selected indexes the watermark list built at setup, which the adapter
						// shows in stamp mode. If the stream fails to open or decode, bitmap stays
						// null and no sticker is added.
						InputStream is = am.open(watermarkPaths.get(selected));
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
					}
					if (bitmap != null) {
						stickerView.addSticker(bitmap);
					}
				} else {

					if (effectDownloader != null) {
						if (effectDownloader.onlineTabSelected) {
							AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_emoji_effect_para", String.valueOf(selected));
						} else {
							AnalyticsTracker.logEvent(CameraPreviewActivity.this, "main_click_heart_effect_para", String.valueOf(selected));
						}
					}
					StickerView stickerView = (StickerView) findViewById(R.id.sticker_view);
					stickerView.setVisibility(View.VISIBLE);
					ArrayList<String> paths = galleryAdapter.paths;
					if (paths.size() > 0) {
						// Guards against a click index beyond the current folder list, for example
						// after the list was cleared by a tab switch.
						if (paths.size() > selected) {
							Bitmap bitmap = BitmapFactory.decodeFile(paths.get(selected));
							if (bitmap != null) {
								stickerView.addSticker(bitmap);
							}
						}
					}
				}
			}

			@Override
			public void onClearAll() {
				stickerView.clearStickers();
			}
		});

		bottomList = (RecyclerView) findViewById(R.id.sticker_tab_list);
		bottomList.setHasFixedSize(true);
		effectDownloader = new StickerTabAdapter(this);
		filterLayoutManager = new LinearLayoutManager(this);
		filterLayoutManager.setOrientation(0);
		bottomList.setLayoutManager(filterLayoutManager);
		bottomList.setHasFixedSize(true);
		bottomList.setAdapter(effectDownloader);
		effectDownloader.setOnItemClickListener(new StickerTabAdapter.OnTabClickListener() {
			@Override
			public void onItemSelected(int selected, String folder) {
				// Cleared on every tab change. For folder tabs galleryAdapter.paths refers to
				// this same list object, so clearing it also empties what the gallery shows until
				// the list is refilled.
				categoryPaths.clear();
				// Tab 0 lists the downloaded effect folders. Tabs 1 to 6 show the effect lists,
				// tab 7 shows stamps, and higher tabs show folder images.
				if (selected == 0) {
					downloadNames.clear();
					downloadNames.add("delete");
					File file = new File(EffectPaths.getOnlineEffectDir());
					if (file.exists() && file.isDirectory()) {
						File[] listFiles = file.listFiles();
						if (listFiles.length > 0) {
							for (int i = 0; i < listFiles.length; i++) {
								downloadNames.add(listFiles[i].getName());
							}
						}
					}
					// Pads the download list to at least 20 entries with the literal string
					// "null". The first entry is always "delete". Five downloaded folders give 6
					// entries and 14 placeholders; at 20 or more entries nothing is added.
					int needFill = 20 - downloadNames.size();
					if (needFill > 0) {
						for (int i = 0; i < needFill; i++) {
							downloadNames.add("null");
						}
					}
					downloadAdapter.setEffectNames(downloadNames);
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(downloadAdapter);
					// While recording, the tab reopens with the entry matching the current package
					// id highlighted.
					if (recording) {
						try {

							for (int i = 0; i < downloadNames.size(); i++) {
								String path = downloadNames.get(i);
								if (currentPackage != null) {
									if (path.contains(currentPackage.id)) {
										downloadAdapter.setSelectedIndex(i);
										// A match returns from the whole handler, so
										// galleryAdapter.refresh() at the end is skipped on this
										// path. Only the first entry containing the package id is
										// selected.
										return;
									}
								}
							}

						} catch (Exception e) {
						}
					}
				} else if (selected == 1) {
					// Tab 1 is the only effect tab that also shows the local effect list above the
					// online list.
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.VISIBLE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(effectAdapter);
				} else if (selected == 2) {
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(newEffectAdapter);

					// The new-sticker data is passed on only once all four lists have reached
					// newCount. A partially synced set is never shown.
					if (StickerSync.newCnUrls.size() == StickerSync.newCount &&
							StickerSync.newUsUrls.size() == StickerSync.newCount &&
							StickerSync.newCnThumbnails.size() == StickerSync.newCount &&
							StickerSync.newUsThumbnails.size() == StickerSync.newCount) {
						newEffectAdapter.setEffectData(StickerSync.newCnUrls,
								StickerSync.newUsUrls, StickerSync.newCnThumbnails,
								StickerSync.newUsThumbnails);
						if (recording) {
							try {
								// Entries whose decoded path is null are skipped. Any exception
								// ends the search silently and falls through to the gallery
								// refresh, leaving no preselection.
								for (int i = 0; i < StickerSync.newCnUrls.size(); i++) {
									String url = StickerSync.newCnUrls.get(i);
									url = CryptoUtil.decrypt(url);
									if (null != url) {
										if (null != currentPackage) {
											if (url.contains(currentPackage.id)) {
												newEffectAdapter.setSelectedPosition(i);
												return;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// summer
				else if (selected == 3) {
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(effectGroupAdapter);

					// As with the new-sticker tab, URLs are passed only when both lists hold
					// exactly summerCount entries.
					if (StickerSync.summerCnUrls.size() == StickerSync.summerCount &&
							StickerSync.summerUsUrls.size() == StickerSync.summerCount) {

						effectGroupAdapter.setUrls(StickerSync.summerCnUrls,
								StickerSync.summerUsUrls);
						if (recording) {
							try {


								for (int i = 0; i < StickerSync.summerCnUrls.size(); i++) {
									String url = StickerSync.summerCnUrls.get(i);
									url = CryptoUtil.decrypt(url);
									if (null != url) {
										if (null != currentPackage) {
											if (url.contains(currentPackage.id)) {
												effectGroupAdapter.setSelection(i);
												return;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// glass
				else if (selected == 4) {
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(glassesAdapter);

					// The glasses list is filled only when both URL lists have reached
					// glassesCount.
					if (StickerSync.glassesCnUrls.size() == StickerSync.glassesCount &&
							StickerSync.glassesUsUrls.size() == StickerSync.glassesCount) {

						glassesAdapter.updateUrls(StickerSync.glassesCnUrls,
								StickerSync.glassesUsUrls);
						if (recording) {
							try {

								for (int i = 0; i < StickerSync.glassesCnUrls.size(); i++) {
									String url = StickerSync.glassesCnUrls.get(i);
									url = CryptoUtil.decrypt(url);
									if (null != url) {
										if (null != currentPackage) {
											if (url.contains(currentPackage.id)) {
												glassesAdapter.setSelectedPosition(i);
												return;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// scenes
				else if (selected == 5) {
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(sceneAdapter);

					// The scene list is filled only when both URL lists have reached scenesCount.
					if (StickerSync.scenesCnUrls.size() == StickerSync.scenesCount &&
							StickerSync.scenesUsUrls.size() == StickerSync.scenesCount) {

						sceneAdapter.updateUrls(StickerSync.scenesCnUrls,
								StickerSync.scenesUsUrls);
						if (recording) {
							try {

								for (int i = 0; i < StickerSync.scenesCnUrls.size(); i++) {
									String url = StickerSync.scenesCnUrls.get(i);
									url = CryptoUtil.decrypt(url);
									if (null != url) {
										if (null != currentPackage) {
											if (url.contains(currentPackage.id)) {

												// Position 0 of the scene list is the entry kept
												// selected when no scene is applied during burst or
												// collage, so the URL at index i is shown at
												// position i + 1. For example, a match at index 2
												// selects position 3. The other online lists select
												// index i directly.
												sceneAdapter.setSelectedPosition(i + 1);
												return;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// frame
				else if (selected == 6) {
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(frameAdapter);

					// The frame list is filled only when both URL lists have reached framesCount.
					if (StickerSync.framesCnUrls.size() == StickerSync.framesCount &&
							StickerSync.framesUsUrls.size() == StickerSync.framesCount) {

						frameAdapter.updateUrls(StickerSync.framesCnUrls,
								StickerSync.framesUsUrls);
						if (recording) {
							try {

								for (int i = 0; i < StickerSync.framesCnUrls.size(); i++) {
									String url = StickerSync.framesCnUrls.get(i);
									url = CryptoUtil.decrypt(url);
									if (null != url) {
										if (null != currentPackage) {
											if (url.contains(currentPackage.id)) {
												frameAdapter.setSelectedPosition(i);
												return;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				} else if (selected == 7) {
					// Tab 7 returns the sticker grid to bundled watermark stamps.
					galleryAdapter.stampMode = true;
					galleryAdapter.notifyDataSetChanged();
					emojiList.setVisibility(View.VISIBLE);
					settingsScroll.setVisibility(View.INVISIBLE);
					stickerList.setVisibility(View.INVISIBLE);
					beautyList.setVisibility(View.INVISIBLE);
				} else {

					// Tabs above 7, and any other value, show the image files found directly in
					// the folder passed with the tab. A missing or non-directory folder leaves the
					// list empty.
					emojiList.setVisibility(View.VISIBLE);
					settingsScroll.setVisibility(View.INVISIBLE);
					stickerList.setVisibility(View.INVISIBLE);
					beautyList.setVisibility(View.INVISIBLE);
					stickerDirectory = new File(folder);
					// Files are added in the order listFiles returns them.
					if (stickerDirectory != null) {
						if (stickerDirectory.exists() && stickerDirectory.isDirectory()) {
							File[] files = stickerDirectory.listFiles();
							if (files.length > 0) {
								for (File file : files) {
									String path = file.getAbsolutePath();
									categoryPaths.add(path);
								}
							}
						}
					}

					galleryAdapter.stampMode = false;
					// Hands over the list itself, not a copy. Later changes to categoryPaths are
					// seen by the adapter, which is why the notifyChanged call follows.
					galleryAdapter.paths = categoryPaths;
					galleryAdapter.notifyDataSetChanged();
				}
				galleryAdapter.refresh();
			}
		});
	}

	private static final int REQUEST_CODE = 3;

	private static final int MESSAGE_HIDE = 0;

	private static final int MSG_HIDE_HINT = 273;

	private static final int MSG_HIDE_FLASH_COUNTDOWN = 274;
	public static boolean isCapturing;
	String stateTag;
	TextView hintText;
	int renderMode;
	private Timer countdownTimer2;
	private int recordProgress;
	private boolean hasValidOrientation;
	private double azimuthAngle;
	ImageButton transformButton;
	private final float[] gravityValues = new float[3];

	final class HideMainControlsTask extends TimerTask {
		private HideMainControlsTask() {
		}

		HideMainControlsTask(byte arg1) {
			this();
		}

		@Override
		public void run() {
			// TimerTask runs on the timer thread, so the UI change is posted to the main thread.
			// The hideTimerTask check skips work if the timer was cancelled before the post ran.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hideTimerTask != null) {
						CameraPreviewActivity.this.cancelHideTask();
						resetAllControls();
						countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	final class HideRatioControlsTask extends TimerTask {
		private HideRatioControlsTask() {
		}

		HideRatioControlsTask(byte arg1) {
			this();
		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hideTimerTask != null) {
						CameraPreviewActivity.this.cancelHideTask();
						resetAllControls();
						countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1 && REQUEST_CODE == requestCode) {
			int position = filterAdapter.indexOfCategory(data.getStringExtra("apply_filter"));
			if (position != 0) {
				filterAdapter.clearSelection();
				filterAdapter.setSelectedPosition(position);
				filterAdapter.notifyDataSetChanged();
				filterList.scrollToPosition(position);
				// filter names are indexed BUILT_IN_COUNT below their adapter positions
				glRender.setFilter(filterAdapter.getLutName(position - FilterHelper.BUILT_IN_COUNT), filterAdapter.getFilterType(position));
				currentFilterKey = filterAdapter.getLutName(position - FilterHelper.BUILT_IN_COUNT);
				currentFilterType = filterAdapter.getFilterType(position);
				beautyActive = true;
				filterPanel.setVisibility(View.VISIBLE);
				effectPanel.setVisibility(View.INVISIBLE);
				filterButton.setImageResource(R.drawable.selector_filter_slt);
				clearFilterButton.setVisibility(View.VISIBLE);
				// Applying a filter turns HDR off, matching the exclusivity enforced in toggleHdr.
				updateHdrState();
			}
		}
	}

	// utilcode's PermissionUtils cannot be loaded here: its request screen extends androidx's
	// AppCompatActivity, which this support-library app does not ship. The requests go through
	// ActivityCompat, and their answers arrive in onRequestPermissionsResult.
	final void requestCameraPermissions() {
		ActivityCompat.requestPermissions(this, new String[]{
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
	}

	final void requestMicrophonePermission() {
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 103);
	}

	// A permission refused with "don't ask again" no longer shows the system prompt; the dialog
	// then offers the settings screen.
	private void showPermissionDeniedDialog(int message) {
		new android.support.v7.app.AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(message)
				.setNegativeButton(android.R.string.cancel, new CameraPermissionDismissListener())
				.setPositiveButton(android.R.string.ok, new OpenSettingsListener(this))
				.create()
				.show();
	}

	private boolean isDeniedForever(String[] permissions, int[] grantResults) {
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Levels 10 and 15 are TRIM_MEMORY_RUNNING_LOW and TRIM_MEMORY_RUNNING_CRITICAL. Only
		// those two request a collection.
		if (level == 10) {
			System.gc();
		} else if (level == 15) {
			System.gc();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch cancels a pending hint hide and records the time of activity.
		if (hintHandler != null) {
			hintHandler.removeMessages(MSG_HIDE_HINT);
		}
		lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * Cancelling the timer stops new MSG_HIDE_FLASH_COUNTDOWN posts. Removing queued messages also
	 * drops any that were already sent.
	 */
	final void cancelCountdownTimer() {
		if (countdownTimer2 != null) {
			countdownTimer2.cancel();
			countdownTimer2 = null;
		}
		if (flashHandler != null) {
			flashHandler.removeMessages(MSG_HIDE_FLASH_COUNTDOWN);
		}
	}

	final void resetProgressBar() {
		recordProgress = 0;
		if (progressBar != null) {
			// Duration 0 snaps the scale back immediately instead of animating.
			progressBar.animate().scaleX(1.0F).scaleY(1.0F).setDuration(0L).start();
			progressBar.setProgress(0);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	final void hideHintView() {
		if (hintView != null) {
			hintView.setVisibility(View.GONE);
		}
	}

	private int getScreenBrightness() {
		ContentResolver resolver = getApplicationContext()
				.getContentResolver();
		// Returns 0 when the system brightness setting cannot be read.
		int nowBrightnessValue = 0;
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		return nowBrightnessValue;
	}

	private void setScreenBrightness(int brightness) {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Maps the 0..255 system scale to the window's 0..1 range. For example, 128 gives about
		// 0.502.
		float f = brightness / 255.0f;
		layoutParams.screenBrightness = f;
		window.setAttributes(layoutParams);
	}

	public static CameraPreviewActivity getInstance() {
		return instance;
	}

	/**
	 * Smooths the raw accelerometer vector and derives pitch and a 0..360 azimuth. The azimuth is
	 * only updated when the device is held upright enough for it to mean something.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		// we set a simple low-pass filter
		if (event == null) {
			return;
		}

		// Each axis keeps 80% of its previous value and takes 20% of the new sample. For example,
		// old 0 and sample 10 gives 2, then 3.6 on a repeat of 10.
		final float alpha = 0.8f;
		for (int i = 0; i < 3; ++i) {
			gravityValues[i] = gravityValues[i] * alpha + (1 - alpha)
					* event.values[i];
		}

		double ax = gravityValues[0];
		double ay = gravityValues[1];
		double az = gravityValues[2];

		double norm_Sq = ax * ax + ay * ay + az * az;
		double norm = Math.sqrt(norm_Sq);
		// Starts as true so a near-zero vector, where pitch cannot be computed, counts as an
		// invalid orientation.
		boolean bank = true;
		if (norm > 0.00000001) {
			lastPitch = Math.asin(-az / norm) * 180 / Math.PI;
			// Beyond 70 degrees of pitch the phone is close to flat and the atan2 heading swings
			// wildly, so it is discarded.
			bank = (Math.abs(lastPitch) > 70);
		}

		if (bank) {
			hasValidOrientation = false;
		} else {
			hasValidOrientation = true;
			azimuthAngle = Math.atan2(-ax, ay) * 180 / Math.PI;
			// atan2 gives -180..180. Adding 360 to negatives maps the result into 0..360, so -90
			// becomes 270.
			if (azimuthAngle < -0)
				azimuthAngle += 360;
		}

		if (hasValidOrientation) {
			azimuthDegrees = azimuthAngle;
			lastAzimuth = azimuthDegrees;
			// lastAzimuth keeps the unadjusted heading. azimuthDegrees is shifted by the overlay
			// offset and wrapped back into -180..180. For example, 350 with offset 0 becomes -10.
			azimuthDegrees -= cameraOverlay.rotationOffset;
			if (azimuthDegrees < -180)
				azimuthDegrees += 360;
			else if (azimuthDegrees > 180)
				azimuthDegrees -= 360;
		}
	}

	static void initCountryCode(CameraPreviewActivity activity) {
		try {
			String country = Locale.getDefault().getCountry();
			if (country != null) {
				CountryUtil.countryCode = country;
				if (country.equals("CN")) {
					CountryUtil.isChina = true;
				} else {
					CountryUtil.isChina = false;
				}
			} else {
				// A null country falls back to "CN" but leaves isChina unchanged.
				CountryUtil.countryCode = "CN";
			}
			if (CountryUtil.countryCode.equals("RU")) {
				return;
			}
			if (CountryUtil.countryCode.equals("BR")) {
				return;
			}
			if (CountryUtil.countryCode.equals("MX")) {
				return;
			}
			if (CountryUtil.countryCode.equals("ID")) {
				return;
			}
			if (CountryUtil.countryCode.equals("IN")) {
				return;
			}
			if (CountryUtil.countryCode.equals("US")) {
			}
		} catch (Exception e) {
		}
	}

	static void reportCameraApiSupport(CameraPreviewActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The flag defaults to true and is cleared after the first check, so this runs once per
		// install.
		if (prefs.getBoolean("preference_send_support_camera_api_info", true)) {
			activity.isCamera2FullSupported().booleanValue();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("preference_send_support_camera_api_info", false);
			editor.apply();
		}
	}

	/**
	 * The HDR slot is settingValues index 1. Nothing happens while a capture is in progress. On a
	 * device without HDR support a toast is shown instead.
	 */
	static void toggleHdr(CameraPreviewActivity activity) {
		if (!isCapturing && activity.canUseHdr()) {
			if (activity.settingValues.get(1).equals("hdr_off")) {
				// HDR excludes every other preview effect, so vignette, beauty, makeup, collage,
				// sticker, beauty level, render mode and pause are all cleared here.
				activity.hideMorePanel();
				if (activity.isVignetteOn()) {
					activity.disableVignette();
				}
				if (activity.supportsBeautyEffects()) {
					activity.resetFaceliftAndBigEyes();
				}
				if (activity.supportsBeautyEffects()) {
					activity.resetFaceliftAndBigEyes();
				}
				if (activity.collageActive) {
					activity.disableReduction();
				}
				if (activity.recording) {
					activity.resetEffectSelection();
				}
				activity.resetEffects();
				if (activity.beautyLevelActive) {
					activity.selectBeautyLevel(0);
				}
				if (activity.renderMode != 0) {
					activity.renderMode = 0;
				}
				if (activity.isPaused) {
					activity.showControls();
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				// explain HDR the first time it is switched on
				if (prefs.getBoolean("preference_first_use_hdr", true)) {
					View view = View.inflate(activity, R.layout.dialog_tip, null);
					TextView titleView = (TextView) view.findViewById(R.id.tip_title);
					TextView messageView = (TextView) view.findViewById(R.id.tip_msg);
					LinearLayout okLayout = (LinearLayout) view.findViewById(R.id.tip_ok);
					titleView.setText(R.string.hdr_dialog_title);
					messageView.setText(R.string.hdr_dialog_message);
					final Dialog dialog = new Dialog(activity);
					dialog.setContentView(view);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					View divider = dialog.findViewById(activity.getResources()
							.getIdentifier("android:id/titleDivider", null, null));
					if (divider != null) {
						divider.setBackgroundColor(0);
					}
					okLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					try {
						dialog.show();
						WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
						attributes.width = Math.round(DensityUtils.dpToPx(activity, 330.0F));
						// -2 is WRAP_CONTENT and 16 is Gravity.CENTER_VERTICAL.
						attributes.height = -2;
						attributes.gravity = 16;
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setAttributes(attributes);
					} catch (Exception e) {
					}
					// The first-use flag is cleared even if showing the dialog threw, so the tip
					// is offered at most once.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("preference_first_use_hdr", false);
					editor.apply();
				}
				activity.settingValues.set(1, "hdr_on");
				activity.settingsAdapter.notifyDataSetChanged();
				return;
			}
			activity.updateHdrState();
			return;
		}
		if (!isCapturing) {
			try {
				ToastUtil.makeText(activity,
						activity.getResources().getString(R.string.not_support_hdr), 0).show();
			} catch (Exception e) {
			}
			if (activity.cameraEngine != null) {
			}
		}
	}

	/**
	 * The pro slot is settingValues index 2. Entering pro mode forces photo mode and removes
	 * stickers and night mode, then marks night and collage as unusable.
	 */
	static void toggleProMode(final CameraPreviewActivity activity) {
		if (activity.settingValues.get(2).equals("pro_off")) {
			activity.hideMorePanel();
			if (activity.isVideoMode()) {
				activity.toggleVideoRecording();
			}
			if (activity.isPaused) {
				activity.showControls();
			}
			if (activity.colorTemperatureButton.isSelected()) {
				activity.resetColorTemperatureButton();
			}
			if (activity.recording) {
				activity.resetEffectSelection();
			}
			if (activity.settingValues.get(12).equals("night_on")) {
				activity.applyNightScene();
			}
			activity.settingValues.set(12, "night_useless");
			activity.settingValues.set(11, "collage_useless");
			activity.settingsAdapter.notifyDataSetChanged();
			// Filter input stays blocked for 400 ms. The pro controls and the "pro_on" label
			// appear at 300 ms, before filters are re-enabled, because both runnables are posted
			// to the UI thread's decor view.
			activity.isFilterEnabled = false;
			activity.getWindow().getDecorView().postDelayed(new EnterProModeRunnable(activity), 300L);
			activity.getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.isFilterEnabled = true;
				}
			}, 400L);
			return;
		}
		activity.exitProMode();
	}

	static void toggleGrid(CameraPreviewActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the two known values toggle. Any other stored value is written back unchanged.
		String grid = prefs.getString("preference_grid", "preference_grid_none");
		if (grid.equals("preference_grid_none")) {
			grid = "preference_grid_3x3";
		} else if (grid.equals("preference_grid_3x3")) {
			grid = "preference_grid_none";
		}
		editor.putString("preference_grid", grid);
		editor.apply();
		// drop the "preference_" prefix
		activity.settingValues.set(3, grid.substring(11, grid.length()));
		activity.settingsAdapter.notifyDataSetChanged();
	}

	static void toggleTouchShot(CameraPreviewActivity activity) {
		if (activity.settingValues.get(4).equals("touch_off")) {
			activity.settingValues.set(4, "touch_on");
		} else {
			activity.settingValues.set(4, "touch_off");
		}
		activity.settingsAdapter.notifyDataSetChanged();
	}

	static void switchTimer(CameraPreviewActivity activity) {
		FocusRingDrawer.enabled = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		String current = prefs.getString("preference_timer", "0");
		// cycle 0 -> 3 -> 5 -> 10 -> 15 -> 0 seconds
		String next;
		switch (current) {
		case "0":
			next = "3";
			// Cancels any pending hide, so a second tap restarts the full one-second label window.
			activity.dismissHandler.removeMessages(MESSAGE_HIDE);
			break;
		case "3":
			next = "5";
			activity.dismissHandler.removeMessages(MESSAGE_HIDE);
			break;
		case "5":
			next = "10";
			activity.dismissHandler.removeMessages(MESSAGE_HIDE);
			break;
		case "10":
			next = "15";
			activity.dismissHandler.removeMessages(MESSAGE_HIDE);
			break;
		case "15":
			next = "0";
			activity.dismissHandler.removeMessages(MESSAGE_HIDE);
			break;
		// An unrecognised stored value resets to "0" without cancelling an earlier hide message.
		default:
			next = "0";
			break;
		}
		// Switching the timer off while a countdown runs also stops that countdown.
		if (next.equals("0") && activity.isCountdownActive()) {
			activity.cancelCountdown();
		}
		editor.putString("preference_timer", next);
		editor.apply();
		// The label takes the form "timer_<n>s", for example "timer_10s".
		activity.settingValues.set(5, "timer_" + next + "s");
		activity.settingsAdapter.notifyDataSetChanged();
		activity.dismissHandler.sendEmptyMessageDelayed(MESSAGE_HIDE, 1000L);
	}

	static void toggleShutterSound(CameraPreviewActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		// Defaults to off. The label shows the new state, which is the opposite of the stored
		// value, and the stored flag is then flipped to match.
		boolean soundOn = prefs.getBoolean("preference_shutter_sound", false);
		if (soundOn) {
			activity.settingValues.set(6, "sound_off");
		} else {
			activity.settingValues.set(6, "sound_on");
		}
		activity.settingsAdapter.notifyDataSetChanged();
		editor.putBoolean("preference_shutter_sound", !soundOn);
		editor.apply();
	}

	static void toggleVignette(CameraPreviewActivity activity) {
		if (activity.settingValues.get(7).equals("vignette_off")) {
			// Vignette and HDR are mutually exclusive, and toggleHdr clears vignette in the other
			// direction.
			if (activity.isHdrOn()) {
				activity.updateHdrState();
			}
			activity.settingValues.set(7, "vignette_on");
			activity.glRender.setVignette(true);
			if (activity.vignetteSeekBar != null) {
				activity.vignetteSeekBar.setVisibility(View.VISIBLE);
				// The slider is reset to 5 each time the vignette is turned on.
				activity.vignetteSeekBar.setProgress(5);
			}
			activity.settingsAdapter.notifyDataSetChanged();
			activity.hideMorePanel();
			return;
		}
		activity.disableVignette();
	}
    public static float previewOffsetY;
    public static boolean needRestartPreview;
    static boolean isSavingPicture;
    /**
     * This stays true until the first camera switch.
     */
    public static boolean firstCameraOpen = true;
    boolean captureLocked;
    String outputPath;
    public double zoomValue;

    final class ProgressTickTask extends TimerTask {
        private ProgressTickTask() {
        }

        @Override
        public final void run() {
            // This runs on the Timer's background thread and only posts message 274, so the
            // handler does the work on its own thread. The null check covers a handler cleared
            // while the timer still runs.
            if (CameraPreviewActivity.this.flashHandler != null) {
                CameraPreviewActivity.this.flashHandler.sendEmptyMessage(274);
            }
        }
    }

    final class CountdownTickTask extends TimerTask {
        private CountdownTickTask() {
        }

        @Override
        public final void run() {
            // This runs on the Timer's thread and only posts message 273. The null check covers a
            // cleared handler.
            if (CameraPreviewActivity.this.countdownHandler != null) {
                CameraPreviewActivity.this.countdownHandler.sendEmptyMessage(273);
            }
        }
    }

    final class BeautyGuideTask extends TimerTask {
        private BeautyGuideTask() {
        }

        @Override
        public final void run() {
            // TimerTask runs off the UI thread, so the view changes are posted with runOnUiThread.
            CameraPreviewActivity.this.runOnUiThread(new Runnable()  {
                @Override
                public final void run() {
                    // If the guide timer was cleared after this runnable was queued, the null
                    // check turns it into a no-op.
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.resetAllControls();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * This follows the same flow as BeautyGuideTask but ends in onFilterGuideTimeout().
     * StickerGuideTask and EffectGuideTask differ only in their timeout call.
     */
    final class FilterGuideTask extends TimerTask {

        private FilterGuideTask() {
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.resetAllControls();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class StickerGuideTask extends TimerTask {
        private StickerGuideTask() {
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.resetAllControls();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    final class EffectGuideTask extends TimerTask {
        private EffectGuideTask() {
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.resetAllControls();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    // Cycles the tilt-shift state: off -> radial -> linear -> off
    static void toggleTiltShift(CameraPreviewActivity activity) {
        // Slot 8 of effectStates holds the tilt-shift state. Any value other than "tilt_shift_off"
        // or "tilt_shift_on" falls through to the closing branch.
        if (activity.settingValues.get(8).equals("tilt_shift_off")) {
            activity.enableTiltShift();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // The hint toast is shown only on the first use
            if (preferences.getBoolean("preference_first_open_tilt_shift", true)) {
                // A failed toast is swallowed, and the preference below is still cleared, so the
                // hint is not retried.
                try {
                    int screenHeight = ScreenUtils.getScreenHeight();
                    ToastUtil toast = ToastUtil.makeText(activity, "", Toast.LENGTH_SHORT);
                    toast.setView(View.inflate(activity, com.velsarex.camera.R.layout.toast_view, null));
                    toast.setDuration(0);
                    // 80 is Gravity.BOTTOM. The toast sits a quarter of the screen height above
                    // the bottom edge, for example 480 px on a 1920 px screen.
                    toast.setGravity(80, 0, screenHeight / 4);
                    toast.show();
                } catch (Exception e) {
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("preference_first_open_tilt_shift", false);
                editor.apply();
            }
            activity.updateHdrState();
            // Visibility 4 is View.INVISIBLE, so these views keep their layout space.
            activity.effectPanel.setVisibility(View.INVISIBLE);
            activity.filterPanel.setVisibility(View.INVISIBLE);
            activity.clearFilterButton.setVisibility(View.INVISIBLE);
        } else if (activity.settingValues.get(8).equals("tilt_shift_on")) {
            // Radial mode is switched off before linear mode is switched on, so this method never
            // enables both at once.
            activity.cameraEngine.setRoundFocusVisibility(false);
            // The color-temperature flag is only set to true here, never cleared.
            if (activity.isFoodOn()) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putBoolean("preference_color_temperature_tilt_shift", true);
                editor.apply();
            }
            // Linear tilt-shift closes the face effect and reduction. toggleReduction closes
            // tilt-shift in turn, so these modes exclude each other.
            if (activity.recording) {
                activity.resetEffectSelection();
            }
            if (activity.collageActive) {
                activity.disableReduction();
            }
            activity.settingValues.set(8, "tilt_line_shift");
            activity.cameraEngine.setLineFocusVisibility(true);
            CameraPreviewActivity.restoreEffects(activity);
            activity.updateHdrState();
            activity.effectPanel.setVisibility(View.INVISIBLE);
            activity.filterPanel.setVisibility(View.INVISIBLE);
            activity.clearFilterButton.setVisibility(View.INVISIBLE);
        } else {
            activity.disableTiltShift();
            // After closing, the scene adapter is reset only when its selectedIndex is 0.
            if (activity.sceneAdapter != null && activity.sceneAdapter.selectedPosition == 0) {
                activity.sceneAdapter.clearSelection();
            }
        }
        // This runs after every branch so the HDR list reflects the new state.
        activity.settingsAdapter.notifyDataSetChanged();
    }

    static void toggleReduction(CameraPreviewActivity activity) {
        // Slot 9 of effectStates holds the reduction state. Any value other than "reduction_off"
        // is treated as on and closed.
        if (activity.settingValues.get(9).equals("reduction_off")) {
            // reductionOn is set before the exclusions below run.
            activity.collageActive = true;
            activity.hideMorePanel();
            if (activity.recording) {
                activity.resetEffectSelection();
            }
            // Both tilt-shift modes are closed with the same call.
            if (activity.isTiltShiftOn()) {
                activity.disableTiltShift();
            }
            if (activity.isTiltLineShift()) {
                activity.disableTiltShift();
            }
            activity.settingValues.set(9, "reduction_on");
            activity.glRender.addFilter(new CompositeFilter(CameraApplication.getInstance()));
            CameraPreviewActivity.restoreEffects(activity);
            if (activity.stickerButton != null) {
                activity.stickerButton.setVisibility(View.INVISIBLE);
            }
            activity.updateHdrState();
            activity.effectPanel.setVisibility(View.INVISIBLE);
        } else {
            activity.disableReduction();
        }
        activity.settingsAdapter.notifyDataSetChanged();
    }

    static void exitReductionMode(CameraPreviewActivity activity) {
        // The exit is ignored while recording or while a picture is being saved.
        if (!activity.filterVisible && !isSavingPicture) {
            activity.hideMorePanel();
            activity.disableReduction();
            activity.applyCollageLayout(true);
        }
    }

    static void showEffectList(CameraPreviewActivity activity) {
        activity.stickerList.setVisibility(View.VISIBLE);
        activity.beautyList.setVisibility(View.VISIBLE);
        activity.beautyList.setAdapter(activity.effectAdapter);
        activity.filterList.setVisibility(View.INVISIBLE);
        activity.findViewById(com.velsarex.camera.R.id.effect_top_divider).setVisibility(View.VISIBLE);
        activity.findViewById(com.velsarex.camera.R.id.effect_bottom_divider).setVisibility(View.VISIBLE);
        activity.cameraOverlay.showEffectMode();
        activity.updateHdrState();
        try {
            // When stickerAnimation is set, only it is stopped and the button's drawable is left
            // alone.
            if (activity.animationDrawable != null) {
                activity.animationDrawable.stop();
                return;
            }
            if (activity.stickerButton != null) {
                ((AnimationDrawable) activity.stickerButton.getDrawable()).stop();
            }
        } catch (Exception e) {
        }
    }

    // Fills the sticker panel for the last selected sticker tab
    static void showStickerTab(CameraPreviewActivity activity) {
        // Any exception in a branch is swallowed here. The panel keeps whatever visibility changes
        // had already run.
        try {
            // Tab 1 is used when no tab has been stored. A tab outside 0 to 10 changes no list and
            // only reaches setSelectedTab and onTabChanged.
            int tab = PreferenceManager.getDefaultSharedPreferences(activity).getInt("sticker_tab_click_index", 1);
            activity.effectDownloader.setSelectedTab(tab);
            // After tabs 8 to 10 run, galleryAdapter.paths is this same list object. Clearing it
            // here also empties the adapter's paths until a branch refills them.
            activity.categoryPaths.clear();
            // One counter serves every branch. Only one branch runs per call, so each selection
            // search starts at 0.
            int i = 0;
            if (tab == 0) {
                activity.downloadNames.clear();
                // "delete" is always entry 0, so local sticker files start at index 1 and the
                // selection index counts it.
                activity.downloadNames.add("delete");
                File dir = new File(EffectPaths.getStickerDir());
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files.length > 0) {
                        for (int j = 0; j < files.length; j++) {
                            activity.downloadNames.add(files[j].getName());
                        }
                    }
                }
                // Pad the list with empty slots up to 20 items
                if (activity.downloadNames.size() < 20) {
                    int missing = 20 - activity.downloadNames.size();
                    for (int j = 0; j < missing; j++) {
                        activity.downloadNames.add("null");
                    }
                }
                activity.downloadAdapter.setEffectNames(activity.downloadNames);
                activity.settingsScroll.setVisibility(View.VISIBLE);
                activity.stickerList.setVisibility(View.GONE);
                activity.beautyList.setVisibility(View.VISIBLE);
                activity.filterList.setVisibility(View.INVISIBLE);
                activity.emojiList.setVisibility(View.INVISIBLE);
                activity.bottomList.setVisibility(View.VISIBLE);
                activity.beautyList.setAdapter(activity.downloadAdapter);
                if (activity.recording) {
                    try {
                        for (; i < activity.downloadNames.size(); i++) {
                            // Matching is by substring. The first entry containing
                            // currentSticker.name wins.
                            if (activity.currentPackage != null
                                    && activity.downloadNames.get(i).contains(activity.currentPackage.id)) {
                                activity.downloadAdapter.setSelectedIndex(i);
                                // Each selection return in this method also skips
                                // galleryAdapter.refresh() at the end. That call runs only
                                // when a branch finishes without returning.
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (tab == 1) {
                activity.settingsScroll.setVisibility(View.VISIBLE);
                activity.stickerList.setVisibility(View.VISIBLE);
                activity.beautyList.setVisibility(View.VISIBLE);
                activity.filterList.setVisibility(View.INVISIBLE);
                activity.emojiList.setVisibility(View.INVISIBLE);
                activity.bottomList.setVisibility(View.VISIBLE);
                activity.beautyList.setAdapter(activity.effectAdapter);
            } else if (tab == 2) {
                activity.settingsScroll.setVisibility(View.VISIBLE);
                activity.stickerList.setVisibility(View.GONE);
                activity.beautyList.setVisibility(View.VISIBLE);
                activity.filterList.setVisibility(View.INVISIBLE);
                activity.emojiList.setVisibility(View.INVISIBLE);
                activity.bottomList.setVisibility(View.VISIBLE);
                activity.beautyList.setAdapter(activity.newEffectAdapter);
                // The catalog data is set only when all four new-sticker lists hold exactly newCount
                // entries. Otherwise the adapter is attached with whatever data it already held.
                if (StickerSync.newCnUrls.size() == StickerSync.newCount
                        && StickerSync.newUsUrls.size() == StickerSync.newCount
                        && StickerSync.newCnThumbnails.size() == StickerSync.newCount
                        && StickerSync.newUsThumbnails.size() == StickerSync.newCount) {
                    activity.newEffectAdapter.setEffectData(StickerSync.newCnUrls, StickerSync.newUsUrls,
                            StickerSync.newCnThumbnails, StickerSync.newUsThumbnails);
                    if (activity.recording) {
                        try {
                            for (; i < StickerSync.newCnUrls.size(); i++) {
                                String name = UrlUtil.getFileName(StickerSync.newCnUrls.get(i));
                                if (name != null && activity.currentPackage != null
                                        && name.contains(activity.currentPackage.id)) {
                                    activity.newEffectAdapter.setSelectedPosition(i);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (tab == 3) {
                activity.settingsScroll.setVisibility(View.VISIBLE);
                activity.stickerList.setVisibility(View.GONE);
                activity.beautyList.setVisibility(View.VISIBLE);
                activity.filterList.setVisibility(View.INVISIBLE);
                activity.emojiList.setVisibility(View.INVISIBLE);
                activity.bottomList.setVisibility(View.VISIBLE);
                activity.beautyList.setAdapter(activity.effectGroupAdapter);
                // This uses the same size rule as the face tab, over two lists. The prop, scene
                // and frame tabs below follow it too.
                if (StickerSync.summerCnUrls.size() == StickerSync.summerCount
                        && StickerSync.summerUsUrls.size() == StickerSync.summerCount) {
                    activity.effectGroupAdapter.setUrls(StickerSync.summerCnUrls, StickerSync.summerUsUrls);
                    if (activity.recording) {
                        try {
                            for (; i < StickerSync.summerCnUrls.size(); i++) {
                                String name = UrlUtil.getFileName(StickerSync.summerCnUrls.get(i));
                                if (name != null && activity.currentPackage != null
                                        && name.contains(activity.currentPackage.id)) {
                                    activity.effectGroupAdapter.setSelection(i);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (tab == 4) {
                activity.settingsScroll.setVisibility(View.VISIBLE);
                activity.stickerList.setVisibility(View.GONE);
                activity.beautyList.setVisibility(View.VISIBLE);
                activity.filterList.setVisibility(View.INVISIBLE);
                activity.emojiList.setVisibility(View.INVISIBLE);
                activity.bottomList.setVisibility(View.VISIBLE);
                activity.beautyList.setAdapter(activity.glassesAdapter);
                if (StickerSync.glassesCnUrls.size() == StickerSync.glassesCount
                        && StickerSync.glassesUsUrls.size() == StickerSync.glassesCount) {
                    activity.glassesAdapter.updateUrls(StickerSync.glassesCnUrls, StickerSync.glassesUsUrls);
                    if (activity.recording) {
                        try {
                            for (; i < StickerSync.glassesCnUrls.size(); i++) {
                                String name = UrlUtil.getFileName(StickerSync.glassesCnUrls.get(i));
                                if (name != null && activity.currentPackage != null
                                        && name.contains(activity.currentPackage.id)) {
                                    activity.glassesAdapter.setSelectedPosition(i);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (tab == 5) {
                activity.settingsScroll.setVisibility(View.VISIBLE);
                activity.stickerList.setVisibility(View.GONE);
                activity.beautyList.setVisibility(View.VISIBLE);
                activity.filterList.setVisibility(View.INVISIBLE);
                activity.emojiList.setVisibility(View.INVISIBLE);
                activity.bottomList.setVisibility(View.VISIBLE);
                activity.beautyList.setAdapter(activity.sceneAdapter);
                if (StickerSync.scenesCnUrls.size() == StickerSync.scenesCount
                        && StickerSync.scenesUsUrls.size() == StickerSync.scenesCount) {
                    activity.sceneAdapter.updateUrls(StickerSync.scenesCnUrls, StickerSync.scenesUsUrls);
                    if (activity.recording) {
                        try {
                            for (; i < StickerSync.scenesCnUrls.size(); i++) {
                                String name = UrlUtil.getFileName(StickerSync.scenesCnUrls.get(i));
                                if (name != null && activity.currentPackage != null
                                        && name.contains(activity.currentPackage.id)) {
                                    // Scene catalog entry i is selected at adapter position i + 1,
                                    // while every other tab uses i directly. Position 0 is never
                                    // chosen here, and toggleTiltShift treats a selectedIndex of 0
                                    // as a separate case.
                                    activity.sceneAdapter.setSelectedPosition(i + 1);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (tab == 6) {
                activity.settingsScroll.setVisibility(View.VISIBLE);
                activity.stickerList.setVisibility(View.GONE);
                activity.beautyList.setVisibility(View.VISIBLE);
                activity.filterList.setVisibility(View.INVISIBLE);
                activity.emojiList.setVisibility(View.INVISIBLE);
                activity.bottomList.setVisibility(View.VISIBLE);
                activity.beautyList.setAdapter(activity.frameAdapter);
                if (StickerSync.framesCnUrls.size() == StickerSync.framesCount
                        && StickerSync.framesUsUrls.size() == StickerSync.framesCount) {
                    activity.frameAdapter.updateUrls(StickerSync.framesCnUrls, StickerSync.framesUsUrls);
                    if (activity.recording) {
                        try {
                            for (; i < StickerSync.framesCnUrls.size(); i++) {
                                String name = UrlUtil.getFileName(StickerSync.framesCnUrls.get(i));
                                if (name != null && activity.currentPackage != null
                                        && name.contains(activity.currentPackage.id)) {
                                    activity.frameAdapter.setSelectedPosition(i);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (tab == 7) {
                // Tab 7 switches the adapter to the bundled stamps without replacing its paths.
                activity.galleryAdapter.stampMode = true;
                activity.galleryAdapter.notifyDataSetChanged();
                activity.emojiList.setVisibility(View.VISIBLE);
                activity.settingsScroll.setVisibility(View.INVISIBLE);
                activity.stickerList.setVisibility(View.INVISIBLE);
                activity.beautyList.setVisibility(View.INVISIBLE);
            } else if (tab == 8) {
                activity.emojiList.setVisibility(View.VISIBLE);
                activity.settingsScroll.setVisibility(View.INVISIBLE);
                activity.stickerList.setVisibility(View.INVISIBLE);
                activity.beautyList.setVisibility(View.INVISIBLE);
                // Tabs 8, 9 and 10 list the "wave", "emojis" and "other" folders under the
                // resource directory. Entries keep the order listFiles returns, which File does
                // not guarantee.
                activity.stickerDirectory = new File(EffectPaths.getStickerDir() + File.separator + "wave");
                if (activity.stickerDirectory != null && activity.stickerDirectory.exists() && activity.stickerDirectory.isDirectory()) {
                    File[] files = activity.stickerDirectory.listFiles();
                    if (files.length > 0) {
                        for (File file : files) {
                            String absolutePath = file.getAbsolutePath();
                            activity.categoryPaths.add(absolutePath);
                        }
                    }
                }
                activity.galleryAdapter.stampMode = false;
                activity.galleryAdapter.paths = activity.categoryPaths;
                activity.galleryAdapter.notifyDataSetChanged();
            } else if (tab == 9) {
                activity.emojiList.setVisibility(View.VISIBLE);
                activity.settingsScroll.setVisibility(View.INVISIBLE);
                activity.stickerList.setVisibility(View.INVISIBLE);
                activity.beautyList.setVisibility(View.INVISIBLE);
                activity.stickerDirectory = new File(EffectPaths.getStickerDir() + File.separator + "emojis");
                if (activity.stickerDirectory != null && activity.stickerDirectory.exists() && activity.stickerDirectory.isDirectory()) {
                    File[] files = activity.stickerDirectory.listFiles();
                    if (files.length > 0) {
                        for (File file : files) {
                            String absolutePath = file.getAbsolutePath();
                            activity.categoryPaths.add(absolutePath);
                        }
                    }
                }
                activity.galleryAdapter.stampMode = false;
                activity.galleryAdapter.paths = activity.categoryPaths;
                activity.galleryAdapter.notifyDataSetChanged();
            } else if (tab == 10) {
                activity.emojiList.setVisibility(View.VISIBLE);
                activity.settingsScroll.setVisibility(View.INVISIBLE);
                activity.stickerList.setVisibility(View.INVISIBLE);
                activity.beautyList.setVisibility(View.INVISIBLE);
                activity.stickerDirectory = new File(EffectPaths.getStickerDir() + File.separator + "other");
                if (activity.stickerDirectory != null && activity.stickerDirectory.exists() && activity.stickerDirectory.isDirectory()) {
                    File[] files = activity.stickerDirectory.listFiles();
                    if (files.length > 0) {
                        for (File file : files) {
                            String absolutePath = file.getAbsolutePath();
                            activity.categoryPaths.add(absolutePath);
                        }
                    }
                }
                activity.galleryAdapter.stampMode = false;
                activity.galleryAdapter.paths = activity.categoryPaths;
                activity.galleryAdapter.notifyDataSetChanged();
            }
            activity.galleryAdapter.refresh();
        } catch (Exception e) {
        }
    }

    static void switchCamera(CameraPreviewActivity activity, int facing) {
        // Rapid repeated taps are dropped by the fast-click check, and then no part of the switch
        // runs.
        if (!TextureUtils.isFeatureSupported(String.valueOf(CameraApplication.lastClickTime))) {
            // This field is static, so it stays false for later activity instances in the same
            // process.
            firstCameraOpen = false;
            CameraPreviewActivity.cancelAnimators(activity);
            if (activity.beautyActive) {
                CameraPreviewActivity.restoreEffects(activity);
            }
            activity.hideExposureControls();
            // Flash and timer are turned off before the camera changes.
            if (activity.exposureButton.isSelected()) {
                activity.resetExposureControls();
            }
            if (activity.cameraSwitchButton.isSelected()) {
                activity.hideCollageBackground();
            }
            // glRender.switchCamera runs last, so isFrontCamera still describes the camera being
            // left.
            if (activity.glRender.isFrontCamera) {
                // Leaving the front camera with the first listed effect parks that effect in
                // savedEffect and applies a passthrough effect. Leaving the rear camera reapplies
                // savedEffect, which this method never clears.
                if (activity.activeEffect != null && activity.activeEffect == EffectLists.effects.get(0)) {
                    activity.lastEffectItem = activity.activeEffect;
                    activity.applyEffect(new EffectLists.EffectItem("none", -1, "none", "passthrough"));
                }
                // Leaving the front camera always resets the front-flash preference to off.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("preference_front_flash", "front_flash_off").apply();
            } else if (activity.lastEffectItem != null) {
                activity.applyEffect(activity.lastEffectItem);
            }
            // frontCameraSelected flips on every switch and is not read back from glRender. It
            // only matches the real camera if every switch goes through here.
            if (!activity.frontCameraSelected) {
                activity.frontCameraSelected = true;
                if (activity.switchCameraButton != null) {
                    activity.switchCameraButton.setImageResource(com.velsarex.camera.R.drawable.ic_switch_camera_sel);
                }
            } else {
                activity.frontCameraSelected = false;
                if (activity.switchCameraButton != null) {
                    activity.switchCameraButton.setImageResource(com.velsarex.camera.R.drawable.ic_switch_camera);
                }
            }
            activity.resetCameraFacing();
            if (activity.isMoreSelected()) {
                activity.hideMorePanel();
            }
            activity.switchCameraButton.setSelected(!activity.switchCameraButton.isSelected());
            // facing is handed to the callback and not used directly in this method.
            activity.glRender.switchCamera(new SwitchCameraRunnable(activity, facing));
        }
    }

    static void showExposureControl(CameraPreviewActivity activity) {
        CameraPreview.CameraCapabilities params = activity.cameraEngine.camera.getCapabilities();
        if (activity.isFocusLocked) {
            activity.resetAllControls();
            activity.isFocusLocked = false;
        }
        if (activity.isMoreSelected()) {
            activity.hideMorePanel();
        }
        // The exposure control hides itself again after 4.5 seconds.
        activity.showExposureControlsFor(4500L);
        if (params != null) {
            // With no saved value, the default is half the exposure span, floored by integer
            // division. For example, min -12 and max 12 give 12, and a span of 7 gives 3.
            int progress = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getInt("rear_camera_exposure", (params.maxExposure - params.minExposure) / 2);
            activity.exposureSeekBar.setProgress(progress);
        }
    }

    static void enableFrontExposure(CameraPreviewActivity activity) {
        CameraPreview.CameraCapabilities params = activity.cameraEngine.camera.getCapabilities();
        if (params != null) {
            SeekBar bar = activity.exposureSeekBar;
            // Center the seek bar between the minimum and maximum exposure
            bar.setProgress(-params.minExposure + (int) Math.ceil(params.maxExposure / 2.0));
            // The stored front exposure is reset to 0 while the seek bar is set to the computed
            // position.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("front_camera_exposure", 0).apply();
        } else {
            // Without camera parameters an error toast is shown. The flash and exposure controls
            // below are shown either way.
            try {
                ToastUtil.makeText(activity, activity.getResources().getString(com.velsarex.camera.R.string.error),
                        0).show();
            } catch (Exception e) {
            }
        }
        activity.exposureButton.setSelected(true);
        activity.exposureButton.setImageResource(com.velsarex.camera.R.drawable.ic_led_on);
        activity.exposureSeekBar.setVisibility(View.VISIBLE);
        activity.cameraSwitchButton.setVisibility(View.INVISIBLE);
        activity.exposureMinIcon.setVisibility(View.VISIBLE);
        activity.exposureLessView.setVisibility(View.VISIBLE);
    }
	/**
	 * Counts visits to the production viewer and is stored under
	 * "enter_production_activity_count".
	 */
	static int productionEnterCount;

	int filterLevel = 1;

	// Shows the 4K and square 1440 size options only where the device supports them
	static void updateVideoSizeOptionVisibility(CameraPreviewActivity activity) {
		// Before the camera is ready the layouts keep their current visibility.
		if (cameraReady) {
			// The front camera never shows the 4K row. Only the square row depends on the device
			// flag.
			if (activity.glRender.isFrontCamera) {
				activity.rightBar.setVisibility(View.GONE);
				if (PreferenceManager.getDefaultSharedPreferences(activity)
						.getBoolean("is_support_preview_square_1440", false)) {
					activity.squareSizeLayout.setVisibility(View.VISIBLE);
					return;
				}
				activity.squareSizeLayout.setVisibility(View.GONE);
				return;
			}
			if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_support_4k_record", false)) {
				activity.rightBar.setVisibility(View.VISIBLE);
			} else {
				activity.rightBar.setVisibility(View.GONE);
			}
			if (PreferenceManager.getDefaultSharedPreferences(activity)
					.getBoolean("is_support_preview_square_1440", false)) {
				activity.squareSizeLayout.setVisibility(View.VISIBLE);
				return;
			}
			activity.squareSizeLayout.setVisibility(View.GONE);
		}
	}

	static void showMorePanel(CameraPreviewActivity activity) {
		// Other panels are closed first so only the more panel is open.
		activity.hideCollageBackground();
		// Quick settings are hidden while an overlay is active, or when setting 12 holds
		// "night_on".
		if (activity.isProMode() || activity.isFoodOn()
				|| activity.settingValues.get(12).equals("night_on")) {
			activity.bottomBar2.setVisibility(View.GONE);
		}
		// A paused preview is resumed so the panel opens over a live preview.
		if (activity.isPaused) {
			activity.showControls();
		}
		((FrameLayout) activity.findViewById(R.id.rl_more)).setVisibility(View.VISIBLE);
		activity.moreButton.setSelected(true);
		activity.moreButton.setImageResource(R.drawable.ic_more_slt);
	}

	// Highlights the video size stored for the current camera; the default depends on the device memory
	static void updateVideoSizeIcons(CameraPreviewActivity activity) {
		// Nothing is updated until the camera is ready, because glRender.isFrontCamera picks the
		// preference key.
		if (cameraReady) {
			if (activity.glRender.isFrontCamera) {
				String videoSize;
				// With 1024 MB or less the stored front size defaults to VGA, and above that to
				// HD.
				if (CameraApplication.getStartTime() <= 1024L) {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("front_camera_video_size", "video_size_vga");
				} else {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("front_camera_video_size", "video_size_hd");
				}
				// A null size falls through to the VGA highlight. A value that matches none of the
				// names returns and leaves every icon unchanged.
				if (videoSize != null) {
					if (videoSize.equals("video_size_fhd")) {
						// Only one size is highlighted at a time: it gets the _sel icon and yellow
						// text, and all the others go back to white.
						activity.shutterButton.setImageResource(R.drawable.ic_video_fhd);
						activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
						activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
						activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
						activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
						activity.fhdSizeText.setTextColor(Color.YELLOW);
						activity.squareSizeText.setTextColor(Color.WHITE);
						activity.hdSizeText.setTextColor(Color.WHITE);
						activity.vgaSizeText.setTextColor(Color.WHITE);
						return;
					}
					if (videoSize.equals("video_size_1_1")) {
						activity.shutterButton.setImageResource(R.drawable.ic_video_1_1);
						activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
						activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
						activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
						activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
						activity.fhdSizeText.setTextColor(Color.WHITE);
						activity.squareSizeText.setTextColor(Color.YELLOW);
						activity.hdSizeText.setTextColor(Color.WHITE);
						activity.vgaSizeText.setTextColor(Color.WHITE);
						return;
					}
					if (videoSize.equals("video_size_hd")) {
						activity.shutterButton.setImageResource(R.drawable.ic_video_hd);
						activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
						activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
						activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
						activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
						activity.fhdSizeText.setTextColor(Color.WHITE);
						activity.squareSizeText.setTextColor(Color.WHITE);
						activity.hdSizeText.setTextColor(Color.YELLOW);
						activity.vgaSizeText.setTextColor(Color.WHITE);
						return;
					}
					if (!videoSize.equals("video_size_vga")) {
						return;
					}
				}
				// The front camera has no UHD entry, so the UHD icon and text are left as they
				// are. updateVideoSizeOptionVisibility keeps that row hidden for the front camera.
				activity.shutterButton.setImageResource(R.drawable.ic_video_vga);
				activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
				activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
				activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
				activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
				activity.fhdSizeText.setTextColor(Color.WHITE);
				activity.squareSizeText.setTextColor(Color.WHITE);
				activity.hdSizeText.setTextColor(Color.WHITE);
				activity.vgaSizeText.setTextColor(Color.YELLOW);
				return;
			}
			String videoSize;
			// Rear defaults by memory: 1024 MB or less gives VGA, up to 2048 MB gives HD, and more
			// gives FHD.
			if (CameraApplication.getStartTime() <= 1024L) {
				videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
						.getString("rear_camera_video_size", "video_size_vga");
			} else if (CameraApplication.getStartTime() > 1024L && CameraApplication.getStartTime() <= 2048L) {
				videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
						.getString("rear_camera_video_size", "video_size_hd");
			} else {
				videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
						.getString("rear_camera_video_size", "video_size_fhd");
			}
			if (videoSize != null) {
				if (videoSize.equals("video_size_uhd")) {
					activity.shutterButton.setImageResource(R.drawable.ic_video_uhd);
					activity.iconOne.setImageResource(R.drawable.ic_video_item_uhd_sel);
					activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
					activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
					activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
					activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
					activity.labelOne.setTextColor(Color.YELLOW);
					activity.fhdSizeText.setTextColor(Color.WHITE);
					activity.squareSizeText.setTextColor(Color.WHITE);
					activity.hdSizeText.setTextColor(Color.WHITE);
					activity.vgaSizeText.setTextColor(Color.WHITE);
					return;
				}
				if (videoSize.equals("video_size_fhd")) {
					activity.shutterButton.setImageResource(R.drawable.ic_video_fhd);
					activity.iconOne.setImageResource(R.drawable.ic_video_item_uhd);
					activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
					activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
					activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
					activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
					activity.labelOne.setTextColor(Color.WHITE);
					activity.fhdSizeText.setTextColor(Color.YELLOW);
					activity.squareSizeText.setTextColor(Color.WHITE);
					activity.hdSizeText.setTextColor(Color.WHITE);
					activity.vgaSizeText.setTextColor(Color.WHITE);
					return;
				}
				if (videoSize.equals("video_size_1_1")) {
					activity.shutterButton.setImageResource(R.drawable.ic_video_1_1);
					activity.iconOne.setImageResource(R.drawable.ic_video_item_uhd);
					activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
					activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
					activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
					activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
					activity.labelOne.setTextColor(Color.WHITE);
					activity.fhdSizeText.setTextColor(Color.WHITE);
					activity.squareSizeText.setTextColor(Color.YELLOW);
					activity.hdSizeText.setTextColor(Color.WHITE);
					activity.vgaSizeText.setTextColor(Color.WHITE);
					return;
				}
				if (videoSize.equals("video_size_hd")) {
					activity.shutterButton.setImageResource(R.drawable.ic_video_hd);
					activity.iconOne.setImageResource(R.drawable.ic_video_item_uhd);
					activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
					activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
					activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
					activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
					activity.labelOne.setTextColor(Color.WHITE);
					activity.fhdSizeText.setTextColor(Color.WHITE);
					activity.squareSizeText.setTextColor(Color.WHITE);
					activity.hdSizeText.setTextColor(Color.YELLOW);
					activity.vgaSizeText.setTextColor(Color.WHITE);
					return;
				}
				if (!videoSize.equals("video_size_vga")) {
					return;
				}
			}
			activity.shutterButton.setImageResource(R.drawable.ic_video_vga);
			activity.iconOne.setImageResource(R.drawable.ic_video_item_uhd);
			activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
			activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
			activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
			activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
			activity.labelOne.setTextColor(Color.WHITE);
			activity.fhdSizeText.setTextColor(Color.WHITE);
			activity.squareSizeText.setTextColor(Color.WHITE);
			activity.hdSizeText.setTextColor(Color.WHITE);
			activity.vgaSizeText.setTextColor(Color.YELLOW);
		}
	}

	// True when the aspect of the picture resolution differs from the aspect of the selected video size
	static boolean isVideoAspectMismatch(CameraPreviewActivity activity) {
		if (activity.glRender != null) {
			boolean isFront = activity.glRender.isFrontCamera;
			// The start values matter: the "video_size_fhd" branch changes only the height and
			// keeps width 1920, and the "video_size_hd" branch changes only the width and keeps
			// height 720.
			int height = 720;
			int width = 1920;
			if (isFront) {
				String resolution = PreferenceManager.getDefaultSharedPreferences(activity)
						.getString("front_camera_resolution", " ");
				// A stored value of " " is the preference default, meaning nothing has been
				// chosen, and it is read as "fs".
				String aspect = resolution.equals(" ") ? "fs" : parseAspectRatio(resolution);
				String videoSize;
				// These memory tiers and default sizes must stay the same as in
				// updateVideoSizeIcons, or the highlighted size and this check will disagree.
				if (CameraApplication.getStartTime() <= 1024L) {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("front_camera_video_size", "video_size_vga");
				} else {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("front_camera_video_size", "video_size_hd");
				}
				if (videoSize != null) {
					if (videoSize.equals("video_size_fhd")) {
						height = 1080;
					} else if (videoSize.equals("video_size_1_1")) {
						height = 1440;
						width = 1440;
					} else if (videoSize.equals("video_size_hd")) {
						width = 1280;
					} else if (!videoSize.equals("video_size_vga")) {
						// An unrecognised size gives 0/0, which is NaN. Neither tolerance test
						// passes, so that size counts as "fs".
						height = 0;
						width = 0;
					} else {
						height = 480;
						width = 640;
					}
				} else {
					height = 480;
					width = 640;
				}
				double widthValue = width;
				double heightValue = height;
				double ratio = widthValue / heightValue;
				// The tolerance 0.05 sorts each size into an aspect. 640x480 gives 1.333 and
				// counts as "4x3", 1440x1440 gives 1.0 and counts as "1x1", and 1280x720,
				// 1920x1080 and 3840x2160 all give about 1.778 and count as "fs".
				// 1.3333333730697632 is 4/3 as a float.
				if (!aspect.equals(Math.abs(ratio - 1.0) < 0.05 ? "1x1"
						: Math.abs(ratio - 1.3333333730697632) < 0.05 ? "4x3" : "fs")) {
					return true;
				}
			} else {
				// The rear camera adds "video_size_uhd", 3840x2160, which the front camera never
				// offers.
				String resolution = PreferenceManager.getDefaultSharedPreferences(activity)
						.getString("rear_camera_resolution", " ");
				String aspect = resolution.equals(" ") ? "fs" : parseAspectRatio(resolution);
				String videoSize;
				if (CameraApplication.getStartTime() <= 1024L) {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("rear_camera_video_size", "video_size_vga");
				} else if (CameraApplication.getStartTime() > 1024L && CameraApplication.getStartTime() <= 2048L) {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("rear_camera_video_size", "video_size_hd");
				} else {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("rear_camera_video_size", "video_size_fhd");
				}
				int rearHeight;
				int rearWidth;
				if (videoSize != null) {
					if (videoSize.equals("video_size_uhd")) {
						rearHeight = 2160;
						rearWidth = 3840;
					} else if (videoSize.equals("video_size_fhd")) {
						rearHeight = 1080;
						rearWidth = 1920;
					} else if (videoSize.equals("video_size_1_1")) {
						rearHeight = 1440;
						rearWidth = 1440;
					} else if (videoSize.equals("video_size_hd")) {
						rearHeight = 720;
						rearWidth = 1280;
					} else if (!videoSize.equals("video_size_vga")) {
						rearHeight = 0;
						rearWidth = 0;
					} else {
						rearHeight = 480;
						rearWidth = 640;
					}
				} else {
					rearHeight = 480;
					rearWidth = 640;
				}
				double widthValue = rearWidth;
				double heightValue = rearHeight;
				double ratio = widthValue / heightValue;
				if (!aspect.equals(Math.abs(ratio - 1.0) < 0.05 ? "1x1"
						: Math.abs(ratio - 1.3333333730697632) < 0.05 ? "4x3" : "fs")) {
					return true;
				}
			}
		}
		return false;
	}

	// Opens the production viewer with all non-empty images and videos, or the empty production screen
	static void openProductionGallery(CameraPreviewActivity activity) {
		activity.hideMorePanel();
		activity.hideCollageBackground();
		try {
			// A busy state returns from the whole method, so the paused-state cleanup at the end
			// is also skipped. The popups and menus have already been reset by then.
			if (TextureUtils.isFeatureSupported(String.valueOf(CameraApplication.busyState))) {
				return;
			}
			activity.pendingItems.clear();
			ArrayList<Image> list = new ArrayList<>();
			Cursor cursor = activity.getApplicationContext().getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_size", "date_added"},
					null, null, "date_added DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
					// Images are listed only when their stored size is above zero. Videos further
					// down are listed only when their duration is above zero.
					if (cursor.getLong(cursor.getColumnIndex("_size")) > 0L) {
						list.add(new Image(path, dateAdded, null, 0L));
					}
				}
				cursor.close();
			}
			Cursor videoCursor = activity.getApplicationContext().getContentResolver()
					.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "duration", "date_added"},
					null, null, "date_added DESC");
			if (videoCursor != null) {
				while (videoCursor.moveToNext()) {
					String path = videoCursor.getString(videoCursor.getColumnIndex("_data"));
					long dateAdded = videoCursor.getLong(videoCursor.getColumnIndex("date_added"));
					if (videoCursor.getLong(videoCursor.getColumnIndex("duration")) > 0L) {
						// The list holds all images newest first, followed by all videos newest
						// first. The two are not merged by date, so position 0 is always the
						// newest image when one exists.
						list.add(new Image(path, dateAdded, null, 0L));
					}
				}
				videoCursor.close();
			}
			new Image();
			for (Image image : list) {
				String path = image.path;
				// Rows with a null path are dropped here, so an empty result opens the empty
				// production screen rather than the viewer.
				if (path != null) {
					activity.pendingItems.add(path);
				}
			}
			if (activity.pendingItems != null && activity.pendingItems.size() > 0) {
				try {
					// The counter is raised and persisted only when the viewer actually opens with
					// at least one path.
					productionEnterCount++;
					PreferenceManager.getDefaultSharedPreferences(activity).edit()
							.putInt("enter_production_activity_count", productionEnterCount).apply();
					ImageStore.saveImages(activity.pendingItems);
					Intent intent = new Intent(activity, ShowProductionImageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("select_image_from_where", "select_image_from_main");
					intent.putExtra("select_position", 0);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_in, 0);
				} catch (Exception e) {
					ToastUtil.makeText(activity, "Internal error, please reopen the app", Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					Intent intent = new Intent(activity, ImageProductionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_in, 0);
				} catch (Exception e) {
					ToastUtil.makeText(activity, "Internal error, please reopen the app", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (SQLiteException e) {
			try {
				Intent intent = new Intent(activity, ImageProductionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_in, 0);
			} catch (Exception e2) {
				ToastUtil.makeText(activity, "Internal error, please reopen the app", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			try {
				Intent intent = new Intent(activity, ImageProductionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_in, 0);
			} catch (Exception e2) {
				ToastUtil.makeText(activity, "Internal error, please reopen the app", Toast.LENGTH_SHORT).show();
			}
		}
		// Leaving while paused cancels the record timer and hides the avatar.
		if (activity.isPaused) {
			if (activity.recordTimerTask != null) {
				activity.recordTimerTask.cancel();
				activity.recordTimerTask = null;
			}
			if (activity.avatarImage != null) {
				activity.avatarImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Remembers the current filter and switches the preview to the unfiltered pass-through effect
	static void resetToOriginalFilter(CameraPreviewActivity activity) {
		// The current filter is saved before the switch to NONE, so it can be put back after the
		// original view.
		activity.currentFilter = activity.glRender.filterType;
		activity.glRender.setFilterType(FilterType.NONE);
		activity.glRender.setToneLevel(0);
		activity.glRender.setBeautyMode(activity, 0);
		EffectItem item = new EffectItem("none", -1, "none",
				"passthrough");
		EffectFilter filter = createEffect(item.type, EffectPaths.getLocalEffectDir() + "/" + item.key);
		filter.setStateListener(activity);
		// Without a beauty panel the pass-through filter is created but never attached to the
		// render output.
		if (activity.cameraInfo != null) {
			activity.currentEffect = filter;
			activity.cameraInfo.setEffect(activity.currentEffect);
		}
		// The filter level is capped at 5 before the selector shows it.
		if (activity.filterLevel > 5) {
			activity.filterLevel = 5;
		}
		if (activity.cameraInfo != null) {
			activity.highlightBeautyLevel(activity.filterLevel);
		}
		activity.recording = false;
		activity.showMessage(activity.getResources().getString(R.string.original), 18);
	}
	public static float sharedX;
	public static float sharedY;
	public boolean hasGalleryThumbnail;
	boolean flashDisabled;
	public ImageButton settingsButton;
	String flashMode2 = "front_flash_off";
	public boolean effectApplied = false;
	long lastFlipTime = 0L;

	final class DelayedMessageTaskClass274 extends TimerTask {
		private DelayedMessageTaskClass274() {
		}

		@Override
		public final void run() {
			// The timer thread only sends message 274, and the handler may already be gone.
			if (CameraPreviewActivity.this.flashHandler != null) {
				CameraPreviewActivity.this.flashHandler.sendEmptyMessage(274);
			}
		}
	}

	final class DelayedMessageTaskClass273 extends TimerTask {
		private DelayedMessageTaskClass273() {
		}

		@Override
		public final void run() {
			// This sends message 273, the same message stopSleepTimer removes.
			if (CameraPreviewActivity.this.hintHandler != null) {
				CameraPreviewActivity.this.hintHandler.sendEmptyMessage(273);
			}
		}
	}

	final class ViewListAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public ViewListAdapter(ArrayList<View> list) {
			views = list;
		}

		/**
		 * Each page is the same View object as its key, so isViewFromObject compares by identity.
		 * A view must not already have a parent when it is added.
		 */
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
			return view == object;
		}
	}

	final class TimedVideoTask extends TimerTask {
		private TimedVideoTask() {
		}

		@Override
		public final void run() {
			// The timer thread only posts. The countdown action and view changes run on the UI
			// thread.
			CameraPreviewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// If hideTimerTask was cleared before this runnable ran, nothing happens.
					// Clearing it first makes the action run at most once.
					if (CameraPreviewActivity.this.hideTimerTask != null) {
						CameraPreviewActivity.this.cancelHideTask();
						CameraPreviewActivity.this.startOrStopRecording();
						CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	final class TimedGifTask extends TimerTask {
		private TimedGifTask() {
		}

		@Override
		public final void run() {
			CameraPreviewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (CameraPreviewActivity.this.hideTimerTask != null) {
						CameraPreviewActivity.this.cancelHideTask();
						CameraPreviewActivity.this.captureBracketedPhotos();
						CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	final class TimedShotTask extends TimerTask {
		private TimedShotTask() {
		}

		@Override
		public final void run() {
			CameraPreviewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (CameraPreviewActivity.this.hideTimerTask != null) {
						CameraPreviewActivity.this.cancelHideTask();
						CameraPreviewActivity.this.captureBracketedPhotos();
						CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	final class TimedBurstTask extends TimerTask {
		private TimedBurstTask() {
		}

		@Override
		public final void run() {
			CameraPreviewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (CameraPreviewActivity.this.hideTimerTask != null) {
						CameraPreviewActivity.this.cancelHideTask();
						CameraPreviewActivity.this.captureBracketedPhotos();
						CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	// Re-applies the remembered filter, effect and beauty settings to the renderer.
	static void restoreEffects(CameraPreviewActivity activity) {
		TextView view = (TextView) activity.findViewById(com.velsarex.camera.R.id.show_message);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		// The key-based filter is used only when both the key and the type are known. Otherwise
		// the plain filter type applies.
		if (activity.currentFilterKey != null && activity.currentFilterType != null) {
			activity.glRender.setFilter(activity.currentFilterKey, activity.currentFilterType);
		} else {
			activity.glRender.setFilterType(activity.currentFilter);
		}
		// Precedence is activeEffect, then beautyParams, then currentPackage, then currentSticker.
		// effectApplied records whether any of them was applied.
		if (activity.beautyParams != null) {
			if (activity.activeEffect != null) {
				activity.applyEffect(activity.activeEffect);
				activity.effectApplied = true;
			} else {
				activity.applyEffect(activity.beautyParams);
				activity.effectApplied = true;
			}
		} else if (activity.currentPackage != null) {
			activity.applyEffect(activity.currentPackage);
			activity.effectApplied = true;
		} else if (activity.currentSticker != null) {
			activity.applyEffect(activity.currentSticker);
			activity.effectApplied = true;
		} else {
			activity.effectApplied = false;
		}
		// A zero level or intensity is skipped, so the renderer keeps its current value.
		if (activity.beautyLevel != 0) {
			activity.glRender.setBeautyMode(activity, activity.beautyLevel);
		}
		if (activity.filterLevel != 0) {
			activity.glRender.setToneLevel(activity.filterLevel);
		}
	}

	// Shows the frame and a blurred, flipped copy of it and rotates between them.
	static void playFlipBlurAnimation(CameraPreviewActivity activity, Bitmap bitmap, float rotation) {
		Matrix matrix = new Matrix();
		// This shrinks the frame to a tenth in each direction, so 1080x1920 becomes 108x192, which
		// keeps the blur cheap. The negative y factor also mirrors the copy upside down.
		matrix.postScale(0.1F, -0.1F);
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		Bitmap blurredBitmap = BlurEffectOperator.blur(CameraApplication.getInstance(), scaledBitmap, 5, 0.5F);
		activity.blurImageOne.setImageBitmap(bitmap);
		activity.blurImageTwo.setImageBitmap(blurredBitmap);
		// setCameraDistance takes pixels, so scaling by density keeps the 3D perspective the same
		// on every screen. At density 3 this gives 30000.
		float cameraDistance = activity.getResources().getDisplayMetrics().density * 10000.0F;
		activity.blurView.setCameraDistance(cameraDistance);
		FlipAnimator.Builder builder = new FlipAnimator.Builder(activity.blurView);
		builder.frontViewId = com.velsarex.camera.R.id.blur_image1;
		builder.backViewId = com.velsarex.camera.R.id.blur_image2;
		builder.direction = 1;
		// rotationCount is set next, so a distance must not already be set (-1 means unset).
		if (builder.rotationDistance != -1.0F) {
			throw new IllegalArgumentException("You cannot specify both distance and count for rotation limitation.");
		}
		builder.rotationCount = 1.0F;
		// direction was set to 1 just above, so this check only guards that value against
		// FlipAnimator's own rule.
		if (builder.direction == -1 || !FlipAnimator.isValidDirection(builder.direction)) {
			throw new IllegalArgumentException("You must specify a direction!");
		}
		FlipAnimator animator = new FlipAnimator(builder);
		animator.autoRotate = false;
		// Only the very first flip starts from the back face. lastFlipTime is stamped here and
		// nowhere else in this class.
		if (activity.lastFlipTime == 0L) {
			animator.rotate(180.0F, 0);
		}
		// Zero-duration rotations jump straight to the start angle, and only the last call
		// animates, over 500 ms.
		animator.rotate(0.0F, 0);
		activity.lastFlipTime = System.currentTimeMillis();
		animator.rotate(rotation, 500);
	}

	// Stores a 4:3 picture size for the current camera unless 4:3 is already chosen.
	static void switchToFourByThreeResolution(CameraPreviewActivity activity) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		String key;
		if (activity.glRender.isFrontCamera) {
			key = "front_camera_resolution";
		} else {
			key = "rear_camera_resolution";
		}
		String resolution = defaultSharedPreferences.getString(key, " ");
		// A stored " " means no size was ever saved and counts as full screen. Otherwise the
		// stored value has the "width height" form written below, e.g. "1600 1200".
		if (!(resolution.equals(" ") ? "fs" : parseAspectRatio(resolution)).equals("4x3")) {
			List<Camera.Size> supportedSizes = activity.cameraEngine.pictureSizes;
			if (supportedSizes != null) {
				List<Camera.Size> list = new ArrayList<>();
				for (Camera.Size size : supportedSizes) {
					double width = size.width;
					double height = size.height;
					// The division is done in doubles because integer division would give 4 / 3 =
					// 1. A ratio within 0.05 of 4:3 passes, so 1600x1200 (1.333) is kept and
					// 1920x1080 (1.778) is dropped.
					if (Math.abs(width / height - 1.3333333333333333) < 0.05) {
						list.add(size);
					}
				}
				// An empty candidate list or a missing session leaves the saved size unchanged.
				if (list.size() != 0 && activity.cameraEngine.camera != null) {
					Camera.Size size = CameraPreview.chooseOptimalSize(list);
					if (size != null) {
						editor.putString(key, size.width + " " + size.height);
						editor.apply();
					}
				}
				activity.cameraEngine.camera.restartCamera();
			}
		}
	}

	// Shows the rear or the front flash button depending on the active camera.
	static void updateFlashButtons(CameraPreviewActivity activity) {
		// A null renderer is handled like the front camera.
		if (activity.glRender != null && !activity.glRender.isFrontCamera) {
			if (activity.flashButton != null) {
				activity.flashButton.setClickable(true);
				activity.flashButton.setVisibility(View.VISIBLE);
			}
			if (activity.exposureButton != null) {
				activity.exposureButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if (activity.flashButton != null) {
				activity.flashButton.setClickable(false);
				activity.flashButton.setVisibility(View.INVISIBLE);
			}
			if (activity.exposureButton != null) {
				activity.exposureButton.setSelected(false);
				activity.exposureButton.setVisibility(View.VISIBLE);
				// The front flash cannot be used in video mode, so it is shown as unusable and not
				// clickable.
				if (activity.isVideoMode()) {
					activity.exposureButton.setClickable(false);
					activity.exposureButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_useless);
				} else {
					activity.exposureButton.setClickable(true);
					activity.exposureButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_off);
					activity.flashMode2 = "front_flash_off";
				}
			}
		}
		// The saved flash state is restored only when flash is not disabled.
		if (activity.flashDisabled) {
			if (activity.flashButton != null) {
				activity.flashButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_useless);
				activity.flashButton.setClickable(false);
				return;
			}
		} else {
			activity.restoreFlashState();
		}
	}

	// Configures the exposure seek bar from the camera's exposure compensation range.
	static void setupExposureSeekBar(CameraPreviewActivity activity) {
		int minIndex = activity.cameraEngine.minExposure;
		int maxIndex = activity.cameraEngine.maxExposure;
		// Bar values are exposure index times step. For example, indexes -12..12 with step 1/6
		// give -2.0..2.0 and 24 sections.
		float minValue = minIndex * activity.cameraEngine.exposureStep;
		float maxValue = maxIndex * activity.cameraEngine.exposureStep;
		int sectionCount = maxIndex - minIndex;
		BubbleConfigBuilder configBuilder = activity.exposureBubbleSeekBar.getConfigBuilder();
		configBuilder.min = minValue;
		configBuilder.progress = minValue;
		configBuilder.max = maxValue;
		// This overrides the progress set above, so the bar starts at zero compensation. Zero lies
		// inside min..max only when minIndex <= 0 <= maxIndex.
		configBuilder.progress = 0.0F;
		configBuilder.floatType = true;
		configBuilder.sectionCount = sectionCount;
		configBuilder.showSectionText = true;
		configBuilder.sectionTextPosition = 2;
		configBuilder.autoAdjustSectionMark = true;
		BubbleSeekBar bar = configBuilder.bubbleSeekBar;
		bar.min = configBuilder.min;
		bar.max = configBuilder.max;
		bar.progress = configBuilder.progress;
		bar.isFloatType = configBuilder.floatType;
		bar.trackSize = configBuilder.trackSize;
		bar.secondTrackSize = configBuilder.secondTrackSize;
		bar.thumbRadius = configBuilder.thumbRadius;
		bar.thumbRadiusOnDragging = configBuilder.thumbRadiusOnDragging;
		bar.trackColor = configBuilder.trackColor;
		bar.secondTrackColor = configBuilder.secondTrackColor;
		bar.thumbColor = configBuilder.thumbColor;
		bar.sectionCount = configBuilder.sectionCount;
		bar.isShowSectionMark = configBuilder.showSectionMark;
		bar.isAutoAdjustSectionMark = configBuilder.autoAdjustSectionMark;
		bar.isShowSectionText = configBuilder.showSectionText;
		bar.sectionTextSize = configBuilder.sectionTextSize;
		bar.sectionTextColor = configBuilder.sectionTextColor;
		bar.sectionTextPosition = configBuilder.sectionTextPosition;
		bar.sectionTextInterval = configBuilder.sectionTextInterval;
		bar.isShowThumbText = configBuilder.showThumbText;
		bar.thumbTextSize = configBuilder.thumbTextSize;
		bar.thumbTextColor = configBuilder.thumbTextColor;
		bar.isShowProgressInFloat = configBuilder.showProgressInFloat;
		// A negative builder duration falls back to 200 ms.
		if (configBuilder.animDuration < 0L) {
			bar.animDuration = 200L;
		} else {
			bar.animDuration = configBuilder.animDuration;
		}
		bar.isTouchToSeek = configBuilder.touchToSeek;
		bar.isSeekStepSection = configBuilder.seekStepSection;
		bar.isSeekBySection = configBuilder.seekBySection;
		bar.bubbleColor = configBuilder.bubbleColor;
		bar.bubbleTextSize = configBuilder.bubbleTextSize;
		bar.bubbleTextColor = configBuilder.bubbleTextColor;
		bar.isAlwaysShowBubble = configBuilder.alwaysShowBubble;
		bar.alwaysShowBubbleDelay = configBuilder.alwaysShowBubbleDelay;
		bar.isHideBubble = configBuilder.hideBubble;
		bar.isRtl = configBuilder.rtl;
		// This must run after every field above is copied, and before the bubble radius is
		// measured.
		bar.initConfigByPriority();
		bar.calculateRadiusOfBubble();
		// An existing listener is told the new progress at once, so it sees the reset to zero.
		if (bar.progressListener != null) {
			BubbleSeekBar.OnProgressChangedListener listener = bar.progressListener;
			bar.getProgress();
			listener.onProgressChanged(bar.getProgressFloat());
			bar.getProgress();
			bar.getProgressFloat();
		}
		bar.configBuilder = null;
		bar.requestLayout();
		// The text provider and the listener both get sectionCount and minIndex so they can map a
		// section position back to an exposure index.
		activity.exposureBubbleSeekBar.setCustomSectionTextArray(
				new ExposureLabelProvider(activity, sectionCount, minIndex));
		activity.exposureBubbleSeekBar.setOnProgressChangedListener(
				new ExposureProgressListener(activity, sectionCount, minIndex));
	}

	static void scheduleCameraModeText(CameraPreviewActivity activity) {
		TextView view = (TextView) activity.findViewById(com.velsarex.camera.R.id.tv_camera_mode);
		// The mode text update runs 500 ms after this call, on the view's own queue.
		view.postDelayed(new SelfieLabelRunnable(activity, view), 500L);
	}

	// Updates the ratio button icon and tells listeners which ratio is active.
	static void updateRatioButton(CameraPreviewActivity activity) {
		String resolution = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString(activity.glRender.isFrontCamera ? "front_camera_resolution" : "rear_camera_resolution", " ");
		String ratio;
		if (resolution.equals(" ")) {
			ratio = "fs";
		} else {
			ratio = parseAspectRatio(resolution);
		}
		switch (ratio) {
			case "fs":
				{
					activity.cameraSwitchButton.setImageResource(com.velsarex.camera.R.drawable.ic_ratio_fs);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_fs_btn_state"));
					return;
				}
			case "4x3":
				{
					activity.cameraSwitchButton.setImageResource(com.velsarex.camera.R.drawable.ic_ratio_4x3);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_4x3_btn_state"));
					return;
				}
			case "1x1":
				{
					activity.cameraSwitchButton.setImageResource(com.velsarex.camera.R.drawable.ic_ratio_1x1);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_1x1_btn_state"));
					return;
				}
			// Any ratio other than fs, 4x3 or 1x1 is shown and broadcast as full screen.
			default:
				{
					activity.cameraSwitchButton.setImageResource(com.velsarex.camera.R.drawable.ic_ratio_fs);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_fs_btn_state"));
					return;
				}
		}
	}

	// Restores the saved front flash mode and the saved exposure of the active camera.
	static void restoreFlashAndExposure(CameraPreviewActivity activity) {
		if (activity.glRender != null) {
			if (activity.glRender.isFrontCamera) {
				// The exposure is read here but applied only in the LED branch. The plain on and
				// off modes return without touching exposure, and an unknown mode changes no icon.
				int exposure = PreferenceManager.getDefaultSharedPreferences(activity).getInt("front_camera_exposure", 0);
				activity.flashMode2 = PreferenceManager.getDefaultSharedPreferences(activity)
						.getString("preference_front_flash", "front_flash_off");
				if (activity.flashMode2.equals("front_flash_off")) {
					CameraApplication.frontFlashOn = false;
					activity.exposureButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_off);
					return;
				}
				if (activity.flashMode2.equals("front_flash_on")) {
					CameraApplication.frontFlashOn = true;
					activity.exposureButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_on);
					return;
				}
				if (activity.flashMode2.equals("front_led_on")) {
					CameraApplication.frontFlashOn = false;
					activity.exposureButton.setImageResource(com.velsarex.camera.R.drawable.ic_led_on);
					// The delay lets the camera settle before the saved front exposure is applied.
					activity.getWindow().getDecorView()
							.postDelayed(new ExposureOffsetRunnable(activity, exposure), 200L);
				}
				return;
			}
			int exposure = PreferenceManager.getDefaultSharedPreferences(activity).getInt("rear_camera_exposure", 0);
			// The rear camera always gets its saved exposure, 200 ms after this call.
			activity.getWindow().getDecorView().postDelayed(new ExposureStepRunnable(activity, exposure), 200L);
		}
	}

	// Shows the zoom lens controls that match the active camera.
	static void updateZoomLensViews(CameraPreviewActivity activity) {
		if (!activity.isVideoMode() && !activity.isPaused) {
			if (activity.bottomBar3 != null && !activity.isPaused) {
				activity.bottomBar3.setVisibility(View.VISIBLE);
			}
		} else if (activity.bottomBar3 != null) {
			activity.bottomBar3.setVisibility(View.INVISIBLE);
		}
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_photo_zoom_lens", true)) {
			if (activity.glRender.isFrontCamera) {
				if (activity.rearZoomLensLayout != null) {
					activity.rearZoomLensLayout.setVisibility(View.GONE);
				}
				if (activity.frontZoomLensLayout != null) {
					activity.frontZoomLensLayout.setVisibility(View.VISIBLE);
					return;
				}
			} else {
				if (activity.rearZoomLensLayout != null) {
					activity.rearZoomLensLayout.setVisibility(View.VISIBLE);
				}
				if (activity.frontZoomLensLayout != null) {
					activity.frontZoomLensLayout.setVisibility(View.GONE);
					return;
				}
			}
		} else {
			if (activity.rearZoomLensLayout != null) {
				activity.rearZoomLensLayout.setVisibility(View.GONE);
			}
			if (activity.frontZoomLensLayout != null) {
				activity.frontZoomLensLayout.setVisibility(View.GONE);
			}
		}
	}

	static void stopSleepTimer(CameraPreviewActivity activity) {
		// Nothing is stopped when sleep mode is off, even if a timer exists.
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_sleep_mode", false)) {
			if (activity.sleepTimer != null) {
				activity.sleepTimer.cancel();
				activity.sleepTimer = null;
			}
			// Already queued 273 messages are removed so no check fires after the timer stops.
			if (activity.hintHandler != null) {
				activity.hintHandler.removeMessages(273);
			}
			activity.lastActivityTime = System.currentTimeMillis();
		}
	}

	static void restoreFlashModeDelayed(CameraPreviewActivity activity) {
		try {
			// Any exception from the check is ignored, and the flash restore is then skipped.
			if (activity.cameraEngine != null && activity.cameraEngine.isSceneModeSupported(activity.flashMode)) {
				// The saved flash mode is applied 700 ms later.
				activity.getWindow().getDecorView().postDelayed(new FlashModeRunnable(activity), 700L);
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	// Copies grid, timer and shutter sound preferences into the settings list.
	static void refreshSettingValues(CameraPreviewActivity activity) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String grid = defaultSharedPreferences.getString("preference_grid", "preference_grid_none");
		String timer = defaultSharedPreferences.getString("preference_timer", "0");
		String sound = defaultSharedPreferences.getBoolean("preference_shutter_sound", false) ? "sound_on" : "sound_off";
		// Every stored grid value must be at least 11 characters long, or substring throws. The
		// default "preference_grid_none" becomes "grid_none". settingValues needs at least seven
		// entries for indexes 3, 5 and 6.
		activity.settingValues.set(3, grid.substring(11, grid.length()));
		// A timer value of "0" becomes "timer_0s".
		activity.settingValues.set(5, "timer_" + timer + "s");
		activity.settingValues.set(6, sound);
		activity.settingsAdapter.notifyDataSetChanged();
	}

	// Polls every 30 s while sleep mode is enabled.
	static void startSleepTimer(CameraPreviewActivity activity) {
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_sleep_mode", false)) {
			if (activity.sleepTimer == null) {
				activity.sleepTimer = new Timer();
			}
			// A cancelled TimerTask cannot be scheduled again, so a fresh task replaces the old
			// one. This keeps only one periodic check running on the reused Timer.
			if (activity.hintTask != null) {
				activity.hintTask.cancel();
			}
			if (activity.sleepTimer != null) {
				activity.hintTask = activity.new DelayedMessage273Task();
				// The first check runs after 1 s, then every 30 s.
				activity.sleepTimer.schedule(activity.hintTask, 1000L, 30000L);
			}
			// Starting the timer counts as a touch, so the idle time is measured from now.
			activity.lastActivityTime = System.currentTimeMillis();
		}
	}

	static void resetGalleryThumbnail(CameraPreviewActivity activity) {
		CircleImageView view = (CircleImageView) activity.findViewById(com.velsarex.camera.R.id.civ_gallery);
		// The padding is read before the image is swapped and set back afterwards, so the
		// placeholder keeps the same inset.
		int paddingBottom = view.getPaddingBottom();
		int paddingTop = view.getPaddingTop();
		int paddingRight = view.getPaddingRight();
		int paddingLeft = view.getPaddingLeft();
		view.setImageBitmap(null);
		view.setImageResource(com.velsarex.camera.R.drawable.ic_gallery_none);
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		activity.hasGalleryThumbnail = false;
	}

	static void cancelAnimators(CameraPreviewActivity activity) {
		// Each animator is cancelled and cleared, so calling this again does nothing.
		if (activity.showModeAnimator != null) {
			activity.showModeAnimator.cancel();
			activity.showModeAnimator = null;
		}
		if (activity.shutterAnimator != null) {
			activity.shutterAnimator.cancel();
			activity.shutterAnimator = null;
		}
		if (activity.hideSettingAnimator != null) {
			activity.hideSettingAnimator.cancel();
			activity.hideSettingAnimator = null;
		}
	}

	// Rounds half up to one decimal place.
	static float roundToOneDecimal(float value) {
		// The scale is one decimal place and the rounding mode 4 is ROUND_HALF_UP, so ties round
		// away from zero: 1.25 gives 1.3 and -1.25 gives -1.3. The float is widened to double
		// first, so a value such as 0.15f, stored just above 0.15, also rounds up to 0.2.
		return BigDecimal.valueOf(value).setScale(1, 4).floatValue();
	}
    /**
     * This is static, so it is shared by every instance of the activity.
     */
    public static float displayRatio;
    private boolean squareRatioActive;
    private boolean fourThreeRatioActive;
    private boolean fullRatioActive = true;
    private DelayedMessage274Task countdownTask2;

    // Shows the top and bottom masks for the chosen aspect ratio ("1x1", "4x3" or full) and slides them in
    static void applyAspectRatioMask(CameraPreviewActivity activity, String ratio) {
        View maskTop = activity.findViewById(com.velsarex.camera.R.id.mask_square1);
        View maskBottom = activity.findViewById(com.velsarex.camera.R.id.mask_square2);
        View bottomBar = activity.findViewById(com.velsarex.camera.R.id.bottom_bar);
        View beautyButton = activity.findViewById(com.velsarex.camera.R.id.ib_beauty);
        View galleryView = activity.findViewById(com.velsarex.camera.R.id.civ_gallery);
        View topBar = activity.findViewById(com.velsarex.camera.R.id.top_bar);
        int topBarHeight = topBar.getHeight();
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) maskTop.getLayoutParams();
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) maskBottom.getLayoutParams();
        if (ratio.equals("1x1")) {
            if (activity.fourThreeRatioActive) {
                // This is the space the bottom controls need. With a beauty button 60 high and a
                // gallery view 80 high it is (60 + 40) * 2 = 200.
                int controlsHeight = (beautyButton.getHeight() + galleryView.getHeight() / 2) * 2;
                // Multiplying before dividing keeps integer truncation to one step. A width of
                // 1080 gives 1440, and 1081 gives 1441, where 1081 / 3 * 4 would give 1440.
                int previewHeight = screenWidth * 4 / 3;
                // If the controls fit below a 4:3 preview placed under the top bar, the preview
                // starts below the bar and the top mask includes the bar. On a 1080x2160 screen
                // with a 150 bar, 2160 - 1440 - 150 = 570, and 200 < 570 takes this branch.
                if (controlsHeight < screenHeight - previewHeight - topBarHeight) {
                    // Visibility 0 is View.VISIBLE.
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    // The square window is centred inside the 4:3 area. With the numbers above the
                    // mask is 150 + (1440 - 1080) / 2 = 330 high.
                    int maskHeight = topParams.height = topBarHeight + (previewHeight - screenWidth) / 2;
                    maskTop.setLayoutParams(topParams);
                    // The inner assignment sets topMargin before height is derived from it. The
                    // bottom mask starts at 330 + 1080 = 1410 and is 2160 - 1410 = 750 high.
                    bottomParams.height = screenHeight - (bottomParams.topMargin = maskHeight + screenWidth);
                    maskBottom.setLayoutParams(bottomParams);
                    // getHeight() still reports the size from the last layout pass, because
                    // setLayoutParams only requests a new layout. The slide therefore starts from
                    // the mask's previous height, not from the height just set.
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    // Each previous ratio has its own AnimatorSet, so cancelMaskAnimations can
                    // stop any of them. 100 ms is the visible slide used when switching from
                    // another ratio.
                    activity.animSetSix.setDuration(100L);
                    activity.animSetSix.play(topAnimator).with(bottomAnimator);
                    activity.animSetSix.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    // When the controls do not fit, the 4:3 area starts at the screen top and no
                    // bar height is added. The top mask is (1440 - 1080) / 2 = 180 high.
                    int maskHeight = topParams.height = (previewHeight - screenWidth) / 2;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.height = screenHeight - (bottomParams.topMargin = maskHeight + screenWidth);
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    activity.animSetSix.setDuration(100L);
                    activity.animSetSix.play(topAnimator).with(bottomAnimator);
                    activity.animSetSix.start();
                }
                // Each call clears the previous ratio's flag and sets the new one. Starting from
                // fullRatioActive = true, exactly one of the three flags stays true.
                activity.fourThreeRatioActive = false;
            } else if (activity.fullRatioActive) {
                int controlsHeight = (beautyButton.getHeight() + galleryView.getHeight() / 2) * 2;
                int previewHeight = screenWidth * 4 / 3;
                if (controlsHeight < screenHeight - previewHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    int maskHeight = topParams.height = topBarHeight + (previewHeight - screenWidth) / 2;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.height = screenHeight - (bottomParams.topMargin = maskHeight + screenWidth);
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    activity.animSetNine.setDuration(100L);
                    activity.animSetNine.play(topAnimator).with(bottomAnimator);
                    activity.animSetNine.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    int maskHeight = topParams.height = (previewHeight - screenWidth) / 2;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.height = screenHeight - (bottomParams.topMargin = maskHeight + screenWidth);
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    activity.animSetNine.setDuration(100L);
                    activity.animSetNine.play(topAnimator).with(bottomAnimator);
                    activity.animSetNine.start();
                }
                activity.fullRatioActive = false;
            } else {
                int controlsHeight = (beautyButton.getHeight() + galleryView.getHeight() / 2) * 2;
                int previewHeight = screenWidth * 4 / 3;
                if (controlsHeight < screenHeight - previewHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    int maskHeight = topParams.height = topBarHeight + (previewHeight - screenWidth) / 2;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.height = screenHeight - (bottomParams.topMargin = maskHeight + screenWidth);
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    // Neither 4:3 nor full is flagged here, so square is re-applied. A duration of
                    // 0 places the masks without a visible slide.
                    activity.animSetThree.setDuration(0L);
                    activity.animSetThree.play(topAnimator).with(bottomAnimator);
                    activity.animSetThree.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    int maskHeight = topParams.height = (previewHeight - screenWidth) / 2;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.height = screenHeight - (bottomParams.topMargin = maskHeight + screenWidth);
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    activity.animSetThree.setDuration(0L);
                    activity.animSetThree.play(topAnimator).with(bottomAnimator);
                    activity.animSetThree.start();
                }
            }
            activity.squareRatioActive = true;
            return;
        }
        if (ratio.equals("4x3")) {
            if (activity.fullRatioActive) {
                int controlsHeight = (beautyButton.getHeight() + galleryView.getHeight() / 2) * 2;
                int previewHeight = screenWidth * 4 / 3;
                int remainingHeight = screenHeight - previewHeight;
                // If the controls fit, the top mask covers only the top bar and the 4:3 preview
                // sits just below it. With a 150 bar the bottom mask starts at 150 + 1440 = 1590
                // and is 570 high.
                if (controlsHeight < remainingHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    topParams.height = topBarHeight;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.height = screenHeight - (bottomParams.topMargin = topBarHeight + previewHeight);
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    activity.animSetEight.setDuration(100L);
                    activity.animSetEight.play(topAnimator).with(bottomAnimator);
                    activity.animSetEight.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    // When the controls do not fit, the top mask has zero height and the preview
                    // is flush with the screen top. The bottom mask covers the remaining 2160 -
                    // 1440 = 720.
                    topParams.height = 0;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.topMargin = previewHeight;
                    bottomParams.height = remainingHeight;
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    activity.animSetEight.setDuration(100L);
                    activity.animSetEight.play(topAnimator).with(bottomAnimator);
                    activity.animSetEight.start();
                }
                activity.fullRatioActive = false;
            } else if (activity.squareRatioActive) {
                int controlsHeight = (beautyButton.getHeight() + galleryView.getHeight() / 2) * 2;
                int previewHeight = screenWidth * 4 / 3;
                int remainingHeight = screenHeight - previewHeight;
                if (controlsHeight < remainingHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    topParams.height = topBarHeight;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.height = screenHeight - (bottomParams.topMargin = topBarHeight + previewHeight);
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    activity.animSetTwo.setDuration(100L);
                    activity.animSetTwo.play(topAnimator).with(bottomAnimator);
                    activity.animSetTwo.start();
                } else {
                    // Only this path, from square to a tight 4:3, sets the top bar to the
                    // translucent colour before showing the masks.
                    topBar.setBackgroundColor(activity.getResources()
                            .getColor(com.velsarex.camera.R.color.translucent_bar_background));
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    topParams.height = 0;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.topMargin = previewHeight;
                    bottomParams.height = remainingHeight;
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    activity.animSetTwo.setDuration(100L);
                    activity.animSetTwo.play(topAnimator).with(bottomAnimator);
                    activity.animSetTwo.start();
                }
                activity.squareRatioActive = false;
            } else {
                int controlsHeight = (beautyButton.getHeight() + galleryView.getHeight() / 2) * 2;
                int previewHeight = screenWidth * 4 / 3;
                int remainingHeight = screenHeight - previewHeight;
                if (controlsHeight < remainingHeight - topBarHeight) {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    topParams.height = topBarHeight;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.height = screenHeight - (bottomParams.topMargin = topBarHeight + previewHeight);
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    // A zero duration means 4:3 is re-applied in place when no other ratio was
                    // flagged.
                    activity.animSetFive.setDuration(0L);
                    activity.animSetFive.play(topAnimator).with(bottomAnimator);
                    activity.animSetFive.start();
                } else {
                    maskTop.setVisibility(View.VISIBLE);
                    maskBottom.setVisibility(View.VISIBLE);
                    topParams.topMargin = 0;
                    topParams.height = 0;
                    maskTop.setLayoutParams(topParams);
                    bottomParams.topMargin = previewHeight;
                    bottomParams.height = remainingHeight;
                    maskBottom.setLayoutParams(bottomParams);
                    ObjectAnimator topAnimator = ObjectAnimator.ofFloat(maskTop, "translationY",
                            new float[]{-maskTop.getHeight(), 0.0F});
                    ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(maskBottom, "translationY",
                            new float[]{maskBottom.getHeight(), 0.0F});
                    activity.animSetFive.setDuration(0L);
                    activity.animSetFive.play(topAnimator).with(bottomAnimator);
                    activity.animSetFive.start();
                }
            }
            activity.fourThreeRatioActive = true;
            return;
        }
        // Any ratio other than "1x1" or "4x3" means full screen. The masks become GONE (8) and
        // both bars get the translucent colour, because the preview runs beneath them.
        if (activity.fourThreeRatioActive) {
            maskTop.setVisibility(View.GONE);
            maskBottom.setVisibility(View.GONE);
            topBar.setBackgroundColor(activity.getResources()
                    .getColor(com.velsarex.camera.R.color.translucent_bar_background));
            bottomBar.setBackgroundColor(activity.getResources()
                    .getColor(com.velsarex.camera.R.color.translucent_bar_background));
            activity.fourThreeRatioActive = false;
        } else if (activity.squareRatioActive) {
            maskTop.setVisibility(View.GONE);
            maskBottom.setVisibility(View.GONE);
            topBar.setBackgroundColor(activity.getResources()
                    .getColor(com.velsarex.camera.R.color.translucent_bar_background));
            bottomBar.setBackgroundColor(activity.getResources()
                    .getColor(com.velsarex.camera.R.color.translucent_bar_background));
            activity.squareRatioActive = false;
        } else {
            maskTop.setVisibility(View.GONE);
            maskBottom.setVisibility(View.GONE);
            topBar.setBackgroundColor(activity.getResources()
                    .getColor(com.velsarex.camera.R.color.translucent_bar_background));
            bottomBar.setBackgroundColor(activity.getResources()
                    .getColor(com.velsarex.camera.R.color.translucent_bar_background));
        }
        activity.fullRatioActive = true;
    }

    /**
     * Stops every ratio-mask AnimatorSet. Sets that were never assigned are skipped.
     */
    static void cancelMaskAnimations(CameraPreviewActivity activity) {
        if (activity.animSetOne != null) {
            activity.animSetOne.cancel();
        }
        if (activity.animSetTwo != null) {
            activity.animSetTwo.cancel();
        }
        if (activity.animSetThree != null) {
            activity.animSetThree.cancel();
        }
        if (activity.animSetFour != null) {
            activity.animSetFour.cancel();
        }
        if (activity.animSetFive != null) {
            activity.animSetFive.cancel();
        }
        if (activity.animSetSix != null) {
            activity.animSetSix.cancel();
        }
        if (activity.animSetSeven != null) {
            activity.animSetSeven.cancel();
        }
        if (activity.animSetEight != null) {
            activity.animSetEight.cancel();
        }
        if (activity.animSetNine != null) {
            activity.animSetNine.cancel();
        }
    }

    static void openFilterShop(CameraPreviewActivity activity) {
        // Request code 3 identifies this result in onActivityResult.
        activity.startActivityForResult(new Intent(activity, FilterShopActivity.class), 3);
        // This must follow startActivityForResult directly to replace the default transition.
        activity.overridePendingTransition(com.velsarex.camera.R.anim.activity_in,
                com.velsarex.camera.R.anim.activity_stay_alpha_out);
    }

    /**
     * Event 10004 is forwarded only while recording is true. Otherwise the call does nothing.
     */
    static void notifyRecordingEvent(CameraPreviewActivity activity) {
        if (activity.recording) {
            activity.applyBeautyLevel(10004);
        }
    }

    /**
     * currentMode2 advances even without a progress bar, so the count keeps running and the bar
     * shows the current value once it exists.
     */
    static void advanceProgress(CameraPreviewActivity activity) {
        activity.recordProgress++;
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(activity.recordProgress);
        }
    }

    static void postAspectRatioMask(final CameraPreviewActivity activity, final String ratio) {
        // The paused check happens only when posting. The runnable still runs after 150 ms on the
        // UI thread even if the activity pauses in between.
        if (!activity.activityPaused) {
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyAspectRatioMask(activity, ratio);
                }
            }, 150L);
        }
    }

    // Sends message 274 every 100 ms after a 500 ms delay
    static void startProgressTimer(CameraPreviewActivity activity) {
        // The Timer is created once and reused. Only the task is replaced on each call.
        if (activity.countdownTimer2 == null) {
            activity.countdownTimer2 = new Timer();
        }
        // Cancelling the old task first keeps a single 274 sender running. A cancelled TimerTask
        // cannot be scheduled again, so a new instance is made below.
        if (activity.countdownTask2 != null) {
            activity.countdownTask2.cancel();
        }
        if (activity.countdownTimer2 != null) {
            activity.countdownTask2 = activity.new DelayedMessage274Task((byte) 0);
            // The first message is sent after 500 ms, then one every 100 ms until the task is
            // cancelled.
            activity.countdownTimer2.schedule(activity.countdownTask2, 500L, 100L);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Fires on the Timer thread and hops to the UI thread before touching views. The action runs
     * only if hideTimerTask is still non-null when the runnable executes. Clearing that field
     * first suppresses a countdown that already fired.
     */
    final class TimedPhotoTask extends TimerTask {
        private TimedPhotoTask() {
        }

        TimedPhotoTask(byte msgid) {
            this();
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.captureBracketedPhotos();
                        // 4 is View.INVISIBLE, so the text keeps its layout space.
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Same guard as TimedPhotoTask, but starts a timed collage.
     */
    final class TimedCollageTask extends TimerTask {
        private TimedCollageTask() {
        }

        TimedCollageTask(byte msgid) {
            this();
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.captureBracketedPhotos();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Same guard as TimedPhotoTask, but restores the controls.
     */
    final class ControlsTask extends TimerTask {
        private ControlsTask() {
        }

        ControlsTask(byte msgid) {
            this();
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.this.cancelHideTask();
                        CameraPreviewActivity.this.resetAllControls();
                        CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The focus-shoot bubble drawn by FocusRingDrawer. A tap inside it takes a picture, and the
     * touch listener zeroes it after use.
     */
    public static float focusShootLeft, focusShootTop, focusShootRight, focusShootBottom;

    // The dialog the settings shortcut waits for; none is kept open by this screen.
    Dialog activeDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 101 is the first-run request from the permission dialog. Camera and storage are
        // needed to go on; a refusal asks again through requestCameraPermissions (102). A second
        // camera refusal closes the screen, or offers the settings screen when it is final. A
        // microphone refusal (103) leaves the screen open.
        if (requestCode == 101 || requestCode == 102) {
            if (isGranted(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                doInit();
            } else if (requestCode == 101) {
                requestCameraPermissions();
            } else if (isDeniedForever(permissions, grantResults)) {
                showPermissionDeniedDialog(R.string.camera_permission_denied_forever_message);
            } else {
                finish();
            }
        } else if (requestCode == 103) {
            if (isGranted(Manifest.permission.RECORD_AUDIO)) {
                doInit();
            } else if (isDeniedForever(permissions, grantResults)) {
                showPermissionDeniedDialog(R.string.microphone_permission_denied_forever_message);
            }
        }
    }

    static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(CameraApplication.getInstance(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs after the permissions are settled and on each later focus gain: the preview is started
     * once the camera may be used and is not running yet.
     */
    final void doInit() {
        if (isGranted(Manifest.permission.CAMERA) && cameraEngine != null && cameraEngine.camera != null && !cameraEngine.camera.previewing) {
            cameraEngine.camera.restartCamera();
        }
    }

    // The share dialog's answer. Sharing marks the effect for unlocking; onStop then stops asking.
    final void onShareResult(boolean share) {
        if (share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.preference_share_message));
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.preference_share)));
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("share_to_get_sticker", true).apply();
        }
    }

    // True when the device has a camera on each side.
    final boolean supportsFrontCamera() {
        return Camera.getNumberOfCameras() > 1;
    }

    // HDR is taken as an exposure bracket, so it needs exposure compensation on this camera.
    final boolean canUseHdr() {
        CameraPreview.CameraCapabilities capabilities = cameraEngine.camera.getCapabilities();
        return capabilities != null && capabilities.exposureAdjustable;
    }

    static void resetEnterProductionCount() {
        productionEnterCount = 0;
    }
}
