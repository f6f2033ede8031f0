/*
 * Paints a chosen background behind the edited photo. Four category tabs open either a list of
 * colours or one of three image sets that may need downloading first. A click on a downloadable
 * tab asks BackgroundAssets whether the set is on disk. If it is not, the tab needs a network
 * connection and starts ResourceDownloadDialog, whose listener drives that tab's spinner and badge
 * and opens the panel on success. Opening a panel swaps the RecyclerView adapter, sets the fill
 * type, rebuilds the activity's BackgroundView from the main image bounds and highlights the
 * active label. The adapters then call onImageSelected or onColorSelected to change the fill, and
 * reset() restores the activity and releases every adapter.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.helper.SelectionHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.loading.RotateLoading;
import com.base.common.media.AppHelper;
import com.base.common.media.TimingReporter;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.adapter.background.ColorAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.DreamAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.GraphicAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.background.LightAdapter;
import com.brinelin.imageeditlibrary.editimage.asset.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.asset.DownloadListener;
import com.brinelin.imageeditlibrary.editimage.asset.ResourceDownloadDialog;
import com.brinelin.imageeditlibrary.editimage.view.BackgroundView;

/**
 * 功能描述: 背景Fragment
 */
public final class BackgroundFragment extends BaseCommonFragment implements View.OnClickListener, OnImageSelectListener {


    /**
     * Taken from the host activity in onActivityCreated. setupBackgroundView loads it with the
     * main image bounds and a scaled copy of the photo, and reset clears and hides it.
     */
    public BackgroundView backgroundView;
    private View rootView;
    /**
     * Category tabs. This fragment is the click listener of all four, and onClick tells them apart
     * by reference identity.
     */
    public FrameLayout colorButton;
    public FrameLayout dreamButton;
    public FrameLayout lightButton;
    public FrameLayout graphicButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Shared by every decode in onImageSelected. It is built in onActivityCreated, so it is null
     * until then.
     */
    private BitmapFactory.Options decodeOptions;
    private TextView colorText;
    private TextView dreamText;
    private TextView lightText;
    private TextView graphicText;
    /**
     * Spinners for the three downloadable sets. Their started flag makes a second tap on the same
     * tab return early while its download is running.
     */
    RotateLoading dreamLoading;
    RotateLoading lightLoading;
    RotateLoading graphicLoading;
    /**
     * Download badges. Each is hidden when its set is already on disk or when a download starts,
     * and shown again when a download fails.
     */
    ImageView dreamDownload;
    ImageView lightDownload;
    ImageView graphicDownload;
    /**
     * Category ids. onClick stores the tapped tab's id in selectedType before any readiness or
     * network check, so the id is set even when the click returns early.
     */
    private final int TYPE_NONE = 0;
    private final int TYPE_DREAM = 1;
    private final int TYPE_COLOR = 2;
    private final int TYPE_LIGHT = 3;
    private final int TYPE_GRAPHIC = 4;
    private int selectedType = TYPE_NONE;
    /**
     * Created lazily the first time a panel opens and reused after that. reset() releases them and
     * sets them back to null, so the next visit builds fresh ones.
     */
    public DreamAdapter dreamAdapter;
    public ColorAdapter colorAdapter;
    public LightAdapter lightAdapter;
    public GraphicAdapter graphicAdapter;
    /**
     * Read by reset(). When true, reset only shows the main image again. When false, reset first
     * hands originalBitmap back to activity.onBitmapReady. reset always clears this flag
     * afterwards.
     */
    public boolean bitmapChanged;
    /**
     * Bitmap restored through activity.onBitmapReady when reset runs with bitmapChanged false.
     */
    Bitmap originalBitmap;

