package com.velsarex.camera.main.ui;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.velsarex.camera.main.camera.SizeChooser;
import com.velsarex.camera.main.e.effects.BeautyItem;
import com.velsarex.camera.main.e.effects.EffectItem;
import com.velsarex.camera.main.e.effects.StickerItem;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.ui.adapter.HdrAdapter;
import com.velsarex.camera.main.ui.seekbar.BubbleConfigBuilder;
import com.velsarex.camera.main.ui.seekbar.BubbleSeekBar;
import com.velsarex.camera.main.util.BlurUtil;
import com.velsarex.camera.main.util.CameraUtil;

import de.hdodenhof.circleimageview.CircleImageView;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity
		implements SensorEventListener, View.OnClickListener, EffectFilter.CameraStateListener {
	public static float sharedX;
	public static float sharedY;
	public long lastClickTime;
	public boolean hasGalleryThumbnail;
	public boolean isTimerMode;
	public View contentView;
	SeekBar exposureSeekBar;
	ImageView exposureMinIcon;
	ImageView exposureLessView;
	public HdrAdapter settingsAdapter;
	List<String> settingValues;
	boolean flashDisabled;
	public double lastAzimuth;
	ImageButton flashButton;
	CircleImageView galleryThumbnail;
	ImageButton frontFlashButton;
	int beautyLevel;
	int filterIntensity;
	FrameLayout blurView;
	ImageView blurImageOne;
	ImageView blurImageTwo;
	BubbleSeekBar exposureBubbleSeekBar;
	String currentFilterKey;
	FilterType currentFilterType;
	public FocusController cameraEngine;
	public ImageButton settingsButton;
	ImageButton homepageButton;
	public GLRootView glRootView;
	public PreviewLayoutManager cameraOverlay;
	public FrameLayout previewContainer;
	public CameraUtil cameraHelper2;
	public GLRender glRender;
	FilterType currentFilter = FilterType.NONE;
	EffectItem beautyParams = null;
	StickerItem currentPackage = null;
	BeautyItem currentSticker = null;
	EffectItem activeEffect = null;
	String flashMode2 = "front_flash_off";
	public boolean isCapturing = false;
	public boolean isPaused = false;
	public boolean effectApplied = false;
	long lastFlipTime = 0L;

	final class DelayedMessageTaskClass274 extends TimerTask {
		private DelayedMessageTaskClass274() {
		}

		@Override
		public final void run() {
			// The timer thread only sends message 274, and the handler may already be gone.
			if (CameraPreviewActivity.this.flashHandler != null) {
				CameraPreviewActivity.this.flashHandler.sendEmptyMessage(274);
			}
		}
	}

	final class DelayedMessageTaskClass273 extends TimerTask {
		private DelayedMessageTaskClass273() {
		}

		@Override
		public final void run() {
			// This sends message 273, the same message stopSleepTimer removes.
			if (CameraPreviewActivity.this.hintHandler != null) {
				CameraPreviewActivity.this.hintHandler.sendEmptyMessage(273);
			}
		}
	}

	final class ViewListAdapter extends PagerAdapter {
		private ArrayList<View> views;

		public ViewListAdapter(ArrayList<View> list) {
			views = list;
		}

		/**
		 * Each page is the same View object as its key, so isViewFromObject compares by identity.
		 * A view must not already have a parent when it is added.
		 */
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			return view;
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
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	final class TimedVideoTask extends TimerTask {
		private TimedVideoTask() {
		}

		@Override
		public final void run() {
			// The timer thread only posts. The countdown action and view changes run on the UI
			// thread.
			CameraPreviewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// If hideTimerTask was cleared before this runnable ran, nothing happens.
					// Clearing it first makes the action run at most once.
					if (CameraPreviewActivity.this.hideTimerTask != null) {
						CameraPreviewActivity.clearHintTask(CameraPreviewActivity.this);
						CameraPreviewActivity.this.completeTimedVideo();
						CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	final class HideHintTask extends TimerTask {
		private HideHintTask() {
		}

		@Override
		public final void run() {
			CameraPreviewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (CameraPreviewActivity.this.hideTimerTask != null) {
						CameraPreviewActivity.clearHintTask(CameraPreviewActivity.this);
						CameraPreviewActivity.this.hideHint();
						CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	final class TimedGifTask extends TimerTask {
		private TimedGifTask() {
		}

		@Override
		public final void run() {
			CameraPreviewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (CameraPreviewActivity.this.hideTimerTask != null) {
						CameraPreviewActivity.clearHintTask(CameraPreviewActivity.this);
						CameraPreviewActivity.this.completeTimedGif();
						CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	final class TimedShotTask extends TimerTask {
		private TimedShotTask() {
		}

		@Override
		public final void run() {
			CameraPreviewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (CameraPreviewActivity.this.hideTimerTask != null) {
						CameraPreviewActivity.clearHintTask(CameraPreviewActivity.this);
						CameraPreviewActivity.this.completeTimedShot();
						CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	final class TimedBurstTask extends TimerTask {
		private TimedBurstTask() {
		}

		@Override
		public final void run() {
			CameraPreviewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (CameraPreviewActivity.this.hideTimerTask != null) {
						CameraPreviewActivity.clearHintTask(CameraPreviewActivity.this);
						CameraPreviewActivity.this.completeTimedBurst();
						CameraPreviewActivity.this.countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	// Re-applies the remembered filter, effect and beauty settings to the renderer.
	static void restoreEffects(CameraPreviewActivity activity) {
		TextView view = (TextView) activity.findViewById(com.velsarex.camera.R.id.show_message);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		// The key-based filter is used only when both the key and the type are known. Otherwise
		// the plain filter type applies.
		if (activity.currentFilterKey != null && activity.currentFilterType != null) {
			activity.glRender.setFilter(activity.currentFilterKey, activity.currentFilterType);
		} else {
			activity.glRender.setFilter(activity.currentFilter);
		}
		// Precedence is activeEffect, then beautyParams, then currentPackage, then currentSticker.
		// effectApplied records whether any of them was applied.
		if (activity.beautyParams != null) {
			if (activity.activeEffect != null) {
				activity.applyEffect(activity.activeEffect);
				activity.effectApplied = true;
			} else {
				activity.applyEffect(activity.beautyParams);
				activity.effectApplied = true;
			}
		} else if (activity.currentPackage != null) {
			activity.applyEffect(activity.currentPackage);
			activity.effectApplied = true;
		} else if (activity.currentSticker != null) {
			activity.applyEffect(activity.currentSticker);
			activity.effectApplied = true;
		} else {
			activity.effectApplied = false;
		}
		// A zero level or intensity is skipped, so the renderer keeps its current value.
		if (activity.beautyLevel != 0) {
			activity.glRender.setBeautyLevel(activity, activity.beautyLevel);
		}
		if (activity.filterIntensity != 0) {
			activity.glRender.setFilterIntensity(activity.filterIntensity);
		}
	}

	// Shows the frame and a blurred, flipped copy of it and rotates between them.
	static void playFlipBlurAnimation(CameraPreviewActivity activity, Bitmap bitmap, float rotation) {
		Matrix matrix = new Matrix();
		// This shrinks the frame to a tenth in each direction, so 1080x1920 becomes 108x192, which
		// keeps the blur cheap. The negative y factor also mirrors the copy upside down.
		matrix.postScale(0.1F, -0.1F);
		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		Bitmap blurredBitmap = BlurUtil.blur(CameraApplication.getInstance(), scaledBitmap, 5, 0.5F);
		activity.blurImageOne.setImageBitmap(bitmap);
		activity.blurImageTwo.setImageBitmap(blurredBitmap);
		// setCameraDistance takes pixels, so scaling by density keeps the 3D perspective the same
		// on every screen. At density 3 this gives 30000.
		float cameraDistance = activity.getResources().getDisplayMetrics().density * 10000.0F;
		activity.blurView.setCameraDistance(cameraDistance);
		FlipAnimator.Builder builder = new FlipAnimator.Builder(activity.blurView);
		builder.frontViewId = com.velsarex.camera.R.id.blur_image1;
		builder.backViewId = com.velsarex.camera.R.id.blur_image2;
		builder.direction = 1;
		// rotationCount is set next, so a distance must not already be set (-1 means unset).
		if (builder.rotationDistance != -1.0F) {
			throw new IllegalArgumentException("You cannot specify both distance and count for rotation limitation.");
		}
		builder.rotationCount = 1.0F;
		// direction was set to 1 just above, so this check only guards that value against
		// FlipAnimator's own rule.
		if (builder.direction == -1 || !FlipAnimator.isValidDirection(builder.direction)) {
			throw new IllegalArgumentException("You must specify a direction!");
		}
		FlipAnimator animator = new FlipAnimator(builder);
		animator.autoRotate = false;
		// Only the very first flip starts from the back face. lastFlipTime is stamped here and
		// nowhere else in this class.
		if (activity.lastFlipTime == 0L) {
			animator.rotate(180.0F, 0);
		}
		// Zero-duration rotations jump straight to the start angle, and only the last call
		// animates, over 500 ms.
		animator.rotate(0.0F, 0);
		activity.lastFlipTime = System.currentTimeMillis();
		animator.rotate(rotation, 500);
	}

	// Stores a 4:3 picture size for the current camera unless 4:3 is already chosen.
	static void switchToFourByThreeResolution(CameraPreviewActivity activity) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		String key;
		if (activity.glRender.isFrontCamera) {
			key = "front_camera_resolution";
		} else {
			key = "rear_camera_resolution";
		}
		String resolution = defaultSharedPreferences.getString(key, " ");
		// A stored " " means no size was ever saved and counts as full screen. Otherwise the
		// stored value has the "width height" form written below, e.g. "1600 1200".
		if (!(resolution.equals(" ") ? "fs" : getAspectRatio(resolution)).equals("4x3")) {
			List<Camera.Size> supportedSizes = activity.cameraEngine.supportedSizes;
			if (supportedSizes != null) {
				List<Camera.Size> list = new ArrayList<>();
				for (Camera.Size size : supportedSizes) {
					double width = size.width;
					double height = size.height;
					// The division is done in doubles because integer division would give 4 / 3 =
					// 1. A ratio within 0.05 of 4:3 passes, so 1600x1200 (1.333) is kept and
					// 1920x1080 (1.778) is dropped.
					if (Math.abs(width / height - 1.3333333333333333) < 0.05) {
						list.add(size);
					}
				}
				// An empty candidate list or a missing session leaves the saved size unchanged.
				if (list.size() != 0 && activity.cameraEngine.session != null) {
					Camera.Size size = SizeChooser.chooseBest(list);
					if (size != null) {
						editor.putString(key, size.width + " " + size.height);
						editor.apply();
					}
				}
				activity.cameraEngine.session.restart();
			}
		}
	}

	// Shows the rear or the front flash button depending on the active camera.
	static void updateFlashButtons(CameraPreviewActivity activity) {
		// A null renderer is handled like the front camera.
		if (activity.glRender != null && !activity.glRender.isFrontCamera) {
			if (activity.flashButton != null) {
				activity.flashButton.setClickable(true);
				activity.flashButton.setVisibility(View.VISIBLE);
			}
			if (activity.frontFlashButton != null) {
				activity.frontFlashButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if (activity.flashButton != null) {
				activity.flashButton.setClickable(false);
				activity.flashButton.setVisibility(View.INVISIBLE);
			}
			if (activity.frontFlashButton != null) {
				activity.frontFlashButton.setSelected(false);
				activity.frontFlashButton.setVisibility(View.VISIBLE);
				// The front flash cannot be used in video mode, so it is shown as unusable and not
				// clickable.
				if (activity.isVideoMode()) {
					activity.frontFlashButton.setClickable(false);
					activity.frontFlashButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_useless);
				} else {
					activity.frontFlashButton.setClickable(true);
					activity.frontFlashButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_off);
					activity.flashMode2 = "front_flash_off";
				}
			}
		}
		// The saved flash state is restored only when flash is not disabled.
		if (activity.flashDisabled) {
			if (activity.flashButton != null) {
				activity.flashButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_useless);
				activity.flashButton.setClickable(false);
				return;
			}
		} else {
			activity.restoreFlashState();
		}
	}

	// Configures the exposure seek bar from the camera's exposure compensation range.
	static void setupExposureSeekBar(CameraPreviewActivity activity) {
		int minIndex = activity.cameraEngine.minExposure;
		int maxIndex = activity.cameraEngine.maxExposure;
		// Bar values are exposure index times step. For example, indexes -12..12 with step 1/6
		// give -2.0..2.0 and 24 sections.
		float minValue = minIndex * activity.cameraEngine.exposureStep;
		float maxValue = maxIndex * activity.cameraEngine.exposureStep;
		int sectionCount = maxIndex - minIndex;
		BubbleConfigBuilder configBuilder = activity.exposureBubbleSeekBar.getConfigBuilder();
		configBuilder.min = minValue;
		configBuilder.progress = minValue;
		configBuilder.max = maxValue;
		// This overrides the progress set above, so the bar starts at zero compensation. Zero lies
		// inside min..max only when minIndex <= 0 <= maxIndex.
		configBuilder.progress = 0.0F;
		configBuilder.floatType = true;
		configBuilder.sectionCount = sectionCount;
		configBuilder.showSectionText = true;
		configBuilder.sectionTextPosition = 2;
		configBuilder.autoAdjustSectionMark = true;
		BubbleSeekBar bar = configBuilder.bubbleSeekBar;
		bar.min = configBuilder.min;
		bar.max = configBuilder.max;
		bar.progress = configBuilder.progress;
		bar.isFloatType = configBuilder.floatType;
		bar.trackSize = configBuilder.trackSize;
		bar.secondTrackSize = configBuilder.secondTrackSize;
		bar.thumbRadius = configBuilder.thumbRadius;
		bar.thumbRadiusOnDragging = configBuilder.thumbRadiusOnDragging;
		bar.trackColor = configBuilder.trackColor;
		bar.secondTrackColor = configBuilder.secondTrackColor;
		bar.thumbColor = configBuilder.thumbColor;
		bar.sectionCount = configBuilder.sectionCount;
		bar.isShowSectionMark = configBuilder.showSectionMark;
		bar.isAutoAdjustSectionMark = configBuilder.autoAdjustSectionMark;
		bar.isShowSectionText = configBuilder.showSectionText;
		bar.sectionTextSize = configBuilder.sectionTextSize;
		bar.sectionTextColor = configBuilder.sectionTextColor;
		bar.sectionTextPosition = configBuilder.sectionTextPosition;
		bar.sectionTextInterval = configBuilder.sectionTextInterval;
		bar.isShowThumbText = configBuilder.showThumbText;
		bar.thumbTextSize = configBuilder.thumbTextSize;
		bar.thumbTextColor = configBuilder.thumbTextColor;
		bar.isShowProgressInFloat = configBuilder.showProgressInFloat;
		// A negative builder duration falls back to 200 ms.
		if (configBuilder.animDuration < 0L) {
			bar.animDuration = 200L;
		} else {
			bar.animDuration = configBuilder.animDuration;
		}
		bar.isTouchToSeek = configBuilder.touchToSeek;
		bar.isSeekStepSection = configBuilder.seekStepSection;
		bar.isSeekBySection = configBuilder.seekBySection;
		bar.bubbleColor = configBuilder.bubbleColor;
		bar.bubbleTextSize = configBuilder.bubbleTextSize;
		bar.bubbleTextColor = configBuilder.bubbleTextColor;
		bar.isAlwaysShowBubble = configBuilder.alwaysShowBubble;
		bar.alwaysShowBubbleDelay = configBuilder.alwaysShowBubbleDelay;
		bar.isHideBubble = configBuilder.hideBubble;
		bar.isRtl = configBuilder.rtl;
		// This must run after every field above is copied, and before the bubble radius is
		// measured.
		bar.initConfigByPriority();
		bar.calculateRadiusOfBubble();
		// An existing listener is told the new progress at once, so it sees the reset to zero.
		if (bar.progressListener != null) {
			BubbleSeekBar.OnProgressChangedListener listener = bar.progressListener;
			bar.getProgress();
			listener.onProgressChanged(bar.getProgressFloat());
			bar.getProgress();
			bar.getProgressFloat();
		}
		bar.configBuilder = null;
		bar.requestLayout();
		// The text provider and the listener both get sectionCount and minIndex so they can map a
		// section position back to an exposure index.
		activity.exposureBubbleSeekBar.setCustomSectionTextArray(
				new ExposureLabelProvider(activity, sectionCount, minIndex));
		activity.exposureBubbleSeekBar.setOnProgressChangedListener(
				new ExposureProgressListener(activity, sectionCount, minIndex));
	}

	static void scheduleCameraModeText(CameraPreviewActivity activity) {
		TextView view = (TextView) activity.findViewById(com.velsarex.camera.R.id.tv_camera_mode);
		// The mode text update runs 500 ms after this call, on the view's own queue.
		view.postDelayed(new CameraModeTextRunnable(activity, view), 500L);
	}

	// Updates the ratio button icon and tells listeners which ratio is active.
	static void updateRatioButton(CameraPreviewActivity activity) {
		String resolution = PreferenceManager.getDefaultSharedPreferences(activity)
				.getString(activity.glRender.isFrontCamera ? "front_camera_resolution" : "rear_camera_resolution", " ");
		String ratio;
		if (resolution.equals(" ")) {
			ratio = "fs";
		} else {
			ratio = getAspectRatio(resolution);
		}
		switch (ratio) {
			case "fs":
				{
					activity.ratioButton.setImageResource(com.velsarex.camera.R.drawable.ic_ratio_fs);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_fs_btn_state"));
					return;
				}
			case "4x3":
				{
					activity.ratioButton.setImageResource(com.velsarex.camera.R.drawable.ic_ratio_4x3);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_4x3_btn_state"));
					return;
				}
			case "1x1":
				{
					activity.ratioButton.setImageResource(com.velsarex.camera.R.drawable.ic_ratio_1x1);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_1x1_btn_state"));
					return;
				}
			// Any ratio other than fs, 4x3 or 1x1 is shown and broadcast as full screen.
			default:
				{
					activity.ratioButton.setImageResource(com.velsarex.camera.R.drawable.ic_ratio_fs);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_fs_btn_state"));
					return;
				}
		}
	}

	// Restores the saved front flash mode and the saved exposure of the active camera.
	static void restoreFlashAndExposure(CameraPreviewActivity activity) {
		if (activity.glRender != null) {
			if (activity.glRender.isFrontCamera) {
				// The exposure is read here but applied only in the LED branch. The plain on and
				// off modes return without touching exposure, and an unknown mode changes no icon.
				int exposure = PreferenceManager.getDefaultSharedPreferences(activity).getInt("front_camera_exposure", 0);
				activity.flashMode2 = PreferenceManager.getDefaultSharedPreferences(activity)
						.getString("preference_front_flash", "front_flash_off");
				if (activity.flashMode2.equals("front_flash_off")) {
					CameraApplication.frontFlashOn = false;
					activity.frontFlashButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_off);
					return;
				}
				if (activity.flashMode2.equals("front_flash_on")) {
					CameraApplication.frontFlashOn = true;
					activity.frontFlashButton.setImageResource(com.velsarex.camera.R.drawable.ic_flash_on);
					return;
				}
				if (activity.flashMode2.equals("front_led_on")) {
					CameraApplication.frontFlashOn = false;
					activity.frontFlashButton.setImageResource(com.velsarex.camera.R.drawable.ic_led_on);
					// The delay lets the camera settle before the saved front exposure is applied.
					activity.getWindow().getDecorView()
							.postDelayed(new FrontExposureRunnable(activity, exposure), 200L);
				}
				return;
			}
			int exposure = PreferenceManager.getDefaultSharedPreferences(activity).getInt("rear_camera_exposure", 0);
			// The rear camera always gets its saved exposure, 200 ms after this call.
			activity.getWindow().getDecorView().postDelayed(new RearExposureRunnable(activity, exposure), 200L);
		}
	}

	// Shows the zoom lens controls that match the active camera.
	static void updateZoomLensViews(CameraPreviewActivity activity) {
		if (!activity.isVideoMode() && !activity.isPaused) {
			if (activity.modeSwitchLayout != null && !activity.isPaused) {
				activity.modeSwitchLayout.setVisibility(View.VISIBLE);
			}
		} else if (activity.modeSwitchLayout != null) {
			activity.modeSwitchLayout.setVisibility(View.INVISIBLE);
		}
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_photo_zoom_lens", true)) {
			if (activity.glRender.isFrontCamera) {
				if (activity.rearZoomLensLayout != null) {
					activity.rearZoomLensLayout.setVisibility(View.GONE);
				}
				if (activity.frontZoomLensLayout != null) {
					activity.frontZoomLensLayout.setVisibility(View.VISIBLE);
					return;
				}
			} else {
				if (activity.rearZoomLensLayout != null) {
					activity.rearZoomLensLayout.setVisibility(View.VISIBLE);
				}
				if (activity.frontZoomLensLayout != null) {
					activity.frontZoomLensLayout.setVisibility(View.GONE);
					return;
				}
			}
		} else {
			if (activity.rearZoomLensLayout != null) {
				activity.rearZoomLensLayout.setVisibility(View.GONE);
			}
			if (activity.frontZoomLensLayout != null) {
				activity.frontZoomLensLayout.setVisibility(View.GONE);
			}
		}
	}

	static void stopSleepTimer(CameraPreviewActivity activity) {
		// Nothing is stopped when sleep mode is off, even if a timer exists.
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_sleep_mode", false)) {
			if (activity.sleepTimer != null) {
				activity.sleepTimer.cancel();
				activity.sleepTimer = null;
			}
			// Already queued 273 messages are removed so no check fires after the timer stops.
			if (activity.hintHandler != null) {
				activity.hintHandler.removeMessages(273);
			}
			activity.lastTouchTime = System.currentTimeMillis();
		}
	}

	static void restoreFlashModeDelayed(CameraPreviewActivity activity) {
		try {
			// Any exception from the check is ignored, and the flash restore is then skipped.
			if (activity.cameraEngine != null && activity.cameraEngine.supportsFlashMode(activity.flashMode)) {
				// The saved flash mode is applied 700 ms later.
				activity.getWindow().getDecorView().postDelayed(new FlashModeRestoreRunnable(activity), 700L);
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	// Copies grid, timer and shutter sound preferences into the settings list.
	static void refreshSettingValues(CameraPreviewActivity activity) {
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String grid = defaultSharedPreferences.getString("preference_grid", "preference_grid_none");
		String timer = defaultSharedPreferences.getString("preference_timer", "0");
		String sound = defaultSharedPreferences.getBoolean("preference_shutter_sound", false) ? "sound_on" : "sound_off";
		// Every stored grid value must be at least 11 characters long, or substring throws. The
		// default "preference_grid_none" becomes "grid_none". settingValues needs at least seven
		// entries for indexes 3, 5 and 6.
		activity.settingValues.set(3, grid.substring(11, grid.length()));
		// A timer value of "0" becomes "timer_0s".
		activity.settingValues.set(5, "timer_" + timer + "s");
		activity.settingValues.set(6, sound);
		activity.settingsAdapter.notifyDataSetChanged();
	}

	// Polls every 30 s while sleep mode is enabled.
	static void startSleepTimer(CameraPreviewActivity activity) {
		if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_sleep_mode", false)) {
			if (activity.sleepTimer == null) {
				activity.sleepTimer = new Timer();
			}
			// A cancelled TimerTask cannot be scheduled again, so a fresh task replaces the old
			// one. This keeps only one periodic check running on the reused Timer.
			if (activity.sleepCheckTask != null) {
				activity.sleepCheckTask.cancel();
			}
			if (activity.sleepTimer != null) {
				activity.sleepCheckTask = activity.new DelayedMessageTaskClass273();
				// The first check runs after 1 s, then every 30 s.
				activity.sleepTimer.schedule(activity.sleepCheckTask, 1000L, 30000L);
			}
			// Starting the timer counts as a touch, so the idle time is measured from now.
			activity.lastTouchTime = System.currentTimeMillis();
		}
	}

	static void resetGalleryThumbnail(CameraPreviewActivity activity) {
		CircleImageView view = (CircleImageView) activity.findViewById(com.velsarex.camera.R.id.civ_gallery);
		// The padding is read before the image is swapped and set back afterwards, so the
		// placeholder keeps the same inset.
		int paddingBottom = view.getPaddingBottom();
		int paddingTop = view.getPaddingTop();
		int paddingRight = view.getPaddingRight();
		int paddingLeft = view.getPaddingLeft();
		view.setImageBitmap(null);
		view.setImageResource(com.velsarex.camera.R.drawable.ic_gallery_none);
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		activity.hasGalleryThumbnail = false;
	}

	static void cancelAnimators(CameraPreviewActivity activity) {
		// Each animator is cancelled and cleared, so calling this again does nothing.
		if (activity.showAnimator != null) {
			activity.showAnimator.cancel();
			activity.showAnimator = null;
		}
		if (activity.switchAnimator != null) {
			activity.switchAnimator.cancel();
			activity.switchAnimator = null;
		}
		if (activity.hideAnimator != null) {
			activity.hideAnimator.cancel();
			activity.hideAnimator = null;
		}
	}

	// Rounds half up to one decimal place.
	static float roundToOneDecimal(float value) {
		// The scale is one decimal place and the rounding mode 4 is ROUND_HALF_UP, so ties round
		// away from zero: 1.25 gives 1.3 and -1.25 gives -1.3. The float is widened to double
		// first, so a value such as 0.15f, stored just above 0.15, also rounds up to 0.2.
		return BigDecimal.valueOf(value).setScale(1, 4).floatValue();
	}
}
