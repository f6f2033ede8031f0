/*
 * Tilt-shift blur editor. onActivityCreated takes the blur panel, seek bar and TiltShiftImageView
 * from the activity, attaches the radial and linear mode buttons, and routes touches from a wider
 * strip onto the seek bar. Seek changes set the view's blur radius and briefly show the value, and
 * touching the image hides the bottom panel until the finger lifts. BlurTask runs in the
 * background, drawing the view's tilt-shift bitmap over a given bitmap, then passes the result to
 * the activity and calls resetEditor, which returns the activity and views to their idle state.
 * The activity field must be set before onActivityCreated, or nothing is wired.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;

/**
 * 移轴模糊
 */
public class TiltShiftFragment extends BaseEditFragment implements View.OnClickListener {
	public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.p";

	public EditImageActivity activity;

	//创建实例
	public static TiltShiftFragment newInstance() {
		TiltShiftFragment fragment = new TiltShiftFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_edit_image_tilt_shift, null);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Everything below is skipped when no activity was assigned, leaving the buttons and seek
		// bar without listeners.
		if(null != activity){
			bottomPanel = activity.tiltShiftBlurLayout;
			touchArea = activity.tiltShiftBlurTouchLayout;
			blurValueText = activity.tiltShiftBlurText;
			blurSeekBar = activity.tiltShiftBlurSeekBar;
			tiltShiftView = activity.tiltShiftPanel;
			tiltShiftView.setActivity(activity);

			//底部模式选择菜单
			radialOption  = (LinearLayout)rootView.findViewById(R.id.tiltshift_radial);
			linearOption = (LinearLayout)rootView.findViewById(R.id.tiltshift_linear);
			radialIcon = (ImageView)rootView.findViewById(R.id.radial_image);
			radialText = (TextView)rootView.findViewById(R.id.radial_text);
			linearIcon = (ImageView)rootView.findViewById(R.id.linear_image);
			linearText = (TextView)rootView.findViewById(R.id.linear_text);

			radialOption.setOnClickListener(this);
			linearOption.setOnClickListener(this);

			blurSeekBar.setOnSeekBarChangeListener(new TiltShiftSeekListener());

			touchArea.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Maps a touch anywhere in the touch strip onto the seek bar: x is made
					// relative to the bar and clamped to its width, and y is fixed at the bar's
					// vertical middle. With bounds left 40 and width 600, x 20 becomes 0 and x 700
					// becomes 600.
					Rect bounds = new Rect();

					blurSeekBar.getHitRect(bounds);

					float yPos = bounds.top + (bounds.height() / 2);
					float xPos = event.getX() - bounds.left;

					if(xPos < 0) {
						xPos = 0;
					} else if(xPos > bounds.width()) {
						xPos = bounds.width();
					}

					MotionEvent fakeWrapper = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
							event.getAction(), xPos, yPos, event.getMetaState());