    public static BackgroundFragment newInstance() {
        return new BackgroundFragment();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_background, null);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity field is filled by the super call just above, so that call must run before
        // this line.
        backgroundView = activity.backgroundView;
        colorButton = rootView.findViewById(R.id.bg_color);
        dreamButton = rootView.findViewById(R.id.bg_dream);
        graphicButton = rootView.findViewById(R.id.bg_graphic);
        lightButton = rootView.findViewById(R.id.bg_light);
        colorText = rootView.findViewById(R.id.bg_color_text);
        dreamText = rootView.findViewById(R.id.bg_dream_text);
        graphicText = rootView.findViewById(R.id.bg_graphic_text);
        lightText = rootView.findViewById(R.id.bg_light_text);
        // 三个加载组件
        dreamLoading = rootView.findViewById(R.id.loading_dream);
        graphicLoading = rootView.findViewById(R.id.loading_graphic);
        lightLoading = rootView.findViewById(R.id.loading_light);
        // 三个下载组件
        dreamDownload = rootView.findViewById(R.id.download_dream);
        graphicDownload = rootView.findViewById(R.id.download_graphic);
        lightDownload = rootView.findViewById(R.id.download_light);
        // An inSampleSize of 1 decodes at full size. RGB_565 stores 2 bytes per pixel with no
        // alpha, instead of the 4 bytes of ARGB_8888. For example, a 1080x1920 background takes
        // about 4 MB instead of about 8 MB.
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 1;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        colorButton.setOnClickListener(this);
        dreamButton.setOnClickListener(this);
        graphicButton.setOnClickListener(this);
        lightButton.setOnClickListener(this);
        // 初始化列表
        recyclerView = rootView.findViewById(R.id.background_list);
        layoutManager = new SpeedLinearLayoutManager(getContext());
        // 0 is LinearLayoutManager.HORIZONTAL, so the thumbnails scroll sideways.
        layoutManager.setOrientation(0);
        recyclerView.setLayoutManager(layoutManager);
        // 检查原始三组背景是否可用
        if (getContext() != null) {
            // The readiness checks below run after this clear call, so a badge is hidden only for
            // a set that BackgroundAssets still reports as ready afterwards.
            BackgroundAssets.clearBackgrounds(getContext());
        }
        if (BackgroundAssets.isTypeOneReady(getContext().getApplicationContext())) {
            dreamDownload.setVisibility(View.GONE);
        }
        if (BackgroundAssets.isTypeThreeReady(getContext().getApplicationContext())) {
            lightDownload.setVisibility(View.GONE);
        }
        if (BackgroundAssets.isTypeFourReady(getContext().getApplicationContext())) {
            graphicDownload.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == dreamButton) {
            selectedType = TYPE_DREAM;
            if (BackgroundAssets.isTypeOneReady(getContext().getApplicationContext())) {
                showDreamPanel();
            } else {
                // When offline, nothing is downloaded. The toast is best effort: any exception it
                // throws is swallowed.
                if ( !AppHelper.isNetworkConnected(getContext().getApplicationContext()) ) {
                    if (getActivity() != null) {
                        try {
                            ToastUtil.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                    }
                    return;
                }
                // A running spinner means this set is already downloading, so returning here
                // avoids starting a duplicate download.
                if ( dreamLoading.started ) {
                    return;
                }
                // Holds the start and end times in milliseconds. An array is used because the
                // anonymous listener can only capture effectively final locals but still has to
                // write the values. For example, onStart at 10000 and onSuccess at 13500 report
                // 3500 ms.
                final long[] ls = new long[2];
                // Index 0 of backgroundZipPaths and of prefKeys belongs to this tab. The light and
                // graphic tabs use indices 1 and 2, each with its own target folder and zip name.
                ResourceDownloadDialog.showImageDownloadDialog(getContext().getApplicationContext(),
                                BackgroundAssets.backgroundZipPaths[0],
                                BackgroundAssets.typeOnePath(getContext().getApplicationContext()),
                                "ByTypeOne.zip",
                                BackgroundAssets.prefKeys[0],
                                new DownloadListener() {
                                    @Override
                                    public final void onStart() {
                                        ls[0] = System.currentTimeMillis();
                                        dreamLoading.start();
                                        dreamDownload.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public final void onSuccess() {
                                        ls[1] = System.currentTimeMillis();
                                        if (getContext() != null) {
                                            // The elapsed time is reported only while the fragment
                                            // still has a context.
                                            TimingReporter.reportDownloadTime(getContext(), ls[1] - ls[0]);
                                        }
                                        dreamLoading.stop();
                                        // The spinner stops in every case, but the panel opens
                                        // only if the fragment is still visible when the download
                                        // finishes.
                                        if (!isVisible()) {
                                            return;
                                        }
                                        showDreamPanel();
                                    }
                                    @Override
                                    public final void onFailure() {
                                        dreamLoading.stop();
                                        // Showing the badge again lets the user tap the tab to
                                        // retry.
                                        dreamDownload.setVisibility(View.VISIBLE);
                                    }
                                },
                                getActivity());
            }
            return;
        }
        if (view == colorButton) {
            selectedType = TYPE_COLOR;
            if (colorAdapter == null) {
                colorAdapter = new ColorAdapter(getContext(), this);
            }
            recyclerView.setAdapter(colorAdapter);
            // The fill type has to be set before setupBackgroundView rebuilds the view.
            backgroundView.setFillBitmapType("type_two");
            setupBackgroundView();
            // Preselects entry 1 and calls the adapter's listener the same way a tap would, so
            // entering the tab applies a colour at once. Entry 0 is handled in onColorSelected as
            // plain white.
            colorAdapter.selectedPosition = 1;
            colorAdapter.notifyDataSetChanged();
            if (colorAdapter.listener != null) {
                colorAdapter.listener.onColorSelected(1, colorAdapter.colors[1]);
            }
            // The active tab's label gets 0xfff7b935 and the other three labels get white. Every
            // show*Panel method repeats this pattern for its own tab.
            colorText.setTextColor(0xfff7b935);
            dreamText.setTextColor(0xffffffff);
            lightText.setTextColor(0xffffffff);
            graphicText.setTextColor(0xffffffff);
        } else if (view == lightButton) {
            selectedType = TYPE_LIGHT;
            // The light tab uses the type-three set, at index 1 of the asset arrays.
            if (BackgroundAssets.isTypeThreeReady(getContext().getApplicationContext())) {
                showLightPanel();
            } else {
                if ( !AppHelper.isNetworkConnected(getContext().getApplicationContext()) ) {
                    if (getActivity() != null) {
                        try {
                            ToastUtil.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) { }
                    }
                    return;
                }
                if ( lightLoading.started ) {
                    return;
                }
                final long[] ls = new long[2];
                ResourceDownloadDialog.showImageDownloadDialog(getContext().getApplicationContext(),
                                BackgroundAssets.backgroundZipPaths[1],
                                BackgroundAssets.typeThreePath(getContext().getApplicationContext()),
                                "ByTypeThree.zip",
                                BackgroundAssets.prefKeys[1],
                                new DownloadListener() {
                                    @Override
                                    public final void onStart() {
                                        ls[0] = System.currentTimeMillis();
                                        lightLoading.start();
                                        lightDownload.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public final void onSuccess() {
                                        ls[1] = System.currentTimeMillis();
                                        if (getContext() != null) {
                                            TimingReporter.reportDownloadTime(getContext(), ls[1] - ls[0]);
                                        }
                                        lightLoading.stop();
                                        if (!isVisible()) {
                                            return;
                                        }
                                        showLightPanel();
                                    }
                                    @Override
                                    public final void onFailure() {
                                        lightLoading.stop();
                                        lightDownload.setVisibility(View.VISIBLE);
                                    }
                                },
                                getActivity());
            }
            return;
        } else if (view == graphicButton) {
            selectedType = TYPE_GRAPHIC;
            // The graphic tab uses the type-four set, at index 2 of the asset arrays.
            if (BackgroundAssets.isTypeFourReady(getContext().getApplicationContext())) {
                showGraphicPanel();
            } else {
                if ( !AppHelper.isNetworkConnected(getContext().getApplicationContext()) ) {
                    if (getActivity() != null) {
                        try {
                            ToastUtil.makeText(getActivity(), R.string.no_network_tip, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }
                    return;
                }
                if ( graphicLoading.started ) {
                    return;
                }
                final long[] ls = new long[2];
                ResourceDownloadDialog.showImageDownloadDialog(getContext().getApplicationContext(),
                                BackgroundAssets.backgroundZipPaths[2],
                                BackgroundAssets.typeFourPath(getContext().getApplicationContext()),
                                "ByTypeFour.zip",
                                BackgroundAssets.prefKeys[2],
                                new DownloadListener() {
                                    @Override
                                    public final void onStart() {
                                        ls[0] = System.currentTimeMillis();
                                        graphicLoading.start();
                                        graphicDownload.setVisibility(View.GONE);
                                    }
                                    @Override
                                    public final void onSuccess() {
                                        ls[1] = System.currentTimeMillis();
                                        if (getContext() != null) {
                                            TimingReporter.reportDownloadTime(getContext(), ls[1] - ls[0]);
                                        }
                                        graphicLoading.stop();
                                        if (!isVisible()) {
                                            return;
                                        }
                                        showGraphicPanel();
                                    }
                                    @Override
                                    public final void onFailure() {
                                        graphicLoading.stop();
                                        graphicDownload.setVisibility(View.VISIBLE);
                                    }
                                },
                                getActivity());
            }
        }
    }

    /**
     * Hands the photo over from the main image to backgroundView. It copies the on-screen image
     * bounds, scales the source bitmap to those bounds, and shows the view with a white fill as
     * the starting background.
     */
    private void setupBackgroundView() {
        try {
            RectF bitmapRect = activity.mainImage.getBitmapRect();
            activity.mainImage.setVisibility(View.GONE);
            // A null rect leaves backgroundView untouched and keeps the main image visible.
            if (bitmapRect != null) {
                backgroundView.bitmapRect = bitmapRect;
                BackgroundView backgroundView = this.backgroundView;
                backgroundView.rectLeft = backgroundView.bitmapRect.left;
                backgroundView.rectTop = backgroundView.bitmapRect.top;
                backgroundView.rectRight = backgroundView.bitmapRect.right;
                backgroundView.rectBottom = backgroundView.bitmapRect.bottom;
                BackgroundView backgroundView2 = this.backgroundView;
                // The copy matches the on-screen size, rounded. For example, bounds of 720.4 x
                // 540.6 give a 720 x 541 bitmap, so bitmapWidth and bitmapHeight equal the drawn
                // size.
                backgroundView2.sourceBitmap = Bitmap.createScaledBitmap(activity.sourceBitmap, Math.round(backgroundView2.bitmapRect.width()),
                        Math.round(backgroundView2.bitmapRect.height()), true);
                backgroundView2.bitmapWidth = backgroundView2.sourceBitmap.getWidth();
                backgroundView2.bitmapHeight = backgroundView2.sourceBitmap.getHeight();
                backgroundView.setVisibility(View.VISIBLE);
                backgroundView.refresh();
                backgroundView.setIsFillColor(true);
                backgroundView.setFillColor(0xffffffff);
            } else {
                activity.mainImage.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
            // Any exception brings the main image back. For example, bounds that round to a width
            // of 0 make createScaledBitmap throw IllegalArgumentException.
            activity.mainImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts dreamAdapter in the list and applies fill type type_one through selectDreamType.
     */
    final void showDreamPanel() {
        if (dreamAdapter == null) {
            dreamAdapter = new DreamAdapter(getContext(), this);
        }
        recyclerView.setAdapter(dreamAdapter);
        selectDreamType();
        colorText.setTextColor(0xffffffff);
        dreamText.setTextColor(0xfff7b935);
        lightText.setTextColor(0xffffffff);
        graphicText.setTextColor(0xffffffff);
    }

    /**
     * The order matters: fill type first, then the view rebuild, then the adapter's default
     * selection, which may fire a selection callback against the rebuilt view.
     */
    private void selectDreamType() {
        backgroundView.setFillBitmapType("type_one");
        setupBackgroundView();
        dreamAdapter.selectDefault();
    }

    /**
     * Puts graphicAdapter in the list with fill type type_three. showGraphicPanel below pairs
     * lightAdapter with type_four.
     */
    final void showLightPanel() {
        if (graphicAdapter == null) {
            graphicAdapter = new GraphicAdapter(getContext(), this);
        }
        recyclerView.setAdapter(graphicAdapter);
        selectLightType();
        colorText.setTextColor(0xffffffff);
        dreamText.setTextColor(0xffffffff);
        lightText.setTextColor(0xfff7b935);
        graphicText.setTextColor(0xffffffff);
    }

    private void selectLightType() {
        backgroundView.setFillBitmapType("type_three");
        setupBackgroundView();
        graphicAdapter.selectDefault();
    }

    final void showGraphicPanel() {
        if (lightAdapter == null) {
            lightAdapter = new LightAdapter(getContext(), this);
        }
        recyclerView.setAdapter(lightAdapter);
        selectGraphicType();
        colorText.setTextColor(0xffffffff);
        dreamText.setTextColor(0xffffffff);
        lightText.setTextColor(0xffffffff);
        graphicText.setTextColor(0xfff7b935);
    }

    private void selectGraphicType() {
        backgroundView.setFillBitmapType("type_four");
        setupBackgroundView();
        lightAdapter.selectDefault();
    }

    /**
     * Shows the done and compare buttons. It is called after a non-default colour or image has
     * been applied.
     */
    private void showEditControls() {
        activity.doneIcon.setVisibility(View.VISIBLE);
        activity.compareBtn.setVisibility(View.VISIBLE);
    }

    // 恢复原样
    public final void reset() {
        // Restores the activity's layout, gallery page and main image. It then releases all the
        // adapters and sets the bottom gallery back to full width and 70 dp tall.
        activity.editMode = 0;
        activity.bottomGallery.setCurrentItem(0);
        activity.rootLayout.setVisibility(View.GONE);
        activity.cancelText.setText( "" );
        if (backgroundView != null) {
            backgroundView.clear();
            backgroundView.setVisibility(View.GONE);
        }
        // The main image is shown and made scalable on both branches. Only the false branch first
        // passes originalBitmap to onBitmapReady.
        if (bitmapChanged) {
            activity.mainImage.setVisibility(View.VISIBLE);
            activity.mainImage.setScaleEnabled(true);
        } else {
            activity.onBitmapReady(originalBitmap);
            activity.mainImage.setVisibility(View.VISIBLE);
            activity.mainImage.setScaleEnabled(true);
        }
        bitmapChanged = false;
        activity.compareImage.setVisibility(View.GONE);
        activity.compareBtn.setVisibility(View.GONE);
        // Each adapter is released and set to null, so the next panel opens with a fresh adapter.
        if ( this.dreamAdapter != null) {
            this.dreamAdapter.release();
            this.dreamAdapter = null;
        }
        if ( this.colorAdapter != null) {
            // The colour selection goes back to entry 0 and the list is refreshed. Then the
            // adapter's context, listener and colour array are dropped before the adapter itself.
            this.colorAdapter.selectedPosition = 0;
            this.colorAdapter.notifyDataSetChanged();
            this.colorAdapter.context = null;
            this.colorAdapter.listener = null;
            this.colorAdapter.colors = null;
            this.colorAdapter = null;
        }
        if ( this.graphicAdapter != null) {
            this.graphicAdapter.release();
            this.graphicAdapter = null;
        }
        if ( this.lightAdapter != null) {
            this.lightAdapter.release();
            this.lightAdapter = null;
        }
        android.widget.LinearLayout.LayoutParams layoutParams =
                (android.widget.LinearLayout.LayoutParams) activity.bottomGallery.getLayoutParams();
        // A width of -1 is MATCH_PARENT. The height converts 70 dp to pixels, for example 210 px
        // at a density of 3.
        layoutParams.width = -1;
        layoutParams.height = com.blankj.utilcode.util.ConvertUtils.dp2px(70.0f);
        activity.bottomGallery.setLayoutParams(layoutParams);
    }

    // 背景图片缩略图选择回调
    @Override
    public final void onImageSelected(int index, String filePath) {
        // Entry 0 means no image: the fill becomes a solid colour. As an ARGB int, -1 is
        // 0xffffffff, which is opaque white.
        if (index == 0) {
            backgroundView.setIsFillColor(true);
            backgroundView.setFillColor(-1);
        } else {
            scrollToItem(index);
            Bitmap bitmap = null;
            try {
                // The decode uses the shared RGB_565 options. Catching OutOfMemoryError along with
                // Exception turns a failed decode of a large file into an error toast.
                bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);
                backgroundView.setIsFillColor(false);
                backgroundView.setFillBitmap(bitmap);
                backgroundView.refresh();
                showEditControls();
            } catch (Exception | OutOfMemoryError ignored) {
                if (getActivity() != null) {
                    try {
                        ToastUtil.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception toastError) { }
                }
            }
        }
    }

    private void scrollToItem(int index) {
        // Delegates to SelectionHelper to scroll the horizontal list to the chosen entry.
        SelectionHelper.scrollToPosition(recyclerView, index);
    }

    // 颜色缩略图选择回调
    @Override
    public final void onColorSelected(int index, String colorStr) {
        // Entry 0 is plain white, the same fill setupBackgroundView starts with.
        if (index == 0) {
            backgroundView.setIsFillColor(true);
            backgroundView.setFillColor(0xffffffff);
        } else {
            scrollToItem(index);
            backgroundView.setIsFillColor(true);
            // colorStr must be hex digits without the leading #. For example, "ff0000" becomes
            // "#ff0000", which parses to 0xffff0000.
            int colorInt = Color.parseColor("#".concat(String.valueOf(colorStr)));
            backgroundView.setFillColor(colorInt);
            backgroundView.refresh();
            showEditControls();
        }
    }
}
