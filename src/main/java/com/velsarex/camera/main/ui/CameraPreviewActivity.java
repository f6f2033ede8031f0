package com.velsarex.camera.main.ui;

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
import com.velsarex.camera.main.effect.EffectGroupAdapter;
import com.velsarex.camera.main.effect.EffectListAdapter;
import com.velsarex.camera.main.effect.FrameEffectAdapter;
import com.velsarex.camera.main.effect.GlassesEffectAdapter;
import com.velsarex.camera.main.effect.MakeupEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter;
import com.velsarex.camera.main.effect.SceneEffectAdapter;
import com.velsarex.camera.main.e.effects.BeautyItem;
import com.velsarex.camera.main.e.effects.EffectItem;
import com.velsarex.camera.main.e.effects.StickerItem;
import com.velsarex.camera.main.effect.render.base.EffectRenderer;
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
import com.velsarex.camera.main.ui.adapter.SceneSettingAdapter;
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

/**
 * The activity is its own listener for sensor events, view clicks and camera-state callbacks from
 * EffectFilter.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, EffectFilter.CameraStateListener {

    /**
     * Runs on the Timer's background thread and only forwards message 274 to timerHandler, so the
     * handling happens on that handler's thread. Nothing is sent while the field is null.
     */
    final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {}

        @Override
        public final void run() {
            if (CameraPreviewActivity.this.timerHandler != null) {
                CameraPreviewActivity.this.timerHandler.sendEmptyMessage(274);
            }
        }
    }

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
                        CameraPreviewActivity.this.handleTimerExpired();
                        CameraPreviewActivity.this.updateTimerViews();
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
    private EffectAdapter effectAdapter;
    GalleryAdapter galleryAdapter;
    OnlineEffectAdapter onlineEffectAdapter;
    StickerTabAdapter stickerTabAdapter;
    FrameEffectAdapter frameAdapter;
    GlassesEffectAdapter glassesAdapter;
    EffectListAdapter effectListAdapter;
    SceneEffectAdapter sceneAdapter;
    MakeupEffectAdapter makeupAdapter;
    EffectGroupAdapter effectGroupAdapter;
    public AnimatorSet bottomAnimator;
    public AnimatorSet topAnimator;
    protected EffectRenderer effectRenderer;
    protected EffectFilter currentEffect;
    private FrameLayout cameraContainer;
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
    int beautyLevel;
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
    MultiFunctionEditor multiFunctionEditor;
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
    private Timer hintTimer;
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
    SceneSettingAdapter sceneSettingAdapter;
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
    public FocusController focusController;
    public ImageButton switchCameraButton;
    public ImageButton ratioButton;
    public ImageButton timerButton;
    public ImageButton settingButton;
    public FrameLayout previewContainer;
    ImageButton backButton;
    ImageButton homeButton;
    public GLRootView previewView;
    public CameraHelper cameraHelper;
    public FrameLayout rootLayout;
    public CameraUtil cameraUtil;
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
    public boolean isCapturing = false;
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
            resetCountdownUi();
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
}