					return blurSeekBar.onTouchEvent(fakeWrapper);

				}
			});

			// Hides the bottom panel while a finger is down on the image so it doesn't cover the
			// view, and shows it again on release.
			tiltShiftView.setTiltShiftImageViewTouchListener(new TiltShiftImageView.TiltShiftTouchListener() {
				@Override
				public void onTouchDown() {
					if(null != bottomPanel && bottomPanel.getVisibility() == View.VISIBLE) {
						bottomPanel.setVisibility(View.GONE);
					}
				}

				@Override
				public void onTouchUp() {
					if(null != bottomPanel && bottomPanel.getVisibility() == View.GONE) {
						bottomPanel.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	//底部模式选择菜单
	LinearLayout radialOption;
	private LinearLayout linearOption;
	private ImageView radialIcon;
	private ImageView linearIcon;
	private TextView radialText;
	private TextView linearText;

	@Override
	public void onClick(View v) {
		// Highlights the chosen mode in orange, resets the other to white, and switches the view's
		// mode; clicks from any other view return before the done icon is shown.
		if(v == radialOption) {
			radialIcon.setImageResource(R.drawable.tiltshift_radial_select_icon);
			radialText.setTextColor(0xfff7b935);
			linearIcon.setImageResource(R.drawable.tiltshift_linear_icon);
			linearText.setTextColor(0xffffffff);

			tiltShiftView.setRadialMode();
		} else if(v == linearOption) {
			radialIcon.setImageResource(R.drawable.tiltshift_radial_icon);
			radialText.setTextColor(0xffffffff);
			linearIcon.setImageResource(R.drawable.tiltshift_linear_select_icon);
			linearText.setTextColor(0xfff7b935);

			//线性模式
			if(tiltShiftView.modeSwitcher != null) {
				tiltShiftView.modeSwitcher.switchMode(1);
			}
		} else {
			return;
		}

		activity.doneIcon.setVisibility(View.VISIBLE);
	}

	private TiltShiftImageView tiltShiftView;
	public LinearLayout bottomPanel;  //底部模糊操作
	public FrameLayout touchArea;
	public TextView blurValueText;  //模糊
	public SeekBar blurSeekBar;     //模糊Seek

	//模糊处理监听
	final class TiltShiftSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Ignores progress changes that did not come from the user.
			if(!fromUser) return;

			// If the value label was hidden, any pending hide is removed before it is shown again.
			if(blurValueText.getVisibility() == View.GONE) {
				blurValueText.removeCallbacks(hideBlurText);
				blurValueText.setVisibility(View.VISIBLE);
			}

			blurValueText.setText(String.valueOf(progress));

			// Scales progress by 0.24 and truncates to get the radius: progress 50 gives 12, and
			// progress 25 gives 6.
			int percent = (int) (seekBar.getProgress() * 0.24f);
			tiltShiftView.setBlurRadius(percent);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The label fades out 500 ms after the finger lifts.
			blurValueText.postDelayed(hideBlurText, 500);
		}
	}

	//隐藏模糊百分比数字
	private Runnable hideBlurText = new Runnable() {
		@Override
		public void run() {
			// 500 ms fade from opaque to transparent; the view is also set GONE so it stays hidden
			// after the animation.
			AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
			a.setDuration(500);
			blurValueText.startAnimation(a);
			blurValueText.setVisibility(View.GONE);
		}
	};

	//编辑图像
	public final class BlurTask extends AsyncTask {
		private BlurTask() {

		}

		/**
		 * Public constructor that delegates to the private one; the byte argument is not used.
		 */
		public BlurTask(byte unused) {
			this();
		}

		/**
		 * params must be a Bitmap array whose element 0 is the image to blur. Returns null when
		 * either bitmap is missing or recycled, which onPostExecute treats as failure.
		 */
		@Override
		protected Object doInBackground(Object[] params) {
			Bitmap maskBmp = tiltShiftView.getTiltShiftBitmap();
			Bitmap originalBitmap = ((Bitmap[]) params)[0];

			if(null != maskBmp && !maskBmp.isRecycled() && null != originalBitmap && !originalBitmap.isRecycled()) {
				int w = originalBitmap.getWidth();
				int h = originalBitmap.getHeight();

				// The result has the original's size in ARGB_4444; the original is drawn first,
				// then the tilt-shift bitmap is stretched over the full w by h rectangle on top.
				Bitmap tempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(tempBitmap);

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setDither(true);
				paint.setFilterBitmap(true);

				// Original image
				canvas.drawBitmap(originalBitmap, 0, 0, paint);

				// Masked blur
				canvas.drawBitmap(maskBmp, null, new Rect(0, 0, w, h), paint);

				return tempBitmap;
			} else {
				return null;
			}
		}

		@Override
		protected void onCancelled(Object result) {
			super.onCancelled((Bitmap) result);
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap bmp = (Bitmap) result;
			super.onPostExecute(bmp);

			// On failure the activity's source bitmap is restored and an error toast is shown;
			// either way resetEditor leaves tilt-shift mode.
			if(null == bmp) {
				activity.onBitmapReady(activity.sourceBitmap);
				resetEditor();
				if(getActivity() != null) {
					try {
						ToastUtil.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {

					}
				}
				return;
			}

			activity.onBitmapReady(bmp);

			resetEditor();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	//恢复
	public final void resetEditor() {
		// Any exception during the reset is swallowed, so the steps after the one that threw are
		// skipped silently.
		try {
			activity.editMode = 0;
			activity.bottomGallery.setCurrentItem(0);
			activity.mainImage.setVisibility(View.VISIBLE);

			if(tiltShiftView != null) {
				tiltShiftView.reset();
				// The blur radius goes back to 5 before refresh, so the next session starts from
				// that value.
				tiltShiftView.blurRadius = 5;
				tiltShiftView.refresh();
				tiltShiftView.setVisibility(View.GONE);
			}

			activity.rootLayout.setVisibility(View.GONE);
			activity.cancelText.setText("");

			radialIcon.setImageResource(R.drawable.tiltshift_radial_icon);
			radialText.setTextColor(0xffffffff);
			linearIcon.setImageResource(R.drawable.tiltshift_linear_icon);
			linearText.setTextColor(0xffffffff);

			activity.doneIcon.setVisibility(View.GONE);
			bottomPanel.setVisibility(View.GONE);
			blurValueText.setVisibility(View.GONE);

			// For portrait images (taller than wide), the tilt-shift panel is sized to the main
			// image view's current size.
			if(activity.sourceBitmap.getHeight() > activity.sourceBitmap.getWidth()) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.tiltShiftPanelLayout.getLayoutParams();
				params.width = activity.mainImage.getWidth();
				params.height = activity.mainImage.getHeight();
				activity.tiltShiftPanelLayout.setLayoutParams(params);
			}
		} catch(Exception e) {

		}
	}
}
