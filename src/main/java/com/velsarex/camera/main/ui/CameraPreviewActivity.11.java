package com.velsarex.camera.main.ui;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.hardware.SensorEventListener;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.media.MediaStoreUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.image.singleselector.entry.Image;
import com.velsarex.camera.R;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.vision.OrientationTracker;
import com.velsarex.camera.main.glessential.CameraEngine;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.ui.module.TakePhotoButton;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.FileNames;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

/*
 * Camera preview screen: video recording toggle, gallery thumbnail, picture review
 * and beauty level handling.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, EffectFilter.CameraStateListener {
    public CameraEngine cameraEngine;
    public CameraUtil cameraHelper2;
    boolean burstEnabled;
    String currentMode;
    List<String> settingValues;
    public boolean isTimerMode;
    public boolean recording = false;
    public ImageButton shutterButton;
    public static boolean hdrSupported;
    public boolean captureInProgress;
    public double lastAzimuth;
    public ImageButton homepageButton;
    public ImageButton cameraSwitchButton;
    public PreviewLayoutManager cameraOverlay;
    public boolean filterVisible = false;
    public AnimatorSet animatorSet;
    public static boolean autoFocus = true;
    protected OrientationTracker cameraConfig;
    public GLRender glRender;
    static boolean cameraReady;
    boolean isAutoFocusOn = true;
    boolean beautyActive = false;
    boolean beautyLevelActive = false;
    FloatingCameraButton floatingCameraButton;
    TakePhotoButton takePhotoButton;
    ImageButton filterButton;
    int beautyLevel;
    FrameLayout filterPanel;
    ObjectAnimator videoTimeAnimator;
    CircleImageView galleryThumbnail;

    LinearLayout bottomBar2;
    ImageButton flashButton;
    boolean isCountingDown = false;
    boolean mediaCodecSupported;
    public static boolean flashOn;
    ImageButton colorTemperatureButton;
    public static float zoomLevel;
    public static float aspectRatio;
    /**
     * Created during construction on the main thread, so it uses the main looper. Only message 0
     * is handled, and it posts countdownRunnable to that same thread.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                countdownHandler.post(countdownRunnable);
            }
        }
    };
    TextView countdownLabel;
    private FrameLayout brightnessOverlay;
    private long lastSensorTime = 0L;
    private ValueAnimator focusAnimator;
    boolean galleryBlinkEnabled = true;

    /**
     * 切换拍照/录像模式，并在录像模式下开始或停止录制
     */
    private void toggleVideoRecording() {
        // Checked before any mode change, so without the microphone permission the screen stays in
        // its current mode and only the request is shown.
        if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
            requestMicrophonePermission();
            return;
        }

        // cameraReady is true in video mode. This branch returns to photo mode and the else branch
        // enters video mode. filterVisible is true while a recording runs.
        if (cameraReady) {
            // A running recording is stopped through glRender before leaving video mode.
            // filterVisible is then cleared, so the recording block below does nothing.
            if (filterVisible) {
                glRender.stopRecording();   //停止录制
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
            if (isPanelOpen()) {
                closePanel();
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
                    glRender.videoSavedListener = new FileNames.PhotoSavedListener() {
                        @Override
                        public final void onPhotoSaved(final String s) {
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
                                                if (shouldShowBottomBar() || shouldShowEffectBar() || settingValues.get(12).equals("night_on")) {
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
                if (shouldShowBottomBar() || shouldShowEffectBar() || settingValues.get(12).equals("night_on")) {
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
            if (!PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO)) {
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
                    glRender.videoSavedListener = new FileNames.PhotoSavedListener() {
                        @Override
                        public final void onPhotoSaved(final String s) { //视频保存完成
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
                                                if (shouldShowBottomBar() || shouldShowEffectBar() || settingValues.get(12).equals("night_on")) {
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
                if (shouldShowBottomBar() || shouldShowEffectBar() || settingValues.get(12).equals("night_on")) {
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
                if (!PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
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
                    hideGalleryThumbnail();
                    setGalleryBlinking(false);
                }
                finishGalleryRefresh();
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
        if (glRender != null && glRender.isFrontCamera && CameraApplication.frontLightEnabled) {
                brightnessOverlay.setVisibility(View.GONE);
                setScreenBrightness(getSavedBrightness());
        }

        CircleImageView galleryImageButton = (CircleImageView) findViewById(R.id.civ_gallery);
        galleryImageButton.setImageBitmap(thumbnail);
        updateGalleryState();
        // Cleared after the thumbnail is set. showPictureReview only opens the review while this
        // is true.
        captureInProgress = false;

        if (isCountingDown) {
            // While a countdown runs, the next step is sent as message 0. The delay is 100 ms when
            // the watermark preference (default true), an effect, a beauty flag or recording is
            // on, otherwise 350 ms.
            if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("preference_photo_watermark", true) || hasActiveEffect() || beautyLevelActive || beautyActive || recording) {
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
        setBeautyLevel(level);
    }

    /**
     * The pages are the given views themselves, added and removed on demand and never recreated. A
     * view must have no parent when instantiateItem adds it.
     */
    final class ViewListPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> viewpagerViews) {
            views = viewpagerViews;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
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
        public final boolean isViewFromObject(View arg1, Object arg2) {
            // instantiateItem returns the view itself, so identity is the whole check.
            return arg1 == arg2;
        }
    }

    /**
     * Runs on the Timer thread and only sends message 274 to flashHandler. A null handler drops
     * the tick. The byte constructor just delegates to the private one.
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
     * Runs on the Timer thread and only sends message 273 to hintHandler. A null handler drops the
     * tick.
     */
    final class DelayedMessage273Task extends TimerTask {
        private DelayedMessage273Task() {
        }

        DelayedMessage273Task(byte b) {
            this();
        }

        @Override
        public final void run() {
            if (hintHandler != null) {
                hintHandler.sendEmptyMessage(273);
            }
        }
    }

    /**
     * Hops to the UI thread and acts only while hideTimerTask is non-null, so a tick that fires
     * after it is cleared does nothing.
     */
    final class HideHintTask extends TimerTask {
        private HideHintTask() {
        }

        HideHintTask(byte b) {
            this();
        }

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (hideTimerTask != null) {
                        stopCountdown();
                        hideHint();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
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
                        stopCountdown();
                        finishCountdownCapture();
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
                        stopCountdown();
                        finishDelayedCapture();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

}
