/*
 * Shows a horizontal, page-by-page viewer over the media paths returned by ImageStore.loadAll,
 * opening at the page index passed in the intent. A toolbar acts on the current page: favorite,
 * share, delete, edit, details and rate. Most actions read the current page from
 * imageSelector.position and check it against imagePaths before indexing, then cache the path in
 * currentImagePath; sharing uses whatever path was cached last. A slide-up share panel
 * (snackbarLayout) and the promotional banners follow one visibility rule, built from the
 * is_remove_ad and is_prime_month preferences and from bannerClosed. Local broadcasts connect this
 * screen to others: it listens for finish, double-tap, video and refresh actions, and it sends
 * reload_image_from_sdcard and finish_activity. Favorites are kept in SelectionStore.favorites
 * while the screen runs and are written to favorite_table in onStop.
 */
package com.image.singleselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.AppInfo;
import com.base.common.toast.ToastUtil;
import com.base.common.media.AppHelper;
import com.base.common.media.AppLinkSender;
import com.base.common.media.MediaStoreUtils;
import com.base.common.media.PackageNames;
import com.base.common.media.RateDialogs;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.util.DensityUtils;
import com.image.singleselector.adapter.ImagePagerAdapter;
import com.image.singleselector.db.FavoriteDbHelper;
import com.image.singleselector.entry.ImageStore;
import com.image.singleselector.util.SelectionStore;
import com.image.singleselector.view.GallerySnapHelper;
import com.image.singleselector.view.PhotoLinearLayoutManager;
import com.image.singleselector.view.SpeedRecyclerView;
import com.velsarex.camera.main.ui.ShowVideoActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Keeps all screen state in instance fields. Click listeners, the broadcast receiver and the
 * delayed runnables all run on the UI thread and read these same fields. The exception is the has*
 * flags, which a background thread started in onCreate writes.
 */
public class ShowProductionImageActivity extends AppCompatActivity {
    private LinearLayout detailLayout, rateLayout;
    private ProgressDialog loadingDialog;
    /**
     * Set up in onCreate with the pattern yyyy-MM-dd HH:mm:ss. The details dialog uses it to
     * format a file's last-modified time.
     */
    SimpleDateFormat dateFormat;
    SimpleDateFormat durationFormat;
    private Intent intent;
    /**
     * The pager's pages, in display order. onCreate replaces this initial empty list with the
     * result of ImageStore.loadAll. After every insertion or removal, the list is assigned to
     * adapter.images again and the adapter is notified.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    SpeedRecyclerView recyclerView;
    /**
     * The snap helper. Its position field is read as the index of the current page, so every
     * caller checks it against imagePaths bounds before using it. Code writes position and then
     * calls attachTo to move the pager to a chosen page.
     */
    GallerySnapHelper imageSelector = null;
    private String source = null;
    /**
     * Comes from the select_position extra and defaults to 0. It seeds imageSelector.position
     * before the helper is attached.
     */
    private int startPosition = 0;

    private RelativeLayout rootView;
    private ImageView backIcon;
    private TextView albumText;
    private ImageView detailIcon;
    private View topDivider, bottomDivider;
    private ImageView deleteIcon, shareIcon, rateImage;

    private RelativeLayout backUpGallery;
    private LinearLayout backToMain;
    private ImageView backToMainIcon;
    private LinearLayout shareLayout;
    private LinearLayout deleteLayout;
    private LinearLayout editLayout;
    private LinearLayout favoriteLayout;
    ImageView favoriteIcon;
    private ImageView editIcon;
    private FrameLayout editIconBg;

    private String appFolder;
    PhotoLinearLayoutManager layoutManager;
    ImagePagerAdapter adapter;
    String tempPath;
    String lastPath;
    String outputPath;
    String mediaPath;
    String folderPath;
    /**
     * Read when the screen is left, to decide whether to send reload_image_from_sdcard. A
     * confirmed delete sets it, and onPause clears it together with needsReload.
     */
    boolean imageDeleted = false;
    private Random random = new Random();
    String shareTitle, shareText;
    private ObjectAnimator rotateAnimator;
    String currentImagePath;
    /**
     * Becomes true once the user closes a promotional banner. After that, no animation-end handler
     * makes a banner visible again while this activity lives.
     */
    boolean bannerClosed = false;
    boolean needsReload;
    private int enterCount;
    private Calendar calendar;
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    boolean isLoading = false;
    long elapsedTime, pendingDelay;
    /**
     * Screen height divided by width, in pixels. showRateStyleOneDialog compares it with 1.8 to
     * choose how far up to move its dialog.
     */
    private float aspectRatio;
    File currentFile;
    private String imagePath;
    LinearLayout snackbarLayout;
    private LinearLayout instagramShare, twitterShare, whatsappShare, facebookShare,
            linkedinShare, moreShare, downButton;
    /**
     * Set only by the installed-app scan in onCreate. When the share panel opens, each flag
     * decides whether its app-specific share entry is shown; a flag still false at that moment
     * hides its entry.
     */
    boolean hasFacebook, hasInstagram, hasTwitter, hasWhatsapp, hasLinkedin;
    private LinearLayout primeLayout;
    private ImageView primeIcon;

    FrameLayout primeBanner;
    private ImageView primeBannerClose;
    FrameLayout primeRemoveAdBanner;
    private ImageView primeRemoveAdClose;
    private ImageView vipIcon;
    private AnimationDrawable vipAnimation;

    private LinearLayout coinLayout;
    private TextView coinText;
    BitmapFactory.Options decodeOptions;
    RecoverableSecurityException securityException;
    /**
     * Index of the page confirmed for deletion, or -1 before any deletion. onActivityResult
     * removes this index, not the pager's position at that later time.
     */
    int selectedIndex = -1;
    /**
     * Static, so its value stays after the activity is gone. onCreate sets it from the network
     * country code, or from the default locale when that code is empty.
     */
    public static String countryCode;

