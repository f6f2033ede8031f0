/*
 * Drives the filter step of the image editor. It shows a row of filter-family tabs and a list of
 * filter thumbnails for the open tab, renders the chosen filter at full size in background tasks,
 * blends that result over the source with an alpha slider, and finally hands the result to the
 * host activity. A tab click first closes the old list through the back button, then rebuilds a
 * thumbnail, creates that family's adapter with this fragment as its FilterCallback, and registers
 * it in processorMap. The on...FilterSelected callbacks record currentFilterMode and
 * currentFilterValue, then start a LutFilterTask, CustomFilterTask or VintageFilterTask, or draw a
 * LayerDrawable directly; sourceBitmap, filteredBitmap, currentBitmap and blendBitmap are shared
 * between these steps. enterFilterMode must run before tabs are clicked, because it sets
 * sourceBitmap and creates processorMap, and applyCurrentFilter or an "edit error" broadcast ends
 * the session through releaseFilterState.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.dialog.AbstractAskDialogCallback;
import com.base.common.easylut.LutFilter;
import com.base.common.helper.SelectionHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.loading.LoadingDialog;
import com.base.common.loading.RotateLoading;
import com.base.common.media.AppHelper;
import com.base.common.media.DebugLog;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.brinelin.imageeditlibrary.editimage.asset.DownloadListener;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.effect.ArtFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.effect.BaseFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.effect.FruitFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.effect.HaloFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.effect.VintageFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.ArchitectureMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.BlackWhiteFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.FoodieAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.LifeFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.OutsideRFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.OutsideVFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.PortraitBFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.PortraitMFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.SeasideAFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.SeasonFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.lut.StillLifeCFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.download.filter.FilterDownloader;
import com.brinelin.imageeditlibrary.editimage.download.filter.FilterResourceHelper;
import com.brinelin.imageeditlibrary.editimage.fliter.FilterCallback;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.filter.photofilters.imageprocessors.NativeImageProcessor;
import com.filter.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 编辑模块-滤镜部分 Fragment
 */
public class FilterListFragment extends BaseCommonFragment implements View.OnClickListener, FilterCallback {
    public static final String TAG = "com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment";
    /**
     * Static name of a pack tab that enterFilterMode passes to scrollToFilter, using the same keys
     * as the preferences, such as "outside_r" or "season". Because it is static, a value set
     * before this fragment is created still reaches the next session.
     */
    public static String pendingFilterName = "";

    private View rootView;

    /**
     * Selection flags, one per tab. A tab handler returns early when its own flag is already true;
     * otherwise it sets its flag and clears the rest. selectTabFromState reads them to reopen the
     * last tab. vintageSelected starts true, so the first enterFilterMode reopens Vintage unless
     * scrollToFilter has already opened a pack tab and cleared it.
     */
    public boolean vintageSelected = true;
    public boolean fruitSelected;
    public boolean artSelected;
    public boolean haloSelected;
    public boolean outsideRSelected;
    public boolean blackWhiteSelected;
    public boolean lifeSelected;
    public boolean portraitBSelected;
    public boolean portraitMSelected;
    public boolean seasideASelected;
    public boolean foodieASelected;
    public boolean stillLifeCSelected;
    public boolean architectureMSelected;
    public boolean outsideVSelected;
    public boolean seasonSelected;

    /**
     * Tab labels. The open tab's label gets the highlight colour 0xFFF7B935 and the others go back
     * to white. They are looked up at the end of onActivityCreated, after the pack tabs' listeners
     * are installed, which is why every handler null-checks them.
     */
    public TextView vintageText;
    public TextView fruitText;
    public TextView artText;
    public TextView haloText;

    public TextView outsideRText;
    public TextView blackWhiteText;
    public TextView lifeText;
    public TextView portraitBText;
    public TextView portraitMText;
    public TextView seasideAText;
    public TextView foodieAText;
    public TextView stillLifeCText;
    public TextView architectureMText;
    public TextView outsideVText;
    public TextView seasonText;

    /**
     * Built-in family tabs, found and wired to onClick in onActivityCreated, where onClick tells
     * them apart by reference.
     */
    public FrameLayout fruitTab;
    public FrameLayout artTab;
    public FrameLayout vintageTab;
    public FrameLayout haloTab;

    /**
     * Pack tabs. These fields stay null until initOutsideRTab and its siblings run, which happens
     * either in onActivityCreated for packs already marked downloaded or in the receiver when a
     * download completes. onActivityResult, scrollToFilter and selectTabFromState treat a null
     * field as nothing to open.
     */
    private FrameLayout outsideRTab;
    private FrameLayout blackWhiteTab;
    private FrameLayout lifeTab;
    private FrameLayout portraitBTab;
    private FrameLayout portraitMTab;
    private FrameLayout seasideATab;
    private FrameLayout foodieATab;
    private FrameLayout stillLifeCTab;
    private FrameLayout architectureMTab;
    private FrameLayout outsideVTab;
    private FrameLayout seasonTab;

    /**
     * Views owned by the host activity and borrowed in onActivityCreated. bottomPanel appears with
     * a filter result, touchLayer drives press-to-compare, and seekValueText with alphaSeekBar
     * form the blend slider. They stay null if activity was null at that point, and their uses
     * check for null.
     */
    public LinearLayout bottomPanel;
    public FrameLayout touchLayer;
    public TextView seekValueText;
    public SeekBar alphaSeekBar;

    private MaskTask saveTask;

    private LinearLayout filterShopEntry;
    /**
     * Spinners and download icons for the Art and Halo packs. A download icon is hidden in
     * onActivityCreated when FilterResourceHelper reports its pack present, hidden again by the
     * download listener's onStart, and shown again by onFailure.
     */
    RotateLoading artLoading, haloLoading;
    ImageView artDownload, haloDownload;
    /**
     * Horizontal strip holding the tabs. scrollTo(tab.getLeft(), 0) puts an opened tab at the
     * strip's left edge.
     */
    private HorizontalScrollView tabScroll;

    // 处理效果显示列表部分
    LinearLayout filtersLayout;
    /**
     * filtersLayout wraps this RecyclerView. It is made visible when a tab opens its list and
     * hidden by the back button and by releaseFilterState; the list receives a new adapter on each
     * tab click.
     */
    RecyclerView filterList;

    /**
     * Adapter position of the last filter picked in currentFilterMode, or -1 when none. When a tab
     * reopens the same family, the new adapter receives this position so the earlier pick stays
     * marked. The selection callbacks treat position 0 as "show the original".
     */
    int currentFilterValue = -1;

    /**
     * Family of the last pick. It decides whether a reopened tab restores its selection and which
     * adapter the back button releases. logFilterStatistics throws for None, so the callbacks
     * assign the mode before they log.
     */
    FilterMode currentFilterMode = FilterMode.None;
    /**
     * Downscaled copy of sourceBitmap built by prepareThumbnail and handed to the adapter of
     * whichever tab opens. The back button recycles it, so each tab handler calls prepareThumbnail
     * again after its programmatic back click.
     */
    Bitmap thumbnailBitmap;  // 缩略图
    /**
     * Bitmap treated as the current result. It is sourceBitmap when no filter is picked or the
     * alpha is 0, filteredBitmap after a task or drawable pick, or blendBitmap while the slider is
     * partly moved. The compare touch restores it on release, and applyCurrentFilter commits it.
     */
    public Bitmap currentBitmap;

    /**
     * Latest task of each kind. releaseFilterState cancels these and sets them to null.
     */
    private CustomFilterTask customFilterTask;
    private VintageFilterTask vintageTask;
    private LutFilterTask lutTask;
    /**
     * Registry of adapters keyed by family. enterFilterMode creates it and releaseFilterState
     * clears it and sets it to null; tab handlers register an adapter only while it is non-null.
     * The back button releases the entry stored under currentFilterMode.
     */
    ArrayMap<FilterMode, BaseFilterAdapter> processorMap;
    /**
     * Built-in family adapters. A field is overwritten with a new adapter each time its tab opens,
     * and releaseFilterState releases it and sets it to null.
     */
    private FruitFilterAdapter fruitProcessor;
    private ArtFilterAdapter artProcessor;
    private VintageFilterAdapter vintageProcessor;
    private HaloFilterAdapter haloProcessor;

    // 新增滤镜调用
    PortraitBFilterAdapter portraitBProcessor;
    /**
     * Pack family adapters, created in the matching initXxxTab click handler with the thumbnail
     * and this fragment as callback.
     */
    PortraitMFilterAdapter portraitMProcessor;
    FoodieAFilterAdapter foodieAProcessor;
    SeasideAFilterAdapter seasideAProcessor;
    StillLifeCFilterAdapter stillLifeCProcessor;
    ArchitectureMFilterAdapter architectureMProcessor;
    OutsideVFilterAdapter outsideVProcessor;
    SeasonFilterAdapter seasonProcessor;
    OutsideRFilterAdapter outsideRProcessor;
    BlackWhiteFilterAdapter blackWhiteProcessor;
    LifeFilterAdapter lifeProcessor;

    /**
     * Back control of the filter list. Besides user taps, each tab handler clicks it
     * programmatically to close the current list before opening a new one.
     */
    private ImageView backButton;

    /**
     * Same object as activity.sourceBitmap, taken in enterFilterMode. It is the input to
     * prepareThumbnail, the three filter tasks, the transparency scan and the slider blend, and it
     * is what the compare touch shows while the finger is down.
     */
    private Bitmap sourceBitmap;

    /**
     * Created once in onCreateView and attached to the activity's bottom container in
     * enterFilterMode. Tasks show it in onPreExecute and dismiss it in onPostExecute or
     * onCancelled; the error receiver also dismisses it.
     */
    private Dialog loadingDialog;

    // 源图透明区域的掩码
    public boolean hasTransparentPixels;
    /**
     * One int per source pixel in getPixels row-major order: Color.TRANSPARENT where the source
     * pixel is exactly 0, Color.BLACK elsewhere. hasTransparentPixels turns true on the first such
     * pixel. Both are written by the background scan in enterFilterMode and read by MaskTask,
     * which clears the same positions in the result.
     */
    public int[] alphaMask;

    // Alpha 计算需要
    private Bitmap blendBitmap;
    /**
     * Created on first use. Dropped when its buffer is committed as the main bitmap, otherwise
     * recycled in onDestroy.
     */
    private Canvas blendCanvas;
    /**
     * Paint whose alpha is set from the slider before the filtered layer is drawn over the source
     * on blendCanvas.
     */
    private Paint blendPaint;

