package com.velsarex.camera.main.ui;
import android.hardware.SensorEventListener;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.image.singleselector.util.DensityUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.ui.module.CircleProgressBar;
import com.velsarex.camera.main.ui.module.TakePhotoButton;
import com.velsarex.camera.main.util.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Camera preview screen. The isPaused flag is true while the filter panel is shown; hideControls
 * and showControls switch it, and each does nothing if it is already in the target state.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener,
        View.OnClickListener, EffectFilter.CameraStateListener {

    /**
     * Static and read by every layout branch below, so it must be set before those run. If it is
     * left at 0 it falls into the last band everywhere.
     */
    public static float screenAspectRatio;
    public GLRender glRender;
    TakePhotoButton takePhotoButton;
    CircleProgressBar progressBar;
    RelativeLayout bottomBar3;
    CircleImageView galleryThumbnail;
    ImageButton exposureButton, beautyButton, filterButton, autoCollageButton, stickerButton,
            colorTemperatureButton, exposureLockButton;
    CircleImageView avatarImage;
    ScrollView settingsScroll;
    FrameLayout beautyContainer, effectPanel;
    private FrameLayout filterPanel;
    String currentMode;
    public boolean filterVisible = false;
    public boolean isPaused = false;
    public boolean collageActive;
    boolean burstEnabled;
    TextView countdownLabel;
    ImageButton closeButton;
    RecyclerView bottomList;
    GalleryAdapter galleryAdapter;
    SeekBar exposureSeekBar;
    ImageView exposureMinIcon, exposureLessView;
    public boolean recording = false;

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
            if (screenAspectRatio > 2.05D) {
                if (ScreenUtils.hasNavigationBar(this)) {
                    if (ScreenUtils.hasNotch) {
                        // Example: if tpb.topMargin is 300 and bottom_bar.topMargin is 100, f is
                        // -200 - d.a(63.0F).
                        f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                                - com.blankj.utilcode.util.d.a(63.0F));
                    } else {
                        f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                                - com.blankj.utilcode.util.d.a(62.0F));
                    }
                } else {
                    f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                            - com.blankj.utilcode.util.d.a(63.0F));
                }
            } else if (screenAspectRatio > 1.9D && screenAspectRatio <= 2.05D) {
                if (ScreenUtils.hasNavigationBar(this)) {
                    if (ScreenUtils.hasNotch) {
                        f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                                - com.blankj.utilcode.util.d.a(63.0F));
                    } else {
                        f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                                - com.blankj.utilcode.util.d.a(62.0F));
                    }
                } else {
                    f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                            - com.blankj.utilcode.util.d.a(63.0F));
                }
            } else if (screenAspectRatio > 1.8D) {
                if (ScreenUtils.hasNotch) {
                    f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                            - com.blankj.utilcode.util.d.a(70.0F));
                } else {
                    f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                            - com.blankj.utilcode.util.d.a(70.0F));
                }
            } else {
                f = (float) (-(localLayoutParams2.topMargin - localLayoutParams1.topMargin)
                        - com.blankj.utilcode.util.d.a(54.0F));
            }
            // Zero duration, so the layout jumps into place instead of animating.
            findViewById(R.id.filter_auxiliary_layout).animate().translationY(f)
                    .setDuration(0L).start();
        }
    }

    /**
     * TimerTask runs on the timer thread, so view work is posted to the UI thread.
     */
    final class HideHintTask extends TimerTask {
        private HideHintTask() {
        }

        @Override
        public final void run() {
            runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // The check makes a run that is already queued do nothing once hideTimerTask
                    // has been cleared. The timer is stopped before onCountdownFinished, so it
                    // cannot fire again during that call.
                    if (hideTimerTask != null) {
                        stopCountdownTimer();
                        onCountdownFinished();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }


    final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {
        }

        @Override
        public final void run() {
            // Runs on the timer thread. The check skips the send when no handler is set.
            if (flashHandler != null) {
                flashHandler.sendEmptyMessage(274);
            }
        }
    }

    /**
     * Pages are the caller's views themselves, so identity is the page key. Each view must have no
     * parent when it is added, or addView throws.
     */
    final class ViewListPagerAdapter extends PagerAdapter {
        /**
         * The list passed to the constructor is stored as is, so later changes to it change the
         * pages.
         */
        private ArrayList<View> views;

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = this.views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position,
                                      Object object) {
            container.removeView(this.views.get(position));
        }

        @Override
        public final int getCount() {
            return this.views.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public ViewListPagerAdapter(ArrayList<View> arrayList) {
            this.views = arrayList;
        }
    }

    final void hideControls() {
        if (!isPaused) {
            cancelToast();
            hideHintView();
            hideOtherPanels();
            if (bottomBar3 != null) {
                bottomBar3.setVisibility(View.INVISIBLE);
            }

            // Made visible before it slides to 0, so the slide can be seen.
            filterPanel.setVisibility(View.VISIBLE);
            filterPanel.animate().setDuration(250L).translationY(0.0F);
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
            if (this.glRender != null && this.glRender.previewReady && exposureButton != null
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

                if (screenAspectRatio > 2.05D) {
                    if (ScreenUtils.hasNavigationBar(this)) {
                        if (ScreenUtils.hasNotch) {
                            f = -com.blankj.utilcode.util.d.a(247.0F);
                        } else {
                            f = -com.blankj.utilcode.util.d.a(237.0F);
                        }
                    } else {
                        f = -com.blankj.utilcode.util.d.a(237.0F);
                    }
                } else if (screenAspectRatio > 1.9D && screenAspectRatio <= 2.05D) {
                    if (ScreenUtils.hasNavigationBar(this)) {
                        if (ScreenUtils.hasNotch) {
                            f = -com.blankj.utilcode.util.d.a(237.0F);
                        } else {
                            f = -com.blankj.utilcode.util.d.a(227.0F);
                        }
                    } else {
                        f = -com.blankj.utilcode.util.d.a(227.0F);
                    }
                } else if (screenAspectRatio > 1.8D) {
                    if (ScreenUtils.hasNotch) {
                        f = -com.blankj.utilcode.util.d.a(238.0F);
                    } else {
                        f = -com.blankj.utilcode.util.d.a(192.0F);
                    }
                } else if (screenAspectRatio > 1.52D) {
                    f = -com.blankj.utilcode.util.d.a(247.0F);
                } else {
                    f = -com.blankj.utilcode.util.d.a(267.0F);
                }
            } else {
                if (screenAspectRatio > 2.05D) {
                    if (ScreenUtils.hasNavigationBar(this)) {
                        if (ScreenUtils.hasNotch) {
                            f = -com.blankj.utilcode.util.d.a(167.0F);
                        } else {
                            f = -com.blankj.utilcode.util.d.a(157.0F);
                        }
                    } else {
                        f = -com.blankj.utilcode.util.d.a(157.0F);
                    }
                } else if (screenAspectRatio > 1.9D && screenAspectRatio <= 2.05D) {
                    if (ScreenUtils.hasNavigationBar(this)) {
                        if (ScreenUtils.hasNotch) {
                            f = -com.blankj.utilcode.util.d.a(157.0F);
                        } else {
                            f = -com.blankj.utilcode.util.d.a(147.0F);
                        }
                    } else {
                        f = -com.blankj.utilcode.util.d.a(147.0F);
                    }
                } else if (screenAspectRatio > 1.8D) {
                    if (ScreenUtils.hasNotch) {
                        f = -com.blankj.utilcode.util.d.a(158.0F);
                    } else {
                        f = -com.blankj.utilcode.util.d.a(112.0F);
                    }

                } else if (screenAspectRatio > 1.52D) {
                    f = -com.blankj.utilcode.util.d.a(167.0F);
                } else {
                    f = -com.blankj.utilcode.util.d.a(187.0F);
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
                this.avatarImage.animate().translationY(f - DensityUtil.dpToPx(this, 45.0F)).setDuration(0L).start();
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
            if (isPanelExpanded()) {
                collapsePanel();
            }
            if (bottomBar3 != null) {
                bottomBar3.setVisibility(View.VISIBLE);
            }
            // Moves the panel a full screen height down so it is off screen when next shown.
            filterPanel.animate().setDuration(250L).translationY(ScreenUtils.getScreenHeight());
            filterPanel.setVisibility(View.GONE);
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
            if (this.glRender != null && this.glRender.previewReady && exposureButton != null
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
            this.beautyContainer.setVisibility(View.INVISIBLE);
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

}
