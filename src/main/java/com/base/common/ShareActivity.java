/*
 * Shows a just-saved image and offers ways to share it or leave the screen. onCreate reads the
 * image path and entry flag from the launching intent, picks icons from default SharedPreferences,
 * and loads the preview with Glide. It also starts a background thread that scans installed apps
 * through AppHelper and sets the four has* flags. onClick dispatches on the tapped view under one
 * 500 ms debounce held in lastClickTime: share buttons read those flags and call shareToPackage,
 * while the other buttons send local broadcasts or finish. onResume refreshes the prime and coin
 * views and, in one package variant, schedules a rating check driven by the counter that onCreate
 * increments.
 */
package com.base.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.imageanim.PicViewActivity;
import com.base.common.media.AppHelper;
import com.base.common.media.MediaStoreUtils;
import com.base.common.media.PackageNames;
import com.base.common.media.RateDialogs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.Random;

/**
 * Implements View.OnClickListener so that most buttons share the one onClick below, which tells
 * them apart by comparing the view reference with each field.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it lives for the whole process and is shared by every instance; onCreate
     * increments it and onResume's delayed check resets it to 0. It is written over the persisted
     * "enter_counts" value, so after a process restart counting starts again from 1 even if a
     * higher value was stored.
     */
    public static int enterCount=0;
    private ImageView backButton;
    /**
     * Taken from the "extra_output" extra and may be null; it feeds the preview, the full-screen
     * viewer and both share paths.
     */
    private String outputPath;
    private ImageView profileImage;
    private LinearLayout instagramLayout;
    private LinearLayout twitterLayout;
    private LinearLayout whatsappLayout;
    private LinearLayout facebookLayout;
    private LinearLayout removeAdLayout;
    private LinearLayout moreShareLayout;
    private FrameLayout adFrameLayout;
    private LinearLayout adLayout;
    private ImageView backToHomeButton;
    private LinearLayout coinLayout;
    private TextView coinText;
    private LinearLayout primeLayout;
    private LinearLayout makeAgainLayout;
    private ImageView makeAgainIcon;
    /**
     * Defaults to true when the launching intent has no "enter_from_camera" extra.
     */
    private boolean enterFromCamera;
    private Random random = new Random();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(PackageNames.isPhotoEditor(getPackageName())){
            enterCount++;
            // Persisting the counter on every entry is what the rating check in onResume reads,
            // e.g. the first visit stores 1 and the second stores 2.
            PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putInt("enter_counts",enterCount).apply();


        }
        setContentView(R.layout.activity_share);
        outputPath = getIntent().getStringExtra("extra_output");
        enterFromCamera = getIntent().getBooleanExtra("enter_from_camera",true);
        backButton = (ImageView) findViewById(R.id.back_up);
        backToHomeButton = (ImageView) findViewById(R.id.back_to_home);
        // The homepage flag takes precedence, so the camera icon is used only when that flag is
        // false and the intent says the screen came from the camera.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_enter_from_homepage",false)){
            backToHomeButton.setImageResource(R.drawable.selector_tab_home);
        }
        else if(enterFromCamera) {
            backToHomeButton.setImageResource(R.drawable.selector_share_back_to_camera);
        }else {
            backToHomeButton.setImageResource(R.drawable.selector_share_close);
        }
        profileImage = (ImageView) findViewById(R.id.profile_image);
        instagramLayout = (LinearLayout) findViewById(R.id.instagram);
        twitterLayout = (LinearLayout) findViewById(R.id.twitter);
        whatsappLayout = (LinearLayout) findViewById(R.id.whatsapp);
        facebookLayout = (LinearLayout) findViewById(R.id.facebook);
        moreShareLayout = (LinearLayout) findViewById(R.id.more_share);
        adFrameLayout = (FrameLayout) findViewById(R.id.frame_ad_layout);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);
        // primeLayout is looked up only in these two variants and stays null otherwise, which is
        // why onResume null-checks it.
        if(PackageNames.isS9Camera(getPackageName())
                ||PackageNames.isMixCamera(getPackageName())){
            primeLayout = (LinearLayout) findViewById(R.id.prime);
            primeLayout.setVisibility(View.VISIBLE);
            primeLayout.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener uses the same lastClickTime as onClick, so a tap here within
                    // 500 ms of any accepted button tap is ignored.
                    if (System.currentTimeMillis() - lastClickTime > 500L) {
                        LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("show_prime_view"));
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
        }
        if(PackageNames.isMiCamera(getPackageName())){
            coinLayout = (LinearLayout) findViewById(R.id.coin_layout);
            coinText = (TextView) findViewById(R.id.coin_text);
            coinLayout.setVisibility(View.GONE);
            coinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClickTime > 500L) {
                        LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("show_coin_system_view"));
                        lastClickTime = System.currentTimeMillis();
                    }
                }
            });
            // Each entry adds one coin before showing the total, e.g. with no stored value the
            // default 20 becomes 21, is saved and is displayed.
            int coinQuantity = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            coinQuantity=coinQuantity+1;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("coin_quantity", coinQuantity).apply();
            coinText.setText(String.valueOf(coinQuantity));
        }
        removeAdLayout=(LinearLayout)findViewById(R.id.remove_ad);
        makeAgainLayout=(LinearLayout)findViewById(R.id.make_again);
        makeAgainIcon=(ImageView)findViewById(R.id.make_again_icon);
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_enter_from_homepage",false)){
            makeAgainIcon.setImageResource(R.drawable.ic_make_again_home);
        }else {
            makeAgainIcon.setImageResource(R.drawable.ic_make_again);
        }
        // With a null path the preview stays empty, but every listener below is still attached.
        if (outputPath != null) {
            try {
                // On Android Q and later the image is loaded through a content Uri from
                // MediaStoreUtils, and on older versions directly from the file path. Disk and
                // memory caching are both off, so a file rewritten at the same path is decoded
                // again rather than served from cache. Any exception here leaves the preview
                // blank.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Glide.with(this)
                            .load(MediaStoreUtils.getImageUri(ShareActivity.this, outputPath))
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(profileImage);
                }else {
                    Glide.with(this)
                            .load(outputPath)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(profileImage);
                }
            } catch (Exception e) {
            }
        }
        // The activity itself handles all of these views; prime and coin have their own listeners
        // above.
        backButton.setOnClickListener(this);
        backToHomeButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        instagramLayout.setOnClickListener(this);
        twitterLayout.setOnClickListener(this);
        whatsappLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        moreShareLayout.setOnClickListener(this);
        removeAdLayout.setOnClickListener(this);
        makeAgainLayout.setOnClickListener(this);
        // Look up installed apps in the background to see which share targets are available
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Empties the shared static list before it is replaced with a fresh query.
                    if (AppHelper.appInfoList!=null&&AppHelper.appInfoList.size()>0){
                        AppHelper.appInfoList.clear();
                    }
                    // Fetching the list and scanning it run under the class lock, so threads from
                    // two instances do this one at a time.
                    synchronized (ShareActivity.class) {
                        AppHelper.appInfoList = AppHelper.getInstalledApps(getApplicationContext());
                        if (AppHelper.appInfoList.size() > 0) {
                            for (AppInfo appInfo:AppHelper.appInfoList){
                                // The match uses contains rather than equality, so any installed
                                // package whose name includes the string sets the flag. Until this
                                // loop runs the flags stay false, so a share tap right after
                                // opening shows the not-installed toast.
                                if (appInfo.packageName.contains("com.facebook.katana")) {
                                    hasFacebook = true;
                                }
                                if (appInfo.packageName.contains("com.instagram.android")) {
                                    hasInstagram = true;
                                }
                                if (appInfo.packageName.contains("com.twitter.android")) {
                                    hasTwitter = true;
                                }
                                if (appInfo.packageName.contains("com.whatsapp")) {
                                    hasWhatsapp = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                } catch (OutOfMemoryError error) {
                }
            }
        }).start();
        // Drops the window's own background drawable, leaving only the layout's backgrounds to
        // draw.
        getWindow().setBackgroundDrawable(null);
    }
    /**
     * One debounce timestamp for every button. A tap is handled only if more than 500 ms have
     * passed since the last accepted tap, e.g. accepted at 1000 ms, a tap at 1400 ms is ignored
     * and a tap at 1501 ms is handled.
     */
    long lastClickTime = 0;
    /**
     * These four flags are set on the background thread started in onCreate and read on the UI
     * thread in onClick.
     */
    boolean hasFacebook=false;
    boolean hasInstagram=false;
    boolean hasTwitter=false;
    boolean hasWhatsapp=false;

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                // Finishes only this screen, with the exit animation and no broadcast, unlike the
                // home and make-again buttons.
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                lastClickTime = System.currentTimeMillis();
            }
        } else if(v == backToHomeButton){
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                // "receiver_finish" is sent before this activity finishes, so listening screens
                // close along with it. "start_main_activity" follows only when the "notification"
                // preference is true.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("receiver_finish"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false)) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("start_main_activity"));
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == profileImage) {
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                // The viewer receives the path, the thumbnail's on-screen rectangle and its scale
                // type. overridePendingTransition(0, 0) turns off the system transition so the
                // viewer can handle the change itself.
                Intent intent = new Intent(this, PicViewActivity.class);
                intent.putExtra("image_file", outputPath);
                Rect rect = new Rect();
                profileImage.getGlobalVisibleRect(rect);
                intent.putExtra("rect", rect);
                intent.putExtra("scaleType", profileImage.getScaleType());
                startActivity(intent);
                overridePendingTransition(0, 0);
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == instagramLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                // Each of the four share buttons follows this pattern: share when the background
                // scan found the app, otherwise show a toast whose failures are swallowed.
                if (hasInstagram) {
                    shareToPackage("com.instagram.android");
                } else {
                    try{
                        ToastUtil.makeText(ShareActivity.this,"You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex){
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == twitterLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                if (hasTwitter) {
                    shareToPackage("com.twitter.android");
                } else {
                    try{
                        ToastUtil.makeText(ShareActivity.this,"You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex){
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == whatsappLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                if (hasWhatsapp) {
                    shareToPackage("com.whatsapp");
                } else {
                    try{
                        ToastUtil.makeText(ShareActivity.this,"You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex){
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == facebookLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                if (hasFacebook) {
                    shareToPackage("com.facebook.katana");
                } else {
                    try{
                        ToastUtil.makeText(ShareActivity.this,"You have not installed this app", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex){
                    }
                }
                lastClickTime = System.currentTimeMillis();
            }
        } else if (v == moreShareLayout) {
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // A null path becomes "", which never exists as a file, so the error toast is
                // shown instead of a NullPointerException being thrown.
                File file = new File(outputPath == null ? "" : outputPath);
                if (file.exists() && file.isFile()) {
                    try {
                        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.getImageUri(ShareActivity.this, file.getAbsolutePath()));
                        } else {
                            shareIntent.setType("image/*");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        }
                        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        // NEW_TASK lets the chooser start as its own task.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    } catch (Exception e) {
                        try {
                            ToastUtil.makeText(ShareActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }

                } else {
                    try {
                        ToastUtil.makeText(ShareActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                    }
                }
                // Here a failed share shows the error toast, whereas shareToPackage fails
                // silently.
                lastClickTime = System.currentTimeMillis();
                return;
            }
        } else if(v == removeAdLayout){
            // Both branches send "show_prime_view" under the same debounce, so the variant check
            // changes nothing in what happens.
            if(PackageNames.isMiCamera(getPackageName())){
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("show_prime_view"));
                    lastClickTime = System.currentTimeMillis();
                }
            }else {
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    LocalBroadcastManager.getInstance(ShareActivity.this).sendBroadcast(new Intent("show_prime_view"));
                    lastClickTime = System.currentTimeMillis();
                }
            }
        } else if ( v == makeAgainLayout){
            // Runs the same steps as the back-to-home button: close listening screens, finish, and
            // reopen the main screen when "notification" is set.
            if (System.currentTimeMillis() - lastClickTime > 500L) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("receiver_finish"));
                finish();
                overridePendingTransition(0, R.anim.activity_out);
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false)) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("start_main_activity"));
                }
                lastClickTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Targets one app through setPackage and still wraps the intent in a chooser. With a null path
     * nothing happens. If the file is missing, the intent is sent without a type or stream. Every
     * exception is swallowed with no toast.
     */
    private void shareToPackage(final String packageName) {
        try{
            if(outputPath != null){
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                File file = new File(outputPath);
                if(file.exists()&&file.isFile()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.getImageUri(ShareActivity.this, file.getAbsolutePath()));
                    } else {
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                }
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                shareIntent.setPackage(packageName);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            }
        }catch(Exception e){
        }
    }

    /**
     * The hardware back key finishes with the same exit animation as the back button but skips the
     * debounce. Returning true consumes the event, so the default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so if either flag was set while this screen was in the
        // background, the prime button is hidden when the user returns.
        if ((PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_remove_ad", false))||
                (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false))){
            if(primeLayout!=null) {
                primeLayout.setVisibility(View.GONE);
            }
        }
        if (PackageNames.isMiCamera(this.getPackageName())){
            // Only re-reads the stored count so that changes made on other screens appear. The
            // increment happens once, in onCreate.
            int coinQuantity = PreferenceManager.getDefaultSharedPreferences(this).getInt("coin_quantity", 20);
            if(coinText!=null) {
                coinText.setText(String.valueOf(coinQuantity));
            }
        }
        if(PackageNames.isPhotoEditor(getPackageName())) {
            // Ask for a rating after the 2nd share, then after every 10th
            getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {

                // "first_rate" defaults to true. Entries store 1 and then 2; at 2 the dialog
                // shows, the counter resets and "first_rate" becomes false. After that the dialog
                // shows only when the counter equals exactly 10.
                if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getBoolean("first_rate", true)) {
                    if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getInt("enter_counts",0) == 2) {
                        RateDialogs.showRateDialog((Context) ShareActivity.this);
                        ShareActivity.enterCount=0;
                        PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putInt("enter_counts",0).apply();
                        PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putBoolean("first_rate",false).apply();
                    }
                } else {
                    if (PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).getInt("enter_counts",0) == 10) {
                        RateDialogs.showRateDialog((Context) ShareActivity.this);
                        // Resetting both the static counter and the stored value means the next
                        // onCreate writes 1 again, so the next prompt needs ten more entries.
                        ShareActivity.enterCount=0;
                        PreferenceManager.getDefaultSharedPreferences(ShareActivity.this).edit().putInt("enter_counts",0).apply();
                    }
                }
            }
        },400);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the scan results so a new instance starts with every target unavailable until its
        // own scan finishes.
        hasFacebook=false;
        hasInstagram=false;
        hasTwitter=false;
        hasWhatsapp=false;
        if(profileImage!=null){
            Drawable drawable=profileImage.getDrawable();
            if(drawable!=null){
                // Clearing the drawable's callback stops it from calling back into the view. The
                // view reference is then dropped so this instance no longer holds it.
                drawable.setCallback(null);
            }
            profileImage.setBackground(null);
            profileImage=null;
        }
    }
}
