/*
 * Hosts the square-photo editor: it decodes one image off the UI thread, shows it in a
 * SquareLayoutView, lets the user pick a blur, colour, gradient, texture or aspect-ratio
 * background from a five-page pager, and saves the composed result. Tab buttons go through onClick
 * and onTabClick, which move the pager and keep currentTab and the tab icons in step; the gradient
 * and texture pages first make sure their background assets are on disk, downloading them when
 * needed. Panels report background choices as local broadcasts handled by ImageSelectReceiver.
 * Saving runs SaveDialog (or its remembered settings), then scaleBitmapForSave, then SaveTask,
 * which shares outputPath, pendingSave and savedBitmap with the activity and opens ShareActivity
 * on success. The static AppHelper.isLoading flag is cleared by edits and, in this class, set true
 * only after a successful save; handleExit reads it to decide whether to ask before leaving.
 */
package com.melvozo.squarephoto;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.save.Resolution;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveConfig;
import com.base.common.save.SaveDialog;
import com.base.common.toast.ToastUtil;
import com.base.common.helper.ImageResultHelper;
import com.base.common.helper.SelectionHelper;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.media.AppHelper;
import com.base.common.media.DebugLog;
import com.base.common.media.MediaStoreUtils;
import com.base.common.media.PackageNames;
import com.base.common.media.ResolutionPicker;
import com.base.common.media.TimingReporter;
import com.brinelin.imageeditlibrary.BaseActivity;
import com.brinelin.imageeditlibrary.editimage.asset.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.asset.DownloadListener;
import com.brinelin.imageeditlibrary.editimage.asset.ResourceDownloadDialog;
import com.melvozo.squarephoto.adapter.ColorAdapter;
import com.melvozo.squarephoto.adapter.FragmentAdapter;
import com.melvozo.squarephoto.adapter.GradientAdapter;
import com.melvozo.squarephoto.adapter.RatioAdapter;
import com.melvozo.squarephoto.adapter.TextureAdapter;
import com.melvozo.squarephoto.b.BlurFragment;
import com.melvozo.squarephoto.b.ColorFragment;
import com.melvozo.squarephoto.b.GradientFragment;
import com.melvozo.squarephoto.b.RatioFragment;
import com.melvozo.squarephoto.b.TextureFragment;
import com.melvozo.squarephoto.c.BitmapDecoder;
import com.melvozo.squarephoto.c.ImageWriter;
import com.melvozo.squarephoto.view.CustomViewPager;
import com.melvozo.squarephoto.view.SquareLayoutView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 编辑页
 *
 */

