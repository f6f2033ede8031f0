package com.velsarex.camera.main.ui;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.base.common.media.CryptoUtil;
import com.base.common.helper.SelectionHelper;
import com.image.singleselector.view.CustomViewPager;
import com.velsarex.camera.R;
import com.velsarex.camera.main.effect.EffectAdapter;
import com.velsarex.camera.main.effect.EffectAdapter2;
import com.velsarex.camera.main.effect.EffectListAdapter;
import com.velsarex.camera.main.effect.FrameEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter;
import com.velsarex.camera.main.effect.OnlineEffectAdapter2;
import com.velsarex.camera.main.effect.OnlineEffectAdapter3;
import com.velsarex.camera.main.effect.SceneEffectAdapter;
import com.velsarex.camera.main.e.effects.EffectLists;
import com.velsarex.camera.main.e.effects.EffectPaths;
import com.velsarex.camera.main.effect.online.loader.callback.EffectLoader;
import com.velsarex.camera.main.filter.helper.FilterHelper;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.sticker.StickerView;
import com.velsarex.camera.main.ui.adapter.HdrAdapter;
import com.velsarex.camera.main.util.AnalyticsTracker;
import com.velsarex.camera.main.util.StickerSync;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * The camera preview screen. It wires the filter list, the beauty pager and several effect and
 * sticker lists to the GL renderer, keeping only one effect selected across all lists.
 */
