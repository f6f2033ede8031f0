/*
 * Runs a gallery screen whose pager holds two RecyclerView pages: a photo grid at index 0 and an
 * album list at index 1. ImageLoader returns a folder list, and openFolder feeds one folder's
 * images into ImageGridAdapter through FolderImagesTask. A long press starts a selection mode with
 * share, delete and favourite buttons. A plain tap sends the image to a caller-chosen destination
 * (an editor, a pick result or a preview), picked from SharedPreferences flags. Navigation state
 * is shared by the pager listener, the back handling and the reloads through inFolder,
 * reloadOnPageZero, albumPicked and SelectionStore.albumName. Local broadcasts finish the screen,
 * trigger reloads and undo the transparency that loading applies.
 */
package com.image.singleselector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.media.MediaStoreUtils;
import com.base.common.media.PackageNames;
import com.base.common.toast.ToastUtil;
import com.jalrevik.CutOutActivity;
import com.jalrevik.request.CutOutRequest;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.image.singleselector.adapter.FolderAdapter;
import com.image.singleselector.adapter.ImageGridAdapter;
import com.image.singleselector.adapter.FolderImagesTask;
import com.image.singleselector.db.FavoriteDbHelper;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageStore;
import com.image.singleselector.loader.ImageLoader;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.image.singleselector.util.SelectionStore;
import com.image.singleselector.view.CustomViewPager;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.melvozo.squarephoto.SquarePhotoActivity;

import image.beauty.com.imagebeauty.BeautyActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Most buttons share one 500 ms debounce on lastClickTime. The close, prime and coin listeners
 * check the window first and stamp only when they act. Back, share, favourite and scroll-to-top
 * return early inside the window and stamp at the end, so a tap they accept starts a new 500 ms
 * window for every other button.
 */
public class ImageProductionActivity extends AppCompatActivity {
    private LinearLayout rootView;
    private RelativeLayout topBar;
    private ImageView backIcon, closeIcon;
    RelativeLayout btnBack, btnClose;

    /**
     * Replaced by each ImageLoader callback before the UI-thread runnable reads it. The first
     * load, swiping back to the photos page and a reload after albumPicked all open the entry at
     * index 1, not index 0.
     */
    ArrayList<Folder> folders;
    RecyclerView imageRecycler;
    private RecyclerView folderRecycler;

    CustomViewPager viewPager;
    AdvancedPagerSlidingTabStrip tabs;
    /**
     * Index order matters: PageAdapter serves pageViews.get(position), so setCurrentItem(0) shows
     * the image grid and setCurrentItem(1) shows the album list.
     */
    private ArrayList<RecyclerView> pageViews = new ArrayList<>();

    ImageGridAdapter adapter;
    GridLayoutManager gridLayoutManager;

    ProgressDialog loadingDialog;

    /**
     * Compared by reloadImages against a fixed set of package names to decide whether the album
     * saved in SelectionStore.albumName is reopened after a reload.
     */
    private String packageName;
    /**
     * Set true by reloadImages when a folder name matches the saved album name for one of the
     * listed packages. It is handed to FolderAdapter in loadFolders. Nothing in reloadImages
     * clears it; only onPause resets it, so a match stays recorded until the screen pauses.
     */
    private boolean autoSelectDone = false;
    /**
     * Index of the folder reopened by reloadImages. loadFolders passes it to FolderAdapter
     * together with autoSelectDone; without a match it keeps its last value, starting at 0.
     */
    private int selectedPosition = 0; // 选中的相册位置
    String pendingPath = null;
    boolean hasRemaining = false; // 删除后是否还有剩余图片

    LinearLayout primeLayout;
    LinearLayout coinLayout;
    private TextView coinText;

    /**
     * Written by openFolder each time a folder's images are pushed to the grid.
     */
    Folder currentFolder; // 当前打开的相册
    /**
     * True from the moment an album is tapped in the list until back, the back key or the delayed
     * reset after an image tap returns to the album page. While true, the pager stops accepting
     * swipes once it settles, and back leaves the album instead of closing the screen.
     */
    boolean inFolder; // 是否正在查看相册内的图片
    /**
     * Set when the user leaves an album for the album list. The next time page 0 is selected, it
     * makes the grid reload the index-1 folder, then it is cleared.
     */
    boolean reloadOnPageZero; // 切换到pageZero时是否需要重新加载
    TextView folderNameText;
    FrameLayout smoothToTop;
    ImageView shareImage;
    ImageView deleteImage;
    ImageView favoriteImage;
    TextView selectCountText;

    private boolean isFirstLoad;
    private int pendingCount;

    /**
     * Set when the user is sent to the app's settings after refusing storage permission. onStart
     * then clears it and runs checkStoragePermission again, so a permission granted in settings
     * loads the images on return.
     */
    boolean needsReload;
    /**
     * Shared debounce timestamp. The delete listener in GalleryDeleteClickListener reads and writes
     * it too, so the 500 ms window spans every button.
     */
    long lastClickTime;
    /**
     * When true, reloadImages opens the index-1 folder instead of searching for the saved album
     * name. Set when page 0 is reselected after leaving an album; cleared when a folder is tapped
     * and in onDestroy.
     */
    boolean albumPicked;

    private Random random = new Random();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private Random secondRandom = new Random();

    /**
     * Receives the five local broadcast actions registered at the end of onCreate and unregistered
     * in onDestroy. Each action is matched with equals on the intent's action string.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // Both finish actions close the screen with the same exit animation used by the
                // back button.
                if (action.equals("finish_activity") ||
                        action.equals("receiver_finish")) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else if (action.equals("reload_image_from_sdcard")) {
                    // Reloads from MediaStore through reloadImages, which hides the grid until a
                    // show_folder_image broadcast restores it.
                    reloadImages();
                } else if (action.equals("show_folder_image")) {
                    // Undoes the alpha 0 set by checkStoragePermission, reloadImages, folder
                    // selection and page switches, making the pager and grid visible again.
                    if (viewPager != null) {
                        viewPager.setAlpha(1.0F);
                    }
                    if (imageRecycler != null) {
                        imageRecycler.setAlpha(1.0F);
                    }
                } else if (action.equals("dismiss_progressdialog")) {
                    // Only dismisses when showing, so a dismiss broadcast with no dialog open does
                    // nothing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }
    };

    /**
     * Builds an explicit intent to this activity with extras max_select_count = 0, is_single =
     * true and folder_path set to the given path, and starts it from the caller.
     */
    public static void startSingleSelect(Activity activity, String filePath) {
        Intent intent = new Intent(activity, ImageProductionActivity.class);
        intent.putExtra("max_select_count", 0);
        intent.putExtra("is_single", true);
        intent.putExtra("folder_path", filePath);
        activity.startActivity(intent);
    }

