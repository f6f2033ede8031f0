package com.velsarex.camera.main.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.velsarex.camera.main.media.data.capture.api.CaptureSession;
import com.velsarex.camera.main.ui.adapter.HdrAdapter;
import com.velsarex.camera.main.ui.module.CircleProgressBar;
import com.velsarex.camera.main.util.ScreenUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, CaptureSession.CameraStateListener {
    /**
     * This is static, so it is shared by every instance of the activity.
     */
    public static float displayRatio;
    CircleProgressBar progressBar;
    TextView countdownText;

    public View contentView;

    public HdrAdapter settingsAdapter;
    List<String> settingValues;

    private int currentMode2;
    private AnimatorSet animSetOne;
    private AnimatorSet animSetTwo;
    private AnimatorSet animSetThree;
    private AnimatorSet animSetFour;
    private AnimatorSet animSetFive;
    private AnimatorSet animSetSix;
    private AnimatorSet animSetSeven;
    private AnimatorSet animSetEight;
    private AnimatorSet animSetNine;
    private boolean squareRatioActive;
    private boolean fourThreeRatioActive;
    private boolean fullRatioActive = true;

    ImageView exposureLessView, exposureMinIcon;
    SeekBar exposureSeekBar;

    private Timer countdownTimer2;
    private DelayedMessage274Task countdownTask2;
    private TimerTask hideTimerTask;


    /**
     * postAspectRatioMask reads this and skips posting while it is true.
     */
    boolean activityPaused = false; // whether the activity is paused

    public boolean recording = false;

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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
                    maskTop.setVisibility(0);
                    maskBottom.setVisibility(0);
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
            maskTop.setVisibility(8);
            maskBottom.setVisibility(8);
            topBar.setBackgroundColor(activity.getResources()
                    .getColor(com.velsarex.camera.R.color.translucent_bar_background));
            bottomBar.setBackgroundColor(activity.getResources()
                    .getColor(com.velsarex.camera.R.color.translucent_bar_background));
            activity.fourThreeRatioActive = false;
        } else if (activity.squareRatioActive) {
            maskTop.setVisibility(8);
            maskBottom.setVisibility(8);
            topBar.setBackgroundColor(activity.getResources()
                    .getColor(com.velsarex.camera.R.color.translucent_bar_background));
            bottomBar.setBackgroundColor(activity.getResources()
                    .getColor(com.velsarex.camera.R.color.translucent_bar_background));
            activity.squareRatioActive = false;
        } else {
            maskTop.setVisibility(8);
            maskBottom.setVisibility(8);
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
            activity.handleRecordEvent(10004);
        }
    }

    /**
     * currentMode2 advances even without a progress bar, so the count keeps running and the bar
     * shows the current value once it exists.
     */
    static void advanceProgress(CameraPreviewActivity activity) {
        activity.currentMode2++;
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(activity.currentMode2);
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
     * Runs on the Timer thread. It only posts message 274 to flashHandler, so the handling happens
     * on that handler's thread. If the handler is null, the tick is dropped.
     */
    final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {
        }

        DelayedMessage274Task(byte msgid) {
            this();
        }

        @Override
        public final void run() {
            if (CameraPreviewActivity.this.flashHandler != null) {
                CameraPreviewActivity.this.flashHandler.sendEmptyMessage(274);
            }
        }
    }

    /**
     * Same pattern as DelayedMessage274Task, but posting message 273 to hintHandler.
     */
    final class DelayedMessage273Task extends TimerTask {
        private DelayedMessage273Task() {
        }

        DelayedMessage273Task(byte msgid) {
            this();
        }

        @Override
        public final void run() {
            if (CameraPreviewActivity.this.hintHandler != null) {
                CameraPreviewActivity.this.hintHandler.sendEmptyMessage(273);
            }
        }
    }

    /**
     * The pages are the list's own views, and each view doubles as its page key, so
     * isViewFromObject is an identity check. A view that already has a parent cannot be added
     * again by instantiateItem.
     */
    final class ViewListPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> arrayList) {
            this.views = arrayList;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = this.views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed by position, so the list must not be reordered while the pager
            // holds pages.
            container.removeView(this.views.get(position));
        }

        @Override
        public final int getCount() {
            // The count reads the live list size, so the list must be changed together with
            // notifyDataSetChanged.
            return this.views.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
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
                        CameraPreviewActivity.cancelHideTimerTask(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.takeTimedPhoto();
                        // 4 is View.INVISIBLE, so the text keeps its layout space.
                        CameraPreviewActivity.this.countdownText.setVisibility(4);
                    }
                }
            });
        }
    }

    /**
     * Same guard as TimedPhotoTask, but hides the hint when the countdown ends.
     */
    final class HideHintTask extends TimerTask {
        private HideHintTask() {
        }

        HideHintTask(byte msgid) {
            this();
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.cancelHideTimerTask(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.hideHint();
                        CameraPreviewActivity.this.countdownText.setVisibility(4);
                    }
                }
            });
        }
    }

    /**
     * Same guard as TimedPhotoTask, but starts a timed burst.
     */
    final class TimedBurstTask extends TimerTask {
        private TimedBurstTask() {
        }

        TimedBurstTask(byte msgid) {
            this();
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.cancelHideTimerTask(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.startTimedBurst();
                        CameraPreviewActivity.this.countdownText.setVisibility(4);
                    }
                }
            });
        }
    }

    /**
     * Same guard as TimedPhotoTask, but starts a timed GIF.
     */
    final class TimedGifTask extends TimerTask {
        private TimedGifTask() {
        }

        TimedGifTask(byte msgid) {
            this();
        }

        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (CameraPreviewActivity.this.hideTimerTask != null) {
                        CameraPreviewActivity.cancelHideTimerTask(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.startTimedGif();
                        CameraPreviewActivity.this.countdownText.setVisibility(4);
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
                        CameraPreviewActivity.cancelHideTimerTask(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.startTimedCollage();
                        CameraPreviewActivity.this.countdownText.setVisibility(4);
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
                        CameraPreviewActivity.cancelHideTimerTask(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.restoreControls();
                        CameraPreviewActivity.this.countdownText.setVisibility(4);
                    }
                }
            });
        }
    }

}
