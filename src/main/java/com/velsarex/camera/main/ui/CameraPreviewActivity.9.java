package com.velsarex.camera.main.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.media.AppHelper;
import com.base.common.media.MediaStoreUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.velsarex.camera.R;
import com.velsarex.camera.main.effect.EffectAdapter2;
import com.velsarex.camera.main.effect.EffectListAdapter;
import com.velsarex.camera.main.effect.FrameEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter3;
import com.velsarex.camera.main.effect.SceneEffectAdapter;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.e.effects.EffectPaths;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Camera screen combining the GL preview, filter and effect panels, and the first-run permission
 * flow. It also listens to the accelerometer and to camera state changes.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener,
        com.velsarex.camera.main.e.zip.EffectFilter.CameraStateListener
{
    public static float aspectRatio;

    public static float screenRatio;

    public static float accelZ;

    public static String currentEffectId = "";

    static boolean cameraReady;

    public boolean burstInProgress;

    public boolean isTimerMode;

    boolean burstEnabled;

    String currentMode;

    public double lastAzimuth;

    FloatingCameraButton floatingCameraButton;
    ImageButton filterButton;
    ImageButton beautyButton;
    ImageButton stickerButton;
    FilterAdapter filterAdapter;
    OnlineEffectAdapter3 glassesAdapter;
    SceneEffectAdapter sceneAdapter;
    FrameEffectAdapter frameAdapter;
    private FrameLayout beautyContainer;
    RecyclerView filterList;
    ImageButton flashButton;
    CircleImageView galleryThumbnail;
    FrameLayout filterPanel;
    FrameLayout effectPanel;
    ImageButton clearFilterButton;
    EffectListAdapter newEffectAdapter;
    EffectAdapter2 effectGroupAdapter;
    OnlineEffectAdapter downloadAdapter;
    private OrientationEventListener orientationListener;
    FrameLayout cameraContainer;
    private Sensor accelerometer;
    private SensorManager sensorManager;
    String currentFilterKey;
    FilterType currentFilterType;
    private LinearLayout bigEyesLayout;
    private LinearLayout bottomContainerThree;
    public FocusController cameraEngine;
    public ImageButton switchCameraButton;
    public FrameLayout overlayLayout;
    public PreviewLayoutManager cameraOverlay;
    public CameraUtil cameraHelper2;
    public GLRender glRender;
    EffectLists.StickerItem currentPackage = null;
    public boolean recording = false;
    boolean beautyActive = false;

    ArrayList<String> downloadNames = new ArrayList<>();

    boolean activityPaused = false;

    /**
     * Sends message 274 from the timer thread; it does nothing if flashHandler is null.
     */
    final class DelayedMessage274Task extends TimerTask
    {
        private DelayedMessage274Task() {}

        @Override
        public final void run()
        {
            if (flashHandler != null)
            {
                flashHandler.sendEmptyMessage(274);
            }
        }
    }

    /**
     * Sends message 273 from the timer thread; it does nothing if hintHandler is null.
     */
    final class DelayedMessage273Task extends TimerTask
    {
        private DelayedMessage273Task() {}

        @Override
        public final void run()
        {
            if (hintHandler != null)
            {
                hintHandler.sendEmptyMessage(273);
            }
        }
    }

    /**
     * Pages are prebuilt views; the view itself is the page key, so isViewFromObject compares by
     * identity.
     */
    final class ViewListPagerAdapter extends PagerAdapter
    {
        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> views)
        {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = views.get(position);
            container.addView(view);

            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView(views.get(position));

        }

        /**
         * 获得所要滑动的视图数量
         */

        @Override
        public int getCount()
        {
            return views.size();
        }

        /**
         * 判断出去的view和进来的view是否为同一个
         */

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }
    }

    /**
     * Timer callbacks run off the UI thread, so the view work is posted to it. Nothing happens
     * once hideTimerTask is null.
     */
    final class HideHintTask extends TimerTask
    {
        private HideHintTask() {}

        @Override
        public final void run()
        {
            CameraPreviewActivity.this.runOnUiThread(new Runnable()
            {
                public final void run()
                {
                    if (hideTimerTask != null)
                    {
                        cancelHideTimer();
                        finishCountdown();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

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
                        cancelHideTimer();
                        finishBurstCountdown();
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
                        cancelHideTimer();
                        finishDelayedCountdown();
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
                            if (renderer.camera.opened) {
                                renderer.camera.stopPreview();
                                renderer.camera.release();
                            }

                            renderer.camera.open(renderer.isFrontCamera);
                            renderer.camera.startPreview();

                            if (!renderer.isFrontCamera) {
                                // The last argument is true only for the rear camera.
                                renderer.setupCamera(renderer.camera.previewSize, renderer.isFrontCamera, true);
                            } else {
                                renderer.setupCamera(renderer.camera.previewSize, renderer.isFrontCamera, false);
                            }

                            renderer.isPaused = false;
                            android.support.v4.content.c.a(CameraApplication.getInstance()).a(new Intent("show_camera_preview"));
                        }

                        if (cameraEngine.canvasView != null) {
                            cameraEngine.canvasView.resumeTask.run();
                        }
                    }

                    cameraOverlay.updateFloatingButton();

                    // During burst mode the flash and ratio controls are left as they are.
                    if (!burstEnabled) {
                        if (supportsFlash()) {
                            turnFlashOff();
                        } else {
                            applyFlashSetting();
                        }
                    }

                    updateHdrIcon();
                    if (!burstEnabled)
                        cameraOverlay.updateRatioButtons();


                    if (supportsFrontCamera()) {
                        updateSwitchCameraLayout();
                        setupSwitchCameraButton();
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

                    restoreCameraFacing();
                    updateAiCameraInfo();
                    if(filterAdapter!=null){
                        filterAdapter.notifyDataSetChanged();
                    }

                    refreshPreviewState();
                    refreshEffectState();

                    if (PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)){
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
                                File fo = new File( CameraUtil.getSaveDir(cameraHelper2.getSaveFolderName()).getAbsolutePath());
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
                        frameAdapter.clearSelection();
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
                    frameAdapter.clearSelection();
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
                    android.support.v4.content.c.a(CameraPreviewActivity.this).a(new Intent("finish_onepixel_activity"));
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
                            com.blankj.utilcode.util.c.a(CameraPreviewActivity.this,CameraPreviewActivity.this.getResources().getColor(R.color.primary_background));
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
                            filterList.a(currentPosition);
                            // getLutName is indexed 95 below the adapter position (position 100
                            // reads LUT 5), while getFilterType takes the raw position. The same
                            // offset is used for currentFilterKey.
                            glRender.setFilter(filterAdapter.getLutName(currentPosition - 95),filterAdapter.getFilterType(currentPosition));

                            currentFilterKey = filterAdapter.getLutName(currentPosition - 95);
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

                        resetSharpen();
                        resetBeautyLevel();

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

                        resetSharpen();
                        resetBeautyLevel();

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
}
