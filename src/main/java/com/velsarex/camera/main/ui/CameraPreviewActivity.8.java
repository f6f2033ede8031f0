package com.velsarex.camera.main.ui;

import android.animation.AnimatorSet;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import com.lzy.okgo.OkGo;
import com.velsarex.camera.main.effect.EffectAdapter2;
import com.velsarex.camera.main.effect.EffectListAdapter;
import com.velsarex.camera.main.effect.FrameEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter2;
import com.velsarex.camera.main.effect.OnlineEffectAdapter3;
import com.velsarex.camera.main.effect.SceneEffectAdapter;
import com.velsarex.camera.main.e.zip.CameraStateListener;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.ResourceCounts;
import java.util.ArrayList;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, CameraStateListener {
    public FocusController cameraEngine;
    public GLRootView glRootView;
    public PreviewLayoutManager cameraOverlay;
    public ImageButton shutterButton;
    public static boolean flashOn;
    public static boolean hdrSupported;
    ImageButton exposureLockButton;
    public ImageButton moreButton;
    public GLRender glRender;
    public CameraUtil cameraHelper2;
    public AnimatorSet bottomAnimator;

    public static boolean autoFocus = true;
    public boolean filterVisible = false;
    public boolean isPaused = false;
    public boolean recording = false;
    StickerTabAdapter effectDownloader;
    OnlineEffectAdapter2 effectAdapter;
    OnlineEffectAdapter3 glassesAdapter;
    SceneEffectAdapter sceneAdapter;
    FrameEffectAdapter frameAdapter;
    EffectListAdapter newEffectAdapter;
    EffectAdapter2 effectGroupAdapter;
    private SensorManager sensorManager;
    private OrientationEventListener orientationListener;
    public long lastTouchTime;
    boolean burstEnabled;

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Any exception here is swallowed so the rest of onPause still runs.
            this.sensorManager.unregisterListener(this);
        } catch (Exception ignored1) {
        }

        // Everything below runs on the UI thread 200 ms after onPause returns, so the activity may
        // already be stopped or resumed again by then; only the sensor unregistration and the two
        // static flags at the end take effect immediately.
        this.getWindow().getDecorView().postDelayed(() -> {
            CameraPreviewActivity.releaseSensors(CameraPreviewActivity.this);
            try {
                if (this.orientationListener != null) this.orientationListener.disable();
            } catch (Exception ignored) {
            }
            if (this.cameraEngine != null) {
                FocusController engine = this.cameraEngine;
                // The engine is marked paused before its surface is paused.
                engine.paused = true;
                if (engine.surfaceView != null) {
                    engine.surfaceView.onPause();
                }
                if (engine.glRender != null) {
                    GLRender render = engine.glRender;
                    // The recorder is stopped and released only if a recording is in progress; an
                    // idle recorder is left as is.
                    if (render.movieRecorder.recording) {
                        render.movieRecorder.stopRecording();
                        render.movieRecorder.release();
                    }
                }
                if (engine.canvasView != null) {
                    CanvasView canvas = engine.canvasView;
                    // Dropping the pending draw callback stops the canvas from scheduling further
                    // redraws while paused.
                    canvas.handler.removeCallbacks(canvas.drawRunnable);
                }
            }
            if (CameraPreviewActivity.canRecord() && this.filterVisible) this.stopRecording();
            if (this.isFilterListShown()) this.hideFilterList();
            if (this.isStickerListShown()) this.hideStickerList();
            if (this.isEffectListShown()) this.hideEffectList();
            if (this.exposureLockButton.isSelected()) this.showExposureControls();
            if (this.moreButton.isSelected()) this.hideMorePanel();

            this.hideCollageBackground();

            // Cancel unfinished downloads and clear their in-progress markers.
            if (this.effectAdapter != null) {
                OnlineEffectAdapter2 effects = this.effectAdapter;
                int length = effects.items.length;
                for (int i = 0; i < length; i++) {
                    // Preference keys start at 12 while the OkGo tag stays zero-based, so item 0
                    // maps to key "50109_12" and tag 0, and item 3 to "50109_15" and tag 3.
                    int keyIndex = i + 12;
                    String state = PreferenceManager.getDefaultSharedPreferences(effects.context)
                            .getString("50109_".concat(String.valueOf(keyIndex)), null);
                    if (state == null) {
                        PreferenceManager.getDefaultSharedPreferences(effects.context).edit()
                                .putString("50109_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    } else if (state != null && state.equals("downloading")) {
                        PreferenceManager.getDefaultSharedPreferences(effects.context).edit()
                                .putString("50109_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    }
                }
                if (effects.progressDialog != null && effects.progressDialog.isShowing()) {
                    effects.progressDialog.dismiss();
                }
                // The queue is cleared whether or not any entry was cancelled above.
                effects.downloadQueue.clear();
            }
            if (this.glassesAdapter != null) {
                OnlineEffectAdapter3 glasses = this.glassesAdapter;
                // Below 20 the loop covers five extra slots beyond the count; at 20 or more it
                // covers exactly the count. For example, 15 gives 20 iterations, 20 gives 20, and
                // 25 gives 25.
                int count = ResourceCounts.glassesCount < 20 ? ResourceCounts.glassesCount + 5
                        : ResourceCounts.glassesCount;
                for (int i = 0; i < count; i++) {
                    // Keys are one-based and tags zero-based, so iteration 0 checks "glasses_1"
                    // and cancels tag 0.
                    int keyIndex = i + 1;
                    String state = PreferenceManager.getDefaultSharedPreferences(glasses.context)
                            .getString("glasses_".concat(String.valueOf(keyIndex)), null);
                    if (state == null) {
                        PreferenceManager.getDefaultSharedPreferences(glasses.context).edit()
                                .putString("glasses_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    } else if (state != null && state.equals("downloading")) {
                        PreferenceManager.getDefaultSharedPreferences(glasses.context).edit()
                                .putString("glasses_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    }
                }
                if (glasses.progressDialog != null && glasses.progressDialog.isShowing()) {
                    glasses.progressDialog.dismiss();
                }
                glasses.downloadQueue.clear();
            }
            if (this.sceneAdapter != null) {
                SceneEffectAdapter scenes = this.sceneAdapter;
                int count = ResourceCounts.sceneCount;
                for (int i = 0; i < count; i++) {
                    // The key is one-based and the OkGo tag zero-based, as in the other lists.
                    int keyIndex = i + 1;
                    String state = PreferenceManager.getDefaultSharedPreferences(scenes.context)
                            .getString("scenes_".concat(String.valueOf(keyIndex)), null);
                    if (state == null) {
                        PreferenceManager.getDefaultSharedPreferences(scenes.context).edit()
                                .putString("scenes_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    } else if (state != null && state.equals("downloading")) {
                        PreferenceManager.getDefaultSharedPreferences(scenes.context).edit()
                                .putString("scenes_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    }
                }
                if (scenes.progressDialog != null && scenes.progressDialog.isShowing()) {
                    scenes.progressDialog.dismiss();
                }
                scenes.downloadQueue.clear();
            }
            if (this.frameAdapter != null) {
                FrameEffectAdapter frames = this.frameAdapter;
                // This uses the same "below 20, add 5" range rule as the glasses list.
                int count = ResourceCounts.frameCount < 20 ? ResourceCounts.frameCount + 5
                        : ResourceCounts.frameCount;
                for (int i = 0; i < count; i++) {
                    int keyIndex = i + 1;
                    String state = PreferenceManager.getDefaultSharedPreferences(frames.context)
                            .getString("frame_".concat(String.valueOf(keyIndex)), null);
                    if (state == null) {
                        PreferenceManager.getDefaultSharedPreferences(frames.context).edit()
                                .putString("frame_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    } else if (state != null && state.equals("downloading")) {
                        PreferenceManager.getDefaultSharedPreferences(frames.context).edit()
                                .putString("frame_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    }
                }
                if (frames.progressDialog != null && frames.progressDialog.isShowing()) {
                    frames.progressDialog.dismiss();
                }
                frames.downloadQueue.clear();
            }
            if (this.newEffectAdapter != null) {
                EffectListAdapter effectList = this.newEffectAdapter;
                int count = ResourceCounts.effectCount;
                // The per-key cleanup runs only when the key list size matches the expected count.
                // On a mismatch no request is cancelled, but the dialog is still dismissed and the
                // queue still cleared below.
                if (effectList.keys.size() == count) {
                    for (int i = 0; i < count; i++) {
                        String key = effectList.keys.get(i);
                        String state = PreferenceManager.getDefaultSharedPreferences(effectList.context).getString(key, null);
                        if (state == null) {
                            PreferenceManager.getDefaultSharedPreferences(effectList.context).edit().putString(key, null).apply();
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                        } else if (state != null && state.equals("downloading")) {
                            PreferenceManager.getDefaultSharedPreferences(effectList.context).edit().putString(key, null).apply();
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                        }
                    }
                }
                if (effectList.progressDialog != null && effectList.progressDialog.isShowing()) {
                    effectList.progressDialog.dismiss();
                }
                effectList.downloadQueue.clear();
            }
            if (this.effectGroupAdapter != null) {
                EffectAdapter2 summer = this.effectGroupAdapter;
                int count = ResourceCounts.summerCount;
                for (int i = 0; i < count; i++) {
                    // The key is one-based and the OkGo tag zero-based, as in the other lists.
                    int keyIndex = i + 1;
                    String state = PreferenceManager.getDefaultSharedPreferences(summer.context)
                            .getString("summer_".concat(String.valueOf(keyIndex)), null);
                    if (state == null) {
                        PreferenceManager.getDefaultSharedPreferences(summer.context).edit()
                                .putString("summer_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    } else if (state != null && state.equals("downloading")) {
                        PreferenceManager.getDefaultSharedPreferences(summer.context).edit()
                                .putString("summer_".concat(String.valueOf(keyIndex)), null).apply();
                        OkGo.getInstance().cancelTag(Integer.valueOf(i));
                    }
                }
                if (summer.progressDialog != null && summer.progressDialog.isShowing()) {
                    summer.progressDialog.dismiss();
                }
                summer.downloadQueue.clear();
            }
            if (this.effectDownloader != null) {
                StickerTabAdapter stickers = this.effectDownloader;
                int length = stickers.tabs.length;
                // Only tabs 8, 9 and 10 have download state, stored under fixed keys instead of
                // indexed ones, and the tab index itself is the OkGo tag. Every other tab is
                // skipped.
                for (int i = 0; i < length; i++) {
                    if (i == 8) {
                        String state = PreferenceManager.getDefaultSharedPreferences(stickers.context)
                                .getString("wave", null);
                        if (state == null) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("wave", null)
                                    .apply();
                        } else if (state != null && state.equals("downloading")) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("wave", null)
                                    .apply();
                        }
                    } else if (i == 9) {
                        String state = PreferenceManager.getDefaultSharedPreferences(stickers.context)
                                .getString("emojis", null);
                        if (state == null) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("emojis", null)
                                    .apply();
                        } else if (state != null && state.equals("downloading")) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("emojis", null)
                                    .apply();
                        }
                    } else if (i == 10) {
                        String state = PreferenceManager.getDefaultSharedPreferences(stickers.context)
                                .getString("other", null);
                        if (state == null) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("other", null)
                                    .apply();
                        } else if (state != null && state.equals("downloading")) {
                            OkGo.getInstance().cancelTag(Integer.valueOf(i));
                            PreferenceManager.getDefaultSharedPreferences(stickers.context).edit().putString("other", null)
                                    .apply();
                        }
                    }
                }
                if (stickers.progressDialog != null && stickers.progressDialog.isShowing()) {
                    stickers.progressDialog.dismiss();
                }
                stickers.downloadQueue.clear();
            }
            // UI state is reset last, after every list and download has been torn down.
            this.resetUiState();
        }, 200L);
        // These static flags are reset right away, before the delayed teardown above runs, so
        // anything reading them in the next 200 ms already sees them as false.
        flashOn = false;
        hdrSupported = false;
    }

    /**
     * The countdown tasks below all follow one pattern. The Timer thread posts to the UI thread,
     * and the action runs only if hideTimerTask is still non-null at that moment. A countdown
     * whose task was cleared in the meantime therefore does nothing. The timer is cleared before
     * the capture starts, and the countdown text is hidden afterwards.
     */
    final class BurstPhotoTask extends TimerTask {
        @Override
        public final void run() {
            // UI work has to be posted to the main thread because TimerTask.run executes on the
            // Timer's own thread.
            CameraPreviewActivity.this.runOnUiThread(() -> {
                if (hideTimerTask != null) {
                    CameraPreviewActivity.clearHideTimer(CameraPreviewActivity.this);
                    CameraPreviewActivity.this.takeBurstPhoto();
                    countdownText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    final class HideHintTask extends TimerTask {
        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(() -> {
                if (hideTimerTask != null) {
                    CameraPreviewActivity.clearHideTimer(CameraPreviewActivity.this);
                    CameraPreviewActivity.this.startGifRecording();
                    countdownText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    final class VideoRecordingTask extends TimerTask {
        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(() -> {
                if (hideTimerTask != null) {
                    CameraPreviewActivity.clearHideTimer(CameraPreviewActivity.this);
                    CameraPreviewActivity.this.startVideoRecording();
                    countdownText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    final class CollagePhotoTask extends TimerTask {
        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(() -> {
                if (hideTimerTask != null) {
                    CameraPreviewActivity.clearHideTimer(CameraPreviewActivity.this);
                    CameraPreviewActivity.this.takeCollagePhoto();
                    countdownText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    final class TakePhotoTask extends TimerTask {
        @Override
        public final void run() {
            CameraPreviewActivity.this.runOnUiThread(() -> {
                if (hideTimerTask != null) {
                    CameraPreviewActivity.clearHideTimer(CameraPreviewActivity.this);
                    CameraPreviewActivity.this.takePhoto();
                    countdownText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * The delayed message tasks below run on the Timer thread and only post an empty message. The
     * handler then processes it on its own looper, and nothing is sent if the handler is null.
     */
    final class DelayedMessage273Task extends TimerTask {
        @Override
        public final void run() {
            if (CameraPreviewActivity.this.hintHandler != null) {
                CameraPreviewActivity.this.hintHandler.sendEmptyMessage(273);
            }

        }
    }

    final class DelayedMessage274Task extends TimerTask {
        @Override
        public final void run() {
            if (CameraPreviewActivity.this.flashHandler != null) {
                CameraPreviewActivity.this.flashHandler.sendEmptyMessage(274);
            }

        }
    }

    /**
     * This adapter serves a fixed list of prebuilt views, and each page object is the View itself.
     * The field holds the caller's list, so later changes to that list must be followed by
     * notifyDataSetChanged.
     */
    final class ViewListPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The view at this position must not already have a parent, or addView will throw.
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up by position in the list rather than taken from the passed
            // object, so the list order must not change while pages are attached.
            container.removeView(views.get(position));
        }

        @Override
        public final int getCount() {
            return views.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // A reference comparison is enough because instantiateItem returns the view itself as
            // the page key.
            return view == object;
        }
    }

}
