/*
 * Runs a photo beauty editor. The intent supplies an image path, which LoadImageTask decodes,
 * downscales and rotates into sourceBitmap while backupBitmap keeps the first loaded image for the
 * compare touch. The bottom view pager of tool fragments lets the user open one tool at a time,
 * and editMode records which one is open. The shared toolbar listener either commits that tool's
 * result into sourceBitmap or hands off to cancelCurrentEdit, and both paths end back at mode 0.
 * Local broadcasts carry tool names, finish requests and errors back to the screen, and a
 * face-detect task waits for a static flag. Saving scales sourceBitmap to a chosen resolution,
 * writes it on a background task and then opens the share screen.
 */
package image.beauty.com.imagebeauty;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.UI.CompareButton;
import com.base.common.helper.ImageResultHelper;
import com.base.common.imageanim.MySeekBarView;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.media.AppHelper;
import com.base.common.media.MediaStoreUtils;
import com.base.common.media.PackageNames;
import com.base.common.media.ResolutionPicker;
import com.base.common.media.ZoomTipDialog;
import com.base.common.save.Resolution;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveConfig;
import com.base.common.save.SaveDialog;
import com.base.common.toast.ToastUtil;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.BaseCommonActivity;
import com.brinelin.imageeditlibrary.editimage.util.BitmapUtils;
import com.brinelin.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import image.beauty.com.imagebeauty.fragment.BeautyDecorFragment;
import image.beauty.com.imagebeauty.fragment.BeautyListFragment;
import image.beauty.com.imagebeauty.fragment.BeautyToolsFragment;
import image.beauty.com.imagebeauty.fragment.BigEyesFragment;
import image.beauty.com.imagebeauty.fragment.SlimFaceFragment;
import image.beauty.com.imagebeauty.fragment.BrightSkinFragment;
import image.beauty.com.imagebeauty.fragment.HairColorFragment;
import image.beauty.com.imagebeauty.fragment.LipColorFragment;
import image.beauty.com.imagebeauty.fragment.SmootherFragment;
import image.beauty.com.imagebeauty.fragment.RetouchFragment;
import image.beauty.com.imagebeauty.fragment.SkinColorFragment;
import image.beauty.com.imagebeauty.landmarks.FacePoint;
import image.beauty.com.imagebeauty.view.BeautyStickerView;
import image.beauty.com.imagebeauty.view.BigEyesView;
import image.beauty.com.imagebeauty.view.BrightEyesView;
import image.beauty.com.imagebeauty.view.CustomViewPager;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;
import image.beauty.com.imagebeauty.view.SlimFaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Beauty editing screen. sourceBitmap holds the image with all committed edits, and
 * backupBitmap holds the image as first loaded. editMode names the open tool, with 0 meaning
 * none. Both cancelCurrentEdit and the done handler branch on it.
 */
public class BeautyActivity extends BaseCommonActivity {
    /**
     * Maps pager positions to the fragment fields created in onCreate. It is set on the pager only
     * after every one of those fields is assigned, and onDestroy drops it.
     */
    private EditPagerAdapter pagerAdapter;
    /**
     * onCreate also stores this pager in the inherited bottomGallery field. Both resetEditState
     * and the commit path move it back to page 0, the tools list.
     */
    public CustomViewPager bottomViewPager;
    //bottom menu list
    public BeautyToolsFragment beautyToolsFragment;
    /**
     * onCreate creates each tool fragment once and sets its activity field to this screen. The
     * commit and rollback code later reaches views and bitmaps through that field, so it must be
     * set before any tool opens.
     */
    public BrightSkinFragment brightColorFragment;
    public SkinColorFragment skinColorFragment;
    public HairColorFragment hairColorFragment;
    public LipColorFragment lipstickFragment;
    public BigEyesFragment bigEyesFragment;
    public SmootherFragment smootherFragment;
    public RetouchFragment retouchFragment;
    public SlimFaceFragment slimFaceFragment;
    public BeautyListFragment beautyFilterFragment;
    public BeautyDecorFragment stickerFragment;
    /**
     * Spins while LoadImageTask decodes the input. onPreExecute starts it and onPostExecute stops
     * and hides it.
     */
    public RotateLoading loadingView;
    /**
     * A running task is cancelled before a new one is started, and onDestroy cancels it as well.
     */
    private LoadImageTask loadImageTask;
    /**
     * Half the display size in pixels, set in onCreate. decodeBitmap samples toward these values
     * and then fits the result within twice them. On a 1080 by 2340 display they are 540 and 1170.
     */
    private int halfWidth, halfHeight;
    /**
     * Read from the "beautyPhotoPath" extra. It is also used for the EXIF rotation lookup and for
     * building the resolution choices when saving.
     */
    public String inputPath;
    /**
     * Starts as the "extra_output" extra. The title click and SaveImageTask overwrite it with a
     * DCIM path, and the final value goes to the gallery insert and to ShareActivity.
     */
    String outputPath;
    /**
     * Cast to LoadingDialog in the post that runs after layout, so createSavingDialog must return
     * that type.
     */
    Dialog saveDialog;//save dialog
    public Dialog loadingDialog;//face detect loading dialog
    /**
     * Registered with LocalBroadcastManager in onCreate for four actions and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver actionReceiver;
    /**
     * Formats the timestamp part of the IMG_ file names built for saving.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    public BigEyesView bigEyesView;
    public HairAndLipColorView hairAndLipView;
    public SlimFaceView slimFaceView;
    public BrightEyesView brightEyesView;
    public BeautyStickerView stickerView;
    /**
     * Each gesture layout wraps one tool view and is linked to it in onCreate. On commit or cancel
     * its controller state is reset and the layout is hidden.
     */
    public GestureFrameLayout bigEyesGestureView;
    public GestureFrameLayout hairAndLipGestureView;
    public GestureFrameLayout slimFaceGestureView;
    public GestureFrameLayout stickerGestureView;
    public ImageView paintButton, eraserButton, backButton;//draw and erase button ,back button
    public TextView paintText, eraserText;//draw and erase button text
    public View paintDivider;//divider between draw button and bottom control layout
    public LinearLayout paintAdjustLayout;//paint size seek bar and paint alpha seek bar
    public FrameLayout paintSizeTouchLayout;//touch area forwarding to the paint size or paint alpha seek bar
    public LinearLayout decorSeekBarLayout;//decor alpha seek bar layout
    public FrameLayout decorAlphaTouchLayout;//touch area forwarding to the decor alpha seek bar
    public SeekBar paintAlphaBar;//paint alpha seek bar
    public MySeekBarView paintSizeBar;//paint size seek bar
    public TextView paintSizeText;
    public TextView decorAlphaText;
    public SeekBar decorAlphaSeekBar;//decor alpha seek bar
    /**
     * Set by FaceDetectTask after a successful detection. It is the same list object as
     * sharedResults at that moment, and onDestroy clears it.
     */
    public ArrayList<FacePoint> faceResults;
    /**
     * onDestroy cancels it and drops its bitmap and callback references.
     */
    public FaceDetectTask faceDetectTask;
    /**
     * Both flags start true. FaceDetectTask.onPostExecute sets faceDetectRunning to false and sets
     * faceDetected according to whether any points came back.
     */
    public boolean faceDetectRunning = true, faceDetected = true;//if detect face has some issue.we set it false

