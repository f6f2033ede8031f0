/*
 * Shows a just-captured photo read from a file path in the launching intent, sizes the image view
 * by the photo's aspect ratio, and offers exit, save, edit and share actions. onCreate decodes the
 * file, applies the EXIF rotation into the bitmap field, and wires share rows gated by flags that
 * checkInstalledApps sets on a background thread; it also builds an orientation listener that
 * rotates that same bitmap as the device turns, which onResume and onPause switch on and off.
 * Leaving unsaved, through cancel or back, runs deleteAndExit, which drops the file's media-store
 * row and the file before finishing. Saving sets the saved flag, shows a spinner, and after a 500
 * ms handler message opens ShareActivity and finishes, while a local "receiver_finish" broadcast
 * closes the screen at any time.
 */
package com.velsarex.camera.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.AppInfo;
import com.base.common.ShareActivity;
import com.base.common.toast.ToastUtil;
import com.base.common.media.AppHelper;
import com.base.common.media.MediaStoreUtils;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.velsarex.camera.R;
import com.velsarex.camera.main.glessential.GLRender;
import com.base.common.loading.RotateLoading;
import com.velsarex.camera.main.util.ScreenUtils;
import com.velsarex.camera.main.util.ViewHelper;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Acts as the click listener for the root, cancel, save, edit and share views; the share-sheet
 * rows and the sheet's down button get their own anonymous listeners in onCreate.
 */