public class CameraPreviewActivity extends AppCompatActivity implements SensorEventListener,
		View.OnClickListener, EffectLoader.CameraStateListener {

	 /**
	  * Static, so the value is shared by every instance of this activity and outlives any single
	  * one.
	  */
	 public static float previewRotation;
	 /**
	  * Set only when a new-sticker effect is applied. It starts as an empty string.
	  */
	 public static String currentEffectId = "";

	 public static boolean flashOn;

	public HdrAdapter settingsAdapter;
	boolean burstEnabled;
	public boolean collageActive;
	
	CircleImageView avatarImage;
	ImageButton filterButton;
	ImageButton autoCollageButton;
	ImageButton stickerButton;
	StickerView stickerView;
	FilterAdapter filterAdapter;
	private EffectAdapter cameraHelper;
	GalleryAdapter galleryAdapter;
	OnlineEffectAdapter2 effectAdapter;
	StickerTabAdapter effectDownloader;
	OnlineEffectAdapter3 glassesAdapter;
	SceneEffectAdapter sceneAdapter;
	FrameEffectAdapter frameAdapter;
	private FrameLayout beautyContainer;
	RecyclerView filterList;
	RecyclerView stickerList;
	RecyclerView beautyList;
	RecyclerView emojiList;
	RecyclerView bottomList;
	
    ScrollView settingsScroll;
    FrameLayout filterPanel;
    FrameLayout effectPanel;
         
    ImageButton clearFilterButton;


    File stickerDirectory;
    EffectListAdapter newEffectAdapter;

	EffectAdapter2 effectGroupAdapter;

	OnlineEffectAdapter downloadAdapter;

	private CameraStaggeredGridLayoutManager effectLayoutManager;
	private CameraStaggeredGridLayoutManager onlineLayoutManager;
	private CameraStaggeredGridLayoutManager beautyLayoutManager;
	private LinearLayoutManager filterLayoutManager;

	String currentFilterKey;
	FilterType currentFilterType;

	private LinearLayout bigEyesLayout;
	CustomViewPager beautyPager;

	private FrameLayout frameOne,frameTwo,frameThree,frameFour;
	private ImageView beautyNoneIconBeauty,beautyNoneIconTone,beautyNoneIconFacelift,beautyNoneIconBigEyes;
	private TextView textOne,textTwo,textThree,textFour,textFive;
	private TextView textSixteen,textSeventeen,textEighteen,textNineteen,textTwenty;
	private TextView textSix,textSeven,textEight,textNine,textTen;
	private TextView textEleven,textTwelve,textThirteen,textFourteen,textFifteen;
	FrameLayout beautyLayout;

	private LinearLayout bottomContainerOne,bottomContainerTwo,bottomContainerThree;
	private ImageView imageFive,imageSix,imageSeven,imageEight;
	private View viewOne,viewTwo,viewThree,viewFour;
	private TextView textTwentyOne,textTwentyTwo,textTwentyThree,textTwentyFour;
	private View skinView,toneView,faceLiftView,bigEyesView;
	public  ImageButton homepageButton;
	public  ImageButton cameraSwitchButton;
	ImageButton colorTemperatureButton;

	public GLRootView glRootView;
	public CameraOverlay cameraOverlay;

	public GLRender glRender;


	EffectLists.EffectItem beautyParams = null;
	EffectLists.StickerItem currentPackage = null;
	EffectLists.BeautyItem currentSticker = null;

	public boolean recording = false;
	boolean beautyActive = false;
	boolean beautyLevelActive = false;

	ArrayList<String> categoryPaths = new ArrayList<String>();
	ArrayList<String> downloadNames = new ArrayList<String>();
	private ArrayList<View> beautyViews = new ArrayList<View>();// 将要被更换的View

	/**
	 * Runs on the Timer's thread, so it only posts a message to the handler. Nothing happens if
	 * the handler is null when the timer fires.
	 */
	final class DelayedMessage274Task
			extends TimerTask
	{
		private DelayedMessage274Task() {}

		@Override
		public final void run()
		{
			if (flashHandler != null) {
				flashHandler.sendEmptyMessage(274);
			}
		}
	}

	/**
	 * Same pattern as the task above, posting to the hint handler instead of the flash handler.
	 */
	final class DelayedMessage273Task
			extends TimerTask
	{
		private DelayedMessage273Task() {}

		@Override
		public final void run()
		{
			if (hintHandler != null) {
				hintHandler.sendEmptyMessage(273);
			}
		}
	}

	/**
	 * Pages over a fixed list of views and adds the same instance each time. Each view must have
	 * no other parent when it is added. Matching is by identity.
	 */
	final class ViewListPagerAdapter extends PagerAdapter {
		private ArrayList<View> views; // 内容

		public ViewListPagerAdapter(ArrayList<View> views) {
			this.views = views;
		}

		// 创建item
		@Override
		public Object instantiateItem(ViewGroup container, int position) {  //这个方法用来实例化页卡
			container.addView(views.get(position));//添加页卡
			return views.get(position);
		}

		// 销毁item
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));//删除页卡
		}

		@Override
		public int getCount() {
			return views.size();//返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * The timer fires off the main thread, so the view work is moved to the UI thread. The null
	 * check there makes the task do nothing if hideTimerTask is null by the time it runs.
	 */
	final class HideCountdownTask extends TimerTask
	{
		private HideCountdownTask() {}

		@Override
		public final void run()
		{
			CameraPreviewActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public final void run()
				{
					if (hideTimerTask != null)
					{
						cancelHideTimer();
						finishCountdown();
						countdownText.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}

	private void initViews() {

		beautyContainer = (FrameLayout) findViewById(R.id.rl_effect);
		beautyLayout = (FrameLayout) findViewById(R.id.beauty_layout);
		beautyPager = (CustomViewPager) findViewById(R.id.beauty_pager);
		bottomContainerOne = (LinearLayout) findViewById(R.id.smooth);
		bottomContainerTwo = (LinearLayout) findViewById(R.id.tone);
		bottomContainerThree = (LinearLayout) findViewById(R.id.face_lift);
		bigEyesLayout = (LinearLayout) findViewById(R.id.big_eyes);


		// Inflated without a parent so the pager can attach them itself.
		skinView = View.inflate(this,R.layout.skin_btn_layout,null);
		toneView = View.inflate(this,R.layout.tone_btn_layout,null);
		faceLiftView = View.inflate(this,R.layout.facelift_btn_layout,null);
		bigEyesView = View.inflate(this,R.layout.bigeyes_btn_layout,null);


		frameOne = (FrameLayout) skinView.findViewById(R.id.skin_level_none);

		beautyNoneIconBeauty = (ImageView) skinView.findViewById(R.id.skin_none_icon);
		textOne = (TextView) skinView.findViewById(R.id.skin_level_1);
		textTwo = (TextView) skinView.findViewById(R.id.skin_level_2);
		textThree = (TextView) skinView.findViewById(R.id.skin_level_3);
		textFour = (TextView) skinView.findViewById(R.id.skin_level_4);
		textFive = (TextView) skinView.findViewById(R.id.skin_level_5);

		frameTwo = (FrameLayout) toneView.findViewById(R.id.tone_level_none);

		beautyNoneIconTone = (ImageView) toneView.findViewById(R.id.tone_none_icon);
		textSixteen = (TextView) toneView.findViewById(R.id.tone_level_1);
		textSeventeen = (TextView) toneView.findViewById(R.id.tone_level_2);
		textEighteen = (TextView) toneView.findViewById(R.id.tone_level_3);
		textNineteen = (TextView) toneView.findViewById(R.id.tone_level_4);
		textTwenty = (TextView) toneView.findViewById(R.id.tone_level_5);

		frameThree = (FrameLayout) faceLiftView.findViewById(R.id.facelift_level_none);

		beautyNoneIconFacelift = (ImageView) faceLiftView.findViewById(R.id.facelift_none_icon);
		textSix = (TextView) faceLiftView.findViewById(R.id.facelift_level_1);
		textSeven = (TextView) faceLiftView.findViewById(R.id.facelift_level_2);
		textEight= (TextView) faceLiftView.findViewById(R.id.facelift_level_3);
		textNine = (TextView) faceLiftView.findViewById(R.id.facelift_level_4);
		textTen = (TextView) faceLiftView.findViewById(R.id.facelift_level_5);

		frameFour = (FrameLayout) bigEyesView.findViewById(R.id.bigeyes_level_none);

		beautyNoneIconBigEyes = (ImageView) bigEyesView.findViewById(R.id.bigeyes_none_icon);
		textEleven = (TextView) bigEyesView.findViewById(R.id.bigeyes_level_1);
		textTwelve = (TextView) bigEyesView.findViewById(R.id.bigeyes_level_2);
		textThirteen = (TextView) bigEyesView.findViewById(R.id.bigeyes_level_3);
		textFourteen = (TextView) bigEyesView.findViewById(R.id.bigeyes_level_4);
		textFifteen = (TextView) bigEyesView.findViewById(R.id.bigeyes_level_5);

		imageFive = (ImageView) findViewById(R.id.smooth_btn);
		imageSix = (ImageView) findViewById(R.id.tone_btn);
		imageSeven = (ImageView) findViewById(R.id.face_lift_btn);
		imageEight = (ImageView) findViewById(R.id.big_eyes_btn);
		textTwentyOne = (TextView) findViewById(R.id.smooth_text);
		textTwentyTwo = (TextView) findViewById(R.id.tone_text);
		textTwentyThree = (TextView) findViewById(R.id.face_lift_text);
		textTwentyFour = (TextView) findViewById(R.id.big_eyes_text);
		viewOne = findViewById(R.id.smooth_point);
		viewTwo = findViewById(R.id.tone_point);
		viewThree = findViewById(R.id.face_lift_point);
		viewFour = findViewById(R.id.big_eyes_point);

		// List order defines page indexes: 0 skin, 1 tone, 2 face-lift, 3 big eyes. The bottom
		// buttons and the selection switch rely on this order.
		beautyViews.add(skinView);
		beautyViews.add(toneView);
		beautyViews.add(faceLiftView);
		beautyViews.add(bigEyesView);
		// With 4 pages and a limit of 3, every page stays attached from any position, so pages are
		// not destroyed and re-added while swiping.
		beautyPager.setOffscreenPageLimit(3);
		beautyPager.setAdapter(new ViewListPagerAdapter(beautyViews));

		// Each bottom button jumps to the page with the same index in beautyViews.
		bottomContainerOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				beautyPager.setCurrentItem(0);
			}
		});
		bottomContainerTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				beautyPager.setCurrentItem(1);
			}
		});
		bottomContainerThree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				beautyPager.setCurrentItem(2);
			}
		});
		bigEyesLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				beautyPager.setCurrentItem(3);
			}
		});
		beautyPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				beautyPager.setCurrentItem(position);
				// Highlights the selected page. Its bottom label turns 0xffd6d6d6 and the others
				// 0xff9e9e9e. Its indicator dot is the only one visible, and its icon is the only
				// "_sel" drawable. The "none" icons use the unsel drawable for pages up to and
				// including the selected one, and the sel drawable for later pages.
				switch (position) {
					case 0:
						beautyNoneIconBeauty.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconTone.setImageResource(R.drawable.ic_smooth_none_sel);
						beautyNoneIconFacelift.setImageResource(R.drawable.ic_smooth_none_sel);
						beautyNoneIconBigEyes.setImageResource(R.drawable.ic_smooth_none_sel);
						textOne.setTextColor(getResources().getColor(R.color.smoonth_slider_right_color));
						textTwo.setTextColor(0xffd6d6d6);
						textThree.setTextColor(0xffd6d6d6);
						textFour.setTextColor(0xffd6d6d6);
						textFive.setTextColor(0xffd6d6d6);
						textTwentyOne.setTextColor(0xffd6d6d6);
						textTwentyTwo.setTextColor(0xff9e9e9e);
						textTwentyThree.setTextColor(0xff9e9e9e);
						textTwentyFour.setTextColor(0xff9e9e9e);
						imageFive.setImageResource(R.drawable.ic_smooth_sel);
						imageSix.setImageResource(R.drawable.ic_tone_unsel);
						imageSeven.setImageResource(R.drawable.ic_facelift_unsel);
						imageEight.setImageResource(R.drawable.ic_bigeye_unsel);
						viewOne.setVisibility(View.VISIBLE);
						viewTwo.setVisibility(View.INVISIBLE);
						viewThree.setVisibility(View.INVISIBLE);
						viewFour.setVisibility(View.INVISIBLE);
						break;
					case 1:
						beautyNoneIconBeauty.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconTone.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconFacelift.setImageResource(R.drawable.ic_smooth_none_sel);
						beautyNoneIconBigEyes.setImageResource(R.drawable.ic_smooth_none_sel);
						textOne.setTextColor(getResources().getColor(R.color.light_slider_right_color));
						textTwo.setTextColor(0xffd6d6d6);
						textThree.setTextColor(0xffd6d6d6);
						textFour.setTextColor(0xffd6d6d6);
						textFive.setTextColor(0xffd6d6d6);
						textTwentyOne.setTextColor(0xff9e9e9e);
						textTwentyTwo.setTextColor(0xffd6d6d6);
						textTwentyThree.setTextColor(0xff9e9e9e);
						textTwentyFour.setTextColor(0xff9e9e9e);
						imageFive.setImageResource(R.drawable.ic_smooth_unsel);
						imageSix.setImageResource(R.drawable.ic_tone_sel);
						imageSeven.setImageResource(R.drawable.ic_facelift_unsel);
						imageEight.setImageResource(R.drawable.ic_bigeye_unsel);
						viewOne.setVisibility(View.INVISIBLE);
						viewTwo.setVisibility(View.VISIBLE);
						viewThree.setVisibility(View.INVISIBLE);
						viewFour.setVisibility(View.INVISIBLE);
						break;
					case 2:
						beautyNoneIconBeauty.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconTone.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconFacelift.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconBigEyes.setImageResource(R.drawable.ic_smooth_none_sel);
						textOne.setTextColor(getResources().getColor(R.color.tight_slider_right_color));
						textTwo.setTextColor(0xffd6d6d6);
						textThree.setTextColor(0xffd6d6d6);
						textFour.setTextColor(0xffd6d6d6);
						textFive.setTextColor(0xffd6d6d6);
						textTwentyOne.setTextColor(0xff9e9e9e);
						textTwentyTwo.setTextColor(0xff9e9e9e);
						textTwentyThree.setTextColor(0xffd6d6d6);
						textTwentyFour.setTextColor(0xff9e9e9e);
						imageFive.setImageResource(R.drawable.ic_smooth_unsel);
						imageSix.setImageResource(R.drawable.ic_tone_unsel);
						imageSeven.setImageResource(R.drawable.ic_facelift_sel);
						imageEight.setImageResource(R.drawable.ic_bigeye_unsel);
						viewOne.setVisibility(View.INVISIBLE);
						viewTwo.setVisibility(View.INVISIBLE);
						viewThree.setVisibility(View.VISIBLE);
						viewFour.setVisibility(View.INVISIBLE);
						break;
					case 3:
						beautyNoneIconBeauty.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconTone.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconFacelift.setImageResource(R.drawable.ic_smooth_none_unsel);
						beautyNoneIconBigEyes.setImageResource(R.drawable.ic_smooth_none_unsel);
						textOne.setTextColor(getResources().getColor(R.color.tight_slider_right_color));
						textTwo.setTextColor(0xffd6d6d6);
						textThree.setTextColor(0xffd6d6d6);
						textFour.setTextColor(0xffd6d6d6);
						textFive.setTextColor(0xffd6d6d6);
						textTwentyOne.setTextColor(0xff9e9e9e);
						textTwentyTwo.setTextColor(0xff9e9e9e);
						textTwentyThree.setTextColor(0xff9e9e9e);
						textTwentyFour.setTextColor(0xffd6d6d6);
						imageFive.setImageResource(R.drawable.ic_smooth_unsel);
						imageSix.setImageResource(R.drawable.ic_tone_unsel);
						imageSeven.setImageResource(R.drawable.ic_facelift_unsel);
						imageEight.setImageResource(R.drawable.ic_bigeye_sel);
						viewOne.setVisibility(View.INVISIBLE);
						viewTwo.setVisibility(View.INVISIBLE);
						viewThree.setVisibility(View.INVISIBLE);
						viewFour.setVisibility(View.VISIBLE);
						break;

				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});



		frameOne.setOnClickListener(this);

		textOne.setOnClickListener(this);

		textTwo.setOnClickListener(this);

		textThree.setOnClickListener(this);

		textFour.setOnClickListener(this);

		textFive.setOnClickListener(this);

		frameTwo.setOnClickListener(this);

		textSixteen.setOnClickListener(this);

		textSeventeen.setOnClickListener(this);

		textEighteen.setOnClickListener(this);

		textNineteen.setOnClickListener(this);

		textTwenty.setOnClickListener(this);

		frameThree.setOnClickListener(this);

		textSix.setOnClickListener(this);

		textSeven.setOnClickListener(this);
		textEight.setOnClickListener(this);
		textNine.setOnClickListener(this);

		textTen.setOnClickListener(this);

		frameFour.setOnClickListener(this);

		textEleven.setOnClickListener(this);
		textTwelve.setOnClickListener(this);
		textThirteen.setOnClickListener(this);
		textFourteen.setOnClickListener(this);
		textFifteen.setOnClickListener(this);




		filterList = (RecyclerView) findViewById(R.id.filter_list);
		filterList.setHasFixedSize(true);
		GridLayoutManager flm = new GridLayoutManager();
		filterList.setLayoutManager(flm);
		List<FilterType> filters = new ArrayList<>();

		FilterType.values();
		// Copies the first 95 enum constants in declaration order. FilterType must declare at
		// least 95 constants, otherwise the index throws. If this count changes, the LUT offset in
		// the filter listener must change with it.
		for (int j = 0; j < 95; j++) {
			filters.add(FilterType.values()[j]);
		}

		filterAdapter = new FilterAdapter(this, filters);
		filterList.setAdapter(filterAdapter);
		filterAdapter.setOnFilterChangeListener(new FilterAdapter.OnFilterChangeListener() {
			@Override
			public void onFilterChanged(int position, FilterType filterType) {
				// The STORE entry starts the online filter service and applies nothing. The
				// current filter state is left as it was.
				if (filterType == FilterType.STORE) {
					startOnlineFilterService();
				} else {
					if (FilterHelper.getFilterName(filterType).equals("Oslo")) {
					}

					// 跟踪用户的使用
					AnalyticsTracker.trackEvent(
                            CameraPreviewActivity.this,
                            "main_click_filters_para",
                            FilterHelper.getFilterName(filterType));

					// hint filter type
					showMessage(FilterHelper.getFilterName(filterType), 18);

					// LUT filters remember their key and type. Non-LUT filters clear both, so the
					// pair is null whenever a built-in filter is in use.
					if (FilterHelper.isLutFilter(filterType)) {
						// Rows 0 to 94 hold the built-in FilterType values, so LUT rows start at
						// position 95. Subtracting 95 gives the LUT index: position 97 reads LUT
						// 2. This offset must match the count used to fill the list.
						glRender.setLutFilter(filterAdapter.getLutName(position - 95), filterType);
						currentFilterKey = filterAdapter.getLutName(position - 95);
						currentFilterType = filterType;
					} else {
						glRender.setFilter(filterType);
						currentFilterKey = null;
						currentFilterType = null;
					}
					// 激活普通滤镜图标
					if (filterType.equals(FilterType.NONE)) {
						// 关闭滤镜
						beautyActive = false;
						if (!recording && !beautyLevelActive) {
							clearFilterButton.setVisibility(View.INVISIBLE);
						}
						filterPanel.setVisibility(View.INVISIBLE);
						effectPanel.setVisibility(View.INVISIBLE);
						filterButton.setImageResource(R.drawable.selector_filter);
						currentFilterKey = null;
						currentFilterType = null;
					} else {
						beautyActive = true;
						filterPanel.setVisibility(View.VISIBLE);
						effectPanel.setVisibility(View.INVISIBLE);
						filterButton.setImageResource(R.drawable.selector_filter_slt); 

						clearFilterButton.setVisibility(View.VISIBLE);
						updateHdrState();
					}
				}
			}

			@Override
			public void onScrollToPosition(final int position) {
				SelectionHelper.scrollToPosition(filterList, position);
			}
		});
		settingsScroll = (ScrollView) findViewById(R.id.effect_scrollview);
		stickerList = (RecyclerView) findViewById(R.id.effect_list);
		stickerList.setHasFixedSize(true);

		// Five-column staggered grid for the local effect list.
		effectLayoutManager = new CameraStaggeredGridLayoutManager(5) {
			@Override
			public final boolean g() {
				return false;
			}
		};

		stickerList.setLayoutManager(effectLayoutManager);
		cameraHelper = new EffectAdapter(this, EffectLists.localEffects);
		stickerList.setAdapter(cameraHelper);
		cameraHelper.setOnEffectChangeListener(new EffectAdapter.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.EffectItem effect) {
				// Tapping the effect that is already applied turns it off instead of re-applying
				// it. The same toggle rule holds in every effect listener below, which compares
				// ids.
				if ((beautyParams != null) && beautyParams.equals(effect)) { 

					resetEffectSelection();

					effectPanel.setVisibility(View.INVISIBLE);    

					clearFilterButton.setVisibility(View.INVISIBLE);

					// 如果美颜选中，则显示消除按钮
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_local_effect_para", String.valueOf(EffectLists.localEffects.indexOf(effect)));

					// remove filter
					shutBeautyFilter();
					prepareEffectSwitch();

					effectPanel.setVisibility(View.VISIBLE);

					filterPanel.setVisibility(View.INVISIBLE);

					clearFilterButton.setVisibility(View.VISIBLE);

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);

					updateHdrState();
					disableTiltShift();

					// Only the first local effect skips onCustomEffectApplied(). Every other local
					// effect triggers it.
					if (!effect.equals(EffectLists.localEffects.get(0))) {
						onCustomEffectApplied();
					}
					resetFaceliftAndBigEyes();

					applyLocalEffect(effect);

					// clear the selection in the other effect lists
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();

					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					CameraApplication.fullScreenEffect = false;

					if (effect.id.equals("10012_2")) {
					}
				}
			}
		});

		beautyList = (RecyclerView) findViewById(R.id.online_effect_list);
		beautyList.setHasFixedSize(true);
		// Same five-column grid for the online effect list.
		onlineLayoutManager = new CameraStaggeredGridLayoutManager(5) {
			@Override
			public final boolean g() {
				return false;
			}
		};

		beautyList.setLayoutManager(onlineLayoutManager);
		effectAdapter = new OnlineEffectAdapter2(this);
		beautyList.setAdapter(effectAdapter);
		effectAdapter.setOnEffectChangeListener(new OnlineEffectAdapter2.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {

					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE);
					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_online_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					prepareEffectSwitch();

					effectPanel.setVisibility(View.VISIBLE);

					filterPanel.setVisibility(View.INVISIBLE);

					applyStickerEffect(effect);

					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();
					stickerButton.setImageResource(R.drawable.selector_sticker_slt);
					cameraHelper.clearSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();
					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();

					CameraApplication.fullScreenEffect = false;
				}
			}
		});

		glassesAdapter = new OnlineEffectAdapter3(this);
		glassesAdapter.setOnEffectChangeListener(new OnlineEffectAdapter3.OnEffectChangeListener() {
			@Override
			public void onEffectChanged(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) 
				{
					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE);  
					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_glasses_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					prepareEffectSwitch();

					effectPanel.setVisibility(View.VISIBLE);   
					filterPanel.setVisibility(View.INVISIBLE); 

					applyStickerEffect(effect);

					clearFilterButton.setVisibility(View.VISIBLE);

					updateHdrState();
					disableTiltShift();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt); 

					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();
					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();

					CameraApplication.fullScreenEffect = false;
				}
			}
		});

		sceneAdapter = new SceneEffectAdapter(this);
		sceneAdapter.setOnEffectChangeListener(new SceneEffectAdapter.OnEffectChangeListener() {

			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				// A null effect means the "none" entry was picked, as opposed to tapping an
				// applied scene again. In burst or collage mode the list keeps position 0 selected
				// instead of clearing.
				if (effect == null) {
					resetEffectSelection();
					removeFrameBurstEffect();
					updateHdrState();
					effectPanel.setVisibility(View.INVISIBLE);

					filterPanel.setVisibility(View.INVISIBLE);

					clearFilterButton.setVisibility(View.INVISIBLE);

					if (!isBurstEnabled() && !isCollageActive()) {
						sceneAdapter.clearSelection();
					} else {
						sceneAdapter.setSelectedPosition(0);
					}
					showControls();
				} else if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {

					resetEffectSelection();

					effectPanel.setVisibility(View.INVISIBLE);    

					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_scenes_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					prepareEffectSwitch();

					effectPanel.setVisibility(View.VISIBLE);

					filterPanel.setVisibility(View.INVISIBLE);


					applyStickerEffect(effect);
					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();

					settingsAdapter.notifier.notifyChanged();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);

					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();
					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();

					// Scene and frame effects set fullScreenEffect to true. Local, online and
					// glasses effects set it to false. The new-sticker and summer listeners leave
					// it unchanged. Downloaded effects set it only when the id contains "scenes"
					// or "frame".
					CameraApplication.fullScreenEffect = true;
					// Both branches switch to the full-screen ratio and notify listeners. Burst
					// mode also hides the auto-collage button and re-enables the shutter.
					if (burstEnabled) {
						setFullScreenState("fs", 0);
						cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
						// A local broadcast, so only receivers registered in this process see the
						// full-screen button update.
						LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
						autoCollageButton.setVisibility(View.INVISIBLE);
						enableShutterButton();
					} else {
						setFullScreenState("fs", 0);
						cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
						LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
					}
				}
			}
		});

		frameAdapter = new FrameEffectAdapter(this);
		frameAdapter.setOnEffectChangeListener(new FrameEffectAdapter.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {
					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE); 
					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_frame_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					prepareEffectSwitch();

					effectPanel.setVisibility(View.VISIBLE);  
					filterPanel.setVisibility(View.INVISIBLE);


					applyStickerEffect(effect);
					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);  


					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					newEffectAdapter.resetSelection();
					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();

					CameraApplication.fullScreenEffect = true;

					if (burstEnabled) {
						setFullScreenState("fs", 0);
						cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
						LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
						autoCollageButton.setVisibility(View.INVISIBLE);
						enableShutterButton();

					} else {
						setFullScreenState("fs", 0);
						cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
						LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
					}
				}
			}
		});

		newEffectAdapter = new EffectListAdapter(this);
		newEffectAdapter.setOnEffectChangeListener(new EffectListAdapter.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {
					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE);    

					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// Only this listener records the applied id in the static currentEffectId.
					// Other listeners leave it unchanged.
					currentEffectId = effect.id;

					// tracker
					AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_new_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					prepareEffectSwitch();

					effectPanel.setVisibility(View.VISIBLE);

					filterPanel.setVisibility(View.INVISIBLE);

					applyStickerEffect(effect);
					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);

					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					effectGroupAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();
				}
			}
		});

		effectGroupAdapter = new EffectAdapter2(this);
		effectGroupAdapter.setOnEffectChangeListener(new EffectAdapter2.OnEffectChangeListener() {
			@Override
			public void onEffectChanged(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {
					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE);   

					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {
					// tracker
					AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_summer_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					prepareEffectSwitch();

					effectPanel.setVisibility(View.VISIBLE);  
					filterPanel.setVisibility(View.INVISIBLE); 

					applyStickerEffect(effect);
					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);  

					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();
					downloadAdapter.clearSelection();

					resetFaceliftAndBigEyes();
				}
			}
		});

		downloadAdapter = new OnlineEffectAdapter(this, downloadNames);
		downloadAdapter.setOnEffectChangeListener(new OnlineEffectAdapter.OnEffectChangeListener() {
			@Override
			public void onEffectSelected(EffectLists.StickerItem effect) {
				if ((currentPackage != null) && currentPackage.id.equals(effect.id)) {

					resetEffectSelection();
					effectPanel.setVisibility(View.INVISIBLE); 

					clearFilterButton.setVisibility(View.INVISIBLE);
					if (beautyActive || beautyLevelActive) {
						clearFilterButton.setVisibility(View.VISIBLE);
					}
				} else {

					// tracker
					AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_download_effect_para", effect.id);

					// remove filter
					shutBeautyFilter();
					prepareEffectSwitch();

					effectPanel.setVisibility(View.VISIBLE);
					filterPanel.setVisibility(View.INVISIBLE);

					applyStickerEffect(effect);
					clearFilterButton.setVisibility(View.VISIBLE);
					updateHdrState();
					disableTiltShift();

					stickerButton.setImageResource(R.drawable.selector_sticker_slt);
					cameraHelper.clearSelection();
					effectAdapter.resetSelection();
					glassesAdapter.resetSelection();
					sceneAdapter.clearSelection();
					frameAdapter.resetSelection();
					newEffectAdapter.resetSelection();
					effectGroupAdapter.resetSelection();

					resetFaceliftAndBigEyes();

					// Downloaded effects are sorted by id text: ids containing "scenes" or "frame"
					// get the same full-screen handling as the scene and frame lists.
					if (effect.id.contains("scenes") || effect.id.contains("frame")) {
						CameraApplication.fullScreenEffect = true;
						if (burstEnabled) {
							setFullScreenState("fs", 0);
							cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
							LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
							autoCollageButton.setVisibility(View.INVISIBLE);
							enableShutterButton();
						} else {
							setFullScreenState("fs", 0);
							cameraSwitchButton.setImageResource(R.drawable.ic_ratio_fs);
							LocalBroadcastManager.getInstance(CameraPreviewActivity.this).sendBroadcast(new Intent("update_fs_btn_state"));
						}
					}
				}
			}
		});

		emojiList = (RecyclerView) findViewById(R.id.sticker_list);
		emojiList.setHasFixedSize(true);

		// Five-column grid used by the sticker and stamp grid.
		beautyLayoutManager = new CameraStaggeredGridLayoutManager(5);

		ArrayList<String> watermarkPaths = new ArrayList<String>();
		AssetManager am = getAssets();
		// Asset folder "stickers/watermark". If listing fails, the watermark list stays empty and
		// stamp mode shows nothing.
		String path = "stickers" + File.separator+"watermark";
		try {
			String[] fileNames = am.list(path);
			for (String fileName : fileNames) {
				watermarkPaths.add(path + File.separator + fileName);
			}
		} catch (IOException e) {
		}

		galleryAdapter = new GalleryAdapter(this, watermarkPaths);
		galleryAdapter.stampMode = true;
		emojiList.setAdapter(galleryAdapter);
		emojiList.setLayoutManager(beautyLayoutManager);
		galleryAdapter.setOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int selected) {
				// stampMode chooses the image source. True reads the bundled watermark assets by
				// index; false decodes files from the chosen folder's path list.
				if (galleryAdapter.stampMode) {
					AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_stamp_effect_para", String.valueOf(selected));
					StickerView stickerView = (StickerView) findViewById(R.id.sticker_view);
					stickerView.setVisibility(View.VISIBLE);
					Bitmap bitmap = null;
					AssetManager am = getAssets();
					try {
						// selected indexes the watermark list built at setup, which the adapter
						// shows in stamp mode. If the stream fails to open or decode, bitmap stays
						// null and no sticker is added.
						InputStream is = am.open(watermarkPaths.get(selected));
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
					}
					if (bitmap != null) {
						stickerView.addSticker(bitmap);
					}
				} else {

					if (effectDownloader != null) {
						if (effectDownloader.onlineTabSelected) {
							AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_emoji_effect_para", String.valueOf(selected));
						} else {
							AnalyticsTracker.trackEvent(CameraPreviewActivity.this, "main_click_heart_effect_para", String.valueOf(selected));
						}
					}
					StickerView stickerView = (StickerView) findViewById(R.id.sticker_view);
					stickerView.setVisibility(View.VISIBLE);
					ArrayList<String> paths = galleryAdapter.imagePaths;
					if (paths.size() > 0) {
						// Guards against a click index beyond the current folder list, for example
						// after the list was cleared by a tab switch.
						if (paths.size() > selected) {
							Bitmap bitmap = BitmapFactory.decodeFile(paths.get(selected));
							if (bitmap != null) {
								stickerView.addSticker(bitmap);
							}
						}
					}
				}
			}

			@Override
			public void onClearAll() {
				stickerView.clearStickers();
			}
		});

		bottomList = (RecyclerView) findViewById(R.id.sticker_tab_list);
		bottomList.setHasFixedSize(true);
		effectDownloader = new StickerTabAdapter(this);
		filterLayoutManager = new LinearLayoutManager();
		filterLayoutManager.a(0);
		bottomList.setLayoutManager(filterLayoutManager);
		bottomList.setHasFixedSize(true);
		bottomList.setAdapter(effectDownloader);
		effectDownloader.setOnItemClickListener(new StickerTabAdapter.OnTabClickListener() {
			@Override
			public void onItemSelected(int selected, String folder) {
				// Cleared on every tab change. For folder tabs galleryAdapter.imagePaths refers to
				// this same list object, so clearing it also empties what the gallery shows until
				// the list is refilled.
				categoryPaths.clear();
				// Tab 0 lists the downloaded effect folders. Tabs 1 to 6 show the effect lists,
				// tab 7 shows stamps, and higher tabs show folder images.
				if (selected == 0) {
					downloadNames.clear();
					downloadNames.add("delete");
					File file = new File(EffectPaths.getOnlineEffectDir());
					if (file.exists() && file.isDirectory()) {
						File[] listFiles = file.listFiles();
						if (listFiles.length > 0) {
							for (int i = 0; i < listFiles.length; i++) {
								downloadNames.add(listFiles[i].getName());
							}
						}
					}
					// Pads the download list to at least 20 entries with the literal string
					// "null". The first entry is always "delete". Five downloaded folders give 6
					// entries and 14 placeholders; at 20 or more entries nothing is added.
					int needFill = 20 - downloadNames.size();
					if (needFill > 0) {
						for (int i = 0; i < needFill; i++) {
							downloadNames.add("null");
						}
					}
					downloadAdapter.setEffectNames(downloadNames);
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(downloadAdapter);
					// While recording, the tab reopens with the entry matching the current package
					// id highlighted.
					if (recording) {
						try {

							for (int i = 0; i < downloadNames.size(); i++) {
								String path = downloadNames.get(i);
								if (currentPackage != null) {
									if (path.contains(currentPackage.id)) {
										downloadAdapter.setSelectedIndex(i);
										// A match returns from the whole handler, so
										// galleryAdapter.refresh() at the end is skipped on this
										// path. Only the first entry containing the package id is
										// selected.
										return;
									}
								}
							}

						} catch (Exception e) {
						}
					}
				} else if (selected == 1) {
					// Tab 1 is the only effect tab that also shows the local effect list above the
					// online list.
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.VISIBLE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(effectAdapter);
				} else if (selected == 2) {
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(newEffectAdapter);

					// The new-sticker data is passed on only once all four lists have reached
					// newCount. A partially synced set is never shown.
					if (StickerSync.newCnUrls.size() == StickerSync.newCount &&
							StickerSync.newUsUrls.size() == StickerSync.newCount &&
							StickerSync.newCnThumbnails.size() == StickerSync.newCount &&
							StickerSync.newUsThumbnails.size() == StickerSync.newCount) {
						newEffectAdapter.setEffectData(StickerSync.newCnUrls,
								StickerSync.newUsUrls, StickerSync.newCnThumbnails,
								StickerSync.newUsThumbnails);
						if (recording) {
							try {
								// Entries whose decoded path is null are skipped. Any exception
								// ends the search silently and falls through to the gallery
								// refresh, leaving no preselection.
								for (int i = 0; i < StickerSync.newCnUrls.size(); i++) {
									String url = StickerSync.newCnUrls.get(i);
									url = CryptoUtil.decrypt(url);
									if (null != url) {
										if (null != currentPackage) {
											if (url.contains(currentPackage.id)) {
												newEffectAdapter.setSelectedPosition(i);
												return;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// summer
				else if (selected == 3) {
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(effectGroupAdapter);

					// As with the new-sticker tab, URLs are passed only when both lists hold
					// exactly summerCount entries.
					if (StickerSync.summerCnUrls.size() == StickerSync.summerCount &&
							StickerSync.summerUsUrls.size() == StickerSync.summerCount) {

						effectGroupAdapter.setUrls(StickerSync.summerCnUrls,
								StickerSync.summerUsUrls);
						if (recording) {
							try {


								for (int i = 0; i < StickerSync.summerCnUrls.size(); i++) {
									String url = StickerSync.summerCnUrls.get(i);
									url = CryptoUtil.decrypt(url);
									if (null != url) {
										if (null != currentPackage) {
											if (url.contains(currentPackage.id)) {
												effectGroupAdapter.setSelectedPosition(i);
												return;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// glass
				else if (selected == 4) {
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(glassesAdapter);

					// The glasses list is filled only when both URL lists have reached
					// glassesCount.
					if (StickerSync.glassesCnUrls.size() == StickerSync.glassesCount &&
							StickerSync.glassesUsUrls.size() == StickerSync.glassesCount) {

						glassesAdapter.updateUrls(StickerSync.glassesCnUrls,
								StickerSync.glassesUsUrls);
						if (recording) {
							try {

								for (int i = 0; i < StickerSync.glassesCnUrls.size(); i++) {
									String url = StickerSync.glassesCnUrls.get(i);
									url = CryptoUtil.decrypt(url);
									if (null != url) {
										if (null != currentPackage) {
											if (url.contains(currentPackage.id)) {
												glassesAdapter.setSelectedPosition(i);
												return;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// scenes
				else if (selected == 5) {
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(sceneAdapter);

					// The scene list is filled only when both URL lists have reached scenesCount.
					if (StickerSync.scenesCnUrls.size() == StickerSync.scenesCount &&
							StickerSync.scenesUsUrls.size() == StickerSync.scenesCount) {

						sceneAdapter.updateUrls(StickerSync.scenesCnUrls,
								StickerSync.scenesUsUrls);
						if (recording) {
							try {

								for (int i = 0; i < StickerSync.scenesCnUrls.size(); i++) {
									String url = StickerSync.scenesCnUrls.get(i);
									url = CryptoUtil.decrypt(url);
									if (null != url) {
										if (null != currentPackage) {
											if (url.contains(currentPackage.id)) {

												// Position 0 of the scene list is the entry kept
												// selected when no scene is applied during burst or
												// collage, so the URL at index i is shown at
												// position i + 1. For example, a match at index 2
												// selects position 3. The other online lists select
												// index i directly.
												sceneAdapter.setSelectedPosition(i + 1);
												return;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				}
				// frame
				else if (selected == 6) {
					settingsScroll.setVisibility(View.VISIBLE);
					stickerList.setVisibility(View.GONE);
					beautyList.setVisibility(View.VISIBLE);
					filterList.setVisibility(View.INVISIBLE);
					emojiList.setVisibility(View.INVISIBLE);
					bottomList.setVisibility(View.VISIBLE);
					beautyList.setAdapter(frameAdapter);

					// The frame list is filled only when both URL lists have reached framesCount.
					if (StickerSync.framesCnUrls.size() == StickerSync.framesCount &&
							StickerSync.framesUsUrls.size() == StickerSync.framesCount) {

						frameAdapter.updateUrls(StickerSync.framesCnUrls,
								StickerSync.framesUsUrls);
						if (recording) {
							try {

								for (int i = 0; i < StickerSync.framesCnUrls.size(); i++) {
									String url = StickerSync.framesCnUrls.get(i);
									url = CryptoUtil.decrypt(url);
									if (null != url) {
										if (null != currentPackage) {
											if (url.contains(currentPackage.id)) {
												frameAdapter.setSelectedPosition(i);
												return;
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				} else if (selected == 7) {
					// Tab 7 returns the sticker grid to bundled watermark stamps.
					galleryAdapter.stampMode = true;
					galleryAdapter.notifier.notifyChanged();
					emojiList.setVisibility(View.VISIBLE);
					settingsScroll.setVisibility(View.INVISIBLE);
					stickerList.setVisibility(View.INVISIBLE);
					beautyList.setVisibility(View.INVISIBLE);
				} else {

					// Tabs above 7, and any other value, show the image files found directly in
					// the folder passed with the tab. A missing or non-directory folder leaves the
					// list empty.
					emojiList.setVisibility(View.VISIBLE);
					settingsScroll.setVisibility(View.INVISIBLE);
					stickerList.setVisibility(View.INVISIBLE);
					beautyList.setVisibility(View.INVISIBLE);
					stickerDirectory = new File(folder);
					// Files are added in the order listFiles returns them.
					if (stickerDirectory != null) {
						if (stickerDirectory.exists() && stickerDirectory.isDirectory()) {
							File[] files = stickerDirectory.listFiles();
							if (files.length > 0) {
								for (File file : files) {
									String path = file.getAbsolutePath();
									categoryPaths.add(path);
								}
							}
						}
					}

					galleryAdapter.stampMode = false;
					// Hands over the list itself, not a copy. Later changes to categoryPaths are
					// seen by the adapter, which is why the notifyChanged call follows.
					galleryAdapter.imagePaths = categoryPaths;
					galleryAdapter.notifier.notifyChanged();
				}
				galleryAdapter.refresh();
			}
		});
	}

}
