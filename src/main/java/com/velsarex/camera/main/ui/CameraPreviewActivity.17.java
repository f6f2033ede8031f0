package com.velsarex.camera.main.ui;
import android.animation.AnimatorSet;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import com.base.common.toast.ToastUtil;
import com.base.common.util.UrlUtil;
import com.velsarex.camera.main.camera.device.CameraParams;
import com.velsarex.camera.main.effect.EffectAdapter2;
import com.velsarex.camera.main.effect.EffectListAdapter;
import com.velsarex.camera.main.effect.FrameEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter2;
import com.velsarex.camera.main.effect.OnlineEffectAdapter3;
import com.velsarex.camera.main.effect.SceneEffectAdapter;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.effect.sticker.StickerStorage;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.filter.special.ReductionFilter;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.ui.adapter.HdrAdapter;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.DeviceUtil;
import com.velsarex.camera.main.util.StickerCatalog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements
        SensorEventListener,
        View.OnClickListener,
        EffectFilter.CameraStateListener {

    public static float previewRatio;
    public static float screenRatio;
    public static float previewOffsetY;
    public static boolean needRestartPreview;
    static boolean isSavingPicture;
    /**
     * This stays true until the first camera switch.
     */
    public static boolean firstCameraOpen = true;
    public boolean isVideoMode;
    public HdrAdapter hdrAdapter;
    /**
     * Slot 8 holds the tilt-shift state and slot 9 the reduction state. The list needs at least 10
     * entries before either toggle runs.
     */
    List<String> effectStates;
    boolean captureLocked;
    public boolean reductionOn;
    String outputPath;
    public double zoomValue;
    public ImageButton galleryButton;
    ImageButton stickerButton;
    GalleryAdapter galleryAdapter;
    OnlineEffectAdapter2 hotAdapter;
    StickerTabAdapter stickerTabAdapter;
    OnlineEffectAdapter3 propAdapter;
    SceneEffectAdapter sceneAdapter;
    FrameEffectAdapter frameAdapter;
    public AnimatorSet buttonAnimator;
    protected EffectFilter effectFilter;
    private FrameLayout rootLayout;
    RecyclerView filterList;
    RecyclerView stickerCategoryList;
    RecyclerView stickerList;
    RecyclerView galleryStickerList;
    RecyclerView stickerTabList;
    ScrollView stickerScroll;
    ImageButton flashButton;
    FrameLayout effectPanel;
    FrameLayout filterPanel;
    ImageButton beautyButton;
    File stickerDir;
    EffectListAdapter faceAdapter;
    EffectAdapter2 maskAdapter;
    OnlineEffectAdapter localAdapter;
    AnimationDrawable stickerAnimation;
    public FocusController focusController;
    public ImageButton switchCameraButton;
    public ImageButton settingsButton;
    ImageButton timerButton;
    ImageButton modeButton;
    public GLRootView glRootView;
    public PreviewLayoutManager previewLayoutManager;
    public CameraUtil cameraUtil;
    public GLRender glRender;
    FilterType currentFilterType = FilterType.NONE;
    EffectLists.StickerItem currentSticker = null;
    public boolean stickerSelected = false;
    ArrayList<String> stickerPaths = new ArrayList<>();
    ArrayList<String> localStickers = new ArrayList<>();

    final class ProgressTickTask extends TimerTask {
        private ProgressTickTask() {
        }

        @Override
        public final void run() {
            // This runs on the Timer's background thread and only posts message 274, so the
            // handler does the work on its own thread. The null check covers a handler cleared
            // while the timer still runs.
            if (CameraPreviewActivity.this.progressHandler != null) {
                CameraPreviewActivity.this.progressHandler.sendEmptyMessage(274);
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

    final class ViewPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;
        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }
        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = this.views.get(position);
            // Each view must have no parent here. addView throws IllegalStateException for a view
            // already attached elsewhere.
            container.addView(view);
            return view;
        }
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.views.get(position));
        }
        @Override
        public final int getCount() {
            return this.views.size();
        }
        @Override
        public final boolean isViewFromObject(View arg1, Object arg2) {
            // instantiateItem returns the page view itself, so object identity identifies the
            // page.
            return arg1 == arg2;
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
                    if (CameraPreviewActivity.this.guideTimer != null) {
                        CameraPreviewActivity.cancelGuideTimer(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.onBeautyGuideTimeout();
                        CameraPreviewActivity.this.guideTipView.setVisibility(4);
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
                    if (CameraPreviewActivity.this.guideTimer != null) {
                        CameraPreviewActivity.cancelGuideTimer(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.onFilterGuideTimeout();
                        CameraPreviewActivity.this.guideTipView.setVisibility(4);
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
                    if (CameraPreviewActivity.this.guideTimer != null) {
                        CameraPreviewActivity.cancelGuideTimer(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.onStickerGuideTimeout();
                        CameraPreviewActivity.this.guideTipView.setVisibility(4);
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
                    if (CameraPreviewActivity.this.guideTimer != null) {
                        CameraPreviewActivity.cancelGuideTimer(CameraPreviewActivity.this);
                        CameraPreviewActivity.this.onEffectGuideTimeout();
                        CameraPreviewActivity.this.guideTipView.setVisibility(4);
                    }
                }
            });
        }
    }

    // Cycles the tilt-shift state: off -> radial -> linear -> off
    static void toggleTiltShift(CameraPreviewActivity activity) {
        // Slot 8 of effectStates holds the tilt-shift state. Any value other than "tilt_shift_off"
        // or "tilt_shift_on" falls through to the closing branch.
        if (activity.effectStates.get(8).equals("tilt_shift_off")) {
            activity.startRadialTiltShift();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // The hint toast is shown only on the first use
            if (preferences.getBoolean("preference_first_open_tilt_shift", true)) {
                // A failed toast is swallowed, and the preference below is still cleared, so the
                // hint is not retried.
                try {
                    int screenHeight = DeviceUtil.getScreenHeight();
                    ToastUtil toast = ToastUtil.makeText(activity, "", 0);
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
            activity.updateEffectButtons();
            // Visibility 4 is View.INVISIBLE, so these views keep their layout space.
            activity.filterPanel.setVisibility(4);
            activity.effectPanel.setVisibility(4);
            activity.beautyButton.setVisibility(4);
        } else if (activity.effectStates.get(8).equals("tilt_shift_on")) {
            // Radial mode is switched off before linear mode is switched on, so this method never
            // enables both at once.
            activity.focusController.setRadialTiltShift(false);
            // The color-temperature flag is only set to true here, never cleared.
            if (activity.isColorTemperatureOn()) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putBoolean("preference_color_temperature_tilt_shift", true);
                editor.apply();
            }
            // Linear tilt-shift closes the face effect and reduction. toggleReduction closes
            // tilt-shift in turn, so these modes exclude each other.
            if (activity.isFaceEffectActive()) {
                activity.closeFaceEffect();
            }
            if (activity.reductionOn) {
                activity.closeReduction();
            }
            activity.effectStates.set(8, "tilt_line_shift");
            activity.focusController.setLinearTiltShift(true);
            activity.rebuildFilters();
            activity.updateEffectButtons();
            activity.filterPanel.setVisibility(4);
            activity.effectPanel.setVisibility(4);
            activity.beautyButton.setVisibility(4);
        } else {
            activity.closeTiltShift();
            // After closing, the scene adapter is reset only when its selectedIndex is 0.
            if (activity.sceneAdapter != null && activity.sceneAdapter.selectedIndex == 0) {
                activity.sceneAdapter.reset();
            }
        }
        // This runs after every branch so the HDR list reflects the new state.
        activity.hdrAdapter.notifyDataSetChanged();
    }

    static void toggleReduction(CameraPreviewActivity activity) {
        // Slot 9 of effectStates holds the reduction state. Any value other than "reduction_off"
        // is treated as on and closed.
        if (activity.effectStates.get(9).equals("reduction_off")) {
            // reductionOn is set before the exclusions below run.
            activity.reductionOn = true;
            activity.prepareReductionMode();
            if (activity.isFaceEffectActive()) {
                activity.closeFaceEffect();
            }
            // Both tilt-shift modes are closed with the same call.
            if (activity.isRadialTiltShiftOn()) {
                activity.closeTiltShift();
            }
            if (activity.isLinearTiltShiftOn()) {
                activity.closeTiltShift();
            }
            activity.effectStates.set(9, "reduction_on");
            activity.focusController.filterGroup.setFilter(new ReductionFilter(CameraApplication.getContext()));
            activity.rebuildFilters();
            if (activity.stickerButton != null) {
                activity.stickerButton.setVisibility(4);
            }
            activity.updateEffectButtons();
            activity.filterPanel.setVisibility(4);
        } else {
            activity.closeReduction();
        }
        activity.hdrAdapter.notifyDataSetChanged();
    }

    static void exitReductionMode(CameraPreviewActivity activity) {
        // The exit is ignored while recording or while a picture is being saved.
        if (!activity.isRecording() && !isSavingPicture) {
            activity.hideReductionPanel();
            activity.closeReduction();
            activity.showBottomMenu(true);
        }
    }

    static void showEffectList(CameraPreviewActivity activity) {
        activity.stickerCategoryList.setVisibility(0);
        activity.stickerList.setVisibility(0);
        activity.stickerList.setAdapter(activity.hotAdapter);
        activity.filterList.setVisibility(4);
        activity.findViewById(com.velsarex.camera.R.id.effect_top_divider).setVisibility(0);
        activity.findViewById(com.velsarex.camera.R.id.effect_bottom_divider).setVisibility(0);
        activity.previewLayoutManager.showEffectMode();
        activity.updateEffectPanel();
        try {
            // When stickerAnimation is set, only it is stopped and the button's drawable is left
            // alone.
            if (activity.stickerAnimation != null) {
                activity.stickerAnimation.stop();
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
            activity.stickerTabAdapter.setSelectedTab(tab);
            // After tabs 8 to 10 run, galleryAdapter.paths is this same list object. Clearing it
            // here also empties the adapter's paths until a branch refills them.
            activity.stickerPaths.clear();
            // One counter serves every branch. Only one branch runs per call, so each selection
            // search starts at 0.
            int i = 0;
            if (tab == 0) {
                activity.localStickers.clear();
                // "delete" is always entry 0, so local sticker files start at index 1 and the
                // selection index counts it.
                activity.localStickers.add("delete");
                File dir = new File(StickerStorage.getLocalStickerDir());
                if (dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files.length > 0) {
                        for (int j = 0; j < files.length; j++) {
                            activity.localStickers.add(files[j].getName());
                        }
                    }
                }
                // Pad the list with empty slots up to 20 items
                if (activity.localStickers.size() < 20) {
                    int missing = 20 - activity.localStickers.size();
                    for (int j = 0; j < missing; j++) {
                        activity.localStickers.add("null");
                    }
                }
                activity.localAdapter.setData(activity.localStickers);
                activity.stickerScroll.setVisibility(0);
                activity.stickerCategoryList.setVisibility(8);
                activity.stickerList.setVisibility(0);
                activity.filterList.setVisibility(4);
                activity.galleryStickerList.setVisibility(4);
                activity.stickerTabList.setVisibility(0);
                activity.stickerList.setAdapter(activity.localAdapter);
                if (activity.stickerSelected) {
                    try {
                        for (; i < activity.localStickers.size(); i++) {
                            // Matching is by substring. The first entry containing
                            // currentSticker.name wins.
                            if (activity.currentSticker != null
                                    && activity.localStickers.get(i).contains(activity.currentSticker.name)) {
                                activity.localAdapter.setSelection(i);
                                // Each selection return in this method also skips
                                // galleryAdapter.onTabChanged() at the end. That call runs only
                                // when a branch finishes without returning.
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if (tab == 1) {
                activity.stickerScroll.setVisibility(0);
                activity.stickerCategoryList.setVisibility(0);
                activity.stickerList.setVisibility(0);
                activity.filterList.setVisibility(4);
                activity.galleryStickerList.setVisibility(4);
                activity.stickerTabList.setVisibility(0);
                activity.stickerList.setAdapter(activity.hotAdapter);
            } else if (tab == 2) {
                activity.stickerScroll.setVisibility(0);
                activity.stickerCategoryList.setVisibility(8);
                activity.stickerList.setVisibility(0);
                activity.filterList.setVisibility(4);
                activity.galleryStickerList.setVisibility(4);
                activity.stickerTabList.setVisibility(0);
                activity.stickerList.setAdapter(activity.faceAdapter);
                // The catalog data is set only when all four face lists hold exactly faceCount
                // entries. Otherwise the adapter is attached with whatever data it already held.
                if (StickerCatalog.faceUrls.size() == StickerCatalog.faceCount
                        && StickerCatalog.faceIcons.size() == StickerCatalog.faceCount
                        && StickerCatalog.faceTitles.size() == StickerCatalog.faceCount
                        && StickerCatalog.faceExtras.size() == StickerCatalog.faceCount) {
                    activity.faceAdapter.setData(StickerCatalog.faceUrls, StickerCatalog.faceIcons,
                            StickerCatalog.faceTitles, StickerCatalog.faceExtras);
                    if (activity.stickerSelected) {
                        try {
                            for (; i < StickerCatalog.faceUrls.size(); i++) {
                                String name = UrlUtil.getFileName(StickerCatalog.faceUrls.get(i));
                                if (name != null && activity.currentSticker != null
                                        && name.contains(activity.currentSticker.name)) {
                                    activity.faceAdapter.setSelection(i);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (tab == 3) {
                activity.stickerScroll.setVisibility(0);
                activity.stickerCategoryList.setVisibility(8);
                activity.stickerList.setVisibility(0);
                activity.filterList.setVisibility(4);
                activity.galleryStickerList.setVisibility(4);
                activity.stickerTabList.setVisibility(0);
                activity.stickerList.setAdapter(activity.maskAdapter);
                // This uses the same size rule as the face tab, over two lists. The prop, scene
                // and frame tabs below follow it too.
                if (StickerCatalog.maskUrls.size() == StickerCatalog.maskCount
                        && StickerCatalog.maskIcons.size() == StickerCatalog.maskCount) {
                    activity.maskAdapter.setData(StickerCatalog.maskUrls, StickerCatalog.maskIcons);
                    if (activity.stickerSelected) {
                        try {
                            for (; i < StickerCatalog.maskUrls.size(); i++) {
                                String name = UrlUtil.getFileName(StickerCatalog.maskUrls.get(i));
                                if (name != null && activity.currentSticker != null
                                        && name.contains(activity.currentSticker.name)) {
                                    activity.maskAdapter.setSelection(i);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (tab == 4) {
                activity.stickerScroll.setVisibility(0);
                activity.stickerCategoryList.setVisibility(8);
                activity.stickerList.setVisibility(0);
                activity.filterList.setVisibility(4);
                activity.galleryStickerList.setVisibility(4);
                activity.stickerTabList.setVisibility(0);
                activity.stickerList.setAdapter(activity.propAdapter);
                if (StickerCatalog.propUrls.size() == StickerCatalog.propCount
                        && StickerCatalog.propIcons.size() == StickerCatalog.propCount) {
                    activity.propAdapter.setData(StickerCatalog.propUrls, StickerCatalog.propIcons);
                    if (activity.stickerSelected) {
                        try {
                            for (; i < StickerCatalog.propUrls.size(); i++) {
                                String name = UrlUtil.getFileName(StickerCatalog.propUrls.get(i));
                                if (name != null && activity.currentSticker != null
                                        && name.contains(activity.currentSticker.name)) {
                                    activity.propAdapter.setSelection(i);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (tab == 5) {
                activity.stickerScroll.setVisibility(0);
                activity.stickerCategoryList.setVisibility(8);
                activity.stickerList.setVisibility(0);
                activity.filterList.setVisibility(4);
                activity.galleryStickerList.setVisibility(4);
                activity.stickerTabList.setVisibility(0);
                activity.stickerList.setAdapter(activity.sceneAdapter);
                if (StickerCatalog.sceneUrls.size() == StickerCatalog.sceneCount
                        && StickerCatalog.sceneIcons.size() == StickerCatalog.sceneCount) {
                    activity.sceneAdapter.setData(StickerCatalog.sceneUrls, StickerCatalog.sceneIcons);
                    if (activity.stickerSelected) {
                        try {
                            for (; i < StickerCatalog.sceneUrls.size(); i++) {
                                String name = UrlUtil.getFileName(StickerCatalog.sceneUrls.get(i));
                                if (name != null && activity.currentSticker != null
                                        && name.contains(activity.currentSticker.name)) {
                                    // Scene catalog entry i is selected at adapter position i + 1,
                                    // while every other tab uses i directly. Position 0 is never
                                    // chosen here, and toggleTiltShift treats a selectedIndex of 0
                                    // as a separate case.
                                    activity.sceneAdapter.setSelection(i + 1);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (tab == 6) {
                activity.stickerScroll.setVisibility(0);
                activity.stickerCategoryList.setVisibility(8);
                activity.stickerList.setVisibility(0);
                activity.filterList.setVisibility(4);
                activity.galleryStickerList.setVisibility(4);
                activity.stickerTabList.setVisibility(0);
                activity.stickerList.setAdapter(activity.frameAdapter);
                if (StickerCatalog.frameUrls.size() == StickerCatalog.frameCount
                        && StickerCatalog.frameIcons.size() == StickerCatalog.frameCount) {
                    activity.frameAdapter.setData(StickerCatalog.frameUrls, StickerCatalog.frameIcons);
                    if (activity.stickerSelected) {
                        try {
                            for (; i < StickerCatalog.frameUrls.size(); i++) {
                                String name = UrlUtil.getFileName(StickerCatalog.frameUrls.get(i));
                                if (name != null && activity.currentSticker != null
                                        && name.contains(activity.currentSticker.name)) {
                                    activity.frameAdapter.setSelection(i);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (tab == 7) {
                // Tab 7 switches the adapter to gallery mode without replacing its paths.
                activity.galleryAdapter.galleryMode = true;
                activity.galleryAdapter.notifyDataSetChanged();
                activity.galleryStickerList.setVisibility(0);
                activity.stickerScroll.setVisibility(4);
                activity.stickerCategoryList.setVisibility(4);
                activity.stickerList.setVisibility(4);
            } else if (tab == 8) {
                activity.galleryStickerList.setVisibility(0);
                activity.stickerScroll.setVisibility(4);
                activity.stickerCategoryList.setVisibility(4);
                activity.stickerList.setVisibility(4);
                // Tabs 8, 9 and 10 list the "wave", "emojis" and "other" folders under the
                // resource directory. Entries keep the order listFiles returns, which File does
                // not guarantee.
                activity.stickerDir = new File(StickerStorage.getResourceDir() + File.separator + "wave");
                if (activity.stickerDir != null && activity.stickerDir.exists() && activity.stickerDir.isDirectory()) {
                    File[] files = activity.stickerDir.listFiles();
                    if (files.length > 0) {
                        for (File file : files) {
                            String absolutePath = file.getAbsolutePath();
                            activity.stickerPaths.add(absolutePath);
                        }
                    }
                }
                activity.galleryAdapter.galleryMode = false;
                activity.galleryAdapter.paths = activity.stickerPaths;
                activity.galleryAdapter.notifyDataSetChanged();
            } else if (tab == 9) {
                activity.galleryStickerList.setVisibility(0);
                activity.stickerScroll.setVisibility(4);
                activity.stickerCategoryList.setVisibility(4);
                activity.stickerList.setVisibility(4);
                activity.stickerDir = new File(StickerStorage.getResourceDir() + File.separator + "emojis");
                if (activity.stickerDir != null && activity.stickerDir.exists() && activity.stickerDir.isDirectory()) {
                    File[] files = activity.stickerDir.listFiles();
                    if (files.length > 0) {
                        for (File file : files) {
                            String absolutePath = file.getAbsolutePath();
                            activity.stickerPaths.add(absolutePath);
                        }
                    }
                }
                activity.galleryAdapter.galleryMode = false;
                activity.galleryAdapter.paths = activity.stickerPaths;
                activity.galleryAdapter.notifyDataSetChanged();
            } else if (tab == 10) {
                activity.galleryStickerList.setVisibility(0);
                activity.stickerScroll.setVisibility(4);
                activity.stickerCategoryList.setVisibility(4);
                activity.stickerList.setVisibility(4);
                activity.stickerDir = new File(StickerStorage.getResourceDir() + File.separator + "other");
                if (activity.stickerDir != null && activity.stickerDir.exists() && activity.stickerDir.isDirectory()) {
                    File[] files = activity.stickerDir.listFiles();
                    if (files.length > 0) {
                        for (File file : files) {
                            String absolutePath = file.getAbsolutePath();
                            activity.stickerPaths.add(absolutePath);
                        }
                    }
                }
                activity.galleryAdapter.galleryMode = false;
                activity.galleryAdapter.paths = activity.stickerPaths;
                activity.galleryAdapter.notifyDataSetChanged();
            }
            activity.galleryAdapter.onTabChanged();
        } catch (Exception e) {
        }
    }

    static void switchCamera(CameraPreviewActivity activity, int facing) {
        // Rapid repeated taps are dropped by the fast-click check, and then no part of the switch
        // runs.
        if (!DeviceUtil.isFastClick(CameraApplication.lastClickTime)) {
            // This field is static, so it stays false for later activity instances in the same
            // process.
            firstCameraOpen = false;
            activity.prepareCameraSwitch();
            if (activity.hasActiveFilters()) {
                activity.rebuildFilters();
            }
            activity.hideFocusView();
            // Flash and timer are turned off before the camera changes.
            if (activity.flashButton.isSelected()) {
                activity.turnOffFlash();
            }
            if (activity.timerButton.isSelected()) {
                activity.closeTimer();
            }
            // glRender.switchCamera runs last, so isFrontCamera still describes the camera being
            // left.
            if (activity.glRender.isFrontCamera) {
                // Leaving the front camera with the first listed effect parks that effect in
                // savedEffect and applies a passthrough effect. Leaving the rear camera reapplies
                // savedEffect, which this method never clears.
                if (activity.currentEffect != null && activity.currentEffect == EffectLists.effects.get(0)) {
                    activity.savedEffect = activity.currentEffect;
                    activity.applyEffect(new EffectLists.EffectItem("none", -1, "none", "passthrough"));
                }
                // Leaving the front camera always resets the front-flash preference to off.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("preference_front_flash", "front_flash_off").apply();
            } else if (activity.savedEffect != null) {
                activity.applyEffect(activity.savedEffect);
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
            activity.resetCameraState();
            if (activity.isMenuShown()) {
                activity.hideMenu();
            }
            activity.switchCameraButton.setSelected(!activity.switchCameraButton.isSelected());
            // facing is handed to the callback and not used directly in this method.
            activity.glRender.switchCamera(new CameraSwitchCallback(activity, facing));
        }
    }

    static void showExposureControl(CameraPreviewActivity activity) {
        CameraParams params = activity.focusController.cameraDevice.getCameraParams();
        if (activity.gridVisible) {
            activity.hideGrid();
            activity.gridVisible = false;
        }
        if (activity.isMenuShown()) {
            activity.hideMenu();
        }
        // The exposure control hides itself again after 4.5 seconds.
        activity.hideExposureDelayed(4500L);
        if (params != null) {
            // With no saved value, the default is half the exposure span, floored by integer
            // division. For example, min -12 and max 12 give 12, and a span of 7 gives 3.
            int progress = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getInt("rear_camera_exposure", (params.maxExposure - params.minExposure) / 2);
            activity.exposureSeekBar.setProgress(progress);
        }
    }

    static void enableFrontExposure(CameraPreviewActivity activity) {
        CameraParams params = activity.focusController.cameraDevice.getCameraParams();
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
        activity.flashButton.setSelected(true);
        activity.flashButton.setImageResource(com.velsarex.camera.R.drawable.ic_led_on);
        activity.exposureSeekBar.setVisibility(0);
        activity.timerButton.setVisibility(4);
        activity.exposureMinusView.setVisibility(0);
        activity.exposurePlusView.setVisibility(0);
    }
}
