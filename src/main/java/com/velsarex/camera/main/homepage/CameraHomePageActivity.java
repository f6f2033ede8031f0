package com.velsarex.camera.main.homepage;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.base.common.media.AppHelper;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShopActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.a_2;
import com.google.firebase.ml.vision.e.d;
import com.image.singleselector.ImageProductionActivity;
import com.velsarex.camera.R;
import com.velsarex.camera.main.ui.CameraPreviewActivity;
import com.velsarex.camera.main.ui.SettingsActivity;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.landmarks.FacePoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen. Its tiles and buttons open the camera, the photo picker, the filter shop or
 * settings, passing the choice through default shared preferences. It also answers local
 * broadcasts, one of which runs face landmark detection and hands the points to BeautyActivity.
 */
public class CameraHomePageActivity extends AppCompatActivity {

    private ImageView settingButton;
    private ImageView cameraIconButton;
    private RecyclerView homeButtonList;
    FrameLayout lightEffectLayout, filterLayout, eyesEnlargeLayout, slimFaceLayout;
    /**
     * These hold the animator started on each tile's ACTION_DOWN, so that ACTION_UP on that tile
     * can cancel it.
     */
    ObjectAnimator lightEffectAnimator, filterAnimator, eyesEnlargeAnimator, slimFaceAnimator;
    // time of the last accepted tap, used to ignore taps repeated within 500 ms
    long lastClickTime;

    /**
     * Screen height divided by width, computed once in onCreate.
     */
    private float screenAspectRatio;

    /**
     * Volatile so that a detector closed and nulled inside a task listener is seen as null by the
     * next broadcast.
     */
    private volatile com.google.firebase.ml.vision.e.c faceDetector;

