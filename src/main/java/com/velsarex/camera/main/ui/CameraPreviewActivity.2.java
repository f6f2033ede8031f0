package com.velsarex.camera.main.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.effect.OnlineEffectAdapter2;
import com.velsarex.camera.main.effect.FrameEffectAdapter;
import com.velsarex.camera.main.feedback.FeedBackMoreActivity;
import com.velsarex.camera.main.ui.module.TakePhotoButton;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.FileNames;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, com.velsarex.camera.main.e.zip.EffectFilter.CameraStateListener {

    /**
     * This is static, so it is shared by every instance. It is compared against 1.8 for the _s8
     * button icons and against 1.9 for removing the preview mask.
     */
    public static float aspectRatio;
    public static float screenRatio;
    public static boolean flashOn;
    public static boolean hdrSupported;
    static boolean cameraReady;
    public com.velsarex.camera.main.ui.adapter.HdrAdapter settingsAdapter;
    /**
     * Index 1 is read and written as the HDR setting string by the update_hdr_state broadcast.
     */
    List<String> settingValues;
    CircleImageView avatarImage;
    FloatingCameraButton floatingCameraButton;
    com.velsarex.camera.main.ui.FilterAdapter filterAdapter;
    com.velsarex.camera.main.ui.GalleryAdapter galleryAdapter;
    OnlineEffectAdapter2 effectAdapter;
    com.velsarex.camera.main.ui.StickerTabAdapter effectDownloader;
    com.velsarex.camera.main.effect.OnlineEffectAdapter3 glassesAdapter;
    com.velsarex.camera.main.effect.SceneEffectAdapter sceneAdapter;
    FrameEffectAdapter frameAdapter;
    RecyclerView stickerList, beautyList, emojiList;
    ScrollView settingsScroll;
    TakePhotoButton takePhotoButton;
    CircleImageView galleryThumbnail;
    ImageButton flashButton, exposureButton;
    FrameLayout effectPanel;
    ImageButton clearFilterButton;
    File stickerDirectory;
    com.velsarex.camera.main.effect.EffectListAdapter newEffectAdapter;
    com.velsarex.camera.main.effect.EffectAdapter2 effectGroupAdapter;
    TextView hintTextView;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis. The idle handler measures the 85 000
     * ms limit against this value.
     */
    long lastActivityTime;
    ObjectAnimator videoTimeAnimator;
    public com.velsarex.camera.main.glessential.GlRenderer glRenderer;
    public FrameLayout previewContainer;
    public CameraUtil cameraHelper2;
    boolean beautyActive = false;
    boolean beautyLevelActive = false;
    ArrayList<String> categoryPaths = new ArrayList<>();

    /**
     * Posts message 274 from the timer thread. sendEmptyMessage hands it to the thread that owns
     * flashHandler.
     */
    final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {
        }

        @Override
        public final void run() {
            // The message is dropped when flashHandler is null at the moment the timer fires.
            if (CameraPreviewActivity.this.flashHandler != null) {
                CameraPreviewActivity.this.flashHandler.sendEmptyMessage(274);
            }
        }
    }

    final class ViewListPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            // Each page object is the View itself. The adapter adds and removes the same instances
            // that were passed in, so a view must not already have another parent when its page is
            // instantiated.
            View view1 = this.views.get(i);
            viewGroup.addView(view1);
            return view1;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView(this.views.get(i));
        }

        @Override
        public final int getCount() {
            return this.views.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object obj) {
            // Matches on identity, because instantiateItem returns the page view as its key.
            return view == obj;
        }
    }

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
                        CameraPreviewActivity.clearHideTimer(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.floatingCaptureAfterCountdown();
                        CameraPreviewActivity.this.countdownText.setVisibility(4);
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
                        CameraPreviewActivity.clearHideTimer(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.fullScreenCaptureAfterCountdown();
                        CameraPreviewActivity.this.countdownText.setVisibility(4);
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
                        CameraPreviewActivity.clearHideTimer(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.recordAfterCountdown();
                        CameraPreviewActivity.this.countdownText.setVisibility(4);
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
                        CameraPreviewActivity.clearHideTimer(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.captureAfterCountdown();
                        CameraPreviewActivity.this.countdownText.setVisibility(4);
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
                    CameraPreviewActivity.this.emojiList.setVisibility(0);
                    CameraPreviewActivity.this.settingsScroll.setVisibility(4);
                    CameraPreviewActivity.this.stickerList.setVisibility(4);
                    CameraPreviewActivity.this.beautyList.setVisibility(4);
                    // The list is emptied before it is refilled. A missing path, a path that is
                    // not a directory, an empty directory, or a null result from listFiles leaves
                    // the gallery with no items. listFiles gives no ordering guarantee, so the
                    // item order follows the file system.
                    CameraPreviewActivity.this.categoryPaths.clear();
                    CameraPreviewActivity.this.stickerDirectory = new File(stringExtra);
                    if (!(CameraPreviewActivity.this.stickerDirectory == null || !CameraPreviewActivity.this.stickerDirectory.exists() || !CameraPreviewActivity.this.stickerDirectory.isDirectory())) {
                        File[] listFiles = CameraPreviewActivity.this.stickerDirectory.listFiles();
                        if (listFiles != null && listFiles.length > 0) {
                            for (File absolutePath : listFiles) {
                                String absolutePath2 = absolutePath.getAbsolutePath();
                                CameraPreviewActivity.this.categoryPaths.add(absolutePath2);
                            }
                        }
                    }
                    CameraPreviewActivity.this.galleryAdapter.selectable = false;
                    // The adapter is given the categoryPaths list itself, not a copy. The clear()
                    // on the next sticker broadcast therefore also empties what the adapter holds
                    // until the list is refilled.
                    CameraPreviewActivity.this.galleryAdapter.items = CameraPreviewActivity.this.categoryPaths;
                    CameraPreviewActivity.this.galleryAdapter.observer.notifyChanged();
                    CameraPreviewActivity.this.galleryAdapter.reloadItems();
                } else if (action.equals("restart_main_activity")) {
                    // The intent is built on the application instance and targets this same
                    // activity class. FLAG_ACTIVITY_NEW_TASK is set on it.
                    Intent intent1 = new Intent(CameraApplication.getInstance(), CameraPreviewActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CameraPreviewActivity.this.startActivity(intent1);
                } else if (action.equals("is_not_support_flash")) {
                    // The flash button becomes INVISIBLE and keeps its space, while the exposure
                    // button is made visible in the same step. Each view is skipped when it is
                    // null.
                    if (CameraPreviewActivity.this.flashButton != null) {
                        CameraPreviewActivity.this.flashButton.setVisibility(4);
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
                    CameraPreviewActivity.this.removeScenesEffect();
                    // The clear-filter button is hidden first and then shown again only when
                    // beautyActive or beautyLevelActive is set. That keeps it available while a
                    // beauty effect is still applied after the scenes effect is removed.
                    CameraPreviewActivity.this.effectPanel.setVisibility(4);
                    CameraPreviewActivity.this.clearFilterButton.setVisibility(4);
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
                        Intent intent1 = new Intent(CameraPreviewActivity.this, FeedBackMoreActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // resolveActivity is checked first, so startActivity is called only when
                        // some activity matches the intent. Any other exception is discarded.
                        if (CameraPreviewActivity.this.getPackageManager().resolveActivity(intent1, 0) != null) {
                            CameraPreviewActivity.this.startActivity(intent1);
                            CameraPreviewActivity.this.overridePendingTransition(R.anim.activity_in, 0);
                        }
                    } catch (Exception e) {
                    }
                } else if (action.equals("show_review_picture")) {
                    try {
                        // A new photo name is generated for every broadcast. Any exception from
                        // building the path or from showPictureReview is discarded.
                        CameraPreviewActivity.this.showPictureReview(CameraPreviewActivity.this.cameraHelper2.getOutputFile(FileNames.newPhotoName()).getAbsolutePath());
                    } catch (Exception e2) {
                    }
                } else if (action.equals("show_prime_view")) {
                    // The toast appears only when either is_remove_ad or is_prime_month is true.
                    // Both default to false, so with neither preference stored nothing happens.
                    if (PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("is_remove_ad", false) || PreferenceManager.getDefaultSharedPreferences(CameraPreviewActivity.this).getBoolean("is_prime_month", false)) {
                        ToastUtil.makeText(CameraPreviewActivity.this, CameraPreviewActivity.this.getResources().getString(R.string.prime_user_toast), 0).show();
                    }
                } else if (!action.equals("show_camera_exposure")) {
                    if (!action.equals("show_rewarded_video_ad")) {
                        if (action.equals("update_sticker_state")) {
                            if (CameraPreviewActivity.this.effectAdapter != null) {
                                CameraPreviewActivity.this.effectAdapter.observer.notifyChanged();
                            }
                            if (CameraPreviewActivity.this.glassesAdapter != null) {
                                CameraPreviewActivity.this.glassesAdapter.observer.notifyChanged();
                            }
                            if (CameraPreviewActivity.this.sceneAdapter != null) {
                                CameraPreviewActivity.this.sceneAdapter.observer.notifyChanged();
                            }
                            if (CameraPreviewActivity.this.frameAdapter != null) {
                                CameraPreviewActivity.this.frameAdapter.observer.notifyChanged();
                            }
                            if (CameraPreviewActivity.this.newEffectAdapter != null) {
                                CameraPreviewActivity.this.newEffectAdapter.observer.notifyChanged();
                            }
                            if (CameraPreviewActivity.this.effectGroupAdapter != null) {
                                CameraPreviewActivity.this.effectGroupAdapter.observer.notifyChanged();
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
                                ToastUtil.makeText(CameraPreviewActivity.this, "Identification failed, try to re-enter the app", 0).show();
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
    Handler idleHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 273) {
                // The idle limit is 85 000 ms since lastActivityTime, compared with a strict
                // greater-than. For example, with lastActivityTime at 10 000 and a current time of
                // 95 000 the gap is exactly 85 000, so nothing stops. At 95 001 the camera is
                // stopped and released, and the hint is shown.
                if (System.currentTimeMillis() - CameraPreviewActivity.this.lastActivityTime > 85000L) {
                    if (CameraPreviewActivity.this.glRenderer != null) {
                        // The controller is taken from glRenderer each time, and each step is
                        // skipped when either glRenderer or its controller is null. Preview is
                        // stopped before the controller is released.
                        com.velsarex.camera.main.camera.CameraController cameraController = CameraPreviewActivity.this.glRenderer.cameraController;
                        if (cameraController != null) {
                            cameraController.stopPreview();
                            cameraController.release();
                        }
                    }
                    if (CameraPreviewActivity.this.hintTextView != null) {
                        CameraPreviewActivity.this.hintTextView.setVisibility(0);
                    }
                    return;
                }
                // When the limit has not been reached, this only drops any other queued 273
                // messages and posts nothing new. Another idle check therefore happens only if
                // message 273 is sent again.
                CameraPreviewActivity.this.idleHandler.removeMessages(273);
            }
        }
    };

}
