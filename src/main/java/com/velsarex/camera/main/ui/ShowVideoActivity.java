/*
 * Shows a just-recorded video in a looping player and lets the user keep it, discard it, share it
 * or turn it into a GIF. The video path arrives in the launching intent. onCreate derives the GIF
 * target path, sizes the preview from the first frame, wires the buttons and builds the player,
 * whose surface is attached once the SurfaceView reports it exists. Two flags coordinate the
 * buttons: saved decides whether leaving keeps or deletes the file, and converting blocks leaving,
 * saving and the share panel while GifConvertTask runs in the background. Sharing offers a
 * video-or-GIF choice once a GIF file exists.
 */
package com.velsarex.camera.main.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SizeUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.base.common.AppInfo;
import com.base.common.toast.ToastUtil;
import com.base.common.media.AppHelper;
import com.base.common.media.MediaStoreUtils;
import com.velsarex.camera.R;
import com.velsarex.camera.main.gif.encoder.GifEncoder;
import com.velsarex.camera.main.gif.GifProject;
import com.base.common.loading.RotateLoading;
import com.velsarex.camera.main.util.ViewHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShowVideoActivity extends AppCompatActivity implements SurfaceHolder.Callback, Player.EventListener {

    /**
     * Absolute path of the recorded video, read from the "saved_media_file" extra. It is used for
     * playback, saving, sharing, GIF frame extraction and deletion.
     */
    String mediaPath;

    /**
     * Source handed to the player. On API 24 and up it comes from MediaStoreUtils.getVideoUri;
     * below that it is parsed from the raw path. onDestroy clears it.
     */
    private Uri mediaUri;
    /**
     * Builds the timestamp part of gallery GIF names, giving names of the form
     * IMG_<yyyyMMdd_HHmmss>.gif.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    private FrameLayout videoFrame;
    private SurfaceView surfaceView;

    private LinearLayout rootView;

    /**
     * Bottom share panel. It is shown by sliding translationY from its height to 0 and hidden by
     * the reverse slide, after which it is set GONE. The root click and the back key test its
     * visibility to decide whether to close it.
     */
    LinearLayout snackbar;
    private LinearLayout instagramButton;
    private LinearLayout twitterButton;
    private LinearLayout whatsappButton;
    private LinearLayout facebookButton;
    private LinearLayout linkedinButton;
    private LinearLayout moreButton;
    private LinearLayout downButton;

    private LinearLayout decorateTools;
    private FrameLayout cancelLayout;
    FrameLayout saveLayout;
    private FrameLayout shareLayout;
    FrameLayout gifLayout;
    ImageView saveVideoImage;
    private ImageView gifImage;

    RotateLoading progressBar;
    private RotateLoading gifProgressBar;

    /**
     * Set by the background scan in onCreate. Each stays false until that scan finds a matching
     * package, so a share tap before the scan finishes shows the not-installed toast.
     */
    boolean instagramInstalled;
    boolean facebookInstalled;
    boolean twitterInstalled;
    boolean whatsappInstalled;
    boolean linkedinInstalled;

    /**
     * Pixel size of the video's first frame, measured in onCreate. Both stay 0 if no frame could
     * be read; the GIF task divides them by 4 for its output size.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Length passed in the "video_time" extra, default 0. The GIF task treats it as seconds when
     * it builds its sampling window.
     */
    private int videoTime;

    /**
     * Where the GIF is expected to live. It starts as the video's file name with "mp4" replaced by
     * "gif", inside the output DCIM folder. On Android 10+ a successful conversion repoints it to
     * the gallery copy. Sharing checks whether this file exists to choose between a plain video
     * share and the video-or-GIF dialog.
     */
    String gifPath;

    /**
     * Scratch file in app-private storage, resolved when the activity is constructed. On Android
     * 10+ the encoder writes here, and the result is then copied into the gallery.
     */
    private String tempGifPath = CameraApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + "temp.gif";

    /**
     * True once the user has tapped save. From then on, leaving only finishes the activity instead
     * of deleting the video.
     */
    boolean saved;
    /**
     * True from the GIF button tap until GifConvertTask.onPostExecute. While it is set, cancel,
     * save, share and back show a tip instead of acting.
     */
    boolean converting;

    /**
     * Progress dialog shown while deleteVideoAndExit removes the video.
     */
    private ProgressDialog exitDialog;

    /**
     * Current player. recreatePlayer replaces it and releasePlayer sets it to null, so every
     * delayed callback checks it for null.
     */
    private SimpleExoPlayer player;

    /**
     * Last started conversion, kept so onDestroy can cancel it.
     */
    GifConvertTask gifConvertTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup finishes the activity rather than leaving a half-wired
        // screen.
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_show_video);

            // The exit dialog can be dismissed with back but not by tapping outside it.
            exitDialog = new ProgressDialog(this);
            exitDialog.setMessage("Exiting...");
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);

            mediaPath = getIntent().getStringExtra("saved_media_file");
            // replace swaps every "mp4" in the name, not only the extension; "clip.mp4" becomes
            // "clip.gif".
            String gifFileName = new File(mediaPath).getName().replace("mp4", "gif");

            // Output folder under public DCIM. Devices flagged by the AppHelper device check use
            // the "Camera" folder instead. The folder is created up front so that before Android
            // 10 the encoder can write the GIF straight into it.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Wow Camera";
            if (AppHelper.isXiaomiDevice()) {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
            }

            File outPutDirectory = new File(path);
            if (!outPutDirectory.exists()) {
                outPutDirectory.mkdirs();
            }

            gifPath = path + File.separator + gifFileName;

            videoTime = getIntent().getIntExtra("video_time", 0);

            // From API 24 the player reads a content Uri looked up by MediaStoreUtils; older
            // versions parse the path directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaUri = MediaStoreUtils.getVideoUri(this, mediaPath);
            } else {
                mediaUri = Uri.parse(mediaPath);
            }

            videoFrame = (FrameLayout) this.findViewById(R.id.video_frame);
            surfaceView = (SurfaceView) this.findViewById(R.id.surface_view);
            rootView = (LinearLayout) this.findViewById(R.id.root_view);
            decorateTools = (LinearLayout) this.findViewById(R.id.rl_frag_decorate_tool);
            ViewHelper.adjustLayout(decorateTools,this);
            cancelLayout = (FrameLayout) this.findViewById(R.id.cancel_layout);
            saveLayout = (FrameLayout) this.findViewById(R.id.save_layout);
            shareLayout = (FrameLayout) this.findViewById(R.id.share_layout);
            gifLayout = (FrameLayout) this.findViewById(R.id.gif_layout);
            saveVideoImage = (ImageView) this.findViewById(R.id.btn_frag_save_video);
            gifImage = (ImageView) this.findViewById(R.id.btn_gif_video);
            progressBar = (RotateLoading) this.findViewById(R.id.progress_bar);
            gifProgressBar = (RotateLoading) this.findViewById(R.id.gif_progress_bar);

            saveLayout.setClickable(true);
            gifLayout.setClickable(true);

            snackbar = (LinearLayout) findViewById(R.id.my_snackbar);
            instagramButton = (LinearLayout) findViewById(R.id.share_instagram);
            twitterButton = (LinearLayout) findViewById(R.id.share_twitter);
            whatsappButton = (LinearLayout) findViewById(R.id.share_whatsapp);
            facebookButton = (LinearLayout) findViewById(R.id.share_facebook);
            linkedinButton = (LinearLayout) findViewById(R.id.share_linkedin);
            moreButton = (LinearLayout) findViewById(R.id.share_more);
            downButton = (LinearLayout) findViewById(R.id.down_btn);

            // Hides the share panel at start. Before the first layout pass getHeight() is 0, so
            // the slide moves nothing, and the end listener sets the panel GONE after 20 ms.
            // Adding the listener just after start still works because the animation ends on a
            // later frame.
            snackbar.setVisibility(View.INVISIBLE);
            ObjectAnimator animation = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
            animation.setDuration(20);
            animation.start();
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    snackbar.setVisibility(View.GONE);
                }
            });

            // Detect which share targets are installed
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The installed-app list lives in a static field of AppHelper. It is emptied,
                    // then refilled under the class lock that deleteVideo also takes, so a refill
                    // and a delete never run at the same time. Each package name is matched with
                    // contains, so any package whose name includes a target id sets that flag.
                    // Exceptions and OutOfMemoryError are swallowed, which leaves the flags false.
                    try {
                        if (AppHelper.appInfoList != null) {
                            if (AppHelper.appInfoList.size() > 0) {
                                AppHelper.appInfoList.clear();
                            }
                        }
                        synchronized (ShowVideoActivity.class) {
                            AppHelper.appInfoList = AppHelper.getInstalledApps(getApplicationContext());
                            if (AppHelper.appInfoList.size() > 0) {
                                for (AppInfo info : AppHelper.appInfoList) {
                                    if (info.packageName.contains("com.instagram.android")) {
                                        instagramInstalled = true;
                                    }
                                    if (info.packageName.contains("com.facebook.katana")) {
                                        facebookInstalled = true;
                                    }
                                    if (info.packageName.contains("com.twitter.android")) {
                                        twitterInstalled = true;
                                    }
                                    if (info.packageName.contains("com.whatsapp")) {
                                        whatsappInstalled = true;
                                    }
                                    if (info.packageName.contains("com.linkedin.android")) {
                                        linkedinInstalled = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    } catch (OutOfMemoryError e) {

                    }
                }
            }).start();

            // Each share button forwards its target package to shareToApp only if the scan found
            // it. Otherwise a toast, whose own failures are ignored, says the app is missing. The
            // four buttons below follow the same pattern with their own package.
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (facebookInstalled) {
                        shareToApp("com.facebook.katana");
                    } else {
                        try {
                            ToastUtil.makeText(ShowVideoActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }
            });

            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (instagramInstalled) {
                        shareToApp("com.instagram.android");
                    } else {
                        try {
                            ToastUtil.makeText(ShowVideoActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }
            });

            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (twitterInstalled) {
                        shareToApp("com.twitter.android");
                    } else {
                        try {
                            ToastUtil.makeText(ShowVideoActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }
            });

            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (whatsappInstalled) {
                        shareToApp("com.whatsapp");
                    } else {
                        try {
                            ToastUtil.makeText(ShowVideoActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }
            });

            linkedinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linkedinInstalled) {
                        shareToApp("com.linkedin.android");
                    } else {
                        try {
                            ToastUtil.makeText(ShowVideoActivity.this, "You have not installed this app", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }
            });

            // The "more" button shares without fixing a target app. When a file exists at gifPath
            // it opens the same video-or-GIF dialog as shareToApp; otherwise it goes straight to a
            // video chooser. Unlike shareToApp, a missing file here shows an error toast instead
            // of launching.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (new File(gifPath).exists()) {
                            View view = View.inflate(ShowVideoActivity.this, R.layout.dialog_video_share, null);
                            TextView shareVideo = (TextView) view.findViewById(R.id.share_video);
                            TextView shareGif = (TextView) view.findViewById(R.id.share_gif);
                            TextView shareCancel = (TextView) view.findViewById(R.id.share_cancel);

                            final Dialog dialog = new Dialog(ShowVideoActivity.this);
                            dialog.setContentView(view);
                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            // The title divider is looked up by name at run time and made
                            // transparent when present; the null check covers dialogs that have
                            // none.
                            int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
                            View divider = dialog.findViewById(dividerId);
                            if (divider != null) {
                                divider.setBackgroundColor(Color.TRANSPARENT);
                            }

                            shareVideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    File file = new File(mediaPath);
                                    if (file.exists() && file.isFile()) {
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            intent.setType("video/*");
                                            intent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.getVideoUri(ShowVideoActivity.this, file.getAbsolutePath()));
                                        } else {
                                            intent.setType("video/*");
                                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                        }
                                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        intent.putExtra(Intent.EXTRA_TEXT, "");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                                    } else {
                                        try {
                                            ToastUtil.makeText(ShowVideoActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {

                                        }
                                    }
                                    // The dialog closes whether or not the share launched.
                                    dialog.dismiss();
                                }
                            });

                            // Same flow as the video option but with an image type and an image
                            // Uri for the file at gifPath.
                            shareGif.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    File file = new File(gifPath);
                                    if (file.exists() && file.isFile()) {
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            intent.setType("image/*");
                                            intent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.getImageUri(ShowVideoActivity.this, file.getAbsolutePath()));
                                        } else {
                                            intent.setType("image/*");
                                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                        }
                                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                        intent.putExtra(Intent.EXTRA_TEXT, "");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                                    } else {
                                        try {
                                            ToastUtil.makeText(ShowVideoActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {

                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });

                            shareCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            // The window size is applied after show(): width fixed at 330 dp
                            // converted to pixels, height wrapping the content, centred
                            // vertically. Any failure while showing is ignored.
                            try {
                                dialog.show();

                                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                                layoutParams.width = Math.round(SizeUtils.dp2px(330f));
                                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                                dialog.setCancelable(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.getWindow().setAttributes(layoutParams);
                            } catch (Exception e) {

                            }
                        } else {
                            // No GIF exists yet, so only the video is offered and no dialog is
                            // needed.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            File file = new File(mediaPath);
                            if (file.exists() && file.isFile()) {
                                if (Build.VERSION.SDK_INT >= 24) {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.getVideoUri(ShowVideoActivity.this, file.getAbsolutePath()));
                                } else {
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                            } else {
                                try {
                                    ToastUtil.makeText(ShowVideoActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {

                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // Slides the panel down by its own height over 350 ms, then sets it GONE so it no
            // longer takes touches.
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                    animation.setDuration(350);
                    animation.start();
                    animation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            snackbar.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // Size the video frame to the aspect ratio of the first frame
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // On Android 10+ the retriever reads through a content Uri from MediaStoreUtils;
            // earlier versions read the path directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                retriever.setDataSource(ShowVideoActivity.this, MediaStoreUtils.getVideoUri(ShowVideoActivity.this, mediaPath));
            } else {
                retriever.setDataSource(mediaPath);
            }
            Bitmap bitmap = retriever.getFrameAtTime();
            // A null frame leaves videoFrame at its layout size and frameWidth and frameHeight at
            // 0.
            if (bitmap != null) {
                frameWidth = bitmap.getWidth();
                frameHeight = bitmap.getHeight();

                // Width is pinned at 260 dp and height follows the frame's aspect ratio. For a
                // 1080x1920 frame, scale is 1.7778; on a screen where 260 dp is 780 px, the frame
                // becomes 780x1387.
                float scale = (frameHeight * 1.0f) / (frameWidth * 1.0f);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoFrame.getLayoutParams();
                layoutParams.width = SizeUtils.dp2px(260f);
                layoutParams.height = Math.round(SizeUtils.dp2px(260f) * scale);
                videoFrame.setLayoutParams(layoutParams);
            }

            // Registers for surface events; the player cannot render until surfaceCreated hands it
            // the surface.
            surfaceView.getHolder().addCallback(this);

            // The player is prepared here, but playback starts only when surfaceCreated or
            // onResume set playWhenReady. Registering this activity as listener routes looping and
            // error recovery through onPlayerStateChanged and onPlayerError.
            player = ExoPlayerFactory.newSimpleInstance(ShowVideoActivity.this);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ShowVideoActivity.this, Util.getUserAgent(ShowVideoActivity.this, getPackageName()));
            ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);

            player.prepare(videoSource);
            player.addListener(this);

            // Tapping outside the controls hides the share panel if it is showing.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (snackbar != null) {
                        if (snackbar.getVisibility() == View.VISIBLE) {
                            ObjectAnimator animation = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                            animation.setDuration(350);
                            animation.start();
                            animation.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    snackbar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                }
            });

            // Cancel discards an unsaved video, deleting the file and its MediaStore row before
            // finishing. Once the video is saved, cancel simply closes. During conversion it only
            // shows the tip.
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!converting) {
                        if (!saved) {
                            deleteVideoAndExit();
                        } else {
                            finish();
                            overridePendingTransition(0, R.anim.activity_out);
                        }
                    } else {
                        try {
                            ToastUtil.makeText(ShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }
            });

            // The panel is made VISIBLE first so the upward slide from its height to 0 is drawn.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!converting) {
                        snackbar.setVisibility(View.VISIBLE);
                        ObjectAnimator animation = ObjectAnimator.ofFloat(snackbar, "translationY", snackbar.getHeight(), 0);
                        animation.setDuration(350);
                        animation.start();
                    } else {
                        try {
                            ToastUtil.makeText(ShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }
            });

            // Starts the conversion and disables the GIF button so a second task cannot start;
            // only a failed conversion re-enables it. execute() runs onPreExecute on this thread,
            // and converting is set before onPostExecute can run on this same main thread, so it
            // cannot be cleared early.
            gifLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gifConvertTask = new GifConvertTask();
                    gifConvertTask.execute();
                    gifLayout.setEnabled(false);
                    converting = true;
                }
            });

            // Saving is one-shot. The first tap sets saved, disables the button, registers the
            // video with the MediaStore and shows a spinner; messageHandler ends the spinner 300
            // ms later. Any tap after that closes the activity.
            saveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!converting) {
                        if (saved) {
                            finish();
                            overridePendingTransition(0, R.anim.activity_out);
                        } else {
                            saveLayout.setEnabled(false);
                            saved = true;
                            saveVideoImage.setVisibility(View.GONE);

                            // Register the video in the MediaStore so it appears in the gallery
                            Context context = getApplicationContext();
                            String path = mediaPath;
                            try {
                                // Inserts a row whose MIME type is built from the file extension,
                                // falling back to video/mp4 when MediaStoreUtils returns an empty
                                // extension, and whose DATA is the path. MediaScanClient then
                                // scans the same path. Failures are ignored, so saved stays true
                                // even if registration fails.
                                if (!TextUtils.isEmpty(path) && context != null) {
                                    ContentValues values = new ContentValues(2);
                                    String mimeType = MediaStoreUtils.getFileExtension(path);
                                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + (TextUtils.isEmpty(mimeType) ? "mp4" : mimeType));
                                    values.put(MediaStore.Video.Media.DATA, path);
                                    context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                                    new MediaStoreUtils.MediaScanClient(context, path);
                                }
                            } catch (Exception e) {

                            }

                            progressBar.start();
                            messageHandler.sendEmptyMessageDelayed(0, 300);
                        }
                    } else {
                        try {
                            ToastUtil.makeText(ShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                }
            });

            ShowVideoActivity.this.getWindow().setBackgroundDrawable(null);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage can touch
     * views. Only what 0 is handled: it stops the spinner, swaps the save icon to its done image
     * and re-enables the button so a second tap can close. onDestroy removes pending messages.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (progressBar != null) {
                    progressBar.stop();
                }
                if (saveVideoImage != null) {
                    saveVideoImage.setVisibility(View.VISIBLE);
                    saveVideoImage.setImageResource(R.drawable.bg_save_video_done);
                }

                if (saveLayout != null) {
                    saveLayout.setEnabled(true);
                }
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is attached 200 ms later through the decor view. By then the player may be
        // null or replaced, hence the check.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.setVideoSurface(holder.getSurface());
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
            }
        }, 200);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int i, int i2, int i3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        // Any playback error rebuilds the player from scratch after 200 ms, which also restarts
        // from the beginning.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                recreatePlayer();
            }
        }, 200);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only STATE_ENDED is acted on; seeking to 0 and playing again makes the preview loop.
        switch (playbackState) {
            case Player.STATE_IDLE: {
                break;
            }
            case Player.STATE_BUFFERING: {
                break;
            }
            case Player.STATE_READY: {
                break;
            }
            case Player.STATE_ENDED: {
                // Loop playback
                if (player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
                break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After the activity comes back from stopped, the player is rebuilt rather than resumed,
        // 200 ms later. onResume, which follows onRestart, schedules its own seek and play with
        // the same delay.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                recreatePlayer();
            }
        }, 200);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the player and its position, but onResume restarts from 0 anyway.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume replays from the start, including the first one after onCreate.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.seekTo(0);
                    player.setPlayWhenReady(true);
                }
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releasing ends playback. The GIF task is cancelled with interruption allowed; a
        // cancelled AsyncTask gets onCancelled instead of onPostExecute, so its view updates do
        // not run. Pending handler messages are dropped so no view is touched after destruction.
        releasePlayer();

        mediaUri = null;

        if (gifConvertTask != null) {
            gifConvertTask.cancel(true);
        }

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases the player, detaches this listener and nulls the field. Callers that need playback
     * afterwards must go through recreatePlayer.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player.removeListener(this);
            player = null;
        }
    }

    /**
     * Builds a fresh player for the same Uri and attaches it directly to the SurfaceView's current
     * surface, unlike onCreate, which waits for surfaceCreated.
     */
    private void recreatePlayer() {
        releasePlayer();
        player = ExoPlayerFactory.newSimpleInstance(ShowVideoActivity.this);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ShowVideoActivity.this, Util.getUserAgent(ShowVideoActivity.this, getPackageName()));
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaUri);

        player.prepare(videoSource);
        player.addListener(this);
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows a fixed priority: close the share panel if open; otherwise block while
        // converting; otherwise discard an unsaved video or just close a saved one. Every branch
        // returns true, so the system never handles back itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (snackbar != null && snackbar.getVisibility() == View.VISIBLE) {
                ObjectAnimator animation = ObjectAnimator.ofFloat(snackbar, "translationY", 0, snackbar.getHeight());
                animation.setDuration(350);
                animation.start();
                animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        snackbar.setVisibility(View.GONE);
                    }
                });
            } else {
                if (converting) {
                    try {
                        ToastUtil.makeText(ShowVideoActivity.this, getResources().getString(R.string.video_to_gif_tip), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    return true;
                }

                if (!saved) {
                    deleteVideoAndExit();
                } else {
                    finish();
                    overridePendingTransition(0, R.anim.activity_out);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes the unsaved video on a background thread and finishes only after deletion ends, with
     * exitDialog covering the wait.
     */
    final void deleteVideoAndExit() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return deleteVideo();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    if (exitDialog != null) {
                        if (!exitDialog.isShowing()) {
                            exitDialog.show();
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            protected void onPostExecute(Object o) {
                // deleteVideo always returns null, so the Void cast cannot fail.
                super.onPostExecute((Void) o);
                try {
                    if (exitDialog != null) {
                        if (exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                }

                // The activity finishes even if deletion failed, since deleteVideo swallows its
                // errors.
                finish();
                overridePendingTransition(0, R.anim.activity_out);
            }

            // Removes the video's MediaStore entry, then the file itself
            private Void deleteVideo() {
                // Runs under the same class lock as the installed-app scan. If the file is already
                // gone, nothing is touched.
                synchronized (ShowVideoActivity.class) {
                    Cursor cursor = null;
                    try {
                        File file = new File(mediaPath);
                        if (file.exists()) {
                            String[] projection = new String[]{
                                    MediaStore.Video.Media._ID,
                                    MediaStore.Video.Media.DATA,
                            };
                            Context context = getApplicationContext();
                            // No selection is passed, so every video row is read. Its DATA column
                            // is compared for an exact match with the file's path, that row is
                            // deleted by _ID, and the loop stops at the first match.
                            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                                    if (path != null) {
                                        if (path.equals(file.getPath())) {
                                            String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                                            Uri deleteUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                            context.getContentResolver().delete(deleteUri, MediaStore.Video.Media._ID + "=" + id, null);
                                            break;
                                        }
                                    }
                                }
                                cursor.close();
                            }
                            // After the row is removed, a rescan of the path is requested and the
                            // file is deleted. On an exception the cursor is closed in the catch
                            // instead.
                            new MediaStoreUtils.MediaScanClient(getApplicationContext(), file.getPath());
                            file.delete();
                        }
                    } catch (Exception e) {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Converts the video to an animated GIF in the background. onPreExecute hides the GIF icon
     * behind a spinner, doInBackground samples and encodes frames, and onPostExecute reports the
     * outcome and clears converting.
     */
    final class GifConvertTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return convertFramesToGif();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gifImage.setVisibility(View.GONE);
            gifProgressBar.start();
        }

        @Override
        protected void onPostExecute(Object o) {
            // convertFramesToGif returns only true or false, so the unboxing below never meets
            // null.
            final Boolean result = (Boolean) o;

            super.onPostExecute(result);
            converting = false;
            if (result) {
                // On Android 10+ the GIF is written to a temp file and copied into the gallery
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Context context = ShowVideoActivity.this;
                    // Both branches give the copy a timestamped name and point gifPath at the
                    // folder passed to copyImageToGallery, so later existence checks and shares
                    // find the gallery copy. They differ only in the DCIM subfolder.
                    if (AppHelper.isXiaomiDevice()) {
                        String fileName = "IMG_" + dateFormat.format(new Date()) + ".gif";
                        gifPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera" + File.separator + fileName;
                        MediaStoreUtils.copyImageToGallery(context, tempGifPath, fileName, "Camera");
                    } else {
                        String fileName = "IMG_" + dateFormat.format(new Date()) + ".gif";
                        gifPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "os13 camera" + File.separator + fileName;
                        MediaStoreUtils.copyImageToGallery(context, tempGifPath, fileName, "os13 camera");
                    }
                }

                // On success the GIF button stays disabled with its done image, so a video is
                // converted at most once per screen.
                gifImage.setVisibility(View.VISIBLE);
                gifImage.setImageResource(R.drawable.ic_video_gif_done);
                gifProgressBar.stop();
                try {
                    ToastUtil.makeText(ShowVideoActivity.this, getResources().getString(R.string.video_to_gif_done), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                // Scans gifPath so the new GIF shows up in the gallery.
                MediaScannerConnection.scanFile(ShowVideoActivity.this, new String[]{gifPath}, null, null);
            } else {
                // On failure the icon is restored and the button re-enabled so the user can retry.
                gifImage.setVisibility(View.VISIBLE);
                gifImage.setImageResource(R.drawable.bg_gif_video);
                gifProgressBar.stop();
                gifLayout.setEnabled(true);
            }
        }

        /**
         * Returns true only if encoding reaches finish(). Any Exception or Error, including
         * running out of memory while every frame is held, yields false.
         */
        private Boolean convertFramesToGif() {
            try {
                // 4 frames per second, scaled to a quarter of the video size
                GifProject gifProject = new GifProject();
                gifProject.fps = 4;
                int gifTime = videoTime;
                gifProject.startS = 0;
                gifProject.endS = gifTime;
                // Output size is a quarter of the first frame: 1080x1920 gives 270x480. If no
                // frame was read both are 0, and the ternaries below keep each bitmap's own size.
                int width = frameWidth / 4;
                int height = frameHeight / 4;
                gifProject.width = width;
                gifProject.height = height;

                String mediaPath = ShowVideoActivity.this.mediaPath;

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    retriever.setDataSource(ShowVideoActivity.this, MediaStoreUtils.getVideoUri(ShowVideoActivity.this, mediaPath));
                } else {
                    retriever.setDataSource(mediaPath);
                }

                // Times are in microseconds
                double wantedTime = 1000000 / (double) gifProject.fps;
                double currentTime = 1000000 * (double) gifProject.startS;
                double endTime = 1000000 * (double) gifProject.endS;
                // With fps 4 the step is 250,000 µs. A videoTime of 3 gives an end of 3,000,000 µs
                // and samples at 0, 0.25 s … 2.75 s, which is 12 frames; the end time itself is
                // never sampled. OPTION_CLOSEST takes the frame nearest each time, and a null
                // frame is skipped.
                while (currentTime < endTime) {
                    Bitmap bitmap = retriever.getFrameAtTime((long) currentTime, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (bitmap != null) {
                        Bitmap resized = Bitmap.createScaledBitmap(bitmap,
                                (gifProject.width > 0) ? gifProject.width : bitmap.getWidth(),
                                (gifProject.height > 0) ? gifProject.height : bitmap.getHeight(),
                                true);
                        gifProject.frames.add(resized);
                    }

                    currentTime += wantedTime;
                }

                // Every resized frame stays in memory until encoding finishes.
                ArrayList<Bitmap> frames = gifProject.frames;

                GifEncoder encoder = new GifEncoder();
                // The first frame is handed over with setFrame before startFile, and the rest with
                // addFrame from index 1. If no frame was collected, frames.get(0) throws and the
                // task returns false; this includes a videoTime of 0, where the loop never runs.
                encoder.setFrame(frames.get(0));
                // Android 10+ writes to the private temp file, which onPostExecute copies into the
                // gallery; older versions write straight to gifPath.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    encoder.startFile(tempGifPath);
                } else {
                    encoder.startFile(gifPath);
                }

                for (int x = 1; x < frames.size(); x++) {
                    encoder.addFrame(frames.get(x));
                }
                encoder.finish();
            } catch (Exception e) {
                return false;
            } catch (Error e) {
                return false;
            }
            return true;
        }
    }

    /**
     * Shares to one app: setPackage limits the chooser to packageName. If a file exists at
     * gifPath, a dialog lets the user pick video or GIF; otherwise the video is sent directly. Any
     * exception is swallowed.
     */
    private void shareToApp(String packageName) {
        try {
            if (new File(gifPath).exists()) {
                View view = View.inflate(ShowVideoActivity.this, R.layout.dialog_video_share, null);
                TextView shareVideo = (TextView) view.findViewById(R.id.share_video);
                TextView shareGif = (TextView) view.findViewById(R.id.share_gif);
                TextView shareCancel = (TextView) view.findViewById(R.id.share_cancel);

                final Dialog dialog = new Dialog(ShowVideoActivity.this);
                dialog.setContentView(view);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                int dividerId = getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }

                shareVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        File file = new File(mediaPath);
                        // If the file is missing, no type or stream is set, but the intent is
                        // still sent to the chooser.
                        if (file.exists() && file.isFile()) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.setType("video/*");
                                intent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.getVideoUri(ShowVideoActivity.this, file.getAbsolutePath()));
                            } else {
                                intent.setType("video/*");
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            }
                        }
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        // setPackage on the inner intent, before createChooser wraps it, restricts
                        // the chooser's targets to that one app.
                        intent.setPackage(packageName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                        dialog.dismiss();
                    }
                });

                // Same as the video option but with an image type and the file at gifPath.
                shareGif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        File file = new File(gifPath);
                        if (file.exists() && file.isFile()) {
                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.getImageUri(ShowVideoActivity.this, file.getAbsolutePath()));
                            } else {
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            }
                        }
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                        intent.putExtra(Intent.EXTRA_TEXT, "");
                        intent.setPackage(packageName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
                        dialog.dismiss();
                    }
                });

                shareCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Same sizing as the "more" dialog: 330 dp wide, wrapping height, centred
                // vertically, applied after show().
                try {
                    dialog.show();

                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    layoutParams.width = Math.round(SizeUtils.dp2px(330f));
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;

                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(layoutParams);
                } catch (Exception e) {

                }
            } else {
                // No GIF file exists, so the video goes directly to the target app without a
                // dialog.
                Intent intent = new Intent(Intent.ACTION_SEND);
                File file = new File(mediaPath);
                if (file.exists() && file.isFile()) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, MediaStoreUtils.getVideoUri(ShowVideoActivity.this, file.getAbsolutePath()));
                    } else {
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    }
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.image_share));
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.setPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.image_share)));
            }
        } catch (Exception e) {

        }
    }
}