public class ShowPictureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True only when the decoded photo matched none of the square, 4:3 or 3:4 cases, so the image
     * view was stretched to the full screen height; the save handler reads it when it restores the
     * save icon.
     */
    private boolean fullScreen = false;
    /**
     * Path from the "saved_image_file" extra, used to decode, share, edit (before Q) and delete
     * the photo. If the extra is absent it stays null: decoding is skipped, and the share
     * handlers' new File(null) throws inside their try blocks, so nothing is shared.
     */
    String savedImagePath;
    /**
     * Set once the save action is tapped; cancel and back read it to choose between deleting the
     * capture (false) and simply finishing (true).
     */
    private boolean saved;
    private OrientationEventListener orientationListener;
    /**
     * Last device orientation the listener accepted, always snapped to 0, 90, 180 or 270; it
     * starts at 0.
     */
    int orientation;
    /**
     * imageRotation is the rotation in degrees the listener has applied to the shown bitmap so
     * far, and it is updated after every turn. savedRotation keeps the raw "saved_image_rotation"
     * extra and is read only when the listener picks a scale type.
     */
    float imageRotation,savedRotation;
    private FrameLayout rootView, bottomLayout;
    ImageView imageView;
    private ImageView cancelButton, saveButton, editButton;
    private LinearLayout btnLayout;
    private LinearLayout cancelLayout;
    private FrameLayout saveLayout;
    private LinearLayout editLayout;
    private RotateLoading progressBar;
    private TextView backText, saveText, editText;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * Shown by deleteAndExit while the capture is deleted; the back key can cancel it but a touch
     * outside it cannot.
     */
    private ProgressDialog progressDialog;
    /**
     * EXIF-corrected copy of the photo that the image view shows. The orientation listener
     * replaces it with rotated copies, and onDestroy recycles it.
     */
    Bitmap bitmap;
    LinearLayout snackbarLayout;
    private LinearLayout shareFacebookLayout, shareInstagramLayout, shareTwitterLayout, shareMoreLayout,
            shareWhatsappLayout, shareLinkedinLayout, downButton;
    /**
     * Written by checkInstalledApps on a worker thread and read by the share handlers on the UI
     * thread. They start false and are only ever set true, so a tap before the scan finishes gets
     * the not-installed toast.
     */
    boolean facebookInstalled, instagramInstalled, twitterInstalled, whatsappInstalled, linkedinInstalled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // All setup runs inside one try; any Exception or OutOfMemoryError, such as from
            // decoding a very large photo, ends in finish() instead of a crash.
            setContentView(R.layout.activity_show_picture);

            IntentFilter filter = new IntentFilter();
            filter.addAction("receiver_finish");
            // Registered before anything else can fail, so a finish broadcast is honoured even if
            // later setup throws; onDestroy unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);


            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Exiting...");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            savedImagePath = getIntent().getStringExtra("saved_image_file");
            // getIntExtra falls back to 0 when the extra is missing, and the int is widened to
            // float here.
            imageRotation = getIntent().getIntExtra("saved_image_rotation", 0);
            savedRotation=imageRotation;
            // Extras of 90 or 270 start imageRotation at 0 while savedRotation keeps the original
            // value. For example, an extra of 90 gives savedRotation 90 and imageRotation 0, and
            // an extra of 180 leaves both at 180.
            if (imageRotation == 270) {
                imageRotation = 0;
            } else if (imageRotation == 90) {
                imageRotation = 0;
            }
            rootView = (FrameLayout) findViewById(R.id.root_view);
            bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
            imageView = (ImageView) findViewById(R.id.image);
            btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
            cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
            saveLayout = (FrameLayout) findViewById(R.id.save_layout);
            editLayout = (LinearLayout) findViewById(R.id.edit_layout);
            cancelButton = (ImageView) findViewById(R.id.btn_cancel);
            saveButton = (ImageView) findViewById(R.id.btn_save);
            editButton = (ImageView) findViewById(R.id.btn_edit);
            progressBar = (RotateLoading) findViewById(R.id.progress_bar);
            backText = (TextView) findViewById(R.id.back_text);
            saveText = (TextView) findViewById(R.id.save_text);
            editText = (TextView) findViewById(R.id.edit_text);
            rootView.setOnClickListener(this);
            cancelLayout.setOnClickListener(this);
            saveLayout.setOnClickListener(this);
            editLayout.setOnClickListener(this);
            ViewHelper.setClickListener(btnLayout, this);
            ViewHelper.setClickListener(findViewById(R.id.share_layout), this);

            if (savedImagePath != null) {
                // The full-resolution file is decoded without sampling. A null result, meaning an
                // unreadable file, leaves the XML layout as it is and the bitmap field null.
                Bitmap b = BitmapFactory.decodeFile(savedImagePath);
                if (b != null) {
                    // Width over height of the undecorated bitmap, before any EXIF rotation. For
                    // example, 3000x4000 gives 0.75 and takes the 3:4 branch, while 1080x1920
                    // gives 0.5625 and falls to the full-screen branch.
                    float screenRatioNew = b.getWidth() * 1.0f / (b.getHeight() * 1.0f);

                    // An exact float match: only pixel sizes that are exactly square take this
                    // branch. The view is then screen-width square, pinned to the top, with the
                    // dark icon set and black labels.
                    if (screenRatioNew == 1.0f) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        params1.width = ScreenUtils.getScreenWidth();
                        params1.height = ScreenUtils.getScreenWidth();
                        params1.gravity = Gravity.TOP;
                        imageView.setLayoutParams(params1);
                        cancelButton.setImageResource(R.drawable.bg_exit_video);
                        saveButton.setImageResource(R.drawable.bg_showpic_download);
                        editButton.setImageResource(R.drawable.bg_edit_picture);
                        rootView.setBackgroundColor(Color.WHITE);
                        bottomLayout.setBackground(null);

                        backText.setTextColor(Color.BLACK);
                        saveText.setTextColor(Color.BLACK);
                        editText.setTextColor(Color.BLACK);
                        fullScreen = false;
                    } else if (screenRatioNew == 4.0f / 3.0f || screenRatioNew == 3.0f / 4.0f) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        params1.width = ScreenUtils.getScreenWidth();
                        // Height is width / 3 * 4 for either orientation of the photo. For
                        // example, a 1080 px wide screen gives a 1440 px tall view; a landscape
                        // 4:3 photo is then letterboxed inside it by FIT_CENTER.
                        params1.height = Math.round(ScreenUtils.getScreenWidth() / 3.0f * 4.0f);
                        params1.gravity = Gravity.TOP;
                        imageView.setLayoutParams(params1);
                        cancelButton.setImageResource(R.drawable.bg_exit_video);
                        saveButton.setImageResource(R.drawable.bg_showpic_download);
                        editButton.setImageResource(R.drawable.bg_edit_picture);
                        rootView.setBackgroundColor(Color.WHITE);
                        bottomLayout.setBackground(null);
                        backText.setTextColor(Color.BLACK);
                        saveText.setTextColor(Color.BLACK);
                        editText.setTextColor(Color.BLACK);
                        fullScreen = false;
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                        params1.width = ScreenUtils.getScreenWidth();
                        params1.height = ScreenUtils.getScreenHeight();
                        params1.gravity = Gravity.TOP;
                        imageView.setLayoutParams(params1);
                        cancelButton.setImageResource(R.drawable.bg_exit_video_fs);
                        saveButton.setImageResource(R.drawable.bg_showpic_download);
                        editButton.setImageResource(R.drawable.bg_edit_picture_fs);
                        rootView.setBackgroundColor(Color.WHITE);
                        bottomLayout.setBackgroundResource(R.drawable.ic_bottom_bg);
                        backText.setTextColor(Color.WHITE);
                        saveText.setTextColor(Color.WHITE);
                        editText.setTextColor(Color.WHITE);
                        fullScreen = true;
                    }

                    // Stays 0 when the EXIF read fails or the tag holds any value other than the
                    // three plain rotations, such as a mirrored orientation.
                    int rotate = 0;
                    try {
                        ExifInterface exif = new ExifInterface(savedImagePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }
                    } catch (Exception | Error ignored) {
                    }
                    Matrix matrix = new Matrix();

                    matrix.postRotate(rotate);
                    // Rotating by 90 or 270 swaps the dimensions, so a 4000x3000 bitmap becomes
                    // 3000x4000; the layout branch above was already chosen from the unrotated
                    // size.
                    Bitmap correctImage = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                    bitmap = correctImage;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }

            // The share sheet and its rows are looked up whether or not a photo was decoded, so
            // these listeners exist even when the bitmap is null.
            snackbarLayout = findViewById(R.id.my_snackbar);
            shareInstagramLayout = findViewById(R.id.share_instagram);
            shareTwitterLayout = findViewById(R.id.share_twitter);
            shareWhatsappLayout = findViewById(R.id.share_whatsapp);
            shareFacebookLayout = findViewById(R.id.share_facebook);
            shareLinkedinLayout = findViewById(R.id.share_linkedin);
            shareMoreLayout = findViewById(R.id.share_more);
            downButton = findViewById(R.id.down_btn);

            // The sheet is made visible, slid down by its own height over 20 ms, and set to GONE
            // when the animation ends, so the screen opens with the sheet hidden.
            snackbarLayout.setVisibility(View.VISIBLE);
            ObjectAnimator animation = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
            animation.setDuration(20);
            animation.start();
            // The listener is added after start(); it still receives the end callback because the
            // animation finishes on a later frame.
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    snackbarLayout.setVisibility(View.GONE);
                }
            });

            // The installed-app scan runs off the main thread. Any exception is dropped, which
            // leaves every share flag false.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        checkInstalledApps();
                    } catch (Exception ex) {

                    }
                }
            }).start();

            // Each app-specific row follows the same steps: if its flag is set, build an
            // ACTION_SEND with the photo as EXTRA_STREAM, restrict it to one package, and show it
            // through a chooser; otherwise show a "not installed" toast.
            shareFacebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (facebookInstalled) {
                        try {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            File file = new File(savedImagePath);
                            // When the file is gone, the intent is still sent, with no stream and
                            // only the subject and the empty text.
                            if (file.exists() && file.isFile()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    sharingIntent.setType("image/*");
                                    Uri imageUri = MediaStoreUtils.getImageUri(ShowPictureActivity.this, file.getAbsolutePath());
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                } else {
                                    sharingIntent.setType("image/*");
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                            }
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
                            // setPackage limits the chooser to that single app, which is why the
                            // row first checks the matching installed flag.
                            sharingIntent.setPackage("com.facebook.katana");
                            // NEW_TASK launches the chooser in a separate task from this activity.
                            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.image_share)));
                        } catch (Exception ex) {
                        }
                    } else {
                        try {
                            ToastUtil.makeText(ShowPictureActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }
                }
            });

            // Same flow as the previous row, gated by instagramInstalled and aimed at the package
            // set below.
            shareInstagramLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (instagramInstalled) {
                        try {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            File file = new File(savedImagePath);
                            if (file.exists() && file.isFile()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    sharingIntent.setType("image/*");
                                    Uri imageUri = MediaStoreUtils.getImageUri(ShowPictureActivity.this, file.getAbsolutePath());
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                } else {
                                    sharingIntent.setType("image/*");
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                            }
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
                            sharingIntent.setPackage("com.instagram.android");
                            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.image_share)));
                        } catch (Exception ex) {
                        }
                    } else {
                        try {
                            ToastUtil.makeText(ShowPictureActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }
                }
            });

            // Same flow again, gated by twitterInstalled.
            shareTwitterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twitterInstalled) {
                        try {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            File file = new File(savedImagePath);
                            if (file.exists() && file.isFile()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    sharingIntent.setType("image/*");
                                    Uri imageUri = MediaStoreUtils.getImageUri(ShowPictureActivity.this, file.getAbsolutePath());
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                } else {
                                    sharingIntent.setType("image/*");
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                            }
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
                            sharingIntent.setPackage("com.twitter.android");
                            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.image_share)));
                        } catch (Exception ex) {
                        }
                    } else {
                        try {
                            ToastUtil.makeText(ShowPictureActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }
                }
            });

            // Same flow again, gated by whatsappInstalled.
            shareWhatsappLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whatsappInstalled) {
                        try {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            File file = new File(savedImagePath);
                            if (file.exists() && file.isFile()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    sharingIntent.setType("image/*");
                                    Uri imageUri = MediaStoreUtils.getImageUri(ShowPictureActivity.this, file.getAbsolutePath());
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                } else {
                                    sharingIntent.setType("image/*");
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                            }
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
                            sharingIntent.setPackage("com.whatsapp");
                            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.image_share)));
                        } catch (Exception ex) {
                        }
                    } else {
                        try {
                            ToastUtil.makeText(ShowPictureActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }
                }
            });

            // Same flow again, gated by linkedinInstalled.
            shareLinkedinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linkedinInstalled) {
                        try {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            File file = new File(savedImagePath);
                            if (file.exists() && file.isFile()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    sharingIntent.setType("image/*");
                                    Uri imageUri = MediaStoreUtils.getImageUri(ShowPictureActivity.this, file.getAbsolutePath());
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                } else {
                                    sharingIntent.setType("image/*");
                                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                            }
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
                            sharingIntent.setPackage("com.linkedin.android");
                            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.image_share)));
                        } catch (Exception ex) {
                        }
                    } else {
                        try {
                            ToastUtil.makeText(ShowPictureActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                        }
                    }
                }
            });

            shareMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        File file = new File(savedImagePath);
                        if (file.exists() && file.isFile()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                sharingIntent.setType("image/*");
                                Uri imageUri = MediaStoreUtils.getImageUri(ShowPictureActivity.this, file.getAbsolutePath());
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            } else {
                                sharingIntent.setType("image/*");
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            }
                        }
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
                        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.image_share)));
                    } catch (Exception ex) {
                    }
                }
            });

            // The sheet's down button slides the sheet down by its height over 350 ms and then
            // sets it to GONE.
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
                    animation.setDuration(350);
                    animation.start();
                    animation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbarLayout.setVisibility(View.GONE);
                        }
                    });
                }
            });


            // Created here but only active between onResume and onPause. It turns the bitmap so
            // the picture stays upright relative to the device as it is rotated.
            orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    try {
                        // ORIENTATION_UNKNOWN is reported when the device lies flat; such readings
                        // are ignored.
                        if (orientation == ORIENTATION_UNKNOWN) return;
                        // The distance between the new reading and the stored orientation is
                        // measured around the circle. For example, stored 0 and reading 350 give
                        // 350, which folds to 10.
                        int diff = Math.abs(orientation - ShowPictureActivity.this.orientation);
                        if (diff > 180) {
                            diff = 360 - diff;
                        }
                        // Only a move of more than 60 degrees counts, which keeps readings near a
                        // boundary from flipping back and forth. Rounding to the nearest quarter
                        // then follows: from stored 0, a reading of 280 has distance 80, and (280
                        // + 45) / 90 * 90 = 270.
                        if (diff > 60) {
                            orientation = (orientation + 45) / 90 * 90;
                            // The modulo maps a rounded 360, produced by readings of 315 and
                            // above, back to 0.
                            orientation = orientation % 360;
                            if (orientation != ShowPictureActivity.this.orientation) {
                                ShowPictureActivity.this.orientation = orientation;
                                // The display's own rotation is added so the angle is measured
                                // against the current screen orientation; ROTATION_0 adds nothing.
                                switch (getWindowManager().getDefaultDisplay().getRotation()){
                                    case Surface.ROTATION_90:
                                        orientation+=90;
                                        break;
                                    case Surface.ROTATION_180:
                                        orientation+=180;
                                        break;
                                    case Surface.ROTATION_270:
                                        orientation+=270;
                                        break;

                                }
                                orientation=orientation%360;
                                // The counter-rotation needed to keep the picture upright. For
                                // example, an orientation of 90 gives r = 270, 270 gives 90, and 0
                                // gives 0.
                                float r = (360 - orientation) % 360;

                                if(r==90 || r==270){
                                    if(savedRotation==90 || savedRotation==270){
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }else
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }else {
                                    if(savedRotation==90 || savedRotation==270){
                                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }else  imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                }
                                // Only the difference from the rotation already applied is used,
                                // since each turn rotates the current bitmap rather than the
                                // original. For example, imageRotation 0 and r 270 rotate by 270;
                                // a later r of 0 rotates by -270, the same as +90, restoring the
                                // start.
                                float rotation = r - imageRotation;
                                Matrix matrix = new Matrix();
                                matrix.postRotate(rotation);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                    imageView.setImageBitmap(bitmap);
                                }
                                // imageRotation moves to r even when the bitmap is null or
                                // recycled, so the next delta is still measured from the current
                                // target.
                                imageRotation = r;
                            }
                        }
                    } catch (Exception ignored) {
                    } catch (OutOfMemoryError ignored) {
                    }
                }
            };
            // Drops the window's background drawable, so only the layout's own backgrounds are
            // drawn.
            getWindow().setBackgroundDrawable(null);

        } catch (Exception ignored) {
            finish();
        } catch (OutOfMemoryError oomE) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the bare root closes the share sheet when it is open and does nothing
            // otherwise.
            case R.id.root_view: {
                if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
                    animation.setDuration(350);
                    animation.start();
                    animation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbarLayout.setVisibility(View.GONE);
                        }
                    });
                }
                break;
            }
            case R.id.cancel_layout: {
                // An unsaved capture is deleted before the screen exits; a saved one is kept and
                // the screen just finishes with the exit animation.
                if (!saved) {
                    deleteAndExit();
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
                break;
            }
            case R.id.save_layout: {
                // saved is set first, so a back press during the 500 ms wait finishes without
                // deleting. Disabling the layout blocks repeated taps, and the delayed message 0
                // makes the handler open ShareActivity. No file is written here; the photo already
                // exists at savedImagePath.
                saved = true;
                saveLayout.setEnabled(false);
                saveButton.setVisibility(View.GONE);
                progressBar.start();
                handler.sendEmptyMessageDelayed(0, 500);
                break;
            }
            case R.id.edit_layout: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later the editor gets GLRender.savedPath, and earlier versions get
                    // the file path. It returns only when the value is both empty and not an image
                    // file, so any non-empty value is passed on.
                    if (TextUtils.isEmpty(GLRender.savedPath) && !MediaStoreUtils.isImageFile(GLRender.savedPath)) {
                        return;
                    }
                    EditImageActivity.startEditor(ShowPictureActivity.this, GLRender.savedPath,"", "single_image_to_edit");
                } else {
                    if (TextUtils.isEmpty(savedImagePath) && !MediaStoreUtils.isImageFile(savedImagePath)) {
                        return;
                    }
                    EditImageActivity.startEditor(ShowPictureActivity.this, savedImagePath, "", "single_image_to_edit");
                }
            }
            break;
            // The sheet is shown, then slid from its own height up to translation 0 over 350 ms.
            case R.id.share_layout: {
                snackbarLayout.setVisibility(View.VISIBLE);
                ObjectAnimator animation = ObjectAnimator.ofFloat(snackbarLayout, "translationY", snackbarLayout.getHeight(), 0);
                animation.setDuration(350);
                animation.start();
                break;
            }
        }
    }

    /**
     * Runs on the worker thread started in onCreate. It clears the shared static list, then, under
     * a lock on this class, replaces it with a fresh scan and sets each share flag found. Errors,
     * including OutOfMemoryError, are dropped, and flags already set stay set.
     */
    public final void checkInstalledApps() {
        try {
            if (AppHelper.appInfoList != null && AppHelper.appInfoList.size() > 0) {
                AppHelper.appInfoList.clear();
            }
            synchronized (ShowPictureActivity.class) {
                AppHelper.appInfoList = AppHelper.getInstalledApps(getApplicationContext());
                // A null list from getInstalledApps would throw on size(), and the catch below
                // would absorb it, leaving every flag false.
                if (AppHelper.appInfoList.size() > 0) {
                    for (AppInfo app : AppHelper.appInfoList) {
                        // This is a substring match, so any package whose name contains the target
                        // string, for example one with an extra suffix, also sets the flag.
                        if (app.packageName.contains("com.facebook.katana")) {
                            facebookInstalled = true;
                        }
                        if (app.packageName.contains("com.instagram.android")) {
                            instagramInstalled = true;
                        }
                        if (app.packageName.contains("com.twitter.android")) {
                            twitterInstalled = true;
                        }
                        if (app.packageName.contains("com.whatsapp")) {
                            whatsappInstalled = true;
                        }
                        if (app.packageName.contains("com.linkedin.android")) {
                            linkedinInstalled = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } catch (OutOfMemoryError ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The try keeps a null listener, left over if onCreate failed before building it, from
            // crashing the resume.
            orientationListener.enable();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The listener is switched off while paused, so sensor updates don't rotate bitmaps in
            // the background.
            orientationListener.disable();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (finishReceiver != null) {
                // The receiver is unregistered to match its registration in onCreate.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                // The bitmap is recycled and the field nulled, so any later listener callback
                // skips it through its isRecycled and null checks.
                bitmap.recycle();
                bitmap = null;
            }
            if (handler != null) {
                // Pending save messages are removed, so a destroy inside the 500 ms window does
                // not start ShareActivity afterwards.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A Handler built without a Looper binds to the thread running this field initializer, the
     * main thread during activity construction, so handleMessage can touch views. It reacts only
     * to message 0 from the save action.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    if (progressBar != null) {
                        progressBar.stop();
                    }
                    if (saveButton != null) {
                        saveButton.setVisibility(View.VISIBLE);
                        saveButton.setImageResource(fullScreen ? R.drawable.bg_showpic_download : R.drawable.bg_showpic_download);
                    }
                    // ShareActivity receives the output path: GLRender.savedPath on Q and later,
                    // savedImagePath before that. The screen then finishes, so returning from
                    // sharing does not come back here.
                    Intent intent = new Intent(ShowPictureActivity.this, ShareActivity.class);
                    intent.putExtra("enter_from_camera", true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        intent.putExtra("extra_output", GLRender.savedPath);
                    } else {
                        intent.putExtra("extra_output", savedImagePath);
                    }
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.activity_in, 0);
                } catch (Exception ignored) {
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share sheet; otherwise it behaves like the cancel button. It
        // returns true in every case, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (snackbarLayout != null && snackbarLayout.getVisibility() == View.VISIBLE) {
                ObjectAnimator animation = ObjectAnimator.ofFloat(snackbarLayout, "translationY", 0, snackbarLayout.getHeight());
                animation.setDuration(350);
                animation.start();
                animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbarLayout.setVisibility(View.GONE);
                    }
                });
            } else if (!saved) {
                deleteAndExit();
            } else {
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An AsyncTask whose onPreExecute shows the dialog on the UI thread, whose doInBackground
     * deletes the capture, and whose onPostExecute dismisses the dialog and finishes. Deletion
     * errors are swallowed, so the screen always closes.
     */
    private void deleteAndExit() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The picture is found by its file path on every version.
                        File file = new File(savedImagePath);
                        if (file.exists()) {
                            String[] projection = {
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DATA,
                            };
                            ContentResolver contentResolver = getApplicationContext().getContentResolver();
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            // Every image row is read with only _ID and DATA and no selection.
                            // Rows are scanned one by one, and the first whose DATA equals
                            // file.getPath() exactly is deleted by _ID before the loop stops; a
                            // path spelled differently from the extra would not match.
                            Cursor imageCursor = contentResolver.query(baseUri, projection, null, null, null);
                            if (imageCursor != null) {
                                while (imageCursor.moveToNext()) {
                                    String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    if (path != null) {
                                        if (path.equals(file.getPath())) {
                                            String id = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                            // The _ID string read from the provider is joined
                                            // straight into the where clause, so exactly that one
                                            // row is removed.
                                            getApplicationContext().getContentResolver().delete(baseUri, MediaStore.Images.Media._ID + "=" + String.valueOf(id), null);
                                            break;
                                        }
                                    }
                                }
                                imageCursor.close();
                            }
                            new MediaStoreUtils.MediaScanClient(getApplicationContext(), file.getPath());
                            // The file is deleted whether or not a media row matched, and the
                            // boolean result of delete() is not checked.
                            file.delete();
                        }
                    } else {
                        File file = new File(savedImagePath);
                        if (file.exists()) {
                            String[] projection = {
                                    MediaStore.Images.Media._ID,
                                    MediaStore.Images.Media.DATA,
                            };
                            ContentResolver contentResolver = getApplicationContext().getContentResolver();
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            Cursor imageCursor = contentResolver.query(baseUri, projection, null, null, null);
                            if (imageCursor != null) {
                                while (imageCursor.moveToNext()) {
                                    String path = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                    if (path != null) {
                                        if (path.equals(file.getPath())) {
                                            String id = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                                            getApplicationContext().getContentResolver().delete(baseUri, MediaStore.Images.Media._ID + "=" + String.valueOf(id), null);
                                            break;
                                        }
                                    }
                                }
                                imageCursor.close();
                            }
                            new MediaStoreUtils.MediaScanClient(getApplicationContext(), file.getPath());
                            file.delete();
                        }
                    }
                } catch (Exception ignored) {
                }
                return null;
            }
        }.execute();
    }

    /**
     * Finishes this screen with the exit animation when a local broadcast with action
     * "receiver_finish" arrives; null intents, null actions and any other action are ignored.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if (action != null) {
                    if (action.equals("receiver_finish")) {
                        finish();
                        overridePendingTransition(0, R.anim.activity_out);
                    }

                }
            }
        }
    };
}
