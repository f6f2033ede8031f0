package com.velsarex.camera.main.ui;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.velsarex.camera.R;
import com.velsarex.camera.main.camera.CameraProxy;
import com.velsarex.camera.main.e.effects.EffectPaths;
import com.velsarex.camera.main.e.effects.BeautyItem;
import com.velsarex.camera.main.e.effects.EffectItem;
import com.velsarex.camera.main.e.effects.StickerItem;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.e.zip.LifecycleBase;
import com.velsarex.camera.main.effect.render.filter.base.ParamsParser;
import com.velsarex.camera.main.effect.render.filter.face.FaceLandmarkFilter;
import com.velsarex.camera.main.effect.render.filter.face.FaceLandmarkParams;
import com.velsarex.camera.main.effect.render.filter.face.NoneFilter;
import com.velsarex.camera.main.effect.render.filter.reshape.ReshapeFilter;
import com.velsarex.camera.main.effect.render.filter.reshape.ReshapeParams;
import com.velsarex.camera.main.effect.render.filter.shader.ShaderFilter;
import com.velsarex.camera.main.effect.render.filter.shader.ShaderParams;
import com.velsarex.camera.main.guide.tips.CloneFaceTips;
import com.velsarex.camera.main.effect.render.filter.tips.MaterialTipsFilter;
import com.velsarex.camera.main.guide.tips.TipsMaterial;
import com.velsarex.camera.main.guide.tips.TwoPeopleSwitchTips;
import com.velsarex.camera.main.trianglefilter.DrawMultiTriangleFilter;
import com.velsarex.camera.main.trianglefilter.TriangleSet;
import com.velsarex.camera.main.vision.OrientationTracker;
import com.velsarex.camera.main.audio.focus.ContextHolder;
import com.velsarex.camera.main.e.util.FileUtils;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.homepage.CameraHomePageActivity;
import com.velsarex.camera.main.ui.preview.PreviewHolder;
import com.velsarex.camera.main.util.ClickUtil;

import com.base.common.toast.ToastUtil;
import com.lzy.okgo.OkGo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;

/**
 * Preview screen that ties together the camera, the GL preview, effect loading and hardware keys.
 * The static fields can be read by other code while an instance exists, and onDestroy resets them.
 */
