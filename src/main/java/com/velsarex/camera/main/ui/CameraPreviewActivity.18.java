package com.velsarex.camera.main.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.base.common.toast.ToastUtil;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageStore;
import com.velsarex.camera.R;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.effect.render.source.RenderSource;
import com.velsarex.camera.main.effect.resource.ResourcePaths;
import com.velsarex.camera.main.e.effects.EffectItem;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.ui.beauty.BeautyPanel;
import com.velsarex.camera.main.util.CheckUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener, View.OnClickListener, EffectFilter.Listener {
	public static CameraPreviewActivity instance;
	public static float previewScale;
	/**
	 * Gates the video size option and icon updates until the camera has been set up.
	 */
	static boolean cameraReady;
	public static boolean autoFocus = true;
	/**
	 * Counts visits to the production viewer and is stored under
	 * "enter_production_activity_count".
	 */
	static int productionEnterCount;

	public ImageButton moreButton;
	public ImageButton shutterButton;
	public ImageButton videoSizeButton;
	CircleImageView avatarImage;
	protected EffectFilter currentEffect;
	protected RenderSource renderSource;

	public GLRootView glRootView;
	public GLRender glRender;

	List<String> settingValues;
	String currentMode;
	ArrayList<String> galleryPaths;

	public boolean isPaused = false;
	public boolean recording = false;

	int filterLevel = 1;
	public double lastAzimuth;
	public boolean captureInProgress;

	ImageButton stickerButton;

	LinearLayout quickSettingsLayout;
	ScrollView settingsScroll;
	ImageButton exposureButton;

	ImageView uhdSizeIcon;
	TextView uhdSizeText;
	ImageView fhdSizeIcon;
	TextView fhdSizeText;
	ImageView squareSizeIcon;
	TextView squareSizeText;
	ImageView hdSizeIcon;
	TextView hdSizeText;
	ImageView vgaSizeIcon;
	TextView vgaSizeText;
	LinearLayout uhdSizeLayout;
	LinearLayout squareSizeLayout;

	FilterType currentFilter = FilterType.NONE;
	TimerTask recordTimerTask;

	BeautyPanel beautyPanel;

	/**
	 * This runs on the timer thread, so it only posts message 274. The handler may be gone after
	 * teardown, which is why it is checked first.
	 */
	final class DelayedMessage274Task extends TimerTask {
		private DelayedMessage274Task() {
		}

		/* synthetic */ DelayedMessage274Task(byte b) {
			this();
		}

		@Override
		public final void run() {
			if (CameraPreviewActivity.this.uiHandler != null) {
				CameraPreviewActivity.this.uiHandler.sendEmptyMessage(274);
			}
		}
	}

	final class HideHintTask extends TimerTask {
		private HideHintTask() {
		}

		/* synthetic */ HideHintTask(byte b) {
			this();
		}

		@Override
		public final void run() {
			// Views may be touched only on the UI thread, so the hiding is posted there.
			runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// If the hint timer was cleared before this ran, the hint is left as it is.
					if (CameraPreviewActivity.this.hintTimerTask != null) {
						CameraPreviewActivity.clearHintTimer(CameraPreviewActivity.this);
						CameraPreviewActivity.this.updateHintState();
						CameraPreviewActivity.this.hintText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	/**
	 * ViewList适配器
	 */
	final class ViewListPagerAdapter extends PagerAdapter {
		/**
		 * Each page is the view itself, so isViewFromObject compares by identity. The list must
		 * not change without notifying the adapter.
		 */
		private ArrayList<View> views;

		/**
		 * 构造方法
		 *
		 * @param views
		 */
		public ViewListPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		/**
		 * 将当前视图添加達ViewGroup容器中并返回当前视图以显示
		 */
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// position comes from the pager and stays between 0 and getCount() - 1.
			View view = views.get(position);
			container.addView(view);
			return view;
		}

		/**
		 * 移除一个给定位置的页面 由于上面的instantiateItem 需要重写的同时这里也要重写
		 */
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

	// Shows the 4K and square 1440 size options only where the device supports them
	static void updateVideoSizeOptionVisibility(CameraPreviewActivity activity) {
		// Before the camera is ready the layouts keep their current visibility.
		if (cameraReady) {
			// The front camera never shows the 4K row. Only the square row depends on the device
			// flag.
			if (activity.glRender.isFrontCamera) {
				activity.uhdSizeLayout.setVisibility(View.GONE);
				if (PreferenceManager.getDefaultSharedPreferences(activity)
						.getBoolean("is_support_preview_square_1440", false)) {
					activity.squareSizeLayout.setVisibility(View.VISIBLE);
					return;
				}
				activity.squareSizeLayout.setVisibility(View.GONE);
				return;
			}
			if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_support_4k_record", false)) {
				activity.uhdSizeLayout.setVisibility(View.VISIBLE);
			} else {
				activity.uhdSizeLayout.setVisibility(View.GONE);
			}
			if (PreferenceManager.getDefaultSharedPreferences(activity)
					.getBoolean("is_support_preview_square_1440", false)) {
				activity.squareSizeLayout.setVisibility(View.VISIBLE);
				return;
			}
			activity.squareSizeLayout.setVisibility(View.GONE);
		}
	}

	static void showMorePanel(CameraPreviewActivity activity) {
		// Other panels are closed first so only the more panel is open.
		activity.closePanels();
		// Quick settings are hidden while an overlay is active, or when setting 12 holds
		// "night_on".
		if (activity.shouldHideQuickSettings() || activity.hasOverlayActive()
				|| activity.settingValues.get(12).equals("night_on")) {
			activity.quickSettingsLayout.setVisibility(View.GONE);
		}
		// A paused preview is resumed so the panel opens over a live preview.
		if (activity.isPaused) {
			activity.resumePreview();
		}
		((FrameLayout) activity.findViewById(R.id.rl_more)).setVisibility(View.VISIBLE);
		activity.moreButton.setSelected(true);
		activity.moreButton.setImageResource(R.drawable.ic_more_slt);
	}

	// Highlights the video size stored for the current camera; the default depends on the device memory
	static void updateVideoSizeIcons(CameraPreviewActivity activity) {
		// Nothing is updated until the camera is ready, because glRender.isFrontCamera picks the
		// preference key.
		if (cameraReady) {
			if (activity.glRender.isFrontCamera) {
				String videoSize;
				// With 1024 MB or less the stored front size defaults to VGA, and above that to
				// HD.
				if (CameraApplication.getTotalMemoryMb() <= 1024L) {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("front_camera_video_size", "video_size_vga");
				} else {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("front_camera_video_size", "video_size_hd");
				}
				// A null size falls through to the VGA highlight. A value that matches none of the
				// names returns and leaves every icon unchanged.
				if (videoSize != null) {
					if (videoSize.equals("video_size_fhd")) {
						// Only one size is highlighted at a time: it gets the _sel icon and yellow
						// text, and all the others go back to white.
						activity.videoSizeButton.setImageResource(R.drawable.ic_video_fhd);
						activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
						activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
						activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
						activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
						activity.fhdSizeText.setTextColor(Color.YELLOW);
						activity.squareSizeText.setTextColor(Color.WHITE);
						activity.hdSizeText.setTextColor(Color.WHITE);
						activity.vgaSizeText.setTextColor(Color.WHITE);
						return;
					}
					if (videoSize.equals("video_size_1_1")) {
						activity.videoSizeButton.setImageResource(R.drawable.ic_video_1_1);
						activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
						activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
						activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
						activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
						activity.fhdSizeText.setTextColor(Color.WHITE);
						activity.squareSizeText.setTextColor(Color.YELLOW);
						activity.hdSizeText.setTextColor(Color.WHITE);
						activity.vgaSizeText.setTextColor(Color.WHITE);
						return;
					}
					if (videoSize.equals("video_size_hd")) {
						activity.videoSizeButton.setImageResource(R.drawable.ic_video_hd);
						activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
						activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
						activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
						activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
						activity.fhdSizeText.setTextColor(Color.WHITE);
						activity.squareSizeText.setTextColor(Color.WHITE);
						activity.hdSizeText.setTextColor(Color.YELLOW);
						activity.vgaSizeText.setTextColor(Color.WHITE);
						return;
					}
					if (!videoSize.equals("video_size_vga")) {
						return;
					}
				}
				// The front camera has no UHD entry, so the UHD icon and text are left as they
				// are. updateVideoSizeOptionVisibility keeps that row hidden for the front camera.
				activity.videoSizeButton.setImageResource(R.drawable.ic_video_vga);
				activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
				activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
				activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
				activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
				activity.fhdSizeText.setTextColor(Color.WHITE);
				activity.squareSizeText.setTextColor(Color.WHITE);
				activity.hdSizeText.setTextColor(Color.WHITE);
				activity.vgaSizeText.setTextColor(Color.YELLOW);
				return;
			}
			String videoSize;
			// Rear defaults by memory: 1024 MB or less gives VGA, up to 2048 MB gives HD, and more
			// gives FHD.
			if (CameraApplication.getTotalMemoryMb() <= 1024L) {
				videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
						.getString("rear_camera_video_size", "video_size_vga");
			} else if (CameraApplication.getTotalMemoryMb() > 1024L && CameraApplication.getTotalMemoryMb() <= 2048L) {
				videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
						.getString("rear_camera_video_size", "video_size_hd");
			} else {
				videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
						.getString("rear_camera_video_size", "video_size_fhd");
			}
			if (videoSize != null) {
				if (videoSize.equals("video_size_uhd")) {
					activity.videoSizeButton.setImageResource(R.drawable.ic_video_uhd);
					activity.uhdSizeIcon.setImageResource(R.drawable.ic_video_item_uhd_sel);
					activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
					activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
					activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
					activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
					activity.uhdSizeText.setTextColor(Color.YELLOW);
					activity.fhdSizeText.setTextColor(Color.WHITE);
					activity.squareSizeText.setTextColor(Color.WHITE);
					activity.hdSizeText.setTextColor(Color.WHITE);
					activity.vgaSizeText.setTextColor(Color.WHITE);
					return;
				}
				if (videoSize.equals("video_size_fhd")) {
					activity.videoSizeButton.setImageResource(R.drawable.ic_video_fhd);
					activity.uhdSizeIcon.setImageResource(R.drawable.ic_video_item_uhd);
					activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd_sel);
					activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
					activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
					activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
					activity.uhdSizeText.setTextColor(Color.WHITE);
					activity.fhdSizeText.setTextColor(Color.YELLOW);
					activity.squareSizeText.setTextColor(Color.WHITE);
					activity.hdSizeText.setTextColor(Color.WHITE);
					activity.vgaSizeText.setTextColor(Color.WHITE);
					return;
				}
				if (videoSize.equals("video_size_1_1")) {
					activity.videoSizeButton.setImageResource(R.drawable.ic_video_1_1);
					activity.uhdSizeIcon.setImageResource(R.drawable.ic_video_item_uhd);
					activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
					activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1_sel);
					activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
					activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
					activity.uhdSizeText.setTextColor(Color.WHITE);
					activity.fhdSizeText.setTextColor(Color.WHITE);
					activity.squareSizeText.setTextColor(Color.YELLOW);
					activity.hdSizeText.setTextColor(Color.WHITE);
					activity.vgaSizeText.setTextColor(Color.WHITE);
					return;
				}
				if (videoSize.equals("video_size_hd")) {
					activity.videoSizeButton.setImageResource(R.drawable.ic_video_hd);
					activity.uhdSizeIcon.setImageResource(R.drawable.ic_video_item_uhd);
					activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
					activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
					activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd_sel);
					activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga);
					activity.uhdSizeText.setTextColor(Color.WHITE);
					activity.fhdSizeText.setTextColor(Color.WHITE);
					activity.squareSizeText.setTextColor(Color.WHITE);
					activity.hdSizeText.setTextColor(Color.YELLOW);
					activity.vgaSizeText.setTextColor(Color.WHITE);
					return;
				}
				if (!videoSize.equals("video_size_vga")) {
					return;
				}
			}
			activity.videoSizeButton.setImageResource(R.drawable.ic_video_vga);
			activity.uhdSizeIcon.setImageResource(R.drawable.ic_video_item_uhd);
			activity.fhdSizeIcon.setImageResource(R.drawable.ic_video_item_fhd);
			activity.squareSizeIcon.setImageResource(R.drawable.ic_video_item_1_1);
			activity.hdSizeIcon.setImageResource(R.drawable.ic_video_item_hd);
			activity.vgaSizeIcon.setImageResource(R.drawable.ic_video_item_vga_sel);
			activity.uhdSizeText.setTextColor(Color.WHITE);
			activity.fhdSizeText.setTextColor(Color.WHITE);
			activity.squareSizeText.setTextColor(Color.WHITE);
			activity.hdSizeText.setTextColor(Color.WHITE);
			activity.vgaSizeText.setTextColor(Color.YELLOW);
		}
	}

	// True when the aspect of the picture resolution differs from the aspect of the selected video size
	static boolean isVideoAspectMismatch(CameraPreviewActivity activity) {
		if (activity.glRender != null) {
			boolean isFront = activity.glRender.isFrontCamera;
			// The start values matter: the "video_size_fhd" branch changes only the height and
			// keeps width 1920, and the "video_size_hd" branch changes only the width and keeps
			// height 720.
			int height = 720;
			int width = 1920;
			if (isFront) {
				String resolution = PreferenceManager.getDefaultSharedPreferences(activity)
						.getString("front_camera_resolution", " ");
				// A stored value of " " is the preference default, meaning nothing has been
				// chosen, and it is read as "fs".
				String aspect = resolution.equals(" ") ? "fs" : getAspectName(resolution);
				String videoSize;
				// These memory tiers and default sizes must stay the same as in
				// updateVideoSizeIcons, or the highlighted size and this check will disagree.
				if (CameraApplication.getTotalMemoryMb() <= 1024L) {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("front_camera_video_size", "video_size_vga");
				} else {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("front_camera_video_size", "video_size_hd");
				}
				if (videoSize != null) {
					if (videoSize.equals("video_size_fhd")) {
						height = 1080;
					} else if (videoSize.equals("video_size_1_1")) {
						height = 1440;
						width = 1440;
					} else if (videoSize.equals("video_size_hd")) {
						width = 1280;
					} else if (!videoSize.equals("video_size_vga")) {
						// An unrecognised size gives 0/0, which is NaN. Neither tolerance test
						// passes, so that size counts as "fs".
						height = 0;
						width = 0;
					} else {
						height = 480;
						width = 640;
					}
				} else {
					height = 480;
					width = 640;
				}
				double widthValue = width;
				double heightValue = height;
				double ratio = widthValue / heightValue;
				// The tolerance 0.05 sorts each size into an aspect. 640x480 gives 1.333 and
				// counts as "4x3", 1440x1440 gives 1.0 and counts as "1x1", and 1280x720,
				// 1920x1080 and 3840x2160 all give about 1.778 and count as "fs".
				// 1.3333333730697632 is 4/3 as a float.
				if (!aspect.equals(Math.abs(ratio - 1.0) < 0.05 ? "1x1"
						: Math.abs(ratio - 1.3333333730697632) < 0.05 ? "4x3" : "fs")) {
					return true;
				}
			} else {
				// The rear camera adds "video_size_uhd", 3840x2160, which the front camera never
				// offers.
				String resolution = PreferenceManager.getDefaultSharedPreferences(activity)
						.getString("rear_camera_resolution", " ");
				String aspect = resolution.equals(" ") ? "fs" : getAspectName(resolution);
				String videoSize;
				if (CameraApplication.getTotalMemoryMb() <= 1024L) {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("rear_camera_video_size", "video_size_vga");
				} else if (CameraApplication.getTotalMemoryMb() > 1024L && CameraApplication.getTotalMemoryMb() <= 2048L) {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("rear_camera_video_size", "video_size_hd");
				} else {
					videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
							.getString("rear_camera_video_size", "video_size_fhd");
				}
				int rearHeight;
				int rearWidth;
				if (videoSize != null) {
					if (videoSize.equals("video_size_uhd")) {
						rearHeight = 2160;
						rearWidth = 3840;
					} else if (videoSize.equals("video_size_fhd")) {
						rearHeight = 1080;
						rearWidth = 1920;
					} else if (videoSize.equals("video_size_1_1")) {
						rearHeight = 1440;
						rearWidth = 1440;
					} else if (videoSize.equals("video_size_hd")) {
						rearHeight = 720;
						rearWidth = 1280;
					} else if (!videoSize.equals("video_size_vga")) {
						rearHeight = 0;
						rearWidth = 0;
					} else {
						rearHeight = 480;
						rearWidth = 640;
					}
				} else {
					rearHeight = 480;
					rearWidth = 640;
				}
				double widthValue = rearWidth;
				double heightValue = rearHeight;
				double ratio = widthValue / heightValue;
				if (!aspect.equals(Math.abs(ratio - 1.0) < 0.05 ? "1x1"
						: Math.abs(ratio - 1.3333333730697632) < 0.05 ? "4x3" : "fs")) {
					return true;
				}
			}
		}
		return false;
	}

	// Opens the production viewer with all non-empty images and videos, or the empty production screen
	static void openProductionGallery(CameraPreviewActivity activity) {
		activity.hidePopups();
		activity.resetMenus();
		try {
			// A busy state returns from the whole method, so the paused-state cleanup at the end
			// is also skipped. The popups and menus have already been reset by then.
			if (CheckUtils.isBusy(CameraApplication.busyState)) {
				return;
			}
			activity.galleryPaths.clear();
			ArrayList<Image> list = new ArrayList<>();
			Cursor cursor = activity.getApplicationContext().getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_size", "date_added"},
					null, null, "date_added DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndex("_data"));
					long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
					// Images are listed only when their stored size is above zero. Videos further
					// down are listed only when their duration is above zero.
					if (cursor.getLong(cursor.getColumnIndex("_size")) > 0L) {
						list.add(new Image(path, dateAdded, null, 0L));
					}
				}
				cursor.close();
			}
			Cursor videoCursor = activity.getApplicationContext().getContentResolver()
					.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "duration", "date_added"},
					null, null, "date_added DESC");
			if (videoCursor != null) {
				while (videoCursor.moveToNext()) {
					String path = videoCursor.getString(videoCursor.getColumnIndex("_data"));
					long dateAdded = videoCursor.getLong(videoCursor.getColumnIndex("date_added"));
					if (videoCursor.getLong(videoCursor.getColumnIndex("duration")) > 0L) {
						// The list holds all images newest first, followed by all videos newest
						// first. The two are not merged by date, so position 0 is always the
						// newest image when one exists.
						list.add(new Image(path, dateAdded, null, 0L));
					}
				}
				videoCursor.close();
			}
			new Image();
			for (Image image : list) {
				String path = image.path;
				// Rows with a null path are dropped here, so an empty result opens the empty
				// production screen rather than the viewer.
				if (path != null) {
					activity.galleryPaths.add(path);
				}
			}
			if (activity.galleryPaths != null && activity.galleryPaths.size() > 0) {
				try {
					// The counter is raised and persisted only when the viewer actually opens with
					// at least one path.
					productionEnterCount++;
					PreferenceManager.getDefaultSharedPreferences(activity).edit()
							.putInt("enter_production_activity_count", productionEnterCount).apply();
					ImageStore.saveImages(activity.galleryPaths);
					Intent intent = new Intent(activity, ShowProductionImageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("select_image_from_where", "select_image_from_main");
					intent.putExtra("select_position", 0);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_in, 0);
				} catch (Exception e) {
					ToastUtil.makeText(activity, "Internal error, please reopen the app", 0).show();
				}
			} else {
				try {
					Intent intent = new Intent(activity, ImageProductionActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_in, 0);
				} catch (Exception e) {
					ToastUtil.makeText(activity, "Internal error, please reopen the app", 0).show();
				}
			}
		} catch (SQLiteException e) {
			try {
				Intent intent = new Intent(activity, ImageProductionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_in, 0);
			} catch (Exception e2) {
				ToastUtil.makeText(activity, "Internal error, please reopen the app", 0).show();
			}
		} catch (Exception e) {
			try {
				Intent intent = new Intent(activity, ImageProductionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_in, 0);
			} catch (Exception e2) {
				ToastUtil.makeText(activity, "Internal error, please reopen the app", 0).show();
			}
		}
		// Leaving while paused cancels the record timer and hides the avatar.
		if (activity.isPaused) {
			if (activity.recordTimerTask != null) {
				activity.recordTimerTask.cancel();
				activity.recordTimerTask = null;
			}
			if (activity.avatarImage != null) {
				activity.avatarImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Remembers the current filter and switches the preview to the unfiltered pass-through effect
	static void resetToOriginalFilter(CameraPreviewActivity activity) {
		// The current filter is saved before the switch to NONE, so it can be put back after the
		// original view.
		activity.currentFilter = activity.glRender.filterType;
		activity.glRender.setFilter(FilterType.NONE);
		activity.glRender.setFilterLevel(activity, 0);
		activity.glRender.setBeautyLevel(0);
		EffectItem item = new EffectItem("none", -1, "none",
				"passthrough");
		EffectFilter filter = createFilter(item.type, ResourcePaths.getRootPath() + "/" + item.fileName);
		filter.setListener(activity);
		// Without a beauty panel the pass-through filter is created but never attached to the
		// render output.
		if (activity.beautyPanel != null) {
			activity.currentEffect = filter;
			activity.currentEffect.setInput(activity.renderSource.getOutput());
			activity.beautyPanel.setEffect(activity.currentEffect);
		}
		// The filter level is capped at 5 before the selector shows it.
		if (activity.filterLevel > 5) {
			activity.filterLevel = 5;
		}
		if (activity.beautyPanel != null && activity.beautyPanel.levelSelector != null) {
			activity.beautyPanel.levelSelector.setLevel(activity.filterLevel);
		}
		activity.recording = false;
		activity.showTip(activity.getResources().getString(R.string.original), 18);
	}
}