    @Override  public void onCreate(Bundle bundle) {
        // The whole setup sits in one try. Any exception, such as a view id missing from the
        // layout, finishes the activity and shows an error toast.
        try {
            super.onCreate(bundle);
            // Multiplying by 1.0f makes the later division floating point. For example, 1920 /
            // 1080 gives about 1.78, not the integer 1, which falls below the 1.8 threshold.
            float deviceWidth = getResources().getDisplayMetrics().widthPixels * 1.0f;
            float deviceHeight = getResources().getDisplayMetrics().heightPixels * 1.0f;
            aspectRatio = deviceHeight / deviceWidth;
            setContentView(R.layout.activity_show_production_image);
            // Scans installed apps off the UI thread, so the screen can appear before the scan
            // ends. contains() matches substrings, so any package whose name includes one of these
            // five strings also sets its flag. Exceptions and OutOfMemoryError are swallowed,
            // which leaves the remaining flags false.
            new Thread(new Runnable() {
                @Override  public void run() {
                    try {
                        // Empties the shared list before it is replaced. The new list comes from
                        // getInstalledApps, not from appending to the old one.
                        if (AppHelper.appInfoList != null && AppHelper.appInfoList.size() > 0) AppHelper.appInfoList.clear();
                        // Holding the class lock means two threads that both lock here, for
                        // example from two instances of this screen, never interleave replacing
                        // AppHelper.appInfoList with reading it.
                        synchronized (ShowProductionImageActivity.class) {
                            AppHelper.appInfoList = AppHelper.getInstalledApps(getApplicationContext());
                            if (AppHelper.appInfoList.size() > 0) {
                                for (AppInfo appInfo : AppHelper.appInfoList) {
                                    if (appInfo.packageName.contains("com.facebook.katana")) hasFacebook = true;
                                    if (appInfo.packageName.contains("com.instagram.android")) hasInstagram = true;
                                    if (appInfo.packageName.contains("com.twitter.android")) hasTwitter = true;
                                    if (appInfo.packageName.contains("com.whatsapp")) hasWhatsapp = true;
                                    if (appInfo.packageName.contains("com.linkedin.android")) hasLinkedin = true;
                                }
                            }
                        }
                    } catch (Exception ignored) {} catch (OutOfMemoryError ignored) {}
                }
            }).start();

            rootView = findViewById(R.id.root_view);
            backIcon = findViewById(R.id.back_icon);
            albumText = findViewById(R.id.album_text);
            detailIcon = findViewById(R.id.detail_icon);
            topDivider = findViewById(R.id.top_divider);
            bottomDivider = findViewById(R.id.bottom_divider);
            deleteIcon = findViewById(R.id.delete_icon);
            shareIcon = findViewById(R.id.share_icon);

            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            durationFormat = new SimpleDateFormat("mm:ss");
            intent = this.getIntent();
            source = intent.getStringExtra("select_image_from_where");
            startPosition = intent.getIntExtra("select_position", 0);
            folderPath = intent.getStringExtra("select_image_folder_path");
            // The adapter below is built on this loaded list, so it must be assigned before
            // ImagePagerAdapter is created.
            imagePaths = ImageStore.loadAll();

            recyclerView = findViewById(R.id.recyclerview);
            backUpGallery = findViewById(R.id.back_up_gallery);
            backToMain = findViewById(R.id.back_to_main);
            backToMainIcon = findViewById(R.id.back_to_main_icon);
            favoriteLayout = findViewById(R.id.favorite);
            shareLayout = findViewById(R.id.share);
            deleteLayout = findViewById(R.id.delete);
            editLayout = findViewById(R.id.edit);
            detailLayout = findViewById(R.id.detail);
            rateLayout = findViewById(R.id.rate);
            rateImage = findViewById(R.id.rate_image);
            favoriteIcon = findViewById(R.id.favorite_icon);
            editIcon = findViewById(R.id.edit_icon);
            editIconBg = findViewById(R.id.edit_icon_bg);
            // With inJustDecodeBounds set, BitmapFactory.decodeFile only fills outWidth and
            // outHeight and allocates no pixels. The details dialog reuses this one options object
            // for every file.
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
            // A missing source counts as the main screen. Only the gallery source stores
            // is_select_image_from_gallery, which onKeyDown reads to decide how to mark a reload
            // when the screen exits.
            if (source == null) source = "select_image_from_main";
            if (!source.equals("select_image_from_main")) {
                if (source.equals("select_image_from_gallery"))
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_gallery", true).apply();
            }
            appFolder = com.blankj.utilcode.util.AppUtils.getAppPackageName();
            layoutManager = new PhotoLinearLayoutManager();
            // 0 is the value of LinearLayoutManager.HORIZONTAL, so pages lie side by side.
            layoutManager.setOrientation(0);
            if (recyclerView == null) recyclerView = findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ImagePagerAdapter(this, imagePaths);
            recyclerView.setAdapter(adapter);
            // position must be set before attachTo so that the helper starts at the requested page
            // rather than at page 0.
            imageSelector = new GallerySnapHelper();
            imageSelector.position = startPosition;
            imageSelector.attachTo(recyclerView);
            // For any start page other than the first, the list starts fully transparent, so page
            // 0 is not shown before the jump.
            if (startPosition != 0) recyclerView.setAlpha(0.0f);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // While a fling settles toward another page, the icon is reset to the default
                    // drawable, because the new page's favorite state is not known yet.
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                }
            });
            recyclerView.addOnScrollListener(new IdleScrollListener(this));

            snackbarLayout = findViewById(R.id.my_snackbar);
            instagramShare = findViewById(R.id.share_instagram);
            twitterShare = findViewById(R.id.share_twitter);
            whatsappShare = findViewById(R.id.share_whatsapp);
            facebookShare = findViewById(R.id.share_facebook);
            linkedinShare = findViewById(R.id.share_linkedin);
            moreShare = findViewById(R.id.share_more);
            downButton = findViewById(R.id.down_btn);

            // Hides the share panel at start. Because this runs before layout, getHeight() is
            // still 0 and the 20 ms animation does not move the panel. Its end handler sets GONE,
            // the state that the share button checks to decide to open the panel.
            snackbarLayout.setVisibility(View.INVISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
            animator.setDuration(20);
            animator.start();
            // The listener is added after start(). The first animation frame is only processed on
            // a later UI-thread pass, so onAnimationEnd still fires for this animator.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override  public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    snackbarLayout.setVisibility(View.GONE);
                    // Banner rule, repeated in every handler that hides the panel: a banner is
                    // shown only when neither is_remove_ad nor is_prime_month is set, the package
                    // is not the isOneHwCamera one, and bannerClosed is false. isOneS10Camera
                    // packages get primeRemoveAdBanner and all others get primeBanner. Each banner
                    // stays null unless the package block below looked it up.
                    if ((!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) &&
                            (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false)) &&
                                    (!PackageNames.isOneHwCamera(getPackageName()))) {
                        if (!PackageNames.isOneS10Camera(getPackageName())) {
                            if (!bannerClosed && primeBanner != null)
                                primeBanner.setVisibility(View.VISIBLE);
                        } else if (!bannerClosed && primeRemoveAdBanner != null)
                            primeRemoveAdBanner.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Only isS9Camera, isMixCamera and isOneS10Camera packages get the prime entry and a
            // banner. For the other packages both banner fields stay null, so every banner step is
            // skipped.
            if (PackageNames.isS9Camera(getPackageName()) || PackageNames.isMixCamera(getPackageName()) ||
                    PackageNames.isOneS10Camera(getPackageName())) {
                primeLayout = findViewById(R.id.prime);
                primeIcon = findViewById(R.id.prime_icon);

                PackageNames.isOneS10Camera(getPackageName());
                primeIcon.setImageResource(R.drawable.ic_pro_icon);

                primeLayout.setVisibility(View.VISIBLE);
                primeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override  public void onClick(View v) {
                        Intent i = new Intent(ShowProductionImageActivity.this, RemoveAdActivity.class);
                        startActivity(i);
                    }
                });

                // The isOneS10Camera variant hides the rate entry and uses the remove-ad banner
                // with its own close button. Each of the other two variants uses primeBanner.
                if (PackageNames.isOneS10Camera(getPackageName())) {
                    rateLayout.setVisibility(View.GONE);
                    vipIcon = findViewById(R.id.vip_icon);

                    primeRemoveAdBanner = findViewById(R.id.prime_remove_ad_banner_layout);
                    primeRemoveAdClose = findViewById(R.id.prime_remove_ad_banner_close);
                    primeRemoveAdBanner.setVisibility(View.VISIBLE);

                    primeRemoveAdBanner.setOnClickListener(new View.OnClickListener() {
                        @Override  public void onClick(View v) {
                            Intent i = new Intent(ShowProductionImageActivity.this, RemoveAdActivity.class);
                            startActivity(i);
                        }
                    });

                    primeRemoveAdClose.setOnClickListener(new View.OnClickListener() {
                        @Override  public void onClick(View v) {
                            // Setting bannerClosed keeps later panel-hide animations from showing
                            // the banner again.
                            bannerClosed = true;
                            primeRemoveAdBanner.setVisibility(View.GONE);
                            if (rateLayout != null) primeLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    primeBanner = findViewById(R.id.prime_banner_layout);
                    primeBannerClose = findViewById(R.id.prime_banner_close);
                    primeBanner.setVisibility(View.VISIBLE);
                    primeBanner.setOnClickListener(new View.OnClickListener() {
                        @Override  public void onClick(View v) {
                            Intent i = new Intent(ShowProductionImageActivity.this, RemoveAdActivity.class);
                            startActivity(i);
                        }
                    });

                    primeBannerClose.setOnClickListener(new View.OnClickListener() {
                        @Override  public void onClick(View v) {
                            bannerClosed = true;
                            primeBanner.setVisibility(View.GONE);
                            if (rateLayout != null) primeLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            // For the isMiCamera package the coin layout is found and hidden here. onResume fills
            // coinText with the stored count.
            if (PackageNames.isMiCamera(getPackageName())) {
                coinLayout = findViewById(R.id.coin_layout);
                coinText = findViewById(R.id.coin_text);

                coinLayout.setVisibility(View.GONE);

                coinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override  public void onClick(View v) {

                    }
                });
            }

            // Returns to the gallery. If the share panel is open, its slide-down starts first, but
            // finish() follows at once in the same click.
            backUpGallery.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                        animator.setDuration(400);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override  public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbarLayout.setVisibility(View.GONE);
                                if ((!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) &&
                                        (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false)) &&
                                                (!PackageNames.isOneHwCamera(getPackageName()))) {
                                    if (!PackageNames.isOneS10Camera(getPackageName())) {
                                        if (!bannerClosed && primeBanner != null)
                                            primeBanner.setVisibility(View.VISIBLE);
                                    } else if (!bannerClosed && primeRemoveAdBanner != null)
                                        primeRemoveAdBanner.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    // Asks listeners to reload only when a delete or a reload need was recorded
                    // since the last resume, because onPause clears both flags.
                    if (imageDeleted || needsReload) LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("reload_image_from_sdcard"));
                    rateLayout.setVisibility(View.VISIBLE);
                    finish();
                    // 0 means no enter animation for the screen below; this screen leaves with
                    // activity_out.
                    overridePendingTransition(0, R.anim.activity_out);
                }
            });
            // Closes more than this screen. Besides finishing, it clears is_enter_from_homepage,
            // which decides the home or close icon in onCreate, and sends finish_activity so
            // listening screens close too.
            backToMain.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                        animator.setDuration(400);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override  public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbarLayout.setVisibility(View.GONE);
                                if ((!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) &&
                                        (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false)) &&
                                                (!PackageNames.isOneHwCamera(getPackageName()))) {
                                    if (!PackageNames.isOneS10Camera(getPackageName())) {
                                        if (!bannerClosed && primeBanner != null)
                                            primeBanner.setVisibility(View.VISIBLE);
                                    } else if (!bannerClosed && primeRemoveAdBanner != null)
                                        primeRemoveAdBanner.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    finish();
                    if (PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_enter_from_homepage", false)) {
                        PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("is_enter_from_homepage", false).apply();
                    }
                    overridePendingTransition(0, R.anim.activity_out);
                    LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                }
            });

            // Toggles the favorite state of the current page and then plays the scale pulse
            // whichever way the toggle went.
            favoriteLayout.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    if (imageSelector != null) {
                        int position = imageSelector.position;
                        if (position < 0 || position >= imagePaths.size()) return;
                        currentImagePath = imagePaths.get(position);
                        boolean wasFavorite = false;
                        // Walks backwards so that removing by index never skips the entry that
                        // moves into the freed slot. Every copy of the path is removed. For
                        // example, with favorites [a, b, a] and the current path a, both copies go
                        // and [b] remains.
                        for (int i = SelectionStore.favorites.size() - 1; i >= 0; i--) {
                            if (SelectionStore.favorites.get(i).path.equals(currentImagePath)) {
                                SelectionStore.favorites.remove(i);
                                wasFavorite = true;
                            }
                        }
                        // The path is added through SelectionStore.addPreviewItem only when no
                        // copy was found, so one tap either adds or removes, never both.
                        if (!wasFavorite) {
                            SelectionStore.addPreviewItem(currentImagePath);
                            favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                        } else {
                            favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                        }
                        animateFavoriteIcon();
                    }
                }
            });

            // Each app button passes a fixed package name to shareToPackage, which limits the
            // share intent to that app.
            facebookShare.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    shareToPackage("com.facebook.katana");
                }
            });

            instagramShare.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    shareToPackage("com.instagram.android");
                }
            });

            twitterShare.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    shareToPackage("com.twitter.android");
                }
            });

            whatsappShare.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    shareToPackage("com.whatsapp");
                }
            });

            linkedinShare.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    shareToPackage("com.linkedin.android");
                }
            });

            // null leaves the intent without a package, so the chooser lists every app that
            // accepts the content.
            moreShare.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    shareToPackage(null);
                }
            });

            // Only slides the panel down over 300 ms and applies the banner rule at the end. It
            // does nothing when the panel is not visible.
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                        animator.setDuration(300);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override  public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbarLayout.setVisibility(View.GONE);
                                if ((!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) &&
                                        (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false)) &&
                                                (!PackageNames.isOneHwCamera(getPackageName()))) {
                                    if (!PackageNames.isOneS10Camera(getPackageName())) {
                                        if (!bannerClosed && primeBanner != null)
                                            primeBanner.setVisibility(View.VISIBLE);
                                    } else if (!bannerClosed && primeRemoveAdBanner != null)
                                        primeRemoveAdBanner.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            });

            // Toggles the share panel. With no pages left, the screen closes instead.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    if (imagePaths == null || imagePaths.size() <= 0) {
                        finish();
                        return;
                    }
                    // Opening is keyed on GONE, not on "not visible", because the start-up hide
                    // leaves the panel INVISIBLE until its short animation ends.
                    if (snackbarLayout != null && snackbarLayout.getVisibility() == View.GONE) {
                        instagramShare.setVisibility(hasInstagram ? View.VISIBLE : View.GONE);
                        twitterShare.setVisibility(hasTwitter ? View.VISIBLE : View.GONE);
                        whatsappShare.setVisibility(hasWhatsapp ? View.VISIBLE : View.GONE);
                        facebookShare.setVisibility(hasFacebook ? View.VISIBLE : View.GONE);
                        linkedinShare.setVisibility(hasLinkedin ? View.VISIBLE : View.GONE);
                        snackbarLayout.setVisibility(View.VISIBLE);
                        // Slides up from its own height to 0. For example, a 200 px panel starts
                        // 200 px below its place and rises over 500 ms, and primeBanner is hidden
                        // when it arrives.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", snackbarLayout.getHeight(), 0f);
                        animator.setDuration(500);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override  public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (primeBanner != null) primeBanner.setVisibility(View.GONE);
                            }
                        });
                        animator.start();
                    } else {
                        // Any state other than GONE closes the panel: a 300 ms slide down, then
                        // GONE and the banner rule.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                        animator.setDuration(300);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override  public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbarLayout.setVisibility(View.GONE);
                                if ((!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) &&
                                        (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false)) &&
                                                (!PackageNames.isOneHwCamera(getPackageName()))) {
                                    if (!PackageNames.isOneS10Camera(getPackageName())) {
                                        if (!bannerClosed && primeBanner != null) primeBanner.setVisibility(View.VISIBLE);
                                    } else if (!bannerClosed && primeRemoveAdBanner != null)
                                        primeRemoveAdBanner.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    deleteImage();
                }
            });

            // Opens the editor on the current page with request code 2. onActivityResult treats
            // every result of that request except 17 as a signal to close.
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    if (imageSelector != null) {
                        int position = imageSelector.position;
                        if (position < 0 || position >= imagePaths.size()) return;
                        currentImagePath = imagePaths.get(position);
                        // Paths containing ".mp4" are videos and are never sent to the image
                        // editor; refreshEditIcon gives them the disabled look.
                        if (currentImagePath.contains(".mp4")) return;
                        Intent editActivity = new Intent(ShowProductionImageActivity.this, EditImageActivity.class);
                        editActivity.putExtra("file_path", currentImagePath);
                        startActivityForResult(editActivity, 2);
                    }
                }
            });

            // Builds the details dialog from the file on disk: parent folder, formatted size,
            // pixel size from a bounds-only decode, and last-modified time.
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    if (imageSelector != null) {
                        int position = imageSelector.position;
                        if (position < 0 || position >= imagePaths.size()) return;
                        currentImagePath = imagePaths.get(position);
                        final View customView = View.inflate(ShowProductionImageActivity.this, R.layout.image_info, null);
                        TextView image_path = customView.findViewById(R.id.image_path);
                        TextView image_size = customView.findViewById(R.id.image_size);
                        TextView image_resolution = customView.findViewById(R.id.image_resolution);
                        TextView image_modify_date = customView.findViewById(R.id.image_modify_date);
                        File file = new File(currentImagePath);
                        // Fills decodeOptions.outWidth and outHeight without loading pixels. When
                        // the platform decoder cannot read the file, it sets both to -1, and the
                        // dialog shows that.
                        BitmapFactory.decodeFile(currentImagePath, decodeOptions);
                        image_path.setText(file.getParent());
                        image_size.setText(Formatter.formatFileSize(ShowProductionImageActivity.this, file.length()));
                        image_resolution.setText(decodeOptions.outWidth + " x " + decodeOptions.outHeight);
                        image_modify_date.setText(dateFormat.format(new Date(file.lastModified())));
                        AlertDialog.Builder alert = new AlertDialog.Builder(ShowProductionImageActivity.this);
                        alert.setView(customView);
                        alert.setTitle(getString(R.string.details));
                        alert.setPositiveButton(android.R.string.ok, null);
                        // Showing a dialog window for a finishing activity can fail with a
                        // bad-token error, so the dialog is skipped then.
                        if (!isFinishing()) alert.show();
                    }
                }
            });

            // Closes the share panel if it is open, then opens the rate prompt.
            rateLayout.setOnClickListener(new View.OnClickListener() {
                @Override  public void onClick(View v) {
                    if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                        animator.setDuration(300);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override  public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbarLayout.setVisibility(View.GONE);
                                if ((!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) &&
                                        (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false)) &&
                                                (!PackageNames.isOneHwCamera(getPackageName()))) {
                                    if (!PackageNames.isOneS10Camera(getPackageName())) {
                                        if (!bannerClosed && primeBanner != null)
                                            primeBanner.setVisibility(View.VISIBLE);
                                    } else if (!bannerClosed && primeRemoveAdBanner != null)
                                        primeRemoveAdBanner.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                    // false marks a prompt the user asked for; only the automatic prompts in
                    // onCreate pass true.
                    showRateDialog(false);
                }
            });
            // rootView paints its own background color further down, so the window background is
            // dropped and not drawn underneath it.
            getWindow().setBackgroundDrawable(null);
            // Registers for eight local actions, which actionReceiver handles. onDestroy
            // unregisters the receiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction("finish_production_activity");
            filter.addAction("image_double_tab_enable");
            filter.addAction("image_double_tab_disable");
            filter.addAction("play_video");
            filter.addAction("receiver_finish");
            filter.addAction("dismiss_share_anima");
            filter.addAction("refresh_video_shoot_image");
            filter.addAction("refresh_gallery_image");
            LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, filter);
            // Automatic rate prompt, for the listed package checks only. Stored day and year
            // default to today, so a first launch counts as the same day. The prompt appears only
            // when enter_production_activity_count is exactly 5 or exactly 20 at this moment.
            if (PackageNames.isOneHwCamera(getPackageName()) || PackageNames.isMiCamera(getPackageName()) || PackageNames.isIosCamera(getPackageName()) ||
                    PackageNames.isS9Camera(getPackageName()) || PackageNames.isOneS10Camera(getPackageName()) || PackageNames.isS20Camera(getPackageName()) ||
                    PackageNames.isMixCamera(getPackageName()) || PackageNames.isOneS20Camera(getPackageName()) || PackageNames.isVelsaRexCamera(getPackageName()) ||
                    PackageNames.isPhotoEditor(getPackageName())) {
                calendar = Calendar.getInstance();
                int nowDays = calendar.get(Calendar.DAY_OF_YEAR);
                int nowYear = calendar.get(Calendar.YEAR);
                int lastDays = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_day", nowDays);
                int lastRateYear = PreferenceManager.getDefaultSharedPreferences(this).getInt("show_rate_dialog_year", nowYear);
                boolean hadShowRateDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_show_rate_dialog", false);
                boolean hadGotoGooglePlayRate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("had_goto_google_play_rate", false);
                // A new calendar year broadcasts reset_enter_production_activity_count, clears
                // both rate flags and stores today. hadGotoGooglePlayRate below still holds the
                // value read before this reset.
                if ((nowYear - lastRateYear) > 0) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset_enter_production_activity_count"));
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_goto_google_play_rate", false).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                }
                if (!hadGotoGooglePlayRate) {
                    enterCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("enter_production_activity_count", 0);
                    // Two or more days since the stored day means a reset broadcast and
                    // had_show_rate_dialog cleared. The prompt appears only if the count read
                    // before the reset is exactly 20. For example, stored day 100, today 103 and
                    // count 20 gives a prompt; count 7 only gives the reset.
                    if ((nowDays - lastDays) >= 2) {
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset_enter_production_activity_count"));
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", false).apply();
                        if (enterCount == 20) {
                            showRateDialog(true);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset_enter_production_activity_count"));
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                        }
                    } else {
                        // Within one day of the stored day, a count of 5 prompts only once per
                        // reset of had_show_rate_dialog, while a count of 20 prompts regardless of
                        // that flag. Each prompt also records today as the stored day.
                        if (enterCount == 5 && !hadShowRateDialog) {
                            showRateDialog(true);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset_enter_production_activity_count"));
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                        } else if (enterCount == 20) {
                            showRateDialog(true);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("reset_enter_production_activity_count"));
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("had_show_rate_dialog", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_day", calendar.get(Calendar.DAY_OF_YEAR)).apply();
                            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("show_rate_dialog_year", calendar.get(Calendar.YEAR)).apply();
                        }
                    }
                }
            }

            String country = Locale.getDefault().getCountry();
            String countryCodeValue;
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The country of the mobile network, uppercased. It is an empty string when the device
            // has no network country.
            countryCodeValue = tm.getNetworkCountryIso().toUpperCase();

            // An empty network value falls back to the country of the default locale.
            if (countryCodeValue != null && countryCodeValue.length() > 0)
                countryCode = countryCodeValue;
            else
                countryCode = country;

            // use_default_theme defaults to true, which selects the light palette. Any other value
            // selects the dark palette with its own drawables and grey dividers.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_default_theme", true)) {
                rootView.setBackgroundColor(Color.WHITE);
                topDivider.setBackgroundColor(0xffc6c6c6);
                bottomDivider.setBackgroundColor(0xffc6c6c6);
                snackbarLayout.setBackgroundColor(Color.WHITE);
                backIcon.setImageResource(R.drawable.ic_gallery_back_arrow);
                albumText.setTextColor(0xff595655);
                // Only the light theme chooses between a home icon and a close icon, based on
                // whether the user arrived from the home page; the dark theme always uses its home
                // icon.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_enter_from_homepage", false))
                    backToMainIcon.setImageResource(R.drawable.ic_home);
                else
                    backToMainIcon.setImageResource(R.drawable.ic_close);
                detailIcon.setImageResource(R.drawable.detail_icon);
                deleteIcon.setImageResource(R.drawable.delete_icon);
                shareIcon.setImageResource(R.drawable.share_icon);
                rateImage.setImageResource(R.drawable.rate_icon);
                favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
            } else {
                rootView.setBackgroundColor(Color.BLACK);
                topDivider.setBackgroundColor(0xff8e8e8e);
                bottomDivider.setBackgroundColor(0xff8e8e8e);
                snackbarLayout.setBackgroundColor(Color.BLACK);
                backIcon.setImageResource(R.drawable.dark_back_icon);
                albumText.setTextColor(0xff8e8e8e);
                backToMainIcon.setImageResource(R.drawable.dark_home_icon);
                detailIcon.setImageResource(R.drawable.dark_detail_icon);
                deleteIcon.setImageResource(R.drawable.dark_delete_icon);
                shareIcon.setImageResource(R.drawable.dark_share_icon);
                rateImage.setImageResource(R.drawable.dark_rate_icon);
                favoriteIcon.setImageResource(R.drawable.dark_favorite_icon);
            }
        } catch (Exception e) {
            finish();
            ToastUtil.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the rate prompt by exact package name. Most names open RateDialogs.showRateDialog,
     * and two use preloadRateDialog from Lollipop on. A few use showRateStyleOneDialog, which
     * receives show as makeCheck. An unlisted name shows nothing.
     */
    private void showRateDialog(boolean show) {
        if (this.getPackageName().equals("com.camera.s9.camera")) {
            RateDialogs.showRateDialog(this);
        } else if (this.getPackageName().equals("com.velsarex.camera")) {
            RateDialogs.showRateDialog(this);
        } else if (this.getPackageName().equals("com.camera.mix.camera")) {
            RateDialogs.showRateDialog(this);
        } else if (this.getPackageName().equals("com.camera.one.s10.camera")) {
            RateDialogs.showRateDialog(this);
        } else if (this.getPackageName().equals("com.camera.one.hw.camera")) {
            // For this name the choice depends on the API level: preloadRateDialog from Lollipop
            // on, showRateDialog below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                RateDialogs.preloadRateDialog(this);
            else
                RateDialogs.showRateDialog(this);
        } else if (this.getPackageName().equals("cool.mi.camera")) {
            RateDialogs.showRateDialog(this);
        } else if (this.getPackageName().equals("cool.ios.camera")) {
            showRateStyleOneDialog(show);
        } else if (this.getPackageName().equals("cool.s20.camera")) {
            showRateStyleOneDialog(show);
        } else if (this.getPackageName().equals("camera.one.s20.camera")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                RateDialogs.preloadRateDialog(this);
            else
                showRateStyleOneDialog(show);
        } else if (this.getPackageName().equals("com.bramerel.editor.cool")) {
            RateDialogs.showRateDialog(this);
        }
    }

    /**
     * Builds a custom rate dialog with close, later and rate controls. Close and later only
     * dismiss it; rate opens the store page through AppLinkSender.
     */
    private void showRateStyleOneDialog(boolean makeCheck) {
        final View dialogView = View.inflate(this, R.layout.dialog_rate_style_one, null);
        ImageView closeImage = (ImageView) dialogView.findViewById(R.id.close);
        TextView contentText = (TextView) dialogView.findViewById(R.id.content);
        Button rateButton = (Button) dialogView.findViewById(R.id.rate);
        TextView laterText = (TextView) dialogView.findViewById(R.id.later);
        // Loads the font from the bundled assets on each call; a missing asset throws before the
        // dialog is built.
        contentText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // getIdentifier returns 0 when the platform has no titleDivider id. The null check then
        // skips recoloring when no such view exists.
        int textView = this.getResources().getIdentifier("android:id/titleDivider", null, null);
        View titleDivider = dialog.findViewById(textView);
        if (titleDivider != null) titleDivider.setBackgroundColor(Color.TRANSPARENT);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View view) {
                dialog.dismiss();
            }
        });
        laterText.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View view) {
                dialog.dismiss();
            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override  public void onClick(View view) {
                AppLinkSender.openRatePage(ShowProductionImageActivity.this, getPackageName());
                if (makeCheck) PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).edit().putBoolean("had_goto_google_play_rate", false).apply();
                dialog.dismiss();
            }
        });
        // The dialog's window attributes are changed only after show(), and any failure in showing
        // or sizing is swallowed.
        try {
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Fixed width of 330 dp converted to pixels; the height wraps the content.
            params.width = Math.round(DensityUtils.dpToPx(this, 330));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER_VERTICAL;
            // A negative y moves the vertically centered dialog up. For example, 2340 / 1080 is
            // about 2.17, which is above 1.8, so the shift is 20 dp; 1920 / 1080 is about 1.78, so
            // the shift is 45 dp.
            if (aspectRatio > 1.8)
                params.y = -Math.round(DensityUtils.dpToPx(ShowProductionImageActivity.this, 20));
            else
                params.y = -Math.round(DensityUtils.dpToPx(ShowProductionImageActivity.this, 45));
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
        } catch (Exception e) {
        }
    }

    @Override  public void onStart() {
        super.onStart();
    }

    /**
     * Runs on every return to this screen, including after the editor, a delete consent or
     * RemoveAdActivity. It redraws the per-page icons and hides ad entries once ad-free status is
     * set.
     */
    @Override  public void onResume() {
        super.onResume();
        // The spin is skipped on Android N and later only when Build.MANUFACTURER matches the one
        // name checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || !Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            // Seven keyframes split the 2000 ms evenly, about 333 ms per 60 degrees. With a repeat
            // count of 0 the spin plays once per resume.
            rotateAnimator = ObjectAnimator.ofFloat(rateImage, "rotationY", 0, 60, 120, 180, 240, 300, 360);
            rotateAnimator.setDuration(2000);
            rotateAnimator.setRepeatCount(0);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.start();
        }
        refreshFavoriteIcon();
        refreshEditIcon();
        // Once either is_remove_ad or is_prime_month is set, the banner and the prime entry are
        // hidden. Null checks cover packages that never looked those views up.
        if ((PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false)) ||
                (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false))) {
            if (PackageNames.isOneS10Camera(getPackageName())) {
                if (primeRemoveAdBanner != null) primeRemoveAdBanner.setVisibility(View.GONE);
                if (primeLayout != null) primeLayout.setVisibility(View.GONE);
            } else {
                if (primeBanner != null) primeBanner.setVisibility(View.GONE);
                if (primeLayout != null) primeLayout.setVisibility(View.GONE);
            }
        }
        // The coin count defaults to 20 when nothing is stored.
        if (PackageNames.isMiCamera(getPackageName())) {
            int quantity = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if (coinText != null) coinText.setText(String.valueOf(quantity));
        }
        // The frame animation starts 500 ms after resume on the decor view. Errors and
        // OutOfMemoryError while loading the frames are swallowed.
        if (PackageNames.isOneS10Camera(getPackageName())) {
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override  public void run() {
                    try {
                        if (vipIcon != null) {
                            vipIcon.setImageResource(R.drawable.s10_anim_vip_btn);
                            vipAnimation = (AnimationDrawable) vipIcon.getDrawable();
                            vipAnimation.start();
                        }
                    } catch (Exception ignore) {} catch (OutOfMemoryError ignored) {}
                }
            }, 500);
        }
    }

    /**
     * Shows the selected favorite drawable when the current path is among
     * SelectionStore.favorites, and the themed default drawable otherwise. An out-of-range
     * position leaves the icon unchanged.
     */
    public final void refreshFavoriteIcon() {
        if (imageSelector != null) {
            int position = imageSelector.position;
            if (position < 0 || position >= imagePaths.size()) return;
            currentImagePath = imagePaths.get(position);
            // Returns as soon as a match is found, so only the no-match case reaches the themed
            // default below.
            if (SelectionStore.favorites.size() > 0) {
                for (int i = 0, size = SelectionStore.favorites.size(); i < size; i++) {
                    if (SelectionStore.favorites.get(i).path.equals(currentImagePath)) {
                        favoriteIcon.setImageResource(R.drawable.ic_favorite_select);
                        return;
                    }
                }
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_default_theme", true))
                    favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                else
                    favoriteIcon.setImageResource(R.drawable.dark_favorite_icon);
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_default_theme", true))
                    favoriteIcon.setImageResource(R.drawable.ic_favorite_default);
                else
                    favoriteIcon.setImageResource(R.drawable.dark_favorite_icon);
            }
        }
    }

    /**
     * Gives the edit button a disabled look for ".mp4" paths and an enabled look otherwise. A
     * background resource of 0 removes any background, and only the isOneS10Camera variant uses
     * background drawables.
     */
    public final void refreshEditIcon() {
        if (imageSelector != null) {
            int position = imageSelector.position;
            if (position < 0 || position >= imagePaths.size()) return;
            currentImagePath = imagePaths.get(position);
            if (currentImagePath.contains(".mp4")) {
                if (PackageNames.isS9Camera(getPackageName())) {
                    editIcon.setImageResource(R.drawable.unedit_icon);
                    editIconBg.setBackgroundResource(0);
                } else if (PackageNames.isOneS10Camera(getPackageName())) {
                    editIcon.setImageResource(R.drawable.s10_edit_icon);
                    editIconBg.setBackgroundResource(R.drawable.s10_edit_icon_unenable_bg);
                } else {
                    editIcon.setImageResource(R.drawable.unedit_icon);
                    editIconBg.setBackgroundResource(0);
                }
            } else {
                if (PackageNames.isOneS10Camera(getPackageName())) {
                    editIcon.setImageResource(R.drawable.s10_edit_icon);
                    editIconBg.setBackgroundResource(R.drawable.s10_edit_icon_enable_bg);
                } else {
                    editIcon.setImageResource(R.drawable.edit_icon);
                    editIconBg.setBackgroundResource(0);
                }
            }
        }
    }

    /**
     * Scales the favorite icon 1.0 to 1.5 and back on both axes over 500 ms, so it is largest at
     * about 250 ms.
     */
    public final void animateFavoriteIcon() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(favoriteIcon, "scaleX", 1.0f, 1.5f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(favoriteIcon, "scaleY", 1.0f, 1.5f, 1.0f);
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    @Override  public void onPause() {
        super.onPause();
        // Clearing both flags means the exit paths report only changes made since the latest
        // resume. onActivityResult runs before onResume, so a delete confirmed there still counts.
        imageDeleted = false;
        needsReload = false;
    }

    /**
     * Rewrites favorite_table from SelectionStore.favorites on every stop by dropping the table,
     * recreating it and inserting each item, so an emptied list leaves an empty table.
     * A duplicate path breaks the primary key, so that insert returns -1 and that row is skipped.
     */
    @Override  public void onStop() {
        super.onStop();
        try {
            if (SelectionStore.favorites != null) {
                SQLiteDatabase db = FavoriteDbHelper.getInstance(this).getWritableDatabase();
                db.execSQL("DROP TABLE IF EXISTS favorite_table");
                db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
                for (int i = 0, size = SelectionStore.favorites.size(); i < size; i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("favorite_path", SelectionStore.favorites.get(i).path);
                    cv.put("favorite_time", SelectionStore.favorites.get(i).dateAdded);
                    cv.put("favorite_duration", SelectionStore.favorites.get(i).duration);
                    db.insert("favorite_table", null, cv);
                }
            }
        } catch (SQLException ignored) {} catch (Exception ignored) {}
    }

    /**
     * Releases what onCreate and onResume started: the broadcast receiver, the rating spin and,
     * for the isOneS10Camera variant, the frame animation.
     */
    @Override  public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (PackageNames.isOneS10Camera(getPackageName())) {
            try {
                if (vipAnimation != null)
                    vipAnimation.stop();
                else if (vipIcon != null) {
                    // Used when vipAnimation was never set but the icon exists. The exception
                    // catch covers a drawable that is not an AnimationDrawable.
                    AnimationDrawable vipAnim = (AnimationDrawable) vipIcon.getDrawable();
                    vipAnim.stop();
                }
            } catch (Exception exception) {}
        }
    }

    /**
     * Asks for confirmation before deleting the current page.
     */
    private void deleteImage() {
        if (imageSelector == null) return;
        int position = imageSelector.position;
        if (position < 0 || position >= imagePaths.size()) return;
        // The index and path are saved before the dialog opens, so the positive handler and
        // onActivityResult act on the page the user confirmed, even if the pager moves meanwhile.
        selectedIndex = position;
        currentImagePath = imagePaths.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(ShowProductionImageActivity.this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.confirm_delete));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override  public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // A path containing ".mp4" is resolved as a video URI and any other path as an
                    // image URI, both through MediaStoreUtils.
                    Uri uri = currentImagePath.contains(".mp4")
                            ? MediaStoreUtils.getVideoUri(ShowProductionImageActivity.this, currentImagePath)
                            : MediaStoreUtils.getImageUri(ShowProductionImageActivity.this, currentImagePath);
                    getApplicationContext().getContentResolver().delete(uri, null, null);
                    // Calling onActivityResult directly with request code 1 and RESULT_OK sends a
                    // delete that needed no consent through the same list update as one approved
                    // in the system dialog.
                    onActivityResult(1, RESULT_OK, null);
                } catch (RecoverableSecurityException e) {
                    // the system asks the user for permission; the result arrives with request code 1
                    securityException = e;
                    try {
                        startIntentSenderForResult(e.getUserAction().getActionIntent().getIntentSender(), 1, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException ignored) {}
                } catch (Exception ignored) {}
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override  public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The confirmation dialog is not shown if the activity is already finishing.
        if (!isFinishing())
                builder.show();
    }

    /**
     * Dispatches on the action string. Finish actions close the screen, the double-tap actions
     * switch recyclerView.doubleTapEnabled, and the two refresh actions insert a new path at the
     * front.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override  public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("finish_production_activity")) {
                    finish();
                } else if (action.equals("image_double_tab_enable")) {
                    recyclerView.doubleTapEnabled = true;
                } else if (action.equals("image_double_tab_disable")) {
                    recyclerView.doubleTapEnabled = false;
                } else if (action.equals("play_video")) {
                    // Plays only when the current page is an ".mp4" path. CLEAR_TOP reuses an
                    // existing ShowVideoActivity in the task.
                    try {
                        int position = imageSelector.position;
                        if (position < 0 || position >= imagePaths.size()) return;
                        currentImagePath = imagePaths.get(position);
                        if (!currentImagePath.contains(".mp4")) return;
                        Intent videoIntent = new Intent(ShowProductionImageActivity.this, ShowVideoActivity.class);
                        videoIntent.putExtra("saved_media_file", currentImagePath);
                        videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(videoIntent);
                        overridePendingTransition(R.anim.activity_in, 0);
                    } catch (Exception exception) {}
                } else if (action.equals("receiver_finish")) {
                    // Unlike finish_production_activity, this also plays the exit animation and
                    // sends finish_activity, so listening screens close too.
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                    LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                } else if (action.equals("dismiss_share_anima")) {
                    // Closes the share panel from another component with the same 300 ms slide and
                    // banner rule used by the buttons.
                    if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                        animator.setDuration(300);
                        animator.start();
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                snackbarLayout.setVisibility(View.GONE);
                                if ((!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) &&
                                         (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false)) &&
                                                 (!PackageNames.isOneHwCamera(getPackageName()))) {
                                    if (!PackageNames.isOneS10Camera(getPackageName())) {
                                        if (!bannerClosed && primeBanner != null)
                                            primeBanner.setVisibility(View.VISIBLE);
                                    } else if (!bannerClosed && primeRemoveAdBanner != null)
                                        primeRemoveAdBanner.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else if (action.equals("refresh_video_shoot_image")) {
                    // The two refresh actions carry their path under different extra names but end
                    // in the same insertion.
                    final String imagePath = intent.getStringExtra("video_shoot_image_path");
                    addNewImage(imagePath);
                } else if (action.equals("refresh_gallery_image")) {
                    final String imagePath = intent.getStringExtra("save_image_path");
                    addNewImage(imagePath);
                }
            }
        }
    };

    /**
     * Back is always consumed here, and the default Back handling never runs.
     */
    @Override  public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the share panel open, Back only closes the panel and the screen stays.
            if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0f, snackbarLayout.getHeight());
                animator.setDuration(400);
                animator.start();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override  public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbarLayout.setVisibility(View.GONE);
                        if ((!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_remove_ad", false)) &&
                                (!PreferenceManager.getDefaultSharedPreferences(ShowProductionImageActivity.this).getBoolean("is_prime_month", false)) &&
                                        (!PackageNames.isOneHwCamera(getPackageName()))) {
                            if (!PackageNames.isOneS10Camera(getPackageName())) {
                                if (!bannerClosed && primeBanner != null)
                                    primeBanner.setVisibility(View.VISIBLE);
                            } else if (!bannerClosed && primeRemoveAdBanner != null)
                                primeRemoveAdBanner.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // When opened from the gallery, Back stores is_reload_image_from_sdcard as true
                // and broadcasts a reload only if something changed. Otherwise it stores false.
                // Both paths finish with the exit animation.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_image_from_gallery", false)) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                    if (imageDeleted || needsReload) LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("reload_image_from_sdcard"));
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                } else {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override  public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For the editor request, every result except 17 closes this screen and sends
        // finish_activity. For example, a RESULT_CANCELED of 0 also closes.
        if (2 == requestCode && (resultCode != 17)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_production_activity"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_activity"));
        }
        // Request code 1 arrives from the system consent flow or from the direct call in
        // deleteImage. It updates the pager and favorites for the page at selectedIndex.
        if (1 == requestCode && resultCode == RESULT_OK) {
            try {
                if (currentImagePath.contains(".mp4"))
                    getApplicationContext().getContentResolver().delete(MediaStoreUtils.getVideoUri(this, currentImagePath), null, null);
                else
                    getApplicationContext().getContentResolver().delete(MediaStoreUtils.getImageUri(this, currentImagePath), null, null);
                // A size above 1 means at least one item remains after the removal. With a single
                // item, nothing is left to show, so the screen closes, tells finish_activity
                // listeners to close, and passes folderPath to SelectionStore.open.
                if (imagePaths != null && imagePaths.size() > 1) {
                    // Deleting the last page rebinds the adapter. After 100 ms the helper snaps to
                    // the page before it. For example, deleting index 4 of 5 leaves 4 pages and
                    // snaps to index 3.
                    if (selectedIndex == imagePaths.size() - 1) {
                        imagePaths.remove(selectedIndex);
                        adapter.images = imagePaths;
                        adapter.notifyDataSetChanged();
                        recyclerView.setAdapter(adapter);
                        // Hidden only while more than one page remains; with one page left there
                        // is no jump to hide.
                        if (imagePaths.size() > 1) recyclerView.setAlpha(0.0f);
                        recyclerView.postDelayed(new Runnable() {
                            @Override public void run() {
                                imageSelector.position = selectedIndex - 1;
                                imageSelector.attachTo(recyclerView);
                                recyclerView.setAlpha(1.0f);
                            }
                        }, 100);
                    } else {
                        // Removing a middle page shifts later pages down one index, so the pager,
                        // still at the same index, shows the next item. For example, deleting
                        // index 1 of [a, b, c] shows c.
                        imagePaths.remove(selectedIndex);
                        adapter.images = imagePaths;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("finish_activity"));
                    finish();
                    SelectionStore.open(ShowProductionImageActivity.this, folderPath);
                }
                // Marks the change for the exit paths and removes every favorite entry for the
                // deleted path, walking backwards so that removals do not skip entries.
                imageDeleted = true;
                if (SelectionStore.favorites.size() > 0) {
                    for (int i = SelectionStore.favorites.size() - 1; i >= 0; i--)
                        if (SelectionStore.favorites.get(i).path.equals(currentImagePath))
                            SelectionStore.favorites.remove(i);
                }
                // The icons are redrawn for whatever page now sits at the helper's position.
                refreshFavoriteIcon();
                refreshEditIcon();
            } catch (Exception e) {}
        }
    }

    /**
     * Puts a newly saved file at the front of the pager and jumps to it. A null path is ignored.
     */
    public final void addNewImage(final String path) {
        imagePath = path;
        if (imagePath == null) return;
        currentFile = new File(imagePath);
        // An existing file is inserted at index 0. The list is hidden, and after 100 ms the helper
        // snaps to page 0 and the list is shown again.
        if (currentFile.exists()) {
            imagePaths.add(0, imagePath);
            adapter.images = imagePaths;
            adapter.notifyDataSetChanged();
            recyclerView.setAdapter(adapter);
            recyclerView.setAlpha(0.0f);
            recyclerView.postDelayed(new Runnable() {
                @Override  public void run() {
                    imageSelector.position = 0;
                    imageSelector.attachTo(recyclerView);
                    recyclerView.setAlpha(1.0f);
                }
            }, 100);
        } else {
            // When the given path does not exist, the same path is tried with every ".jpg"
            // replaced by ".png", for example x.jpg becomes x.png. If neither file exists, nothing
            // is inserted.
            imagePath = imagePath.replace(".jpg", ".png");
            currentFile = new File(imagePath);
            if (currentFile.exists()) {
                imagePaths.add(0, imagePath);
                adapter.images = imagePaths;
                adapter.notifyDataSetChanged();
                recyclerView.setAdapter(adapter);
                recyclerView.setAlpha(0.0f);
                recyclerView.postDelayed(new Runnable() {
                    @Override  public void run() {
                        imageSelector.position = 0;
                        imageSelector.attachTo(recyclerView);
                        recyclerView.setAlpha(1.0f);
                    }
                }, 100);
            }
        }
        // The reload request is sent for any non-null path, whether or not a file was inserted.
        LocalBroadcastManager.getInstance(ShowProductionImageActivity.this).sendBroadcast(new Intent("reload_image_from_sdcard"));
    }

    private void shareToPackage(String packageName) {
        try {
            if (currentImagePath != null) {
                if (!MediaStoreUtils.isImageFile(currentImagePath)) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    File file = new File(currentImagePath);
                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.getVideoUri(this, file.getAbsolutePath()));
                        } else {
                            shareIntent.setType("video/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    // A package name limits the chooser to that one app; null leaves the choice
                    // open.
                    shareIntent.setPackage(packageName);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The chooser wraps the share intent. If the file was missing, the intent
                    // carries no stream and only the subject and empty text.
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    File file = new File(currentImagePath);
                    if (file.exists() && file.isFile()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.getImageUri(this, file.getAbsolutePath()));
                        } else {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                    }
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    shareIntent.setPackage(packageName);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.image_share)));
                }
            }
        } catch (Exception e) {}
    }
}
