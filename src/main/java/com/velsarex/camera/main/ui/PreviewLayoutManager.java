/*
 * Sizes and positions the camera preview and the overlays and controls around it for the selected
 * capture ratio, keeps the ratio icons matched to that ratio, and turns controls and stickers to
 * follow the display rotation. layoutPreview gets a ratio string from the shared preferences for
 * the current camera and mode. It turns the screen size and measured bar heights into pixel
 * margins and writes them into each view's RelativeLayout params. updateFloatingButton runs that
 * layout and then copies the preview box onto the blur mask. rotateControls turns controls by the
 * shortest angle and turns stickers by the change since its previous call, kept in lastRotation.
 */
package com.velsarex.camera.main.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.velsarex.camera.R;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.sticker.Sticker;
import com.velsarex.camera.main.sticker.StickerView;
import com.velsarex.camera.main.util.LayoutChangeListener;
import com.velsarex.camera.main.util.LayoutSizeListener;
import com.velsarex.camera.main.util.ScreenUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Holds no view references: every method looks its views up again through the activity, so it
 * always works on the activity's current hierarchy.
 */
public final class PreviewLayoutManager {

    public final CameraPreviewActivity activity;
    /**
     * Default shared preferences of the activity, read for the resolution and video size keys and
     * for the floating button flag.
     */
    SharedPreferences prefs;
    /**
     * Added to the display rotation before rotateControls inverts it; the modulo steps there keep
     * the result in 0..359 for any value.
     */
    public int rotationOffset;
    /**
     * Angle the stickers were last turned to; starting at 0 means the first call treats stickers
     * as upright.
     */
    private int lastRotation = 0;

    /**
     * Binds to the owning activity and its default preferences; nothing is looked up until a
     * method is called.
     */
    PreviewLayoutManager(CameraPreviewActivity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    }


    /**
     * Brings the effect panel on screen, the same container the beauty and filter buttons open.
     */
    public final void showEffectMode() {
        // Only delegates to activity.hideControls(); what appears on screen is decided by the
        // activity.
        activity.hideControls();
    }

    public final void updateFloatingButton() {
        // Layout runs first so that syncBlurMaskLayout below copies the freshly computed preview
        // margin and height rather than the previous ones.
        layoutPreview();
        try {
            // Default false keeps the floating button hidden until the preference is stored as
            // true.
            boolean isVisible = prefs.getBoolean("preference_floating_camera_button", false);
            View floatingButton = activity.findViewById(R.id.floating_camera_button);
            if (isVisible) {
                floatingButton.setVisibility(View.VISIBLE);
            } else {
                floatingButton.setVisibility(View.GONE);
            }
            syncBlurMaskLayout();
        } catch (Exception e) {
            // Any exception, such as a missing view, ends the method quietly and skips whatever
            // visibility change or blur sync was still pending.
            return;
        }
    }