    // shows the slim face result bitmap sent with what == 1
    public Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // Other what values are ignored. For what 1, message.obj must be a Bitmap.
            if (message.what == 1) {
                SlimFaceView view = slimFaceView;
                Bitmap bitmap = (Bitmap) message.obj;
                // The previous result is recycled before it is replaced, so the view keeps only
                // the newest mesh result.
                if (view.resultBitmap != null) {
                    view.resultBitmap.recycle();
                }
                view.resultBitmap = bitmap;
                view.invalidate();
                // The compare button is shown once a result exists, and any face-detect loading
                // dialog still open is closed.
                if (compareButton != null && !compareButton.isShown()) {
                    compareButton.setVisibility(View.VISIBLE);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    /**
     * A new save cancels any earlier task before it starts, and onDestroy cancels the last one.
     */
    SaveImageTask saveTask;
    /**
     * Set in onSave and read by prepareSaveBitmap and doInBackground. The delayed runnable in
     * onPostExecute clears it, so each save needs a fresh choice.
     */
    SaveConfig saveOption;


    // ************ static share results data ************ //
    public static ArrayList<FacePoint> sharedResults = new ArrayList<>();

    /**
     * The previous list is cleared in place before the reference is replaced. Any holder of the
     * old list, such as faceResults after a detection, therefore sees it emptied.
     */
    public static void setResults(ArrayList<FacePoint> results) {
        if (sharedResults != null) sharedResults.clear();
        sharedResults = results;
    }

    /**
     * FaceDetectTask reads this after its wait ends, and an empty list counts as no face found.
     */
    public static ArrayList<FacePoint> getResults() {
        return sharedResults;
    }
    // ******** static share results data end ********* //


    public static void start(Activity context, String imagePath, String extra_output, String fromWhere) {
        // A null or empty path shows a toast and starts nothing.
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.makeText(context, R.string.no_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        // Carries the input path, the output path and the caller tag under the extra keys that
        // onCreate reads.
        Intent it = new Intent(context, BeautyActivity.class);
        it.putExtra("beautyPhotoPath", imagePath);
        it.putExtra("extra_output", extra_output);
        it.putExtra("image_from_where", fromWhere);
        // Launched for a result with request code 2.
        context.startActivityForResult(it, 2);
        context.overridePendingTransition(com.brinelin.imageeditlibrary.R.anim.activity_in, 0);
        // Clears "beauty_to_camera" each time the editor is opened.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("beauty_to_camera", false).apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below. Views and listeners are wired
        // first, then the intent extras are read and the image load starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        // *********** init global views ******************* //
        loadingView = (RotateLoading) findViewById(R.id.loading_image);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        halfWidth = dm.widthPixels / 2;
        halfHeight = dm.heightPixels / 2;
        mainImage = (ImageViewTouch) findViewById(R.id.main_image);
        mainImage.setScaleEnabled(true);
        overlayView = findViewById(R.id.compare_view);
        compareButton = (CompareButton) findViewById(R.id.btn_origin);
        bottomContainer = (FrameLayout) findViewById(R.id.framelayout_work_place);
        hairAndLipView = (HairAndLipColorView) findViewById(R.id.maView);
        bigEyesView = (BigEyesView) findViewById(R.id.big_eyes_view);
        slimFaceView = (SlimFaceView) findViewById(R.id.slim_face_view);
        brightEyesView = (BrightEyesView) findViewById(R.id.bright_eyes_view);
        stickerView = (BeautyStickerView) findViewById(R.id.beauty_sticker_view);
        stickerGestureView = (GestureFrameLayout) findViewById(R.id.sticker_view_gestureView);
        // Each tool view is handed its gesture layout here, before any tool can open.
        stickerView.setBeautyStickerGestureView(stickerGestureView);
        hairAndLipGestureView = (GestureFrameLayout) findViewById(R.id.maView_gestureView);
        hairAndLipView.setHairAndLipColorGestureView(hairAndLipGestureView);
        slimFaceGestureView = (GestureFrameLayout) findViewById(R.id.slim_face_gestureView);
        slimFaceView.setSlimFaceGestureView(slimFaceGestureView);
        bigEyesGestureView = (GestureFrameLayout) findViewById(R.id.big_eyes_gestureView);
        bigEyesView.setBigEyesGestureView(bigEyesGestureView);
        bottomViewPager = (CustomViewPager) findViewById(R.id.bottom_fragment_layout);
        bottomGallery = bottomViewPager;
        // getItem returns the fragment fields directly, so the adapter is set on the pager only
        // after every fragment below is assigned.
        pagerAdapter = new EditPagerAdapter(getSupportFragmentManager());

        // *********** init global views = end========== //

        // top bar buttons
        backIcon = (ImageView) findViewById(R.id.btn_exit);
        // All toolbar buttons share one listener that branches on which view was clicked. That
        // field is initialized when the object is constructed, so it is already non-null here.
        backIcon.setOnClickListener(toolbarClickListener);
        doneIcon = (ImageView) findViewById(R.id.btn_commit);
        doneIcon.setOnClickListener(toolbarClickListener);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(toolbarClickListener);
        titleView = (TextView) findViewById(R.id.save_btn);
        titleView.setOnClickListener(toolbarClickListener);

        paintButton = (ImageView) findViewById(R.id.iv_paint);
        paintText = (TextView) findViewById(R.id.iv_paint_text);
        paintButton.setOnClickListener(toolbarClickListener);
        eraserButton = (ImageView) findViewById(R.id.iv_eraser);
        eraserText = (TextView) findViewById(R.id.iv_eraser_text);
        eraserButton.setOnClickListener(toolbarClickListener);
        paintDivider = (View) findViewById(R.id.ll_paint_divider);
        contentContainer = (FrameLayout) findViewById(R.id.banner);

        // name of the current edit
        cancelText = (TextView) findViewById(R.id.current_edit_name);
        //undo button and redo button
        undoButton = (ImageView) findViewById(R.id.undo);
        //initial status is disable
        undoButton.setEnabled(false);
        // Undo and redo start disabled, and the tool code enables them once there is something to
        // step through.
        undoButton.setOnClickListener(toolbarClickListener);
        redoButton = (ImageView) findViewById(R.id.redo);
        //initial status is disable
        redoButton.setEnabled(false);
        redoButton.setOnClickListener(toolbarClickListener);

        // ************** init all fragments ************** //
        beautyToolsFragment = BeautyToolsFragment.newInstance();
        // The fragment needs this reference before the pager can show it, because commit and
        // rollback read views through it.
        beautyToolsFragment.activity = this;

        brightColorFragment = BrightSkinFragment.newInstance();
        brightColorFragment.activity = this;

        skinColorFragment = SkinColorFragment.newInstance();
        skinColorFragment.activity = this;

        hairColorFragment = HairColorFragment.newInstance();
        hairColorFragment.activity = this;

        lipstickFragment = LipColorFragment.newInstance();
        lipstickFragment.activity = this;

        bigEyesFragment = BigEyesFragment.newInstance();
        bigEyesFragment.activity = this;

        smootherFragment = SmootherFragment.newInstance();
        smootherFragment.activity = this;

        retouchFragment = RetouchFragment.newInstance();
        retouchFragment.activity = this;

        slimFaceFragment = SlimFaceFragment.newInstance();
        slimFaceFragment.activity = this;

        // This fragment comes from setupOutsideRTab rather than newInstance, but it is wired to
        // the activity the same way.
        beautyFilterFragment = BeautyListFragment.setupOutsideRTab();
        beautyFilterFragment.activity = this;

        stickerFragment = BeautyDecorFragment.newInstance();
        stickerFragment.activity = this;

        // ************** init all fragments = end ************** //

        bottomViewPager.setAdapter(pagerAdapter);

        paintSizeText = (TextView) findViewById(R.id.sb_text);
        paintAdjustLayout = (LinearLayout) findViewById(R.id.ll_paint_adjust);
        rootLayout = (RelativeLayout) findViewById(R.id.bottom_btn_layout);
        paintSizeTouchLayout = (FrameLayout) findViewById(R.id.sb_paint_size_touch_layout);
        paintAlphaBar = (SeekBar) findViewById(R.id.sb_alpha);
        paintSizeBar = (MySeekBarView) findViewById(R.id.sb_paint_size);
        // The touch layout is larger than the seek bars. Every touch on it is turned into an event
        // on whichever bar is showing: the alpha bar if it is shown, otherwise the size bar.
        paintSizeTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect seekBarRect = new Rect();
                if (paintAlphaBar.isShown()) {
                    paintAlphaBar.getHitRect(seekBarRect);
                } else {
                    paintSizeBar.getHitRect(seekBarRect);
                }
                // The y coordinate is pinned to the bar's vertical center, so a touch anywhere in
                // the layout lands on the track.
                float y = seekBarRect.top + seekBarRect.height() / 2;
                // x is taken relative to the bar's left edge and clamped to 0 through the bar
                // width. With the left edge at 40 and width 600, a touch at 20 becomes 0 and a
                // touch at 700 becomes 600.
                float x = event.getX() - seekBarRect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > seekBarRect.width()) {
                    x = seekBarRect.width();
                }
                // The new event keeps the original down time, event time and action, so the bar
                // sees a normal press, drag and release sequence.
                MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        event.getAction(), x, y,
                        event.getMetaState());
                // Whatever the bar returns is the consumption result for the whole layout.
                if (paintAlphaBar.isShown()) {
                    return paintAlphaBar.onTouchEvent(newEvent);
                } else {
                    return paintSizeBar.onTouchEvent(newEvent);
                }
            }
        });
        // The size bar runs from 0 to 70 and starts at 38.
        paintSizeBar.setMax(70);
        paintSizeBar.setProgress(38);
        paintSizeBar.setOnProgressChangedListener(new MySeekBarView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // At progress 10 or below the brush stays at width 8 and radius 5. Above that,
                // width is progress minus 2 and radius is progress halved with integer division,
                // so 38 gives 36 and 19, and 11 gives 9 and 5.
                if (progress <= 10) {
                    hairAndLipView.setPaintWidth(8);
                    hairAndLipView.setRadius(5);
                } else {
                    hairAndLipView.setPaintWidth(progress - 2);
                    hairAndLipView.setRadius(progress / 2);
                }
                // The view is redrawn so the new brush size shows at once.
                hairAndLipView.invalidate();
            }
        });
        // These inherited fields hold the filter alpha seek bar views used by the base activity.
        toolbarLayout = (LinearLayout) findViewById(R.id.filter_seekbar_layout);
        fragmentContainer = (FrameLayout) findViewById(R.id.filter_alpha_seekbar_touch_layout);
        infoText = (TextView) findViewById(R.id.filter_alpha_text);
        seekBar = (SeekBar) findViewById(R.id.filter_alpha_seekbar);
        filterInfoView = findViewById(R.id.filter_info);
        alphaToggleView = findViewById(R.id.alpha_toggle);
        alphaEntryView = findViewById(R.id.alpha_entry);
        decorSeekBarLayout = (LinearLayout) findViewById(R.id.decor_seekbar_layout);
        decorAlphaTouchLayout = (FrameLayout) findViewById(R.id.decor_alpha_seekbar_touch_layout);
        decorAlphaText = (TextView) findViewById(R.id.decor_alpha_text);
        decorAlphaSeekBar = (SeekBar) findViewById(R.id.decor_alpha_seekbar);
        //decor alpha special-purpose touch layout
        decorAlphaTouchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect seekBarRect = new Rect();
                // Applies the same x clamp and centered y as the paint bar forwarding, but always
                // targets the decor alpha bar.
                decorAlphaSeekBar.getHitRect(seekBarRect);
                float y = seekBarRect.top + seekBarRect.height() / 2;
                float x = event.getX() - seekBarRect.left;
                if (x < 0) {
                    x = 0;
                } else if (x > seekBarRect.width()) {
                    x = seekBarRect.width();
                }
                MotionEvent newEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        event.getAction(), x, y,
                        event.getMetaState());
                return decorAlphaSeekBar.onTouchEvent(newEvent);
            }
        });
        //hold the compare view to show the bitmap before editing
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing shows backupBitmap's image and releasing shows sourceBitmap
                        // again. Moves and other actions change nothing.
                        if (mainImage != null && backupBitmap != null) {
                            mainImage.setImageBitmap(Bitmap.createBitmap(
                                    backupBitmap));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mainImage != null && sourceBitmap != null) {
                            mainImage.setImageBitmap(sourceBitmap);
                        }
                        break;
                }
                // Returning true keeps this view receiving the gesture, which is needed for
                // ACTION_UP to arrive and restore the edited image.
                return true;
            }
        });

        ZoomTipDialog.createDialog(this);
        inputPath = getIntent().getStringExtra("beautyPhotoPath");
        outputPath = getIntent().getStringExtra("extra_output");
        String fromWhere = getIntent().getStringExtra("image_from_where");
        // Only the "single_image_to_beauty" caller sets AppHelper.isReady. onBackPressed reads
        // that flag to choose between notifying the selected image and simply finishing.
        if (fromWhere != null && fromWhere.equals("single_image_to_beauty")) {
            AppHelper.isReady = true;
        } else {
            AppHelper.isReady = false;
        }

        if (loadImageTask != null) {
            loadImageTask.cancel(true);
        }
        // Only the first path is used. The result reaches the screen through onPostExecute.
        loadImageTask = new LoadImageTask();
        loadImageTask.execute(inputPath);
        // Records the input path as the current result file until onBitmapReady writes a newer
        // one.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("beauty_result_file_path", inputPath).apply();
        saveDialog = createSavingDialog(this);
        loadingDialog = BaseActivity.createLoadingDialog(this);

        // Posted so the work runs after layout, once bottomContainer has a real height.
        bottomContainer.post(new Runnable() {
            @Override
            public void run() {
                // bind dialog to root view
                ((LoadingDialog) saveDialog).attachTo(bottomContainer);
                // center the loading dialog over the work place
                LoadingDialog dialog = (LoadingDialog) loadingDialog;
                View anchor = bottomContainer;
                if (anchor != null) {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        int paddingTop = anchor.getPaddingTop();
                        int height = anchor.getHeight();
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        if (attributes != null) {
                            attributes.gravity = Gravity.TOP;
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialog.contentView.getLayoutParams();
                            // With gravity TOP, y puts the dialog content's center on the
                            // container's center. For padding 0, height 1200 and content height
                            // 200, y becomes 500.
                            attributes.y = paddingTop + height / 2 - layoutParams.height / 2;
                            window.setAttributes(attributes);
                        }
                    }
                }
            }
        });

        // broadcast action receiver
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Any of the listed tool names is shown as the current edit name, and an unlisted
                // name leaves the text unchanged. The compare view is hidden in every case.
                if ("fragment_name".equals(action)) {
                    String selectView = intent.getStringExtra("fragment_name");
                    if (selectView.equals(getResources().getString(R.string.retouch))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.beauty_filter))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.smoother))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.bright_color))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.skin_color))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.hair_color))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.lipstick))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.teeth_white))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.big_eyes))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.slim_face))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.bright_eyes))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.beauty_abs))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.beauty_pecs))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.beauty_arm))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.beauty_eye_lash))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.beauty_eye_shadow))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.beauty_contacts))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.beauty_eye_brow))) {
                        cancelText.setText(selectView);
                    } else if (selectView.equals(getResources().getString(R.string.beauty_blush))) {
                        cancelText.setText(selectView);
                    }
                    if (overlayView != null) {
                        overlayView.setVisibility(View.GONE);
                    }

                } else if (action.equals("receiver_finish")) {
                    // "receiver_finish" closes with the exit animation, while "finish_activity"
                    // closes without one.
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else if ("finish_activity".equals(action)) {
                    finish();
                } else if ("fragment_error".equals(action)) {
                    // Sent by showError when a commit fails. It closes both dialogs and returns
                    // the screen to mode 0.
                    ToastUtil.makeText(BeautyActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (saveDialog != null && saveDialog.isShowing()) {
                        saveDialog.dismiss();
                    }
                    resetEditState();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("fragment_name");
        filter.addAction("receiver_finish");
        filter.addAction("finish_activity");
        filter.addAction("fragment_error");
        // Registered locally, so only broadcasts sent through LocalBroadcastManager in this
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
        // Starts true, so back at mode 0 leaves at once until a commit sets it false. After that,
        // leaving needs the confirm dialog.
        AppHelper.isPaused = true;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A result left by another screen under "body_shape_result_file_path" replaces the current
        // image. The key is cleared right after, so the result is applied on one resume only.
        // decodeFile returns null for an unreadable file, and then the current image is kept.
        String shapePath = PreferenceManager.getDefaultSharedPreferences(this).getString("body_shape_result_file_path", null);
        if (shapePath != null) {
            Bitmap shapeBitmap = BitmapFactory.decodeFile(shapePath);
            if (shapeBitmap != null) {
                onBitmapReady(shapeBitmap);
            }
            // Writing null removes the key from shared preferences.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("body_shape_result_file_path", null).apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    // ********************** member methods ******************** //

    private void resetEditState() {
        // Returns the screen to mode 0 and shows sourceBitmap fitted to the screen. Undo, redo
        // and done are disabled and hidden. No bitmap is recycled here.
        editMode = 0;
        compareButton.setVisibility(View.GONE);
        // Page 0 is beautyToolsFragment.
        bottomViewPager.setCurrentItem(0);
        rootLayout.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        // sourceBitmap can be null here after a failed commit, in which case nothing is shown.
        mainImage.setImageBitmap(sourceBitmap);
        mainImage.setScaleEnabled(true);
        mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        mainImage.setVisibility(View.VISIBLE);

        // Undo and redo go back to their disabled icons along with being disabled and hidden.
        undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
        undoButton.setEnabled(false);
        undoButton.setVisibility(View.GONE);
        redoButton.setImageResource(R.drawable.ic_redo_select_beauty);
        redoButton.setEnabled(false);
        redoButton.setVisibility(View.GONE);
        doneIcon.setVisibility(View.GONE);
        paintDivider.setVisibility(View.GONE);
    }

    /**
     * Rolls back the open tool and then resets the screen to mode 0. Modes without a case have no
     * branch and do nothing.
     */
    private void cancelCurrentEdit() {
        // Every listed case ends in resetEditState. The specific rollback before it depends on
        // which fragment or view owns the open tool's state.
        switch (editMode) {
            case 1:
                hairColorFragment.rollback();
                resetEditState();
                break;
            case 2:
                lipstickFragment.rollback();
                resetEditState();
                break;
            // Mode 3 has no fragment rollback. The shared hair and lip view is torn down directly
            // and the pager is shown again.
            case 3:
                bottomViewPager.setVisibility(View.VISIBLE);
                paintAdjustLayout.setVisibility(View.GONE);
                hairAndLipGestureView.getController().resetState();
                hairAndLipGestureView.setVisibility(View.GONE);
                hairAndLipView.recycle();
                hairAndLipView.setVisibility(View.GONE);
                resetEditState();
                break;
            case 4:
                brightColorFragment.restoreView();
                resetEditState();
                break;
            case 5:
                skinColorFragment.reset();
                resetEditState();
                break;
            case 6:
                bigEyesFragment.reset();
                resetEditState();
                break;
            case 7: {
                // The seek bar listener is removed before the progress is reset to 0, so the reset
                // does not start another smoothing pass. The running task is cancelled and its
                // progress dialog closed.
                SmootherFragment fragment = smootherFragment;
                if (fragment.activity.undoButton != null) {
                    fragment.activity.undoButton.setVisibility(View.VISIBLE);
                }
                if (fragment.activity.redoButton != null) {
                    fragment.activity.redoButton.setVisibility(View.VISIBLE);
                }
                if (fragment.seekBar != null) {
                    fragment.seekBar.setOnSeekBarChangeListener(null);
                    fragment.seekBar.setProgress(0);
                }
                fragment.activity.mainImage.setScaleEnabled(true);
                // The fragment's working bitmap is recycled. sourceBitmap is not touched, so the
                // image from before this tool remains.
                image.beauty.com.imagebeauty.makeup.BitmapUtils.recycleBitmap(fragment.bitmap);
                if (fragment.smoothTask != null) {
                    fragment.smoothTask.cancel(true);
                    fragment.smoothTask = null;
                }
                if (fragment.progressDialog != null) {
                    fragment.progressDialog.dismiss();
                    fragment.progressDialog = null;
                }
                resetEditState();
                break;
            }
            case 8: {
                // Undo and redo are made visible here, but resetEditState hides them again right
                // after.
                RetouchFragment fragment = retouchFragment;
                fragment.activity.undoButton.setVisibility(View.VISIBLE);
                fragment.activity.redoButton.setVisibility(View.VISIBLE);
                fragment.seekBar.setProgress(0);
                resetEditState();
                break;
            }
            case 9:
                beautyFilterFragment.releaseFilterState();
                resetEditState();
                break;
            // The slim face fragment releases its own state before the reset.
            case 10:
                slimFaceFragment.release();
                resetEditState();
                break;
            // The bright eyes view is released and hidden, and the pager is shown again.
            case 11:
                bottomViewPager.setVisibility(View.VISIBLE);
                brightEyesView.release();
                brightEyesView.setVisibility(View.GONE);
                resetEditState();
                break;
            case 12:
                stickerFragment.reset();
                resetEditState();
                // Clearing "is_prime_beauty_item" stops the done handler's prime check from
                // blocking the next commit.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("is_prime_beauty_item", false)
                        .apply();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While a tool is open, back only cancels it and never leaves the screen.
        if (editMode != 0) {
            cancelCurrentEdit();
        } else {
            // isPaused is true from onCreate until a commit, and again after a successful save. In
            // that state back leaves without asking.
            if (AppHelper.isPaused) {
                if (AppHelper.isReady) {
                    ImageResultHelper.notifyImageSelected(this, outputPath);
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            } else {
                // After an unsaved commit, a confirm dialog offers to stay or to leave.
                View view = View.inflate(this, R.layout.dialog_exit, null);//dialog view
                TextView tv = (TextView) view.findViewById(R.id.exit_msg);
                TextView tv_cancel = (TextView) view.findViewById(R.id.cancel);//cancel button
                TextView tv_exit = (TextView) view.findViewById(R.id.exit);//exit button
                tv.setText(R.string.exit_or_save);
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(view);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                //dialog title divider view, set it transparent
                View titleDividerId = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
                if (titleDividerId != null) {
                    titleDividerId.setBackgroundColor(Color.TRANSPARENT);
                }
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Exiting from the dialog takes the same path as leaving without asking.
                tv_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (AppHelper.isReady) {
                            ImageResultHelper.notifyImageSelected(BeautyActivity.this, outputPath);
                        } else {
                            finish();
                            overridePendingTransition(0, R.anim.activity_out);
                        }
                    }
                });

                // The dialog is shown before its window size is changed, and any exception from
                // showing or sizing is swallowed.
                try {
                    dialog.show();
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    // The dialog is 330 dp wide, converted to pixels and rounded.
                    params.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0F));
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER_VERTICAL;
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(params);
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Opens the save dialog with "Original" and ".jpg" preselected and resolution choices built
     * from inputPath.
     */
    private void saveImage() {
        // Resolution list create
        ArrayList<Resolution> resolutions = ResolutionPicker.getResolutionOptions(
                BeautyActivity.this, getResources(), inputPath);
        // save dialog
        SaveDialog dialog = new SaveDialog(BeautyActivity.this, "Original", ".jpg", outputPath, resolutions, new SaveCallback() {
            @Override
            public void onSave(SaveConfig config, boolean isDefault) {
                // A non-default choice is stored and marks the dialog as not needed. The title
                // click then reuses the stored quality and format and saves without asking.
                if (!isDefault) {
                    // save option as default
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit().putBoolean("beauty_save_dialog_need_show", false)
                            .apply();
                    String mode = ResolutionPicker.getSaveOptionLabel(config);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit().putString("beauty_save_quality_without_show_save_dialog", mode)
                            .putString("beauty_save_format_without_show_save_dialog", config.format)
                            .apply();
                }
                // The saving dialog stays up while the bitmap is scaled. When scaling fails, it is
                // dismissed and an error is shown.
                saveOption = config;
                saveDialog.show();
                boolean validBitmap = prepareSaveBitmap();
                if (!validBitmap) {
                    saveDialog.dismiss();
                    ToastUtil.makeText(BeautyActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any earlier task is cancelled, and the new one receives scaledBitmap from
                // prepareSaveBitmap.
                if (saveTask != null) saveTask.cancel(true);
                saveTask = new SaveImageTask();
                saveTask.execute(scaledBitmap);
            }

            @Override
            public void onError() {
                ToastUtil.makeText(BeautyActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    /**
     * Returns true only when a resolution was chosen and scaledBitmap was set, either to a scaled
     * copy or to sourceBitmap itself.
     */
    final boolean prepareSaveBitmap() {
        // With no config or no resolution, scaledBitmap is left as it was and false is returned.
        if (saveOption == null) return false;
        if (saveOption.resolution != null) {
            int width = saveOption.resolution.width;
            int height = saveOption.resolution.height;
            try {
                // Only the width is compared. A resolution with the same width but a different
                // height keeps sourceBitmap unscaled. Otherwise the bitmap is scaled to exactly
                // width x height, e.g. 1080x1440 to 720x960. When no scaling happens scaledBitmap is
                // sourceBitmap itself, and a null sourceBitmap gives a null scaledBitmap that
                // SaveImageTask reports as failure.
                if (sourceBitmap != null && sourceBitmap.getWidth() != width) {
                    scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
                } else {
                    scaledBitmap = sourceBitmap;
                }
                return true;
            } catch (Exception | OutOfMemoryError e2) {
                return false;
            }
        }
        return false;
    }

    // ********************** member classes ******************** //

    final class EditPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter keeps the fragments it has added under the given manager.
         */
        public EditPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Twelve positions, 0 through 11.
            return 12;
        }

        @Override
        public final Fragment getItem(int position) {
            // Page numbers do not match editMode. Hair and lip match at 1 and 2, but from bright
            // skin onward the page is one less than the mode, so bright skin is page 3 but mode 4
            // and retouch is page 7 but mode 8.
            switch (position) {
                case 0:
                    return beautyToolsFragment;
                case 1:
                    return hairColorFragment;
                case 2:
                    return lipstickFragment;
                case 3:
                    return brightColorFragment;
                case 4:
                    return skinColorFragment;
                case 5:
                    return bigEyesFragment;
                case 6:
                    return smootherFragment;
                case 7:
                    return retouchFragment;
                case 8:
                    return beautyFilterFragment;
                case 9:
                    return slimFaceFragment;
                case 11:
                    return stickerFragment;
                // Position 10 and any other unlisted position get a new BeautyToolsFragment on
                // each call.
                default:
                    return BeautyToolsFragment.newInstance();
            }
        }
    }


    // ************ member inner classes ************** //
    final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner runs on the UI thread before decoding starts in the background.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();
        }

        @Override
        protected Bitmap doInBackground(String... paths) {
            // Decoding and scaling happen off the UI thread. Rotation is left to onPostExecute.
            return decodeBitmap(paths);
        }

        /**
         * Runs on the UI thread. A null result or a failed rotation shows an error and leaves the
         * screen. Otherwise the image becomes sourceBitmap and is shown fitted to the screen.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            // Set when decoding returned null or rotation failed.
            boolean result_exception = false;
            if (result != null) {
                sourceBitmap = result;
                // Rotation follows the EXIF tag of inputPath. sourceBitmap already holds the
                // decoded image, so if rotating fails the unrotated image is shown and the error
                // path below still runs.
                int rotation = AppHelper.getExifRotation(BeautyActivity.this, inputPath);
                try {
                    sourceBitmap = AppHelper.rotateBitmap(rotation, sourceBitmap);
                } catch (Exception | OutOfMemoryError e2) {
                    // After a failed rotation the image stays unrotated, and an error is flagged.
                    System.gc();
                    result_exception = true;
                }
                // backupBitmap is a separate copy of the image as first loaded. The compare touch
                // shows it while sourceBitmap collects the committed edits.
                backupBitmap = Bitmap.createBitmap(sourceBitmap.copy(sourceBitmap.getConfig(), true));
                mainImage.setImageBitmap(sourceBitmap);
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            } else {
                result_exception = true;
            }
            // On error a toast shows and back is pressed after 2000 ms. At mode 0, with isPaused
            // still true from onCreate, that leaves the screen.
            if (result_exception) {
                ToastUtil.makeText(BeautyActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, 2000);
            }
        }

        /**
         * Returns null when sampling fails or when scaling runs out of memory.
         */
        private Bitmap decodeBitmap(String... paths) {
            Bitmap rotatedBitmap = null;
            // The decode is sampled toward half the screen size. On a 1080 by 2340 display it asks
            // for 540 by 1170.
            rotatedBitmap = BitmapUtils.decodeSampledBitmap(BeautyActivity.this, paths[0], halfWidth, halfHeight);
            if (rotatedBitmap == null) {
                return null;
            }
            // The sampled bitmap is then fitted within the full screen size, which is twice the
            // half values.
            try {
                rotatedBitmap = BitmapUtils.scaleToFit(rotatedBitmap, halfWidth * 2, halfHeight * 2);
            } catch (OutOfMemoryError e) {
                rotatedBitmap = null;
            }
            return rotatedBitmap;
        }
    }

    // **************** member inner class ********************* //

    public final class FaceDetectTask extends AsyncTask<String, Void, ArrayList<FacePoint>> {
        /**
         * Set by the constructor and dropped by clear.
         */
        private Bitmap bitmap;
        /**
         * Receives exactly one of onFaceDetected or onFaceDetectFailed, and is dropped by clear
         * once called.
         */
        private FaceDetectCallback callback;

        /**
         * Runs in the background. It sends a detection request and then polls AppHelper.isInitDone
         * until the flag is set or the counter runs out.
         */
        @Override
        protected ArrayList<FacePoint> doInBackground(String... params) {
            // request results by broadcast and wait until they are delivered
            AppHelper.isInitDone = false;
            // The request carries the file path and the width, height, left and top of the
            // bitmap's rectangle as shown in mainImage.
            Intent intent = new Intent("beauty_function_face_detect_points");
            intent.putExtra("beauty_face_detect_file_path", params[0]);
            intent.putExtra("beauty_face_detect_image_width", mainImage.getBitmapRect().width());
            intent.putExtra("beauty_face_detect_image_height", mainImage.getBitmapRect().height());
            intent.putExtra("beauty_face_detect_image_left", mainImage.getBitmapRect().left);
            intent.putExtra("beauty_face_detect_image_top", mainImage.getBitmapRect().top);

            // The flag is set to false before this send, so a true left over from an earlier run
            // cannot end the wait at once.
            LocalBroadcastManager.getInstance(BeautyActivity.this).sendBroadcast(intent);
            // The loop ends when AppHelper.isInitDone turns true, or when i, rising by 2 per pass,
            // reaches Integer.MAX_VALUE with no answer.
            for (long i = 0; i < Integer.MAX_VALUE; i++) {
                i++;
                if (AppHelper.isInitDone) {
                    break;
                }
            }
            // The points are read from the static sharedResults. An empty list is returned as
            // null, which means no face.
            ArrayList<FacePoint> results = getResults();
            // null and empty both lead to onFaceDetectFailed.
            if (results.size() == 0) return null;
            return results;
        }

        /**
         * Runs on the UI thread. It closes the loading dialog, sets the flags, calls the callback
         * and then clears.
         */
        @Override
        protected void onPostExecute(ArrayList<FacePoint> result) {
            super.onPostExecute(result);
            // detect finish
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            faceDetectRunning = false;
            // no faces
            if (result == null) {
                // faceResults is left as it was when no face is found.
                faceDetected = false;
                if (callback != null) callback.onFaceDetectFailed();
            } else {
                faceDetected = true;
                faceResults = result;
                if (callback != null) callback.onFaceDetected(result);
            }
            // Dropping the callback after it is called ensures it fires once only.
            clear();
        }

        /**
         * The loading dialog is shown on the UI thread before the background wait starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }

        /**
         * Both cancellation callbacks clear references and close the loading dialog. Which one
         * runs depends on the platform version.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            clear();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        /**
         * Keeps the bitmap and the callback until the task finishes or is cancelled.
         */
        public FaceDetectTask(Bitmap bmp, FaceDetectCallback cb) {
            this.bitmap = bmp;
            this.callback = cb;
        }

        /**
         * Also called from onDestroy after the task is cancelled.
         */
        public final void clear() {
            bitmap = null;
            callback = null;
        }

        @Override
        protected void onCancelled(ArrayList<FacePoint> results) {
            super.onCancelled(results);
            clear();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }


    // ************ member inner classes ************** //
    public final class SaveImageTask extends AsyncTask<Bitmap, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns false when no config is set or the bitmap is null or recycled. Otherwise the
         * outcome of the write is returned.
         */
        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            if (saveOption == null) return false;
            Bitmap bitmap = bitmaps[0];
            if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
                return false;
            }

            // On Android 10 and later the image goes through MediaStoreUtils into a DCIM album. On
            // earlier versions it is written straight to outputPath.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // save to pictures directory
                if (".png".equals(saveOption.format)) {
                    // The device check comes first and uses the "Camera" album. outputPath is set
                    // to the matching public DCIM path so sharing and the gallery insert point at
                    // the file.
                    if (AppHelper.isXiaomiDevice()) {
                        String filename = "IMG_" + dateFormat.format(new Date()) + ".png";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                        return MediaStoreUtils.saveBitmapAsPng(BeautyActivity.this, bitmaps[0], filename, "Camera");
                    }
                    // The album follows the first matching package check. If none matches,
                    // cameraName stays null and outputPath keeps its earlier value.
                    String cameraName = null;
                    String filename = "IMG_" + dateFormat.format(new Date()) + ".png";
                    if (PackageNames.isOneS20Camera(BeautyActivity.this.getPackageName())) {
                        cameraName = "one s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (PackageNames.isIosCamera(BeautyActivity.this.getPackageName())) {
                        cameraName = "os13 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (PackageNames.isMiCamera(BeautyActivity.this.getPackageName())) {
                        cameraName = "cool mi camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (PackageNames.isOneS10Camera(BeautyActivity.this.getPackageName())) {
                        cameraName = "one s10 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (PackageNames.isS20Camera(BeautyActivity.this.getPackageName())) {
                        cameraName = "s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (PackageNames.isVelsaRexCamera(BeautyActivity.this.getPackageName())) {
                        cameraName = "Wow Camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (PackageNames.isMixCamera(BeautyActivity.this.getPackageName())) {
                        cameraName = "mix camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (PackageNames.isOneHwCamera(BeautyActivity.this.getPackageName())) {
                        cameraName = "one hw camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    } else if (PackageNames.isPhotoEditor(BeautyActivity.this.getPackageName())) {
                        cameraName = "photo editor";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                    }
                    // The file name is IMG_ plus the timestamp plus ".png".
                    return MediaStoreUtils.saveBitmapAsPng(BeautyActivity.this, bitmaps[0], filename, cameraName);
                } else if (".jpg".equals(saveOption.format)) {
                    // The JPEG branch repeats the PNG branch with the ".jpg" suffix and
                    // saveBitmapAsJpeg.
                    if (AppHelper.isXiaomiDevice()) {
                        String filename = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                        return MediaStoreUtils.saveBitmapAsJpeg(BeautyActivity.this, bitmaps[0], filename, "Camera");
                    }
                    String cameraName = null;
                    String filename = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                    if (PackageNames.isOneS20Camera(BeautyActivity.this.getPackageName())) {
                        cameraName = "one s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (PackageNames.isIosCamera(BeautyActivity.this.getPackageName())) {
                        cameraName = "os13 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (PackageNames.isMiCamera(BeautyActivity.this.getPackageName())) {
                        cameraName = "cool mi camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (PackageNames.isOneS10Camera(BeautyActivity.this.getPackageName())) {
                        cameraName = "one s10 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (PackageNames.isS20Camera(BeautyActivity.this.getPackageName())) {
                        cameraName = "s20 camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (PackageNames.isVelsaRexCamera(BeautyActivity.this.getPackageName())) {
                        cameraName = "Wow Camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (PackageNames.isMixCamera(BeautyActivity.this.getPackageName())) {
                        cameraName = "mix camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (PackageNames.isOneHwCamera(BeautyActivity.this.getPackageName())) {
                        cameraName = "one hw camera";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    } else if (PackageNames.isPhotoEditor(BeautyActivity.this.getPackageName())) {
                        cameraName = "photo editor";
                        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                    }
                    // The album is chosen by the same package order as in the PNG branch.
                    return MediaStoreUtils.saveBitmapAsJpeg(BeautyActivity.this, bitmaps[0], filename, cameraName);
                } else {
                    // A format other than ".png" or ".jpg" saves nothing.
                    return false;
                }
            } else {
                // save to custom file path
                if (".png".equals(saveOption.format)) {
                    // Every ".jpg" in the path becomes ".png", so ".../IMG_x.jpg" turns into
                    // ".../IMG_x.png".
                    outputPath = outputPath.replace(".jpg", ".png");
                    return com.brinelin.imageeditlibrary.editimage.util.BitmapUtils.saveAsPng(bitmap, outputPath);
                } else if (".jpg".equals(saveOption.format)) {
                    return com.brinelin.imageeditlibrary.editimage.util.BitmapUtils.saveAsJpeg(bitmap, outputPath);
                }
                // Reached only when the format matched neither branch.
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Runs on the UI thread. The saving dialog closes at once and the outcome is handled
            // 200 ms later.
            super.onPostExecute(success);
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
            // success is unboxed inside the runnable, and doInBackground returns a non-null
            // Boolean on each of its paths.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        // release the scaled copy once saved
                        if (scaledBitmap != sourceBitmap && scaledBitmap != null && !scaledBitmap.isRecycled()) {
                            // Only a scaled copy from prepareSaveBitmap is recycled. An unscaled
                            // scaledBitmap is the same object as sourceBitmap, which is still on
                            // screen.
                            scaledBitmap.recycle();
                            scaledBitmap = null;
                        }
                        // On success the file is added to the gallery and the share screen opens
                        // with outputPath.
                        Intent it = new Intent(BeautyActivity.this, ShareActivity.class);
                        it.putExtra("extra_output", outputPath);
                        MediaStoreUtils.insertImageToGallery(BeautyActivity.this.getApplicationContext(), outputPath);
                        startActivity(it);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);
                        // Marks the image as saved, so a later back at mode 0 leaves without the
                        // confirm dialog.
                        AppHelper.isPaused = true;
                    } else {
                        // On failure scaledBitmap is dropped without recycling, since it may be
                        // the same object as sourceBitmap.
                        scaledBitmap = null;
                        ToastUtil.makeText(BeautyActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                    // Cleared on both outcomes, so the next save has to go through a save choice
                    // again.
                    saveOption = null;
                }
            }, 200);
        }

        /**
         * A cancelled save only closes the saving dialog. saveOption and scaledBitmap are left as
         * they are.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
        }
    }


    /**
     * Initialized when the activity is constructed, so it already exists when onCreate attaches it
     * to the buttons.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back icon drops the open tool, and the done icon commits it into sourceBitmap.
            // The back button leaves the screen and the title saves. The other buttons drive
            // painting and undo/redo.
            if (v.equals(backIcon)) {
                // cancel edit
                cancelCurrentEdit();
            } else if (v.equals(doneIcon)) {
                // a prime item without purchase asks for prime instead of saving
                if (!PackageNames.isOneS20Camera(getPackageName()) && !PackageNames.isPhotoEditor(getPackageName())
                        && !PreferenceManager.getDefaultSharedPreferences(BeautyActivity.this).getBoolean("is_remove_ad", false)
                        && !PreferenceManager.getDefaultSharedPreferences(BeautyActivity.this).getBoolean("is_prime_month", false)
                        && PreferenceManager.getDefaultSharedPreferences(BeautyActivity.this).getBoolean("is_prime_beauty_item", false)) {
                    // The done check blocks a commit only when the package matches neither of the
                    // two checked packages, neither "is_remove_ad" nor "is_prime_month" is set,
                    // and "is_prime_beauty_item" is true. The prime view is then requested and the
                    // tool stays open.
                    LocalBroadcastManager.getInstance(BeautyActivity.this).sendBroadcast(new Intent("show_prime_view"));
                    return;
                }
                compareButton.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                // save edit
                switch (editMode) {
                    // Each committed mode sets AppHelper.isPaused to false, so back at mode 0 then
                    // asks before leaving.
                    case 1:
                        // Modes 1 to 3 read the result from hairAndLipView. The old sourceBitmap
                        // is recycled before getSaveBitmap runs, so if that throws, sourceBitmap
                        // stays null and the broadcast from showError resets the screen.
                        if (sourceBitmap != null) {
                            sourceBitmap.recycle();
                            sourceBitmap = null;
                        }
                        try {
                            sourceBitmap = hairAndLipView.getSaveBitmap();
                        } catch (Exception | OutOfMemoryError e2) {
                            showError();
                        }
                        paintAdjustLayout.setVisibility(View.GONE);
                        hairAndLipGestureView.getController().resetState();
                        hairAndLipGestureView.setVisibility(View.GONE);

                        hairAndLipView.recycle();
                        hairAndLipView.setVisibility(View.GONE);
                        AppHelper.isPaused = false;
                        break;
                    // Besides committing, lipstick resets the paint controls so the next session
                    // starts with the size bar and not the alpha bar.
                    case 2:
                        if (sourceBitmap != null) {
                            sourceBitmap.recycle();
                            sourceBitmap = null;
                        }
                        try {
                            sourceBitmap = hairAndLipView.getSaveBitmap();
                        } catch (Exception | OutOfMemoryError e2) {
                            showError();
                        }
                        paintAdjustLayout.setVisibility(View.GONE);
                        paintAlphaBar.setVisibility(View.GONE);
                        paintSizeBar.setVisibility(View.VISIBLE);
                        hairAndLipGestureView.getController().resetState();
                        hairAndLipGestureView.setVisibility(View.GONE);

                        hairAndLipView.recycle();
                        hairAndLipView.setVisibility(View.GONE);
                        AppHelper.isPaused = false;
                        break;
                    // Mode 3 also shows the pager again before reading the result.
                    case 3:
                        if (sourceBitmap != null) {
                            sourceBitmap.recycle();
                            sourceBitmap = null;
                        }
                        bottomViewPager.setVisibility(View.VISIBLE);
                        try {
                            sourceBitmap = hairAndLipView.getSaveBitmap();
                        } catch (Exception | OutOfMemoryError e2) {
                            showError();
                        }

                        paintAdjustLayout.setVisibility(View.GONE);
                        hairAndLipGestureView.getController().resetState();
                        hairAndLipGestureView.setVisibility(View.GONE);

                        hairAndLipView.recycle();
                        hairAndLipView.setVisibility(View.GONE);
                        AppHelper.isPaused = false;
                        break;
                    // Modes 4, 5 and 7 copy the fragment's processed bitmap into sourceBitmap and
                    // then recycle the fragment's own bitmap. If that bitmap is missing or
                    // recycled, sourceBitmap is kept and an error toast shows.
                    case 4:
                        if (brightColorFragment.processedBitmap != null && !brightColorFragment.processedBitmap.isRecycled()) {
                            try {
                                brightColorFragment.activity.sourceBitmap = brightColorFragment.processedBitmap.copy(brightColorFragment.processedBitmap.getConfig(), true);
                                // recycle inner bitmap
                                image.beauty.com.imagebeauty.makeup.BitmapUtils.recycleBitmap(brightColorFragment.processedBitmap);
                            } catch (Exception | OutOfMemoryError e) {
                                ToastUtil.makeText(brightColorFragment.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtil.makeText(brightColorFragment.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                        AppHelper.isPaused = false;
                        break;
                    // The skin tone result follows the same copy-then-recycle rule.
                    case 5:
                        if (skinColorFragment.bitmap != null && !skinColorFragment.bitmap.isRecycled()) {
                            try {
                                skinColorFragment.activity.sourceBitmap = skinColorFragment.bitmap.copy(skinColorFragment.bitmap.getConfig(), true);
                                // recycle inner bitmap
                                image.beauty.com.imagebeauty.makeup.BitmapUtils.recycleBitmap(skinColorFragment.bitmap);
                            } catch (Exception e2) {
                                ToastUtil.makeText(skinColorFragment.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtil.makeText(skinColorFragment.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                        AppHelper.isPaused = false;
                        break;
                    // Big eyes recycles the old sourceBitmap, reads the view's result and then
                    // frees the view's bitmaps.
                    case 6:
                        if (sourceBitmap != null) {
                            sourceBitmap.recycle();
                            sourceBitmap = null;
                        }
                        try {
                            sourceBitmap = bigEyesView.getSaveBitmap();
                        } catch (Exception | OutOfMemoryError e2) {
                            showError();
                        }
                        // The view's bitmaps are freed only after getSaveBitmap has produced the
                        // new image.
                        bigEyesView.recycleBitmaps();
                        bigEyesView.setVisibility(View.GONE);

                        bigEyesGestureView.getController().resetState();
                        bigEyesGestureView.setVisibility(View.GONE);
                        AppHelper.isPaused = false;
                        break;
                    // The smoother result follows the same copy-then-recycle rule.
                    case 7:
                        if (smootherFragment.bitmap != null && !smootherFragment.bitmap.isRecycled()) {
                            try {
                                smootherFragment.activity.sourceBitmap = smootherFragment.bitmap.copy(smootherFragment.bitmap.getConfig(), true);
                                // recycle inner bitmap
                                image.beauty.com.imagebeauty.makeup.BitmapUtils.recycleBitmap(smootherFragment.bitmap);
                            } catch (Exception | OutOfMemoryError e3) {
                                ToastUtil.makeText(smootherFragment.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastUtil.makeText(smootherFragment.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                        AppHelper.isPaused = false;
                        break;
                    // When resultBitmap is null, sourceBitmap is left unchanged.
                    case 8:
                        if (retouchFragment.resultBitmap != null) {
                            // Mode 8 takes resultBitmap without copying, so sourceBitmap and the
                            // fragment hold one and the same instance.
                            retouchFragment.activity.sourceBitmap = retouchFragment.resultBitmap;
                        }
                        AppHelper.isPaused = false;
                        break;
                    case 9:
                        // Mode 9 commits inside beautyFilterFragment.
                        beautyFilterFragment.applyCurrentFilter();
                        AppHelper.isPaused = false;
                        break;
                    // Slim face follows the recycle-then-read pattern, using the mesh view's
                    // result.
                    case 10:
                        if (sourceBitmap != null) {
                            sourceBitmap.recycle();
                            sourceBitmap = null;
                        }
                        try {
                            sourceBitmap = slimFaceView.getSaveBitmap();
                        } catch (Exception | OutOfMemoryError e2) {
                            showError();
                        }
                        slimFaceView.release();
                        // The mesh view goes back to auto mode for its next use.
                        slimFaceView.setIsAuto(true);
                        slimFaceView.setVisibility(View.GONE);
                        slimFaceGestureView.getController().resetState();
                        slimFaceGestureView.setVisibility(View.GONE);
                        AppHelper.isPaused = false;
                        break;
                    // Bright eyes sets mainImage here, and the shared tail sets it again
                    // afterward.
                    case 11:
                        if (sourceBitmap != null) {
                            sourceBitmap.recycle();
                            sourceBitmap = null;
                        }
                        try {
                            sourceBitmap = brightEyesView.getSaveBitmap();
                        } catch (Exception | OutOfMemoryError e2) {
                            showError();
                        }
                        mainImage.setImageBitmap(sourceBitmap);
                        bottomViewPager.setVisibility(View.VISIBLE);
                        brightEyesView.release();
                        brightEyesView.setVisibility(View.GONE);

                        AppHelper.isPaused = false;
                        break;
                    // The sticker result goes through onBitmapReady, which does not recycle the
                    // bitmap when the same sourceBitmap is passed back in.
                    case 12:
                        // Mode 12 goes through onBitmapReady, which also writes the result to the
                        // files dir. When the sticker bitmap cannot be made, the current
                        // sourceBitmap is passed instead and an error is shown.
                        Bitmap resultBmp = null;
                        if (stickerFragment.activity.stickerView != null) {
                            try {
                                resultBmp = stickerFragment.activity.stickerView.getSaveBitmap();
                            } catch (OutOfMemoryError e2) {
                                resultBmp = null;
                            }
                            if (resultBmp != null) {
                                stickerFragment.activity.onBitmapReady(resultBmp);
                                stickerFragment.reset();
                            } else {
                                stickerFragment.activity.onBitmapReady(stickerFragment.activity.sourceBitmap);
                                stickerFragment.reset();
                                ToastUtil.makeText(stickerFragment.getContext(), R.string.error, Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            stickerFragment.activity.onBitmapReady(stickerFragment.activity.sourceBitmap);
                            stickerFragment.reset();
                            ToastUtil.makeText(stickerFragment.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                        }
                        AppHelper.isPaused = false;
                        break;
                    default:
                        break;
                }
                // Every mode, including unknown ones, ends here. Undo, redo and done are reset,
                // and the screen returns to mode 0 showing sourceBitmap.
                redoButton.setVisibility(View.GONE);
                redoButton.setImageResource(R.drawable.ic_redo_select_beauty);
                redoButton.setEnabled(false);
                undoButton.setVisibility(View.GONE);
                undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
                undoButton.setEnabled(false);
                paintDivider.setVisibility(View.GONE);
                doneIcon.setVisibility(View.GONE);
                mainImage.setImageBitmap(sourceBitmap);
                mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
                mainImage.setScaleEnabled(true);
                mainImage.setVisibility(View.VISIBLE);
                bottomViewPager.setCurrentItem(0);
                editMode = 0;
                // The compare view, hidden when a tool opened, is shown again at mode 0.
                if (overlayView != null) {
                    overlayView.setVisibility(View.VISIBLE);
                }
            } else if (v.equals(backButton)) {
                // exit from edit page to main page
                onBackPressed();
            } else if (v.equals(titleView)) {
                // default output path by app package
                if (AppHelper.isXiaomiDevice()) {
                    // The default path is a timestamped JPEG under a DCIM album, picked by the
                    // device check and then by the first matching package check. With no match,
                    // outputPath keeps the value from the intent.
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isOneS20Camera(BeautyActivity.this.getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isIosCamera(BeautyActivity.this.getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isMiCamera(BeautyActivity.this.getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isOneS10Camera(BeautyActivity.this.getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isS20Camera(BeautyActivity.this.getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isVelsaRexCamera(BeautyActivity.this.getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isMixCamera(BeautyActivity.this.getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isOneHwCamera(BeautyActivity.this.getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isPhotoEditor(BeautyActivity.this.getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                }
                // Defaults to true, so the save dialog shows until a non-default save is
                // confirmed.
                boolean showSaveDialog = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("beauty_save_dialog_need_show", true);
                if(!showSaveDialog){
                    try {
                    String savedQuality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("beauty_save_quality_without_show_save_dialog", null);
                    String savedFormat = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("beauty_save_format_without_show_save_dialog", null);
                    // Both stored strings are needed. If either is missing, the normal save dialog
                    // opens instead.
                    if (savedQuality != null && savedFormat != null) {
                        // Resolution list create
                        ArrayList<Resolution> resolutions = ResolutionPicker.getResolutionOptions(
                                BeautyActivity.this, getResources(), inputPath);
                        // save dialog
                        SaveDialog dialog = new SaveDialog(BeautyActivity.this, savedQuality, savedFormat, outputPath, resolutions, new SaveCallback() {
                            @Override
                            public void onSave(SaveConfig config, boolean isDefault) {
                                if (!isDefault) {
                                    // save option as default
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .edit().putBoolean("beauty_save_dialog_need_show", false)
                                            .apply();
                                    String mode = ResolutionPicker.getSaveOptionLabel(config);
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                                            .edit().putString("beauty_save_quality_without_show_save_dialog", mode)
                                            .putString("beauty_save_format_without_show_save_dialog", config.format)
                                            .apply();
                                }
                                saveOption = config;
                                saveDialog.show();
                                boolean validBitmap = prepareSaveBitmap();
                                if (!validBitmap) {
                                    saveDialog.dismiss();
                                    ToastUtil.makeText(BeautyActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (saveTask != null) saveTask.cancel(true);
                                saveTask = new SaveImageTask();
                                saveTask.execute(scaledBitmap);
                            }

                            @Override
                            public void onError() {
                                ToastUtil.makeText(BeautyActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // saved options: confirm right away without showing the dialog
                        if (dialog.confirmButton != null) {
                            // Clicking the confirm button runs onSave with the stored options
                            // without showing the dialog. If there is no button, the dialog is
                            // shown.
                            dialog.confirmButton.performClick();
                        } else {
                            dialog.show();
                        }
                    } else {
                        // With no stored quality or format, the normal save dialog opens.
                        saveImage();
                    }
                } catch (Exception | OutOfMemoryError e2) {
                }
                }else{
                   // Any exception or out-of-memory error while opening the dialog is swallowed.
                   try {
                    saveImage();
                    } catch (Exception e3) {
                    } catch (OutOfMemoryError oe) {
                    }
                }
            } else if (v.equals(paintButton)) {
                // In lipstick auto mode, paint works as a toggle. Pressing it while brush mode 1
                // is active returns to auto mode, and otherwise brush mode 1 is chosen and path
                // drawing enabled.
                if (editMode == 2 && hairAndLipView.autoMode) {
                    // The paint icon and text go back to unselected before auto mode is applied.
                    if (1 == hairAndLipView.getMode()) {
                        paintButton.setImageResource(R.drawable.ic_edit);
                        paintText.setTextColor(0xFFFFFFFF);
                        hairAndLipView.applyAutoMode();
                    } else {
                        // 0xFFF7B935 marks the selected button and white the other.
                        paintButton.setImageResource(R.drawable.ic_edit_seclect);
                        eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
                        paintText.setTextColor(0xFFF7B935);
                        eraserText.setTextColor(0xFFFFFFFF);

                        hairAndLipView.applyBrushTint();
                        hairAndLipView.mode = 1;
                        hairAndLipView.setCanDrawPath(true);
                    }
                } else {
                    // Outside lipstick auto mode, paint simply selects brush mode 1.
                    paintButton.setImageResource(R.drawable.ic_edit_seclect);
                    eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
                    paintText.setTextColor(0xFFF7B935);
                    eraserText.setTextColor(0xFFFFFFFF);

                    hairAndLipView.applyBrushTint();
                    hairAndLipView.mode = 1;
                }
            } else if (v.equals(eraserButton)) {
                // The eraser mirrors paint, with mode 2 as its toggle state.
                if (editMode == 2 && hairAndLipView.autoMode) {
                    if (2 == hairAndLipView.getMode()) {
                        eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
                        eraserText.setTextColor(0xFFFFFFFF);
                        hairAndLipView.applyAutoMode();
                    } else {
                        // Eraser mode 2 clears the brush tint and enables path drawing.
                        eraserButton.setImageResource(R.drawable.ic_eraser_select);
                        paintButton.setImageResource(R.drawable.ic_edit);
                        paintText.setTextColor(0xFFFFFFFF);
                        eraserText.setTextColor(0xFFF7B935);

                        hairAndLipView.resetBrushTint();
                        hairAndLipView.mode = 2;
                        hairAndLipView.setCanDrawPath(true);
                    }
                } else {
                    // Outside lipstick auto mode, eraser simply selects mode 2.
                    eraserButton.setImageResource(R.drawable.ic_eraser_select);
                    paintButton.setImageResource(R.drawable.ic_edit);
                    paintText.setTextColor(0xFFFFFFFF);
                    eraserText.setTextColor(0xFFF7B935);

                    hairAndLipView.resetBrushTint();
                    hairAndLipView.mode = 2;
                }


            } else if (v.equals(undoButton)) {
                // The single | checks all three comparisons and gives the same result as ||. Modes
                // 1 to 3 share the stroke history of the hair and lip view.
                if (editMode == 1
                        | editMode == 2
                        | editMode == 3) {
                    // move the last path to the redo list, at most 10 steps
                    HairAndLipColorView view = hairAndLipView;
                    // An unfinished stroke is dropped first, so it cannot survive the redraw.
                    if (view.currentPath != null) {
                        view.currentPath = null;
                    }
                    // The last stroke moves to pendingStrokes for redo, and the rest are redrawn.
                    if (view.strokes.size() > 0) {
                        if (view.pendingStrokes == null) {
                            view.pendingStrokes = new ArrayList<>();
                        }
                        // At most 10 steps can be undone. With 12 strokes, ten undos leave 2
                        // strokes, redoStep reaches 10 and undo is disabled.
                        if (view.redoStep < 10) {
                            view.redoStep++;
                            view.pendingStrokes.add(view.strokes.get(view.strokes.size() - 1));
                            view.strokes.remove(view.strokes.get(view.strokes.size() - 1));
                            view.redrawStrokes();
                            view.activity.redoButton.setImageResource(R.drawable.redo_click);
                            view.activity.redoButton.setEnabled(true);
                            view.invalidate();
                        }
                        // Checked after the move, so the tenth undo itself disables the button.
                        if (view.redoStep >= 10) {
                            view.activity.undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
                            view.activity.undoButton.setEnabled(false);
                        }
                    }
                } else if (editMode == 6) {
                    // Big eyes undo pops the last saved bitmap into editBitmap, and undo is
                    // disabled once the stack is empty. Redo is not enabled here.
                    BigEyesView view = bigEyesView;
                    if (view.undoStack != null && view.undoStack.size() != 0) {
                        view.editBitmap = view.undoStack.get(view.undoStack.size() - 1);
                        view.undoStack.remove(view.undoStack.size() - 1);
                    }
                    if (view.undoStack != null && view.undoStack.size() == 0) {
                        view.activity.undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
                        view.activity.undoButton.setEnabled(false);
                    }
                    view.invalidate();
                } else if (editMode == 10) {
                    // restore the previous mesh and redraw it
                    SlimFaceView view = slimFaceView;
                    // The last mesh from history becomes the working mesh, and a new result of the
                    // same size is drawn from sourceBitmap through it.
                    if (view.meshHistory != null && view.meshHistory.size() != 0) {
                        view.workingMesh = view.meshHistory.get(view.meshHistory.size() - 1);
                        view.meshHistory.remove(view.meshHistory.size() - 1);
                        if (view.resultBitmap != null) {
                            view.resultBitmap.recycle();
                        }
                        // The old result was recycled just before this, so a fresh ARGB_8888
                        // bitmap is needed before drawing.
                        view.resultBitmap = Bitmap.createBitmap(view.bitmapWidth, view.bitmapHeight, Bitmap.Config.ARGB_8888);
                        view.resultCanvas = new Canvas(view.resultBitmap);
                        view.resultCanvas.setDrawFilter(view.drawFilter);
                        // The mesh holds gridColumns by gridRows cells, and drawBitmapMesh warps
                        // the view's source bitmap through workingMesh.
                        view.resultCanvas.drawBitmapMesh(view.sourceBitmap, view.gridColumns, view.gridRows, view.workingMesh, 0, null, 0, null);
                        view.resultCanvas.setBitmap(view.resultBitmap);
                        view.invalidate();
                    }
                    // Undo is disabled once no mesh history remains.
                    if (view.meshHistory == null || view.meshHistory.size() == 0) {
                        view.activity.undoButton.setImageResource(R.drawable.ic_undo_select_beauty);
                        view.activity.undoButton.setEnabled(false);
                    }
                } else if (editMode == 11) {
                    // Undo does nothing in bright eyes mode or in any mode without a branch.
                    return;
                }
            } else if (v.equals(redoButton)) {
                // move the last undone path back
                HairAndLipColorView view = hairAndLipView;
                // Redo works only on the hair and lip stroke history, whatever editMode is.
                if (view.pendingStrokes != null && view.pendingStrokes.size() > 0) {
                    // Each redo lowers redoStep by one, so undo gets room again below the 10-step
                    // limit.
                    view.redoStep--;
                    view.strokes.add(view.pendingStrokes.get(view.pendingStrokes.size() - 1));
                    view.pendingStrokes.remove(view.pendingStrokes.size() - 1);
                    // Restoring a stroke makes the done button available again and enables undo.
                    if (!view.activity.doneIcon.isShown()) {
                        view.activity.doneIcon.setVisibility(View.VISIBLE);
                    }
                    view.activity.undoButton.setImageResource(R.drawable.undo_click);
                    view.activity.undoButton.setEnabled(true);
                    view.redrawStrokes();
                    view.invalidate();
                    // Redo is disabled once nothing is left to redo.
                    if (view.pendingStrokes.size() == 0) {
                        view.activity.redoButton.setImageResource(R.drawable.ic_redo_select_beauty);
                        view.activity.redoButton.setEnabled(false);
                    }
                }
            }
        }
    };


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The receiver is unregistered first, so no broadcast reaches a screen that is being torn
        // down.
        if (actionReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        }
        // Both static flags are reset so the next editor instance starts from known values.
        AppHelper.isReady = false;
        AppHelper.isPaused = false;
        // Only a dialog that is showing is dismissed and set to null.
        if ((saveDialog != null) && (saveDialog.isShowing()))
        {
            saveDialog.dismiss();
            saveDialog = null;
        }
        if ((loadingDialog != null) && (loadingDialog.isShowing()))
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // faceResults may be the same list as sharedResults, so clearing it empties that shared
        // list too.
        if (faceResults != null)
        {
            faceResults.clear();
            faceResults = null;
        }
        // The hair and lip view's bitmaps are recycled one field at a time, and its link to this
        // activity is dropped.
        if (hairAndLipView != null)
        {
            HairAndLipColorView view = hairAndLipView;
            if (view.strokeLayer != null) {
                view.strokeLayer.recycle();
                view.strokeLayer = null;
            }
            if (view.originalBitmap != null) {
                view.originalBitmap.recycle();
                view.originalBitmap = null;
            }
            if (view.paintBitmap != null) {
                view.paintBitmap.recycle();
                view.paintBitmap = null;
            }
            if (view.backupBitmap != null) {
                view.backupBitmap.recycle();
                view.backupBitmap = null;
            }
            if (view.baseBitmap != null) {
                view.baseBitmap.recycle();
                view.baseBitmap = null;
            }
            if (view.strokes != null) {
                view.strokes.clear();
                view.strokes = null;
            }
            if (view.currentPath != null) {
                view.currentPath = null;
            }
            if (view.strokeBitmap != null) {
                view.strokeBitmap.recycle();
                view.strokeBitmap = null;
            }
            if (view.compositeCanvas != null) {
                view.compositeCanvas = null;
            }
            if (view.screenshot != null) {
                view.screenshot.recycle();
                view.screenshot = null;
            }
            view.activity = null;
            hairAndLipView = null;
        }
        // The other tool views free their bitmaps through their own release methods and lose their
        // activity links.
        if (bigEyesView != null)
        {
            BigEyesView view = bigEyesView;
            view.recycleBitmaps();
            view.activity = null;
            bigEyesView = null;
        }
        if (slimFaceView != null)
        {
            SlimFaceView view = slimFaceView;
            view.release();
            if (view.snapshotBitmap != null) {
                view.snapshotBitmap.recycle();
                view.snapshotBitmap = null;
            }
            view.resultCanvas = null;
            view.activity = null;
            slimFaceView = null;
        }
        if (brightEyesView != null) {
            BrightEyesView view = brightEyesView;
            view.release();
            view.activity = null;
            brightEyesView = null;
        }
        // Fragment and pager references are dropped along with the views.
        bottomViewPager = null;
        pagerAdapter = null;
        beautyToolsFragment = null;
        hairColorFragment = null;
        lipstickFragment = null;
        brightColorFragment = null;
        skinColorFragment = null;
        bigEyesFragment = null;
        smootherFragment = null;
        retouchFragment = null;
        slimFaceFragment = null;
        beautyFilterFragment = null;
        stickerFragment = null;
        // Both background tasks are cancelled so their callbacks see a cancelled state.
        if (loadImageTask != null)
        {
            loadImageTask.cancel(true);
            loadImageTask = null;
        }
        if (saveTask != null)
        {
            saveTask.cancel(true);
            saveTask = null;
        }
        // The edited image is recycled last, after every view that drew it has been released.
        image.beauty.com.imagebeauty.makeup.BitmapUtils.recycleBitmap(sourceBitmap);
        // Setting the field to null does not remove messages already queued on the handler.
        if(uiHandler != null){
            uiHandler = null;
        }
        // Cancelling ends the detection task, and clear drops its callback so no detection result
        // is delivered to this screen.
        if(faceDetectTask != null){
            faceDetectTask.cancel(true);
            faceDetectTask.clear();
            faceDetectTask = null;
        }
    }

    /**
     * Errors go through the "fragment_error" broadcast, so the receiver closes dialogs and resets
     * to mode 0. If sending fails, only a toast shows.
     */
    public final void showError(){
        try {
            Intent it1 = new Intent("fragment_error");
            LocalBroadcastManager.getInstance(BeautyActivity.this).sendBroadcast(it1);
        }catch (Exception e){
            ToastUtil.makeText(BeautyActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces sourceBitmap, recycling the previous one if it is still live, and shows the new
     * image fitted to the screen.
     */
    @Override
    public final void onBitmapReady(Bitmap bitmap)
    {
        // The old bitmap is recycled only when it is a different, still live object, so passing
        // sourceBitmap back in is allowed.
        if ((sourceBitmap != null) && (sourceBitmap != bitmap) && (!sourceBitmap.isRecycled())) {
            sourceBitmap.recycle();
        }
        sourceBitmap = bitmap;
        //set main image
        mainImage.setImageBitmap(sourceBitmap);
        //set bitmap in center of screen
        mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // Any failure while writing the file is ignored, and the screen already shows the new
        // image.
        try
        {
            // The image is written as a JPEG at quality 100 to beauty.jpg in the app files dir,
            // replacing the previous file.
            Bitmap temp = Bitmap.createBitmap(sourceBitmap);
            //save a copy in the files dir and remember its path
            File file = new File(getFilesDir(), "beauty.jpg");
            FileOutputStream fos = new FileOutputStream(file);
            temp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Records the written file as the current result path for other screens to read.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("beauty_result_file_path", file.getAbsolutePath()).apply();
            fos.flush();
            fos.close();
        }
        catch (Exception e) {
            // cannot save result, ignore
        }
    }


}
