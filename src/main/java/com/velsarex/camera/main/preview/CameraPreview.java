/*
 * Drives the legacy android.hardware.Camera for a preview that GLRender draws. openCamera picks a
 * camera by facing, chooses preview and picture sizes from saved preferences or the screen ratio,
 * applies scene, effect, white balance, ISO and focus settings, and copies the camera's
 * capabilities into the activity's FocusController. startPreview attaches the SurfaceTexture,
 * starts the camera and launches a PreviewLoop thread: onPreviewFrame copies each frame into one
 * of two FrameBuffers and passes it to GLRender, and PreviewLoop flips bufferIndex after each
 * frame, with both coordinated through this object's monitor. takePhoto optionally flashes an
 * overlay, then takes a JPEG that feeds burst assembly or frameCallback, or only signals the
 * renderer. The expected order is openCamera, startPreview, stopPreview, releaseCamera, which is
 * what restartCamera follows.
 */
package com.velsarex.camera.main.preview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.glessential.FocusController;
import com.velsarex.camera.main.glessential.GLRender;
import com.velsarex.camera.main.glessential.GLRootView;
import com.velsarex.camera.main.ui.CameraApplication;
import com.velsarex.camera.main.ui.CameraPreviewActivity;
import com.velsarex.camera.main.ui.OverlayFadeListener;
import com.blankj.utilcode.util.AppUtils;
import com.velsarex.camera.main.util.ScreenUtils;
import com.velsarex.camera.main.util.TextureUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CameraPreview implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback {
    /**
     * Static, so every instance shares the last picture size chosen by openCamera.
     */
    public static int currentPictureHeight;
    public static int currentPictureWidth;
    /**
     * Filled by openCamera for the opened id. The orientation listener reads its orientation on
     * every sensor event.
     */
    private final CameraInfo cameraInfo = new CameraInfo();
    /**
     * Sensor orientation combined with device orientation, rounded to a multiple of 90. The
     * orientation listener rewrites it; it starts at 90 until the first event arrives.
     */
    public int displayOrientation = 90;
    /**
     * Number of JPEGs a burst must collect before they are reordered and handed to burstCallback.
     */
    public int burstCount;
    public boolean burstMode;
    /**
     * Burst JPEGs in capture order. Capture threads append to it, and it is cleared once a full
     * burst has been delivered.
     */
    public final List<byte[]> burstImages = new ArrayList<>();
    /**
     * Exposure compensation for each burst shot. The entry used is the number of images already
     * collected, and entry 0 is restored when the burst completes.
     */
    public List<Integer> burstIndexes;
    public int focusModes = 3;
    public double maxZoomRatio = 2.0D;
    public CameraPreviewActivity activity;
    public GLRootView glRootView;
    public GLRender glRender;
    public FocusController.SizeChangedListener sizeChangedListener;
    public FocusController.RenderListener renderListener;
    public GLRender.PictureCallback frameCallback;
    public GLRender.HdrCallback burstCallback;
    /**
     * Copy of zoomStep, updated only when adjustZoom changes the step.
     */
    public int zoomValue;
    /**
     * Sensor orientation minus the display rotation in degrees, modulo 360. For example, sensor 90
     * with display rotation 1 (90 degrees) gives 0.
     */
    public int displayRotation;
    /**
     * While false, startPreview reports the preview size to sizeChangedListener before starting
     * the camera.
     */
    public Boolean previewStarted = false;
    public boolean previewing = false;
    public SurfaceTexture surfaceTexture;
    /**
     * Normalized zoom in the range 0 to 1, accumulated by adjustZoom. zoomStep is the integer
     * camera zoom index derived from it.
     */
    public double zoomLevel = 0.0D;
    public int zoomStep = 0;
    public Camera camera;
    /**
     * Camera preview size picked in openCamera. Its width and height are copied into previewWidth
     * and previewHeight.
     */
    private Size previewSize;
    /**
     * Set by onPreviewFrame and cleared by PreviewLoop once it has flipped bufferIndex. It is only
     * read and written while this object's lock is held.
     */
    private boolean frameReady;
    /**
     * The single array registered with addCallbackBuffer. The camera fills it, onPreviewFrame
     * copies it out and queues it again.
     */
    private byte[] frameBuffer;
    /**
     * Defaults that apply only until openCamera replaces them with the chosen preview size.
     */
    private int previewWidth = 640;
    private int previewHeight = 480;
    /**
     * Either 0 or 1, naming the FrameBuffer that onPreviewFrame writes next. PreviewLoop flips it
     * under the lock.
     */
    private int bufferIndex;
    private FrameBuffer[] frameBuffers;
    /**
     * Device orientation rounded to 0, 90, 180 or 270 by the orientation listener.
     * getRotationDegrees maps it to its mirror value.
     */
    private int rotation;
    private Parameters parameters;
    /**
     * Parameter name applyIso found for setting ISO. It is null when the camera exposes none.
     */
    private String isoKey;
    /**
     * Ends PreviewLoop. stopPreview sets it and startPreview clears it before starting a new loop.
     */
    private boolean stopped;
    private Thread thread;
    /**
     * Picture size to capture, either restored from preferences or chosen and then saved by
     * openCamera.
     */
    private PreviewSize pictureSize;
    /**
     * Id returned by findCameraId for the requested facing; 0 is the fallback.
     */
    private int cameraId = 0;
    private OrientationEventListener orientationListener;

    /**
     * Creates both FrameBuffers up front; openCamera sizes their data arrays later. glRootView is
     * taken from the activity once, at construction.
     */
    public CameraPreview(CameraPreviewActivity activity) {
        this.activity = activity;
        this.bufferIndex = 0;
        this.frameBuffers = new FrameBuffer[2];
        this.frameBuffers[0] = new FrameBuffer();
        this.frameBuffers[1] = new FrameBuffer();
        this.glRootView = activity.glRootView;
    }

    /**
     * Latches the newest camera frame into the GL texture, writes its transform into matrix and
     * returns the frame timestamp in nanoseconds. SurfaceTexture requires this to run on the
     * thread that owns the texture's GL context. Any exception, such as a released texture,
     * returns 1 instead.
     */
    public final long updateTexture(float[] matrix) {
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(matrix);
            return surfaceTexture.getTimestamp();
        } catch (Exception exception) {
            return 1L;
        }
    }

    /**
     * Opens the front (facing 1) or back (facing 0) camera and configures it. Does nothing when
     * the controller is paused or the feature check returns true. The whole body
     * holds this object's lock, so it serialises with frame callbacks and the synchronized
     * setters. Reads glRender.isFrontCamera, so glRender must be set before calling.
     */
    public final void openCamera(boolean isFrontCamera) {
        synchronized (this) {
            // Setup proceeds when there is no activity or when its FocusController is not paused.
            if (activity == null || !activity.cameraEngine.paused) {
                if (!TextureUtils.isFeatureSupported(AppUtils.getAppPackageName())) {
                    // Facing 1 asks for the front camera and 0 for the back; findCameraId returns
                    // 0 when no camera matches.
                    cameraId = findCameraId(isFrontCamera ? 1 : 0);

                    try {
                        // If Camera.open throws, camera keeps whatever value it held before, and
                        // everything below runs only when it is non-null.
                        this.camera = Camera.open(cameraId);
                    } catch (RuntimeException runtimeException) {
                        CameraApplication.getInstance();
                    } catch (Exception ignored) {
                    }

                    try {
                        // Fills the shared cameraInfo that the rotation checks below and the
                        // orientation listener both read.
                        Camera.getCameraInfo(cameraId, cameraInfo);
                    } catch (RuntimeException ignored) {
                    }

                    if (this.camera != null) {
                        // A back sensor mounted at 270 or a front sensor at 90 gets display
                        // orientation 0, and a flag on CameraApplication records the case for
                        // other code.
                        if (cameraId == 0 && cameraInfo.orientation == 270) {
                            camera.setDisplayOrientation(0);
                            CameraApplication.rearCameraRotated = true;
                        } else if (cameraId == 1 && cameraInfo.orientation == 90) {
                            camera.setDisplayOrientation(0);
                            CameraApplication.frontCameraRotated = true;
                        }

                        try {
                            // Frames are delivered only into buffers added with addCallbackBuffer;
                            // that is done after the byte size is known further down.
                            camera.setPreviewCallbackWithBuffer(this);
                            int id = cameraId;
                            CameraInfo info = new CameraInfo();
                            Camera.getCameraInfo(id, info);
                            int degrees = 0;
                            WindowManager windowManager = (WindowManager) CameraApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
                            Display display = windowManager.getDefaultDisplay();
                            // Display.getRotation values 1, 2 and 3 mean 90, 180 and 270 degrees;
                            // 0 and any other value keep 0.
                            switch (display.getRotation()) {
                                case 1:
                                    degrees = 90;
                                    break;
                                case 2:
                                    degrees = 180;
                                    break;
                                case 3:
                                    degrees = 270;
                            }

                            // Example: sensor 90 and display rotation 0 give 90; sensor 90 and
                            // rotation 1 give (90 - 90 + 360) % 360 = 0.
                            displayRotation = (info.orientation - degrees + 360) % 360;
                            // The old listener is disabled before the new one replaces it, so only
                            // one listener receives orientation events.
                            if (orientationListener != null) {
                                orientationListener.disable();
                            }
                            OrientationEventListener oel = new OrientationEventListener(CameraApplication.getInstance()) {
                                public final void onOrientationChanged(int orientation) {
                                    if (orientation != ORIENTATION_UNKNOWN) {
                                        // Rounds to the nearest multiple of 90: 44 becomes 0, 45
                                        // becomes 90, and 350 becomes 360, which is folded to 0
                                        // further down.
                                        orientation = (orientation + 45) / 90 * 90;
                                        CameraInfo info = cameraInfo;
                                        int orientation1;
                                        if (glRender != null) {
                                            if (glRender.isFrontCamera) {
                                                // Front cameras subtract the device angle and back
                                                // cameras add it. Example: sensor 270 with device 90
                                                // gives 180 for front; sensor 90 with device 90
                                                // gives 180 for back.
                                                orientation1 = (info.orientation - orientation + 360) % 360;
                                            } else {
                                                orientation1 = (info.orientation + orientation) % 360;
                                            }
                                        } else {
                                            orientation1 = (info.orientation + orientation) % 360;
                                        }

                                        if (orientation1 != displayOrientation) {
                                            displayOrientation = orientation1;
                                        }

                                        // Folds the 360 produced by rounding angles near the top
                                        // back to 0.
                                        orientation %= 360;
                                        if (orientation != rotation) {
                                            rotation = orientation;
                                        }
                                    }
                                }
                            };
                            oel.enable();
                            orientationListener = oel;
                            // All changes below go into this one Parameters object and reach the
                            // camera only at the setParameters call further down; the scene and
                            // effect steps fetch their own copies.
                            parameters = camera.getParameters();
                            List<Size> pictureSizes = parameters.getSupportedPictureSizes();
                            List<Size> videoSizes = parameters.getSupportedVideoSizes();
                            List<Size> previewSizes = parameters.getSupportedPreviewSizes();
                            // A camera without separate video sizes records at its preview sizes.
                            if (videoSizes == null) {
                                // Stored as CameraApplication.previewSizes, so other code sees the
                                // sizes that recording will use.
                                videoSizes = previewSizes;
                            }
                            CameraApplication.previewSizes = videoSizes;
                            // Remember once whether 4K recording and a square 1440 video size are available
                            if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("first_get_picture_size", true)) {
                                for (int i = 0; i < pictureSizes.size(); i++) {
                                    if (pictureSizes.get(i).width == 3840 && pictureSizes.get(i).height == 2160) {
                                        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().
                                                putBoolean("is_support_4k_record", true).apply();
                                        break;
                                    }
                                }
                                for (int i = 0; i < videoSizes.size(); i++) {
                                    if (videoSizes.get(i).width == 1440 && videoSizes.get(i).height == 1440) {
                                        PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().
                                                putBoolean("is_support_preview_square_1440", true).apply();
                                        break;
                                    }
                                }
                                PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).edit().
                                        putBoolean("first_get_picture_size", false).apply();
                            }

                            if (parameters.isVideoStabilizationSupported()) {
                                parameters.setVideoStabilization(true);
                            }

                            // flatten() returns the full parameter string, so "ois" appearing in
                            // any key or value enables the image-stabilizer key.
                            if (parameters.flatten().contains("ois")) {
                                parameters.set("image-stabilizer", "ois");
                            }

                            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                            // A null or empty flash list sends the local broadcast
                            // "is_not_support_flash" through LocalBroadcastManager.
                            if (supportedFlashModes == null || supportedFlashModes.size() == 0) {
                                Context context = CameraApplication.getInstance();
                                Intent intent = new Intent("is_not_support_flash");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }

                            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                            String resolutionKey;
                            // glRender must be set by now. Front and back cameras keep separate
                            // saved resolutions.
                            if (glRender.isFrontCamera) {
                                resolutionKey = "front_camera_resolution";
                            } else {
                                resolutionKey = "rear_camera_resolution";
                            }

                            // The saved value has the form "width height", and a single space
                            // means nothing is saved yet. Example: "4000 3000" looks for a preview
                            // near ratio 1.333 and keeps 4000x3000 as the picture size.
                            String savedResolution = defaultPreferences.getString(resolutionKey, " ");
                            if (!savedResolution.equals(" ")) {
                                String[] parts = savedResolution.split(" ");
                                int savedWidth = Integer.valueOf(parts[0]);
                                int savedHeight = Integer.valueOf(parts[1]);
                                // The preview size is matched to the saved picture's aspect ratio,
                                // so preview and capture share the same framing.
                                previewSize = chooseBestPreviewSize(previewSizes, (double) savedWidth / (double) savedHeight);
                                pictureSize = new PreviewSize(savedWidth, savedHeight);
                            } else {
                                // Without a saved value the ratio comes from the screen. For
                                // example, 2340x1080 gives 2.1667.
                                int shortSide = ScreenUtils.getShortSide();
                                int longSide = ScreenUtils.getLongSide();
                                double aspectRatio = (double) longSide / (double) shortSide;
                                // Fall back to 16:9, then 4:3 when the screen ratio has no picture size
                                if (!hasSizeWithRatio(pictureSizes, aspectRatio)) {
                                    if (!hasSizeWithRatio(pictureSizes, 1.7777777910232544D)) {
                                        aspectRatio = 1.3333333730697632D;
                                    } else {
                                        aspectRatio = 1.7777777910232544D;
                                    }
                                }

                                previewSize = chooseBestPreviewSize(previewSizes, aspectRatio);
                                // The picture size is chosen for the same ratio and saved, so
                                // later opens take the saved branch above.
                                pictureSize = choosePictureSize(pictureSizes, aspectRatio);
                                SharedPreferences.Editor editor = defaultPreferences.edit();
                                editor.putString(resolutionKey, pictureSize.width + " " + pictureSize.height);
                                editor.apply();
                            }

                            // In video mode the preview size is chosen again to match the ratio of
                            // the recording size, while the picture size stays as set above.
                            if (CameraPreviewActivity.isVideoMode()) {
                                int videoWidth = 640;
                                int videoHeight = 480;
                                String videoSize;
                                if (glRender.isFrontCamera) {
                                    // getStartTime thresholds of 1024 and, for the rear camera,
                                    // 2048 select only the default used when no video size
                                    // preference is saved.
                                    if (CameraApplication.getStartTime() <= 1024L) {
                                        videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString("front_camera_video_size", "video_size_vga");
                                    } else {
                                        videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString("front_camera_video_size", "video_size_hd");
                                    }

                                    if (videoSize != null) {
                                        // Unrecognized values keep 640x480; the front camera has
                                        // no "video_size_uhd" case.
                                        switch (videoSize) {
                                            case "video_size_fhd":
                                                videoWidth = 1920;
                                                videoHeight = 1080;
                                                break;
                                            case "video_size_1_1":
                                                videoWidth = 1440;
                                                videoHeight = 1440;
                                                break;
                                            case "video_size_hd":
                                                videoWidth = 1280;
                                                videoHeight = 720;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                } else {
                                    if (CameraApplication.getStartTime() <= 1024L) {
                                        videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString("rear_camera_video_size", "video_size_vga");
                                    } else if (CameraApplication.getStartTime() > 1024L && CameraApplication.getStartTime() <= 2048L) {
                                        videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString("rear_camera_video_size", "video_size_hd");
                                    } else {
                                        videoSize = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getString("rear_camera_video_size", "video_size_fhd");
                                    }

                                    if (videoSize != null) {
                                        switch (videoSize) {
                                            case "video_size_uhd":
                                                videoWidth = 3840;
                                                videoHeight = 2160;
                                                break;
                                            case "video_size_fhd":
                                                videoWidth = 1920;
                                                videoHeight = 1080;
                                                break;
                                            case "video_size_1_1":
                                                videoWidth = 1440;
                                                videoHeight = 1440;
                                                break;
                                            case "video_size_hd":
                                                videoWidth = 1280;
                                                videoHeight = 720;
                                                break;
                                            case "video_size_vga":
                                                videoWidth = 640;
                                                videoHeight = 480;
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }

                                // Float division, then widened: fhd gives 1920/1080 ≈ 1.778, and
                                // "video_size_1_1" gives 1.0.
                                previewSize = chooseBestPreviewSize(previewSizes, (float) videoWidth / videoHeight);
                            }

                            previewWidth = previewSize.width;
                            previewHeight = previewSize.height;
                            currentPictureHeight = pictureSize.height;
                            currentPictureWidth = pictureSize.width;
                            parameters.setPreviewSize(previewWidth, previewHeight);
                            parameters.setPictureSize(pictureSize.width, pictureSize.height);
                            int previewFormat = parameters.getPreviewFormat();
                            int bitsPerPixel = ImageFormat.getBitsPerPixel(previewFormat);
                            // Frame bytes = width × height × bits per pixel / 8. For example, a
                            // 1920x1080 preview in a 12-bit format such as NV21 needs 3,110,400
                            // bytes.
                            int byteSize = previewWidth * previewHeight * bitsPerPixel / 8;
                            // The callback array is reused when its size already matches, for
                            // example when the same camera is reopened.
                            if (this.frameBuffer == null || this.frameBuffer.length != byteSize) {
                                this.frameBuffer = new byte[byteSize];
                            }

                            // Both FrameBuffers get the same size as the callback array, so the
                            // arraycopy in onPreviewFrame fits.
                            this.frameBuffers[0].allocate(byteSize);
                            this.frameBuffers[1].allocate(byteSize);
                            // Only one callback buffer is queued. onPreviewFrame queues it again
                            // after copying, so frames that arrive while it is out are not
                            // delivered.
                            this.camera.addCallbackBuffer(this.frameBuffer);

                            try {
                                // If the camera rejects these parameters the failure is ignored:
                                // it keeps its earlier settings and previewing still becomes true.
                                camera.setParameters(parameters);
                            } catch (RuntimeException ignored) {
                            }

                            previewing = true;
                            if (activity != null) {
                                FocusController cameraEngine = activity.cameraEngine;

                                // Reset first, so it stays false when getCapabilities returns
                                // null.
                                cameraEngine.zoomSupported = false;
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cameraEngine.activity);
                                String sceneMode;
                                String whiteBalance;
                                String colorEffect;
                                String isoValue;

                                // Outside pro mode, scene, white balance and effect are forced to
                                // defaults, and ISO comes from the night-scene preference only
                                // when night scene is on.
                                if (!cameraEngine.activity.isProMode()) {
                                    sceneMode = "auto";
                                    whiteBalance = "auto";
                                    colorEffect = "none";
                                    if (PreferenceManager.getDefaultSharedPreferences(cameraEngine.activity).getBoolean("preference_photo_night_scene", false)) {
                                        isoValue = PreferenceManager.getDefaultSharedPreferences(cameraEngine.activity).getString("preference_photo_night_scene_iso_value", "auto");
                                    } else {
                                        isoValue = "auto";
                                    }
                                } else {
                                    sceneMode = preferences.getString("preference_scene", "auto");
                                    whiteBalance = preferences.getString("preference_white_balance", "auto");
                                    colorEffect = preferences.getString("preference_color", "none");
                                    isoValue = preferences.getString("preference_iso", "auto");
                                }

                                // Scene and effect are applied through the FocusController's
                                // CameraPreview, each reading fresh parameters from its camera.
                                CameraPreview sceneEngine = cameraEngine.camera;
                                Parameters sceneParameters = sceneEngine.camera.getParameters();
                                ModeSelection sceneSelection = selectOption(sceneParameters.getSupportedSceneModes(), sceneMode, "auto");
                                if (sceneSelection != null) {
                                    String currentScene = sceneParameters.getSceneMode();
                                    // The scene is written only when the current scene is non-null
                                    // and differs; the effect step below also writes when the
                                    // current effect is null.
                                    if (currentScene != null && !currentScene.equals(sceneSelection.selected)) {
                                        sceneParameters.setSceneMode(sceneSelection.selected);
                                        sceneEngine.camera.setParameters(sceneParameters);
                                    }
                                }

                                if (sceneSelection != null) {
                                    // The full list of supported scenes is kept for later
                                    // selection; it stays unchanged when fewer than two scenes
                                    // exist.
                                    cameraEngine.supportedSceneModes = sceneSelection.options;
                                }

                                // getCapabilities returns null with no camera or on a
                                // RuntimeException, in which case FocusController keeps its
                                // previous values except zoomSupported.
                                CameraCapabilities capabilities = cameraEngine.camera.getCapabilities();
                                if (capabilities != null) {
                                    cameraEngine.zoomSupported = capabilities.zoomSupported;
                                    if (cameraEngine.zoomSupported) {
                                        cameraEngine.maxZoom = capabilities.maxZoom;
                                        cameraEngine.zoomRatios = capabilities.zoomRatios;
                                    }

                                    cameraEngine.supportedFlashModes = capabilities.flashModes;
                                    cameraEngine.focusModes = capabilities.focusModes;
                                    cameraEngine.pictureSizes = capabilities.pictureSizes;
                                    cameraEngine.previewSizes = capabilities.previewSizes;
                                    cameraEngine.exposureAdjustable = capabilities.exposureAdjustable;
                                    cameraEngine.faceDetectionSupported = capabilities.faceDetectionSupported;
                                    cameraEngine.minExposure = capabilities.minExposure;
                                    cameraEngine.maxExposure = capabilities.maxExposure;
                                    cameraEngine.exposureStep = capabilities.exposureStep;
                                    // getCapabilities does not fill these three fields, so the
                                    // copied values are the defaults false and 0.
                                    cameraEngine.smoothZoomSupported = capabilities.smoothZoomSupported;
                                    cameraEngine.videoSnapshotSupported = capabilities.videoSnapshotSupported;
                                    cameraEngine.maxFaceCount = capabilities.maxFaceCount;
                                    cameraEngine.isAeLockSupported = capabilities.autoExposureLockSupported;
                                }

                                CameraPreview effectEngine = cameraEngine.camera;
                                Parameters effectParameters = effectEngine.camera.getParameters();
                                ModeSelection effectSelection = selectOption(effectParameters.getSupportedColorEffects(), colorEffect, "none");
                                if (effectSelection != null) {
                                    String currentEffect = effectParameters.getColorEffect();
                                    if (currentEffect == null || !currentEffect.equals(effectSelection.selected)) {
                                        effectParameters.setColorEffect(effectSelection.selected);
                                        effectEngine.camera.setParameters(effectParameters);
                                    }
                                }

                                if (effectSelection != null) {
                                    cameraEngine.supportedColorEffects = effectSelection.options;
                                }

                                // The white balance list excludes "manual", and "auto" is the
                                // fallback when the requested value is missing.
                                ModeSelection whiteBalanceSelection = cameraEngine.camera.applyWhiteBalance(whiteBalance);
                                if (whiteBalanceSelection != null) {
                                    cameraEngine.supportedWhiteBalanceModes = whiteBalanceSelection.options;
                                }

                                // The selection is null when the camera exposes no ISO key or
                                // offers fewer than two values, and then isoValues is left as it
                                // was.
                                ModeSelection isoSelection = cameraEngine.camera.applyIso(isoValue);
                                if (isoSelection != null) {
                                    cameraEngine.isoValues = isoSelection.options;
                                    isoSelection.selected.equals("auto");
                                }

                                // The focus index and indicator are reset before a mode is chosen,
                                // so a failed choice does not keep the previous camera's state.
                                cameraEngine.focusModeIndex = -1;
                                cameraEngine.focusIndicator.resetFocus();
                                // With one focus mode or none, focusModes is set to null and no
                                // mode is selected.
                                if (cameraEngine.focusModes != null && cameraEngine.focusModes.size() > 1) {
                                    if (cameraEngine.activity.isProMode() && !cameraEngine.renderer.isFrontCamera) {
                                        String focusMode = PreferenceManager.getDefaultSharedPreferences(cameraEngine.activity).getString("preference_focus_mode", "focus_mode_auto");
                                        // In pro mode on a back camera the saved focus mode is
                                        // used. If that mode is unsupported, index 0 of focusModes
                                        // is chosen instead.
                                        if (!cameraEngine.setFocusModeIfSupported(focusMode, true, false)) {
                                            cameraEngine.setFocusModeIndex(0, true, false);
                                        }
                                    } else if (CameraPreviewActivity.isVideoMode()) {
                                        cameraEngine.setFocusModeIfSupported("focus_mode_continuous_video", true, false);
                                    } else {
                                        cameraEngine.setFocusModeIfSupported("focus_mode_continuous_picture", true, false);
                                    }
                                } else {
                                    cameraEngine.focusModes = null;
                                }

                                FocusController.lastSupportedSizes = null;
                                // The preference applies only on cameras that report face detection.
                                if (cameraEngine.faceDetectionSupported) {
                                    cameraEngine.isAutoFocusMode = preferences.getBoolean("preference_face_detection", false);
                                } else {
                                    cameraEngine.isAutoFocusMode = false;
                                }

                                if (cameraEngine.isAutoFocusMode) {
                                    CameraPreview renderEngine = cameraEngine.camera;
                                    FocusController.CameraSizesListener listener = new FocusController.CameraSizesListener();
                                    renderEngine.camera.setFaceDetectionListener(renderEngine.new FaceDetectionAdapter(listener));
                                }

                                cameraEngine.updateFocusMode();
                                // Broadcast after every configured open, so "update_hdr_state"
                                // receivers run once per camera setup.
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_hdr_state"));
                            }
                        } catch (RuntimeException | OutOfMemoryError ignored) {
                        }

                    }

                }
            }
        }
    }

    /**
     * Expects surfaceTexture to be set and openCamera to have succeeded. A failing
     * setPreviewTexture is ignored, and the preview is started anyway.
     */
    public final void startPreview() {
        if (!TextureUtils.isFeatureSupported(AppUtils.getAppPackageName())) {
            if (camera != null) {
                try {
                    camera.setPreviewTexture(surfaceTexture);
                } catch (Exception exception) {
                }

                if (!previewStarted) {
                    notifyPreviewSize();
                }

                try {
                    startCameraPreview();
                    // Both flags are cleared before the loop starts, so PreviewLoop waits for the
                    // first frame instead of exiting or flipping early.
                    frameReady = false;
                    stopped = false;

                    try {
                        // Each call starts a new loop thread. The previous one ends only after
                        // stopPreview sets stopped and wakes it.
                        thread = new Thread(new PreviewLoop());
                        thread.start();
                    } catch (Exception ignored) {
                    }
                } catch (Exception ignored) {
                }

            }
        }
    }

    /**
     * Passes height first and width second: a 1920x1080 preview reports (1080, 1920).
     */
    public final void notifyPreviewSize() {
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(previewHeight, previewWidth);
        }

    }

    /**
     * The picture callbacks call this as well, since the legacy Camera stops its preview after
     * takePicture. If startPreview throws, the method returns early and FocusController.release is
     * skipped.
     */
    public final void startCameraPreview() {
        try {
            if (camera != null) {
                camera.startPreview();
            }
        } catch (Exception exception) {
            CameraApplication.getInstance();
            return;
        }

        try {
            if (activity != null) {
                FocusController engine = activity.cameraEngine;
                if (engine != null) {
                    engine.release();
                }
            }
        } catch (Exception exception) {
        }

    }

    /**
     * Setting stopped and then notifying wakes PreviewLoop so it exits. The nested synchronized
     * block on the same object is reentrant, and the thread reference is dropped without a join.
     */
    public final void stopPreview() {
        synchronized (this) {
            try {
                if (camera != null) {
                    stopped = true;
                    synchronized (this) {
                        notify();
                    }

                    thread = null;
                    camera.stopPreview();
                }
            } catch (RuntimeException e) {
            }
        }

    }

    /**
     * Resets zoom, stops recording when filterVisible is set, and detaches the buffered callback
     * before release so no frames arrive afterwards. Any exception ends the method silently.
     */
    public final void releaseCamera() {
        try {
            synchronized (this) {
                zoomStep = 0;
                zoomLevel = 0.0D;
                if (activity.filterVisible) {
                    activity.stopRecording();
                }

                if (camera != null) {
                    camera.setPreviewCallbackWithBuffer(null);
                    camera.release();
                    camera = null;
                }

                if (orientationListener != null) {
                    orientationListener.disable();
                    orientationListener = null;
                }

                FocusController engine = activity.cameraEngine;
                if (engine != null) {
                    engine.clearFocus();
                }

                previewing = false;
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * The facing is read from glRender before teardown so the same camera is reopened. Stop,
     * release, open and start must run in this order.
     */
    public final void restartCamera() {
        zoomStep = 0;
        zoomLevel = 0.0D;
        boolean isFrontCamera = glRender.isFrontCamera;
        stopPreview();
        releaseCamera();
        openCamera(isFrontCamera);
        startPreview();
    }

    /**
     * Runs when the SurfaceTexture has a new frame. It only requests a render; the texture itself
     * is updated through updateTexture on the GL thread.
     */
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (renderListener != null) {
            renderListener.onRequestRender();
        }

    }

    /**
     * Returns the first id whose facing matches, or 0 when none matches or the query throws.
     */
    private static int findCameraId(int facing) {
        try {
            CameraInfo info = new CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return i;
                }
            }
            return 0;
        } catch (Exception exception) {
            return 0;
        }

    }

    /**
     * Under the lock, copies the frame into the current FrameBuffer, sets frameReady, passes that
     * buffer to glRender, queues the callback array again, and notifies PreviewLoop, which flips
     * bufferIndex so the next frame goes to the other buffer.
     */
    public final void onPreviewFrame(byte[] data, Camera camera) {
        try {
            synchronized (this) {
                try {
                    if (this.frameBuffers[bufferIndex] != null) {
                        FrameBuffer frameBuffer = this.frameBuffers[bufferIndex];
                        if (frameBuffer.data != null) {
                            // If data is longer than the FrameBuffer, arraycopy throws and the
                            // method returns before frameReady is set or the buffer is queued
                            // again.
                            System.arraycopy(data, 0, frameBuffer.data, 0, data.length);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    return;
                }

                frameReady = true;
                if (glRender != null && this.frameBuffers[bufferIndex] != null) {
                    // glRender receives the FrameBuffer's own array, which this class writes into
                    // again once bufferIndex comes back to it two frames later.
                    glRender.enqueue(0, this.frameBuffers[bufferIndex].data, camera);
                }

                if (this.frameBuffer != null) {
                    camera.addCallbackBuffer(this.frameBuffer);
                }

                // Wakes PreviewLoop, which is waiting on this object's monitor for frameReady.
                this.notify();
            }
        } catch (Exception exception) {
        }

    }

    public final void cancelFocus() {
        synchronized (this) {
            if (camera != null) {
                try {
                    camera.cancelAutoFocus();
                } catch (RuntimeException runtimeException) {
                }
            }

        }
    }

    /**
     * The callback, for example an AutoFocusDoneCallback, fires when focusing completes; errors
     * from the camera are ignored.
     */
    public final void autoFocus(AutoFocusCallback callback) {
        synchronized (this) {
            if (camera != null) {
                try {
                    camera.autoFocus(callback);
                } catch (RuntimeException exception) {
                }
            }

        }
    }

    /**
     * Adds zoomDelta to zoomLevel, clamps it to 0..1 and scales it by maxZoom. Example: 0.3 + 0.25
     * = 0.55 with maxZoom 60 gives step 33. Parameters are written even when the step is
     * unchanged, and without zoom support zoomLevel stays as it was.
     */
    public final void adjustZoom(double zoomDelta) {
        synchronized (this) {
            if (camera == null) {
                return;
            }

            try {
                Parameters parameters = camera.getParameters();
                if (!parameters.isZoomSupported()) {
                    return;
                }

                zoomLevel += zoomDelta;
                zoomLevel = Math.max(0.0D, Math.min(zoomLevel, 1.0D));
                double level = zoomLevel;
                int maxZoom = parameters.getMaxZoom();
                int zoom = (int) (level * (double) maxZoom);
                if (Math.abs(zoom - zoomStep) > 0) {
                    zoomStep = zoom;
                    zoomValue = zoomStep;
                    parameters.setZoom(zoomStep);
                }

                camera.setParameters(parameters);
            } catch (RuntimeException runtimeException) {
            }
        }

    }

    /**
     * Sets a raw zoom index without updating zoomLevel or zoomStep, so the next adjustZoom
     * continues from the old level.
     */
    public final void setZoomIndex(int index) {
        synchronized (this) {
            try {
                if (camera == null) {
                    return;
                }

                Parameters parameters = camera.getParameters();
                if (parameters.isZoomSupported()) {
                    parameters.setZoom(index);
                    camera.setParameters(parameters);
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    /**
     * Shows an overlay flash unless in burst mode, skipping animation, or without an activity. The
     * capture then runs 120 ms later through the decor view; without an activity it runs
     * immediately on the calling thread, which can be a burst thread.
     */
    public final void takePhoto() {
        try {
            if (!burstMode && !CameraApplication.skipShutterAnimation && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public final void run() {
                        try {
                            CameraPreviewActivity previewActivity = activity;
                            if (previewActivity.contentView != null) {
                                previewActivity.contentView.setVisibility(View.VISIBLE);
                                // Applies a fixed ARGB background color to the overlay.
                                previewActivity.contentView.setBackgroundColor(-2130706433);
                                RelativeLayout.LayoutParams previewParams = (RelativeLayout.LayoutParams) previewActivity.previewContainer.getLayoutParams();
                                RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) previewActivity.contentView.getLayoutParams();
                                // Copies the preview container's margins and size so the overlay
                                // covers only the preview area.
                                contentParams.topMargin = previewParams.topMargin;
                                contentParams.bottomMargin = previewParams.bottomMargin;
                                contentParams.width = previewParams.width;
                                contentParams.height = previewParams.height;
                                previewActivity.contentView.setLayoutParams(contentParams);
                            }

                            // An animation still running from an earlier shot is cancelled before
                            // it is replaced.
                            if (previewActivity.bottomAnimator != null) {
                                previewActivity.bottomAnimator.cancel();
                                previewActivity.bottomAnimator = null;
                            }

                            previewActivity.bottomAnimator = new AnimatorSet();
                            // Alpha goes 0 → 0.5 → 1 → 0.5 → 0 over 100 ms, and
                            // OverlayFadeListener is attached after start.
                            ObjectAnimator objPropertyAnimatorAnimator = ObjectAnimator.ofFloat(
                                    previewActivity.contentView, "alpha", 0f, 0.5f, 1f, 0.5f, 0f);
                            previewActivity.bottomAnimator.setDuration(100);
                            previewActivity.bottomAnimator.play(objPropertyAnimatorAnimator);
                            previewActivity.bottomAnimator.start();
                            previewActivity.bottomAnimator.addListener(new OverlayFadeListener(previewActivity));
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            if (activity != null) {
                activity.getWindow().getDecorView().postDelayed(new Runnable() {
                    public final void run() {
                        takePictureInternal();
                    }
                }, 120L);
            } else {
                takePictureInternal();
            }

        } catch (Exception ignored) {
        }

    }

    /**
     * Reads the shutter-sound preference, applies it on API 17 and above, then takes a JPEG. The
     * outcome depends on the activity's modes and burstMode. activity must be non-null here.
     */
    private void takePictureInternal() {
        boolean enableShutterSound = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).
                getBoolean("preference_shutter_sound", false);
        ShutterCallback shutterCallback = null;
        if (enableShutterSound) {
            shutterCallback = new ShutterCallback() {
                public final void onShutter() {
                }
            };
        }

        if (Build.VERSION.SDK_INT >= 17) {
            try {
                if (camera != null) {
                    camera.enableShutterSound(enableShutterSound);
                }
            } catch (Exception exception) {
            }
        }

        PictureCallback pictureCallback = new PictureCallback() {
            public final void onPictureTaken(final byte[] data, final Camera camera) {
                // The preview is restarted first, because takePicture leaves it stopped.
                startCameraPreview();

                // Burst and delivery work runs on a new thread, off the camera callback thread.
                new Thread(new Runnable() {
                    public final void run() {
                        if (burstMode) {
                            burstImages.add(data);
                            List indexes;
                            int i;
                            // When the burst is complete, images are reordered so the first shot
                            // sits in the middle. With an odd count of 5, [A,B,C,D,E] becomes
                            // [B,C,A,D,E], with half = 2.
                            if (burstImages.size() >= burstCount) {
                                if (burstImages.size() > burstCount) {
                                    new StringBuilder("pending_burst_images size ").append(burstImages.size())
                                            .append(" is greater than n_burst ").append(burstCount);
                                }

                                indexes = burstIndexes;
                                if (burstIndexes != null && burstIndexes.size() > 0) {
                                    // Exposure is restored to burstIndexes[0] before the images
                                    // are delivered.
                                    setExposureCompensation(burstIndexes
                                            .get(0));
                                }

                                indexes = new ArrayList();
                                i = 0;
                                int half = burstImages.size() / 2;

                                while (i < half) {
                                    indexes.add(burstImages.get(i + 1));
                                    ++i;
                                }

                                if (burstImages.size() > 0) {
                                    indexes.add(burstImages.get(0));
                                }

                                for (i = 0; i < half; ++i) {
                                    indexes.add(burstImages.get(half + 1 + i));
                                }

                                burstCallback.onBurstCaptured(indexes);
                                burstImages.clear();
                            } else {
                                // Sets exposure for the next shot from the number already
                                // collected: after one image, burstIndexes[1] is used. takePhoto
                                // then skips the overlay because burstMode is set.
                                setExposureCompensation(burstIndexes
                                        .get(burstImages.size()));
                                takePhoto();
                            }
                        } else if (frameCallback != null && data != null) {
                            // For a single shot, the JPEG goes to frameCallback, provided both it
                            // and data are non-null.
                            frameCallback.onPictureTaken(data);
                        }

                    }
                }).start();
            }
        };

        try {
            if (this.camera == null) {
                return;
            }

            // activity must be non-null here. While recording, tilt shift, pro mode, collage or
            // food mode is active, the JPEG is discarded: the JPEG path does not redraw tilt shift.
            // The callback then only signals onCaptureRequested, which saves the rendered frame,
            // and restarts the preview.
            if (!activity.recording && !activity.isTiltShiftOn() && !activity.isTiltLineShift() && !activity.isProMode() &&
                    !activity.collageActive && !activity.isFoodOn()) {
                camera.takePicture(shutterCallback, null, pictureCallback);
            } else {
                camera.takePicture(shutterCallback, null, new PictureCallback() {
                    public final void onPictureTaken(final byte[] data, Camera camera) {
                        new Thread(new Runnable() {
                            public final void run() {
                                if (frameCallback != null) {
                                    frameCallback.onCaptureRequested();
                                    glRootView.requestRender();
                                    startCameraPreview();
                                }

                            }
                        }).start();
                    }
                });
            }
        } catch (RuntimeException ignored) {
        }

    }

    /**
     * Takes a picture with the same shutter-sound handling but no overlay or delay. The JPEG is
     * discarded and the callback only restarts the preview.
     */
    public final void takePictureSimple() {
        boolean enableShutterSound = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).
                getBoolean("preference_shutter_sound", false);
        ShutterCallback shutterCallback = null;
        if (enableShutterSound) {
            shutterCallback = new ShutterCallback() {
                public final void onShutter() {
                }
            };
        }

        if (Build.VERSION.SDK_INT >= 17 && this.camera != null) {
            this.camera.enableShutterSound(enableShutterSound);
        }

        PictureCallback pictureCallback = new PictureCallback() {
            public final void onPictureTaken(byte[] data, Camera camera) {
                startCameraPreview();
            }
        };

        try {
            if (this.camera != null) {
                this.camera.takePicture(shutterCallback, null, pictureCallback);
            }

            return;
        } catch (RuntimeException runtimeException) {
            return;
        }

    }

    /**
     * Among sizes within 0.05 of aspectRatio, picks the one whose height is closest to the
     * screen's short side. Example: with a 1080-wide screen at 16:9, 1920x1080 (difference 0)
     * beats 1280x720 (difference 360). If nothing is within tolerance, the size with the nearest
     * ratio is used. Needs a non-null activity.
     */
    private Size chooseBestPreviewSize(List<Size> sizes, double aspectRatio) {
        if (sizes == null) {
            return null;
        } else {
            Size bestSize = null;
            double tolerance = Double.MAX_VALUE;
            Point point = new Point();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getSize(point);
            int targetWidth = Math.min(point.y, point.x);
            // A non-positive short side falls back to point.y.
            if (targetWidth <= 0) {
                targetWidth = point.y;
            }

            Iterator<Size> iterator = sizes.iterator();

            while (iterator.hasNext()) {
                Size size = iterator.next();
                double ratio = (double) size.width / (double) size.height;
                if (!(Math.abs(ratio - aspectRatio) > 0.05D) && Math.abs(size.height - targetWidth) < tolerance) {
                    tolerance = Math.abs(size.height - targetWidth);
                    bestSize = size;
                }
            }

            if (bestSize == null) {
                bestSize = chooseClosestSize(sizes, aspectRatio);
            }

            return bestSize;
        }
    }

    /**
     * Returns the size whose width/height ratio is nearest to aspectRatio. Ties keep the earlier
     * size, and an empty list returns null.
     */
    private static Size chooseClosestSize(List<Size> sizes, double aspectRatio) {
        Size bestSize = null;
        double tolerance = Double.MAX_VALUE;
        Iterator<Size> iterator = sizes.iterator();

        while (iterator.hasNext()) {
            Size size = iterator.next();
            double difference = (double) size.width / (double) size.height - aspectRatio;
            if (Math.abs(difference) < tolerance) {
                tolerance = Math.abs(difference);
                bestSize = size;
            }
        }

        return bestSize;
    }

    /**
     * Keeps sizes within 0.05 of aspectRatio (strictly less, unlike hasSizeWithRatio), then lets
     * chooseOptimalSize pick one. If none match, the first reported size is used, so sizes must
     * not be empty.
     */
    public static PreviewSize choosePictureSize(List<Size> sizes, double aspectRatio) {

        List<Size> goodSizes = new ArrayList<>();
        Iterator<Size> iterator = sizes.iterator();

        while (iterator.hasNext()) {
            Size size = iterator.next();
            double ratio = size.width;
            double height = size.height;
            ratio /= height;
            if (Math.abs(ratio - aspectRatio) < 0.05D) {
                goodSizes.add(size);
            }
        }

        Size bestSize = chooseOptimalSize(goodSizes);
        if (bestSize != null) {
            return new PreviewSize(bestSize.width, bestSize.height);
        }

        return new PreviewSize((sizes.get(0)).width,
                (sizes.get(0)).height);

    }


    /**
     * Takes the tallest height and the height closest to the screen's short side without going
     * below it, then targets their midpoint. Example: short side 1080 and heights {3000, 2250,
     * 1080, 720} give midpoint (3000 + 1080) / 2 = 2040. Candidates at or above both 2040 and 1080
     * are 3000 and 2250, and 2250 wins as closest.
     */
    public static Size chooseOptimalSize(List<Size> sizes) {
        if (sizes.size() == 0) {
            return null;
        } else {
            int topHeight = ScreenUtils.getShortSide();
            // Size with the largest height
            Size topSize = sizes.get(0);
            for (int i = 1; i < sizes.size(); ++i) {
                if ((sizes.get(i)).height > topSize.height) {
                    topSize = sizes.get(i);
                }
            }

            // Size closest to the screen's short side without falling below it
            int shortSide = ScreenUtils.getShortSide();
            // Starts from the first size even if it is below the short side; a later size replaces
            // it only when it is closer and at least the short side.
            Size bestSize = sizes.get(0);
            for (int i = 1; i < sizes.size(); ++i) {
                if (Math.abs((sizes.get(i)).height - shortSide) < Math.abs(bestSize.height - shortSide) &&
                        (sizes.get(i)).height >= shortSide) {
                    bestSize = sizes.get(i);
                }
            }

            int height1 = (topSize.height + bestSize.height) / 2;
            List<Size> goodSizes = new ArrayList<>();

            for (int height = 0; height < sizes.size(); ++height) {
                Size size = sizes.get(height);
                if (size.height >= height1 && size.height >= topHeight) {
                    goodSizes.add(sizes.get(height));
                }
            }

            // With fewer than two candidates, even one found candidate is set aside. The search
            // turns to heights between the short side and the midpoint. Example: heights {3000,
            // 1080} give midpoint 2040 and candidates {3000}, so 1080 is returned.
            if (goodSizes.size() <= 1) {
                List<Size> closeSizes = new ArrayList<>();

                Size bestCloseSize;
                for (int height = 0; height < sizes.size(); ++height) {
                    bestCloseSize = sizes.get(height);
                    if (bestCloseSize.height <= height1 && bestCloseSize.height >= topHeight) {
                        closeSizes.add(sizes.get(height));
                    }
                }

                if (closeSizes.size() > 0) {
                    bestCloseSize = closeSizes.get(0);

                    for (int height = 1; height < closeSizes.size(); ++height) {
                        if (Math.abs((closeSizes.get(height)).height - height1) <
                                Math.abs(bestCloseSize.height - height1)) {
                            bestCloseSize = closeSizes.get(height);
                        }
                    }

                    return bestCloseSize;
                } else {
                    return bestSize;
                }
            } else {
                Size bestGoodSize = goodSizes.get(0);

                for (int height = 1; height < goodSizes.size(); ++height) {
                    if (Math.abs((goodSizes.get(height)).height - height1) <
                            Math.abs(bestGoodSize.height - height1)) {
                        bestGoodSize = goodSizes.get(height);
                    }
                }

                // On one specific device model, matched by Build.MODEL and Build.MANUFACTURER, a
                // 3840x2160 choice is replaced by the first candidate whose height is not 2160 and
                // width not 3840, if there is one.
                if (Build.MODEL.equals("MI MAX") && Build.MANUFACTURER.equals("Xiaomi") &&
                        bestGoodSize.height == 2160 && bestGoodSize.width == 3840) {
                    for (int height = 0; height < goodSizes.size(); ++height) {
                        Size size = goodSizes.get(height);
                        if (size.height != 2160 && size.width != 3840) {
                            return size;
                        }
                    }
                }

                return bestGoodSize;
            }
        }
    }

    /**
     * True when any size has a ratio within 0.05 of aspectRatio, boundary included; a null list
     * gives false.
     */
    private static boolean hasSizeWithRatio(List<Size> sizes, double aspectRatio) {
        if (sizes == null) {
            return false;
        } else {
            for (int i = 0; i < sizes.size(); ++i) {
                Size size = sizes.get(i);
                double ratio = size.width;
                double height = size.height;
                ratio /= height;
                if (!(Math.abs(ratio - aspectRatio) > 0.05D)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Maps app flash names to camera values. "flash_frontscreen_on" and unknown names set "off",
     * so the hardware flash stays off. A RuntimeException, including a null name, shows the error
     * toast.
     */
    public final void setFlashMode(String flashMode) {
        synchronized (this) {
            try {
                if (camera != null) {
                    Parameters parameters = camera.getParameters();
                    String flashType;
                    switch (flashMode) {
                        case "flash_off":
                            flashType = "off";
                            break;
                        case "flash_auto":
                            flashType = "auto";
                            break;
                        case "flash_on":
                            flashType = "on";
                            break;
                        case "flash_torch":
                            flashType = "torch";
                            break;
                        case "flash_red_eye":
                            flashType = "red-eye";
                            break;
                        case "flash_frontscreen_on":
                            flashType = "off";
                            break;
                        default:
                            flashType = "off";
                            break;
                    }

                    parameters.setFlashMode(flashType);
                    camera.setParameters(parameters);
                }


            } catch (RuntimeException ex) {
                if (activity != null) {
                    try {
                        ToastUtil.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    } catch (Exception exception) {
                    }
                }
            }


        }
    }

    /**
     * Returns true only when a new value was written. If the value already matches, or there is no
     * camera, or an error occurs, it returns false.
     */
    public final boolean setExposureCompensation(int comp) {
        try {
            if (camera == null) {
                return false;
            }

            Parameters parameters = camera.getParameters();
            if (comp == parameters.getExposureCompensation()) {
                return false;
            }

            parameters.setExposureCompensation(comp);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException ex) {
            return false;
        }
    }

    public final int getExposureCompensation() {
        try {
            if (camera == null) {
                return 0;
            }

            return camera.getParameters().getExposureCompensation();
        } catch (Exception exception) {
            return 0;
        }

    }

    /**
     * Reads the camera's limits into a CameraCapabilities object, with flash and focus modes
     * renamed to the app's names. Returns null when there is no camera or on a RuntimeException.
     */
    public final CameraCapabilities getCapabilities() {
        try {
            if (camera == null) {
                return null;
            }
            Parameters parameters = camera.getParameters();
            CameraCapabilities capabilities = new CameraCapabilities();
            capabilities.zoomSupported = parameters.isZoomSupported();
            if (capabilities.zoomSupported) {
                capabilities.maxZoom = parameters.getMaxZoom();

                try {
                    capabilities.zoomRatios = parameters.getZoomRatios();
                } catch (NumberFormatException numberFormatException) {
                    // Zoom ratios that fail to parse turn zoom off entirely.
                    capabilities.zoomSupported = false;
                    capabilities.maxZoom = 0;
                    capabilities.zoomRatios = null;
                }
            }

            capabilities.faceDetectionSupported = parameters.getMaxNumDetectedFaces() > 0;
            capabilities.minExposure = parameters.getMinExposureCompensation();
            capabilities.maxExposure = parameters.getMaxExposureCompensation();
            capabilities.exposureStep = getExposureStep();
            // Exposure counts as adjustable only when min and max are both nonzero and differ:
            // -12..12 qualifies, 0..0 does not.
            capabilities
                    .exposureAdjustable = capabilities.minExposure != 0 && capabilities.maxExposure != 0 &&
                    capabilities.minExposure != capabilities.maxExposure;
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            List<String> supportedFlashModes = parameters.getSupportedFlashModes();
            List<String> flashModes = new ArrayList<>();
            if (supportedFlashModes != null) {
                if (supportedFlashModes.contains("off")) {
                    flashModes.add("flash_off");
                }

                if (supportedFlashModes.contains("auto")) {
                    flashModes.add("flash_auto");
                }

                if (supportedFlashModes.contains("on")) {
                    flashModes.add("flash_on");
                }

                if (supportedFlashModes.contains("torch")) {
                    flashModes.add("flash_torch");
                }

                if (supportedFlashModes.contains("red-eye")) {
                    flashModes.add("flash_red_eye");
                }
            }

            // With one flash mode or none, a front camera gets "flash_off" plus
            // "flash_frontscreen_on" and a back camera gets an empty list. Example: a camera
            // reporting only "off" ends up with a size-1 list. This branch reads glRender, so
            // glRender must be set.
            if (flashModes.size() <= 1) {
                if (glRender.isFrontCamera) {
                    flashModes.clear();
                    flashModes.add("flash_off");
                    flashModes.add("flash_frontscreen_on");
                } else {
                    flashModes.clear();
                }
            }

            capabilities.flashModes = flashModes;
            List<String> focusModes = new ArrayList<>();
            if (supportedFocusModes != null) {
                if (supportedFocusModes.contains("auto")) {
                    focusModes.add("focus_mode_auto");
                }

                if (supportedFocusModes.contains("infinity")) {
                    focusModes.add("focus_mode_infinity");
                }

                if (supportedFocusModes.contains("macro")) {
                    focusModes.add("focus_mode_macro");
                }

                // Camera mode "auto" produces both "focus_mode_auto" and "focus_mode_locked";
                // setFocusMode maps both back to "auto".
                if (supportedFocusModes.contains("auto")) {
                    focusModes.add("focus_mode_locked");
                }

                if (supportedFocusModes.contains("fixed")) {
                    focusModes.add("focus_mode_fixed");
                }

                if (supportedFocusModes.contains("edof")) {
                    focusModes.add("focus_mode_edof");
                }

                if (supportedFocusModes.contains("continuous-picture")) {
                    focusModes.add("focus_mode_continuous_picture");
                }

                if (supportedFocusModes.contains("continuous-video")) {
                    focusModes.add("focus_mode_continuous_video");
                }
            }

            capabilities.focusModes = focusModes;
            capabilities.maxFocusAreas = parameters.getMaxNumFocusAreas();
            capabilities.autoExposureLockSupported = parameters.isAutoExposureLockSupported();
            capabilities.pictureSizes = parameters.getSupportedPictureSizes();
            capabilities.previewSizes = parameters.getSupportedPreviewSizes();
            return capabilities;
        } catch (RuntimeException runtimeException) {
        }

        return null;
    }

    /**
     * Defaults to 1/3 when reading the step throws. camera must be non-null, because the first
     * getParameters call is outside the try.
     */
    public final float getExposureStep() {
        Parameters parameters = camera.getParameters();
        float exposureStep = 0.33333334F;

        try {
            exposureStep = parameters.getExposureCompensationStep();
        } catch (Exception e) {
        }
        return exposureStep;
    }

    /**
     * Focus areas apply only when the camera supports them and is in auto, macro or a continuous
     * mode; metering areas are set too when supported. Returns true only when focus areas were
     * applied, so the metering-only path returns false even when it succeeds. camera must be
     * non-null.
     */
    public final boolean setFocusAreas(List<Area> focusAreas) {
        List<Camera.Area> focusAreasList = new ArrayList<>();
        for (Camera.Area area : focusAreas) {
            focusAreasList.add(new Camera.Area(area.rect, area.weight));
        }

        Parameters parameters = camera.getParameters();
        String focusMode = parameters.getFocusMode();
        if (parameters.getMaxNumFocusAreas() != 0 && focusMode != null &&
                (focusMode.equals(Parameters.FOCUS_MODE_AUTO) ||
                        focusMode.equals(Parameters.FOCUS_MODE_MACRO) ||
                        focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                        focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
            parameters.setFocusAreas(focusAreasList);
            if (parameters.getMaxNumMeteringAreas() != 0) {
                parameters.setMeteringAreas(focusAreasList);
            }

            try {
                camera.setParameters(parameters);
                return true;
            } catch (Exception exception) {
                return false;
            }
        } else {
            if (parameters.getMaxNumMeteringAreas() != 0) {
                parameters.setMeteringAreas(focusAreasList);

                try {
                    camera.setParameters(parameters);
                } catch (Exception exception) {
                    return false;
                }
            }

            return false;
        }
    }

    /**
     * Passing null lets the camera driver choose its own areas again. Parameters are written only
     * when at least one kind of area is supported.
     */
    public final void clearFocusAreas() {
        try {
            if (camera == null) {
                return;
            }

            Parameters parameters = camera.getParameters();
            boolean clean = false;
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(null);
                clean = true;
            }

            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(null);
                clean = true;
            }

            if (clean) {
                camera.setParameters(parameters);
            }

        } catch (Exception exception) {
        }

    }

    /**
     * The inverse of getFocusModeName, except that "focus_mode_locked" also becomes "auto". An
     * unknown name leaves the mode unchanged but still writes parameters.
     */
    public final void setFocusMode(String focusMode) {
        try {
            synchronized (this) {
                if (camera != null) {
                    Parameters parameters = camera.getParameters();
                    switch (focusMode) {
                        case "focus_mode_auto":
                        case "focus_mode_locked":
                            parameters.setFocusMode("auto");
                            break;
                        case "focus_mode_infinity":
                            parameters.setFocusMode("infinity");
                            break;
                        case "focus_mode_macro":
                            parameters.setFocusMode("macro");
                            break;
                        case "focus_mode_fixed":
                            parameters.setFocusMode("fixed");
                            break;
                        case "focus_mode_edof":
                            parameters.setFocusMode("edof");
                            break;
                        case "focus_mode_continuous_picture":
                            parameters.setFocusMode("continuous-picture");
                            break;
                        case "focus_mode_continuous_video":
                            parameters.setFocusMode("continuous-video");
                            break;
                        default:
                            break;
                    }

                    camera.setParameters(parameters);
                }

            }
        } catch (Exception exception) {
        }

    }

    /**
     * Needs API 16. A non-null listener forwards focus-move start and stop; a null listener
     * removes the callback.
     */
    public final void setAutoFocusMoveListener(final AutoFocusMoveListener listener) {
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                if (listener != null) {
                    if (camera != null) {
                        camera.setAutoFocusMoveCallback(new AutoFocusMoveCallback() {
                            public final void onAutoFocusMoving(boolean start, Camera camera) {
                                listener.onAutoFocusMove(start);
                            }
                        });
                        return;
                    }
                } else if (camera != null) {
                    camera.setAutoFocusMoveCallback(null);
                }
            } catch (RuntimeException ignored) {
            }

        }
    }

    /**
     * True for modes where autoFocus must be called explicitly: auto and macro.
     */
    public final boolean isAutoFocusMode() {
        try {
            if (camera == null) {
                return false;
            }

            Parameters parameters = camera.getParameters();
            String focusMode = parameters.getFocusMode();
            if (focusMode != null) {
                return focusMode.equals(Parameters.FOCUS_MODE_AUTO) || focusMode.equals(Parameters.FOCUS_MODE_MACRO);
            }
        } catch (Exception exception) {
        }

        return false;
    }

    public final boolean isContinuousFocus() {
        try {
            if (camera == null) {
                return false;
            }

            Parameters parameters = camera.getParameters();
            String focusMode = parameters.getFocusMode();
            if (focusMode != null) {
                return focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                        focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        } catch (Exception exception) {
        }

        return false;
    }

    /**
     * Returns the app name for the current mode. Unmapped modes give an empty string, while no
     * camera or an error gives a single space. Camera "auto" always reports "focus_mode_auto",
     * never locked.
     */
    public final String getFocusModeName() {
        try {
            if (camera != null) {
                Parameters parameters = camera.getParameters();
                String focusMode = parameters.getFocusMode();
                String val = "";
                if (focusMode != null) {
                    if (focusMode.equals("auto")) {
                        val = "focus_mode_auto";
                    } else if (focusMode.equals("infinity")) {
                        val = "focus_mode_infinity";
                    } else if (focusMode.equals("macro")) {
                        val = "focus_mode_macro";
                    } else if (focusMode.equals("fixed")) {
                        val = "focus_mode_fixed";
                    } else if (focusMode.equals("edof")) {
                        val = "focus_mode_edof";
                    } else if (focusMode.equals("continuous-picture")) {
                        val = "focus_mode_continuous_picture";
                    } else if (focusMode.equals("continuous-video")) {
                        val = "focus_mode_continuous_video";
                    }
                }
                return val;
            }
            return " ";
        } catch (RuntimeException e) {
            return " ";
        }
    }

    /**
     * Parameters.setRotation sets the rotation recorded for captured pictures, not the on-screen
     * preview. Exceptions are not caught here.
     */
    public final void setPreviewRotation(int rotation) {
        synchronized (this) {
            if (camera == null) {
                return;
            }
            Parameters parameters = camera.getParameters();
            parameters.setRotation(rotation);
            camera.setParameters(parameters);
        }
    }

    /**
     * Mirrors 90 and 270 and keeps 180: rotation 90 returns 270; 0 and any other value return 0.
     */
    public final int getRotationDegrees() {
        int degrees;
        switch (rotation) {
            case 90:
                degrees = 270;
                break;
            case 180:
                degrees = 180;
                break;
            case 270:
                degrees = 90;
                break;
            default:
                degrees = 0;
        }

        return degrees;
    }

    /**
     * Returns null when fewer than two options exist. Otherwise it prefers newMode, then fallback,
     * then the first option. Example: [auto, daylight] with "cloudy" requested selects "auto".
     */
    private static CameraPreview.ModeSelection selectOption(List<String> options, String newMode, String fallback) {
        if (options != null && options.size() > 1) {
            String resolvedMode;
            if (options.contains(newMode)) {
                resolvedMode = newMode;
            } else if (options.contains(fallback)) {
                resolvedMode = fallback;
            } else {
                resolvedMode = options.get(0);
            }

            return new ModeSelection(options, resolvedMode);

        }

        return null;
    }

    private ModeSelection applyWhiteBalance(String newWhiteBalance) {
        Parameters parameters = camera.getParameters();
        List<String> supportedWhiteBalances = parameters.getSupportedWhiteBalance();
        if (supportedWhiteBalances != null) {
            // Every "manual" entry is removed before selection, so it can never be chosen here.
            while (supportedWhiteBalances.contains("manual")) {
                supportedWhiteBalances.remove("manual");
            }
        }

        ModeSelection selection = selectOption(supportedWhiteBalances, newWhiteBalance, "auto");
        if (selection != null && !parameters.getWhiteBalance().equals(selection.selected)) {
            parameters.setWhiteBalance(selection.selected);
            camera.setParameters(parameters);
        }

        return selection;
    }

    /**
     * Tries four vendor keys in turn for a comma-separated ISO list and removes repeats while
     * keeping order, so "auto,100,100,200" becomes [auto, 100, 200]. It then finds the key used
     * for setting ISO. Without a key it returns null; without a list it uses a built-in list. The
     * value is written whenever a selection exists.
     */
    private ModeSelection applyIso(String newIso) {
        try {
            if (camera == null) {
                return null;
            }

            Parameters parameters = camera.getParameters();
            String isoValues = parameters.get("iso-values");
            if (isoValues == null) {
                isoValues = parameters.get("iso-mode-values");
                if (isoValues == null) {
                    isoValues = parameters.get("iso-speed-values");
                    if (isoValues == null) {
                        isoValues = parameters.get("nv-picture-iso-values");
                    }
                }
            }

            List<String> supportedValues;
            if (isoValues != null && isoValues.length() > 0) {
                String[] vals = isoValues.split(",");
                if (vals.length > 0) {
                    Set<String> uniqueValues = new HashSet<>();
                    supportedValues = new ArrayList<>();
                    for (String val : vals) {
                        if (!uniqueValues.contains(val)) {
                            supportedValues.add(val);
                            uniqueValues.add(val);
                        }
                    }
                } else {
                    supportedValues = null;
                }
            } else {
                supportedValues = null;
            }

            isoKey = "iso";
            if (parameters.get(isoKey) == null) {
                isoKey = "iso-speed";
                if (parameters.get(isoKey) == null) {
                    isoKey = "nv-picture-iso";
                    if (parameters.get(isoKey) == null) {
                        // When none of the three keys is present, a Build.MODEL check decides
                        // between giving up and using "iso".
                        if (!Build.MODEL.contains("Z00")) {
                            isoKey = null;
                        } else {
                            isoKey = "iso";
                        }
                    }
                }
            }

            if (isoKey == null) {
                return null;
            }

            if (supportedValues == null) {
                supportedValues = new ArrayList<>();
                supportedValues.add("auto");
                supportedValues.add("50");
                supportedValues.add("100");
                supportedValues.add("200");
                supportedValues.add("400");
                supportedValues.add("800");
                supportedValues.add("1600");
            }

            ModeSelection selection = selectOption(supportedValues, newIso, "auto");
            if (selection != null) {
                parameters.set(isoKey, selection.selected);
                camera.setParameters(parameters);
            }
            return selection;
        } catch (Exception exception) {
        }

        return null;
    }

    /**
     * Returns false on any RuntimeException; a null camera causes a NullPointerException and
     * therefore also returns false.
     */
    public final boolean startFaceDetection() {
        try {
            camera.startFaceDetection();
            return true;
        } catch (RuntimeException runtimeException) {
            return false;
        }
    }

    // Swaps the active frame buffer each time a new preview frame has arrived, until stopped
    final class PreviewLoop implements Runnable {
        /**
         * Waits on the preview's monitor until a frame arrives or stopped is set. Each frame flips
         * bufferIndex, for example 0 to 1, so onPreviewFrame's next copy goes to the other buffer.
         * An interrupted wait simply continues the loop.
         */
        public final void run() {

            do {
                synchronized (CameraPreview.this) {
                    try {
                        while (!frameReady && !stopped) {
                            CameraPreview.this.wait();
                        }
                    } catch (InterruptedException ignored) {
                    }

                    if (frameReady) {
                        bufferIndex = 1 - bufferIndex;
                        frameReady = false;
                    }
                }
            } while (!stopped);
        }
    }

    /**
     * Immutable width and height pair used for picture sizes. The hash of 4000x3000 is 4000 × 31 +
     * 3000 = 127000.
     */
    public static final class PreviewSize {
        public final int width;
        public final int height;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final boolean equals(Object other) {
            if (!(other instanceof PreviewSize)) {
                return false;
            }

            PreviewSize size = (PreviewSize) other;
            return this.width == size.width && this.height == size.height;
        }

        public final int hashCode() {
            return this.width * 31 + this.height;
        }
    }

    public interface AutoFocusMoveListener {
        /**
         * start is true when the camera begins moving focus and false when it stops.
         */
        void onAutoFocusMove(boolean start);
    }


    /**
     * Score and rectangle copied from Camera.Face; the rectangle uses the camera's -1000 to 1000
     * coordinate space.
     */
    public static final class FaceInfo {
        public final int score;
        public final Rect bounds;

        FaceInfo(int score, Rect bounds) {
            this.score = score;
            this.bounds = bounds;
        }
    }

    public interface FaceListener {
        void onFacesDetected(FaceInfo[] faceInfo);
    }

    /**
     * Converts Camera.Face values into FaceInfo for a FaceListener. Any exception, such as from a
     * null face array, is swallowed.
     */
    final class FaceDetectionAdapter implements FaceDetectionListener {
        final FaceListener listener;

        FaceDetectionAdapter(FaceListener facelistener) {
            this.listener = facelistener;
        }

        public final void onFaceDetection(Camera.Face[] faces, Camera camera) {
            try {
                FaceInfo[] faceInfoArray = new FaceInfo[faces.length];

                for (int i = 0; i < faces.length; ++i) {
                    faceInfoArray[i] = new FaceInfo(faces[i].score, faces[i].rect);
                }

                if (listener != null) {
                    listener.onFacesDetected(faceInfoArray);
                }
            } catch (Exception exception) {
            }

        }
    }

    /**
     * Pairs the full list of supported options with the one selectOption resolved.
     */
    public static final class ModeSelection {
        public final List<String> options;
        public final String selected;

        ModeSelection(List<String> modes, String selectedMode) {
            this.options = modes;
            this.selected = selectedMode;
        }
    }

    /**
     * Filled by getCapabilities, with flash and focus modes stored under the app's names, for
     * example "flash_on" and "focus_mode_macro".
     */
    public static final class CameraCapabilities {
        public boolean zoomSupported;
        public int maxZoom;
        public List<Integer> zoomRatios;
        public int minExposure;
        public int maxExposure;
        public float exposureStep;
        public boolean exposureAdjustable;
        public List<String> flashModes;
        public List<String> focusModes;
        public int maxFocusAreas;
        public List<Size> pictureSizes;
        public List<Size> previewSizes;
        public boolean smoothZoomSupported;
        public int videoSnapshotSupported;
        public int maxFaceCount;
        public boolean faceDetectionSupported;
        public boolean autoExposureLockSupported;
    }
}