public class SquarePhotoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy; it receives
     * background choices from the panels and finish requests from other screens.
     */
    private ImageSelectReceiver receiver;
    private ImageView backButton;
    private TextView saveButton;

    /**
     * Tab buttons; updateTabIcons swaps each between its normal and selected drawable using tab
     * indices 0 blur, 1 colour, 2 gradient, 3 texture, 4 ratio.
     */
    private ImageView ratioButton, blurButton, colorButton, gradientButton, textureButton;

    private CustomViewPager pager;
    private FragmentAdapter pagerAdapter;
    /**
     * Pager pages in the order blur, colour, gradient, texture, ratio; every setCurrentItem index
     * and every currentTab value in this class depends on that order, so reordering the list means
     * changing those numbers too.
     */
    private List<Fragment> panels;
    private RatioFragment ratioPanel;
    private BlurFragment blurPanel;
    private ColorFragment colorPanel;
    private GradientFragment gradientPanel;
    private TextureFragment texturePanel;

    /**
     * Public because onTabClick reaches it through ratioPanel.activity; onDestroy recycles the
     * bitmaps it holds and then drops the reference.
     */
    public SquareLayoutView layoutView;
    private RotateLoading loadingView;
    private InitialLoadTask loadTask;
    private ReselectLoadTask reselectTask;
    /**
     * Latest save job; a new save cancels the previous one before starting, and onDestroy cancels
     * it.
     */
    SaveTask saveTask;
    /**
     * Output bitmap scaled to the chosen resolution by scaleBitmapForSave and passed to SaveTask;
     * recycled once the save succeeds.
     */
    Bitmap savedBitmap;
    /**
     * Source image path from the launching intent; used for the EXIF rotation of the first load
     * and forwarded to ShareActivity.
     */
    String inputPath;
    /**
     * Destination path: starts as the intent extra, is replaced by a DCIM path when Save is
     * tapped, and SaveTask may rewrite it again before passing it to ShareActivity and the
     * gallery.
     */
    String outputPath;
    /**
     * Path of an image chosen again on another screen, read from preferences in onResume and used
     * by ReselectLoadTask for its rotation lookup.
     */
    private String reselectPath;
    /**
     * Decode bounds are half the display size; for example a 1080 x 2340 display gives 540 x 1170,
     * so the preview bitmap is sampled down to about that size.
     */
    private int screenHalfWidth;
    private int screenHalfHeight;
    /**
     * Builds file names as IMG_ followed by year, month, day, an underscore, then hour, minute and
     * second, so two saves get different names only if made in different seconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    private ImageView shadowButton;
    /**
     * Toggled by the shadow button and passed to layoutView.setShadowMode on every tap.
     */
    private boolean shadowEnabled = false;
    /**
     * Stops the main spinner when a message with what 0 arrives; any other message does nothing
     * beyond the base handling.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                // 隐藏对话框
                loadingView.stop();
            }
        }
    };
    /**
     * Index of the highlighted tab, 0 to 4 in pager order; updateTabIcons needs the old value to
     * reset that icon, so it is updated only after the call.
     */
    private int currentTab = 0;

    /**
     * Entry point for other activities: an empty path only shows a toast, otherwise this editor is
     * started for a result with request code 2, carrying the source and output paths, and a
     * boolean preference flag is cleared.
     */
    public static void startEditor(Activity activity, String filePath, String outPath) {
        if (TextUtils.isEmpty(filePath)) {
            ToastUtil.makeText(activity, R.string.no_choose, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, SquarePhotoActivity.class);
        intent.putExtra("file_path", filePath);
        intent.putExtra("extra_output", outPath);
        activity.startActivityForResult(intent, 2);
        activity.overridePendingTransition(R.anim.activity_in, 0);
        android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("square_to_camera", false).apply();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Order matters here: views and panels are wired first, blurPanel and ratioPanel get their
        // back-references before anything reads them, the receiver is registered, and only then is
        // the first decode started.
        super.onCreate(bundle);

        setContentView(R.layout.activity_square);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Integer division drops the odd pixel, e.g. a width of 1081 gives 540.
        screenHalfWidth = displayMetrics.widthPixels / 2;
        screenHalfHeight = displayMetrics.heightPixels / 2;

        backButton = (ImageView) findViewById(R.id.back_up);
        saveButton = (TextView) findViewById(R.id.save);
        // Save stays hidden until LayoutListener.onLoadComplete, so a save cannot start before the
        // layout has a bitmap.
        saveButton.setVisibility(View.GONE);

        ratioButton = (ImageView) findViewById(R.id.iv_bg_ratio);
        blurButton = (ImageView) findViewById(R.id.iv_bg_blur);
        colorButton = (ImageView) findViewById(R.id.iv_bg_color);
        gradientButton = (ImageView) findViewById(R.id.iv_bg_gradient);
        textureButton = (ImageView) findViewById(R.id.iv_bg_texture);
        gradientDownloadIcon = (ImageView) findViewById(R.id.gradient_download_icon);
        textureDownloadIcon = (ImageView) findViewById(R.id.texture_download_icon);
        shadowButton = (ImageView) findViewById(R.id.iv_shadow);

        layoutView = (SquareLayoutView) findViewById(R.id.square_layout_view);
        ratioPanel = new RatioFragment();
        blurPanel = new BlurFragment();
        colorPanel = new ColorFragment();
        gradientPanel = new GradientFragment();
        texturePanel = new TextureFragment();
        // BlurFragment reads the layout through this field, and LayoutListener.onUpdateBlur and
        // onTabClick also reach the layout through it, so it must be set before either can run.
        blurPanel.squareLayout = layoutView;

        panels = new ArrayList<>();
        panels.add(blurPanel);
        panels.add(colorPanel);
        panels.add(gradientPanel);
        panels.add(texturePanel);
        panels.add(ratioPanel);

        pagerAdapter = new FragmentAdapter(getSupportFragmentManager(), panels);
        pager = (CustomViewPager) findViewById(R.id.bottom_gallery);
        pager.setAdapter(pagerAdapter);
        // onTabClick reads the layout's ratio through ratioPanel.activity, so this back-reference
        // has to be in place before the ratio tab is tapped.
        ratioPanel.activity = this;

        loadingView = (RotateLoading) findViewById(R.id.loading);
        gradientLoading = (RotateLoading) findViewById(R.id.loading_gradient);
        textureLoading = (RotateLoading) findViewById(R.id.loading_texture);

        // When the gradient or texture assets are already on disk the download badge is hidden,
        // and onTabClick opens that page directly instead of starting a download.
        if (BackgroundAssets.isTypeThreeReady(getApplicationContext())) {
            gradientDownloadIcon.setVisibility(View.GONE);
        }
        if (BackgroundAssets.isTypeFourReady(getApplicationContext())) {
            textureDownloadIcon.setVisibility(View.GONE);
        }

        layoutView.setLoadingView(loadingView);

        backButton.setOnClickListener(this);

        saveButton.setOnClickListener(this);

        ratioButton.setOnClickListener(this);

        blurButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        gradientButton.setOnClickListener(this);
        textureButton.setOnClickListener(this);
        shadowButton.setOnClickListener(this);

        // The listener keeps the blur seek bar and radius in step with the layout and reveals the
        // save button once the first image is shown.
        layoutView.setListener(new LayoutListener());

        // 广播
        IntentFilter intentFilter = new IntentFilter();
        // Each action here has a branch in ImageSelectReceiver.onReceive; an action added here
        // without a matching branch is received and ignored.
        intentFilter.addAction("select_image");
        intentFilter.addAction("set_background_color");
        intentFilter.addAction("set_background_gradient");
        intentFilter.addAction("set_background_texture");
        intentFilter.addAction("receiver_finish");
        intentFilter.addAction("finish_activity");

        receiver = new ImageSelectReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        // 获取照片路径
        Intent intent = getIntent();
        inputPath = intent.getStringExtra("file_path");
        outputPath = intent.getStringExtra("extra_output");
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // The decode runs in the background; InitialLoadTask.onPostExecute shows the result or a
        // toast on failure.
        loadTask = new InitialLoadTask();
        loadTask.execute(inputPath);
        // A freshly opened image counts as unsaved, so the back key asks before leaving.
        AppHelper.isLoading = false;
        // Matches the blur page that the pager shows first.
        currentTab = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen stores a reselected image path in default preferences; a non-null value
        // here means the user picked a new photo while this editor was paused.
        reselectPath = PreferenceManager.getDefaultSharedPreferences(this).getString("instagram_reselect_photo_path", null);
        if (reselectPath != null) {
            if (reselectTask != null) {
                reselectTask.cancel(true);
            }
            // Any earlier reselect decode is cancelled first so a slower, older result cannot
            // replace the newer image.
            reselectTask = new ReselectLoadTask();
            reselectTask.execute(reselectPath);
            // The newly loaded image counts as unsaved. The preference is then cleared so that
            // later resumes do not load the same path again.
            AppHelper.isLoading = false;
            // 重选图片之后将数据清空
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("instagram_reselect_photo_path", null).apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Callbacks from SquareLayoutView into this activity.
     */
    public final class LayoutListener implements SquareLayoutView.LayoutListener {

        /**
         * Pushes the stored blur progress back into the seek bar when its view exists and applies
         * a radius of progress times 0.24, truncated to int: progress 100 gives 24, 50 gives 12, 4
         * gives 0.
         */
        @Override
        public void onUpdateBlur() {
            BlurFragment blurFragment = blurPanel;
            if (blurFragment.blurSeekBar != null) {
                blurFragment.blurSeekBar.setProgress(blurFragment.blurProgress);
            }
            if (blurFragment.squareLayout != null) {
                blurFragment.squareLayout.setBlurRadius((int) (blurFragment.blurProgress * 0.24F));
            }
        }

        /**
         * Stops the main spinner if it is running and shows the save button the first time an
         * image has finished loading.
         */
        @Override
        public void onLoadComplete() {
            if (loadingView != null && loadingView.started) {
                loadingView.stop();
            }
            if (saveButton != null && !saveButton.isShown()) {
                saveButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // 图片加载
    final class InitialLoadTask extends AsyncTask<String, Bitmap, Bitmap> {

        /**
         * Decodes params[0] sampled to fit the half-screen bounds; a null result is turned into
         * the error toast by onPostExecute.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            return BitmapDecoder.decodeSampledBitmap(SquarePhotoActivity.this, params[0], screenHalfWidth,
                    screenHalfHeight);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            loadingView.stop();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.start();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    Bitmap bitmap = result.copy(result.getConfig(), true);
                    int orientation = AppHelper.getExifRotation(SquarePhotoActivity.this, inputPath);
                    bitmap = AppHelper.rotateBitmap(orientation, bitmap);
                    blurPanel.setPreviewBitmap(bitmap);
                    layoutView.setBitmap(bitmap);
                    return;
                } catch (Exception e) {
                }
            }
            ToastUtil.makeText(SquarePhotoActivity.this,
                    "Error, please try again", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loadingView.stop();
        }
    }

    /**
     * Same decode as InitialLoadTask, for an image picked again from another screen; the rotation
     * is read from the reselectPath field at completion time, not from the path given to execute.
     */
    final class ReselectLoadTask extends AsyncTask<String, Bitmap, Bitmap>{

        @Override
        protected Bitmap doInBackground(String... params) {
            // Uses the same half-screen bounds as the first load so the reselected preview has a
            // comparable size.
            return BitmapDecoder.decodeSampledBitmap(SquarePhotoActivity.this, params[0], screenHalfWidth,
                    screenHalfHeight);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            loadingView.stop();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingView.start();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                try {
                    Bitmap bitmap = result.copy(result.getConfig(), true);
                    int orientation = AppHelper.getExifRotation(SquarePhotoActivity.this, reselectPath);
                    bitmap = AppHelper.rotateBitmap(orientation, bitmap);
                    blurPanel.setPreviewBitmap(bitmap);
                    layoutView.setBitmap(bitmap);
                    return;
                } catch (Exception e) {
                }
            }
            ToastUtil.makeText(SquarePhotoActivity.this,
                    "Error, please try again", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loadingView.stop();
        }
    }

    // 图片保存
    final class SaveTask extends AsyncTask<Bitmap, Bitmap, Boolean> {

        /**
         * Created in onPreExecute and dismissed on completion or cancellation.
         */
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = createLoadingDialog(SquarePhotoActivity.this);

            final FrameLayout container = (FrameLayout) findViewById(R.id.work);
            container.post(new Runnable() {
                @Override
                public void run() {
                    ((LoadingDialog) progressDialog).attachTo(container);
                    progressDialog.show();
                }
            });
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            return saveBitmap(params);
        }

        /**
         * Writes bitmaps[0] in the format stored in pendingSave. From API level Q on it goes
         * through MediaStoreUtils into a DCIM subfolder and rewrites outputPath to the matching
         * public path; before Q it writes straight to outputPath with ImageWriter. Returns false
         * for an empty outputPath, a missing pendingSave, a format other than .png or .jpg, or any
         * exception.
         */
        private Boolean saveBitmap(Bitmap... bitmaps) {
            if (TextUtils.isEmpty(outputPath)) {
                return false;
            }
            if (pendingSave == null) {
                return false;
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String format = pendingSave.format;
                    if (".png".equals(format)) {
                        String fName;
                        String folder = null;
                        // When AppHelper's device check matches, the image always goes into the
                        // shared Camera folder under DCIM.
                        if (AppHelper.isXiaomiDevice()) {
                            fName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            folder = "Camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            return MediaStoreUtils.saveBitmapAsPng(SquarePhotoActivity.this, bitmaps[0], fName, folder);
                        } else {
                            // Otherwise the folder comes from this app's package name, first
                            // matching check wins; if none matches, folder stays null, outputPath
                            // keeps its earlier value and MediaStoreUtils receives a null folder.
                            fName = "IMG_" + dateFormat.format(new Date()) + ".png";
                            if (PackageNames.isOneS20Camera(getPackageName())) {
                                folder = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isIosCamera(getPackageName())) {
                                folder = "os13 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isMiCamera(getPackageName())) {
                                folder = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isOneS10Camera(getPackageName())) {
                                folder = "one s10 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isS20Camera(getPackageName())) {
                                folder = "s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isVelsaRexCamera(getPackageName())) {
                                folder = "Wow Camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isMixCamera(getPackageName())) {
                                folder = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isOneHwCamera(getPackageName())) {
                                folder = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isPhotoEditor(getPackageName())) {
                                folder = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".png").getPath();
                            }
                            return MediaStoreUtils.saveBitmapAsPng(SquarePhotoActivity.this, bitmaps[0], fName, folder);
                        }
                    } else if (".jpg".equals(format)) {
                        // Same folder choice as the PNG branch, with .jpg names and
                        // saveBitmapAsJpeg.
                        String fName;
                        String folder = null;
                        if (AppHelper.isXiaomiDevice()) {
                            fName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            folder = "Camera";
                            outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            return MediaStoreUtils.saveBitmapAsJpeg(SquarePhotoActivity.this, bitmaps[0], fName, folder);
                        } else {
                            fName = "IMG_" + dateFormat.format(new Date()) + ".jpg";
                            if (PackageNames.isOneS20Camera(getPackageName())) {
                                folder = "one s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isIosCamera(getPackageName())) {
                                folder = "os13 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isMiCamera(getPackageName())) {
                                folder = "cool mi camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isOneS10Camera(getPackageName())) {
                                folder = "one s10 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isS20Camera(getPackageName())) {
                                folder = "s20 camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isVelsaRexCamera(getPackageName())) {
                                folder = "Wow Camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isMixCamera(getPackageName())) {
                                folder = "mix camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isOneHwCamera(getPackageName())) {
                                folder = "one hw camera";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isPhotoEditor(getPackageName())) {
                                folder = "photo editor";
                                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + folder + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                            }
                            return MediaStoreUtils.saveBitmapAsJpeg(SquarePhotoActivity.this, bitmaps[0], fName, folder);
                        }
                    }
                    // A format other than .png or .jpg writes nothing and reports failure.
                    return false;
                } else {
                    String format = pendingSave.format;
                    if (".png".equals(format)) {
                        // String.replace swaps every .jpg occurrence, so /x/IMG_a.jpg becomes
                        // /x/IMG_a.png and the later ShareActivity and gallery calls see the PNG
                        // path.
                        outputPath = outputPath.replace(".jpg", ".png");
                        return ImageWriter.writePng(bitmaps[0], outputPath);
                    } else if (".jpg".equals(format)) {
                        // Before Q a JPEG keeps the path set in onClick unchanged.
                        return ImageWriter.writeJpeg(bitmaps[0], outputPath);
                    }
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            progressDialog.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only success recycles the scaled bitmap, opens ShareActivity with the source
                    // and final output paths, registers the file with the gallery and marks the
                    // edit as saved so the back key no longer asks.
                    if (result) {
                        if (savedBitmap != null && !savedBitmap.isRecycled()) {
                            savedBitmap.recycle();
                            savedBitmap = null;
                        }
                        Intent intent = new Intent(SquarePhotoActivity.this, ShareActivity.class);
                        intent.putExtra("file_path", inputPath);
                        intent.putExtra("extra_output", outputPath);

                        MediaStoreUtils.insertImageToGallery(getApplicationContext(), outputPath);

                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);

                        AppHelper.isLoading = true;
                    } else {
                        // On failure the reference is dropped and a save-error toast appears; the
                        // back key still asks before leaving.
                        savedBitmap = null;
                        ToastUtil.makeText(SquarePhotoActivity.this,
                                R.string.save_error, Toast.LENGTH_SHORT).show();
                    }
                    // Cleared on both paths so scaleBitmapForSave and saveBitmap refuse to run
                    // until a new dialog result sets it again.
                    pendingSave = null;
                }
            }, 200);
        }
    }

    /**
     * Dispatches local broadcasts by action: reselection requests are sent on under another action
     * name, background broadcasts scroll the matching panel list and apply the colour, gradient or
     * texture, and the two finish actions close the editor.
     */
    final class ImageSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("select_image".equals(action)) {
                LocalBroadcastManager.getInstance(SquarePhotoActivity.this).sendBroadcast(new Intent("instagram_reselect_photo"));
            } else if ("set_background_color".equals(action)) {
                // Missing extras fall back to position 0 and colour 0, which as an ARGB int is
                // fully transparent black.
                int position = intent.getIntExtra("position", 0);
                SelectionHelper.scrollToPosition(colorPanel.colorList, position);
                int color = intent.getIntExtra("color", 0);
                layoutView.setBackgroundColor(color);
                AppHelper.isLoading = false;
            } else if ("set_background_gradient".equals(action)) {
                int position = intent.getIntExtra("position", 0);
                SelectionHelper.scrollToPosition(gradientPanel.gradientList, position);
                // A null gradient name leaves the background unchanged, yet the list still scrolls
                // and the edit is still marked unsaved.
                String lastGradient = intent.getStringExtra("gradient");
                if (lastGradient != null) {
                    layoutView.setBackgroundGradient(lastGradient);
                }
                AppHelper.isLoading = false;
            } else if ("set_background_texture".equals(action)) {
                int position = intent.getIntExtra("position", 0);
                SelectionHelper.scrollToPosition(texturePanel.textureList, position);
                // Same rule as the gradient branch: without a texture name only the scroll and the
                // unsaved flag take effect.
                String lastTexture = intent.getStringExtra("texture");
                if (lastTexture != null) {
                    layoutView.setBackgroundTexture(lastTexture);
                }
                AppHelper.isLoading = false;
            } else if ("receiver_finish".equals(action)) {
                // Closes with the exit animation; finish_activity below closes without changing
                // the transition.
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            } else if ("finish_activity".equals(action)) {
                finish();
            }
        }
    }

    /**
     * Save settings from the dialog callback; read by scaleBitmapForSave and SaveTask.saveBitmap,
     * and cleared 200 ms after a save finishes.
     */
    SaveConfig pendingSave;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_up) {
            handleExit();
        } else if (view.getId() == R.id.save) {
            if (layoutView == null) {
                return;
            }
            // Before any dialog, outputPath becomes a timestamped .jpg in a DCIM subfolder chosen
            // by the same checks as SaveTask; if no check matches it keeps the intent's value.
            if (AppHelper.isXiaomiDevice()) {
                outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
            } else {
                if (PackageNames.isOneS20Camera(getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isIosCamera(getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isMiCamera(getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isOneS10Camera(getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isS20Camera(getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isVelsaRexCamera(getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isMixCamera(getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isOneHwCamera(getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                } else if (PackageNames.isPhotoEditor(getPackageName())) {
                    outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + dateFormat.format(new Date()) + ".jpg").getPath();
                }
            }


            // The preference defaults to true, so the dialog appears until the user turns it off
            // from within the dialog itself.
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("square_save_dialog_need_show", true)) {
                try {
                    saveWithDialog();
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            } else {
                // Silent path: the remembered quality label and format rebuild the dialog, and its
                // confirm button is clicked in code so onSave runs without the user choosing
                // again. If either preference is missing, the normal dialog is shown instead.
                try {
                    String quality = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("square_save_quality_without_show_save_dialog", null);
                    String format = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("square_save_format_without_show_save_dialog", null);
                    if (quality != null && format != null) {
                        // Resolution options are derived from the layout's current on-screen size,
                        // so they follow the chosen ratio.
                        ArrayList<Resolution> resolutions = ResolutionPicker.buildResolutionOptions(getResources(), layoutView.getWidth(), layoutView.getHeight());
                        SaveDialog saveDialog = new SaveDialog(this, quality,
                                format, outputPath, resolutions, new SaveCallback() {
                            @Override
                            public void onSave(SaveConfig config, boolean showNextTime) {
                                // Unticking show-next-time stores the flag and the chosen label
                                // and format, which this silent path reads back on later saves.
                                if (!showNextTime) {
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("square_save_dialog_need_show", false).apply();
                                    String resStr = ResolutionPicker.getSaveOptionLabel(config);
                                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                            .putString("square_save_quality_without_show_save_dialog", resStr)
                                            .putString("square_save_format_without_show_save_dialog", config.format).apply();
                                }
                                // Order is fixed: pendingSave must be set before
                                // scaleBitmapForSave reads it, and savedBitmap is valid only after
                                // that call returns true.
                                pendingSave = config;
                                if (scaleBitmapForSave()) {
                                    if (saveTask != null) {
                                        saveTask.cancel(true);
                                    }
                                    saveTask = new SaveTask();
                                    saveTask.execute(savedBitmap);
                                } else {
                                    ToastUtil.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError() {
                                ToastUtil.makeText(getApplicationContext(), "An error occurred while saving", Toast.LENGTH_SHORT).show();
                            }
                        });
                        if (saveDialog.confirmButton != null) {
                            // Without a confirm button the dialog is shown so the user can still
                            // confirm by hand.
                            saveDialog.confirmButton.performClick();
                        } else {
                            saveDialog.show();
                        }

                    } else {
                        saveWithDialog();
                    }
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }

        } else if (view.getId() == R.id.iv_shadow) {
            // Turning the shadow on marks the edit unsaved; turning it off leaves the flag alone,
            // and the layout gets the new mode either way.
            shadowEnabled = !shadowEnabled;
            if (shadowEnabled) {
                shadowButton.setImageResource(R.drawable.square_icon_shadow_selected);
                AppHelper.isLoading = false;
            } else {
                shadowButton.setImageResource(R.drawable.square_icon_shadow);
            }
            layoutView.setShadowMode(shadowEnabled);
        } else {
            // Exceptions thrown while switching tabs are swallowed so a tap cannot crash the
            // editor.
            try {
                onTabClick(view);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Switches the pager to the tapped tab, refreshes that panel's selection state and moves the
     * highlighted icon. Gradient and texture switch only once their assets are on disk, which may
     * mean waiting for an asynchronous download first.
     */
    public void onTabClick(View view) {
        if (view.getId() == R.id.iv_bg_blur) {
            pager.setCurrentItem(0);
            BlurFragment blurFragment = blurPanel;
            // The layout is put into blur status before its current status is read below.
            blurFragment.squareLayout.setStatus(SquareLayoutView.STATUS.BLUR);
            SquareLayoutView squareLayout = blurFragment.squareLayout;
            // 切换回模糊背景
            switch (squareLayout.currentStatus) {
                // Only the blur case redraws: it switches from lastBackground to the blur bitmap
                // at the current radius and records that bitmap as last; the other cases only
                // repoint currentBackground to their stored bitmap.
                case BLUR:
                    DebugLog.log();
                    squareLayout.currentBackground = squareLayout.blurBackground;
                    squareLayout.switchBackground(squareLayout.lastBackground, squareLayout.currentBackground,
                            squareLayout.blurRadius);
                    squareLayout.lastBackground = squareLayout.currentBackground;
                    break;
                case COLOR:
                    DebugLog.log();
                    squareLayout.currentBackground = squareLayout.colorBackground;
                    break;
                case GRADIENT:
                    DebugLog.log();
                    squareLayout.currentBackground = squareLayout.gradientBackground;
                    break;
                case TEXTURE:
                    DebugLog.log();
                    squareLayout.currentBackground = squareLayout.textureBackground;
                    break;
                default:
                    break;
            }
            // The icons are updated before currentTab changes because updateTabIcons needs the old
            // index to reset its icon.
            updateTabIcons(currentTab, 0);
            currentTab = 0;
        } else if (view.getId() == R.id.iv_bg_color) {
            pager.setCurrentItem(1);
            ColorAdapter colorAdapter = colorPanel.colorAdapter;
            // The length check holds for every array, since -1 is at most length - 1 for any
            // length of zero or more, so after this tab opens the adapter's selectedPosition is
            // always -1; the list is redrawn only when it held another value.
            int position = -1;
            if (position <= R2.colors.length - 1) {
                if (colorAdapter.selectedPosition != position) {
                    colorAdapter.selectedPosition = position;
                    colorAdapter.notifyDataSetChanged();
                }
            }
            updateTabIcons(currentTab, 1);
            currentTab = 1;
        } else if (view.getId() == R.id.iv_bg_gradient) {
            // While the gradient spinner runs a download is in progress, so further taps on this
            // tab are ignored.
            if (gradientLoading.started) {

            } else {
                BackgroundAssets.clearBackgrounds(getApplicationContext());
                // Assets already on disk open the page at once; otherwise a download is offered,
                // and only with a network connection.
                if (BackgroundAssets.isTypeThreeReady(getApplicationContext())) {
                    showGradientPanel();
                } else {
                    if (AppHelper.isNetworkConnected(getApplicationContext())) {
                        // times[0] and times[1] hold the start and success times in milliseconds,
                        // and their difference is reported, e.g. 1200 and 4700 give 3500. An array
                        // is used because the anonymous listener can only capture effectively
                        // final locals.
                        final long[] times = new long[2];
                        // Index 1 of the zip-path and preference-key arrays belongs to the
                        // gradient set, while the texture branch uses index 2; both pairs must
                        // stay in step with BackgroundAssets.
                        ResourceDownloadDialog.showImageDownloadDialog(getApplicationContext(),
                                BackgroundAssets.backgroundZipPaths[1],
                                BackgroundAssets.typeThreePath(getApplicationContext()),
                                "ByTypeThree.zip",
                                BackgroundAssets.prefKeys[1],
                                new DownloadListener() {
                                    @Override
                                    public void onStart() {
                                        times[0] = System.currentTimeMillis();
                                        if (gradientLoading != null) {
                                            gradientLoading.start();
                                        }
                                        if (gradientDownloadIcon != null) {
                                            gradientDownloadIcon.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {
                                        times[1] = System.currentTimeMillis();
                                        TimingReporter.reportDownloadTime(getApplicationContext(), times[1] - times[0]);
                                        if (gradientLoading != null) {
                                            gradientLoading.stop();
                                        }
                                        // The page switches only after the download succeeds, so
                                        // the gradient tab is never shown without its assets.
                                        showGradientPanel();
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (gradientLoading != null) {
                                            gradientLoading.stop();
                                        }
                                        if (gradientDownloadIcon != null) {
                                            gradientDownloadIcon.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, SquarePhotoActivity.this);
                    } else {
                        // Offline, the tap only shows a toast; the pager and currentTab stay where
                        // they were.
                        ToastUtil.makeText(this, "No network", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (view.getId() == R.id.iv_bg_texture) {
            // Mirrors the gradient branch for the texture set, with its own spinner, badge and
            // index 2.
            if (textureLoading.started) {
            } else {
                BackgroundAssets.clearBackgrounds(getApplicationContext());
                if (BackgroundAssets.isTypeFourReady(getApplicationContext())) {
                    showTexturePanel();
                } else {
                    if (AppHelper.isNetworkConnected(getApplicationContext())) {
                        final long[] times = new long[2];
                        ResourceDownloadDialog.showImageDownloadDialog(getApplicationContext(),
                                BackgroundAssets.backgroundZipPaths[2],
                                BackgroundAssets.typeFourPath(getApplicationContext()),
                                "ByTypeFour.zip",
                                BackgroundAssets.prefKeys[2], new DownloadListener() {
                                    @Override
                                    public void onStart() {
                                        times[0] = System.currentTimeMillis();
                                        if (textureLoading != null) {
                                            textureLoading.start();
                                        }
                                        if (textureDownloadIcon != null) {
                                            textureDownloadIcon.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {
                                        times[1] = System.currentTimeMillis();
                                        TimingReporter.reportDownloadTime(getApplicationContext(), times[1] - times[0]);
                                        if (textureLoading != null) {
                                            textureLoading.stop();
                                        }
                                        // Opens the texture page only after a successful download.
                                        showTexturePanel();
                                    }

                                    @Override
                                    public void onFailure() {
                                        if (textureLoading != null) {
                                            textureLoading.stop();
                                        }
                                        if (textureDownloadIcon != null) {
                                            textureDownloadIcon.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, SquarePhotoActivity.this);
                    } else {
                        ToastUtil.makeText(this, "No network", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (view.getId() == R.id.iv_bg_ratio) {
            // Copies the layout's current ratio into the panel and, when its adapter exists,
            // selects the first entry equal to it by ==; if none matches, selectedPosition keeps
            // its previous value before the list is redrawn.
            pager.setCurrentItem(4);
            ratioPanel.ratioY = ratioPanel.activity.layoutView.getRatio();
            if (ratioPanel.ratioAdapter != null) {
                RatioAdapter ratioAdapter = ratioPanel.ratioAdapter;
                ratioAdapter.currentRatio = ratioPanel.ratioY;
                for (int i = 0; i < ratioAdapter.ratios.length; i++) {
                    if (ratioAdapter.currentRatio == ratioAdapter.ratios[i]) {
                        ratioAdapter.selectedPosition = i;
                        break;
                    }
                }
                ratioAdapter.notifyDataSetChanged();
            }
            updateTabIcons(currentTab, 4);
            currentTab = 4;
        }
    }

    /**
     * Download badges and spinners for the gradient and texture sets, toggled by the download
     * listeners in onTabClick.
     */
    ImageView gradientDownloadIcon, textureDownloadIcon;
    RotateLoading gradientLoading, textureLoading;

    /**
     * Resets the icon of oldTab to its normal drawable, then marks newTab selected; indices
     * outside 0 to 4 are ignored. With oldTab equal to newTab the icon ends up selected because
     * the second switch runs last.
     */
    private void updateTabIcons(int oldTab, int newTab) {
        switch (oldTab) {
            case 0:
                if (blurButton != null) {
                    blurButton.setImageResource(R.drawable.square_icon_blur);
                }
                break;
            case 1:
                if (colorButton != null) {
                    colorButton.setImageResource(R.drawable.square_icon_color);
                }
                break;
            case 2:
                if (gradientButton != null) {
                    gradientButton.setImageResource(R.drawable.square_icon_gradient);
                }
                break;
            case 3:
                if (textureButton != null) {
                    textureButton.setImageResource(R.drawable.square_icon_texture);
                }
                break;
            case 4:
                if (ratioButton != null) {
                    ratioButton.setImageResource(R.drawable.square_icon_ratio);
                }
                break;
        }

        switch (newTab) {
            case 0:
                if (blurButton != null) {
                    blurButton.setImageResource(R.drawable.square_icon_blur_selected);
                }
                break;
            case 1:
                if (colorButton != null) {
                    colorButton.setImageResource(R.drawable.square_icon_color_selected);
                }
                break;
            case 2:
                if (gradientButton != null) {
                    gradientButton.setImageResource(R.drawable.square_icon_gradient_selected);
                }
                break;
            case 3:
                if (textureButton != null) {
                    textureButton.setImageResource(R.drawable.square_icon_texture_selected);
                }
                break;
            case 4:
                if (ratioButton != null) {
                    ratioButton.setImageResource(R.drawable.square_icon_ratio_selected);
                }
                break;
        }
    }

    /**
     * Called both on a direct tap and from the download success callback; it moves to page 2, asks
     * the panel to load its gradients and moves the highlight.
     */
    final void showGradientPanel() {
        pager.setCurrentItem(2);
        gradientPanel.loadGradients();
        updateTabIcons(currentTab, 2);
        currentTab = 2;
    }

    /**
     * Texture counterpart of showGradientPanel, using page 3.
     */
    final void showTexturePanel() {
        pager.setCurrentItem(3);
        texturePanel.loadTextures();
        updateTabIcons(currentTab, 3);
        currentTab = 3;
    }

    /**
     * After a successful save with no edits since, the back action passes outputPath to
     * ImageResultHelper straight away; otherwise it asks first through the exit dialog.
     */
    private void handleExit() {
        if(AppHelper.isLoading) {
            ImageResultHelper.notifyImageSelected(this,outputPath);
        } else {
            showExitDialog();
        }
    }

    /**
     * Builds a confirmation dialog: cancel only dismisses it, exit dismisses it, passes outputPath
     * to ImageResultHelper and sets a boolean preference flag.
     */
    private void showExitDialog() {
        View rootView = View.inflate(this, R.layout.dialog_exit, null);
        TextView mTitle = (TextView) rootView.findViewById(R.id.exit_msg);
        TextView cancel = (TextView) rootView.findViewById(R.id.cancel);
        TextView mSure = (TextView) rootView.findViewById(R.id.exit);
        mTitle.setText(R.string.exit_or_save);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(rootView);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // Looks up the platform's title divider by name and makes it transparent; when the lookup
        // finds no view the step is skipped.
        View dividerView = dialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
        if (dividerView != null)
            dividerView.setBackgroundColor(Color.TRANSPARENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ImageResultHelper.notifyImageSelected(SquarePhotoActivity.this,outputPath);

                PreferenceManager.getDefaultSharedPreferences(SquarePhotoActivity.this).edit().putBoolean("from_homepage_instagram",true).apply();
            }
        });
        try{
            // Window attributes are applied after show() so they override what show() set up; the
            // width is 330 dp in pixels, e.g. 990 px at density 3. Any exception here is
            // swallowed.
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = (int) Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0F));
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        }catch(Exception e){
        }
    }

    /**
     * Renders the layout's output bitmap and scales it uniformly so its width equals the chosen
     * resolution width: a 720 x 900 render with target 1080 gives scale 1.5 and a 1080 x 1350
     * result. Returns false without pendingSave, without a resolution, or on any exception or
     * OutOfMemoryError.
     */
    final boolean scaleBitmapForSave() {
        if (pendingSave == null) {
            return false;
        }
        int targetWidth;
        Resolution resolution = pendingSave.resolution;
        if (resolution != null) {
            targetWidth = resolution.width;

            try {
                this.savedBitmap = layoutView.getSaveBitmap();
                int width = savedBitmap.getWidth();
                int height = savedBitmap.getHeight();
                float scale = (targetWidth * 1.0f) / width;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // Filtering is on so the resized image is smoothed; the unscaled render is then
                // recycled and savedBitmap points at the scaled result.
                Bitmap newBitmap = Bitmap.createBitmap(savedBitmap, 0, 0,
                        width, height, matrix, true);
                savedBitmap.recycle();
                this.savedBitmap = newBitmap;
                return true;
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }
        return false;
    }

    /**
     * Shows the save dialog with Original quality and .jpg as defaults, outputPath and resolution
     * options from the layout's current size. Its callback runs the same save sequence as the
     * silent path in onClick.
     */
    private void saveWithDialog() {
        ArrayList<Resolution> resolutions = ResolutionPicker.buildResolutionOptions(getResources(), layoutView.getWidth(), layoutView.getHeight());
        SaveDialog saveDialog = new SaveDialog(this, "Original",
                ".jpg", outputPath, resolutions, new SaveCallback() {
            @Override
            public void onSave(SaveConfig config, boolean showNextTime) {
                // Unticking show-next-time stores the flag plus the chosen label and format, so
                // later saves skip the dialog through onClick's silent path.
                if (!showNextTime) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("square_save_dialog_need_show", false).apply();
                    String resStr = ResolutionPicker.getSaveOptionLabel(config);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                            .putString("square_save_quality_without_show_save_dialog", resStr)
                            .putString("square_save_format_without_show_save_dialog", config.format).apply();
                }
                // pendingSave is set before scaling because scaleBitmapForSave returns false
                // without it.
                pendingSave = config;
                if (scaleBitmapForSave()) {
                    if (saveTask != null) {
                        saveTask.cancel(true);
                    }
                    saveTask = new SaveTask();
                    saveTask.execute(savedBitmap);
                } else {
                    ToastUtil.makeText(getApplicationContext(), R.string.save_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {
                ToastUtil.makeText(getApplicationContext(), "An error occurred while saving", Toast.LENGTH_SHORT).show();
            }
        });
        saveDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(receiver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (saveTask != null) {
            saveTask.cancel(true);
        }

        if (pager != null) {
            pager = null;
        }
        if (pagerAdapter != null) {
            pagerAdapter = null;
        }
        // The list is cleared and dropped only when it holds pages; an empty list keeps its
        // reference.
        if (panels != null && panels.size() > 0) {
            panels.clear();
            panels = null;
        }
        if (ratioPanel != null) {
            ratioPanel = null;
        }
        if(blurPanel!=null){
            blurPanel = null;
        }
        if (colorPanel != null) {
            if (colorPanel.colorList != null) {
                colorPanel.colorList.setAdapter(null);
                colorPanel.colorList = null;
            }
            if (colorPanel.colorAdapter != null) {
                colorPanel.colorAdapter = null;
            }
            colorPanel = null;
        }
        if (gradientPanel != null) {
            if (gradientPanel.gradientList != null) {
                gradientPanel.gradientList.setAdapter(null);
                gradientPanel.gradientList = null;
            }
            if (gradientPanel.gradientAdapter != null) {
                GradientAdapter gradientAdapter = gradientPanel.gradientAdapter;
                gradientAdapter.context = null;
                gradientAdapter.gradientNames = null;
                gradientPanel.gradientAdapter = null;
            }
            gradientPanel = null;
        }
        if (texturePanel != null) {
            if (texturePanel.textureList != null) {
                texturePanel.textureList.setAdapter(null);
                texturePanel.textureList = null;
            }
            if (texturePanel.textureAdapter != null) {
                TextureAdapter textureAdapter = texturePanel.textureAdapter;
                textureAdapter.context = null;
                textureAdapter.textureNames = null;
                texturePanel.textureAdapter = null;
            }
            texturePanel = null;
        }
        // Each bitmap is recycled only if present and not yet recycled, and the field is nulled so
        // later code cannot draw a recycled bitmap.
        if (layoutView != null) {
            layoutView.setIsChangeRatio(false);
            SquareLayoutView squareLayout = layoutView;
            // 释放图片资源
            try {
                if (squareLayout.sourceBitmap != null && !squareLayout.sourceBitmap.isRecycled()) {
                    squareLayout.sourceBitmap.recycle();
                    squareLayout.sourceBitmap = null;
                }
                if (squareLayout.scaledBitmap != null && !squareLayout.scaledBitmap.isRecycled()) {
                    squareLayout.scaledBitmap.recycle();
                    squareLayout.scaledBitmap = null;
                }
                if (squareLayout.currentBackground != null && !squareLayout.currentBackground.isRecycled()) {
                    squareLayout.currentBackground.recycle();
                    squareLayout.currentBackground = null;
                }
                if (squareLayout.lastBackground != null && !squareLayout.lastBackground.isRecycled()) {
                    squareLayout.lastBackground.recycle();
                    squareLayout.lastBackground = null;
                }
                if (squareLayout.blurBackground != null && !squareLayout.blurBackground.isRecycled()) {
                    squareLayout.blurBackground.recycle();
                    squareLayout.blurBackground = null;
                }
                // Drawable callbacks are removed before the image views are emptied, so the
                // drawables no longer refer back to the views.
                if (squareLayout.backgroundView != null) {
                    Drawable drawable = squareLayout.backgroundView.getDrawable();
                    if (drawable != null) {
                        drawable.setCallback(null);
                    }
                    squareLayout.backgroundView.setImageDrawable(null);
                    squareLayout.backgroundView = null;
                }
                if (squareLayout.foregroundView != null) {
                    Drawable drawable = squareLayout.foregroundView.getDrawable();
                    if (drawable != null) {
                        drawable.setCallback(null);
                    }
                    squareLayout.foregroundView.setImageDrawable(null);
                    squareLayout.foregroundView = null;
                }
            } catch (Exception e) {
            }
            layoutView = null;
        }

        // isLoading is static and outlives this activity, so it is reset here along with
        // currentTab before the next editor opens.
        AppHelper.isLoading = false;
        currentTab = 0;
    }
}
