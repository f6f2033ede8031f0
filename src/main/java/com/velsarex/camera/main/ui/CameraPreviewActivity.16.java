package com.velsarex.camera.main.ui;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.PermissionUtils;
import com.image.singleselector.util.DensityUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.e.effects.EffectItem;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.ui.adapter.HdrAdapter;
import com.velsarex.camera.main.ui.module.CircleProgressBar;
import com.velsarex.camera.main.util.CameraPermissionDismissListener;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.CountryUtil;
import com.velsarex.camera.main.util.MicrophonePermissionDismissListener;
import com.velsarex.camera.main.util.MicrophoneSettingsListener;
import com.velsarex.camera.main.util.OpenSettingsListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity
		implements SensorEventListener, View.OnClickListener,
		EffectFilter.CameraStateListener {

	private static final int REQUEST_CODE = 3;

	private static final int MESSAGE_HIDE = 0;

	private static final int MSG_HIDE_HINT = 273;

	private static final int MSG_HIDE_FLASH_COUNTDOWN = 274;

	public static float accelY;
	public static CameraPreviewActivity instance;
	public static float accelZ;
	public static float accelMagnitude;
	public static float aspectRatio;
	public static String currentEffectId = "";
	public static boolean hdrSupported;
	static boolean isCapturing;
	public HdrAdapter settingsAdapter;
	List<String> settingValues;
	boolean burstEnabled;
	public boolean collageActive;
	String stateTag;
	public int currentZoom;
	public double azimuthDegrees;
	public double lastAzimuth;
	FloatingCameraButton floatingCameraButton;
	ImageButton filterButton;
	ImageButton beautyButton;
	ImageButton autoCollageButton;
	ImageButton stickerButton;
	TextView hintText;
	FilterAdapter filterAdapter;
	public AnimatorSet bottomAnimator;
	private FrameLayout beautyContainer;
	RecyclerView filterList;
	ScrollView settingsScroll;
	FrameLayout filterPanel;
	FrameLayout effectPanel;
	ImageButton clearFilterButton;
	int renderMode;
	long lastActivityTime;
	private Timer countdownTimer;
	CircleProgressBar progressBar;
	private int recordProgress;
	private TextView hintView;
	SeekBar vignetteSeekBar;
	private double lastPitch;
	private boolean hasValidOrientation;
	private double azimuthAngle;
	String currentFilterKey;
	FilterType currentFilterType;
	public FocusController cameraEngine;
	ImageButton modeToggleButton;
	ImageButton transformButton;
	public PreviewLayoutManager cameraOverlay;
	public FrameLayout previewContainer;
	public CameraUtil cameraHelper;
	public GLRender glRender;
	FilterType currentFilter = FilterType.NONE;
	EffectItem activeEffect = null;
	public boolean isPaused = false;
	public boolean recording = false;
	boolean beautyActive = false;
	boolean beautyLevelActive = false;
	private final float[] gravityValues = new float[3];
	boolean isFilterEnabled = true;

	Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_HIDE:
				// The timer label shown by switchTimer is hidden when this message arrives, one
				// second after the last change.
				FocusRingDrawer.showTimerLabel = false;
				break;
			default:
				break;
			}
		}

	};

	final class DelayedMessage274Task extends TimerTask {
		private DelayedMessage274Task() {
		}

		DelayedMessage274Task(byte arg1) {
			this();
		}

		@Override
		public void run() {
			if (flashHandler != null) {
				flashHandler.sendEmptyMessage(MSG_HIDE_FLASH_COUNTDOWN);
			}
		}
	}

	final class DelayedMessage273Task extends TimerTask {
		private DelayedMessage273Task() {
		}

		DelayedMessage273Task(byte arg1) {
			this();
		}

		@Override
		public void run() {
			if (hintHandler != null) {
				hintHandler.sendEmptyMessage(MSG_HIDE_HINT);
			}
		}
	}

	/**
	 * Each page object is the view itself, so isViewFromObject compares identity. A view is added
	 * on instantiate and removed on destroy, so it never has two parents.
	 */
	final class ViewListPagerAdapter extends PagerAdapter {

		private ArrayList<View> views;

		public ViewListPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	final class HideMainControlsTask extends TimerTask {
		private HideMainControlsTask() {
		}

		HideMainControlsTask(byte arg1) {
			this();
		}

		@Override
		public void run() {
			// TimerTask runs on the timer thread, so the UI change is posted to the main thread.
			// The hideTimerTask check skips work if the timer was cancelled before the post ran.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hideTimerTask != null) {
						CameraPreviewActivity.cancelHideTimer(CameraPreviewActivity.this);
						hideMainControls();
						countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	final class HideHintTask extends TimerTask {
		private HideHintTask() {
		}

		HideHintTask(byte arg1) {
			this();
		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hideTimerTask != null) {
						CameraPreviewActivity.cancelHideTimer(CameraPreviewActivity.this);
						hideSecondaryControls();
						countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	final class HideRatioControlsTask extends TimerTask {
		private HideRatioControlsTask() {
		}

		HideRatioControlsTask(byte arg1) {
			this();
		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hideTimerTask != null) {
						CameraPreviewActivity.cancelHideTimer(CameraPreviewActivity.this);
						hideRatioControls();
						countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1 && REQUEST_CODE == requestCode) {
			int position = filterAdapter.getPosition(data.getStringExtra("apply_filter"));
			if (position != 0) {
				filterAdapter.clearSelection();
				filterAdapter.setSelectedPosition(position);
				filterAdapter.a_4.a();
				filterList.a(position);
				// filter names are indexed 95 below their adapter positions
				glRender.setFilter(filterAdapter.getFilterName(position - 95), filterAdapter.getFilterType(position));
				currentFilterKey = filterAdapter.getFilterName(position - 95);
				currentFilterType = filterAdapter.getFilterType(position);
				beautyActive = true;
				filterPanel.setVisibility(View.VISIBLE);
				effectPanel.setVisibility(View.INVISIBLE);
				filterButton.setImageResource(R.drawable.selector_filter_slt);
				clearFilterButton.setVisibility(View.VISIBLE);
				// Applying a filter turns HDR off, matching the exclusivity enforced in toggleHdr.
				disableHdr();
			}
		}
	}

	final void requestCameraPermissions() {
		try {
			PermissionUtils utils = PermissionUtils.b(
					"android.permission-group.CAMERA",
					"android.permission-group.STORAGE");
			utils.a_4 = new PermissionUtils.b() {
				@Override
				public void a(
						PermissionUtils.b.a shouldRequest) {
					shouldRequest.a();
				}
			};
			utils.b = new PermissionUtils.a() {
				@Override
				public void a(List<String> permissionsDeniedForever) {
					// A non-empty list means some permission was denied permanently, and a dialog
					// is shown with a route to the settings screen. An empty list means a plain
					// denial, which closes the camera screen.
					if (!permissionsDeniedForever
							.isEmpty()) {
						Activity activity = com.blankj.utilcode.util.a
								.a();
						if (activity != null) {
							new android.support.v7.app.a.a_2(activity)
									.a()
									.a(R.string.camera_permission_denied_forever_message)
									.a(new CameraPermissionDismissListener())
									.b(new OpenSettingsListener(activity))
									.b().c()
									.show();
						}
					} else {
						try {
							CameraPreviewActivity.this
									.finish();
						} catch (Exception e) {
						}
					}
				}
			};
			utils.c = new PermissionUtils.d() {
				@Override
				public void a(Activity activity) {
					com.blankj.utilcode.util.l
							.a(activity);
				}
			};
			utils.d();
		} catch (Exception e) {
			try {
				ToastUtil.makeText(
						CameraPreviewActivity.this,
						getResources().getString(
								R.string.camera_permission_denied_forever_message),
						0).show();
			} catch (Exception ee) {
			}
		}
	}

	final void requestMicrophonePermission() {
		try {
			PermissionUtils utils = PermissionUtils.b(
					"android.permission-group.MICROPHONE");
			utils.a_4 = new PermissionUtils.b() {
				@Override
				public void a(
						PermissionUtils.b.a shouldRequest) {
					shouldRequest.a();
				}
			};
			utils.b = new PermissionUtils.a() {
				@Override
				public void a(List<String> permissionsDeniedForever) {
					// Unlike the camera request, a plain microphone denial leaves the activity
					// open.
					if (!permissionsDeniedForever
							.isEmpty()) {
						Activity activity = com.blankj.utilcode.util.a
								.a();
						if (activity != null) {
							new android.support.v7.app.a.a_2(activity)
									.a()
									.a(R.string.microphone_permission_denied_forever_message)
									.a(new MicrophonePermissionDismissListener())
									.b(new MicrophoneSettingsListener())
									.b().c()
									.show();
						}
					}
				}
			};
			utils.c = new PermissionUtils.d() {
				@Override
				public void a(Activity activity) {
					com.blankj.utilcode.util.l
							.a(activity);
				}
			};
			utils.d();
		} catch (Exception e) {
			try {
				ToastUtil.makeText(
						CameraPreviewActivity.this,
						getResources().getString(
								R.string.microphone_permission_denied_forever_message),
						0).show();
			} catch (Exception ee) {
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Levels 10 and 15 are TRIM_MEMORY_RUNNING_LOW and TRIM_MEMORY_RUNNING_CRITICAL. Only
		// those two request a collection.
		if (level == 10) {
			System.gc();
		} else if (level == 15) {
			System.gc();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch cancels a pending hint hide and records the time of activity.
		if (hintHandler != null) {
			hintHandler.removeMessages(MSG_HIDE_HINT);
		}
		lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * Cancelling the timer stops new MSG_HIDE_FLASH_COUNTDOWN posts. Removing queued messages also
	 * drops any that were already sent.
	 */
	final void cancelFlashCountdownTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (flashHandler != null) {
			flashHandler.removeMessages(MSG_HIDE_FLASH_COUNTDOWN);
		}
	}

	final void resetRecordProgress() {
		recordProgress = 0;
		if (progressBar != null) {
			// Duration 0 snaps the scale back immediately instead of animating.
			progressBar.animate().scaleX(1.0F).scaleY(1.0F).setDuration(0L).start();
			progressBar.setProgress(0);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	final void hideHintView() {
		if (hintView != null) {
			hintView.setVisibility(View.GONE);
		}
	}

	private int getScreenBrightness() {
		ContentResolver resolver = getApplicationContext()
				.getContentResolver();
		// Returns 0 when the system brightness setting cannot be read.
		int nowBrightnessValue = 0;
		try {
			nowBrightnessValue = android.provider.Settings.System.getInt(
					resolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		return nowBrightnessValue;
	}

	private void setScreenBrightness(int brightness) {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Maps the 0..255 system scale to the window's 0..1 range. For example, 128 gives about
		// 0.502.
		float f = brightness / 255.0f;
		layoutParams.screenBrightness = f;
		window.setAttributes(layoutParams);
	}

	public static CameraPreviewActivity getInstance() {
		return instance;
	}

	/**
	 * Smooths the raw accelerometer vector and derives pitch and a 0..360 azimuth. The azimuth is
	 * only updated when the device is held upright enough for it to mean something.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {

		// we set a simple low-pass filter
		if (event == null) {
			return;
		}

		// Each axis keeps 80% of its previous value and takes 20% of the new sample. For example,
		// old 0 and sample 10 gives 2, then 3.6 on a repeat of 10.
		final float alpha = 0.8f;
		for (int i = 0; i < 3; ++i) {
			gravityValues[i] = gravityValues[i] * alpha + (1 - alpha)
					* event.values[i];
		}

		double ax = gravityValues[0];
		double ay = gravityValues[1];
		double az = gravityValues[2];

		double norm_Sq = ax * ax + ay * ay + az * az;
		double norm = Math.sqrt(norm_Sq);
		// Starts as true so a near-zero vector, where pitch cannot be computed, counts as an
		// invalid orientation.
		boolean bank = true;
		if (norm > 0.00000001) {
			lastPitch = Math.asin(-az / norm) * 180 / Math.PI;
			// Beyond 70 degrees of pitch the phone is close to flat and the atan2 heading swings
			// wildly, so it is discarded.
			bank = (Math.abs(lastPitch) > 70);
		}

		if (bank) {
			hasValidOrientation = false;
		} else {
			hasValidOrientation = true;
			azimuthAngle = Math.atan2(-ax, ay) * 180 / Math.PI;
			// atan2 gives -180..180. Adding 360 to negatives maps the result into 0..360, so -90
			// becomes 270.
			if (azimuthAngle < -0)
				azimuthAngle += 360;
		}

		if (hasValidOrientation) {
			azimuthDegrees = azimuthAngle;
			lastAzimuth = azimuthDegrees;
			// lastAzimuth keeps the unadjusted heading. azimuthDegrees is shifted by the overlay
			// offset and wrapped back into -180..180. For example, 350 with offset 0 becomes -10.
			azimuthDegrees -= cameraOverlay.rotationOffset;
			if (azimuthDegrees < -180)
				azimuthDegrees += 360;
			else if (azimuthDegrees > 180)
				azimuthDegrees -= 360;
		}
	}

	static void initCountryCode(CameraPreviewActivity activity) {
		try {
			String country = Locale.getDefault().getCountry();
			if (country != null) {
				CountryUtil.countryCode = country;
				if (country.equals("CN")) {
					CountryUtil.isChina = true;
				} else {
					CountryUtil.isChina = false;
				}
			} else {
				// A null country falls back to "CN" but leaves isChina unchanged.
				CountryUtil.countryCode = "CN";
			}
			if (CountryUtil.countryCode.equals("RU")) {
				return;
			}
			if (CountryUtil.countryCode.equals("BR")) {
				return;
			}
			if (CountryUtil.countryCode.equals("MX")) {
				return;
			}
			if (CountryUtil.countryCode.equals("ID")) {
				return;
			}
			if (CountryUtil.countryCode.equals("IN")) {
				return;
			}
			if (CountryUtil.countryCode.equals("US")) {
			}
		} catch (Exception e) {
		}
	}

	static void reportCameraApiSupport(CameraPreviewActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The flag defaults to true and is cleared after the first check, so this runs once per
		// install.
		if (prefs.getBoolean("preference_send_support_camera_api_info", true)) {
			activity.checkCameraApiSupport().booleanValue();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("preference_send_support_camera_api_info", false);
			editor.apply();
		}
	}

	/**
	 * The HDR slot is settingValues index 1. Nothing happens while a capture is in progress. On a
	 * device without HDR support a toast is shown instead.
	 */
	static void toggleHdr(CameraPreviewActivity activity) {
		if (!isCapturing && activity.canUseHdr()) {
			if (activity.settingValues.get(1).equals("hdr_off")) {
				// HDR excludes every other preview effect, so vignette, beauty, makeup, collage,
				// sticker, beauty level, render mode and pause are all cleared here.
				activity.enableHdr();
				if (activity.isVignetteOn()) {
					activity.disableVignette();
				}
				if (activity.isBeautyEffectOn()) {
					activity.resetBeautyEffects();
				}
				if (activity.isMakeupEffectOn()) {
					activity.resetBeautyEffects();
				}
				if (activity.collageActive) {
					activity.closeCollage();
				}
				if (activity.isStickerActive()) {
					activity.clearSticker();
				}
				activity.resetPreviewEffects();
				if (activity.beautyLevelActive) {
					activity.setBeautyLevel(0);
				}
				if (activity.renderMode != 0) {
					activity.glRender.setEffectMode(0);
					activity.renderMode = 0;
				}
				if (activity.isPaused) {
					activity.resumeFromPause();
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				// explain HDR the first time it is switched on
				if (prefs.getBoolean("preference_first_use_hdr", true)) {
					View view = View.inflate(activity, R.layout.dialog_tip, null);
					TextView titleView = (TextView) view.findViewById(R.id.tip_title);
					TextView messageView = (TextView) view.findViewById(R.id.tip_msg);
					LinearLayout okLayout = (LinearLayout) view.findViewById(R.id.tip_ok);
					titleView.setText(R.string.hdr_dialog_title);
					messageView.setText(R.string.hdr_dialog_message);
					final Dialog dialog = new Dialog(activity);
					dialog.setContentView(view);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					View divider = dialog.findViewById(activity.getResources()
							.getIdentifier("android:id/titleDivider", null, null));
					if (divider != null) {
						divider.setBackgroundColor(0);
					}
					okLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					try {
						dialog.show();
						WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
						attributes.width = Math.round(DensityUtil.dpToPx(activity, 330.0F));
						// -2 is WRAP_CONTENT and 16 is Gravity.CENTER_VERTICAL.
						attributes.height = -2;
						attributes.gravity = 16;
						dialog.setCancelable(true);
						dialog.setCanceledOnTouchOutside(false);
						dialog.getWindow().setAttributes(attributes);
					} catch (Exception e) {
					}
					// The first-use flag is cleared even if showing the dialog threw, so the tip
					// is offered at most once.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("preference_first_use_hdr", false);
					editor.apply();
				}
				activity.settingValues.set(1, "hdr_on");
				activity.settingsAdapter.a_4.a();
				return;
			}
			activity.disableHdr();
			return;
		}
		if (!isCapturing) {
			try {
				ToastUtil.makeText(activity,
						activity.getResources().getString(R.string.not_support_hdr), 0).show();
			} catch (Exception e) {
			}
			if (activity.cameraEngine != null) {
			}
		}
	}

	/**
	 * The pro slot is settingValues index 2. Entering pro mode forces photo mode and removes
	 * stickers and night mode, then marks night and collage as unusable.
	 */
	static void toggleProMode(final CameraPreviewActivity activity) {
		if (activity.settingValues.get(2).equals("pro_off")) {
			activity.closeSettingsPanel();
			if (activity.isVideoMode()) {
				activity.switchToPhotoMode();
			}
			if (activity.isPaused) {
				activity.resumeFromPause();
			}
			if (activity.modeToggleButton.isSelected()) {
				activity.toggleMode();
			}
			if (activity.isStickerActive()) {
				activity.clearSticker();
			}
			if (activity.settingValues.get(12).equals("night_on")) {
				activity.disableNightMode();
			}
			activity.settingValues.set(12, "night_useless");
			activity.settingValues.set(11, "collage_useless");
			activity.settingsAdapter.a_4.a();
			// Filter input stays blocked for 400 ms. The "pro_on" label appears at 300 ms, before
			// filters are re-enabled, because both runnables are posted to the UI thread's decor
			// view.
			activity.isFilterEnabled = false;
			activity.getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.settingValues.set(2, "pro_on");
					activity.settingsAdapter.a_4.a();
				}
			}, 300L);
			activity.getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.isFilterEnabled = true;
				}
			}, 400L);
			return;
		}
		activity.disableProMode();
	}

	static void toggleGrid(CameraPreviewActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		// Only the two known values toggle. Any other stored value is written back unchanged.
		String grid = prefs.getString("preference_grid", "preference_grid_none");
		if (grid.equals("preference_grid_none")) {
			grid = "preference_grid_3x3";
		} else if (grid.equals("preference_grid_3x3")) {
			grid = "preference_grid_none";
		}
		editor.putString("preference_grid", grid);
		editor.apply();
		// drop the "preference_" prefix
		activity.settingValues.set(3, grid.substring(11, grid.length()));
		activity.settingsAdapter.a_4.a();
	}

	static void toggleTouchShot(CameraPreviewActivity activity) {
		if (activity.settingValues.get(4).equals("touch_off")) {
			activity.settingValues.set(4, "touch_on");
		} else {
			activity.settingValues.set(4, "touch_off");
		}
		activity.settingsAdapter.a_4.a();
	}

	static void switchTimer(CameraPreviewActivity activity) {
		FocusRingDrawer.showTimerLabel = true;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		String current = prefs.getString("preference_timer", "0");
		// cycle 0 -> 3 -> 5 -> 10 -> 15 -> 0 seconds
		String next;
		switch (current) {
		case "0":
			next = "3";
			// Cancels any pending hide, so a second tap restarts the full one-second label window.
			activity.dismissHandler.removeMessages(MESSAGE_HIDE);
			break;
		case "3":
			next = "5";
			activity.dismissHandler.removeMessages(MESSAGE_HIDE);
			break;
		case "5":
			next = "10";
			activity.dismissHandler.removeMessages(MESSAGE_HIDE);
			break;
		case "10":
			next = "15";
			activity.dismissHandler.removeMessages(MESSAGE_HIDE);
			break;
		case "15":
			next = "0";
			activity.dismissHandler.removeMessages(MESSAGE_HIDE);
			break;
		// An unrecognised stored value resets to "0" without cancelling an earlier hide message.
		default:
			next = "0";
			break;
		}
		// Switching the timer off while a countdown runs also stops that countdown.
		if (next.equals("0") && activity.isCountingDown()) {
			activity.cancelCountdown();
		}
		editor.putString("preference_timer", next);
		editor.apply();
		// The label takes the form "timer_<n>s", for example "timer_10s".
		activity.settingValues.set(5, "timer_" + next + "s");
		activity.settingsAdapter.a_4.a();
		activity.dismissHandler.sendEmptyMessageDelayed(MESSAGE_HIDE, 1000L);
	}

	static void toggleShutterSound(CameraPreviewActivity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		// Defaults to off. The label shows the new state, which is the opposite of the stored
		// value, and the stored flag is then flipped to match.
		boolean soundOn = prefs.getBoolean("preference_shutter_sound", false);
		if (soundOn) {
			activity.settingValues.set(6, "sound_off");
		} else {
			activity.settingValues.set(6, "sound_on");
		}
		activity.settingsAdapter.a_4.a();
		editor.putBoolean("preference_shutter_sound", !soundOn);
		editor.apply();
	}

	static void toggleVignette(CameraPreviewActivity activity) {
		if (activity.settingValues.get(7).equals("vignette_off")) {
			// Vignette and HDR are mutually exclusive, and toggleHdr clears vignette in the other
			// direction.
			if (activity.isHdrOn()) {
				activity.disableHdr();
			}
			activity.settingValues.set(7, "vignette_on");
			activity.glRender.setVignetteEnabled(true);
			if (activity.vignetteSeekBar != null) {
				activity.vignetteSeekBar.setVisibility(View.VISIBLE);
				// The slider is reset to 5 each time the vignette is turned on.
				activity.vignetteSeekBar.setProgress(5);
			}
			activity.settingsAdapter.a_4.a();
			activity.closeSettingsPanel();
			return;
		}
		activity.disableVignette();
	}
}