public class CameraPreviewActivity extends AppCompatActivity implements
        SensorEventListener, View.OnClickListener, EffectFilter.CameraStateListener {

	public static CameraPreviewActivity instance;
    public static float accelX, accelY, accelZ, accelMagnitude;
	public boolean captureInProgress;

	public FrameLayout previewContainer;
    public GLRootView glRootView;

    protected OrientationTracker cameraConfig;

	public FocusController cameraEngine;

    public static String currentEffectId = "";
    EffectItem beautyParams = null;
    StickerItem currentPackage = null;
    BeautyItem currentSticker = null;
    EffectItem activeEffect = null;
    String flashMode = "flash_off";

    boolean isCapturing;
    public static boolean flashOn;
	public ImageButton moreButton;
	public ImageButton cameraSwitchButton;
	ImageButton beautyButton;
	ImageButton clearFilterButton;
    ImageButton flashButton;
	CircleImageView galleryThumbnail;
    FrameLayout filterPanel;
    LinearLayout filterPanel2;
    FrameLayout effectPanel;
    LinearLayout bottomBar2;
	RecyclerView filterList;
	ImageButton exposureButton;
    public AnimatorSet bottomAnimator;
    public boolean isPaused = false;
    private double pitchAngle = 0;
    private double rollAngle = 0;
    private AudioManager audioManager;
    PreviewHolder cameraInfo;
    protected EffectFilter currentEffect;
	private ToastUtil cameraSettings;
	List<String> settingValues;
    ScrollView settingsScroll;
    int pendingCount = 0;
    String currentMode;
    boolean burstEnabled;
    ImageButton autoCollageButton;
	public boolean dualCamera = false;
	boolean activityPaused = false;
	/**
	 * Message 0 turns off focus ring drawing for every instance. Other message codes are ignored.
	 */
	Handler dismissHandler = new Handler() {
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                FocusRingDrawer.enabled = false;
            }
        }
    };
	/**
	 * Message 0 reposts countdownRunnable on this same handler, so each countdown step runs on the
	 * thread that created the activity.
	 */
	Handler countdownHandler = new Handler() {
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                countdownHandler.post(countdownRunnable);
            }
        }
    };

    int beautyLevel2 = 1;
    boolean isBeautyTab = true;
    boolean isCountingDown2 = false;
    boolean isFaceliftTab = false;
    boolean isBigEyesTab = false;

	/**
	 * Runs on the timer's thread and only sends message 274 to flashHandler, whose thread does the
	 * work. It does nothing once flashHandler is null.
	 */
	final class DelayedMessage274Task extends TimerTask {
        private DelayedMessage274Task() {
        }

        public final void run() {
            if (flashHandler != null) {
            	flashHandler.sendEmptyMessage(274);
            }
        }

    }

    /**
     * Pager over a fixed list of views, where position i is views.get(i). instantiateItem returns
     * the view itself, so isViewFromObject compares by identity.
     */
    final class ViewListPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public ViewListPagerAdapter(ArrayList<View> arrayList) {
            views = arrayList;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            View view = views.get(i);
            viewGroup.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int i, Object obj) {
            viewGroup.removeView(views.get(i));
        }

        @Override
        public final int getCount() {
            return views.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    /**
     * Timer callbacks run off the main thread, so the view changes go through runOnUiThread. The
     * hideTimerTask check means a task that fires after the timer was cleared does nothing.
     */
    final class HideHintTask extends TimerTask {
        private HideHintTask() {
        }

        public final void run() {
    		runOnUiThread(new Runnable() {
                public final void run() {
                    if (hideTimerTask != null) {
                        clearHideTimer(CameraPreviewActivity.this);
                        resetHintState();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Same guard as HideHintTask, but it hides the hint overlay instead of resetting hint state.
     */
    final class HideOverlayTask extends TimerTask {
        private HideOverlayTask() {
        }

        public final void run() {
    		runOnUiThread(new Runnable() {
                public final void run() {
                    if (hideTimerTask != null) {
                        clearHideTimer(CameraPreviewActivity.this);
                        hideHintOverlayAndFlag();
                        countdownText.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Reads the saved flash mode, which defaults to "flash_off". The icon and the camera change
     * only when the current camera supports that mode. Any exception is swallowed, including a
     * mode that has no entry in the icon map.
     */
    final void restoreFlashMode() {
        try {
            flashMode = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_flash", "flash_off");
            if (cameraEngine != null && cameraEngine.isFlashModeSupported(flashMode)) {
                Map<String, Integer> map = getFlashIconMap();
                if (flashButton != null) {
                    flashButton.setImageResource(map.get(flashMode).intValue());
                }
                // The camera applies the stored flash mode a moment after the icon is updated
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        // Checked again because the engine or its camera can change during the 700
                        // ms delay.
                        if (cameraEngine != null && cameraEngine.isFlashModeSupported(flashMode)) {
                            CameraProxy camera = cameraEngine.camera;
                            if (camera != null) {
                                camera.setFlashMode(flashMode);
                            }
                        }
                    }
                }, 700L);
            }
        } catch (Exception ignored) {
        }
    }

	/**
	 * Can be called from any thread because the toast is shown via runOnUiThread. Toast failures
	 * are ignored.
	 */
	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
            public final void run() {
            	try {
					ToastUtil.makeText(CameraPreviewActivity.this, msg, 0).show();
				} catch (Exception ignored) {
				}
            }
        });
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle hardware key events
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the settings fragment is shown, the back key falls through to super.onKeyDown.
            SettingsFragment settingsFragment = (SettingsFragment) getFragmentManager().findFragmentByTag("PREFERENCE_FRAGMENT");
			View layout = findViewById(R.id.rl_collage_bg);
            if (settingsFragment == null) {
                // Back button pressed
                if (isPaused) {
					if (layout.getVisibility() == View.VISIBLE) {
						// settingValues must hold at least 13 entries. The bottom bar comes back
						// only in settings, collage or night mode.
						if (isSettingsShown() || isCollageMode() || settingValues.get(12).equals("night_on")) {
							bottomBar2.setVisibility(View.VISIBLE);
						}
						layout.setVisibility(View.GONE);
					} else {
						if (filterPanel2.getVisibility() == View.VISIBLE) {
							if (isSettingsShown() || isCollageMode() || settingValues.get(12).equals("night_on")) {
								bottomBar2.setVisibility(View.VISIBLE);
							}
							filterPanel2.setVisibility(View.GONE);
						} else if (moreButton.isSelected()) {
							hideMorePanel();
						} else {
							showControls();
						}
					}
                    return true;
                }
                if (layout.getVisibility() == View.VISIBLE) {
                    if (isSettingsShown() || isCollageMode() || settingValues.get(12).equals("night_on")) {
                        bottomBar2.setVisibility(View.VISIBLE);
                    }
                    layout.setVisibility(View.GONE);
                    return true;
                }
                if (filterPanel2.getVisibility() == View.VISIBLE) {
                    if (isSettingsShown() || isCollageMode() || settingValues.get(12).equals("night_on")) {
                        bottomBar2.setVisibility(View.VISIBLE);
                    }
                    filterPanel2.setVisibility(View.GONE);
                    return true;
                }
                if (moreButton.isSelected()) {
                    hideMorePanel();
                    return true;
                }
				// Nothing was open, so back leaves for the home page. A running or pending
				// recording is stopped first so it does not continue behind the home screen.
				activityPaused = true;
				hideEffectPanel();
				if (CameraApplication.recordingActive || CameraApplication.videoSavePending) {
					CameraApplication.recordingActive = false;
					CameraApplication.videoSavePending = false;
					cancelCountdownTimer();
					resetProgressBar();
					enableMoreButton();
					if (cameraEngine != null) {
						cameraEngine.stopRecording();
						enableMoreButton();
					}
				}
				startActivity(new Intent(this, CameraHomePageActivity.class));
				overridePendingTransition(R.anim.activity_homepage_in, 0);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            final String string = defaultSharedPreferences.getString("preference_volume", "volume_take_pictures");
            // Every volume-down press is consumed. The system volume changes only under the
            // "volume_system_volume" option, and an unset preference acts as
            // "volume_take_pictures".
            if (string != null) {
				// Default
				if (string.equals("volume_take_pictures")) {
					toggleRecordOrCapture();
					// Custom 1
				} else if (string.equals("volume_record_video")) {
					if (dualCamera) {
						startOrStopRecording();
					} else {
						toggleVideoRecording();
					}
					// Custom 2
				} else if (string.equals("volume_zoom")) {
					// The step grows by 0.01 for each repeated press in one direction. For
					// example, three down presses pass -0.01, -0.02 and -0.03 to adjustZoom. A
					// press in the other direction starts again from 0.
					rollAngle -= 0.01;
					pitchAngle = 0;
					cameraEngine.camera.adjustZoom(rollAngle);
					showMessage("x " + ClickUtil.formatZoomRatio(cameraEngine.getZoomRatio()), 18);
					// Custom 3
				} else if (string.equals("volume_system_volume")) {
					// A SecurityException from adjustStreamVolume is shown as an error toast
					// instead of propagating.
					try {
						audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					} catch (SecurityException e) {
						try {
							ToastUtil.makeText(this, getResources().getString(R.string.error), 0).show();
						} catch (Exception ignored) {
						}
					}
				}
			}
            return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Mirrors volume down, with the opposite zoom sign and ADJUST_RAISE for system volume.
			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			final String string = defaultSharedPreferences.getString("preference_volume", "volume_take_pictures");
			if (string != null) {
				// Default
				if (string.equals("volume_take_pictures")) {
					toggleRecordOrCapture();
					// Custom 1
				} else if (string.equals("volume_record_video")) {
					if (dualCamera) {
						startOrStopRecording();
					} else {
						toggleVideoRecording();
					}
					// Custom 2
				} else if (string.equals("volume_zoom")) {
					pitchAngle += 0.01;
					rollAngle = 0;
					cameraEngine.camera.adjustZoom(pitchAngle);
					showMessage("x " + ClickUtil.formatZoomRatio(cameraEngine.getZoomRatio()), 18);
					// Custom 3
				} else if (string.equals("volume_system_volume")) {
					try {
						audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					} catch (SecurityException e) {
						try {
							ToastUtil.makeText(this, getResources().getString(R.string.error), 0).show();
						} catch (Exception ignored) {
						}
					}
				}
			}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Does nothing until cameraSettings has been set.
	 */
	final void cancelToast() {
        if (cameraSettings != null) {
            cameraSettings.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
		}
		// An active recording is stopped before the camera is released. After that, every camera
		// and controller callback is cleared so none of them reaches this destroyed activity.
		if (this.cameraEngine != null) {
            FocusController engine = this.cameraEngine;
            if (engine.renderer != null) {
                GLRender renderer = engine.renderer;
                if (renderer.recorder.recording) {
                    renderer.recorder.stopRecording();
                }
            }
            this.cameraEngine.releaseCamera();
            FocusController controller = this.cameraEngine;
            if (controller.camera != null) {
                CameraProxy camera = controller.camera;
                if (camera.pictureCallback != null) {
                    camera.pictureCallback = null;
                }
                if (camera.previewCallback != null) {
                    camera.previewCallback = null;
                }
                if (camera.focusHelper != null) {
                    camera.focusHelper.release();
                }
                if (camera.shutterCallback != null) {
                    camera.shutterCallback = null;
                }
                if (camera.errorCallback != null) {
                    camera.errorCallback = null;
                }
                if (camera.jpegCallback != null) {
                    camera.jpegCallback = null;
                }
                if (camera.rawCallback != null) {
                    camera.rawCallback = null;
                }
                if (camera.camera != null) {
                    camera.camera.setFaceDetectionListener(null);
                }
                // Below API 21 the legacy camera object is released explicitly and dropped.
                if (Build.VERSION.SDK_INT < 21 && camera.legacyCamera != null) {
                    camera.legacyCamera.release();
                    camera.legacyCamera = null;
                }
                // The preview size is static and shared, so it is zeroed for the next instance.
                CameraProxy.previewWidth = 0;
                CameraProxy.previewHeight = 0;
            }
            if (controller.renderer != null) {
                controller.renderer.destroy();
            }
            if (controller.captureCallback != null) {
                controller.captureCallback = null;
            }
            if (controller.recordCallback != null) {
                controller.recordCallback = null;
            }
            if (controller.zoomCallback != null) {
                controller.zoomCallback = null;
            }
            if (controller.faceCallback != null) {
                controller.faceCallback = null;
            }
            if (controller.flashCallback != null) {
                controller.flashCallback = null;
            }
            if (controller.focusCallback != null) {
                controller.focusCallback = null;
            }
            if (controller.frameCallback != null) {
                controller.frameCallback = null;
            }
            if (controller.previewCallback != null) {
                controller.previewCallback = null;
            }
            if (controller.handler != null) {
                controller.handler.removeMessages(0);
            }
            if (controller.focusRing != null) {
                FocusRingDrawer focusRing = controller.focusRing;
                if (focusRing.listener != null) {
                    focusRing.listener = null;
                }
            }
            if (controller.overlayContainer != null) {
                controller.overlayContainer.removeAllViews();
                controller.overlayContainer = null;
            }
        }
        if (this.cameraConfig != null) {
            OrientationTracker tracker = this.cameraConfig;
            if (tracker.enabled) {
                tracker.enabled = false;
                tracker.listener.disable();
            }
            this.cameraConfig = null;
        }
		if (this.cameraInfo != null) {
			PreviewHolder holder = this.cameraInfo;
			GLRender renderer = holder.renderer;
			// Released under effectLock so the render side cannot use the effect renderer while it
			// is being freed.
			synchronized (renderer.effectLock) {
				if (renderer.effectRenderer != null) {
					renderer.effectRenderer.release();
					renderer.effectRenderer = null;
				}
			}
			holder.glView.release();
			this.cameraInfo = null;
		}
		currentEffect = null;
		if (ContextHolder.INSTANCE != null) {
			ContextHolder.INSTANCE.appCtx = null;
		}
		pitchAngle = 0;
		rollAngle = 0;
		if (this.countdownHandler != null) {
            this.countdownHandler.removeCallbacksAndMessages(null);
        }
		// Cancels every queued and running call on the shared OkGo client, not only requests
		// started from this screen.
		OkGo okGo = OkGo.getInstance();
		for (Call call : okGo.getOkHttpClient().dispatcher().queuedCalls()) {
			call.cancel();
		}
		for (Call call : okGo.getOkHttpClient().dispatcher().runningCalls()) {
			call.cancel();
		}
		isBeautyTab = true;
		isCountingDown2 = false;
		isFaceliftTab = false;
		isBigEyesTab = false;
		pendingCount = 0;
		isCapturing = false;
		// Static state outlives the activity, so it is reset here and a new instance starts from
		// defaults. currentEffectId becomes null rather than "", so readers must handle null.
		instance = null;
		accelX = 0;
		accelY = 0;
		accelZ = 0;
		accelMagnitude = 0;
		currentEffectId = null;
		CameraApplication.previewActive = false;
		if (glRootView != null) {
			glRootView.setOnSpreadHeightListener(null);
		}
		if (previewContainer != null) {
			previewContainer.removeAllViews();
		}
		dismissHandler.removeMessages(0);
        // The flag is cleared before the process is killed so the next launch does not kill itself
        // again. The return skips the collections below.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_need_to_kill_process_when_enter_from_notification", false)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("is_need_to_kill_process_when_enter_from_notification", false).apply();
            android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		System.gc();
		Runtime.getRuntime().gc();
		System.gc();
		Runtime.getRuntime().gc();
		System.gc();
		Runtime.getRuntime().gc();
    }

    /**
     * A "none" effect keeps the previous beautyParams. Unlike the other overloads, this one does
     * not clear activeEffect.
     */
    private void applyEffect(EffectItem info) {
		if (!info.id.equals("none")) {
			beautyParams = info;
		}
		currentPackage = null;
		currentSticker = null;
		EffectFilter effectFilter = createEffect(info.type, EffectPaths.getLocalEffectDir() + "/" + info.key);
		effectFilter.setStateListener(this);
		// Without cameraInfo the new filter is dropped and currentEffect keeps its old value.
		// cameraConfig must be non-null whenever cameraInfo is.
		if (cameraInfo != null) {
			currentEffect = effectFilter;
			currentEffect.setOrientation(cameraConfig.getOrientation());
			cameraInfo.setEffect(currentEffect);
		}
		// The beauty level is capped at 5 before it reaches the renderer. There is no lower bound.
		if (beautyLevel2 > 5) {
			beautyLevel2 = 5;
		}
		if (cameraInfo != null && cameraInfo.renderer != null) {
			cameraInfo.renderer.setBeautyLevel(beautyLevel2);
		}
	}

	private void applyEffect(BeautyItem info) {
		currentSticker= info;
		beautyParams = null;
		currentPackage = null;
		activeEffect = null;
		EffectFilter effectFilter = createEffect(info.type, EffectPaths.getLocalEffectDir() + "/" + info.key);
		effectFilter.setStateListener(this);
		if (cameraInfo != null) {
			currentEffect = effectFilter;
			currentEffect.setOrientation(cameraConfig.getOrientation());
			cameraInfo.setEffect(currentEffect);
		}
		if (beautyLevel2 > 5) {
			beautyLevel2 = 5;
		}
		if (cameraInfo != null && cameraInfo.renderer != null) {
			cameraInfo.renderer.setBeautyLevel(beautyLevel2);
		}
	}

	/**
	 * Sticker packages load from the online effect directory, while the other overloads use the
	 * local one.
	 */
	private void applyEffect(StickerItem info) {
		currentPackage = info;
        beautyParams = null;
		currentSticker = null;
		activeEffect = null;
        EffectFilter effectFilter = createEffect(info.type, EffectPaths.getOnlineEffectDir() + "/" + info.key);
        effectFilter.setStateListener(this);
        if (cameraInfo != null) {
            currentEffect = effectFilter;
            currentEffect.setOrientation(cameraConfig.getOrientation());
            cameraInfo.setEffect(currentEffect);
        }
        if (beautyLevel2 > 5) {
            beautyLevel2 = 5;
        }
        if (cameraInfo != null && cameraInfo.renderer != null) {
            cameraInfo.renderer.setBeautyLevel(beautyLevel2);
        }
    }

    /**
     * Negative types and types above 6 give a bare NoneFilter. Types 0 to 4 read "params.txt"
     * under path, and types 0 and 2 also read "glsl". The filter base is set only after every read
     * and parse succeeds, so a failure leaves the plain effect.
     */
    private static EffectFilter createEffect(int type, String path) {
        EffectFilter effect = new NoneFilter();
        effect.setLifecycle(new LifecycleBase());
        if (type < 0) {
            return effect;
        }
        try {
            File file;
            if (type == 0) {
                file = new File(path, "params.txt");
                ShaderParams sp = ParamsParser.parseShaderParams(FileUtils.readAll(new FileInputStream(file)));
                file = new File(path, "glsl");
                sp.glsl = FileUtils.readAll(new FileInputStream(file));
                effect.setFilterBase(new ShaderFilter(path, sp));
            } else if (type == 1) {
                file = new File(path, "params.txt");
                ReshapeParams rp = ParamsParser.parseReshapeParams(FileUtils.readAll(new FileInputStream(file)));
                effect.setFilterBase(new ReshapeFilter(path, rp));
            } else if (type == 2) {
                file = new File(path, "params.txt");
                TipsMaterial tp = ParamsParser.parseTipsParams(FileUtils.readAll(new FileInputStream(file)));
                file = new File(path, "glsl");
                tp.name = FileUtils.readAll(new FileInputStream(file));
                effect.setFilterBase(new MaterialTipsFilter(path, tp));
            } else if (type == 3) {
                file = new File(path, "params.txt");
                FaceLandmarkParams fp = ParamsParser.parseFaceLandmarkParams(path, FileUtils.readAll(new FileInputStream(file)));
                // Type 3 replaces the wrapper with a FaceLandmarkFilter, which needs its own
                // lifecycle set again.
                effect = new FaceLandmarkFilter(path, fp);
                effect.setLifecycle(new LifecycleBase());
            } else if (type == 4) {
                file = new File(path, "params.txt");
                TriangleSet d = ParamsParser.parseTriangleParams(FileUtils.readAll(new FileInputStream(file)));
                effect.setFilterBase(new DrawMultiTriangleFilter(path, d));
            } else if (type == 5) {
                // Types 5 and 6 read no files from path.
                effect.setFilterBase(new TwoPeopleSwitchTips());
            } else if (type == 6) {
                effect.setFilterBase(new CloneFaceTips());
            }
        } catch (IOException | JSONException e) {
            // Unreadable effect files leave the plain effect in place
        }
        return effect;
    }

	/**
	 * Called back by the effect registered through setStateListener. The level is applied as
	 * given, without the cap of 5 used in applyEffect. A null state changes only the level.
	 */
	@Override
	public final void onStateChanged(int beautyLevel, String state) {
		this.beautyLevel2 = beautyLevel;
		if (cameraInfo != null && cameraInfo.renderer != null) {
			cameraInfo.renderer.setBeautyLevel(this.beautyLevel2);
		}
		if (state != null) {
			if (state.equals("no_need_face")) {
				CameraApplication.noNeedFace = true;
				if (glRootView != null) {
					// The work is queued on the GL thread and then posted back to the UI thread,
					// so the ratio switch runs after GL events already queued. Both branches
					// switch to the "fs" ratio. With burstEnabled the auto collage button is also
					// hidden and the shutter is re-enabled.
					glRootView.queueEvent(new Runnable() {
						@Override
						public final void run() {
							runOnUiThread(new Runnable() {
								public final void run() {
									if (burstEnabled) {
										setRatioMode("fs", 0);
										cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
										LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
										autoCollageButton.setVisibility(View.INVISIBLE);
										enableShutterButton();
									} else {
										setRatioMode("fs", 0);
										cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
										LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
									}
								}
							});
						}
					});
				}
			} else if (state.equals("need_face")) {
				CameraApplication.noNeedFace = false;
			}
		}
	}
}