    /**
     * Wires every view and listener before the adapter and grid layout manager exist. This works
     * because the listeners only dereference adapter and gridLayoutManager when they fire, after
     * onCreate returns. Permission checking, and through it the first load, starts near the end,
     * once the grid has its adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.production_activity_image_select);

        Intent intent = getIntent();
        if (intent != null) {
            String notification = intent.getStringExtra("notification");
            // Stores on every launch whether the activity was opened with the notification extra.
            // The back button and back key read this flag to choose between broadcasting
            // start_main_activity and finishing; onDestroy resets it to false.
            if (notification != null && notification.equals("notification")) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", true).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", false).apply();
            }
        }

        packageName = this.getPackageName();
        // pendingCount and isFirstLoad are only reset here.
        pendingCount = 0;
        isFirstLoad = false;

        rootView = (LinearLayout) findViewById(R.id.root_view);
        topBar = (RelativeLayout) findViewById(R.id.rl_top_bar);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        closeIcon = (ImageView) findViewById(R.id.close_icon);

        // Cancelable with the back key but not by touching outside it; a dismiss_progressdialog
        // broadcast also closes it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);

        btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnClose = (RelativeLayout) findViewById(R.id.btn_close);

        // Both lists are built in code rather than inflated, added to pageViews in this order, and
        // attached to the pager by PageAdapter. Over-scroll glow is disabled on each.
        imageRecycler = new RecyclerView(this);
        folderRecycler = new RecyclerView(this);
        imageRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        folderRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);

        pageViews.add(imageRecycler);
        pageViews.add(folderRecycler);

        folderNameText = (TextView) findViewById(R.id.tv_folder_name);

        smoothToTop = (FrameLayout) findViewById(R.id.smooth_to_top);
        shareImage = (ImageView) findViewById(R.id.share_image);
        deleteImage = (ImageView) findViewById(R.id.delete_image);
        favoriteImage = (ImageView) findViewById(R.id.favorite_image);
        selectCountText = (TextView) findViewById(R.id.select_count_text);

        // 初始化ViewPager
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // PageAdapter must be set before tabs.setViewPager, because the tab strip reads the
        // pager's adapter to build its tabs.
        viewPager.setAdapter(new PageAdapter());

        // 初始化标签栏
        tabs = (AdvancedPagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(viewPager);

        // 设置页面切换监听器
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                // Page 0 is the photo grid. When the user has just come back from an album
                // (reloadOnPageZero), the grid is hidden and reloaded with the index-1 folder.
                // albumPicked is then set so later reloadImages calls keep that folder instead of
                // searching for the old album.
                if (position == 0) {
                    // 切换到照片页(pageZero)
                    if (reloadOnPageZero && folders != null && folders.size() > 0) {
                        if (imageRecycler != null) {
                            imageRecycler.setAlpha(0.0F);
                        }
                        // Only reached when folders is non-empty; the call reads index 1.
                        ImageProductionActivity.this.openFolder(folders.get(1));
                        reloadOnPageZero = false;
                        albumPicked = true;
                    }
                    if (folderNameText != null) {
                        // Copies the title shown in the bar into SelectionStore.albumName so
                        // reloadImages can reopen the same album later. An empty title leaves the
                        // stored name untouched.
                        String title = folderNameText.getText().toString();
                        if (!TextUtils.isEmpty(title)) {
                            SelectionStore.albumName = title;
                        }
                    }
                } else {
                    // 切换到相册列表页(pageOne)
                    if (smoothToTop != null) {
                        smoothToTop.setVisibility(View.GONE);
                    }
                    (new Handler()).postDelayed(new Runnable() {
                        public final void run() {
                            tabs.setAlpha(1.0F);
                        }
                    }, 150L);
                }
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                // State 0 is SCROLL_STATE_IDLE. Swiping is locked only after the pager settles
                // while an album is open; leaving the album unlocks it with setIsCanScroll(true).
                if (state == 0 && inFolder) {
                    // 在相册内时禁止滑动
                    viewPager.setIsCanScroll(false);
                }
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // S9/Mix相机添加Prime标签
        if (PackageNames.isS9Camera(getPackageName()) || PackageNames.isMixCamera(getPackageName())) {
            // Shown only for the two host packages matched by isS9Camera or isMixCamera. onResume
            // hides it again when the ad-removal or monthly prime flag is set.
            this.primeLayout = (LinearLayout) findViewById(R.id.prime);
            this.primeLayout.setVisibility(View.VISIBLE);
            this.primeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime > 500L) {
                        // Sends show_prime_view as a local broadcast; this class registers no
                        // receiver for it.
                        LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        }

        // 初始化金币入口
        if (PackageNames.isMiCamera(this.getPackageName())) {
            // Found and hidden at creation. onResume fills coinText from coin_quantity;
            // updateFooterVisibility and hideFooterViews keep the layout hidden.
            this.coinLayout = (LinearLayout) findViewById(R.id.coin_layout);
            this.coinText = (TextView) findViewById(R.id.coin_text);
            this.coinLayout.setVisibility(View.GONE);
            this.coinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime > 500L) {
                        Intent intent = new Intent("show_coin_system_view");
                        LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(intent);
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        }

        // 返回按钮
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Returns before stamping, so ignored taps do not extend the 500 ms window.
                if (System.currentTimeMillis() - lastClickTime <= 500L) return;

                // Inside an album, back returns to the album list instead of leaving. It hides the
                // tab strip's alpha for the onPageSelected delay, re-enables swiping, shows the
                // albums title, and arms reloadOnPageZero for the next visit to the photo page.
                if (inFolder) {
                    // 在相册内，返回相册列表
                    tabs.setVisibility(View.VISIBLE);
                    tabs.setAlpha(0.0F);
                    viewPager.setCurrentItem(1);
                    inFolder = false;
                    viewPager.setIsCanScroll(true);
                    folderNameText.setText(getResources().getString(R.string.albums));
                    reloadOnPageZero = true;
                } else {
                    // 在相册列表，退出相册选择页面
                    if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("notification", false)) {
                        // 通知栏进入
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("is_need_to_kill_process_when_enter_from_notification", true).apply();
                        LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("start_main_activity"));
                    } else {
                        // 退出Activity，并重置来源标志
                        LocalBroadcastManager.getInstance(ImageProductionActivity.this).sendBroadcast(new Intent("finish_production_activity"));
                        ImageProductionActivity.this.finish();
                        ImageProductionActivity.this.overridePendingTransition(0, R.anim.activity_out);
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_edit", false).apply();
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_cutout", false).apply();
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_beautify", false).apply();
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_adjustbody", false).apply();
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_instagram", false).apply();
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_instagram_reselect_photo", false).apply();
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_double_exposure_src", false).apply();
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_double_exposure_dst", false).apply();
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_artist", false).apply();
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_edit_pro", false).apply();
                    }
                }
                // Stamped even when the screen finished, so a double tap cannot run the exit
                // twice.
                lastClickTime = System.currentTimeMillis();
            }
        });

        // 关闭按钮（退出选择模式）
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Leaves selection mode: restores back, hides the three action buttons, and clears
                // the adapter's mode, positions and selection helper before refresh redraws the
                // grid. The back key runs the same steps.
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    btnBack.setVisibility(View.VISIBLE);
                    btnClose.setVisibility(View.GONE);
                    shareImage.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                    favoriteImage.setVisibility(View.GONE);
                    adapter.selectionMode = false;
                    adapter.selectedPositions = null;
                    adapter.selectionHelper.clear();
                    adapter.refresh();
                    // Restores the prime entry that hideFooterViews removed when selection began.
                    updateFooterVisibility();
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // 监听滚动以显示/隐藏"置顶"按钮
        imageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Read before the switch so every state uses the same visible range.
                int firstVisible = gridLayoutManager.findFirstVisibleItemPosition();
                int lastVisible = gridLayoutManager.findLastVisibleItemPosition();
                switch (newState) {
                    // State 0 is SCROLL_STATE_IDLE. At the top the button is hidden. Otherwise it
                    // appears only when the last visible position is above 10, then hides itself
                    // after 3.5 s.
                    case 0:
                        // 滚动停止
                        try {
                            if (firstVisible == 0) {
                                smoothToTop.setVisibility(View.GONE);
                            } else if (lastVisible > 10) {
                                smoothToTop.setVisibility(View.VISIBLE);
                                smoothToTop.postDelayed(new Runnable() {
                                    public final void run() {
                                        smoothToTop.setVisibility(View.GONE);
                                    }
                                }, 3500L);
                            }

                            // 重新计算选中位置
                            ArrayList<Integer> selectedIndices = new ArrayList<>();
                            ArrayList<Image> currentImages = adapter.images;
                            ArrayList<String> imagePaths = new ArrayList<>();
                            if (currentImages != null && currentImages.size() > 0) {
                                Iterator<Image> iterator = currentImages.iterator();

                                while (iterator.hasNext()) {
                                    imagePaths.add(iterator.next().path);
                                }

                                int totalImages = imagePaths.size();
                                ArrayList<Image> selectedImages = adapter.selectedImages;
                                if (selectedImages != null && selectedImages.size() > 0) {
                                    int selectedCount = selectedImages.size();

                                    for (int i = 0; i < selectedCount; ++i) {
                                        String selectedPath = selectedImages.get(i).path;

                                        for (int j = 0; j < totalImages; ++j) {
                                            if (imagePaths.get(j).equals(selectedPath)) {
                                                selectedIndices.add(j);
                                            }
                                        }
                                    }
                                }

                                adapter.selectedPositions = selectedIndices;
                            }
                        } catch (Exception ignored) {
                        }
                        break;

                    // State 1 is SCROLL_STATE_DRAGGING: the button shows whenever the top row is
                    // not visible.
                    case 1:
                        // 用户拖动中
                        if (firstVisible == 0) {
                            smoothToTop.setVisibility(View.GONE);
                        } else {
                            smoothToTop.setVisibility(View.VISIBLE);
                        }
                        break;

                    // State 2 is SCROLL_STATE_SETTLING. It behaves like dragging; the return skips
                    // the rest of the listener when already at the top.
                    case 2:
                        // 惯性滑动中
                        if (firstVisible == 0) {
                            smoothToTop.setVisibility(View.GONE);
                            return;
                        }
                        smoothToTop.setVisibility(View.VISIBLE);
                    default:
                        break;
                }

            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any vertical movement shows the button; the idle state above decides whether it
                // stays.
                if (Math.abs(dy) > 0) {
                    smoothToTop.setVisibility(View.VISIBLE);
                }

            }
        });

        // 分享按钮
        shareImage.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                try {
                    // Builds one Uri per selected file that still exists as a regular file.
                    // Missing files are skipped, so the share count can be lower than the
                    // selection count.
                    if (System.currentTimeMillis() - lastClickTime <= 500L) return;

                    ArrayList<Image> selectedImages = adapter.selectedImages;
                    ArrayList<Uri> shareUris = new ArrayList<>();

                    if (selectedImages != null && selectedImages.size() > 0) {
                        int count = selectedImages.size();

                        for (int i = 0; i < count; ++i) {
                            String path = selectedImages.get(i).path;
                            // Paths that MediaStoreUtils does not recognise as images are treated
                            // as videos and resolved through getVideoUri.
                            if (!MediaStoreUtils.isImageFile(path)) {
                                File file = new File(path);
                                if (file.exists() && file.isFile()) {
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        shareUris.add(MediaStoreUtils.getVideoUri(ImageProductionActivity.this, file.getAbsolutePath()));
                                    } else {
                                        shareUris.add(Uri.fromFile(file));
                                    }
                                }
                            } else {
                                File file = new File(path);
                                if (file.exists() && file.isFile()) {
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        shareUris.add(MediaStoreUtils.getImageUri(ImageProductionActivity.this, file.getAbsolutePath()));
                                    } else {
                                        shareUris.add(Uri.fromFile(file));
                                    }
                                }
                            }
                        }
                    }

                    if (shareUris.size() > 0) {
                        Intent shareIntent;
                        // One Uri uses ACTION_SEND and needs a single MIME type; two or more use
                        // ACTION_SEND_MULTIPLE with a list extra.
                        if (shareUris.size() == 1) {
                            // 单个文件分享
                            boolean isVideo = ((Uri) shareUris.get(0)).getPath().contains("video/");

                            try {
                                if (isVideo) {
                                    shareIntent = new Intent("android.intent.action.SEND");
                                    shareIntent.setType("video/*");
                                    shareIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.image_share));
                                    shareIntent.putExtra("android.intent.extra.STREAM", shareUris.get(0));
                                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                                } else {
                                    shareIntent = new Intent("android.intent.action.SEND");
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.image_share));
                                    shareIntent.putExtra("android.intent.extra.STREAM", shareUris.get(0));
                                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            // 多个文件分享
                            try {
                                shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                                shareIntent.setType("image/*");
                                shareIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.image_share));
                                shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", shareUris);
                                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // Skipped when an exception reaches the outer catch, leaving the window
                    // unstamped.
                    lastClickTime = System.currentTimeMillis();
                } catch (Exception ignored) {
                }
            }
        });

        // 删除按钮
        deleteImage.setOnClickListener(new GalleryDeleteClickListener(this));

        // 收藏按钮
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Adds each selected item to SelectionStore.favorites with its MediaStore
                // date_added, and also duration for videos, then leaves selection mode and
                // reloads. The list is persisted to SQLite in onStop.
                if (System.currentTimeMillis() - lastClickTime <= 500L) return;

                ArrayList<Image> selectedImages = adapter.selectedImages;
                if (selectedImages != null && selectedImages.size() > 0) {
                    int count = selectedImages.size();

                    for (int i = 0; i < count; ++i) {
                        Image favoriteImg = new Image();
                        String imgPath = selectedImages.get(i).path;
                        favoriteImg.path = imgPath;
                        long duration;
                        long dateAdded;
                        String[] columns;
                        Cursor cursor;
                        File file;
                        // A path containing .mp4 anywhere is looked up in the video table,
                        // anything else in the images table.
                        if (imgPath.contains(".mp4")) {
                            // 收藏视频
                            duration = 0L;
                            dateAdded = 0L;
                            // Queries the whole video table with no selection and compares each
                            // _data value with the path. The last matching row wins, and with no
                            // match both values stay 0. A query failure skips this item without
                            // adding it.
                            try {
                                columns = new String[]{"_data", "duration", "date_added"};
                                cursor = getApplicationContext().getContentResolver().query(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
                                file = new File(imgPath);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                        if (data.equals(file.getPath())) {
                                            dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                                            duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                                        }
                                    }
                                    cursor.close();
                                }
                                favoriteImg.dateAdded = dateAdded;
                                favoriteImg.duration = duration;
                                // Added only after the cursor is closed, so an exception before
                                // this line leaves the item out of favorites.
                                SelectionStore.favorites.add(favoriteImg);
                            } catch (Exception ignored) {
                            }
                        } else {
                            // 收藏图片
                            duration = 0L;
                            dateAdded = 0L;
                            try {
                                // Same scan as the video branch against the images table. Duration
                                // stays 0 because images carry none.
                                columns = new String[]{"_data", "date_added"};
                                cursor = getApplicationContext().getContentResolver().query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
                                file = new File(imgPath);
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String data = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                        if (data.equals(file.getPath())) {
                                            dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                                        }
                                    }
                                    cursor.close();
                                }
                                favoriteImg.dateAdded = dateAdded;
                                favoriteImg.duration = duration;
                                SelectionStore.favorites.add(favoriteImg);
                            } catch (Exception ignored) {
                            }
                        }
                    }

                    // Same selection-mode teardown as the close button. selectedImages is cleared
                    // as well here, and reloadImages replaces refresh so the favourites album can
                    // pick up the additions.
                    btnBack.setVisibility(View.VISIBLE);
                    btnClose.setVisibility(View.GONE);
                    shareImage.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                    favoriteImage.setVisibility(View.GONE);
                    updateFooterVisibility();
                    adapter.selectionMode = false;
                    adapter.selectedPositions = null;
                    adapter.selectionHelper.clear();
                    adapter.selectedImages.clear();
                    reloadImages();

                    // Removes repeats with List.contains, which relies on Image.equals. Marking
                    // the same item twice keeps one entry only if equals treats two Image objects
                    // with the same path as equal.
                    ArrayList<Image> uniqueFavorites = new ArrayList<>();
                    Iterator<Image> iterator = SelectionStore.favorites.iterator();

                    while (iterator.hasNext()) {
                        Image img = iterator.next();
                        if (!uniqueFavorites.contains(img)) {
                            uniqueFavorites.add(img);
                        }
                    }

                    SelectionStore.favorites = uniqueFavorites;
                }

                lastClickTime = System.currentTimeMillis();
            }
        });

        // 置顶按钮
        smoothToTop.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime <= 500L) return;

                if (adapter != null && adapter.images != null) {
                    // Long lists first jump to position 10 and then animate to 0, so the smooth
                    // scroll covers at most ten items. Example: at item 500 it jumps to 10 and
                    // animates 10 rows up instead of 500.
                    if (adapter.images.size() > 10) {
                        if (imageRecycler != null) {
                            imageRecycler.scrollToPosition(10);
                            imageRecycler.smoothScrollToPosition(0);
                        }
                    } else if (imageRecycler != null) {
                        imageRecycler.smoothScrollToPosition(0);
                    }
                }

                lastClickTime = System.currentTimeMillis();
            }
        });

        // 设置网格布局
        gridLayoutManager = new GridLayoutManager(this, 4);
        // Four columns per row. Items whose adapter span type is 0 take all 4 cells, so they sit
        // alone on a full-width row; every other item takes one cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            public final int getSpanSize(int position) {
                return adapter.getSpanType(position) == 0 ? 4 : 1;
            }
        });

        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setLayoutManager(gridLayoutManager);

        // 设置适配器
        adapter = new ImageGridAdapter(this);
        // After attaching, change animations are turned off so a refresh redraws changed cells in
        // place instead of cross-fading them.
        imageRecycler.setAdapter(adapter);
        ((SimpleItemAnimator) imageRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // 设置图片点击监听器
        adapter.setOnItemClickListener(new ImageGridAdapter.OnItemClickListener() {
            // A plain tap hands the adapter position to onImageItemClicked, which picks the
            // destination.
            public final void onItemClick(int position) {
                ImageProductionActivity.this.onImageItemClicked(position);
            }
        });

        // 设置长按监听器（进入选择模式）
        adapter.setOnItemLongClickListener(new ImageGridAdapter.OnItemLongClickListener() {
            // Receives the current selection count. A positive count shows share and favourite,
            // and shows delete below API 29, while swapping back for close and hiding the footer
            // entries. A count of 0 runs the close button's handler, which the 500 ms debounce can
            // ignore.
            public final void onItemLongClick(int selectedCount) {
                if (selectedCount > 0) {
                    shareImage.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= 29) {
                        deleteImage.setVisibility(View.GONE);
                    } else {
                        deleteImage.setVisibility(View.VISIBLE);
                    }

                    favoriteImage.setVisibility(View.VISIBLE);
                                        selectCountText.setText(selectedCount + " " + getResources().getString(R.string.image_selected));
                    btnClose.setVisibility(View.VISIBLE);
                    btnBack.setVisibility(View.GONE);
                    hideFooterViews();
                } else {
                    btnClose.performClick();
                }

            }
        });

        // 检查存储权限
        this.checkStoragePermission();
        // Clearing the window background leaves painting to the views, which are coloured by the
        // theme block below.
        this.getWindow().setBackgroundDrawable(null);

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        // These five actions match the branches in finishReceiver.
        filter.addAction("finish_activity");
        filter.addAction("reload_image_from_sdcard");
        filter.addAction("show_folder_image");
        filter.addAction("dismiss_progressdialog");
        filter.addAction("receiver_finish");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);

        // 检查是否由第三方应用调起选图
        intent = this.getIntent();
        // When launched by another app with ACTION_PICK or ACTION_GET_CONTENT, this flag makes the
        // next image tap return a Uri with setResult instead of opening an editor.
        // onImageItemClicked clears it after use.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null &&
                    (action.equals("android.intent.action.PICK") ||
                            action.equals("android.intent.action.GET_CONTENT"))) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("deal_with_third_party_gallery_photo", true).apply();
            }
        }

        // Written as false on each creation.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_need_to_show_ad", false).apply();

        // 根据主题设置UI
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_default_theme", true)) {
            // 亮色主题
            this.rootView.setBackgroundColor(-1);
            // use_default_theme defaults to true, giving the light look. -1 is opaque white in
            // packed ARGB, and the text colour is another packed ARGB int.
            this.topBar.setBackgroundColor(-1);
            this.tabs.setBackgroundColor(-1);
            this.viewPager.setBackgroundColor(-1);
            this.folderNameText.setTextColor(-10922411);
            this.selectCountText.setTextColor(-10922411);
            this.backIcon.setImageResource(R.drawable.ic_gallery_back_arrow);
            this.closeIcon.setImageResource(R.drawable.ic_gallery_close_choose);
            this.shareImage.setImageResource(R.drawable.share_icon);
            this.favoriteImage.setImageResource(R.drawable.ic_favorite_default);
            this.deleteImage.setImageResource(R.drawable.delete_icon);
        } else {
            // 暗色主题
            this.rootView.setBackgroundColor(-16777216);
            // Dark theme: -16777216 is opaque black in packed ARGB, with dark variants of every
            // icon.
            this.topBar.setBackgroundColor(-16777216);
            this.tabs.setBackgroundColor(-16777216);
            this.viewPager.setBackgroundColor(-16777216);
            this.folderNameText.setTextColor(-7434610);
            this.selectCountText.setTextColor(-7434610);
            this.backIcon.setImageResource(R.drawable.dark_back_icon);
            this.closeIcon.setImageResource(R.drawable.dark_close_icon);
            this.shareImage.setImageResource(R.drawable.dark_share_icon);
            this.favoriteImage.setImageResource(R.drawable.dark_favorite_icon);
            this.deleteImage.setImageResource(R.drawable.dark_delete_icon);
        }

    }

    /**
     * Reruns the permission check after a visit to the app's settings page, and honours a reload
     * request left in is_reload_image_from_sdcard, clearing that flag so it fires once.
     */
    public void onStart() {
        super.onStart();
        if (this.needsReload) {
            this.needsReload = false;
            this.checkStoragePermission();
        }

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_reload_image_from_sdcard", false)) {
            this.reloadImages();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides the grid first; a show_folder_image broadcast makes it visible again. On API 23+
     * without write permission it requests code 17 and returns, and loading then happens in
     * onRequestPermissionsResult. Otherwise it loads at once.
     */
    private void checkStoragePermission() {
        if (imageRecycler != null) {
            imageRecycler.setAlpha(0.0F);
        }

        if (Build.VERSION.SDK_INT >= 23) {
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (ContextCompat.checkSelfPermission(this.getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 17);
                return;
            }
        }

        loadImages();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 17, the storage request, is handled.
        if (requestCode == 17) {
            // 存储权限请求结果
            if (grantResults.length > 0 && grantResults[0] == 0) {
                // An empty grantResults array, which a cancelled request can return, falls to the
                // dialog branch like a denial.
                loadImages();
            } else {
                (new AlertDialog.Builder(this)).setCancelable(false).setTitle("Tip").setMessage("Storage read/write permission is required to save photos")
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            // Cancel closes the screen with the usual exit animation.
                            public final void onClick(DialogInterface dialog, int which) {
                                ImageProductionActivity.this.finish();
                                ImageProductionActivity.this.overridePendingTransition(0, R.anim.activity_out);
                            }
                        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            // Ok opens this app's settings page and arms needsReload so onStart
                            // checks the permission again when the user returns.
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ImageProductionActivity.this.getPackageNameSettings();
                                ImageProductionActivity.this.needsReload = true;
                            }
                        }).show();
            }

        }
    }

    /**
     * First load: ImageLoader may call back off the main thread, so the folder list is stored and
     * the UI work is posted with runOnUiThread. A null or empty result leaves both pages empty.
     */
    private void loadImages() {
        ImageLoader.load(this, new ImageLoader.Callback() {
            public final void onLoaded(ArrayList<Folder> loadedFolders) {
                folders = loadedFolders;
                runOnUiThread(new Runnable() {
                    public final void run() {
                        if (ImageProductionActivity.this.folders != null && !ImageProductionActivity.this.folders.isEmpty()) {
                            // Opens the index-1 folder in the grid, then builds the album list
                            // from the same folders.
                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(1));
                            ImageProductionActivity.this.loadFolders();
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the grid, loads the folders again, and picks which folder to show. albumPicked forces
     * index 1. Otherwise the album named in SelectionStore.albumName is reopened, but only when
     * this app's package name is in the fixed list below, falling back to index 1.
     */
    final void reloadImages() {
        if (imageRecycler != null) {
            imageRecycler.setAlpha(0.0F);
        }

        ImageLoader.load(this, new ImageLoader.Callback() {
            public final void onLoaded(ArrayList<Folder> reloadedFolders) {
                folders = reloadedFolders;
                runOnUiThread(new Runnable() {
                    public final void run() {
                        if (ImageProductionActivity.this.folders != null && !ImageProductionActivity.this.folders.isEmpty()) {
                            int folderCount = ImageProductionActivity.this.folders.size();
                            String albumName;
                            if (ImageProductionActivity.this.albumPicked) {
                                ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(1));
                            } else {
                                // Each folder whose name equals the saved album name, under one of
                                // the listed package names, is opened and recorded. If several
                                // folders share the name, each is opened in turn and the last
                                // one's index stays in selectedPosition.
                                for (int i = 0; i < folderCount; ++i) {
                                    Folder folder = ImageProductionActivity.this.folders.get(i);
                                    albumName = folder.name;
                                    if (albumName != null) {
                                        if (albumName.equals(SelectionStore.albumName) && ImageProductionActivity.this.packageName.equals("com.camera.s9.camera")) {
                                            ImageProductionActivity.this.autoSelectDone = true;
                                            ImageProductionActivity.this.selectedPosition = i;
                                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(i));
                                        } else if (albumName.equals(SelectionStore.albumName) && ImageProductionActivity.this.packageName.equals("com.velsarex.camera")) {
                                            ImageProductionActivity.this.autoSelectDone = true;
                                            ImageProductionActivity.this.selectedPosition = i;
                                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(i));
                                        } else if (albumName.equals(SelectionStore.albumName) && ImageProductionActivity.this.packageName.equals("com.camera.mix.camera")) {
                                            ImageProductionActivity.this.autoSelectDone = true;
                                            ImageProductionActivity.this.selectedPosition = i;
                                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(i));
                                        } else if (albumName.equals(SelectionStore.albumName) && ImageProductionActivity.this.packageName.equals("com.camera.one.s10.camera")) {
                                            ImageProductionActivity.this.autoSelectDone = true;
                                            ImageProductionActivity.this.selectedPosition = i;
                                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(i));
                                        } else if (albumName.equals(SelectionStore.albumName) && ImageProductionActivity.this.packageName.equals("com.camera.one.hw.camera")) {
                                            ImageProductionActivity.this.autoSelectDone = true;
                                            ImageProductionActivity.this.selectedPosition = i;
                                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(i));
                                        } else if (albumName.equals(SelectionStore.albumName) && ImageProductionActivity.this.packageName.equals("cool.mi.camera")) {
                                            ImageProductionActivity.this.autoSelectDone = true;
                                            ImageProductionActivity.this.selectedPosition = i;
                                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(i));
                                        } else if (albumName.equals(SelectionStore.albumName) && ImageProductionActivity.this.packageName.equals("cool.ios.camera")) {
                                            ImageProductionActivity.this.autoSelectDone = true;
                                            ImageProductionActivity.this.selectedPosition = i;
                                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(i));
                                        } else if (albumName.equals(SelectionStore.albumName) && ImageProductionActivity.this.packageName.equals("cool.s20.camera")) {
                                            ImageProductionActivity.this.autoSelectDone = true;
                                            ImageProductionActivity.this.selectedPosition = i;
                                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(i));
                                        } else if (albumName.equals(SelectionStore.albumName) && ImageProductionActivity.this.packageName.equals("camera.one.s20.camera")) {
                                            ImageProductionActivity.this.autoSelectDone = true;
                                            ImageProductionActivity.this.selectedPosition = i;
                                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(i));
                                        } else if (albumName.equals(SelectionStore.albumName) && ImageProductionActivity.this.packageName.equals("com.bramerel.editor.cool")) {
                                            ImageProductionActivity.this.autoSelectDone = true;
                                            ImageProductionActivity.this.selectedPosition = i;
                                            ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(i));
                                        }
                                    }
                                }

                                // autoSelectDone may still be true from an earlier reload before
                                // onPause, in which case this fallback is skipped even without a
                                // match.
                                if (!ImageProductionActivity.this.autoSelectDone) {
                                    ImageProductionActivity.this.openFolder(ImageProductionActivity.this.folders.get(1));
                                }
                            }

                            // Rebuilds the album list so FolderAdapter receives the current
                            // autoSelectDone and selectedPosition.
                            ImageProductionActivity.this.loadFolders();
                        }
                    }
                });
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK and action 0 is ACTION_DOWN, so each press is handled once.
        // Unlike the on-screen back button there is no debounce.
        if (keyCode == 4 && event.getAction() == 0) {
            // Priority order: leave selection mode, then leave an open album, then the
            // notification path, then finishing. Only the first case that applies runs.
            if (adapter.selectionMode) {
                // 退出选择模式
                btnBack.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.GONE);
                shareImage.setVisibility(View.GONE);
                deleteImage.setVisibility(View.GONE);
                favoriteImage.setVisibility(View.GONE);
                adapter.selectionMode = false;
                adapter.selectedPositions = null;
                adapter.selectionHelper.clear();
                adapter.refresh();
                updateFooterVisibility();
            } else if (inFolder) {
                // 退出相册，返回相册列表
                tabs.setVisibility(View.VISIBLE);
                tabs.setAlpha(0.0F);
                viewPager.setCurrentItem(1);
                inFolder = false;
                viewPager.setIsCanScroll(true);
                folderNameText.setText(getResources().getString(R.string.albums));
                reloadOnPageZero = true;
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false)) {
                // 通知栏进入
                if (!PackageNames.isS9Offline(getPackageName()) && !PackageNames.isMiCamera(getPackageName())
                        && !PackageNames.isS9PlusCamera(getPackageName()) && !PackageNames.isVelsaRexOffline(getPackageName())
                        && PackageNames.isS20Camera(getPackageName())) {
                }
                // Same notification handling as the on-screen back button: set the kill flag and
                // broadcast start_main_activity without finishing here.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_need_to_kill_process_when_enter_from_notification", true).apply();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("start_main_activity"));
            } else {
                // 退出Activity，并重置来源标志
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_production_activity"));
                // Same exit as the back button, including clearing all ten from_homepage_* flags
                // after finish.
                this.finish();
                this.overridePendingTransition(0, R.anim.activity_out);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_edit", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_cutout", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_beautify", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_adjustbody", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_instagram", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_instagram_reselect_photo", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_double_exposure_src", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_double_exposure_dst", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_artist", false).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_edit_pro", false).apply();
            }

            // Consumes the key-down so the system does not also finish the activity.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hides the prime entry once ad removal or a monthly prime flag is stored, and reloads when
     * any from_homepage_* flag is set. The whole else-if chain ends in the same reloadImages call,
     * so at most one reload runs per resume.
     */
    public void onResume() {
        super.onResume();

        if ((PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) ||
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) &&
                this.primeLayout != null) {
            this.primeLayout.setVisibility(View.GONE);
        }

        // 根据来源决定是否重新加载图片
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_edit", false)) {
            reloadImages();
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_cutout", false)) {
            reloadImages();
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_beautify", false)) {
            reloadImages();
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_adjustbody", false)) {
            reloadImages();
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_instagram", false)) {
            reloadImages();
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_instagram_reselect_photo", false)) {
            reloadImages();
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_double_exposure_src", false)) {
            reloadImages();
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_double_exposure_dst", false)) {
            reloadImages();
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_artist", false)) {
            reloadImages();
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_edit_pro", false)) {
            reloadImages();
        }

        // 刷新金币数量
        if (PackageNames.isMiCamera(this.getPackageName())) {
            // The coin count defaults to 20 when coin_quantity has never been stored.
            int coinQuantity = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (this.coinText != null) {
                this.coinText.setText(String.valueOf(coinQuantity));
            }
        }
    }

    /**
     * Each time focus returns, waits 200 ms so the grid has laid out. It then scrolls to
     * select_photo_position when is_select_image_from_gallery is set, and clears the flag so it
     * runs once.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.getWindow().getDecorView().postDelayed(new Runnable() {
                public final void run() {
                    try {
                        // 从图片选择页面返回后，滚动到之前选择的位置
                        if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                            int savedPosition = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getInt("select_photo_position", 0);
                            imageRecycler.scrollToPosition(savedPosition);
                            PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("is_select_image_from_gallery", false).apply();
                        }
                    } catch (Exception ignored) {
                        // The flag is cleared on failure too, so a bad saved position is not
                        // retried on every focus change.
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("is_select_image_from_gallery", false).apply();
                    }
                }
            }, 200L);
        }

    }

    /**
     * Resets the album auto-selection result so the next reloadImages searches for the saved album
     * again.
     */
    public void onPause() {
        super.onPause();
        autoSelectDone = false;
    }

    /**
     * Saves the favourites by dropping favorite_table, recreating it and inserting every entry of
     * SelectionStore.favorites. The table always mirrors the in-memory list, including removals. A
     * null list leaves the table as it was.
     */
    public void onStop() {
        super.onStop();

        // 将收藏列表保存到数据库
        try {
            if (SelectionStore.favorites != null) {
                SQLiteDatabase db = FavoriteDbHelper.getInstance(this).getWritableDatabase();
                db.execSQL("DROP TABLE IF EXISTS favorite_table");
                // favorite_path is the primary key, so a second entry with the same path fails
                // that insert; SQLiteDatabase.insert reports this by returning -1, not by
                // throwing.
                db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");

                int favoriteCount = SelectionStore.favorites.size();

                for (int i = 0; i < favoriteCount; ++i) {
                    ContentValues values = new ContentValues();
                    values.put("favorite_path", SelectionStore.favorites.get(i).path);
                    values.put("favorite_time", SelectionStore.favorites.get(i).dateAdded);
                    values.put("favorite_duration", SelectionStore.favorites.get(i).duration);
                    // The null column hack is unused because every row sets all three columns.
                    db.insert("favorite_table", (String) null, values);
                }
            }
        } catch (SQLException ignored) {
        } catch (Exception ignored) {
        }

    }

    /**
     * Unregisters the receiver registered in onCreate, and resets the saved album name,
     * albumPicked and the notification flag so the next launch starts on defaults.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.finishReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.finishReceiver);
        }

        SelectionStore.albumName = null;
        this.albumPicked = false;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", false).apply();
    }

    /**
     * Reverses hideFooterViews when selection mode ends. The prime entry returns only for the two
     * matching host packages and only when neither is_remove_ad nor is_prime_month is set; the
     * coin entry stays hidden either way.
     */
    final void updateFooterVisibility() {
        // 根据Prime状态显示/隐藏各UI元素
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) &&
                !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
            if (PackageNames.isS9Camera(this.getPackageName()) || PackageNames.isMixCamera(this.getPackageName())) {
                if (this.primeLayout != null) {
                    this.primeLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        if (PackageNames.isMiCamera(this.getPackageName()) && this.coinLayout != null) {
            this.coinLayout.setVisibility(View.GONE);
        }

    }

    // 进入选择模式时隐藏Prime与金币入口
    private void hideFooterViews() {
        // Hides the prime entry only when updateFooterVisibility would have shown it; the coin
        // layout is hidden unconditionally for its package.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false) &&
                !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false)) {
            if (PackageNames.isS9Camera(this.getPackageName()) || PackageNames.isMixCamera(this.getPackageName())) {
                if (this.primeLayout != null) {
                    this.primeLayout.setVisibility(View.GONE);
                }
            }
        }

        if (PackageNames.isMiCamera(this.getPackageName()) && this.coinLayout != null) {
            this.coinLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the system details page for this package, built as a package: Uri, so the user can
     * grant the storage permission by hand.
     */
    private void getPackageNameSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(intent);
    }

    /**
     * Creates a fresh layout manager and FolderAdapter on every call, which resets the album
     * list's scroll. Does nothing when folders is null or empty.
     */
    private void loadFolders() {
        if (folders != null && !folders.isEmpty()) {
            folderRecycler.setLayoutManager(new LinearLayoutManager(this));
            FolderAdapter folderAdapter = new FolderAdapter(this, folders, autoSelectDone, selectedPosition);
            folderAdapter.setOnFolderSelectListener(new FolderAdapter.FolderSelectListener() {
                // Tapping an album switches to the grid page in album mode. It hides tabs and
                // content until the load's show_folder_image broadcast, sets inFolder, clears
                // albumPicked and reloadOnPageZero, and drops any active selection. It also stores
                // and shows the album name before opening it.
                public final void onFolderSelected(Folder folder) {
                    // 点击相册，切换到相册内容页
                    tabs.setVisibility(View.GONE);
                    viewPager.setAlpha(0.0F);
                    imageRecycler.setAlpha(0.0F);
                    inFolder = true;
                    albumPicked = false;
                    reloadOnPageZero = false;
                    adapter.selectionMode = false;
                    adapter.selectedPositions = null;
                    adapter.refresh();
                    adapter.selectionHelper.clear();
                    shareImage.setVisibility(View.GONE);
                    deleteImage.setVisibility(View.GONE);
                    favoriteImage.setVisibility(View.GONE);
                    btnClose.setVisibility(View.GONE);
                    btnBack.setVisibility(View.VISIBLE);
                    updateFooterVisibility();
                    SelectionStore.albumName = folder.name;
                    folderNameText.setText(SelectionStore.albumName);
                    if (folder.name.equals(getResources().getString(R.string.my_favorite))) {
                    }
                    // The page change comes first so onPageSelected(0) sees reloadOnPageZero
                    // already false and does not load the index-1 folder over this one.
                    viewPager.setCurrentItem(0);
                    openFolder(folder);
                }
            });
            folderRecycler.setAdapter(folderAdapter);
        }

    }

    /**
     * Silently ignores a null folder or a not-yet-created adapter.
     */
    private void openFolder(Folder folder) {
        if (folder != null && adapter != null) {
            currentFolder = folder;
            // Resets the grid to the top, then loads the folder's images into the adapter on a
            // background task.
            imageRecycler.scrollToPosition(0);
            (new FolderImagesTask(adapter, folder.images)).execute(new Void[0]);
        }
    }

    /**
     * Turns a tapped grid position into a path and a destination. Images marked selected == 1 form
     * selectedImages; selectedPosition is the tapped image's index within that list, or 0 when it
     * is absent. The first set source flag then decides where the path goes. Any exception ends
     * the method silently.
     */
    private void onImageItemClicked(int position) {
        try {
            // -1 is RecyclerView.NO_POSITION, reported for an item no longer bound to a position.
            if (adapter == null || position == -1) {
                return;
            }

            ArrayList<Image> currentImages = adapter.images;
            String clickedPath = currentImages.get(position).path;

            ArrayList<Image> selectedImages = new ArrayList<>();
            Iterator<Image> iterator = currentImages.iterator();

            int selectedPosition;
            // Only images whose selected field is 1 are collected; this list and its paths are
            // what the preview receives.
            while (iterator.hasNext()) {
                Image img = iterator.next();
                if (img.selected == 1) {
                    selectedImages.add(img);
                }
            }

            ArrayList<String> selectedPaths = new ArrayList<>();

            Image img;
            // The update clause appends each image's path after the body reads it, so
            // selectedPaths keeps the order of selectedImages.
            for (Iterator<Image> it = selectedImages.iterator(); it.hasNext(); selectedPaths.add(img.path)) {
                img = it.next();
            }

            int selectedCount = selectedImages.size();
            selectedPosition = 0;

            // Ends with the last index whose path equals the tapped path. Example: marked paths
            // [x, y, z] and a tap on y gives 1. A null path resets it to 0, and so does a tap on
            // an unmarked image. With no marked image the later get throws, the outer catch ends
            // the method, and nothing starts.
            for (int i = 0; i < selectedCount; ++i) {
                String path = selectedImages.get(i).path;
                if (path != null) {
                    if (path.equals(clickedPath)) {
                        selectedPosition = i;
                    }
                } else {
                    selectedPosition = 0;
                }
            }

            // Saves the shown album title so a later reload can reopen the same album.
            if (folderNameText != null) {
                String title = folderNameText.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    SelectionStore.albumName = title;
                }
            }

            Uri uri;
            Intent resultIntent;
            // 处理第三方相册选择请求
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("deal_with_third_party_gallery_photo", false)) {
                // Pick request from another app: resolves the chosen file to a Uri the same way
                // sharing does, returns it as the result, finishes, and clears the flag so the
                // next session behaves normally.
                File file = new File(selectedPaths.get(selectedPosition));
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = MediaStoreUtils.getImageUri(this, file.getAbsolutePath());
                } else {
                    uri = Uri.fromFile(file);
                }

                if (uri != null) {
                    resultIntent = new Intent();
                    resultIntent.setData(uri);
                    // -1 is Activity.RESULT_OK. When no Uri can be built, the screen still
                    // finishes, without setting a result.
                    this.setResult(-1, resultIntent);
                }

                this.finish();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("deal_with_third_party_gallery_photo", false).apply();
                return;
            }

            String path;
            // 根据来源跳转到对应的编辑页面
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_edit", false)) {
                // 图片编辑
                try {
                    // Each editing branch first requires an image path: for anything
                    // MediaStoreUtils does not recognise as an image, it shows a toast and returns
                    // before the delayed album reset below is posted.
                    path = selectedPaths.get(selectedPosition);
                    if (!MediaStoreUtils.isImageFile(path)) {
                        ToastUtil.makeText(this, R.string.select_picture_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    EditImageActivity.startEditor(this, path, "", "single_image_to_edit");
                } catch (Exception ignored) {
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_cutout", false)) {
                // 抠图
                try {
                    path = selectedPaths.get(selectedPosition);
                    if (!MediaStoreUtils.isImageFile(path)) {
                        ToastUtil.makeText(this, R.string.select_picture_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (path != null) {
                        // Builds the cut-out request with a border and without cropping, then
                        // copies its source, border colour and any crop or intro option into
                        // intent extras.
                        CutOutRequest cutOut = new CutOutRequest((byte) 0);
                        cutOut.source = path;
                        cutOut.bordered = true;
                        cutOut.crop = false;
                        Intent cutIntent = new Intent();
                        cutIntent.setClass(this, CutOutActivity.class);
                        if (cutOut.source != null) {
                            cutIntent.putExtra("CUTOUT_EXTRA_SOURCE", cutOut.source);
                        }

                        if (cutOut.bordered) {
                            cutIntent.putExtra("CUTOUT_EXTRA_BORDER_COLOR", cutOut.borderColor);
                        }

                        if (cutOut.crop) {
                            cutIntent.putExtra("CUTOUT_EXTRA_CROP", true);
                        }

                        if (cutOut.intro) {
                            cutIntent.putExtra("CUTOUT_EXTRA_INTRO", true);
                        }

                        // Started for a result with request code 368, entering with the
                        // activity_in animation.
                        this.startActivityForResult(cutIntent, 368);
                        this.overridePendingTransition(R.anim.activity_in, 0);
                    } else {
                        ToastUtil.makeText(this, this.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_beautify", false)) {
                // 美颜
                try {
                    path = selectedPaths.get(selectedPosition);
                    if (!MediaStoreUtils.isImageFile(path)) {
                        ToastUtil.makeText(this, R.string.select_picture_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    BeautyActivity.start(this, path, "", "single_image_to_beauty");
                } catch (Exception ignored) {
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_adjustbody", false)) {
                // 身体调整
                try {
                    if (!MediaStoreUtils.isImageFile(selectedPaths.get(selectedPosition))) {
                        ToastUtil.makeText(this, R.string.select_picture_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception ignored) {
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_instagram", false)) {
                // Instagram方图
                try {
                    path = selectedPaths.get(selectedPosition);
                    if (!MediaStoreUtils.isImageFile(path)) {
                        ToastUtil.makeText(this, R.string.select_picture_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    SquarePhotoActivity.startEditor(this, path, "");
                } catch (Exception ignored) {
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_instagram_reselect_photo", false)) {
                // Instagram重新选择图片
                try {
                    path = selectedPaths.get(selectedPosition);
                    if (!MediaStoreUtils.isImageFile(path)) {
                        ToastUtil.makeText(this, R.string.select_picture_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The reselect and double-exposure branches store the path under a
                    // branch-specific preference key and finish, leaving the caller to read the
                    // key.
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("instagram_reselect_photo_path", path).apply();
                    this.finish();
                    this.overridePendingTransition(0, R.anim.activity_out);
                } catch (Exception ignored) {
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_double_exposure_src", false)) {
                // 双重曝光源图片
                try {
                    path = selectedPaths.get(selectedPosition);
                    if (!MediaStoreUtils.isImageFile(path)) {
                        ToastUtil.makeText(this, R.string.select_picture_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("src_gallery_path", path).apply();
                    this.finish();
                    this.overridePendingTransition(0, R.anim.activity_out);
                } catch (Exception ignored) {
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_double_exposure_dst", false)) {
                // 双重曝光目标图片
                try {
                    path = selectedPaths.get(selectedPosition);
                    if (!MediaStoreUtils.isImageFile(path)) {
                        ToastUtil.makeText(this, R.string.select_picture_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("dst_gallery_path", path).apply();
                    this.finish();
                    this.overridePendingTransition(0, R.anim.activity_out);
                } catch (Exception ignored) {
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_artist", false)) {
                // 艺术效果
                try {
                    if (!MediaStoreUtils.isImageFile(selectedPaths.get(selectedPosition))) {
                        ToastUtil.makeText(this, R.string.select_picture_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception ignored) {
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_edit_pro", false)) {
                // 图片编辑Pro
                try {
                    if (!MediaStoreUtils.isImageFile(selectedPaths.get(selectedPosition))) {
                        ToastUtil.makeText(this, R.string.select_picture_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception ignored) {
                }
            } else {
                // 默认：图片预览
                ImageStore.saveImages(selectedPaths);
                // Default when no source flag is set: the marked paths are saved in ImageStore and
                // the preview opens at selectedPosition. The raw grid position is saved so
                // onWindowFocusChanged can scroll back to it.
                resultIntent = new Intent(this, ShowProductionImageActivity.class);
                resultIntent.putExtra("select_image_from_where", "select_image_from_gallery");
                resultIntent.putExtra("select_position", selectedPosition);
                this.startActivity(resultIntent);
                this.overridePendingTransition(R.anim.activity_in, 0);
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("select_photo_position", position).apply();
            }

            // 延迟重置相册显示状态
            this.getWindow().getDecorView().postDelayed(new Runnable() {
                // 300 ms after a tap that did not return early, an open album is closed back to
                // the album list, with the same state changes as the back button.
                public final void run() {
                    try {
                        if (inFolder) {
                            tabs.setVisibility(View.VISIBLE);
                            tabs.setAlpha(0.0F);
                            viewPager.setCurrentItem(1);
                            inFolder = false;
                            viewPager.setIsCanScroll(true);
                            folderNameText.setText(getResources().getString(R.string.albums));
                            reloadOnPageZero = true;
                        }
                    } catch (Exception ignored) {
                    }

                }
            }, 300L);
        } catch (Exception ignored) {
        }

    }

    /**
     * Serves the two pre-built RecyclerViews from pageViews as pager pages, and supplies the tab
     * strip with icons and their bounds.
     */
    final class PageAdapter extends PagerAdapter implements AdvancedPagerSlidingTabStrip.a {
        private PageAdapter() {
        }

        /**
         * 2, the size of pageViews as filled in onCreate.
         */
        public final int getCount() {
            return pageViews.size();
        }

        /**
         * The view itself serves as the page key, which isViewFromObject compares by identity.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = (View) pageViews.get(position);
            container.addView(view);
            return view;
        }

        public final void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) pageViews.get(position));
        }

        /**
         * Returns a 32 dp square, converted to pixels with DensityUtils, starting at the origin.
         */
        public final Rect c() {
            return new Rect(0, 0, (int) DensityUtils.dpToPx(ImageProductionActivity.this, 32.0F), (int) DensityUtils.dpToPx(ImageProductionActivity.this, 32.0F));
        }

        /**
         * Returns the drawable ids ending in _select: the photo icon for page 0, the album icon
         * for any other page.
         */
        public final Object a(int position) {
            if (position == 0) {
                return R.drawable.ic_gallery_photo_select;
            } else {
                return R.drawable.ic_gallery_album_select;
            }
        }

        /**
         * Returns the plain photo icon for page 0 and the plain album icon for any other page.
         */
        public final Object c(int position) {
            if (position == 0) {
                return R.drawable.ic_gallery_photo;
            } else {
                return R.drawable.ic_gallery_album;
            }
        }

        public final boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        /**
         * Both pages get a single space as their title, so no tab shows text.
         */
        public final CharSequence getPageTitle(int position) {
            return position == 0 ? " " : " ";
        }
    }
}