    public final void layoutPreview() {


        try {
            // Returns before any view lookup; activity is final and set only in the constructor.
            if (activity == null) {
                return;
            }
            //get ratio
            String resolution;
                String ratio;
                // The ratio is derived the same way in updateRatioButtons; the two must stay in
                // step, or the ratio icon will disagree with the layout.
                if (CameraPreviewActivity.isVideoMode()) {
                    if (activity.glRender.isFrontCamera) {
                        // Front camera: when no video size is stored, getStartTime() values up to
                        // 1024 fall back to VGA and larger values fall back to HD.
                        if ((CameraApplication.getStartTime()) <= 1024)
                            resolution = prefs.getString("front_camera_video_size", "video_size_vga");
                        else
                            resolution = prefs.getString("front_camera_video_size", "video_size_hd");
                    } else {
                        // Rear camera has three fallback tiers: up to 1024 gives VGA, 1025 to 2048
                        // gives HD, above that FHD; for example 1500 selects HD.
                        if ((CameraApplication.getStartTime()) <= 1024) {
                            resolution = prefs.getString("rear_camera_video_size", "video_size_vga");
                        } else if ((CameraApplication.getStartTime()) > 1024 && (CameraApplication.getStartTime()) <= (1024 * 2)) {
                            resolution = prefs.getString("rear_camera_video_size", "video_size_hd");
                        }
                        else {
                            resolution = prefs.getString("rear_camera_video_size", "video_size_fhd");
                        }
                    }
                    ratio = CameraPreviewActivity.getVideoSizeRatio(resolution);
                } else {
                    String key;
                    if (activity.glRender.isFrontCamera)
                        key = "front_camera_resolution";
                    else
                        key = "rear_camera_resolution";
                    // A single space marks "no stored resolution" and maps to "fs"; whatever
                    // parseAspectRatio returns is matched below against "4x3", "fs" and "1x1", and
                    // any other string takes the default branch, which is laid out like "fs".
                    resolution = prefs.getString(key, " ");
                    if (resolution.equals(" ")) {
                        ratio = "fs";
                    } else {
                        ratio = CameraPreviewActivity.parseAspectRatio(resolution);
                    }
                }

            View preview = activity.findViewById(R.id.preview);
            View galleryView = activity.findViewById(R.id.civ_gallery);
            View switchVideoView = activity.findViewById(R.id.ib_switch_video);
            View topBar = activity.findViewById(R.id.top_bar);
            // getHeight() is 0 until a view has been laid out, so a call before the first layout
            // pass computes with zero bar and button heights.
            int height = topBar.getHeight();
            View bottomBar = activity.findViewById(R.id.bottom_bar);
            View galleryButton = activity.findViewById(R.id.ib_beauty);
            View stickerView = activity.findViewById(R.id.sticker_view);
            View blurView = activity.findViewById(R.id.blur_view);
            View maskSquare1 = activity.findViewById(R.id.mask_square1);
            View maskSquare2 = activity.findViewById(R.id.mask_square2);
            View collageIndicator = activity.findViewById(R.id.rl_collage_indicator);
            View tpb = activity.findViewById(R.id.tpb);
            View videoProgress = activity.findViewById(R.id.video_progress);
            View takePhotoCount = activity.findViewById(R.id.take_photo_count);
            Resources resources = activity.getResources();
            RelativeLayout.LayoutParams paramsPreview = (RelativeLayout.LayoutParams) preview.getLayoutParams();
            RelativeLayout.LayoutParams paramsBottomBar = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            RelativeLayout.LayoutParams paramsStickerView = (RelativeLayout.LayoutParams) stickerView.getLayoutParams();
            RelativeLayout.LayoutParams paramsTPBView = (RelativeLayout.LayoutParams) tpb.getLayoutParams();
            RelativeLayout.LayoutParams paramsTakePhotoCount = (RelativeLayout.LayoutParams) takePhotoCount.getLayoutParams();
            RelativeLayout.LayoutParams paramsVideoProgress = (RelativeLayout.LayoutParams) videoProgress.getLayoutParams();
            RelativeLayout.LayoutParams paramsGallery = (RelativeLayout.LayoutParams) galleryView.getLayoutParams();
            RelativeLayout.LayoutParams paramsSwitchVideo = (RelativeLayout.LayoutParams) switchVideoView.getLayoutParams();
            RelativeLayout.LayoutParams paramsBlurView = (RelativeLayout.LayoutParams) blurView.getLayoutParams();
            RelativeLayout.LayoutParams paramsmask1 = (RelativeLayout.LayoutParams) maskSquare1.getLayoutParams();
            RelativeLayout.LayoutParams paramsmask2 = (RelativeLayout.LayoutParams) maskSquare2.getLayoutParams();
            RelativeLayout.LayoutParams paramsCollageIndicator = (RelativeLayout.LayoutParams) collageIndicator.getLayoutParams();
            int width = ScreenUtils.getScreenWidth();
            int height1 = ScreenUtils.getScreenHeight();
            int height2 = galleryButton.getHeight();
            int height3 = height2 + galleryView.getHeight() / 2;
            // Height of a 4:3 portrait preview spanning the screen width, e.g. 1080 wide gives
            // 1440.
            int previewHeight = width * 4 / 3;
            int height5 = height1 - previewHeight;

            // Checks whether the space under a 4:3 preview, minus the top bar, holds twice
            // height3. Example: a 1080x2340 screen with a 150 top bar leaves 900 - 150 = 750; a
            // height3 of 200 gives 400 < 750, so the preview sits under the top bar and the bottom
            // bar starts at 1590. Otherwise the else branch starts the preview at 0, under the top
            // bar.
            if (height3 * 2 < height5 - height) {
                paramsBottomBar.topMargin = previewHeight + height;
                switch (ratio) {
                    case "4x3":
                        paramsPreview.topMargin = height;
                        paramsPreview.height = previewHeight;
                        topBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                        bottomBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                        break;
                    case "fs":// 全屏
                        paramsPreview.topMargin = 0;
                        // 当前设备为全面屏，就不用取高度了，全面屏自动加虚拟按键高度，
                        if (ScreenUtils.isFullScreenDevice(CameraApplication.getInstance()) && !ScreenUtils.navigationBarHidden) {
                            // On a full-screen device with the navigation bar showing, the preview
                            // extends past the reported screen height by the navigation bar
                            // height.
                            paramsPreview.height = height1 + com.blankj.utilcode.util.BarUtils.getNavBarHeight();
                        } else {
                            paramsPreview.height = height1;
                        }
                        //change top bar and bottom bar to transparent color
                        topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        bottomBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        break;
                    //for 1:1
                    case "1x1":
                        // Centres the square in the area the 4:3 preview would take: 150 + (1440 -
                        // 1080) / 2 = 330, with a height of 1080.
                        paramsPreview.topMargin = height + (previewHeight - width) / 2;
                        paramsPreview.height = width;
                        topBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                        bottomBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                        break;
                    // Same as "fs", so an unrecognised ratio string still gets a full-screen
                    // preview.
                    default:
                        paramsPreview.topMargin = 0;
                        // 当前设备为全面屏，就不用取高度了，全面屏自动加虚拟按键高度，
                        if (ScreenUtils.isFullScreenDevice(CameraApplication.getInstance()) && !ScreenUtils.navigationBarHidden) {
                            paramsPreview.height = height1 + com.blankj.utilcode.util.BarUtils.getNavBarHeight();
                        } else {
                            paramsPreview.height = height1;
                        }
                        topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        bottomBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        break;
                }
            } else {
                int i = galleryButton.getHeight();
                int bottomH = i + galleryView.getHeight() / 2;
                // Bottom bar starts right where a 4:3 preview ending at the screen width times 4/3
                // would end, with no top bar offset.
                paramsBottomBar.topMargin = ScreenUtils.getScreenWidth() * 4 / 3;
                switch (ratio) {
                    case "4x3":
                        paramsPreview.topMargin = 0;
                        paramsPreview.height = previewHeight;
                        // Top bar goes translucent here because the 4:3 preview now starts at 0,
                        // underneath it.
                        topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        bottomBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                        break;
                    case "fs":// 全屏
                        paramsPreview.topMargin = 0;
                        // 当前设备为全面屏，就不用取高度了，全面屏自动加虚拟按键高度，
                        if (ScreenUtils.isFullScreenDevice(CameraApplication.getInstance()) && !ScreenUtils.navigationBarHidden) {
                            paramsPreview.height = height1 + com.blankj.utilcode.util.BarUtils.getNavBarHeight();
                        } else {
                            paramsPreview.height = height1;
                        }
                        //change top bar and bottom bar to transparent color
                        topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        bottomBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        break;
                    //for 1:1
                    case "1x1":
                        // Square centred in the 4:3 area measured from the top: (1440 - 1080) / 2
                        // = 180.
                        paramsPreview.topMargin = (previewHeight - width) / 2;
                        paramsPreview.height = width;
                        topBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                        bottomBar.setBackgroundColor(resources.getColor(R.color.primary_background));
                        break;
                    default:
                        paramsPreview.topMargin = 0;
                        // 当前设备为全面屏，就不用取高度了，全面屏自动加虚拟按键高度，
                        if (ScreenUtils.isFullScreenDevice(CameraApplication.getInstance()) && !ScreenUtils.navigationBarHidden) {
                            paramsPreview.height = height1 + com.blankj.utilcode.util.BarUtils.getNavBarHeight();
                        } else {
                            paramsPreview.height = height1;
                        }
                        topBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        bottomBar.setBackgroundColor(resources.getColor(R.color.translucent_bar_background));
                        break;
                }
            }
            // The sticker view, collage indicator and blur view copy the preview's top and height,
            // so the overlays cover exactly the preview pixels.
            paramsStickerView.topMargin = paramsPreview.topMargin;
            paramsStickerView.height = paramsPreview.height;

            preview.setLayoutParams(paramsPreview);
            stickerView.setLayoutParams(paramsStickerView);
            paramsCollageIndicator.topMargin = paramsPreview.topMargin;
            paramsCollageIndicator.height = paramsPreview.height;
            collageIndicator.setLayoutParams(paramsCollageIndicator);


            paramsBlurView.topMargin = paramsStickerView.topMargin;
            paramsBlurView.height = paramsStickerView.height;
            blurView.setLayoutParams(paramsBlurView);

            // A sixth of the free space between the bottom bar top and the screen bottom after
            // subtracting the tpb height; the same unit is used for all four controls below.
            int unit = (height1 - paramsBottomBar.topMargin - tpb.getHeight()) / 6;
            // Each control is centred vertically in that free space by its own height, then pushed
            // down by unit. Example: from 1590 to 2340 with a tpb of 200, unit is 91 and the top
            // is 1590 + 275 + 91 = 1956.
            paramsTPBView.topMargin = paramsBottomBar.topMargin + (height1 - paramsBottomBar.topMargin - tpb.getHeight()) / 2 + unit;
            paramsVideoProgress.topMargin = paramsBottomBar.topMargin + (height1 - paramsBottomBar.topMargin - videoProgress.getHeight()) / 2 + unit;
            paramsGallery.topMargin = paramsBottomBar.topMargin + (height1 - paramsBottomBar.topMargin - galleryView.getHeight()) / 2 + unit;
            paramsSwitchVideo.topMargin = paramsBottomBar.topMargin + (height1 - paramsBottomBar.topMargin - switchVideoView.getHeight()) / 2 + unit;
            // The bottom bar is shifted only after the four margins above were computed from its
            // unshifted top, so those controls do not move with it. The masks, pro layout, zoom
            // layout and seek bar below use the shifted value. The bands are: above 2.05 down
            // 50dp, 1.9 to 2.05 down 25dp, 1.52 to 1.9 unchanged, 1.52 or less up 30dp.
            if (CameraPreviewActivity.aspectRatio > 2.05) {
                paramsBottomBar.topMargin += Math.round(DensityUtils.dpToPx(CameraApplication.getInstance(), 50));
                bottomBar.setLayoutParams(paramsBottomBar);
            } else if (CameraPreviewActivity.aspectRatio > 1.9 && CameraPreviewActivity.aspectRatio <= 2.05) {
                paramsBottomBar.topMargin += Math.round(DensityUtils.dpToPx(CameraApplication.getInstance(), 25));
                bottomBar.setLayoutParams(paramsBottomBar);
            } else if (CameraPreviewActivity.aspectRatio > 1.52) {
                bottomBar.setLayoutParams(paramsBottomBar);
            } else {
                paramsBottomBar.topMargin -= Math.round(DensityUtils.dpToPx(CameraApplication.getInstance(), 30));
                bottomBar.setLayoutParams(paramsBottomBar);
            }

            if (CameraPreviewActivity.aspectRatio > 1.9) {
                // take_photo_count sits above tpb by tpb's height plus 100dp, or plus 80dp when
                // aspectRatio is 1.9 or less.
                paramsTakePhotoCount.topMargin = paramsTPBView.topMargin - tpb.getHeight() - Math.round(DensityUtils.dpToPx(CameraApplication.getInstance(), 100));
            } else {
                paramsTakePhotoCount.topMargin = paramsTPBView.topMargin - tpb.getHeight() - Math.round(DensityUtils.dpToPx(CameraApplication.getInstance(), 80));
            }
            tpb.setLayoutParams(paramsTPBView);
            takePhotoCount.setLayoutParams(paramsTakePhotoCount);
            videoProgress.setLayoutParams(paramsVideoProgress);
            galleryView.setLayoutParams(paramsGallery);
            switchVideoView.setLayoutParams(paramsSwitchVideo);

            // adjust the effects bar
            RecyclerView effectsBar1 = activity.findViewById(R.id.effect_list);
            RecyclerView effectsBar4 = activity.findViewById(R.id.filter_list);
            RecyclerView effectsBar5 = activity.findViewById(R.id.online_effect_list);
            RecyclerView stickerListView = activity.findViewById(R.id.sticker_list);
            RecyclerView stickerTabListView = activity.findViewById(R.id.sticker_tab_list);
            FrameLayout beauty = activity.findViewById(R.id.beauty_layout);
            View stickerTabDivider = activity.findViewById(R.id.sticker_tab_divider);
            View mEffectTopDivider = activity.findViewById(R.id.effect_top_divider);
            View mEffectBottomDivider = activity.findViewById(R.id.effect_bottom_divider);
            // A second pass on the same ratio sets the mask squares, the sticker tab divider and
            // the effect list backgrounds; every branch uses the same translucent background
            // color.
            switch (ratio) {
                case "1x1":// for 1:1
                    // mask1 covers from the bottom of the top bar down to the top of the square;
                    // in the first layout example that is 150 to 330.
                    paramsmask1.topMargin = topBar.getHeight();
                    paramsmask1.height = paramsPreview.topMargin - paramsmask1.topMargin;

                    paramsmask2.topMargin = paramsPreview.topMargin + width;
                    // mask2 covers from the bottom of the square down to the bottom bar's already
                    // shifted top.
                    paramsmask2.height = paramsBottomBar.topMargin - paramsmask2.topMargin;
                    maskSquare1.setVisibility(View.VISIBLE);
                    maskSquare2.setVisibility(View.VISIBLE);
                    stickerTabDivider.setVisibility(View.GONE);
                    effectsBar1.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    effectsBar5.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    effectsBar4.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    stickerListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    mEffectTopDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    mEffectBottomDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    stickerTabListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));

                    // Non-full-screen ratios send a local broadcast while fullScreenEffect is set,
                    // so its receivers can drop scene effects meant only for full screen.
                    if (CameraApplication.fullScreenEffect) {
                        LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast((new Intent("remove_scenes_effect_when_not_full_mode")));
                    }
                    break;
                case "4x3"://for 4：3
                    maskSquare1.setVisibility(View.GONE);
                    maskSquare2.setVisibility(View.GONE);
                    stickerTabDivider.setVisibility(View.GONE);
                    effectsBar1.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    effectsBar5.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    effectsBar4.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    stickerListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    mEffectTopDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    mEffectBottomDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    stickerTabListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));

                    if (CameraApplication.fullScreenEffect) {
                        LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast((new Intent("remove_scenes_effect_when_not_full_mode")));
                    }
                    break;
                default:
                    maskSquare1.setVisibility(View.GONE);
                    maskSquare2.setVisibility(View.GONE);

                    if (activity != null) {

                        // While paused, the divider is hidden if the filter list or the beauty
                        // layout is showing; otherwise it is shown.
                        if (activity.isPaused) {
                            if (effectsBar4.getVisibility() == View.VISIBLE || beauty.getVisibility() == View.VISIBLE) {
                                stickerTabDivider.setVisibility(View.GONE);
                            } else {
                                stickerTabDivider.setVisibility(View.VISIBLE);
                            }
                        } else {
                            stickerTabDivider.setVisibility(View.VISIBLE);
                        }
                    }
                    // for other
                    effectsBar1.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    effectsBar5.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    effectsBar4.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    stickerListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    stickerTabListView.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    mEffectTopDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    mEffectBottomDivider.setBackgroundColor(resources.getColor(R.color.translucent_effect_background));
                    break;
            }
            // Mask params are written back for every ratio; outside 1x1 they keep their earlier
            // values, but both masks are GONE.
            maskSquare1.setLayoutParams(paramsmask1);
            maskSquare2.setLayoutParams(paramsmask2);


            RelativeLayout proLayout = activity.findViewById(R.id.pro_mode);
            RelativeLayout.LayoutParams proParams = (RelativeLayout.LayoutParams) proLayout.getLayoutParams();
            if (CameraPreviewActivity.aspectRatio > 1.9) {
                // The pro layout sits directly above the bottom bar, overlapping it by 25dp when
                // aspectRatio is above 1.9.
                proParams.topMargin = paramsBottomBar.topMargin - proLayout.getHeight() + Math.round(DensityUtils.dpToPx(CameraApplication.getInstance(), 25));
            } else {
                proParams.topMargin = paramsBottomBar.topMargin - proLayout.getHeight();
            }
            proLayout.setLayoutParams(proParams);

            View zoomLayout = activity.findViewById(R.id.zoom_lens_layout);
            RelativeLayout.LayoutParams zoomParams = (RelativeLayout.LayoutParams) zoomLayout.getLayoutParams();
            float rate = CameraPreviewActivity.aspectRatio;
            // Top of the zoom layout is aligned with the bottom bar's final top.
            zoomParams.topMargin = paramsBottomBar.topMargin;
            zoomLayout.setLayoutParams(zoomParams);

            View seekBar = activity.findViewById(R.id.sb_color_temperature);
            RelativeLayout.LayoutParams colorTemperature = (RelativeLayout.LayoutParams) seekBar.getLayoutParams();
            if (CameraPreviewActivity.aspectRatio > 1.9) {
                // The seek bar sits 50dp above the bottom bar top, or 45dp when aspectRatio is 1.9
                // or less.
                colorTemperature.topMargin = paramsBottomBar.topMargin - com.blankj.utilcode.util.SizeUtils.dp2px(50);
            } else {
                colorTemperature.topMargin = paramsBottomBar.topMargin - com.blankj.utilcode.util.SizeUtils.dp2px(45);
            }
            seekBar.setLayoutParams(colorTemperature);
            // Runs inside this try, so its failures are swallowed too.
            updateVideoTimeLayout();
            int height_tmp = paramsPreview.height;

            // Focus controllers receive the new preview size only when the height is positive; the
            // round controller takes precedence, and the line controller is notified only when the
            // round one is null.
            if (height_tmp > 0) {
                FocusController focusController = activity.cameraEngine;
                LayoutSizeListener roundfocusFocusController = focusController.roundFocusController;
                LayoutChangeListener linefocusFocusController = focusController.lineFocusController;
                if (roundfocusFocusController != null) {
                    roundfocusFocusController.onPreviewSizeChanged(width, height_tmp);
                } else if (linefocusFocusController != null) {
                    linefocusFocusController.onPreviewSizeChanged(width, height_tmp);
                }
            }
        } catch (Resources.NotFoundException e) {
            // Any exception or OutOfMemoryError stops layout quietly; setLayoutParams calls
            // already made stay applied, so the screen can be left partly updated.
            return;
        } catch (Exception e) {
            return;
        } catch (OutOfMemoryError e) {
            return;
        }
    }

    /**
     * Anchors the video time below the top bar normally and below cancel_pro_mode in pro mode.
     * addRule on the same BELOW verb replaces the previous anchor, so switching modes back and
     * forth does not pile up rules. There is no try here, so a missing view throws to the caller.
     */
    public final void updateVideoTimeLayout() {
        View ivVideoTime = activity.findViewById(R.id.ll_video_time);
        RelativeLayout.LayoutParams videoTimeParams = (RelativeLayout.LayoutParams) ivVideoTime.getLayoutParams();
        if (!activity.isProMode()) {
            videoTimeParams.addRule(RelativeLayout.BELOW, R.id.top_bar);
        } else {
            videoTimeParams.addRule(RelativeLayout.BELOW, R.id.cancel_pro_mode);
        }
        ivVideoTime.setLayoutParams(videoTimeParams);
    }

    /**
     * The blur mask lives in a FrameLayout, so its params are a different type and only the
     * numbers are copied. It reads the preview params as the last layoutPreview left them. Only
     * the call from updateFloatingButton catches failures.
     */
    public final void syncBlurMaskLayout() {
        RelativeLayout.LayoutParams paramsPreview = (RelativeLayout.LayoutParams)
                activity.findViewById(R.id.preview).getLayoutParams();
        View blurMaskView = activity.findViewById(R.id.iv_blur_mask);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) blurMaskView.getLayoutParams();
        params.topMargin = paramsPreview.topMargin;
        params.height = paramsPreview.height;
        blurMaskView.setLayoutParams(params);
    }

    public final void updateRatioButtons() {

        ImageButton collage = activity.findViewById(R.id.ib_collage);
        String resolution;
        String ratio;
        // Same ratio derivation as in layoutPreview; changes to the preference keys or fallbacks
        // must be made in both places.
        if (CameraPreviewActivity.isVideoMode()) {
            if (activity.glRender.isFrontCamera) {
                if ((CameraApplication.getStartTime()) <= 1024)
                    resolution = prefs.getString("front_camera_video_size", "video_size_vga");
                else
                    resolution = prefs.getString("front_camera_video_size", "video_size_hd");
            } else {
                if ((CameraApplication.getStartTime()) <= 1024) {
                    resolution = prefs.getString("rear_camera_video_size", "video_size_vga");
                } else if ((CameraApplication.getStartTime()) > 1024 && (CameraApplication.getStartTime()) <= (1024 * 2)) {
                    resolution = prefs.getString("rear_camera_video_size", "video_size_hd");
                }
                else {
                    resolution = prefs.getString("rear_camera_video_size", "video_size_fhd");
                }
            }
            ratio = CameraPreviewActivity.getVideoSizeRatio(resolution);
        } else {
            String key;
            if (activity.glRender.isFrontCamera)
                key = "front_camera_resolution";
            else
                key = "rear_camera_resolution";
            resolution = prefs.getString(key, " ");
            if (resolution.equals(" ")) {
                ratio = "fs";
            } else {
                ratio = CameraPreviewActivity.parseAspectRatio(resolution);
            }
        }

        // Main collage button icon; an unrecognised ratio shows the full-screen icon, matching how
        // layoutPreview treats it.
        switch (ratio) {
            case "4x3":
                collage.setImageResource(R.drawable.ic_ratio_4x3);
                break;
            case "fs":
                collage.setImageResource(R.drawable.ic_ratio_fs);
                break;
            case "1x1":
                collage.setImageResource(R.drawable.ic_ratio_1x1);
                break;
            default:
                collage.setImageResource(R.drawable.ic_ratio_fs);
        }
        // The main icon is already set when the method returns early because the collage fragment
        // or its view does not exist yet.
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_collage);
        if (fragment == null)
            return;

        View view = fragment.getView();
        if (view == null)
            return;

        ImageButton collage_ratio_fs = view.findViewById(R.id.ib_ratio_16x9);
        ImageButton collage_ratio_1x1 = view.findViewById(R.id.ib_ratio_1x1);
        ImageButton collage_ratio_4x3 = view.findViewById(R.id.ib_ratio_4x3);
        // Exactly one of the three ratio buttons gets its _slt drawable; "fs" and unrecognised
        // ratios highlight the 16x9 button.
        switch (ratio) {
            case "4x3":
                collage_ratio_fs.setImageResource(R.drawable.ratio_16x9);
                collage_ratio_1x1.setImageResource(R.drawable.ratio_1x1);
                collage_ratio_4x3.setImageResource(R.drawable.ratio_4x3_slt);

                break;
            case "fs":
                collage_ratio_fs.setImageResource(R.drawable.ratio_16x9_slt);
                collage_ratio_1x1.setImageResource(R.drawable.ratio_1x1);
                collage_ratio_4x3.setImageResource(R.drawable.ratio_4x3);
                break;
            case "1x1":
                collage_ratio_fs.setImageResource(R.drawable.ratio_16x9);
                collage_ratio_1x1.setImageResource(R.drawable.ratio_1x1_slt);
                collage_ratio_4x3.setImageResource(R.drawable.ratio_4x3);
                break;
            default:
                collage_ratio_fs.setImageResource(R.drawable.ratio_16x9_slt);
                collage_ratio_1x1.setImageResource(R.drawable.ratio_1x1);
                collage_ratio_4x3.setImageResource(R.drawable.ratio_4x3);
        }
    }

    public final void rotateControls() {
        try {
            //set controls rotating
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            // Only the four Surface constants are mapped; any other value leaves degrees at 0.
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            // Counter-rotates the controls against the display. The inner % gives a value in
            // (-360, 360), so 360 minus it lies in (0, 720), and the outer % brings it to 0..359.
            // Examples: ROTATION_90 with offset 0 gives 270, and ROTATION_0 gives 360 % 360 = 0.
            int relative_orientation = (360 - (degrees + this.rotationOffset) % 360) % 360;

            View ib_switch_camera = activity.findViewById(R.id.ib_switch_camera);
            rotateView(ib_switch_camera, relative_orientation);
            View ib_flash = activity.findViewById(R.id.ib_flash);
            rotateView(ib_flash, relative_orientation);
            View ib_collage = activity.findViewById(R.id.ib_collage);
            rotateView(ib_collage, relative_orientation);
            View ib_more = activity.findViewById(R.id.ib_more);
            rotateView(ib_more, relative_orientation);
            View ib_beauty = activity.findViewById(R.id.ib_beauty);
            rotateView(ib_beauty, relative_orientation);
            View ib_filter = activity.findViewById(R.id.ib_filter);
            rotateView(ib_filter, relative_orientation);
            View ib_switch_video = activity.findViewById(R.id.ib_switch_video);
            rotateView(ib_switch_video, relative_orientation);
            View ib_compare = activity.findViewById(R.id.ib_compare);
            rotateView(ib_compare, relative_orientation);
            View ib_random_filter = activity.findViewById(R.id.ib_random_filter);
            rotateView(ib_random_filter, relative_orientation);
            View civ_gallery = activity.findViewById(R.id.civ_gallery);
            rotateView(civ_gallery, relative_orientation);
            View ib_led = activity.findViewById(R.id.ib_led);
            rotateView(ib_led, relative_orientation);
            View ib_magic_effect = activity.findViewById(R.id.ib_sticker);
            rotateView(ib_magic_effect, relative_orientation);
            View iv_video_time = activity.findViewById(R.id.ll_video_time);
            rotateView(iv_video_time, relative_orientation);
            View take_photo_count = activity.findViewById(R.id.take_photo_count);
            rotateView(take_photo_count, relative_orientation);
            View show_message = activity.findViewById(R.id.show_message);
            rotateView(show_message, relative_orientation);

            View typeC = activity.findViewById(R.id.ib_color_temperature);
            rotateView(typeC, relative_orientation);
            //Auto Collage
            View autoCollage = activity.findViewById(R.id.ib_auto_collage);
            rotateView(autoCollage, relative_orientation);
            //VideoSize
            View videoSizeButton = activity.findViewById(R.id.ib_video_size);
            rotateView(videoSizeButton,relative_orientation);
            View uhd=activity.findViewById(R.id.vidoe_size_uhd_layout);
            rotateView(uhd,relative_orientation);
            View fhd=activity.findViewById(R.id.vidoe_size_fhd_layout);
            rotateView(fhd,relative_orientation);
            View hd=activity.findViewById(R.id.vidoe_size_hd_layout);
            rotateView(hd,relative_orientation);
            View square=activity.findViewById(R.id.vidoe_size_1_1_layout);
            rotateView(square,relative_orientation);
            View vga=activity.findViewById(R.id.vidoe_size_vga_layout);
            rotateView(vga,relative_orientation);
            //Ratio
            View sixteenNine = activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_ratio_16x9);
            rotateView(sixteenNine, relative_orientation);
            View oneByOne = activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_ratio_1x1);
            rotateView(oneByOne, relative_orientation);
            View fourThree = activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_ratio_4x3);
            rotateView(fourThree, relative_orientation);
            //Collage
            View oneByTwoImg = activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_1x2);
            rotateView(oneByTwoImg, relative_orientation);
            View twoByOneImg = activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_2x1);
            rotateView(twoByOneImg, relative_orientation);
            View twoByTwoImg = activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_2x2);
            rotateView(twoByTwoImg, relative_orientation);
            View oneByThreeImg = activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_1x3);
            rotateView(oneByThreeImg, relative_orientation);
            View threeByOneImg = activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_3x1);
            rotateView(threeByOneImg, relative_orientation);
            View threeByThreeImg = activity.findViewById(R.id.fragment_collage).findViewById(R.id.ib_collage_3x3);
            rotateView(threeByThreeImg, relative_orientation);
            // The activity's countdown label field, not looked up by id like the others.
            View timerLayout = activity.countdownLabel;
            rotateView(timerLayout, relative_orientation);
            StickerView stickerView = activity.findViewById(R.id.sticker_view);
            LinkedHashMap<Integer, Sticker> bank = stickerView.getBank();
            // Stickers turn by the raw difference from the last angle, not the shortest one: going
            // from 0 to 270 turns each by +270. An empty bank only causes the invalidate and the
            // lastRotation update.
            for (Integer id : bank.keySet()) {
                Sticker item = bank.get(id);
                int deltaRotate = relative_orientation - lastRotation;
                item.rotate(deltaRotate);
            }
            stickerView.invalidate();
            // Saved only after every sticker has turned, so the next call's delta is measured from
            // the angle actually applied.
            lastRotation = relative_orientation;
            return;
        } catch (Exception e) {
            // Failures are swallowed; lastRotation keeps its old value, so the next successful
            // call turns the stickers by the full accumulated change.
            return;
        } catch (OutOfMemoryError e) {
            return;
        }
    }

    /**
     * Applies rotateView to each view in the list with the same target angle.
     */
    private static void rotateViewList(ArrayList<View> ibControl, float relative_orientation) {
        for (View v : ibControl) {
            rotateView(v, relative_orientation);
        }
    }

    // Rotates the view along the shortest way to the target angle
    private static void rotateView(View v, float relative_orientation) {
        // getRotation() is not kept in 0..359, so the difference is wrapped into roughly
        // -181..181. Example: from 0 to target 270, the diff 270 becomes -90 and the view ends at
        // -90, which looks the same as 270; the next target 0 then gives +90. A diff of exactly
        // 180 or 181 is left unchanged.
        float diff = (float) ((relative_orientation) - v.getRotation());
        if (diff > 181)
            diff = -360 + diff;
        else if (diff < -181)
            diff = 360 + diff;
        // rotationBy is relative to the current angle, animated over 100 ms with ease-in-out.
        v.animate().rotationBy(diff).setDuration(100).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

}