    /**
     * Local-broadcast receiver for three actions. "all_download_successful" reveals a newly
     * downloaded pack tab. "edit error" shows a toast and tears the filter state down a second
     * later. "filter_apply" opens the tab named by FilterShopActivity.applyFilterName.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // flag carries the pack key, which is the same string used as the preference key and
            // by scrollToFilter.
            String action = intent.getAction();
            if ("all_download_successful".equals(action)) {
                String urlGroupName = intent.getStringExtra("urlGroupName");
                final String flag = intent.getStringExtra("flag");
                "urlGroupName： ".concat(String.valueOf(urlGroupName));
                DebugLog.d();
                "flag： ".concat(String.valueOf(flag));
                DebugLog.d();

                // The preference named by flag holds the pack's download state.
                Context applicationContext = getContext().getApplicationContext();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);

                // 获取到具体的filter类型及状态标志位
                int isDownloaded = sharedPreferences.getInt(flag, 0);
                // A value of 0, also returned when the key is absent, means the pack is not
                // downloaded and the broadcast is ignored. Any non-zero value passes here, whereas
                // onActivityCreated reveals a tab only for 1.
                if (isDownloaded == 0) {
                    return;
                }

                // Each branch runs init before setVisibility, so the tab has its click listener by
                // the time it appears. A flag matching no key does nothing. A repeat broadcast for
                // an already visible tab only reinstalls an equivalent listener.
                if (flag.equals("outside_r")) {
                    initOutsideRTab();
                    outsideRTab.setVisibility(View.VISIBLE);
                } else if (flag.equals("blackwhite")) {
                    initBlackWhiteTab();
                    blackWhiteTab.setVisibility(View.VISIBLE);
                } else if (flag.equals("life")) {
                    initLifeTab();
                    lifeTab.setVisibility(View.VISIBLE);
                } else if (flag.equals("foodie_a")) {
                    initFoodieATab();
                    foodieATab.setVisibility(View.VISIBLE);
                } else if (flag.equals("portrait_b")) {
                    initPortraitBTab();
                    portraitBTab.setVisibility(View.VISIBLE);
                } else if (flag.equals("portrait_m")) {
                    initPortraitMTab();
                    portraitMTab.setVisibility(View.VISIBLE);
                } else if (flag.equals("seaside_a")) {
                    initSeasideATab();
                    seasideATab.setVisibility(View.VISIBLE);
                } else if (flag.equals("stilllife_c")) {
                    initStillLifeCTab();
                    stillLifeCTab.setVisibility(View.VISIBLE);
                } else if (flag.equals("architecture_m")) {
                    initArchitectureMTab();
                    architectureMTab.setVisibility(View.VISIBLE);
                } else if (flag.equals("outside_v")) {
                    initOutsideVTab();
                    outsideVTab.setVisibility(View.VISIBLE);
                } else if (flag.equals("season")) {
                    initSeasonTab();
                    seasonTab.setVisibility(View.VISIBLE);
                }
            } else if ("edit error".equals(action)) {
                // The toast is skipped once the fragment has no activity, and any exception from
                // ToastUtil is swallowed.
                if (getActivity() != null) {
                    try {
                        ToastUtil.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    }
                }
                // After 1000 ms the dialog is dismissed and releaseFilterState cancels tasks,
                // releases adapters and restores the editor views. Every broadcastEditError call
                // in this class therefore ends the filter session this way. The Handler binds to
                // the looper of the thread running onReceive, which is the main thread for
                // LocalBroadcastManager.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        releaseFilterState();
                    }
                }, 1000);
            } else if ("filter_apply".equals(action)) {
                // Opens the tab the shop screen chose, read from a static field of
                // FilterShopActivity.
                scrollToFilter(FilterShopActivity.applyFilterName);
            }
        }
    };

    /**
     * Failure paths report through this broadcast so the receiver above handles them. The send is
     * asynchronous and the reset waits a further second, so code after this call still sees the
     * old state.
     */
    public final void broadcastEditError() {
        // 发送特效编辑异常广播
        Intent intent = new Intent("edit error");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Plain factory; no arguments bundle is set.
     */
    public static FilterListFragment newInstance() {
        FilterListFragment fragment = new FilterListFragment();
        return fragment;
    }

    /**
     * The receiver is registered here and unregistered in onDestroy, so it listens across view
     * recreation rather than only while a view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("all_download_successful");
        intentFilter.addAction("edit error");
        intentFilter.addAction("filter_apply");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept across view recreation. A second onCreateView returns the same
        // root, so the views found in onActivityCreated remain the ones on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_fliter, container, false);
        }

        // The dialog is created once per fragment. enterFilterMode later casts it back to
        // LoadingDialog to attach it to the activity's container.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity is the host editor reference provided by BaseCommonFragment. These views belong
        // to it and are only borrowed here.
        if (activity != null) {
            bottomPanel = activity.toolbarLayout;
            touchLayer = activity.fragmentContainer;
            seekValueText = activity.infoText;
            alphaSeekBar = activity.seekBar;
        }
        filtersLayout = (LinearLayout) rootView.findViewById(R.id.filters_layout);
        backButton = (ImageView) rootView.findViewById(R.id.filters_back_to_type);

        filterShopEntry = (LinearLayout) rootView.findViewById(R.id.filter_shop);
        vintageTab = (FrameLayout) rootView.findViewById(R.id.filters_vintage);
        fruitTab = (FrameLayout) rootView.findViewById(R.id.filters_fruit);
        artTab = (FrameLayout) rootView.findViewById(R.id.filters_art);
        haloTab = (FrameLayout) rootView.findViewById(R.id.filters_halo);
        artLoading = (RotateLoading) rootView.findViewById(R.id.loading_art);
        haloLoading = (RotateLoading) rootView.findViewById(R.id.loading_halo);
        artDownload = (ImageView) rootView.findViewById(R.id.download_art);
        haloDownload = (ImageView) rootView.findViewById(R.id.download_halo);

        // 初始化下载按钮界面
        boolean isArtExist = FilterResourceHelper.isArtDownloaded(getContext().getApplicationContext());
        // Art and Halo are the two downloadable built-in families. When a pack is already on disk
        // its download icon is hidden, and onClick opens that tab directly.
        boolean isHaloExist = FilterResourceHelper.isHaloDownloaded(getContext().getApplicationContext());
        if (isArtExist) {
            artDownload.setVisibility(View.GONE);
        }

        if (isHaloExist) {
            haloDownload.setVisibility(View.GONE);
        }
        // The built-in tabs, the shop entry and the back button all route to onClick, which
        // matches the clicked view by reference.
        fruitTab.setOnClickListener(this);
        artTab.setOnClickListener(this);
        vintageTab.setOnClickListener(this);
        haloTab.setOnClickListener(this);
        filterShopEntry.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // 触摸对比监听事件
        if (touchLayer != null) {
            // Press-to-compare: ACTION_DOWN shows the untouched source and ACTION_UP restores
            // currentBitmap. Returning true consumes the whole gesture; other actions leave the
            // image unchanged.
            touchLayer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        activity.mainImage.setImageBitmap(sourceBitmap);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        activity.mainImage.setImageBitmap(currentBitmap);
                    }
                    return true;
                }
            });
        }

        // The list uses SpeedLinearLayoutManager from the common helper library. setHasFixedSize
        // tells RecyclerView that adapter changes do not resize it.
        filterList = (RecyclerView) rootView.findViewById(R.id.filters_list);
        filterList.setHasFixedSize(true);
        SpeedLinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext(), (byte) 0);
        filterList.setLayoutManager(layoutManager);

        // Download state for the eleven pack families, one int per key. These key strings are
        // shared with the receiver, onActivityResult and scrollToFilter, so renaming one means
        // renaming it in all four places.
        Context appContext1 = getContext().getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext1);
        int isOutsideRDownloaded = sp.getInt("outside_r", 0);
        int isBlackwhiteDownloaded = sp.getInt("blackwhite", 0);
        int isLifeDownloaded = sp.getInt("life", 0);
        int isPortraitBDownloaded = sp.getInt("portrait_b", 0);
        int isPortraitMDownloaded = sp.getInt("portrait_m", 0);
        int isSeasideADownloaded = sp.getInt("seaside_a", 0);
        int isFoodieADownloaded = sp.getInt("foodie_a", 0);
        int isStilllifeCDownloaded = sp.getInt("stilllife_c", 0);
        int isArchitectureMDownloaded = sp.getInt("architecture_m", 0);
        int isOutsideVDownloaded = sp.getInt("outside_v", 0);
        int isSeasonDownloaded = sp.getInt("season", 0);
        "是否下载了： portrait_b - ".concat(String.valueOf(isPortraitBDownloaded));
        DebugLog.d();
        "是否下载了： portrait_m - ".concat(String.valueOf(isPortraitMDownloaded));
        DebugLog.d();
        "是否下载了： foodie_a - ".concat(String.valueOf(isFoodieADownloaded));
        DebugLog.d();
        "是否下载了： seaside_a - ".concat(String.valueOf(isSeasideADownloaded));
        DebugLog.d();
        "是否下载了： stilllife_c - ".concat(String.valueOf(isStilllifeCDownloaded));
        DebugLog.d();
        "是否下载了： architecture_m - ".concat(String.valueOf(isArchitectureMDownloaded));
        DebugLog.d();
        "是否下载了： outside_v - ".concat(String.valueOf(isOutsideVDownloaded));
        DebugLog.d();
        "是否下载了： outside_season - ".concat(String.valueOf(isSeasonDownloaded));
        DebugLog.d();
        // A pack tab is revealed only when its value is exactly 1. Each init installs the click
        // listener before the tab is made visible, and the blocks are independent of one another.
        if (isOutsideRDownloaded == 1) {
            initOutsideRTab();
            outsideRTab.setVisibility(View.VISIBLE);
        }

        if (isBlackwhiteDownloaded == 1) {
            initBlackWhiteTab();
            blackWhiteTab.setVisibility(View.VISIBLE);
        }

        if (isLifeDownloaded == 1) {
            initLifeTab();
            lifeTab.setVisibility(View.VISIBLE);
        }

        if (isPortraitBDownloaded == 1) {
            initPortraitBTab();
            portraitBTab.setVisibility(View.VISIBLE);
        }

        if (isPortraitMDownloaded == 1) {
            initPortraitMTab();
            portraitMTab.setVisibility(View.VISIBLE);
        }

        if (isFoodieADownloaded == 1) {
            initFoodieATab();
            foodieATab.setVisibility(View.VISIBLE);
        }

        if (isSeasideADownloaded == 1) {
            initSeasideATab();
            seasideATab.setVisibility(View.VISIBLE);
        }

        if (isStilllifeCDownloaded == 1) {
            initStillLifeCTab();
            stillLifeCTab.setVisibility(View.VISIBLE);
        }

        if (isArchitectureMDownloaded == 1) {
            initArchitectureMTab();
            architectureMTab.setVisibility(View.VISIBLE);
        }

        if (isOutsideVDownloaded == 1) {
            initOutsideVTab();
            outsideVTab.setVisibility(View.VISIBLE);
        }

        if (isSeasonDownloaded == 1) {
            initSeasonTab();
            seasonTab.setVisibility(View.VISIBLE);
        }

        // The label starts at defaultAlpha, the same value resetAlphaProgress writes to the bar.
        if (seekValueText != null) {
            seekValueText.setText(String.valueOf(defaultAlpha));
        }

        // AlphaSeekListener turns slider moves into a blend of the filtered result over the
        // source.
        if (alphaSeekBar != null) {
            alphaSeekBar.setOnSeekBarChangeListener(new AlphaSeekListener());
        }

        // These lookups run after the tab listeners above are installed. The listeners run on a
        // later click, by which time these fields are set.
        tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.filter_tab_layout);
        vintageText = (TextView) rootView.findViewById(R.id.filters_vintage_text);
        fruitText = (TextView) rootView.findViewById(R.id.filters_fruit_text);
        artText = (TextView) rootView.findViewById(R.id.filters_art_text);
        haloText = (TextView) rootView.findViewById(R.id.filters_halo_text);
        outsideRText = (TextView) rootView.findViewById(R.id.filters_outside_r_text);
        blackWhiteText = (TextView) rootView.findViewById(R.id.filters_blackwhite_text);
        lifeText = (TextView) rootView.findViewById(R.id.filters_life_text);
        portraitBText = (TextView) rootView.findViewById(R.id.filters_portrait_b_text);
        portraitMText = (TextView) rootView.findViewById(R.id.filters_portrait_m_text);
        seasideAText = (TextView) rootView.findViewById(R.id.filters_seaside_a_text);
        foodieAText = (TextView) rootView.findViewById(R.id.filters_foodie_a_text);
        stillLifeCText = (TextView) rootView.findViewById(R.id.filters_stilllife_c_text);
        architectureMText = (TextView) rootView.findViewById(R.id.filters_architecture_m_text);
        outsideVText = (TextView) rootView.findViewById(R.id.filters_outside_v_text);
        seasonText = (TextView) rootView.findViewById(R.id.filters_season_text);
    }

    /**
     * Builds thumbnailBitmap from sourceBitmap unless a live one already exists. The target box is
     * 46×60 dp converted to pixels and doubled; at density 2.0 that is 184×240 px. A source larger
     * than the box in either direction gets one uniform scale factor. A missing source or a failed
     * allocation leaves the old value in place and sends the edit-error broadcast.
     */
    final void prepareThumbnail() {
        boolean error = false;
        if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
            return;
        }

        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            error = true;
        } else {
            int originalWidth = sourceBitmap.getWidth();
            int originalHeight = sourceBitmap.getHeight();
            boolean islandscape = originalWidth > originalHeight;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int displayThumbPreviewWidth = 46;
            int displayThumbPreviewHeight = 60;
            int thumbPreviewWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, displayThumbPreviewWidth, displayMetrics) * 2;
            int thumbPreviewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, displayThumbPreviewHeight, displayMetrics) * 2;
            float scale = 1.0f;
            // Landscape sources are scaled to the box height and all others to its width, so the
            // other side may exceed the box. At density 2.0 a 1000×800 source gets 240/800 = 0.3
            // and becomes 300×240. An 800×1200 source gets 184/800 = 0.23 and becomes 184×276.
            if (originalWidth > thumbPreviewWidth || originalHeight > thumbPreviewHeight) {
                if (islandscape) {
                    scale = 1.0f * thumbPreviewHeight / originalHeight;
                } else {
                    scale = 1.0f * thumbPreviewWidth / originalWidth;
                }
            }

            try {
                // Upscaling is skipped. A wide, short source such as 200×100 exceeds the box width
                // and, being landscape, gets 240/100 = 2.4, so it falls to the full-size copy.
                // copy(config, true) returns a mutable bitmap.
                if (scale < 1.0f) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    thumbnailBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
                } else {
                    thumbnailBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                }
            } catch (Exception e) {
                error = true;
            } catch (OutOfMemoryError e) {
                error = true;
            }
        }

        // Callers continue after this returns and build their adapter with whatever
        // thumbnailBitmap holds.
        if (error) {
            broadcastEditError();
        }
    }

    /**
     * Finds the Outside R tab and installs its click handler. The handler follows the pack-tab
     * sequence: return if already open; close the current list through the back button, which
     * pauses adapters, releases the current mode's adapter and recycles the thumbnail; recolour
     * the labels and set the flags; rebuild the thumbnail and the adapter; register it under
     * FilterMode.Outside_r; restore the last pick; show the list.
     */
    private void initOutsideRTab() {
        outsideRTab = (FrameLayout) rootView.findViewById(R.id.filters_outside_r);
        outsideRTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the open tab again does nothing. selectTabFromState clears this flag
                // first when it needs to force a reopen.
                if (outsideRSelected) {
                    return;
                }

                if (backButton != null) {
                    // This must come before prepareThumbnail. The back handler recycles
                    // thumbnailBitmap, and prepareThumbnail rebuilds only when the current one is
                    // null or recycled.
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    // Highlight colour marks the tab being opened; every other label is reset to
                    // white around it.
                    outsideRText.setTextColor(0xFFF7B935);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(Color.WHITE);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(Color.WHITE);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(Color.WHITE);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(Color.WHITE);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(Color.WHITE);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(Color.WHITE);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(Color.WHITE);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(Color.WHITE);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(Color.WHITE);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(Color.WHITE);
                }

                // After this block outsideRSelected is the only true flag, which
                // selectTabFromState later uses to reopen this tab.
                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = true;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stillLifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;

                // Rebuilds the thumbnail that the back click above recycled; the new adapter
                // receives it as its input bitmap.
                prepareThumbnail();
                outsideRProcessor = new OutsideRFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                // The adapter is given the activity's filter info view and alpha toggle view.
                outsideRProcessor.setFilterInfoView(activity.filterInfoView);
                outsideRProcessor.alphaToggleView = activity.alphaToggleView;

                // processorMap is null outside a session, that is before enterFilterMode or after
                // releaseFilterState; the adapter is then used but not registered.
                if (processorMap != null) {
                    processorMap.put(FilterMode.Outside_r, outsideRProcessor);
                }

                // When this family holds the last pick, its position is marked again in the new
                // adapter.
                if (currentFilterMode == FilterMode.Outside_r) {
                    outsideRProcessor.selectPosition(currentFilterValue);
                }

                // Replacing the adapter replaces the list contents. The back click had hidden
                // filtersLayout, so it is shown again.
                filterList.setAdapter(outsideRProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same sequence as initOutsideRTab for the BlackWhite pack: view filters_blackwhite, registry
     * key FilterMode.BlackWhite, preference key "blackwhite".
     */
    private void initBlackWhiteTab() {
        blackWhiteTab = (FrameLayout) rootView.findViewById(R.id.filters_blackwhite);
        blackWhiteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard against reopening the tab that is already open.
                if (blackWhiteSelected) {
                    return;
                }

                if (backButton != null) {
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    outsideRText.setTextColor(Color.WHITE);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(0xFFF7B935);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(Color.WHITE);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(Color.WHITE);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(Color.WHITE);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(Color.WHITE);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(Color.WHITE);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(Color.WHITE);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(Color.WHITE);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(Color.WHITE);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(Color.WHITE);
                }

                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = true;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stillLifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;

                prepareThumbnail();
                // A new BlackWhite adapter is built on each open, using the thumbnail rebuilt just
                // above.
                blackWhiteProcessor = new BlackWhiteFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                blackWhiteProcessor.setFilterInfoView(activity.filterInfoView);
                blackWhiteProcessor.alphaToggleView = activity.alphaToggleView;

                if (processorMap != null) {
                    processorMap.put(FilterMode.BlackWhite, blackWhiteProcessor);
                }

                // Restores the marked position only when the last pick came from this family.
                if (currentFilterMode == FilterMode.BlackWhite) {
                    blackWhiteProcessor.selectPosition(currentFilterValue);
                }

                filterList.setAdapter(blackWhiteProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Same sequence for the Life pack: view filters_life, key FilterMode.Life, preference "life".
     */
    private void initLifeTab() {
        lifeTab = (FrameLayout) rootView.findViewById(R.id.filters_life);
        lifeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lifeSelected) {
                    return;
                }

                if (backButton != null) {
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    outsideRText.setTextColor(Color.WHITE);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(Color.WHITE);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(0xFFF7B935);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(Color.WHITE);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(Color.WHITE);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(Color.WHITE);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(Color.WHITE);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(Color.WHITE);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(Color.WHITE);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(Color.WHITE);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(Color.WHITE);
                }

                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = true;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stillLifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;

                prepareThumbnail();
                // The Life adapter gets the fresh thumbnail and this fragment as its callback.
                lifeProcessor = new LifeFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                lifeProcessor.setFilterInfoView(activity.filterInfoView);
                lifeProcessor.alphaToggleView = activity.alphaToggleView;

                if (processorMap != null) {
                    processorMap.put(FilterMode.Life, lifeProcessor);
                }

                if (currentFilterMode == FilterMode.Life) {
                    lifeProcessor.selectPosition(currentFilterValue);
                }

                filterList.setAdapter(lifeProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Same sequence for the Foodie A pack: view filters_foodie_a, key FilterMode.Foodie_a,
     * preference "foodie_a". It also writes a debug log line before building the adapter.
     */
    private void initFoodieATab() {
        foodieATab = (FrameLayout) rootView.findViewById(R.id.filters_foodie_a);
        foodieATab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foodieASelected) {
                    return;
                }

                if (backButton != null) {
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    outsideRText.setTextColor(Color.WHITE);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(Color.WHITE);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(Color.WHITE);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(Color.WHITE);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(Color.WHITE);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(Color.WHITE);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(0xFFF7B935);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(Color.WHITE);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(Color.WHITE);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(Color.WHITE);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(Color.WHITE);
                }

                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = true;
                stillLifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;

                // Debug trace only; it does not change selection state.
                DebugLog.d();

                prepareThumbnail();
                foodieAProcessor = new FoodieAFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                foodieAProcessor.setFilterInfoView(activity.filterInfoView);
                foodieAProcessor.alphaToggleView = activity.alphaToggleView;

                if (processorMap != null) {
                    processorMap.put(FilterMode.Foodie_a, foodieAProcessor);
                }

                if (currentFilterMode == FilterMode.Foodie_a) {
                    foodieAProcessor.selectPosition(currentFilterValue);
                }

                filterList.setAdapter(foodieAProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Same sequence for the Portrait B pack: view filters_portrait_b, key FilterMode.Portrait_b,
     * preference "portrait_b".
     */
    private void initPortraitBTab() {
        portraitBTab = (FrameLayout) rootView.findViewById(R.id.filters_portrait_b);
        portraitBTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (portraitBSelected) {
                    return;
                }

                if (backButton != null) {
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    outsideRText.setTextColor(Color.WHITE);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(Color.WHITE);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(Color.WHITE);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(0xFFF7B935);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(Color.WHITE);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(Color.WHITE);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(Color.WHITE);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(Color.WHITE);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(Color.WHITE);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(Color.WHITE);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(Color.WHITE);
                }

                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = true;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stillLifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;

                prepareThumbnail();
                // PortraitBFilterAdapter receives the thumbnail, and its selections arrive at
                // onPortraitBFilterSelected.
                portraitBProcessor = new PortraitBFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                portraitBProcessor.setFilterInfoView(activity.filterInfoView);
                portraitBProcessor.alphaToggleView = activity.alphaToggleView;

                if (processorMap != null) {
                    processorMap.put(FilterMode.Portrait_b, portraitBProcessor);
                }

                if (currentFilterMode == FilterMode.Portrait_b) {
                    portraitBProcessor.selectPosition(currentFilterValue);
                }

                filterList.setAdapter(portraitBProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Same sequence for the Portrait M pack: view filters_portrait_m, key FilterMode.Portrait_m,
     * preference "portrait_m".
     */
    private void initPortraitMTab() {
        portraitMTab = (FrameLayout) rootView.findViewById(R.id.filters_portrait_m);
        portraitMTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (portraitMSelected) {
                    return;
                }

                if (backButton != null) {
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    outsideRText.setTextColor(Color.WHITE);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(Color.WHITE);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(Color.WHITE);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(Color.WHITE);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(0xFFF7B935);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(Color.WHITE);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(Color.WHITE);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(Color.WHITE);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(Color.WHITE);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(Color.WHITE);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(Color.WHITE);
                }

                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = true;
                seasideASelected = false;
                foodieASelected = false;
                stillLifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;

                prepareThumbnail();
                // PortraitMFilterAdapter is built on the rebuilt thumbnail; picks come back
                // through onPortraitMFilterSelected.
                portraitMProcessor = new PortraitMFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                portraitMProcessor.setFilterInfoView(activity.filterInfoView);
                portraitMProcessor.alphaToggleView = activity.alphaToggleView;

                if (processorMap != null) {
                    processorMap.put(FilterMode.Portrait_m, portraitMProcessor);
                }

                if (currentFilterMode == FilterMode.Portrait_m) {
                    portraitMProcessor.selectPosition(currentFilterValue);
                }

                filterList.setAdapter(portraitMProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Same sequence for the Seaside A pack: view filters_seaside_a, key FilterMode.Seaside_a,
     * preference "seaside_a".
     */
    private void initSeasideATab() {
        seasideATab = (FrameLayout) rootView.findViewById(R.id.filters_seaside_a);
        seasideATab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seasideASelected) {
                    return;
                }

                if (backButton != null) {
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    outsideRText.setTextColor(Color.WHITE);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(Color.WHITE);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(Color.WHITE);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(Color.WHITE);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(Color.WHITE);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(0xFFF7B935);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(Color.WHITE);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(Color.WHITE);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(Color.WHITE);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(Color.WHITE);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(Color.WHITE);
                }

                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = true;
                foodieASelected = false;
                stillLifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;

                prepareThumbnail();
                // SeasideAFilterAdapter is built on the rebuilt thumbnail; picks come back through
                // onSeasideAFilterSelected.
                seasideAProcessor = new SeasideAFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                seasideAProcessor.setFilterInfoView(activity.filterInfoView);
                seasideAProcessor.alphaToggleView = activity.alphaToggleView;

                if (processorMap != null) {
                    processorMap.put(FilterMode.Seaside_a, seasideAProcessor);
                }

                if (currentFilterMode == FilterMode.Seaside_a) {
                    seasideAProcessor.selectPosition(currentFilterValue);
                }

                filterList.setAdapter(seasideAProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Same sequence for the StillLife C pack: view filters_stilllife_c, key
     * FilterMode.Stilllife_c, preference "stilllife_c".
     */
    private void initStillLifeCTab() {
        stillLifeCTab = (FrameLayout) rootView.findViewById(R.id.filters_stilllife_c);
        stillLifeCTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stillLifeCSelected) {
                    return;
                }

                if (backButton != null) {
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    outsideRText.setTextColor(Color.WHITE);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(Color.WHITE);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(Color.WHITE);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(Color.WHITE);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(Color.WHITE);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(Color.WHITE);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(Color.WHITE);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(0xFFF7B935);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(Color.WHITE);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(Color.WHITE);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(Color.WHITE);
                }

                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stillLifeCSelected = true;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = false;

                prepareThumbnail();
                // StillLifeCFilterAdapter is built on the rebuilt thumbnail; picks come back
                // through onStillLifeCFilterSelected.
                stillLifeCProcessor = new StillLifeCFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                stillLifeCProcessor.setFilterInfoView(activity.filterInfoView);
                stillLifeCProcessor.alphaToggleView = activity.alphaToggleView;

                if (processorMap != null) {
                    processorMap.put(FilterMode.Stilllife_c, stillLifeCProcessor);
                }

                if (currentFilterMode == FilterMode.Stilllife_c) {
                    stillLifeCProcessor.selectPosition(currentFilterValue);
                }

                filterList.setAdapter(stillLifeCProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Same sequence for the Architecture M pack: view filters_architecture_m, key
     * FilterMode.Architecture_m, preference "architecture_m".
     */
    private void initArchitectureMTab() {
        architectureMTab = (FrameLayout) rootView.findViewById(R.id.filters_architecture_m);
        architectureMTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (architectureMSelected) {
                    return;
                }

                if (backButton != null) {
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    outsideRText.setTextColor(Color.WHITE);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(Color.WHITE);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(Color.WHITE);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(Color.WHITE);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(Color.WHITE);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(Color.WHITE);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(Color.WHITE);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(Color.WHITE);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(0xFFF7B935);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(Color.WHITE);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(Color.WHITE);
                }

                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stillLifeCSelected = false;
                architectureMSelected = true;
                outsideVSelected = false;
                seasonSelected = false;

                prepareThumbnail();
                // ArchitectureMFilterAdapter is built on the rebuilt thumbnail; picks come back
                // through onArchitectureMFilterSelected.
                architectureMProcessor = new ArchitectureMFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                architectureMProcessor.setFilterInfoView(activity.filterInfoView);
                architectureMProcessor.alphaToggleView = activity.alphaToggleView;

                if (processorMap != null) {
                    processorMap.put(FilterMode.Architecture_m, architectureMProcessor);
                }

                if (currentFilterMode == FilterMode.Architecture_m) {
                    architectureMProcessor.selectPosition(currentFilterValue);
                }

                filterList.setAdapter(architectureMProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Same sequence for the Outside V pack: view filters_outside_v, key FilterMode.Outside_v,
     * preference "outside_v".
     */
    private void initOutsideVTab() {
        outsideVTab = (FrameLayout) rootView.findViewById(R.id.filters_outside_v);
        outsideVTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outsideVSelected) {
                    return;
                }

                if (backButton != null) {
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    outsideRText.setTextColor(Color.WHITE);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(Color.WHITE);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(Color.WHITE);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(Color.WHITE);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(Color.WHITE);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(Color.WHITE);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(Color.WHITE);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(Color.WHITE);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(Color.WHITE);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(0xFFF7B935);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(Color.WHITE);
                }

                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stillLifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = true;
                seasonSelected = false;

                prepareThumbnail();
                // OutsideVFilterAdapter is built on the rebuilt thumbnail; picks come back through
                // onOutsideVFilterSelected.
                outsideVProcessor = new OutsideVFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                outsideVProcessor.setFilterInfoView(activity.filterInfoView);
                outsideVProcessor.alphaToggleView = activity.alphaToggleView;

                if (processorMap != null) {
                    processorMap.put(FilterMode.Outside_v, outsideVProcessor);
                }

                if (currentFilterMode == FilterMode.Outside_v) {
                    outsideVProcessor.selectPosition(currentFilterValue);
                }

                filterList.setAdapter(outsideVProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Same sequence for the Season pack: view filters_season, key FilterMode.Season, preference
     * "season".
     */
    private void initSeasonTab() {
        seasonTab = (FrameLayout) rootView.findViewById(R.id.filters_season);
        seasonTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seasonSelected) {
                    return;
                }

                if (backButton != null) {
                    backButton.performClick();
                }

                if (vintageText != null) {
                    vintageText.setTextColor(Color.WHITE);
                }

                if (fruitText != null) {
                    fruitText.setTextColor(Color.WHITE);
                }

                if (artText != null) {
                    artText.setTextColor(Color.WHITE);
                }

                if (haloText != null) {
                    haloText.setTextColor(Color.WHITE);
                }

                if (outsideRText != null) {
                    outsideRText.setTextColor(Color.WHITE);
                }

                if (blackWhiteText != null) {
                    blackWhiteText.setTextColor(Color.WHITE);
                }

                if (lifeText != null) {
                    lifeText.setTextColor(Color.WHITE);
                }

                if (portraitBText != null) {
                    portraitBText.setTextColor(Color.WHITE);
                }

                if (portraitMText != null) {
                    portraitMText.setTextColor(Color.WHITE);
                }

                if (seasideAText != null) {
                    seasideAText.setTextColor(Color.WHITE);
                }

                if (foodieAText != null) {
                    foodieAText.setTextColor(Color.WHITE);
                }

                if (stillLifeCText != null) {
                    stillLifeCText.setTextColor(Color.WHITE);
                }

                if (architectureMText != null) {
                    architectureMText.setTextColor(Color.WHITE);
                }

                if (outsideVText != null) {
                    outsideVText.setTextColor(Color.WHITE);
                }

                if (seasonText != null) {
                    seasonText.setTextColor(0xFFF7B935);
                }

                vintageSelected = false;
                fruitSelected = false;
                artSelected = false;
                haloSelected = false;
                outsideRSelected = false;
                blackWhiteSelected = false;
                lifeSelected = false;
                portraitBSelected = false;
                portraitMSelected = false;
                seasideASelected = false;
                foodieASelected = false;
                stillLifeCSelected = false;
                architectureMSelected = false;
                outsideVSelected = false;
                seasonSelected = true;

                prepareThumbnail();
                // SeasonFilterAdapter is built on the rebuilt thumbnail; picks come back through
                // onSeasonFilterSelected, which runs a LutFilterTask.
                seasonProcessor = new SeasonFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
                seasonProcessor.setFilterInfoView(activity.filterInfoView);
                seasonProcessor.alphaToggleView = activity.alphaToggleView;

                if (processorMap != null) {
                    processorMap.put(FilterMode.Season, seasonProcessor);
                }

                if (currentFilterMode == FilterMode.Season) {
                    seasonProcessor.selectPosition(currentFilterValue);
                }

                filterList.setAdapter(seasonProcessor);
                filtersLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Art version of the first half of a tab handler: closes the open list through the back
     * button, highlights the Art label and leaves artSelected as the only true flag. It builds no
     * adapter and has no already-open guard; onClick checks artSelected first, then calls
     * selectArtTab once the pack is known to be on disk.
     */
    final void selectArtState() {
        if (backButton != null) {
            backButton.performClick();
        }

        if (vintageText != null) {
            vintageText.setTextColor(Color.WHITE);
        }

        if (fruitText != null) {
            fruitText.setTextColor(Color.WHITE);
        }

        if (artText != null) {
            artText.setTextColor(0xFFF7B935);
        }

        if (haloText != null) {
            haloText.setTextColor(Color.WHITE);
        }

        if (outsideRText != null) {
            outsideRText.setTextColor(Color.WHITE);
        }

        if (blackWhiteText != null) {
            blackWhiteText.setTextColor(Color.WHITE);
        }

        if (lifeText != null) {
            lifeText.setTextColor(Color.WHITE);
        }

        if (portraitBText != null) {
            portraitBText.setTextColor(Color.WHITE);
        }

        if (portraitMText != null) {
            portraitMText.setTextColor(Color.WHITE);
        }

        if (seasideAText != null) {
            seasideAText.setTextColor(Color.WHITE);
        }

        if (foodieAText != null) {
            foodieAText.setTextColor(Color.WHITE);
        }

        if (stillLifeCText != null) {
            stillLifeCText.setTextColor(Color.WHITE);
        }

        if (architectureMText != null) {
            architectureMText.setTextColor(Color.WHITE);
        }

        if (outsideVText != null) {
            outsideVText.setTextColor(Color.WHITE);
        }

        if (seasonText != null) {
            seasonText.setTextColor(Color.WHITE);
        }

        vintageSelected = false;
        fruitSelected = false;
        artSelected = true;
        haloSelected = false;
        outsideRSelected = false;
        blackWhiteSelected = false;
        lifeSelected = false;
        portraitBSelected = false;
        portraitMSelected = false;
        seasideASelected = false;
        foodieASelected = false;
        stillLifeCSelected = false;
        architectureMSelected = false;
        outsideVSelected = false;
        seasonSelected = false;
    }

    /**
     * Halo version of selectArtState. It closes the list, highlights the Halo label and leaves
     * haloSelected as the only true flag; onClick checks the guard beforehand and builds the
     * adapter through selectHaloTab.
     */
    final void selectHaloState() {
        if (backButton != null) {
            backButton.performClick();
        }

        if (vintageText != null) {
            vintageText.setTextColor(Color.WHITE);
        }

        if (fruitText != null) {
            fruitText.setTextColor(Color.WHITE);
        }

        if (artText != null) {
            artText.setTextColor(Color.WHITE);
        }

        if (haloText != null) {
            haloText.setTextColor(0xFFF7B935);
        }

        if (outsideRText != null) {
            outsideRText.setTextColor(Color.WHITE);
        }

        if (blackWhiteText != null) {
            blackWhiteText.setTextColor(Color.WHITE);
        }

        if (lifeText != null) {
            lifeText.setTextColor(Color.WHITE);
        }

        if (portraitBText != null) {
            portraitBText.setTextColor(Color.WHITE);
        }

        if (portraitMText != null) {
            portraitMText.setTextColor(Color.WHITE);
        }

        if (seasideAText != null) {
            seasideAText.setTextColor(Color.WHITE);
        }

        if (foodieAText != null) {
            foodieAText.setTextColor(Color.WHITE);
        }

        if (stillLifeCText != null) {
            stillLifeCText.setTextColor(Color.WHITE);
        }

        if (architectureMText != null) {
            architectureMText.setTextColor(Color.WHITE);
        }

        if (outsideVText != null) {
            outsideVText.setTextColor(Color.WHITE);
        }

        if (seasonText != null) {
            seasonText.setTextColor(Color.WHITE);
        }

        vintageSelected = false;
        fruitSelected = false;
        artSelected = false;
        haloSelected = true;
        outsideRSelected = false;
        blackWhiteSelected = false;
        lifeSelected = false;
        portraitBSelected = false;
        portraitMSelected = false;
        seasideASelected = false;
        foodieASelected = false;
        stillLifeCSelected = false;
        architectureMSelected = false;
        outsideVSelected = false;
        seasonSelected = false;
    }

    /**
     * Starts a filter session. The order matters: the editor views are reset and currentBitmap is
     * set to the source, sourceBitmap is taken from the activity, the bottom gallery grows, and
     * processorMap is created before any tab is clicked so those clicks register their adapters. A
     * requested pack tab and then the remembered tab are opened, and finally the transparency scan
     * starts off the UI thread.
     */
    public final void enterFilterMode() {
        hideEditorViews();
        activity.doneIcon.setVisibility(View.VISIBLE);

        // The dialog field is typed as Dialog, so it is cast back to LoadingDialog to attach it to
        // the activity's bottom container.
        if (activity != null) {
            FrameLayout maskLayout = activity.bottomContainer;
            ((LoadingDialog) loadingDialog).attachTo(maskLayout);
        }

        boolean error = false;
        // A missing or recycled source is reported, but execution continues: sourceBitmap keeps
        // its previous value and the tabs are still opened.
        if (activity.sourceBitmap == null || activity.sourceBitmap.isRecycled()) {
            error = true;
        } else {
            try {
                sourceBitmap = activity.sourceBitmap;
            } catch (Exception e) {
                error = true;
            } catch (OutOfMemoryError e) {
                error = true;
            }
        }
        if (error) {
            broadcastEditError();
        }

        // The bottom gallery grows to 118 dp to hold the tab strip and the filter list;
        // restoreEditorViews sets it back to 70 dp.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        int fixSize = 118;
        layoutParams.height = com.blankj.utilcode.util.ConvertUtils.dp2px(fixSize);
        activity.bottomGallery.setLayoutParams(layoutParams);


        // A new, empty registry for this session. It must exist before the clicks below so their
        // adapters are recorded.
        processorMap = new ArrayMap<>();
        // If pendingFilterName opens a pack tab, that click clears the other flags and sets its
        // own. selectTabFromState then finds that same flag, clears it and clicks the tab a second
        // time, so the tab reopens rather than falling back to Vintage.
        scrollToFilter(pendingFilterName);
        selectTabFromState();

        // 判断源图是否存在透明区域
        new Thread(new Runnable() {
            // Runs on a plain thread while the user picks filters. Only a pixel equal to
            // Color.TRANSPARENT (0) counts as transparent: 0x00FF0000, which has zero alpha but
            // red bits set, is marked BLACK and is kept when the result is committed.
            @Override
            public void run() {
                try {
                    alphaMask = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    int[] pixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
                    sourceBitmap.getPixels(pixels, 0, sourceBitmap.getWidth(), 0, 0, sourceBitmap.getWidth(),
                            sourceBitmap.getHeight());
                    for (int i = 0; i < (sourceBitmap.getWidth()
                            * sourceBitmap.getHeight()); i++) {
                        if (pixels[i] == Color.TRANSPARENT) {
                            hasTransparentPixels = true;
                            alphaMask[i] = Color.TRANSPARENT;
                        } else {
                            alphaMask[i] = Color.BLACK;
                        }
                    }
                } catch (Exception e) {
                    // On failure the flag is cleared so MaskTask skips masking. The scan needs two
                    // int arrays of width×height; a 4000×3000 source needs 2×48 MB.
                    hasTransparentPixels = false;
                } catch (OutOfMemoryError e) {
                    hasTransparentPixels = false;
                }
            }
        }).start();
    }

    /**
     * Resets the main and compare image views to the untouched source, fitted to the screen with
     * zoom disabled. It hides the compare image, the filter info and the alpha toggle, and makes
     * currentBitmap the source object, so applyCurrentFilter can detect by identity that nothing
     * was applied.
     */
    protected void hideEditorViews() {
        currentBitmap = activity.sourceBitmap;
        activity.editMode = 2;

        activity.mainImage.setImageBitmap(activity.sourceBitmap);
        activity.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.mainImage.setScaleEnabled(false);
        activity.compareImage.setImageBitmap(activity.sourceBitmap);
        activity.compareImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        activity.compareImage.setScaleEnabled(false);
        activity.compareImage.setVisibility(View.GONE);
        activity.filterInfoView.setVisibility(View.GONE);
        activity.alphaToggleView.setVisibility(View.GONE);

        if (seekValueText != null) {
            seekValueText.setVisibility(View.GONE);
        }
    }

    /**
     * Ends a filter session. It recycles the thumbnail, clears the result references and mode,
     * cancels the tasks, pauses and then releases the adapters, clears the registry and restores
     * the editor views. Every step checks for null before acting, so a second call finds little
     * left to do.
     */
    public final void releaseFilterState() {
        recycleBitmap(thumbnailBitmap);

        // Resetting mode and value to None and -1 means the next tab to open marks no previous
        // pick.
        currentBitmap = null;
        filteredBitmap = null;
        currentFilterMode = FilterMode.None;
        currentFilterValue = -1;

        if (filtersLayout != null) {
            filtersLayout.setVisibility(View.GONE);
        }

        // 取消异步
        if (vintageTask != null) {
            // cancel(true) interrupts the background work. AsyncTask then calls onCancelled
            // instead of onPostExecute, so a cancelled task does not replace filteredBitmap.
            vintageTask.cancel(true);
            vintageTask = null;
        }

        if (customFilterTask != null) {
            customFilterTask.cancel(true);
            customFilterTask = null;
        }

        if (lutTask != null) {
            lutTask.cancel(true);
            lutTask = null;
        }

        // 暂停滤镜处理
        pauseProcessors();
        // Adapters are paused before they are released, and the bottom panel and value label are
        // hidden.
        hideFilterPanel();

        if (seekValueText != null) {
            seekValueText.setVisibility(View.GONE);
        }

        // Each listed adapter is released and its field set to null; the next tab click creates a
        // fresh one.
        if (vintageProcessor != null) {
            vintageProcessor.release();
            vintageProcessor = null;
        }

        if (fruitProcessor != null) {
            fruitProcessor.release();
            fruitProcessor = null;
        }

        if (artProcessor != null) {
            artProcessor.release();
            artProcessor = null;
        }

        if (haloProcessor != null) {
            haloProcessor.release();
            haloProcessor = null;
        }

        if (portraitBProcessor != null) {
            portraitBProcessor.release();
            portraitBProcessor = null;
        }

        if (portraitMProcessor != null) {
            portraitMProcessor.release();
            portraitMProcessor = null;
        }

        if (seasideAProcessor != null) {
            seasideAProcessor.release();
            seasideAProcessor = null;
        }

        if (foodieAProcessor != null) {
            foodieAProcessor.release();
            foodieAProcessor = null;
        }

        if (stillLifeCProcessor != null) {
            stillLifeCProcessor.release();
            stillLifeCProcessor = null;
        }

        if (architectureMProcessor != null) {
            architectureMProcessor.release();
            architectureMProcessor = null;
        }

        if (outsideVProcessor != null) {
            outsideVProcessor.release();
            outsideVProcessor = null;
        }

        if (seasonProcessor != null) {
            seasonProcessor.release();
            seasonProcessor = null;
        }

        // After this, tab handlers skip registration until enterFilterMode creates a new map.
        if (processorMap != null) {
            processorMap.clear();
            processorMap = null;
        }

        // The editor views are restored last, once the filter state has been cleared.
        restoreEditorViews();
    }

    /**
     * Returns the activity to its main editing screen: the source bitmap is shown, editMode is 0,
     * the gallery shows item 0 at 70 dp, zoom is re-enabled, filter-specific overlays are hidden
     * and the cancel text is cleared. Nothing happens when activity is null.
     */
    protected void restoreEditorViews() {
        if (activity != null) {
            activity.mainImage.setImageBitmap(activity.sourceBitmap);
            activity.editMode = 0;
            activity.bottomGallery.setCurrentItem(0);
            activity.mainImage.setScaleEnabled(true);
            activity.rootLayout.setVisibility(View.GONE);
            activity.cancelText.setText("");
            activity.filterInfoView.setVisibility(View.GONE);
            activity.compareImage.setVisibility(View.GONE);
            activity.alphaToggleView.setVisibility(View.GONE);

            // Undoes the 118 dp height that enterFilterMode set.
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int fixSize = 70;
            layoutParams.height = com.blankj.utilcode.util.ConvertUtils.dp2px(fixSize);
            activity.bottomGallery.setLayoutParams(layoutParams);
        }
    }

    /**
     * Handles the four built-in tabs, the shop entry and the back button, matched by reference.
     * Fruit and Vintage first require their native library. Art and Halo require their downloaded
     * pack and otherwise start a download. The shop entry opens FilterShopActivity for a result,
     * and the back button closes the list.
     */
    @Override
    public void onClick(View v) {
        if (v == fruitTab) {
            // Without the native library a toast is shown and the current selection is left
            // untouched.
            if (!isFilterSupported(fruitTab)) {
                if (getActivity() != null) {
                    try {
                        ToastUtil.makeText(getActivity(), R.string.unsupport_so_file, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                return;
            }

            // Guard against reopening the Fruit tab when it is already open.
            if (fruitSelected) {
                return;
            }

            if (backButton != null) {
                backButton.performClick();
            }

            if (vintageText != null) {
                vintageText.setTextColor(Color.WHITE);
            }

            if (fruitText != null) {
                fruitText.setTextColor(0xFFF7B935);
            }

            if (artText != null) {
                artText.setTextColor(Color.WHITE);
            }

            if (haloText != null) {
                haloText.setTextColor(Color.WHITE);
            }

            if (outsideRText != null) {
                outsideRText.setTextColor(Color.WHITE);
            }

            if (blackWhiteText != null) {
                blackWhiteText.setTextColor(Color.WHITE);
            }

            if (lifeText != null) {
                lifeText.setTextColor(Color.WHITE);
            }

            if (portraitBText != null) {
                portraitBText.setTextColor(Color.WHITE);
            }

            if (portraitMText != null) {
                portraitMText.setTextColor(Color.WHITE);
            }

            if (seasideAText != null) {
                seasideAText.setTextColor(Color.WHITE);
            }

            if (foodieAText != null) {
                foodieAText.setTextColor(Color.WHITE);
            }

            if (stillLifeCText != null) {
                stillLifeCText.setTextColor(Color.WHITE);
            }

            if (architectureMText != null) {
                architectureMText.setTextColor(Color.WHITE);
            }

            if (outsideVText != null) {
                outsideVText.setTextColor(Color.WHITE);
            }

            if (seasonText != null) {
                seasonText.setTextColor(Color.WHITE);
            }

            vintageSelected = false;
            fruitSelected = true;
            artSelected = false;
            haloSelected = false;
            outsideRSelected = false;
            blackWhiteSelected = false;
            lifeSelected = false;
            portraitBSelected = false;
            portraitMSelected = false;
            seasideASelected = false;
            foodieASelected = false;
            stillLifeCSelected = false;
            architectureMSelected = false;
            outsideVSelected = false;
            seasonSelected = false;

            // Unlike the pack tabs, the list is made visible before the adapter is built.
            filtersLayout.setVisibility(View.VISIBLE);

            prepareThumbnail();
            fruitProcessor = new FruitFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
            // The built-in adapters expose filterInfoView and selectedPosition as fields, so these
            // are set directly; notifyDataSetChanged then redraws the restored pick.
            fruitProcessor.filterInfoView = activity.filterInfoView;
            fruitProcessor.alphaToggleView = activity.alphaToggleView;

            if (processorMap != null) {
                processorMap.put(FilterMode.Fruit, fruitProcessor);
            }

            // The previous position is restored only when the last pick came from Fruit.
            if (currentFilterMode == FilterMode.Fruit) {
                fruitProcessor.selectedPosition = currentFilterValue;
                fruitProcessor.notifyDataSetChanged();
            }

            filterList.setAdapter(fruitProcessor);

        } else if (v == artTab) {
            // Art opens only once its pack is on disk; otherwise this click starts a download when
            // a network is available.
            boolean artReady = FilterResourceHelper.isArtDownloaded(getContext().getApplicationContext());

            if (artReady) {
                // art 准备好
                DebugLog.d();
                // Guard against reopening Art when it is already open.
                if (artSelected) {
                    return;
                }

                // selectArtState closes the old list and sets the labels and flags; selectArtTab
                // then builds and sets the adapter.
                selectArtState();
                filtersLayout.setVisibility(View.VISIBLE);
                selectArtTab();
            } else {
                // art 未准备好

                if (AppHelper.isNetworkConnected(getContext().getApplicationContext())) {
                    // Index 0 of filterUrls and filterFolderNames belongs to Art; the Halo branch
                    // uses index 1.
                    String resourceUrl = FilterResourceHelper.filterUrls[0];
                    String savePath = FilterResourceHelper.getArtSavePath(getContext().getApplicationContext());
                    String zipName = "ArtFilters.zip";
                    String folderName = FilterResourceHelper.filterFolderNames[0];

                    // FilterDownloader shows a question dialog through the callback, and
                    // confirming starts the Art spinner. Download progress and the outcome go to
                    // FilterListFragment$7, which opens the Art list on success if the fragment is
                    // still visible.
                    FilterDownloader.download(getContext().getApplicationContext(), resourceUrl, savePath,
                            zipName, folderName, new AbstractAskDialogCallback() {

                                @Override
                                public void onPostiveButtonSelected() {
                                    // The spinner starts as soon as the user confirms; the
                                    // listener's onStart then hides the download icon.
                                    artLoading.setVisibility(View.VISIBLE);
                                    artLoading.start();
                                }

                                @Override
                                public void onNegativeButtonSelected() {
                                }

                                @Override
                                public void onCancelButtonSelected() {
                                }

                            }, getActivity(), new FilterListFragment$7(FilterListFragment.this));

                } else {
                    // With no network the click only shows a toast; no state changes.
                    if (getActivity() != null) {
                        try {
                            ToastUtil.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else if (v == vintageTab) {
            // Vintage requires NativeImageProcessor to be loaded.
            if (!isFilterSupported(vintageTab)) {
                if (getActivity() != null) {
                    try {
                        ToastUtil.makeText(getActivity(), R.string.unsupport_so_file, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                return;
            }

            if (vintageSelected) {
                return;
            }

            if (backButton != null) {
                backButton.performClick();
            }

            if (vintageText != null) {
                vintageText.setTextColor(0xFFF7B935);
            }

            if (fruitText != null) {
                fruitText.setTextColor(Color.WHITE);
            }

            if (artText != null) {
                artText.setTextColor(Color.WHITE);
            }

            if (haloText != null) {
                haloText.setTextColor(Color.WHITE);
            }

            if (outsideRText != null) {
                outsideRText.setTextColor(Color.WHITE);
            }

            if (blackWhiteText != null) {
                blackWhiteText.setTextColor(Color.WHITE);
            }

            if (lifeText != null) {
                lifeText.setTextColor(Color.WHITE);
            }

            if (portraitBText != null) {
                portraitBText.setTextColor(Color.WHITE);
            }

            if (portraitMText != null) {
                portraitMText.setTextColor(Color.WHITE);
            }

            if (seasideAText != null) {
                seasideAText.setTextColor(Color.WHITE);
            }

            if (foodieAText != null) {
                foodieAText.setTextColor(Color.WHITE);
            }

            if (stillLifeCText != null) {
                stillLifeCText.setTextColor(Color.WHITE);
            }

            if (architectureMText != null) {
                architectureMText.setTextColor(Color.WHITE);
            }

            if (outsideVText != null) {
                outsideVText.setTextColor(Color.WHITE);
            }

            if (seasonText != null) {
                seasonText.setTextColor(Color.WHITE);
            }

            vintageSelected = true;
            fruitSelected = false;
            artSelected = false;
            haloSelected = false;
            outsideRSelected = false;
            blackWhiteSelected = false;
            lifeSelected = false;
            portraitBSelected = false;
            portraitMSelected = false;
            seasideASelected = false;
            foodieASelected = false;
            stillLifeCSelected = false;
            architectureMSelected = false;
            outsideVSelected = false;
            seasonSelected = false;

            // Same order as Fruit: the list is shown, the thumbnail is rebuilt and then the
            // Vintage adapter is built.
            filtersLayout.setVisibility(View.VISIBLE);
            prepareThumbnail();
            vintageProcessor = new VintageFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);
            vintageProcessor.filterInfoView = activity.filterInfoView;
            vintageProcessor.alphaToggleView = activity.alphaToggleView;

            if (processorMap != null) {
                processorMap.put(FilterMode.Vintage, vintageProcessor);
            }

            if (currentFilterMode == FilterMode.Vintage) {
                vintageProcessor.selectedPosition = currentFilterValue;
                vintageProcessor.notifyDataSetChanged();
            }

            filterList.setAdapter(vintageProcessor);

        } else if (v == haloTab) {
            // Halo follows the Art logic: open if the pack is present, otherwise download.
            boolean haloReady = FilterResourceHelper.isHaloDownloaded(getContext().getApplicationContext());
            if (haloReady) {
                // halo 已经准备好
                DebugLog.d();
                if (haloSelected) {
                    return;
                }

                selectHaloState();
                filtersLayout.setVisibility(View.VISIBLE);
                selectHaloTab();
            } else {
                if (AppHelper.isNetworkConnected(getContext().getApplicationContext())) {
                    // Index 1 of the resource tables is the Halo pack.
                    String resourceUrl = FilterResourceHelper.filterUrls[1];
                    String savePath = FilterResourceHelper.getHaloSavePath(getContext().getApplicationContext());
                    String zipName = "HaloFilters.zip";
                    String folderName = FilterResourceHelper.filterFolderNames[1];

                    // Same flow as the Art download, with the Halo spinner and
                    // FilterListFragment$8 as the listener.
                    FilterDownloader.download(getContext().getApplicationContext(), resourceUrl, savePath,
                            zipName, folderName, new AbstractAskDialogCallback() {

                                @Override
                                public void onPostiveButtonSelected() {
                                    haloLoading.setVisibility(View.VISIBLE);
                                    haloLoading.start();
                                }

                                @Override
                                public void onNegativeButtonSelected() {
                                }

                                @Override
                                public void onCancelButtonSelected() {
                                }

                            }, getActivity(), new FilterListFragment$8(FilterListFragment.this));
                } else {
                    if (getActivity() != null) {
                        try {
                            ToastUtil.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } else if (v == filterShopEntry) {
            // The shop opens for a result with request code 1, which onActivityResult matches
            // along with result code 1.
            Intent intent = new Intent(getActivity(), FilterShopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 1);
            getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);


            // 将编辑界面所在标识位写入
            Context applicationContext = getActivity();
            // After the launch, the boolean "editor_to_filter_store" is written as true to default
            // preferences.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            sharedPreferences.edit().putBoolean("editor_to_filter_store", true).apply();
        } else if (v == backButton) {
            // 退出滤镜效果列表
            if (filtersLayout != null) {
                // Closes the list. Besides user taps, each tab handler triggers this
                // programmatically before it opens its own list.
                filtersLayout.setVisibility(View.GONE);
            }

            pauseProcessors();
            hideFilterPanel();

            // When more than one adapter is registered, the adapter stored under currentFilterMode
            // is released. With a single entry, nothing is released here.
            if (processorMap != null && processorMap.size() > 1) {
                ArrayList<BaseFilterAdapter> unUseList = new ArrayList<>();
                for (Map.Entry<FilterMode, BaseFilterAdapter> entry : processorMap.entrySet()) {
                    FilterMode key = entry.getKey();
                    if (currentFilterMode.equals(key)) {
                        BaseFilterAdapter adapter = entry.getValue();
                        unUseList.add(adapter);
                        adapter.release();
                    }
                }
                if (processorMap != null) {
                    processorMap.removeAll(unUseList);
                    unUseList.clear();
                }
            }

            // The thumbnail is recycled here; the next tab click rebuilds it through
            // prepareThumbnail.
            recycleBitmap(thumbnailBitmap);
        }
    }

    /**
     * Fruit depends on PhotoProcessing's native library and Vintage on NativeImageProcessor's; any
     * other view is reported as supported.
     */
    private boolean isFilterSupported(View v) {
        if (fruitTab == v) {
            return PhotoProcessing.isNativeLibraryLoaded();
        } else if (vintageTab == v) {
            return NativeImageProcessor.isLoaded();
        }

        return true;
    }


    /**
     * Handles the shop result: request code and result code 1, with an "apply_filter" extra naming
     * a pack. For example, "life" with lifeTab initialised leads to lifeTab.performClick() and
     * then tabScroll.scrollTo(lifeTab.getLeft(), 0).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 1 && 1 == requestCode && intent != null) {
            String filterName = intent.getStringExtra("apply_filter");
            "接受到的 apply_filter：".concat(String.valueOf(filterName));
            DebugLog.d();
            // view stays null for an unknown name or for a pack whose tab was never initialised;
            // then nothing is opened.
            FrameLayout view = null;
            if ("outside_r".equals(filterName)) {
                view = outsideRTab;
            } else if ("blackwhite".equals(filterName)) {
                view = blackWhiteTab;
            } else if ("life".equals(filterName)) {
                view = lifeTab;
            } else if ("portrait_b".equals(filterName)) {
                view = portraitBTab;
            } else if ("portrait_m".equals(filterName)) {
                view = portraitMTab;
            } else if ("seaside_a".equals(filterName)) {
                view = seasideATab;
            } else if ("foodie_a".equals(filterName)) {
                view = foodieATab;
            } else if ("stilllife_c".equals(filterName)) {
                view = stillLifeCTab;
            } else if ("architecture_m".equals(filterName)) {
                view = architectureMTab;
            } else if ("outside_v".equals(filterName)) {
                view = outsideVTab;
            } else if ("season".equals(filterName)) {
                view = seasonTab;
            }

            // Unlike scrollToFilter, the scroll happens at once rather than after a delay.
            if (view != null) {
                view.performClick();
                if (tabScroll != null) {
                    tabScroll.scrollTo(view.getLeft(), 0);
                }
            }
        }
    }

    /**
     * Last tab matched by scrollToFilter. It is a field so the delayed runnable can read it, and
     * it keeps its value when a later name matches nothing.
     */
    private FrameLayout pendingTab = null;

    /**
     * Opens the pack tab for filterName at once and scrolls the strip to it 200 ms later. Because
     * pendingTab is not cleared, an unmatched name clicks the previously matched tab again; that
     * tab's handler returns early if it is still open.
     */
    public final void scrollToFilter(String filterName) {
        if ("outside_r".equals(filterName)) {
            pendingTab = outsideRTab;
        } else if ("blackwhite".equals(filterName)) {
            pendingTab = blackWhiteTab;
        } else if ("life".equals(filterName)) {
            pendingTab = lifeTab;
        } else if ("portrait_b".equals(filterName)) {
            pendingTab = portraitBTab;
        } else if ("portrait_m".equals(filterName)) {
            pendingTab = portraitMTab;
        } else if ("seaside_a".equals(filterName)) {
            pendingTab = seasideATab;
        } else if ("foodie_a".equals(filterName)) {
            pendingTab = foodieATab;
        } else if ("stilllife_c".equals(filterName)) {
            pendingTab = stillLifeCTab;
        } else if ("architecture_m".equals(filterName)) {
            pendingTab = architectureMTab;
        } else if ("outside_v".equals(filterName)) {
            pendingTab = outsideVTab;
        } else if ("season".equals(filterName)) {
            pendingTab = seasonTab;
        }

        if (pendingTab != null) {
            pendingTab.performClick();
            try {
                // The scroll is posted to the window's decor view after 200 ms, so getLeft() is
                // read then rather than at the moment of the click. Any exception from posting is
                // swallowed.
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tabScroll != null) {
                            tabScroll.scrollTo(pendingTab.getLeft(), 0);
                        }
                    }
                }, 200);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Commits the result. If currentBitmap is still the source object, which includes the slider
     * moved to 0, the session simply ends. Otherwise MaskTask restores transparency where the
     * source had it and hands currentBitmap to the activity.
     */
    public final void applyCurrentFilter() {
        if (currentBitmap == activity.sourceBitmap) {
            releaseFilterState();
            return;
        }

        // 对透明区域作特殊处理-背景图为透明，滤镜最终效果不存在透明
        saveTask = new MaskTask();
        // currentBitmap is passed as the task argument, but computeMask reads the field directly.
        saveTask.execute(new Bitmap[]{currentBitmap});
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.d();
    }

    /**
     * Unregisters the receiver that onCreate registered and recycles the bitmaps this fragment
     * still holds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
        // 清理资源
        recycleBitmap(filteredBitmap);
        // recycleBitmap tolerates null and already recycled bitmaps, so earlier releases do not
        // conflict with these calls.
        recycleBitmap(thumbnailBitmap);
        recycleBitmap(blendBitmap);
        DebugLog.d();
    }

    /**
     * Renders a drawable into a new bitmap of the requested size: RGB_565 when the drawable
     * reports PixelFormat.OPAQUE, ARGB_4444 otherwise. The size is whatever the caller passes,
     * regardless of the drawable's own size; for example, a 1080×720 rect yields a 1080×720
     * bitmap.
     */
    private static Bitmap drawToBitmap(Drawable drawable, int wantedWidth, int wantedHeight) {
        boolean noAlpha = (drawable.getOpacity() == PixelFormat.OPAQUE);
        Bitmap bitmap;
        try {
            // An allocation failure returns null. This includes a zero width or height, for which
            // createBitmap throws IllegalArgumentException.
            bitmap = Bitmap.createBitmap(wantedWidth, wantedHeight, noAlpha ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_4444);
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, wantedWidth, wantedHeight);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 统计滤镜使用情况
     *
     * @param value 滤镜名
     */
    private void logFilterStatistics(String value) {
        // 简单的统计
        String key;

        // Picks a statistics key by family. None has no key and throws, so callers must set
        // currentFilterMode first, which the selection callbacks do.
        switch (currentFilterMode) {
            case Fruit:
                key = "filter_fruit_select_para";
                break;
            case Vintage:
                key = "filter_vintage_select_para";
                break;
            case Art:
                key = "filter_art_select_para";
                break;
            case Halo:
                key = "filter_halo_select_para";
                break;
            case Outside_r:
                key = "filter_outside_r_select_para";
                break;
            case BlackWhite:
                key = "filter_blackwhite_select_para";
                break;
            case Life:
                key = "filter_life_select_para";
                break;
            case Portrait_b:
                key = "filter_portrait_b_select_para";
                break;
            case Portrait_m:
                key = "filter_portrait_m_select_para";
                break;
            case Foodie_a:
                key = "filter_foodie_a_select_para";
                break;
            case Seaside_a:
                key = "filter_seaside_a_select_para";
                break;
            case Stilllife_c:
                key = "filter_stilllife_c_select_para";
                break;
            case Architecture_m:
                key = "filter_architecture_m_select_para";
                break;
            case Outside_v:
                key = "filter_outside_v_select_para";
                break;
            case Season:
                key = "filter_season_select_para";
                break;
            default:
                throw new RuntimeException("filterStatistical(): mode upexception!");
        }

        // Lowercased mode and filter name form "mode_value"; for example, Season with "A1" gives
        // "season_a1".
        String mode = currentFilterMode.toString().toLowerCase();
        String lowerCase = value.toLowerCase();
        "key: ".concat(String.valueOf(key));
        DebugLog.d();
        new StringBuilder("value: ").append(mode).append("_").append(lowerCase);
        DebugLog.d();
    }

    /**
     * FilterCallback hook that reveals the alpha entry view when it exists and is not already
     * shown.
     */
    @Override
    public final void showFilterIndicator() {
        if (activity.alphaEntryView != null && !activity.alphaEntryView.isShown()) {
            activity.alphaEntryView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Full-size result of the last pick: produced by a task at the source's size, or by
     * drawToBitmap at the displayed rect's size for Art and Halo. The slider draws it over the
     * source, scaled into the source's rect, and the tasks recycle the previous one before
     * replacing it.
     */
    private Bitmap filteredBitmap;

    /**
     * Turns slider progress into an alpha from 0 to 255 and redraws blendBitmap as the source with
     * filteredBitmap on top at that alpha for each user move. Programmatic changes, such as
     * resetAlphaProgress on a new pick, only reset the label.
     */
    final class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
        private float alphaScale;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A programmatic change stops here after restoring the label, so resetting the bar
            // does not redraw the image.
            if (!fromUser) {
                if (seekValueText != null) {
                    seekValueText.setText(String.valueOf(defaultAlpha));
                }

                return;
            }

            // The scale is computed once, on the first user move, from the bar's max. With max 100
            // it is 2.55, and progress 40 gives (int)(2.55×40) = 102.
            if (alphaScale == 0.0f) {
                alphaScale = 255.0f / seekBar.getMax();
            }

            int alpha = (int) (alphaScale * progress);
            "onProgressChanged() alpha: ".concat(String.valueOf(alpha));
            DebugLog.d();

            // Alpha 0 shows the plain source and makes it currentBitmap, so applyCurrentFilter
            // treats the edit as no change. Progress 1 with max 100 gives alpha 2, which still
            // blends.
            if (alpha == 0) {
                DebugLog.d();
                currentBitmap = activity.sourceBitmap;
                activity.mainImage.setImageBitmap(currentBitmap);
                if (activity.alphaEntryView != null && activity.alphaEntryView.isShown()) {
                    activity.alphaEntryView.setVisibility(View.GONE);
                }
                if (activity.alphaToggleView != null && activity.alphaToggleView.getVisibility() == View.VISIBLE) {
                    activity.alphaToggleView.setVisibility(View.GONE);
                }
            } else {
                // Without a usable source the blend cannot be drawn, so an edit error is raised
                // instead.
                if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                    broadcastEditError();
                } else {
                    // The blend buffer is allocated at the source size when none is held, and reused
                    // for every slider move until it is committed. It is recycled in onDestroy.
                    if (blendCanvas == null) {
                        // blendBitmap is ARGB_8888 at the source's size. On allocation failure an
                        // error is broadcast and blendCanvas stays null.
                        try {
                            blendBitmap =
                                    Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            blendPaint = new Paint();
                            blendCanvas = new Canvas(blendBitmap);
                        } catch (Exception e) {
                            broadcastEditError();
                        } catch (OutOfMemoryError e) {
                            broadcastEditError();
                        }
                    }

                    // If allocation failed, nothing is drawn for this move.
                    if (blendCanvas == null) {
                        return;
                    }

                    int bitWidth = sourceBitmap.getWidth();
                    int bitHeight = sourceBitmap.getHeight();
                    Rect rect = new Rect(0, 0, bitWidth, bitHeight);
                    blendPaint.setAlpha(alpha);
                    // The source is drawn opaque first, then the filtered layer at the slider's
                    // alpha. Alpha 102 gives about 40% filter over 60% source.
                    blendCanvas.drawBitmap(sourceBitmap, null, rect, null);

                    // Without a live filtered result the blend is just the source copy.
                    if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                        blendCanvas.drawBitmap(filteredBitmap, null, rect, blendPaint);
                    }

                    // The blend becomes currentBitmap, so the compare touch and applyCurrentFilter
                    // use it; the next move redraws the same buffer.
                    activity.mainImage.setImageBitmap(blendBitmap);
                    currentBitmap = blendBitmap;
                    if (activity.alphaEntryView != null) {
                        activity.alphaEntryView.setVisibility(View.VISIBLE);
                    }
                    if (activity.alphaToggleView != null) {
                        activity.alphaToggleView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A pending fade is cancelled and the label shows the raw progress value rather than
            // the alpha.
            if (seekValueText != null) {
                seekValueText.removeCallbacks(hideLabelRunnable);
                seekValueText.clearAnimation();

                if (seekValueText.getVisibility() == View.GONE) {
                    seekValueText.setVisibility(View.VISIBLE);
                }

                seekValueText.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * When the finger lifts, the label fades out after 500 ms.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekValueText != null) {
                seekValueText.postDelayed(hideLabelRunnable, 500);
            }
        }
    }

    /**
     * Progress value that resetAlphaProgress writes to the bar, and the label text shown for
     * programmatic changes.
     */
    private int defaultAlpha = 100;

    /**
     * Fades the label out over 500 ms and sets it GONE. onProgressChanged removes this runnable
     * from the queue while the user keeps dragging.
     */
    private Runnable hideLabelRunnable = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            if (seekValueText != null) {
                seekValueText.startAnimation(anim);
                seekValueText.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Applies one LutFilter to the full-size sourceBitmap off the UI thread and publishes the
     * result as filteredBitmap; Season and the other pack families use it. A null filter, a
     * missing source or an exception yields null, and onPostExecute then shows the source and
     * broadcasts an edit error.
     */
    final class LutFilterTask extends AsyncTask<LutFilter, Integer, Bitmap> {
        private LutFilterTask() {
        }

        @Override
        protected Bitmap doInBackground(LutFilter... params) {
            return applyLut(params);
        }


        /**
         * Only the first argument is used.
         */
        private Bitmap applyLut(LutFilter... lutOffscreenFilters) {
            LutFilter lutFilter = lutOffscreenFilters[0];
            if (lutFilter == null) {
                return null;
            }

            // The source is read from the fragment field at run time, not captured when the task
            // was created.
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                return null;
            } else {
                try {
                    return lutFilter.apply(sourceBitmap);
                } catch (Exception e) {
                    return null;
                }
            }
        }

        /**
         * Exceptions from showing the dialog are swallowed.
         */
        @Override
        protected void onPreExecute() {
            try {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Runs on the UI thread with the background result.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // A null result puts the untouched source back on screen and routes the failure
                // through the edit-error broadcast.
                if (result == null) {
                    activity.mainImage.setImageBitmap(activity.sourceBitmap);
                    broadcastEditError();
                } else {
                    // The previous result is recycled just before the new one is shown and becomes
                    // currentBitmap; showFilterPanel then reveals the bottom panel.
                    recycleBitmap(filteredBitmap);
                    filteredBitmap = result;
                    activity.mainImage.setImageBitmap(filteredBitmap);
                    currentBitmap = filteredBitmap;
                    showFilterPanel();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs a Filter from the photofilters library on a mutable copy of sourceBitmap; Fruit picks
     * use it. The Integer argument is the adapter position and does not affect processing.
     */
    final class CustomFilterTask extends AsyncTask<Integer, Integer, Bitmap> {
        private Filter processor;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return applyCustomFilter(params);
        }

        /**
         * Per-instance copy of the source. A new task is created for each pick, so this starts out
         * null.
         */
        private Bitmap workBitmap;

        public CustomFilterTask(Filter processor) {
            super();
            this.processor = processor;
        }

        /**
         * Returns null when no Filter was given, when the copy fails or when processFilter throws;
         * onPostExecute turns null into an edit error.
         */
        private Bitmap applyCustomFilter(Integer... customFilters) {
            customFilters[0].intValue();
            if (processor == null) {
                return null;
            }

            // Recycles any copy this instance made before, then copies the source afresh.
            recycleBitmap(workBitmap);
            try {
                workBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
            } catch (Exception e) {
                return null;
            } catch (OutOfMemoryError e) {
                return null;
            }

            // processFilter's return value is passed on unchanged as the result.
            try {
                return processor.processFilter(workBitmap);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same publishing steps as LutFilterTask: dismiss the dialog, then either show an error or
         * store, display and expose the new result.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (result == null) {
                    activity.mainImage.setImageBitmap(activity.sourceBitmap);
                    broadcastEditError();
                } else {
                    recycleBitmap(filteredBitmap);
                    filteredBitmap = result;
                    activity.mainImage.setImageBitmap(filteredBitmap);
                    currentBitmap = filteredBitmap;
                    showFilterPanel();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs PhotoProcessing.filterPhoto on a mutable copy of the source, with the adapter position
     * as the filter index; Vintage picks use it.
     */
    final class VintageFilterTask extends AsyncTask<Integer, Integer, Bitmap> {
        private Bitmap workBitmap;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return decodeFilter(params);
        }

        /**
         * resValue is the position the Vintage adapter reported, unboxed from the task argument.
         */
        private Bitmap decodeFilter(Integer... resValues) {
            int resValue = resValues[0];
            // The copy is made only when the source is live. Otherwise workBitmap keeps its
            // existing value, which is null for a new task.
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                try {
                    workBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
                } catch (Exception e) {
                    return null;
                } catch (OutOfMemoryError e) {
                    return null;
                }
            }

            try {
                return PhotoProcessing.filterPhoto(workBitmap, resValue);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The overload taking a result exists from API 11. Both overloads dismiss the dialog, so a
         * cancel from releaseFilterState does not leave it showing.
         */
        @Override
        @TargetApi(value = Build.VERSION_CODES.HONEYCOMB)
        protected void onCancelled(Bitmap result) {
            super.onCancelled(result);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            try {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Same publishing steps as the other tasks, storing the Vintage result as filteredBitmap.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (result == null) {
                    activity.mainImage.setImageBitmap(activity.sourceBitmap);
                    broadcastEditError();
                } else {
                    recycleBitmap(filteredBitmap);
                    filteredBitmap = result;
                    activity.mainImage.setImageBitmap(filteredBitmap);
                    currentBitmap = filteredBitmap;
                    showFilterPanel();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Recycles a bitmap unless it is null or already recycled, and swallows any exception. It is
     * used for the thumbnail, the filtered, working and blend bitmaps.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Selection callback for Fruit. Tapping the current non-zero pick again toggles the bottom
     * panel instead of reprocessing; for example, tapping item 3 twice runs CustomFilterTask once
     * and then flips the panel. Position 0 shows the original. Any other pick records mode and
     * value, resets the slider, logs usage, starts the task and scrolls the list.
     */
    @Override
    public final void onFruitFilterSelected(final Filter filter, final int value, final String nativeFilterName) {
        // The toggle applies only for a repeated non-zero pick in the same family; tapping
        // position 0 again redisplays the original instead.
        if (currentFilterMode == FilterMode.Fruit && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Fruit) {
            currentFilterMode = FilterMode.Fruit;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        // resetAlphaProgress is a programmatic change, so AlphaSeekListener only resets the label;
        // the new result then replaces the image at full strength.
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        // Position 0 means "original": no task runs and the source is shown.
        if (value == 0) {
            showOriginalImage();
        } else {
            customFilterTask = new CustomFilterTask(filter);
            customFilterTask.execute(value);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for the Season pack, using the same flow as the Fruit callback but with a
     * LutFilterTask. A null lut makes the task return null, which ends in an edit error.
     */
    @Override
    public final void onSeasonFilterSelected(final LutFilter lut, final int value, final String filterName) {
        if (currentFilterMode == FilterMode.Season && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Season) {
            currentFilterMode = FilterMode.Season;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(filterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            // Each pick creates a new LutFilterTask, and the field keeps the latest one for
            // releaseFilterState to cancel.
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for Vintage. The position itself is handed to VintageFilterTask as the
     * PhotoProcessing filter index.
     */
    @Override
    public final void onVintageFilterSelected(final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Vintage && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Vintage) {
            currentFilterMode = FilterMode.Vintage;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            // The field keeps the latest Vintage task for releaseFilterState to cancel.
            vintageTask = new VintageFilterTask();
            vintageTask.execute(value);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for Art. The adapter supplies a LayerDrawable, which is rendered
     * synchronously on the UI thread with no task or loading dialog. The result has the displayed
     * size rather than the source size, and the slider later stretches it over the source.
     */
    @Override
    public final void onArtFilterSelected(LayerDrawable artDrawable, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Art && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Art) {
            currentFilterMode = FilterMode.Art;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            boolean error = false;
            Bitmap srcBitmap;
            // getBitmapRect gives the rectangle the bitmap occupies in the ImageViewTouchBase
            // view. A null rect or a failed render raises an edit error.
            RectF drawBitmapRect = activity.mainImage.getBitmapRect();
            if (drawBitmapRect == null) {
                error = true;
            } else {
                // A 1080×720 display rect yields a 1080×720 bitmap even when the source is
                // 4000×3000.
                srcBitmap = drawToBitmap(artDrawable, (int) drawBitmapRect.width(), (int) drawBitmapRect.height());
                if (srcBitmap == null) {
                    error = true;
                } else {
                    // filteredBitmap is assigned directly here, so the slider and
                    // applyCurrentFilter work with this display-size image.
                    filteredBitmap = srcBitmap;
                    activity.mainImage.setImageBitmap(srcBitmap);
                    currentBitmap = filteredBitmap;

                    showFilterPanel();
                    scrollListTo(value);
                }
            }

            if (error) {
                broadcastEditError();
            }
        }
    }

    /**
     * Selection callback for Halo, handled like Art: its LayerDrawable is rendered at the
     * displayed bitmap's size and becomes filteredBitmap and currentBitmap.
     */
    @Override
    public final void onHaloFilterSelected(LayerDrawable haloDrawable, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Halo && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Halo) {
            currentFilterMode = FilterMode.Halo;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            boolean error = false;
            Bitmap srcBitmap;
            RectF drawBitmapRect = activity.mainImage.getBitmapRect();
            if (drawBitmapRect == null) {
                error = true;
            } else {
                // Same sizing rule as Art: the output matches the on-screen rect, not the source.
                srcBitmap = drawToBitmap(haloDrawable, (int) drawBitmapRect.width(), (int) drawBitmapRect.height());
                if (srcBitmap == null) {
                    error = true;
                } else {
                    filteredBitmap = srcBitmap;
                    activity.mainImage.setImageBitmap(srcBitmap);
                    currentBitmap = filteredBitmap;

                    showFilterPanel();
                    scrollListTo(value);
                }
            }
            if (error) {
                broadcastEditError();
            }
        }
    }

    /**
     * Selection callback for Outside R: same toggle, position-0 and LutFilterTask flow as Season,
     * without the debug log line.
     */
    @Override
    public final void onOutsideRFilterSelected(LutFilter lut, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Outside_r && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Outside_r) {
            currentFilterMode = FilterMode.Outside_r;
        }

        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for BlackWhite: a repeated non-zero pick toggles the panel, position 0
     * shows the source, and other positions run the lut through LutFilterTask.
     */
    @Override
    public final void onBlackWhiteFilterSelected(LutFilter lut, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.BlackWhite && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.BlackWhite) {
            currentFilterMode = FilterMode.BlackWhite;
        }

        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for Life, following the same LutFilterTask flow as the other pack
     * families under FilterMode.Life.
     */
    @Override
    public final void onLifeFilterSelected(LutFilter lut, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Life && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Life) {
            currentFilterMode = FilterMode.Life;
        }

        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for Foodie A, which records FilterMode.Foodie_a before logging so
     * logFilterStatistics finds its key.
     */
    @Override
    public final void onFoodieAFilterSelected(LutFilter lut, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Foodie_a && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Foodie_a) {
            currentFilterMode = FilterMode.Foodie_a;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for Portrait B: mode Portrait_b, then the standard reset, log and
     * LutFilterTask steps.
     */
    @Override
    public final void onPortraitBFilterSelected(LutFilter lut, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Portrait_b && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Portrait_b) {
            currentFilterMode = FilterMode.Portrait_b;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for Portrait M: mode Portrait_m, then the standard reset, log and
     * LutFilterTask steps.
     */
    @Override
    public final void onPortraitMFilterSelected(LutFilter lut, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Portrait_m && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Portrait_m) {
            currentFilterMode = FilterMode.Portrait_m;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for Seaside A: mode Seaside_a, then the standard reset, log and
     * LutFilterTask steps.
     */
    @Override
    public final void onSeasideAFilterSelected(LutFilter lut, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Seaside_a && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Seaside_a) {
            currentFilterMode = FilterMode.Seaside_a;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for StillLife C: mode Stilllife_c, then the standard reset, log and
     * LutFilterTask steps.
     */
    @Override
    public final void onStillLifeCFilterSelected(LutFilter lut, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Stilllife_c && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Stilllife_c) {
            currentFilterMode = FilterMode.Stilllife_c;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for Architecture M: mode Architecture_m, then the standard reset, log and
     * LutFilterTask steps.
     */
    @Override
    public final void onArchitectureMFilterSelected(LutFilter lut, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Architecture_m && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Architecture_m) {
            currentFilterMode = FilterMode.Architecture_m;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Selection callback for Outside V: mode Outside_v, then the standard reset, log and
     * LutFilterTask steps.
     */
    @Override
    public final void onOutsideVFilterSelected(LutFilter lut, final int value, final String nativeFilterName) {
        if (currentFilterMode == FilterMode.Outside_v && currentFilterValue == value && value != 0) {
            toggleFilterPanel();
            return;
        }

        if (currentFilterMode != FilterMode.Outside_v) {
            currentFilterMode = FilterMode.Outside_v;
        }

        new StringBuilder("mCurrentFilterMode: ").append(currentFilterMode);
        DebugLog.d();
        currentFilterValue = value;
        resetAlphaProgress();
        logFilterStatistics(nativeFilterName);

        if (value == 0) {
            showOriginalImage();
        } else {
            lutTask = new LutFilterTask();
            lutTask.execute(lut);
            scrollListTo(value);
        }
    }

    /**
     * Handles a position-0 pick. The untouched source is shown and made currentBitmap, and the
     * bottom panel and alpha views are hidden. filteredBitmap is left as it was.
     */
    private void showOriginalImage() {
        activity.mainImage.setImageBitmap(activity.sourceBitmap);
        currentBitmap = activity.sourceBitmap;

        hideFilterPanel();

        // alpha 滤镜UI隐藏
        if (activity.alphaEntryView != null && activity.alphaEntryView.isShown()) {
            activity.alphaEntryView.setVisibility(View.GONE);
        }

        if (activity.alphaToggleView != null && activity.alphaToggleView.getVisibility() == View.VISIBLE) {
            activity.alphaToggleView.setVisibility(View.GONE);
        }
    }

    /**
     * The panel is the activity's toolbar layout borrowed in onActivityCreated; nothing happens
     * while it is null.
     */
    private void showFilterPanel() {
        if (bottomPanel != null) {
            bottomPanel.setVisibility(View.VISIBLE);
        }
    }

    private void hideFilterPanel() {
        if (bottomPanel != null) {
            bottomPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the selection callbacks when the current pick is tapped again.
     */
    private void toggleFilterPanel() {
        if (bottomPanel != null) {
            if (bottomPanel.getVisibility() == View.VISIBLE) {
                hideFilterPanel();
            } else {
                showFilterPanel();
            }
        }
    }

    /**
     * A programmatic setProgress, so AlphaSeekListener sees fromUser false and only resets the
     * label.
     */
    private void resetAlphaProgress() {
        if (alphaSeekBar != null) {
            alphaSeekBar.setProgress(defaultAlpha);
        }
    }

    /**
     * Pauses the adapters that are currently held; called by the back button and by
     * releaseFilterState before adapters are released.
     */
    private void pauseProcessors() {
        if (fruitProcessor != null) {
            fruitProcessor.pause();
        }

        if (artProcessor != null) {
            artProcessor.pause();
        }

        if (haloProcessor != null) {
            haloProcessor.pause();
        }

        if (vintageProcessor != null) {
            vintageProcessor.pause();
        }

        if (foodieAProcessor != null) {
            foodieAProcessor.pause();
        }

        if (portraitBProcessor != null) {
            portraitBProcessor.pause();
        }

        if (portraitMProcessor != null) {
            portraitMProcessor.pause();
        }

        if (seasideAProcessor != null) {
            seasideAProcessor.pause();
        }

        if (stillLifeCProcessor != null) {
            stillLifeCProcessor.pause();
        }

        if (architectureMProcessor != null) {
            architectureMProcessor.pause();
        }

        if (outsideVProcessor != null) {
            outsideVProcessor.pause();
        }

        if (seasonProcessor != null) {
            seasonProcessor.pause();
        }
    }

    /**
     * Reopens the tab whose flag is set, checking Vintage, Fruit, Art and Halo first and then the
     * packs; only the first true flag is acted on. The flag is cleared first so the handler's
     * already-open guard passes. A pack tab whose field is still null is skipped, leaving its flag
     * cleared. Art and Halo go through onClick, which may start a download when the pack is
     * missing.
     */
    public final void selectTabFromState() {
        if (vintageSelected) {
            vintageSelected = false;
            if (vintageTab != null) {
                vintageTab.performClick();
                // Clearing the flag and clicking makes the handler set it again; the strip then
                // scrolls so the tab sits at its left edge.
                tabScroll.scrollTo(vintageTab.getLeft(), 0);
            }
        } else if (fruitSelected) {
            fruitSelected = false;

            if (fruitTab != null) {
                fruitTab.performClick();
                tabScroll.scrollTo(fruitTab.getLeft(), 0);
            }
        } else if (artSelected) {
            artSelected = false;

            if (artTab != null) {
                artTab.performClick();
                tabScroll.scrollTo(artTab.getLeft(), 0);
            }
        } else if (haloSelected) {
            haloSelected = false;

            if (haloTab != null) {
                haloTab.performClick();
                tabScroll.scrollTo(haloTab.getLeft(), 0);
            }
        } else if (outsideRSelected) {
            outsideRSelected = false;

            if (outsideRTab != null) {
                outsideRTab.performClick();
                tabScroll.scrollTo(outsideRTab.getLeft(), 0);
            }
        } else if (blackWhiteSelected) {
            blackWhiteSelected = false;

            if (blackWhiteTab != null) {
                blackWhiteTab.performClick();
                tabScroll.scrollTo(blackWhiteTab.getLeft(), 0);
            }
        } else if (lifeSelected) {
            lifeSelected = false;

            if (lifeTab != null) {
                lifeTab.performClick();
                tabScroll.scrollTo(lifeTab.getLeft(), 0);
            }
        } else if (portraitBSelected) {
            portraitBSelected = false;

            if (portraitBTab != null) {
                portraitBTab.performClick();
                tabScroll.scrollTo(portraitBTab.getLeft(), 0);
            }
        } else if (portraitMSelected) {
            portraitMSelected = false;

            if (portraitMTab != null) {
                portraitMTab.performClick();
                tabScroll.scrollTo(portraitMTab.getLeft(), 0);
            }
        } else if (seasideASelected) {
            seasideASelected = false;

            if (seasideATab != null) {
                seasideATab.performClick();
                tabScroll.scrollTo(seasideATab.getLeft(), 0);
            }
        } else if (foodieASelected) {
            foodieASelected = false;

            if (foodieATab != null) {
                foodieATab.performClick();
                tabScroll.scrollTo(foodieATab.getLeft(), 0);
            }
        } else if (stillLifeCSelected) {
            stillLifeCSelected = false;

            if (stillLifeCTab != null) {
                stillLifeCTab.performClick();
                tabScroll.scrollTo(stillLifeCTab.getLeft(), 0);
            }
        } else if (architectureMSelected) {
            architectureMSelected = false;

            if (architectureMTab != null) {
                architectureMTab.performClick();
                tabScroll.scrollTo(architectureMTab.getLeft(), 0);
            }
        } else if (outsideVSelected) {
            outsideVSelected = false;

            if (outsideVTab != null) {
                outsideVTab.performClick();
                tabScroll.scrollTo(outsideVTab.getLeft(), 0);
            }
        } else if (seasonSelected) {
            seasonSelected = false;

            if (seasonTab != null) {
                seasonTab.performClick();
                tabScroll.scrollTo(seasonTab.getLeft(), 0);
            }
        }
    }

    /**
     * Builds the Art adapter on a fresh thumbnail, registers it, restores the last Art pick and
     * installs it in the list. Making filtersLayout visible is left to the caller.
     */
    public final void selectArtTab() {
        prepareThumbnail();
        artProcessor = new ArtFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);

        artProcessor.filterInfoView = activity.filterInfoView;
        artProcessor.alphaToggleView = activity.alphaToggleView;

        if (processorMap != null) {
            processorMap.put(FilterMode.Art, artProcessor);
        }

        if (currentFilterMode == FilterMode.Art) {
            artProcessor.selectedPosition = currentFilterValue;
            artProcessor.notifyDataSetChanged();
        }

        filterList.setAdapter(artProcessor);
    }

    /**
     * Halo counterpart of selectArtTab. The caller makes the list visible.
     */
    public final void selectHaloTab() {
        prepareThumbnail();
        haloProcessor = new HaloFilterAdapter(getContext(), thumbnailBitmap, FilterListFragment.this);

        haloProcessor.filterInfoView = activity.filterInfoView;
        haloProcessor.alphaToggleView = activity.alphaToggleView;

        if (processorMap != null) {
            processorMap.put(FilterMode.Halo, haloProcessor);
        }

        if (currentFilterMode == FilterMode.Halo) {
            haloProcessor.selectedPosition = currentFilterValue;
            haloProcessor.notifyDataSetChanged();
        }

        filterList.setAdapter(haloProcessor);
    }

    /**
     * Final step of applyCurrentFilter. In the background, when the source had transparent pixels,
     * currentBitmap is replaced by an ARGB_8888 copy whose pixels are 0 wherever alphaMask is.
     * computeMask returns true on every path, so onPostExecute commits even when masking failed,
     * using the unmasked bitmap.
     */
    final class MaskTask extends AsyncTask<Bitmap, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            return computeMask();
        }

        private Boolean computeMask() {
            // Without transparent pixels in the source, currentBitmap is committed as it is.
            if (hasTransparentPixels) {
                try {
                    Bitmap maskedBitmap;
                    // Pixels are indexed in the same row-major order as alphaMask and read at the
                    // same index, so currentBitmap is expected to have the source's dimensions.
                    int[] pixels = new int[currentBitmap.getWidth() * currentBitmap.getHeight()];
                    int[] maskedPixels = new int[currentBitmap.getWidth() * currentBitmap.getHeight()];
                    currentBitmap.getPixels(maskedPixels, 0, currentBitmap.getWidth(), 0, 0, currentBitmap.getWidth(),
                            currentBitmap.getHeight());
                    for (int i = 0; i < (currentBitmap.getWidth()
                            * currentBitmap.getHeight()); i++) {
                        // For a 2×2 source whose top-left pixel was 0, the result has 0 at
                        // top-left and the other three pixels taken from currentBitmap.
                        if (alphaMask[i] == Color.TRANSPARENT) {
                            pixels[i] = Color.TRANSPARENT;
                        } else {
                            pixels[i] = maskedPixels[i];
                        }
                    }
                    maskedBitmap = Bitmap.createBitmap(pixels, 0, currentBitmap.getWidth(), currentBitmap.getWidth(),
                            currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    // Once masking replaces currentBitmap, the identity check in onPostExecute no
                    // longer matches blendBitmap, so the blend buffer stays with the fragment.
                    currentBitmap = maskedBitmap;
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }

            return true;
        }

        /**
         * The dialog is shown only when masking will actually run.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (hasTransparentPixels) {
                // 显示提示
                try {
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The dialog is dismissed under the same condition that showed it.
            try {
                if (hasTransparentPixels) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                // Cleared so the next session starts unflagged; each enterFilterMode rescans the
                // source.
                hasTransparentPixels = false;

                if (result) {
                    // blendCanvas is dropped together with blendBitmap, so the next slider move
                    // allocates a new buffer instead of drawing into the committed one.
                    if (currentBitmap == blendBitmap) {
                        // The buffer now belongs to the activity as its main bitmap.
                        blendBitmap = null;
                        blendCanvas = null;
                    }
                    // onBitmapReady receives the result before releaseFilterState resets this
                    // fragment and restores the editor views.
                    activity.onBitmapReady(currentBitmap);
                    // 完成特效的编辑
                    releaseFilterState();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Filter families. None means no pick yet, and logFilterStatistics throws for it. The other
     * constants key processorMap and select a statistics key.
     */
    enum FilterMode {
        None, Vintage, Fruit, Art, Halo, Outside_r, BlackWhite, Life, Portrait_b
        , Portrait_m
        , Foodie_a
        , Seaside_a
        , Stilllife_c
        , Architecture_m
        , Outside_v
        , Season
    }

    /**
     * Scrolls the list to the picked adapter position through SelectionHelper.
     */
    private void scrollListTo(final int itemPosition) {
        SelectionHelper.scrollToPosition(filterList, itemPosition);
    }

    // Artistic filter download listener
    final class FilterListFragment$7 implements DownloadListener {

        /**
         * Download listener for the Art pack, holding the fragment it updates.
         */
        final FilterListFragment fragment;

        FilterListFragment$7(FilterListFragment f) {
            fragment = f;
        }

        @Override
        public final void onStart() {
            fragment.artLoading.start();
            fragment.artDownload.setVisibility(View.GONE);
        }

        /**
         * Stops the spinner, then opens the Art list only while the fragment is visible. Otherwise
         * the pack is on disk and the next Art click opens it directly.
         */
        @Override
        public final void onSuccess() {
            fragment.artLoading.stop();
            if (!fragment.isVisible())
                return;
            fragment.selectArtTab();
            fragment.filtersLayout.setVisibility(View.VISIBLE);
            fragment.loadArtFilters();
        }

        /**
         * Failure puts the download icon back so the user can try again.
         */
        @Override
        public final void onFailure() {
            fragment.artLoading.stop();
            fragment.artDownload.setVisibility(View.VISIBLE);
        }
    }

    // Halo filter download listener
    final class FilterListFragment$8 implements DownloadListener {

        /**
         * Download listener for the Halo pack, mirroring the Art listener with the Halo spinner
         * and icon.
         */
        final FilterListFragment fragment;

        FilterListFragment$8(FilterListFragment f) {
            fragment = f;
        }

        @Override
        public final void onStart() {
            fragment.haloLoading.start();
            fragment.haloDownload.setVisibility(View.GONE);
        }

        /**
         * Stops the spinner and, while the fragment is visible, builds the Halo adapter, shows the
         * list and marks the tab.
         */
        @Override
        public final void onSuccess() {
            fragment.haloLoading.stop();
            if (!fragment.isVisible())
                return;
            fragment.selectHaloTab();
            fragment.filtersLayout.setVisibility(View.VISIBLE);
            fragment.loadHaloFilters();
        }

        /**
         * Failure puts the Halo download icon back.
         */
        @Override
        public final void onFailure() {
            fragment.haloLoading.stop();
            fragment.haloDownload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the Art tab as the open one after its pack has arrived.
     */
    final void loadArtFilters() {
        // Sets only the Art flag and highlights its label; selectArtTab has already built the
        // adapter.
        artSelected = true;
        artText.setTextColor(0xFFF7B935);
    }

    /**
     * Marks the Halo tab as the open one after its pack has arrived.
     */
    final void loadHaloFilters() {
        // Sets only the Halo flag and highlights its label; selectHaloTab has already built the
        // adapter.
        haloSelected = true;
        haloText.setTextColor(0xFFF7B935);
    }
}