    private ToastUtil exitToast;
    /**
     * Handles the four local actions registered in onCreate. Intents or actions that are null are
     * ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // This opens the camera, then sets open_camera_filter. The camera screen opens
                    // with the filter option requested, as the filter tile does, but without
                    // is_homepage_enter_to_camera.
                    if (action.equals("mix_finish_homepage_activity")) {
                        startActivity(new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class));
                        overridePendingTransition(R.anim.activity_in, 0);
                        PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit().putBoolean("open_camera_filter", true).apply();
                    } else if (action.equals("show_prime_view")) {
                        // This shares lastClickTime with every on-screen button, so a broadcast
                        // that arrives within 500 ms of an accepted tap is ignored, and the
                        // reverse also holds.
                        if ((System.currentTimeMillis() - lastClickTime) > 500) {
                            boolean isRemoveAd = PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getBoolean("is_remove_ad", false);
                            if (!isRemoveAd) {
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).getBoolean("is_prime_month", false);
                            }
                            lastClickTime = System.currentTimeMillis();
                        }
                    } else if ("beauty_function_face_detect_points".equals(action)) {
                        try {
                            String facePath = intent.getStringExtra("beauty_face_detect_file_path");

                            float width = intent.getFloatExtra("beauty_face_detect_image_width", 0f);
                            float height = intent.getFloatExtra("beauty_face_detect_image_height", 0f);
                            final float left = intent.getFloatExtra("beauty_face_detect_image_left", 0f);
                            final float top = intent.getFloatExtra("beauty_face_detect_image_top", 0f);

                            // Every path through this branch ends with BeautyActivity.setResults
                            // and AppHelper.isInitDone = true: the scaled points on success, and
                            // an empty list when there is no path, no scaled bitmap, a detection
                            // failure, or any Exception or Error thrown here.
                            if (facePath != null) {
                                Bitmap bitmap = BitmapFactory.decodeFile(facePath);
                                // The decoded file is resized to the width and height sent with
                                // the broadcast. Their extras default to 0, and a missing file
                                // leaves bitmap null; both cases throw here and fall into the
                                // catch blocks below.
                                Bitmap largerBit = Bitmap.createScaledBitmap(bitmap, Math.round(width), Math.round(height), true);
                                if (largerBit != null) {
                                    com.google.firebase.ml.vision.c.a firebaseVisionImage = com.google.firebase.ml.vision.c.a.a(largerBit);
                                    // The detector is closed and cleared after every result, so
                                    // each later request builds a fresh one here. This also covers
                                    // the case where creating it in onCreate failed.
                                    if (faceDetector == null) {
                                        d.a optionsBuilder = new d.a();
                                        optionsBuilder.b = 1;
                                        optionsBuilder.a = 2;
                                        d options = optionsBuilder.a();
                                        faceDetector = a_2.a().a(options);
                                    }
                                    faceDetector.a(firebaseVisionImage).addOnSuccessListener(new OnSuccessListener<List<com.google.firebase.ml.vision.e.a>>() {
                                        @Override
                                        public void onSuccess(List<com.google.firebase.ml.vision.e.a> list) {
                                            //提取人脸特征点
                                            ArrayList<FacePoint> facePoints = new ArrayList<>();
                                            facePoints.clear();
                                            if (list.size() > 0) {
                                                //取第一张人脸
                                                for (int j = 0; j <= 0; j++) {
                                                    com.google.firebase.ml.vision.e.a face = list.get(j);
                                                    List<com.google.firebase.ml.vision.c.c> facePointList = face.a(1).a;
                                                    for (int i = 0; i < facePointList.size(); i++) {
                                                        // Landmarks are found in the scaled bitmap, so left
                                                        // and top shift them back into the caller's frame.
                                                        // For example, a point at (100, 200) with left 20
                                                        // and top 40 is stored as (120, 240).
                                                        facePoints.add(new FacePoint(facePointList.get(i).a * 1f + left,
                                                                facePointList.get(i).b * 1f + top));
                                                    }
                                                }
                                            }
                                            BeautyActivity.setResults(facePoints);
                                            AppHelper.isInitDone = true;
                                            // Closing and nulling here means a detector serves a
                                            // single request. The next broadcast goes through the
                                            // null check above and builds a new one.
                                            try {
                                                if (faceDetector != null) {
                                                    faceDetector.close();
                                                    faceDetector = null;
                                                }
                                            } catch (IOException ignored) {

                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            ArrayList<FacePoint> facePoints = new ArrayList<>();
                                            facePoints.clear();
                                            BeautyActivity.setResults(facePoints);
                                            AppHelper.isInitDone = true;
                                            try {
                                                if (faceDetector != null) {
                                                    faceDetector.close();
                                                    faceDetector = null;
                                                }
                                            } catch (IOException ignored) {

                                            }
                                        }
                                    });
                                } else {
                                    ArrayList<FacePoint> facePoints = new ArrayList<>();
                                    facePoints.clear();
                                    BeautyActivity.setResults(facePoints);
                                    AppHelper.isInitDone = true;
                                }
                            } else {
                                ArrayList<FacePoint> facePoints = new ArrayList<>();
                                facePoints.clear();
                                BeautyActivity.setResults(facePoints);
                                AppHelper.isInitDone = true;
                            }
                        } catch (Exception e) {
                                ArrayList<FacePoint> facePoints = new ArrayList<>();
                                facePoints.clear();
                                BeautyActivity.setResults(facePoints);
                                AppHelper.isInitDone = true;
                        } catch (Error e) {
                            ArrayList<FacePoint> facePoints = new ArrayList<>();
                            facePoints.clear();
                            BeautyActivity.setResults(facePoints);
                            AppHelper.isInitDone = true;
                        }
                    } else if (action.equals("instagram_reselect_photo")) {
                        if ((System.currentTimeMillis() - lastClickTime) > 500) {
                            // This matches tile 2, except it marks a reselect and forces
                            // from_homepage_instagram to false, so both Instagram flags are never
                            // true from this path.
                            PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                    .putBoolean("is_need_to_show_ad", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                    .putBoolean("from_homepage_instagram_reselect_photo", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                    .putBoolean("from_homepage_instagram", false).apply();
                            PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                    .putBoolean("is_enter_from_homepage", true).apply();
                            startActivity(new Intent(CameraHomePageActivity.this, ImageProductionActivity.class));
                            overridePendingTransition(R.anim.activity_in, 0);
                            lastClickTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float width;
        float height;
        // If the activity resources fail to return display metrics, the system resources are used
        // instead, so the ratio is always computed.
        try {
            width = getResources().getDisplayMetrics().widthPixels * 1f;
            height = getResources().getDisplayMetrics().heightPixels * 1f;
        } catch (Exception e) {
            width = Resources.getSystem().getDisplayMetrics().widthPixels * 1f;
            height = Resources.getSystem().getDisplayMetrics().heightPixels * 1f;
        }
        // Height over width picks the layout. For example, 1080x2220 gives about 2.06, which is
        // above 1.9, so the tall layout is used. 1080x1920 gives about 1.78, so the standard one
        // is used. The same ratio is passed to HomepageAdapter.
        screenAspectRatio = height / width;
        if (screenAspectRatio > 1.9) {
            setContentView(R.layout.activity_homepage_s8);
        } else {
            setContentView(R.layout.activity_homepage);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mix_finish_homepage_activity");
        intentFilter.addAction("show_prime_view");
        intentFilter.addAction("beauty_function_face_detect_points");
        intentFilter.addAction("instagram_reselect_photo");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app through
        // that manager arrive. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        // Creates the first detector ahead of time. Any Exception or Error is swallowed, which
        // leaves faceDetector null, and the broadcast handler then builds one on demand.
        try {
            d.a optionsBuilder = new d.a();
            optionsBuilder.b = 1;
            optionsBuilder.a = 2;
            d options = optionsBuilder.a();
            faceDetector = a_2.a().a(options);
        } catch (Exception e) {

        } catch (Error e) {

        }

        ((TextView) findViewById(R.id.light_effect_text)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        ((TextView) findViewById(R.id.filter_text)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        ((TextView) findViewById(R.id.eyes_enlarge_text)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        ((TextView) findViewById(R.id.slim_face_text)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        settingButton = (ImageView) findViewById(R.id.setting);
        cameraIconButton = (ImageView) findViewById(R.id.camera_icon);
        homeButtonList = (RecyclerView) findViewById(R.id.rv_home_btn);
        lightEffectLayout = (FrameLayout) findViewById(R.id.homepage_light_effect);
        filterLayout = (FrameLayout) findViewById(R.id.homepage_filter);
        eyesEnlargeLayout = (FrameLayout) findViewById(R.id.homepage_eyes_enlarge);
        slimFaceLayout = (FrameLayout) findViewById(R.id.homepage_slim_face);

        ((TextView) findViewById(R.id.feature_text)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/colortube.otf"));
        HomepageAdapter homepageAdapter = new HomepageAdapter(this, screenAspectRatio);
        // Four columns in a staggered grid. The spacing is applied as an item decoration.
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(4);
        homeButtonList.setAdapter(homepageAdapter);
        homeButtonList.setLayoutManager(staggeredGridLayoutManager);
        int spacing = com.blankj.utilcode.util.d.a(12f);
        homeButtonList.b(new GridSpacingDecoration(spacing));

        // A listener is attached only if the adapter does not already have one.
        if (homepageAdapter.onItemClickListener == null) {
            homepageAdapter.setListener(new HomepageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int buttonPosition) {
                    // Positions 0 to 7 come from HomepageAdapter. Positions 0 to 4 open
                    // ImageProductionActivity with a different entry flag, 5 opens
                    // FilterShopActivity, and 6 and 7 open CameraPreviewActivity. Any other
                    // position does nothing.
                    switch (buttonPosition) {
                        case 0:
                            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                                // All preference writes are issued before startActivity, so they
                                // happen before the next screen is launched.
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_need_to_show_ad", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("from_homepage_edit", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_enter_from_homepage", true).apply();
                                startActivity(new Intent(CameraHomePageActivity.this, ImageProductionActivity.class));
                                overridePendingTransition(R.anim.activity_in, 0);
                                lastClickTime = System.currentTimeMillis();
                                break;
                            }
                            break;
                        case 1:
                            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_need_to_show_ad", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("from_homepage_beautify", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_enter_from_homepage", true).apply();
                                startActivity(new Intent(CameraHomePageActivity.this, ImageProductionActivity.class));
                                overridePendingTransition(R.anim.activity_in, 0);
                                lastClickTime = System.currentTimeMillis();
                                break;
                            }
                            break;
                        case 2:
                            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_need_to_show_ad", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("from_homepage_instagram", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_enter_from_homepage", true).apply();
                                startActivity(new Intent(CameraHomePageActivity.this, ImageProductionActivity.class));
                                overridePendingTransition(R.anim.activity_in, 0);
                                lastClickTime = System.currentTimeMillis();
                                break;
                            }
                            break;
                        case 3:
                            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_need_to_show_ad", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("from_homepage_cutout", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_enter_from_homepage", true).apply();
                                startActivity(new Intent(CameraHomePageActivity.this, ImageProductionActivity.class));
                                overridePendingTransition(R.anim.activity_in, 0);
                                lastClickTime = System.currentTimeMillis();
                                break;
                            }
                            break;
                        case 4:
                            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_need_to_show_ad", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_enter_from_homepage", true).apply();
                                startActivity(new Intent(CameraHomePageActivity.this, ImageProductionActivity.class));
                                overridePendingTransition(R.anim.activity_in, 0);
                                lastClickTime = System.currentTimeMillis();
                                break;
                            }
                            break;
                        case 5:
                            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("mix_open_filter_store", true).apply();
                                startActivity(new Intent(CameraHomePageActivity.this, FilterShopActivity.class));
                                overridePendingTransition(R.anim.activity_in, 0);
                                lastClickTime = System.currentTimeMillis();
                                break;
                            }
                            break;
                        case 6:
                            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_homepage_enter_to_camera", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("open_camera_sticker", true).apply();
                                startActivity(new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class));
                                overridePendingTransition(R.anim.activity_in, 0);
                                lastClickTime = System.currentTimeMillis();
                                break;
                            }
                            break;
                        case 7:
                            if ((System.currentTimeMillis() - lastClickTime) > 500) {
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("is_homepage_enter_to_camera", true).apply();
                                PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                                        .putBoolean("open_camera_video", true).apply();
                                startActivity(new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class));
                                overridePendingTransition(R.anim.activity_in, 0);
                                lastClickTime = System.currentTimeMillis();
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastClickTime) > 500) {
                    startActivity(new Intent(CameraHomePageActivity.this, SettingsActivity.class));
                    overridePendingTransition(R.anim.activity_in, 0);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        cameraIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastClickTime) > 500) {
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                            .putBoolean("is_homepage_enter_to_camera", true).apply();
                    startActivity(new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class));
                    overridePendingTransition(R.anim.activity_in, 0);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        lightEffectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastClickTime) > 500) {
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                            .putBoolean("is_homepage_enter_to_camera", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                            .putBoolean("open_camera_sticker", true).apply();
                    // Besides opening stickers, this tile also sets the sticker tab index to 5.
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                            .putInt("sticker_tab_click_index", 5).apply();
                    startActivity(new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class));
                    overridePendingTransition(R.anim.activity_in, 0);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastClickTime) > 500) {
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                            .putBoolean("is_homepage_enter_to_camera", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                            .putBoolean("open_camera_filter", true).apply();
                    startActivity(new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class));
                    overridePendingTransition(R.anim.activity_in, 0);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        eyesEnlargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastClickTime) > 500) {
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                            .putBoolean("is_homepage_enter_to_camera", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                            .putBoolean("open_camera_eyes_enlarge", true).apply();
                    startActivity(new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class));
                    overridePendingTransition(R.anim.activity_in, 0);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        slimFaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - lastClickTime) > 500) {
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                            .putBoolean("is_homepage_enter_to_camera", true).apply();
                    PreferenceManager.getDefaultSharedPreferences(CameraHomePageActivity.this).edit()
                            .putBoolean("open_camera_slim_face", true).apply();
                    startActivity(new Intent(CameraHomePageActivity.this, CameraPreviewActivity.class));
                    overridePendingTransition(R.anim.activity_in, 0);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        lightEffectLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // This is a press-down pulse of 9 keyframes over 300 ms. That gives 8 steps of
                    // 37.5 ms, shrinking to 0.96 at 150 ms and returning to 1.0 at 300 ms.
                    PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1f);
                    PropertyValuesHolder propertyValuesHolder3 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1f);
                    // The animator is stored in a field so the matching ACTION_UP can cancel the
                    // one started by this ACTION_DOWN.
                    lightEffectAnimator = ObjectAnimator.ofPropertyValuesHolder(lightEffectLayout, propertyValuesHolder2, propertyValuesHolder3);
                    lightEffectAnimator.setDuration(300);
                    lightEffectAnimator.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (lightEffectAnimator != null) {
                        lightEffectAnimator.cancel();
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener on the same
                // layout still receives the tap.
                return false;
            }
        });
        filterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1f);
                    PropertyValuesHolder propertyValuesHolder3 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1f);
                    filterAnimator = ObjectAnimator.ofPropertyValuesHolder(filterLayout, propertyValuesHolder2, propertyValuesHolder3);
                    filterAnimator.setDuration(300);
                    filterAnimator.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (filterAnimator != null) {
                        filterAnimator.cancel();
                    }
                }
                return false;
            }
        });
        eyesEnlargeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1f);
                    PropertyValuesHolder propertyValuesHolder3 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1f);
                    eyesEnlargeAnimator = ObjectAnimator.ofPropertyValuesHolder(eyesEnlargeLayout, propertyValuesHolder2, propertyValuesHolder3);
                    eyesEnlargeAnimator.setDuration(300);
                    eyesEnlargeAnimator.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (eyesEnlargeAnimator != null) {
                        eyesEnlargeAnimator.cancel();
                    }
                }
                return false;
            }
        });
        slimFaceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PropertyValuesHolder propertyValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1f);
                    PropertyValuesHolder propertyValuesHolder3 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.99f, 0.98f, 0.97f, 0.96f, 0.97f, 0.98f, 0.99f, 1f);
                    slimFaceAnimator = ObjectAnimator.ofPropertyValuesHolder(slimFaceLayout, propertyValuesHolder2, propertyValuesHolder3);
                    slimFaceAnimator.setDuration(300);
                    slimFaceAnimator.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (slimFaceAnimator != null) {
                        slimFaceAnimator.cancel();
                    }
                }
                return false;
            }
        });
        // With the window background removed, only the layout is drawn behind the content.
        this.getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time this screen returns to the front, every entry flag set by the tiles is reset
        // to false. A later launch then sees only the flags its own tap sets. For example, tile 4
        // sets none of the from_homepage_* flags, so all of them read false.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_enter_from_homepage", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_edit", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_cutout", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_beautify", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_instagram", false).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_instagram_reselect_photo", false).apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the exit toast so it does not stay on screen after leaving this activity.
        dismissExitToast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Time of the last back press that did not exit. At 0, the first press is always treated as
     * the first of a pair.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // a second back press within 2 seconds leaves the app
            if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
                dismissExitToast();
                // When this flag is set, it is cleared and the whole process is ended instead of
                // finishing the activity.
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_need_to_kill_process_when_enter_from_notification", false)) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_need_to_kill_process_when_enter_from_notification", false).apply();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    try {
                        finish();
                        com.blankj.utilcode.util.a.b();
                    } catch (Exception e) {
                    }
                }
            } else {
                lastBackPressTime = System.currentTimeMillis();

                // A new toast is created on each first press and kept in exitToast, so
                // dismissExitToast can cancel it on pause or on exit.
                exitToast = ToastUtil.makeText(this, "", Toast.LENGTH_SHORT);
                View exitToastView = View.inflate(this, R.layout.toast_exit_view, null);
                exitToast.setView(exitToastView);
                exitToast.setDuration(Toast.LENGTH_SHORT);

                // Without window focus the toast is not shown, and this single press exits
                // straight away through the same two paths as a second press.
                if (hasWindowFocus()) {
                    try {
                        exitToast.show();
                    } catch (Exception e) {
                    }
                } else {
                    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_need_to_kill_process_when_enter_from_notification", false)) {
                        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_need_to_kill_process_when_enter_from_notification", false).apply();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        try {
                            finish();
                            com.blankj.utilcode.util.a.b();
                        } catch (Exception e) {

                        }
                    }
                }
            }

            // Back is always consumed here. Other keys fall through to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void dismissExitToast() {
        if (exitToast != null) {
            exitToast.cancel();
        }
    }


}
