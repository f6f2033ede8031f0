/*
 * Runs the camera preview and photo pipeline on a GLSurfaceView. Each frame it runs queued
 * commands, updates the camera's SurfaceTexture and draws it through the filter groups. A face
 * effect then renders into an offscreen framebuffer, and baseFilter copies that framebuffer's
 * texture to the screen. Optional filter stages are switched by keeping groupKeys in step with
 * userFilterGroup, so a tag's index is its filter's index. Other threads reach the GL thread
 * through renderQueue and postQueue, drained before and after drawing with pooled RenderCommand
 * objects. Captured bytes, HDR bursts and frame read-backs go through mirroring, stickers, date
 * stamps and watermarks before being saved, added to the gallery and shown as a thumbnail.
 */
package com.velsarex.camera.main.glessential;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.renderscript.RSRuntimeException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.base.common.media.AppHelper;
import com.base.common.media.MediaStoreUtils;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SizeUtils;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import com.velsarex.camera.R;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import com.velsarex.camera.main.effect.PreviewProcessor;
import com.velsarex.camera.main.e.util.ObjectPool;
import com.velsarex.camera.main.effect.processor.DefaultPreviewProcessor;
import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.effect.render.program.base.EffectProgram;
import com.velsarex.camera.main.effect.render.filter.face.NoneFilter;
import com.velsarex.camera.main.effect.render.program.texture.TextureHelper;
import com.velsarex.camera.main.vision.OrientationTracker;
import com.velsarex.camera.main.filter.base.BaseProgramFilter;
import com.velsarex.camera.main.filter.base.FilterGroup;
import com.velsarex.camera.main.filter.base.FrameBuffer;
import com.velsarex.camera.main.filter.base.GLFilter;
import com.velsarex.camera.main.filter.base.ProgramFilter;
import com.velsarex.camera.main.filter.base.QuadFilter;
import com.velsarex.camera.main.filter.base.TransformFilter;
import com.velsarex.camera.main.filter.beautify.BeautifyA1Filter;
import com.velsarex.camera.main.filter.beautify.BeautifyA2Filter;
import com.velsarex.camera.main.filter.beautify.BeautifyA3Filter;
import com.velsarex.camera.main.filter.beautify.BeautifyA4Filter;
import com.velsarex.camera.main.filter.beautify.BeautifyA5Filter;
import com.velsarex.camera.main.filter.beautify.ToneFilter;
import com.velsarex.camera.main.filter.custom.CustomFilter;
import com.velsarex.camera.main.filter.effect.adjust.VignetteFilter;
import com.velsarex.camera.main.filter.helper.FilterFactory;
import com.velsarex.camera.main.filter.helper.FilterHelper;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.filter.tiltshift.LineTiltShiftFilter;
import com.velsarex.camera.main.filter.tiltshift.TiltShiftFilter;
import com.velsarex.camera.main.filter.whitebalance.WhiteBalanceFilter;
import com.velsarex.camera.main.hdr.HDRProcessor;
import com.velsarex.camera.main.hdr.HDRProcessorException;
import com.velsarex.camera.main.preview.CameraPreview;
import com.velsarex.camera.main.preview.SaveCallback;
import com.velsarex.camera.main.record.FilterController;
import com.velsarex.camera.main.record.FrameSource;
import com.velsarex.camera.main.record.MediaEncoder;
import com.velsarex.camera.main.record.RenderFrame;
import com.velsarex.camera.main.sticker.Sticker;
import com.velsarex.camera.main.sticker.StickerView;
import com.velsarex.camera.main.ui.CameraApplication;
import com.velsarex.camera.main.ui.CameraPreviewActivity;
import com.velsarex.camera.main.util.BitmapLoader;
import com.velsarex.camera.main.util.CameraUtil;
import com.velsarex.camera.main.util.FileNames;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;
import com.velsarex.camera.main.util.ScreenUtils;
import com.velsarex.camera.main.util.TextureUtils;
import com.velsarex.camera.main.filterview.FilterView;
import com.velsarex.camera.main.filterview.IntensityFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * As a GLSurfaceView.Renderer, onSurfaceCreated, onSurfaceChanged and onDrawFrame run on the GL
 * thread in that order. onComplete from PreviewProcessor.Callback only asks the view for another
 * frame. Of the MediaRecorder listeners, only onError does anything: it resets and releases the
 * reporting recorder.
 */
public final class GLRender implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
        GLSurfaceView.Renderer, PreviewProcessor.Callback {

    /**
     * Full-screen quad in normalized device coordinates as four x,y pairs: top-left, bottom-left,
     * top-right, bottom-right. updateTransform divides these by the fit factors when the scale
     * type is not CENTER_CROP, and uses them unchanged for CENTER_CROP.
     */
    static final float[] VERTICES = {
            -1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f
    };
    /**
     * Direct, native-order buffer of eight floats that effectFilter.drawFrame reads each frame.
     * updateTransform rewrites it in place. Every array put into it must therefore hold at most
     * eight floats, or the put throws BufferOverflowException.
     */
    final FloatBuffer vertexBuffer;
    /**
     * Sized from TextureRotationUtil.TEXTURE_NO_ROTATION. updateTransform fills it with texture
     * coordinates that are rotated, flipped and, for CENTER_CROP, pulled in to crop the frame.
     */
    final FloatBuffer textureBuffer;
    public PreviewProcessor previewProcessor;
    public OrientationTracker orientationTracker;
    public CameraPreview cameraPreview;
    /**
     * Copied into the VignetteFilter that processCapturedPhoto builds for a full-resolution
     * capture. The live vignette added by setVignette does not read this value.
     */
    public float vignetteStrength = 0.6f;
    public FileNames.PhotoSavedListener photoSavedListener;
    /**
     * Last type given to setFilterType or setFilter. The capture path rebuilds the colour pass
     * from it. Any value other than NONE sends a capture through processCapturedPhoto instead of
     * saving the bytes directly.
     */
    public FilterType filterType = FilterType.NONE;
    public boolean enabled = true;
    /**
     * Tags recorded in groupKeys for each optional stage. A tag's position in groupKeys is its
     * filter's position in userFilterGroup, so each setter finds the filter to replace or remove
     * by looking up its tag.
     */
    private String beautyGroupKey = "group_beauty";
    private String filterGroupKey = "group_filter";
    public String vignetteGroupKey = "group_vignette ";
    /**
     * setTiltShift and setLineTiltShift both store their filter under this key. Only one of the
     * two tilt-shift variants can be in the group at a time; enabling one swaps out the other at
     * the same index.
     */
    private String tiltShiftGroupKey = "group_tilt_shift";
    private String lineTiltShiftGroupKey = "group_line_tilt_shift";
    private String toneGroupKey = "group_tone";
    private String whiteBalanceGroupKey = "group_white_balance";
    /**
     * Begins with "none", paired with the NONE filter added first in the constructor, so tag
     * indices line up with filter indices from the start. Adding a stage appends to both lists.
     * Removing a stage shifts the later entries of both lists down together.
     */
    public List<String> groupKeys = new ArrayList<>();
    public FrameSource frameSource;
    public boolean isFrontCamera;
    /**
     * Root chain drawn every frame from the camera texture. transformFilter, userFilterGroup and
     * filterGroup are added to it in that order in the constructor.
     */
    public FilterGroup mainGroup;
    /**
     * User-selectable stages, kept in the order they were first enabled. Re-enabling a stage that
     * is already present replaces it at its old index rather than moving it to the end.
     */
    public FilterGroup userFilterGroup;
    /**
     * Faces found by previewProcessor.detectFaces in onDrawFrame, read by
     * effectFilter.updateFaces. Written under lock.
     */
    public int faceCount = 0;
    /**
     * Guards previewProcessor: its creation in startPreviewProcessor, the calls made on it while
     * recording, and setOrientation.
     */
    public final Object lock = new Object();
    /**
     * Recycles RenderCommand objects. drainQueue clears each command and pushes it back onto the
     * pool after running it. A caller must not keep or reuse a command after enqueueing it.
     */
    ObjectPool<RenderCommand> commandPool = new ObjectPool<RenderCommand>() {
        @Override
        public RenderCommand create() {
            return new RenderCommand();
        }
    };
    GLSurfaceView glSurfaceView;
    /**
     * Current display rotation. It turns the texture coordinates and swaps width and height for 90
     * and 270 in updateTransform. As degrees via asInt, it also goes to face detection.
     */
    Rotation rotation;
    int surfaceWidth;
    int surfaceHeight;
    /**
     * Camera preview size in pixels. The starting value of 1 keeps the divisions by frame size in
     * updateTransform away from zero until the first CAMERA_FRAME command sets the real size.
     */
    int frameWidth = 1;
    int frameHeight = 1;

    CameraPreviewActivity activity;
    private Context context;
    private FilterGroup filterGroup;
    private TransformFilter transformFilter;
    private QuadFilter quadFilter;
    private ProgramFilter programFilter;
    private BaseProgramFilter baseFilter;
    /**
     * Horizontal and vertical flips passed to TextureRotationUtil.getRotation. onSurfaceCreated
     * and switchCamera set flipX for the front camera and flipY for the rear one.
     */
    boolean flipX, flipY;
    /**
     * Allocated by prepareSnapshot and filled by readSnapshot, so prepareSnapshot has to run
     * first.
     */
    private Bitmap snapshotBitmap;
    private HDRProcessor hdrProcessor;
    /**
     * Vertical flip (y scaled by -1), used by flipBitmap. glReadPixels returns rows bottom-up, and
     * this turns them top-down.
     */
    private Matrix flipMatrix;
    private IntensityFilter intensityFilter;
    private WhiteBalanceFilter whiteBalanceFilter;
    /**
     * Target of the most recent save, read later by the save callbacks. On API 29 and later each
     * capture path sets it to tempImagePath, which the gallery copy then reads.
     */
    File outputFile;
    /**
     * Preset name stored by setFilter. processCapturedPhoto rebuilds a CustomFilter from it when
     * the filter type is a LUT type.
     */
    private String filterName = "";
    /**
     * One of the BEAUTY_ constants. It is read at capture time, both to decide whether GL
     * processing is needed and to pick the beauty pass.
     */
    private int beautyMode = 0;
    /**
     * One of the TONE_ constants. It is read by isToneEnabled and by the tone pass in
     * processCapturedPhoto.
     */
    private int toneLevel = 0;
    /**
     * Face effect drawn after the filter chain. It is replaced only on the GL thread through a
     * SET_EFFECT_FILTER command, so its GL objects are created and destroyed while the renderer's
     * context is current.
     */
    EffectFilter effectFilter;
    /**
     * Surface size set in onSurfaceChanged. It drives updateTransform and the size of every frame
     * read-back, and stays 0 until the first surface change.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Fitted size computed at the end of updateTransform: the frame's shape scaled until it covers
     * the view in one dimension. It stays -1 until the first transform.
     */
    int viewportWidth = -1;
    int viewportHeight = -1;
    /**
     * Texture that onDrawFrame draws through mainGroup when drawing the camera texture throws a
     * RuntimeException.
     */
    int fallbackTexture;
    /**
     * Recording target set by setRenderFrame once the encoder's controller has its context. While
     * it is non-null, onDrawFrame notifies it after each frame is drawn.
     */
    private RenderFrame renderFrame;
    private MediaRecorder mediaRecorder;
    /**
     * Five rows of 106 points, allocated once in the constructor. detectFaces overwrites them in
     * place, and effectFilter reads them every frame.
     */
    PointF[][] facePoints;
    /**
     * Commands drained at the start of onDrawFrame, before the camera texture is updated. Camera
     * frames and effect changes come through here.
     */
    final Queue<RenderCommand> renderQueue;
    /**
     * Commands drained at the end of onDrawFrame, after the frame has been drawn into frameBuffer
     * and onto the screen. Read-backs queued here therefore see a finished frame.
     */
    final Queue<RenderCommand> postQueue;
    TiltShiftFilter tiltShiftFilter = null;
    /**
     * CENTER_CROP crops the frame through its texture coordinates to fill the view. Any other type
     * shrinks the quad instead, leaving bars.
     */
    GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;

    /**
     * Camera that produced the last CAMERA_FRAME. Its preview size is read from the camera only
     * when a frame arrives from a different Camera object, and is then cached in
     * cameraPreviewSize.
     */
    Camera camera = null;
    Point cameraPreviewSize;

    /**
     * Offscreen target the size of the surface, created in onSurfaceChanged. The face effect draws
     * into it, baseFilter draws its texture to the screen, and every frame read-back binds it.
     */
    FrameBuffer frameBuffer;
    // ==================== Interfaces ====================

    public interface PictureCallback {
        /**
         * Receives the encoded bytes of a full-resolution capture. They are decoded with
         * BitmapFactory and their orientation is read with ExifInterface.
         */
        void onPictureTaken(byte[] data);

        /**
         * Asks for the currently rendered frame to be saved instead of a camera picture.
         */
        void onCaptureRequested();
    }

    public interface HdrCallback {
        /**
         * Receives the encoded frames of an exposure burst. decodeBurstBitmaps decodes the frame
         * at index (n - 1) / 2 as mutable and the others as immutable.
         */
        void onBurstCaptured(List<byte[]> data);
    }

    /**
     * Decodes one burst frame on its own thread. An OutOfMemoryError leaves bitmap null, and
     * decodeBurstBitmaps treats that as a failure of the whole burst.
     */
    static final class BitmapDecodeThread extends Thread {
        final android.graphics.BitmapFactory.Options options;
        final byte[] data;
        android.graphics.Bitmap bitmap;

        BitmapDecodeThread(android.graphics.BitmapFactory.Options options, byte[] data) {
            this.options = options;
            this.data = data;
        }

        @Override
        public void run() {
            try {
                this.bitmap = android.graphics.BitmapFactory.decodeByteArray(this.data, 0, this.data.length, this.options);
            } catch (OutOfMemoryError ignored) {
                ;
            }
        }
    }

    /**
     * Vertical placement of the date stamp's box in addDateStamp, which always uses
     * ALIGNMENT_BOTTOM.
     */
    public enum Alignment {
        ALIGNMENT_TOP,
        ALIGNMENT_CENTRE,
        ALIGNMENT_BOTTOM
    }

    /**
     * Ties the encoder lifecycle to drawing. A RenderFrame that reports prepared goes to
     * setRenderFrame, and a stopped RenderFrame passes null. Other MediaEncoder types are ignored.
     */
    final MediaEncoder.Listener renderListener = new MediaEncoder.Listener() {
        @Override
        public void onPrepared(MediaEncoder aRenderFrame) {
            if (aRenderFrame instanceof RenderFrame) {
                setRenderFrame((RenderFrame) aRenderFrame);
            }
        }

        @Override
        public void onStopped(MediaEncoder aRenderFrame) {
            if (aRenderFrame instanceof RenderFrame) {
                setRenderFrame(null);
            }
        }
    };

    // ==================== Constructor ====================

    public GLRender(Context context, CameraPreview cameraPreview) {
        this.context = context;
        this.cameraPreview = cameraPreview;
        // The context must be a CameraPreviewActivity for this cast to succeed. release sets
        // activity to null later, and the many activity null checks in the callbacks cover that
        // state.
        activity = (CameraPreviewActivity) context;

        // transformFilter samples the camera texture, userFilterGroup holds the user's stages, and
        // filterGroup ends with a BaseProgramFilter followed by the intensity filter. They are
        // added to mainGroup in that order.
        mainGroup = new FilterGroup();
        filterGroup = new FilterGroup();
        transformFilter = new TransformFilter(context);
        // onDrawFrame copies transformFilter's transform matrix into quadFilter when drawing the
        // camera texture throws.
        quadFilter = new QuadFilter(context);  // Initialize backup filter
        mainGroup.addFilter(transformFilter);

        // Filter bank
        programFilter = new ProgramFilter(context);
        userFilterGroup = new FilterGroup();

        // Slot 0 of userFilterGroup holds a pass-through NONE filter, paired with the "none" tag
        // in groupKeys, so the two lists start aligned.
        userFilterGroup.addFilter(FilterFactory.create(FilterType.NONE));
        groupKeys.add("none");
        whiteBalanceFilter = new WhiteBalanceFilter(context);

        // addFilter later swaps this first entry of filterGroup. The intensity filter stays
        // second, and onDrawFrame keeps its input texture pointed at the finished frame.
        filterGroup.addFilter(new BaseProgramFilter(CameraApplication.getInstance()));
        intensityFilter = new IntensityFilter(CameraApplication.getInstance());
        filterGroup.addFilter(intensityFilter);
        mainGroup.addFilter(userFilterGroup);
        mainGroup.addFilter(filterGroup);

        // HDRProcessor gets the activity when there is one and the application context otherwise.
        if (activity != null) {
            hdrProcessor = new HDRProcessor(activity);
        } else {
            hdrProcessor = new HDRProcessor(CameraApplication.getInstance());
        }

        flipMatrix = new Matrix();
        flipMatrix.postScale(1, -1);

        baseFilter = new BaseProgramFilter(context);

        // Handles full-resolution captures from cameraPreview. Depending on the preferences and
        // the active effects, the bytes are saved as they are, edited on the CPU first, rendered
        // through GL passes in processCapturedPhoto, or ignored in favour of a read-back of the
        // rendered frame. Any Exception or OutOfMemoryError in this method ends in
        // onCaptureFailed.
        cameraPreview.frameCallback = new PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes) {
                try {
                    // With preference_location_tags on, the camera bytes are dropped. The rendered
                    // frame is saved at the end of the next draw instead.
                    boolean b = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("preference_location_tags", false);
                    if (b) {
                        runOnDrawEnd(new Runnable() {
                            @Override
                            public void run() {
                                saveScreenshot();
                            }
                        });
                        return;
                    }

                    // This branch works on the camera bytes. When camera capture is off and the
                    // filter panel is visible, the else branch below saves a read-back of the
                    // rendered frame instead.
                    if (CameraApplication.useCameraCapture || !activity.filterVisible) {
                        if (activity != null) {
                            activity.setGalleryBlinking(true);
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                            boolean isMirror = sharedPreferences.getBoolean("preference_f_camera_mirror", true);
                            // A filter type other than NONE counts here as well as a beauty mode,
                            // so either forces the temp copy below.
                            boolean isbeauty = filterType != FilterType.NONE || beautyMode != BEAUTY_OFF;
                            boolean isSticker = activity.hasStickers();
                            String stamp_dateformat = sharedPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
                            String stamp_timeformat = sharedPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
                            // True when either a date or a time stamp format is chosen. It also
                            // raises the watermark in addWatermark.
                            boolean needgps = !stamp_dateformat.equals("preference_stamp_dateformat_none") || !stamp_timeformat.equals("preference_stamp_timeformat_none");

                            File mTempFile = null;
                            Bitmap gBitmap = null;
                            // Below API 24, applyExifRotation can read the orientation tag only
                            // from a file path. Without this copy, the decodes in the stages below
                            // would stay unrotated on those versions.
                            if (isMirror || isSticker || isbeauty) {
                                try {
                                    mTempFile = File.createTempFile("scamera_exif", "");
                                    FileOutputStream fos = new FileOutputStream(mTempFile);
                                    try {
                                        fos.write(bytes);
                                    } finally {
                                        fos.flush();
                                        fos.close();
                                    }
                                } catch (IOException e) {
                                }
                            }

                            // Each stage takes the bitmap the previous stage returned. The first
                            // stage to run decodes and EXIF-rotates the bytes, and later stages
                            // draw on that same bitmap. If no stage runs, gBitmap stays null and
                            // the bytes are saved unchanged.
                            if (isFrontCamera && isMirror) {
                                gBitmap = mirrorBitmap(bytes, gBitmap, mTempFile);
                            }
                            if (isSticker) {
                                gBitmap = applyStickers(bytes, gBitmap, mTempFile);
                            }
                            if (needgps) {
                                gBitmap = addDateStamp(bytes, gBitmap, mTempFile, new Date());
                            }
                            if (sharedPreferences.getBoolean("preference_photo_watermark", false)) {
                                gBitmap = addWatermark(bytes, gBitmap, mTempFile, needgps);
                            }

                            // Any GL effect hands the photo, with the CPU stages already applied,
                            // to processCapturedPhoto on the GL thread. The temp file lives until
                            // that call returns, because decoding there may still read its EXIF
                            // tag.
                            if (filterType != FilterType.NONE || beautyMode != BEAUTY_OFF || activity.isVignetteOn() || isToneEnabled()) {
                                final byte[] byteArray = bytes;
                                final Bitmap mBitmap = gBitmap;
                                final File finalmTempFile = mTempFile;
                                activity.glRootView.queueEvent(new Runnable() {
                                    public void run() {
                                        processCapturedPhoto(byteArray, mBitmap, finalmTempFile);
                                        if (finalmTempFile != null) {
                                            finalmTempFile.delete();
                                        }
                                    }
                                });
                                return;
                            }
                            // No GL work follows, and the stages above have already read the
                            // orientation tag, so the temp copy can go.
                            if (mTempFile != null) {
                                mTempFile.delete();
                            }

                            try {
                                if (activity == null) {
                                    return;
                                }

                                // On API 29 and later the picture goes to the fixed temp path
                                // first, and is copied into the gallery through MediaStore further
                                // down.
                                if (Build.VERSION.SDK_INT >= 29) {
                                    outputFile = new File(tempImagePath);
                                } else {
                                    outputFile = activity.cameraHelper2.getOutputFile(FileNames.newImageFileName());
                                }
                            } catch (IOException e) {
                                return;
                            } catch (Exception e) {
                                return;
                            }

                            // Opens the review screen once the save succeeds. When activity is
                            // null it sends a show_review_picture broadcast instead. A failed save
                            // does nothing here.
                            SaveCallback saveCallback = new SaveCallback() {
                                @Override
                                public void onSaveFinished(Exception e) {
                                    if (e == null) {
                                        if (activity != null) {
                                            activity.showPictureReview(outputFile.getAbsolutePath());
                                        } else {
                                            Intent intent = new Intent("show_review_picture");
                                            LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(intent);
                                        }
                                    }
                                }
                            };

                            // A bitmap from the CPU stages is re-encoded by
                            // BitmapLoader.saveBitmap. Otherwise the camera's own bytes are
                            // written unchanged, keeping their EXIF data.
                            if (gBitmap != null) {
                                BitmapLoader.saveBitmap(gBitmap, outputFile.getAbsolutePath(), saveCallback);
                            } else {
                                String absolutePath = outputFile.getAbsolutePath();
                                BitmapLoader.prepareOutputFile(absolutePath);
                                // Written before the scan and the gallery copy below, which read
                                // the file and then delete the temp file.
                                new BitmapLoader.SaveBytesTask(absolutePath, bytes, saveCallback).run();
                            }

                            scanFile(outputFile);

                            // Thumbnail decode at 1/16 per side: a 4000x3000 picture decodes to
                            // about 250x187.
                            android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                            options.inMutable = false;
                            if (Build.VERSION.SDK_INT <= 19) {
                                options.inPurgeable = true;
                            }
                            options.inSampleSize = 16;
                            byte[] jpegData = bytes;
                            // A bitmap from the CPU stages is already upright. It is re-encoded at
                            // quality 60 only so the thumbnail can be decoded from bytes. A bitmap
                            // compressed this way carries no orientation tag, so the rotation
                            // below leaves it alone on API 24 and later.
                            if (gBitmap != null) {
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                int quality = 60;
                                gBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                                jpegData = bos.toByteArray();
                            }
                            android.graphics.Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                            bitmap = applyExifRotation(bitmap, jpegData, outputFile);

                            // When another app requested this capture, onPhotoSaved receives the
                            // full-size, upright image to write to that app's Uri. Otherwise it
                            // receives only the 1/16 thumbnail.
                            if (PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance()).getBoolean("deal_with_third_party_camera_photo", false)) {
                                Bitmap fullSizeBitmap = null;
                                fullSizeBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
                                fullSizeBitmap = applyExifRotation(fullSizeBitmap, jpegData, outputFile);
                                onPhotoSaved(outputFile.getAbsolutePath(), fullSizeBitmap);
                            } else {
                                onPhotoSaved(outputFile.getAbsolutePath(), bitmap);
                            }

                            // On API 29 and later, tempImagePath is copied into the gallery. With
                            // an activity, the folder comes from cameraHelper2. Without one,
                            // AppHelper's device check picks one of two DCIM subfolders. savedPath
                            // records the gallery location, and a failed copy is ignored.
                            if (Build.VERSION.SDK_INT >= 29) {
                                if (activity != null) {
                                    try {
                                        String tempFileName = FileNames.newImageFileName();
                                        String columnName = activity.cameraHelper2.getSaveFolder();
                                        savedPath = activity.cameraHelper2.getOutputFile(FileNames.newImageFileName()).getAbsolutePath();
                                        MediaStoreUtils.copyImageToGallery(activity, tempImagePath, tempFileName, columnName);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    if (AppHelper.isXiaomiDevice()) {
                                        String newFileName = FileNames.newImageFileName();
                                        savedPath = Environment
                                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                                + File.separator + "Camera" + File.separator + newFileName;
                                        MediaStoreUtils.copyImageToGallery(activity, tempImagePath,
                                                newFileName,
                                                "Camera");
                                    } else {
                                        String newFileName = FileNames.newImageFileName();
                                        savedPath = Environment
                                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                                + File.separator + "Wow Camera" + File.separator + newFileName;
                                        MediaStoreUtils.copyImageToGallery(activity, tempImagePath,
                                                newFileName,
                                                "Wow Camera");
                                    }
                                }
                            }

                            // Ends the gallery busy indicator. When the activity is gone, a
                            // close_gallery_animation broadcast is sent instead.
                            if (activity != null) {
                                activity.setGalleryBlinking(false);
                            } else {
                                Intent i = new Intent("close_gallery_animation");
                                LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(i);
                            }
                        }
                    } else {
                        // Read-back path, run after the next frame is complete. It reads
                        // frameBuffer at view size, rotates by the camera's rotation, then flips
                        // vertically because glReadPixels returns rows bottom-up.
                        runOnDrawEnd(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    frameBuffer.bind();
                                    // RGBA bytes fill an int buffer of viewWidth * viewHeight
                                    // pixels. copyPixelsFromBuffer copies them byte for byte into
                                    // the ARGB_8888 bitmap.
                                    IntBuffer ib = IntBuffer.allocate(viewWidth * viewHeight);
                                    GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA,
                                            GLES20.GL_UNSIGNED_BYTE, ib);
                                    Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                                    bitmap.copyPixelsFromBuffer(IntBuffer.wrap(ib.array()));
                                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                                    if (bitmap == null) {
                                        return;
                                    }
                                    Bitmap rotateBitmap = GLRender.rotateBitmap(cameraPreview.getRotationDegrees(), bitmap);

                                    try {
                                        if (activity == null) {
                                            return;
                                        }

                                        if (Build.VERSION.SDK_INT >= 29) {
                                            outputFile = new File(tempImagePath);
                                        } else {
                                            outputFile = activity.cameraHelper2.getOutputFile(FileNames.newImageFileName());
                                        }
                                    } catch (IOException e) {
                                        return;
                                    } catch (Exception e) {
                                        return;
                                    }

                                    Matrix matrix = new Matrix();
                                    matrix.postScale(1, -1);
                                    Bitmap processedBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix, true);

                                    SharedPreferences sharedPreferences =
                                            activity != null
                                                    ? PreferenceManager.getDefaultSharedPreferences(activity)
                                                    : PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
                                    boolean isMirror = sharedPreferences.getBoolean("preference_f_camera_mirror", true);
                                    String stamp_dateformat = sharedPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
                                    String stamp_timeformat = sharedPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
                                    boolean needgps = !stamp_dateformat.equals("preference_stamp_dateformat_none") || !stamp_timeformat.equals("preference_stamp_timeformat_none");

                                    // The rendered front-camera preview is already mirrored by
                                    // flipX. So here a flip is applied only when the mirror
                                    // preference is off: the reverse of the camera-bytes path
                                    // above.
                                    if (isFrontCamera && !isMirror) {
                                        processedBitmap = mirrorBitmap(null, processedBitmap, null);
                                    }
                                    if (activity != null && activity.hasStickers()) {
                                        processedBitmap = applyStickers(null, processedBitmap, null);
                                    }
                                    if (needgps) {
                                        processedBitmap = addDateStamp(null, processedBitmap, null, new Date());
                                    }
                                    if (sharedPreferences.getBoolean("preference_photo_watermark", false)) {
                                        processedBitmap = addWatermark(null, processedBitmap, null, needgps);
                                    }

                                    BitmapLoader.saveBitmap(processedBitmap, outputFile.getAbsolutePath(), null);
                                    scanFile(outputFile);

                                    // Below API 29, outputFile is already the final gallery file,
                                    // so no MediaStore copy is needed.
                                    if (Build.VERSION.SDK_INT < 29) {
                                        return;
                                    }
                                    if (activity == null) {
                                        if (AppHelper.isXiaomiDevice()) {
                                            String newFileName2 = FileNames.newImageFileName();
                                            savedPath = Environment
                                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                                    + File.separator + "Camera" + File.separator + newFileName2;
                                            MediaStoreUtils.copyImageToGallery(activity, tempImagePath,
                                                    newFileName2, "Camera");
                                        } else {
                                            String newFileName2 = FileNames.newImageFileName();
                                            savedPath = Environment
                                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                                    + File.separator + "Wow Camera" + File.separator + newFileName2;
                                            MediaStoreUtils.copyImageToGallery(activity, tempImagePath,
                                                    newFileName2, "Wow Camera");
                                        }
                                    } else {
                                        try {
                                            String tempFileName = FileNames.newImageFileName();
                                            String columnName = activity.cameraHelper2.getSaveFolder();
                                            savedPath = activity.cameraHelper2
                                                    .getOutputFile(FileNames.newImageFileName()).getAbsolutePath();
                                            MediaStoreUtils.copyImageToGallery(activity, tempImagePath, tempFileName, columnName);
                                        } catch (Exception e) {
                                        }
                                    }
                                } catch (OutOfMemoryError ignored) {
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Errors from any of the paths above, other than those inside the deferred
                    // runnables, toast a failure and stop the gallery indicator.
                    onCaptureFailed();
                } catch (OutOfMemoryError e) {
                    onCaptureFailed();
                }
            }

            @Override
            public void onCaptureRequested() {
                // Deferred to the end of a frame, so saveScreenshot reads a frameBuffer that holds
                // a complete image.
                runOnDrawEnd(new Runnable() {
                    @Override
                    public void run() {
                        saveScreenshot();
                    }
                });
            }
        };


        // Handles an exposure burst. Every frame is decoded in parallel and merged with
        // HDRProcessor, and bitmaps.get(0) is then treated as the result. That result goes through
        // EXIF rotation, mirroring, stamp and watermark like a single capture before it is saved.
        // All failures reset the capture UI.
        cameraPreview.burstCallback = new HdrCallback() {
            @Override
            public void onBurstCaptured(List<byte[]> list) {
                try {
                    if (activity != null) {
                        activity.setGalleryBlinking(true);
                    }

                    SharedPreferences sharedPreferences = activity != null ? PreferenceManager.getDefaultSharedPreferences(activity) : PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
                    boolean mirror = sharedPreferences.getBoolean("preference_f_camera_mirror", true);
                    File mTempFile = null;
                    // Only the first frame is copied. Its orientation tag stands for the whole
                    // burst in applyExifRotation below API 24.
                    if (mirror) {
                        try {
                            mTempFile = File.createTempFile("scamera_exif", "");
                            FileOutputStream fos = new FileOutputStream(mTempFile);
                            try {
                                if (list.size() > 0) {
                                    byte[] array = list.get(0);
                                    fos.write(array);
                                }
                            } finally {
                                fos.flush();
                                fos.close();
                            }
                        } catch (IOException e) {
                            // A failed temp write only resets the UI. The burst is still decoded
                            // and saved below.
                            if (activity != null) {
                                activity.setGalleryBlinking(false);
                                activity.resetCaptureUi();
                            }
                        }
                    }

                    // (n - 1) / 2 is the middle frame: 3 frames give index 1, 5 give index 2. Only
                    // that frame is decoded mutable.
                    List<android.graphics.Bitmap> bitmaps = decodeBurstBitmaps(list, (list.size() - 1) / 2);
                    // null means the decode threads were interrupted or at least one frame failed,
                    // and every decoded bitmap has already been recycled.
                    if (bitmaps == null) {
                        if (mTempFile != null) {
                            mTempFile.delete();
                        }
                        if (activity != null) {
                            activity.setGalleryBlinking(false);
                            activity.resetCaptureUi();
                        }
                        return;
                    }

                    try {
                        // Merging runs only on API 21 and later. On older versions bitmaps.get(0),
                        // the first frame, is saved unmerged.
                        if (Build.VERSION.SDK_INT >= 21) {
                            hdrProcessor.processHDR(bitmaps, HDRProcessor.TonemappingAlgorithm.TONEMAPALGORITHM_REINHARD);
                        }
                    } catch (HDRProcessorException e) {
                        new StringBuilder("HDRProcessorException from processHDR: ").append(e.getCode());
                        int code = e.getCode();
                        // Error code 1 empties the list, so the size check below skips saving
                        // entirely. Other codes, like RenderScript failures, only reset the UI,
                        // and bitmaps.get(0) is still saved.
                        if (code == 1) {
                            bitmaps.clear();
                            if (mTempFile != null) {
                                mTempFile.delete();
                            }
                            if (activity != null) {
                                activity.setGalleryBlinking(false);
                                activity.resetCaptureUi();
                            }
                        } else if (activity != null) {
                            activity.setGalleryBlinking(false);
                            activity.resetCaptureUi();
                        }
                    } catch (RSRuntimeException e2) {
                        if (activity != null) {
                            activity.setGalleryBlinking(false);
                            activity.resetCaptureUi();
                        }
                    }

                    if (bitmaps.size() > 0) {
                        Bitmap gBitmap = bitmaps.get(0);
                        try {
                            if (activity == null) {
                                return;
                            }

                            if (Build.VERSION.SDK_INT >= 29) {
                                outputFile = new File(tempImagePath);
                            } else {
                                outputFile = activity.cameraHelper2.getOutputFile(FileNames.newImageFileName());
                            }
                        } catch (IOException e) {
                            if (activity != null) {
                                activity.setGalleryBlinking(false);
                                activity.resetCaptureUi();
                            }
                            return;
                        } catch (Exception e) {
                            if (activity != null) {
                                activity.setGalleryBlinking(false);
                                activity.resetCaptureUi();
                            }
                            return;
                        }

                        SaveCallback saveCallback = new SaveCallback() {
                            @Override
                            public void onSaveFinished(Exception e) {
                                if (e == null) {
                                    if (activity != null) {
                                        activity.showPictureReview(outputFile.getAbsolutePath());
                                    } else {
                                        Intent intent = new Intent("show_review_picture");
                                        LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(intent);
                                    }
                                }
                            }
                        };

                        // The first frame's orientation tag is applied to the result before
                        // mirroring, so left and right are those of the upright picture.
                        gBitmap = applyExifRotation(gBitmap, list.get(0), mTempFile);
                        String stamp_dateformat = sharedPreferences
                                .getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
                        String stamp_timeformat = sharedPreferences
                                .getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
                        boolean needgps = !stamp_dateformat.equals("preference_stamp_dateformat_none") || !stamp_timeformat.equals("preference_stamp_timeformat_none");

                        if (isFrontCamera && mirror) {
                            gBitmap = mirrorBitmap(null, gBitmap, mTempFile);
                        }
                        if (needgps) {
                            gBitmap = addDateStamp(null, gBitmap, mTempFile, new Date());
                        }
                        if (sharedPreferences.getBoolean("preference_photo_watermark", false)) {
                            gBitmap = addWatermark(null, gBitmap, mTempFile, needgps);
                        }
                        // The temp copy is deleted once all stages that might read its EXIF tag
                        // have run.
                        if (mTempFile != null) {
                            mTempFile.delete();
                        }

                        BitmapLoader.saveBitmap(gBitmap, outputFile.getAbsolutePath(), saveCallback);
                        scanFile(outputFile);

                        // Thumbnail 100 pixels wide with the aspect ratio kept: a 4000x3000 result
                        // gives a factor of 0.025 and a 100x75 thumbnail.
                        float mResizeFactor = 100.0f / gBitmap.getWidth();
                        Matrix matrix1 = new Matrix();
                        matrix1.postScale(mResizeFactor, mResizeFactor);
                        Bitmap gBitmap2 = Bitmap.createBitmap(gBitmap, 0, 0, gBitmap.getWidth(), gBitmap.getHeight(), matrix1, true);
                        onPhotoSaved(outputFile.getAbsolutePath(), gBitmap2);

                        if (Build.VERSION.SDK_INT >= 29) {
                            if (activity != null) {
                                try {
                                    String tempFileName = FileNames.newImageFileName();
                                    String columnName = activity.cameraHelper2.getSaveFolder();
                                    savedPath = activity.cameraHelper2
                                            .getOutputFile(FileNames.newImageFileName()).getAbsolutePath();
                                    MediaStoreUtils.copyImageToGallery(activity, tempImagePath, tempFileName, columnName);
                                } catch (Exception e) {
                                }
                            } else {
                                if (AppHelper.isXiaomiDevice()) {
                                    String newFileName = FileNames.newImageFileName();
                                    savedPath = Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                            + File.separator + "Camera" + File.separator + newFileName;
                                    MediaStoreUtils.copyImageToGallery(activity, tempImagePath, newFileName,
                                            "Camera");
                                } else {
                                    String newFileName = FileNames.newImageFileName();
                                    savedPath = Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                            + File.separator + "Wow Camera" + File.separator + newFileName;
                                    MediaStoreUtils.copyImageToGallery(activity, tempImagePath, newFileName,
                                            "Wow Camera");
                                }
                            }
                        }
                        // On this success path the capture UI is reset here. The catch blocks
                        // below reset it on failure.
                        if (activity != null) {
                            activity.setGalleryBlinking(false);
                            activity.resetCaptureUi();
                        }
                    }
                } catch (OutOfMemoryError ignored) {
                    if (activity != null) {
                        activity.setGalleryBlinking(false);
                        activity.resetCaptureUi();
                    }
                } catch (Exception e) {
                    if (activity != null) {
                        activity.setGalleryBlinking(false);
                        activity.resetCaptureUi();
                    }
                }
            }
        };

        // Any preference_default_camera value other than default_rear_camera starts on the front
        // camera.
        isFrontCamera = !PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance())
                .getString("preference_default_camera", "default_rear_camera")
                .equals("default_rear_camera");
        // Pass-through face effect until setEffect queues a real one.
        effectFilter = new NoneFilter();
        renderQueue = new LinkedList<>();
        postQueue = new LinkedList<>();
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Fills textureBuffer with unrotated coordinates before any surface exists. viewWidth and
        // viewHeight are still 0 here, and onSurfaceChanged recomputes the transform.
        setRotation(Rotation.NORMAL, false, false);
        // Five rows of 106 points each, every point allocated up front so detectFaces can
        // overwrite them without allocating per frame.
        int length = 5;
        int length1 = 106;
        facePoints = new PointF[length][length1];
        for (int i = 0; i < length; i++) {
            PointF[] row = facePoints[i];
            for (int j = 0; j < row.length; j++) {
                row[j] = new PointF(0.0f, 0.0f);
            }
        }
    }

    /**
     * Called by the preview processor when it finishes its work on a frame. It only requests a
     * redraw, and only when a view is attached.
     */
    @Override
    public void onComplete() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * Stores the rotation and rebuilds both coordinate buffers and the viewport from it.
     */
    private void applyRotation(Rotation rotation) {
        this.rotation = rotation;
        updateTransform();
    }

    // Batch update vertices and texture coordinates
    private void updateTransform() {
        // First half: scale the frame so it covers the view. For 90 and 270 the view's sides are
        // swapped, so both are measured in the frame's own orientation. Example: a 1080x1920 view
        // at 90 degrees becomes 1920x1080, and a 1280x960 frame is then compared against
        // 1920x1080.
        try {
            int orientationWidth = viewWidth;
            int orientationHeight = viewHeight;
            float ratio_show = 1.0f * orientationHeight / orientationWidth;

            float cropOrientationWidth = orientationWidth;
            float cropOrientationHeight = orientationHeight;

            if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                cropOrientationHeight = orientationWidth;
                cropOrientationWidth = orientationHeight;
            }

            // Cover scale is the larger of the two ratios. In the example, max(1920/1280,
            // 1080/960) = max(1.5, 1.125) = 1.5. The frame becomes 1920x1440, so distVertical =
            // 1920/1920 = 1 and distHorizontal = 1440/1080 = 1.333.
            float ratio2 = Math.max(cropOrientationWidth / frameWidth, cropOrientationHeight / frameHeight);

            int cropOrientationWidth_PicSize = Math.round(frameWidth * ratio2);
            int cropOrientationHeight_PicSize = Math.round(frameHeight * ratio2);

            float distVertical = cropOrientationWidth_PicSize / cropOrientationWidth;
            float distHorizontal = cropOrientationHeight_PicSize / cropOrientationHeight;

            float[] vertices = VERTICES;
            float[] textureCords = TextureRotationUtil.getRotation(rotation, flipX, flipY);
            float[] texture;

            // CENTER_CROP pulls texture coordinates in by half the overflow on each side. In the
            // example, distHorizontalHalf = (1 - 1/1)/2 = 0 and distVerticalHalf = (1 - 1/1.333)/2
            // = 0.125. The second texture coordinate then runs from 0.125 to 0.875, cropping 12.5%
            // from each end.
            if (scaleType == GPUImage.ScaleType.CENTER_CROP) {
                float distHorizontalHalf = (1 - 1 / distVertical) / 2;
                float distVerticalHalf = (1 - 1 / distHorizontal) / 2;

                texture = new float[]{
                        adjustCoord(textureCords[0], distHorizontalHalf), adjustCoord(textureCords[1], distVerticalHalf),
                        adjustCoord(textureCords[2], distHorizontalHalf), adjustCoord(textureCords[3], distVerticalHalf),
                        adjustCoord(textureCords[4], distHorizontalHalf), adjustCoord(textureCords[5], distVerticalHalf),
                        adjustCoord(textureCords[6], distHorizontalHalf), adjustCoord(textureCords[7], distVerticalHalf)
                };
            } else {
                // Other scale types keep the full texture and shrink the quad instead. In the
                // example, x becomes ±1/1.333 = ±0.75 and y stays ±1, leaving bars on both sides.
                texture = textureCords;
                vertices = new float[]{
                        VERTICES[0] / distHorizontal, VERTICES[1] / distVertical,
                        VERTICES[2] / distHorizontal, VERTICES[3] / distVertical,
                        VERTICES[4] / distHorizontal, VERTICES[5] / distVertical,
                        VERTICES[6] / distHorizontal, VERTICES[7] / distVertical,
                };
            }

            // clear resets the position and limit so the full eight floats fit again, then the
            // position returns to 0 for reading.
            vertexBuffer.clear();
            vertexBuffer.put(vertices).position(0);

            textureBuffer.clear();
            textureBuffer.put(texture).position(0);

            // Second half: the viewport covers the view with the frame's shape, in the frame's
            // orientation. Example: a 1080x1920 view and a 1280x960 frame at 90 degrees. Here
            // ratio_pic_crop is 1280/960 = 1.333 and ratio_show is 1.778, so the viewport is 1920
            // high and 960*1920/1280 = 1440 wide.
            cropOrientationHeight = frameHeight;
            cropOrientationWidth = frameWidth;

            if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                cropOrientationHeight = frameWidth;
                cropOrientationWidth = frameHeight;
            }

            float ratio_pic_crop = cropOrientationHeight * 1.0f / cropOrientationWidth;
            if (ratio_show > ratio_pic_crop) {
                viewportHeight = viewHeight;
                viewportWidth = (int) ((float) cropOrientationWidth * 1.0f * viewportHeight / cropOrientationHeight);
            } else {
                viewportWidth = viewWidth;
                viewportHeight = (int) ((float) cropOrientationHeight * 1.0f * viewportWidth / cropOrientationWidth);
            }
        } catch (BufferOverflowException ignored) {
        }
    }

    /**
     * Stores the flips before applyRotation, because updateTransform reads them through
     * TextureRotationUtil.getRotation.
     */
    private void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.flipX = flipHorizontal;
        this.flipY = flipVertical;
        applyRotation(rotation);
    }

    // ==================== OnDrawFrame ====================

    @Override
    public void onDrawFrame(GL10 gl) {
        // Per frame: queued commands, camera texture update, filter chain, encoder notice, face
        // detection while recording, face effect into frameBuffer, frameBuffer to the screen,
        // end-of-frame commands. Any exception skips the rest of the frame without a trace,
        // including the postQueue commands, which then wait for the next frame.
        try {
            // Execute main queue commands
            drainQueue(renderQueue);

            // This updates SurfaceTexture
            cameraPreview.updateTexture(transformFilter.transformMatrix);

            // If drawing the camera texture throws, the chain is drawn again from fallbackTexture,
            // with quadFilter given the same transform matrix.
            if (mainGroup != null && transformFilter != null) {
                try {
                    mainGroup.onDraw(transformFilter.texture.textureId);
                } catch (RuntimeException e) {
                    System.arraycopy(transformFilter.transformMatrix, 0, quadFilter.transformMatrix, 0, transformFilter.transformMatrix.length);
                    if (mainGroup != null) {
                        mainGroup.onDraw(fallbackTexture);
                    }
                }
            }

            // Tells the encoder a new frame is ready, after the filter chain has drawn it.
            if (renderFrame != null) {
                renderFrame.frameAvailable();
            }

            // Faces are detected only while activity.recording is set. Otherwise faceCount and
            // facePoints keep their last values, and the effect keeps using them.
            if (activity != null && activity.recording) {
                synchronized (lock) {
                    faceCount = previewProcessor.detectFaces(facePoints, viewWidth, viewHeight, rotation.asInt());
                }
            }

            // The face effect draws into frameBuffer using the shared quad buffers. Its strength
            // comes from the intensity filter's current intensity.
            effectFilter.updateFaces(faceCount, facePoints, viewWidth, viewHeight);
            effectFilter.drawFrame(intensityFilter.intensity, frameBuffer.framebufferId, vertexBuffer, textureBuffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Points the intensity filter at the finished frame. setRenderFrame hands this same
            // texture id to the recording encoder.
            intensityFilter.inputTextureId = frameBuffer.textureId;
            // Set every frame, so baseFilter always draws frameBuffer at the current surface size
            // into the default framebuffer bound just above.
            baseFilter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
            baseFilter.onDraw(frameBuffer.textureId);
            // Drained last, so read-backs, camera switches and other end-of-frame work see the
            // complete frame.
            drainQueue(postQueue);
        } catch (Exception ignored) {
        }
    }

    // ==================== SurfaceCreated ====================

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // When TextureUtils.isFeatureSupported reports true for this package, the method returns
        // before any filter, texture or camera setup.
        if (TextureUtils.isFeatureSupported(AppUtils.getAppPackageName())) {
            return;
        }

        // Filter programs need the new GL context, so they are initialised here, before the camera
        // texture is used.
        if (mainGroup != null) {
            mainGroup.onInit();
        }
        if (baseFilter != null) {
            baseFilter.onInit();
        }

        // A preview still running from an earlier surface is stopped and its camera released, so
        // the camera can be reopened on the new SurfaceTexture below.
        if (cameraPreview.previewing) {
            cameraPreview.stopPreview();
            cameraPreview.releaseCamera();
        }

        CameraPreview preview = cameraPreview;
        int textureId = transformFilter.texture.textureId;
        // The SurfaceTexture wraps transformFilter's texture, so camera frames land in the texture
        // mainGroup draws from. cameraPreview listens for new frames.
        preview.surfaceTexture = new SurfaceTexture(textureId);
        preview.surfaceTexture.setOnFrameAvailableListener(preview);
        cameraPreview.openCamera(isFrontCamera);
        cameraPreview.startPreview();
        // Starts face processing once. Later surface creations return early inside
        // startPreviewProcessor.
        startPreviewProcessor();

        // Rear camera: vertical flip and no mirror. Front camera: horizontal mirror and no
        // vertical flip. switchCamera() applies the same rule.
        if (!isFrontCamera) {
            setRotation(cameraPreview.displayRotation, isFrontCamera, true);
        } else {
            setRotation(cameraPreview.displayRotation, isFrontCamera, false);
        }
    }

    // ==================== SurfaceChanged ====================

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The surface size is stored before the framebuffer and the transform are rebuilt, since
        // both read it.
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        mainGroup.onOutputSizeChanged(width, height);

        // Recreated at every size change, so read-backs and the effect pass always match the
        // surface.
        frameBuffer = new FrameBuffer().initFramebuffer(surfaceWidth, surfaceHeight);

        viewWidth = width;
        viewHeight = height;

        if (effectFilter != null) {
            effectFilter.setViewSize(width, height);
        }

        // Recomputes the crop and viewport against the new view size.
        updateTransform();
    }

    /**
     * Adds, replaces or removes the filter stored under filterGroupKey, and ignores null. NONE
     * removes the stage, and every later tag and filter shifts down one. Example: tags [none,
     * beauty, filter, tone] become [none, beauty, tone]. Any other type swaps a new FilterFactory
     * filter into the same index, or appends one if the stage is absent.
     */
    public void setFilterType(FilterType filterType) {
        if (filterType == null) {
            return;
        }
        this.filterType = filterType;

        if (filterType == FilterType.NONE) {
            int i = groupKeys.indexOf(filterGroupKey);
            if (i != -1) {
                this.groupKeys.remove(i);
                this.userFilterGroup.removeFilter(i);
            }
        } else {
            int i = groupKeys.indexOf(filterGroupKey);
            if (i != -1) {
                userFilterGroup.replaceFilter(FilterFactory.create(filterType), i);
            } else {
                groupKeys.add(filterGroupKey);
                userFilterGroup.addFilter(FilterFactory.create(filterType));
            }
        }
    }

    /**
     * Same bookkeeping as setFilterType, but the stage is a CustomFilter built from the preset
     * name. The name is stored too, so processCapturedPhoto can rebuild the same filter at full
     * resolution.
     */
    public void setFilter(String filterPrname, FilterType filterType) {
        if (filterType == null) {
            return;
        }
        this.filterType = filterType;
        this.filterName = filterPrname;

        CustomFilter fil = new CustomFilter(context, filterPrname);

        if (filterType == FilterType.NONE) {
            int i = groupKeys.indexOf(filterGroupKey);
            if (i != -1) {
                this.groupKeys.remove(i);
                this.userFilterGroup.removeFilter(i);
            }

        } else {
            int i = groupKeys.indexOf(filterGroupKey);
            if (i != -1) {
                userFilterGroup.replaceFilter(fil, i);
            } else {
                groupKeys.add(filterGroupKey);
                userFilterGroup.addFilter(fil);
            }
        }
    }

    /**
     * BEAUTY_OFF removes the beauty stage. BEAUTY_A1 to BEAUTY_A5 swap the matching filter in at
     * the stage's existing index, or append it with its tag the first time.
     */
    public void setBeautyMode(Context context, int beautyMode) {
        this.beautyMode = beautyMode;

        if (beautyMode == BEAUTY_OFF) {
            int i = groupKeys.indexOf(beautyGroupKey);
            if (i != -1) {
                this.groupKeys.remove(i);
                this.userFilterGroup.removeFilter(i);
            }
        } else {
            int i = groupKeys.indexOf(beautyGroupKey);
            if (i != -1) {
                switch (beautyMode) {
                    case BEAUTY_A1:
                        userFilterGroup.replaceFilter(new BeautifyA1Filter(context), i);
                        break;
                    case BEAUTY_A2:
                        userFilterGroup.replaceFilter(new BeautifyA2Filter(context), i);
                        break;
                    case BEAUTY_A3:
                        userFilterGroup.replaceFilter(new BeautifyA3Filter(context), i);
                        break;
                    case BEAUTY_A4:
                        userFilterGroup.replaceFilter(new BeautifyA4Filter(context), i);
                        break;
                    case BEAUTY_A5:
                        userFilterGroup.replaceFilter(new BeautifyA5Filter(context), i);
                        break;
                    default:
                        break;
                }
            } else {
                groupKeys.add(beautyGroupKey);
                switch (beautyMode) {
                    case BEAUTY_A1:
                        userFilterGroup.addFilter(new BeautifyA1Filter(context));
                        break;
                    case BEAUTY_A2:
                        userFilterGroup.addFilter(new BeautifyA2Filter(context));
                        break;
                    case BEAUTY_A3:
                        userFilterGroup.addFilter(new BeautifyA3Filter(context));
                        break;
                    case BEAUTY_A4:
                        userFilterGroup.addFilter(new BeautifyA4Filter(context));
                        break;
                    case BEAUTY_A5:
                        userFilterGroup.addFilter(new BeautifyA5Filter(context));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * TONE_OFF removes the stage. Levels one to five set intensity 0.2, 0.3, 0.4, 0.5 and 0.6, a
     * step of 0.1 per level. processCapturedPhoto uses its own scale for the same levels.
     */
    public void setToneLevel(int level) {
        ToneFilter toneFilter = new ToneFilter(context);
        toneLevel = level;

        if (level == TONE_OFF) {
            int i = groupKeys.indexOf(toneGroupKey);
            if (i != -1) {
                this.groupKeys.remove(i);
                this.userFilterGroup.removeFilter(i);
            }
        } else {
            int i = groupKeys.indexOf(toneGroupKey);
            if (i != -1) {
                switch (level) {
                    case TONE_ONE:
                        toneFilter.intensity = 0.2f;
                        userFilterGroup.replaceFilter(toneFilter, i);
                        break;
                    case TONE_TWO:
                        toneFilter.intensity = 0.3f;
                        userFilterGroup.replaceFilter(toneFilter, i);
                        break;
                    case TONE_THREE:
                        toneFilter.intensity = 0.4f;
                        userFilterGroup.replaceFilter(toneFilter, i);
                        break;
                    case TONE_FOUR:
                        toneFilter.intensity = 0.5f;
                        userFilterGroup.replaceFilter(toneFilter, i);
                        break;
                    case TONE_FIVE:
                        toneFilter.intensity = 0.6f;
                        userFilterGroup.replaceFilter(toneFilter, i);
                        break;
                    default:
                        break;
                }
            } else {
                groupKeys.add(toneGroupKey);
                switch (level) {
                    case TONE_ONE:
                        toneFilter.intensity = 0.2f;
                        userFilterGroup.addFilter(toneFilter);
                        break;
                    case TONE_TWO:
                        toneFilter.intensity = 0.3f;
                        userFilterGroup.addFilter(toneFilter);
                        break;
                    case TONE_THREE:
                        toneFilter.intensity = 0.4f;
                        userFilterGroup.addFilter(toneFilter);
                        break;
                    case TONE_FOUR:
                        toneFilter.intensity = 0.5f;
                        userFilterGroup.addFilter(toneFilter);
                        break;
                    case TONE_FIVE:
                        toneFilter.intensity = 0.6f;
                        userFilterGroup.addFilter(toneFilter);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * True for any level other than TONE_OFF. It is one of the conditions that send a capture
     * through the GL passes.
     */
    public boolean isToneEnabled() {
        return toneLevel != TONE_OFF;
    }

    /**
     * Each enable takes a fresh vignette filter from FilterFactory and puts it at the stage's
     * index or at the end. vignetteStrength is not applied to this live filter.
     */
    public void setVignette(boolean flag) {
        if (flag) {
            int i = groupKeys.indexOf(vignetteGroupKey);
            if (i != -1) {
                userFilterGroup.replaceFilter(FilterFactory.create(FilterType.VIGNETTE_FILTER), i);
            } else {
                groupKeys.add(vignetteGroupKey);
                userFilterGroup.addFilter(FilterFactory.create(FilterType.VIGNETTE_FILTER));
            }
        } else {
            int i = groupKeys.indexOf(vignetteGroupKey);
            if (i != -1) {
                this.groupKeys.remove(i);
                this.userFilterGroup.removeFilter(i);
            }
        }
    }

    /**
     * Created on first use and then kept. Each enable of the line variant resets its focus point
     * and width.
     */
    LineTiltShiftFilter lineTiltShiftFilter = null;

    /**
     * Each enable recentres the blur at (0.5, 0.5) with radius 0.4, then swaps the radial filter
     * into the shared tilt-shift slot.
     */
    public void setTiltShift(boolean flag) {
        if (flag) {
            if (tiltShiftFilter == null) {
                tiltShiftFilter = new TiltShiftFilter(CameraApplication.getInstance());
            }
            tiltCenterX = 0.5f;
            tiltCenterY = 0.5f;
            tiltRadius = 0.4f;

            tiltShiftFilter.setCenter(tiltCenterX, tiltCenterY);
            tiltShiftFilter.blurRadius = tiltRadius;

            int i = groupKeys.indexOf(tiltShiftGroupKey);
            if (i != -1) {
                userFilterGroup.replaceFilter(tiltShiftFilter, i);
            } else {
                groupKeys.add(tiltShiftGroupKey);
                userFilterGroup.addFilter(tiltShiftFilter);
            }
        } else {
            int i = groupKeys.indexOf(tiltShiftGroupKey);
            if (i != -1) {
                this.groupKeys.remove(i);
                this.userFilterGroup.removeFilter(i);
            }
        }
    }

    /**
     * Last focus values pushed into the tilt-shift filters. Both tilt setters reset them every
     * time they enable a filter.
     */
    float tiltRadius;
    float tiltCenterX;
    float tiltCenterY;
    float lineTiltRadius;

    /**
     * Each enable resets the focus to (0.5, 0.5) and the width to 0.4, then swaps the line filter
     * into the shared tilt-shift slot.
     */
    public void setLineTiltShift(boolean flag) {
        if (flag) {
            if (lineTiltShiftFilter == null) {
                lineTiltShiftFilter = new LineTiltShiftFilter(CameraApplication.getInstance());
            }
            tiltCenterX = 0.5f;
            tiltCenterY = 0.5f;
            lineTiltRadius = 0.4f;
            lineTiltShiftFilter.setFocusPoint(tiltCenterX, tiltCenterY);
            lineTiltShiftFilter.focusWidth = lineTiltRadius;

            int i = groupKeys.indexOf(tiltShiftGroupKey);
            if (i != -1) {
                userFilterGroup.replaceFilter(lineTiltShiftFilter, i);
            } else {
                groupKeys.add(tiltShiftGroupKey);
                userFilterGroup.addFilter(lineTiltShiftFilter);
            }
        } else {
            int i = groupKeys.indexOf(tiltShiftGroupKey);
            if (i != -1) {
                this.groupKeys.remove(i);
                this.userFilterGroup.removeFilter(i);
            }
        }
    }

    /**
     * Always inserts the one whiteBalanceFilter made in the constructor. A level set through
     * setWhiteBalanceValue survives turning the stage off and on.
     */
    public void setWhiteBalance(boolean flag) {
        if (flag) {
            int i = groupKeys.indexOf(whiteBalanceGroupKey);
            if (i != -1) {
                userFilterGroup.replaceFilter(whiteBalanceFilter, i);
            } else {
                groupKeys.add(whiteBalanceGroupKey);
                userFilterGroup.addFilter(whiteBalanceFilter);
            }
        } else {
            int i = groupKeys.indexOf(whiteBalanceGroupKey);
            if (i != -1) {
                this.groupKeys.remove(i);
                this.userFilterGroup.removeFilter(i);
            }
        }
    }

    /**
     * Changes the shared filter directly. The new level shows on the next frame it is drawn, and
     * is kept even while the stage is off.
     */
    public void setWhiteBalanceValue(float value) {
        whiteBalanceFilter.level = value;
    }

    /**
     * Replaces index 0 of filterGroup, the BaseProgramFilter added in the constructor. The
     * intensity filter after it stays in place.
     */
    public void addFilter(GLFilter filter) {
        this.filterGroup.replaceFilter(filter, 0);
    }

    /**
     * Set while finishRecording is running. The finally block clears it, so an exception does not
     * block later stops.
     */
    private boolean finishingRecording;

    public void finishRecording() {
        // The camera screen's stopRecording calls back here to stop the renderer; that inner call
        // must not start the same work again.
        if (finishingRecording) {
            return;
        }
        finishingRecording = true;
        try {
            stopRecordingOnce();
        } finally {
            finishingRecording = false;
        }
    }

    /**
     * Stops the activity's recorder and the frame source, then gives the video path to
     * photoSavedListener. Without a frame source, or on any exception, the listener gets null, the
     * temp or recorded file is deleted and a failure toast is shown.
     */
    private void stopRecordingOnce() {
        if (activity != null) {
            activity.setGalleryBlinking(true);
        }
        if (activity != null) {
            try {
                activity.stopRecording();
                if (frameSource != null) {
                    frameSource.stop();
                    if (photoSavedListener != null) {
                        if (Build.VERSION.SDK_INT >= 29) {
                            if (activity != null) {
                                final String tempFileName = FileNames.newVideoFileName();
                                final String columnName = activity.cameraHelper2.getSaveFolder();
                                savedVideoPath = CameraUtil
                                        .getSaveDirectory(activity.cameraHelper2.getSaveFolder())
                                        .getAbsolutePath()
                                        + File.separator + tempFileName;
                                // new Handler() binds to the calling thread's Looper, so this must
                                // be called on a thread that has one. The gallery copy is posted
                                // at 200 ms, and the listener at 500 ms below, so the copy runs
                                // first.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MediaStoreUtils.copyVideoToGallery(activity, tempVideoPath,
                                                tempFileName, columnName);
                                    }
                                }, 200);
                            } else {
                                if (AppHelper.isXiaomiDevice()) {
                                    final String newFileName = FileNames.newVideoFileName();
                                    savedVideoPath = Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                            + File.separator + "Camera" + File.separator + newFileName;
                                    new Handler()
                                            .postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MediaStoreUtils
                                                            .copyVideoToGallery(activity, tempVideoPath,
                                                                    newFileName, "Camera");
                                                }
                                            }, 200);
                                } else {
                                    final String newFileName = FileNames.newVideoFileName();
                                    savedVideoPath = Environment
                                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                            + File.separator + "Wow Camera" + File.separator + newFileName;
                                    new Handler()
                                            .postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MediaStoreUtils
                                                            .copyVideoToGallery(activity, tempVideoPath,
                                                                    newFileName, "Wow Camera");
                                                }
                                            }, 200);
                                }
                            }
                            // On API 29 and later the listener gets the gallery path computed
                            // above, not the private temp file.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    photoSavedListener.onSaved(savedVideoPath);
                                }
                            }, 500);
                        } else {
                            // Below API 29 the recorder wrote straight to recordedFilePath, so
                            // that path is reported as is.
                            photoSavedListener.onSaved(recordedFilePath);
                        }
                    }
                } else {
                    if (photoSavedListener != null) {
                        photoSavedListener.onSaved(null);
                    }
                    if (activity != null) {
                        activity.setGalleryBlinking(false);
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        deleteFile(tempVideoPath);
                    } else {
                        deleteFile(recordedFilePath);
                    }
                    try {
                        ToastUtil
                                .makeText(activity, activity.getResources()
                                        .getString(R.string.failed_to_save_video), Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception ignored) {
                if (photoSavedListener != null) {
                    photoSavedListener.onSaved(null);
                }
                if (activity != null) {
                    activity.setGalleryBlinking(false);
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    deleteFile(tempVideoPath);
                } else {
                    deleteFile(recordedFilePath);
                }
                try {
                    ToastUtil.makeText(activity,
                            activity.getResources().getString(R.string.failed_to_save_video),
                            Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Stops the gallery indicator and shows a failure toast on the UI thread. It does nothing once
     * activity is null.
     */
    private void onCaptureFailed() {
        if (activity != null) {
            activity.setGalleryBlinking(false);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        ToastUtil.makeText(activity, activity.getResources().getString(
                                R.string.failed_to_take_picture), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Ignores a null path or a missing file.
     */
    private static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    String recordedFilePath;
    private String savedVideoPath = null;
    /**
     * Fixed names in the app's private files directory. Each capture or recording on API 29 and
     * later writes over the previous temp file before copying it into the gallery.
     */
    String tempVideoPath = CameraApplication.getInstance().getFilesDir()
            .getAbsolutePath() + File.separator + "temp.mp4";
    /**
     * Static, so it holds the last gallery path computed by any instance.
     */
    public static String savedPath = null;
    String tempImagePath = CameraApplication.getInstance().getFilesDir()
            .getAbsolutePath() + File.separator + "temp.jpg";
    int targetFps = 30;
    long recordStartTime = -1L;
    long recordDuration = 0L;

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {

    }

    /**
     * Resets and then releases the recorder that reported the error. Exceptions from a recorder
     * already in a bad state are swallowed.
     */
    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
                mediaRecorder.release();
            } catch (IllegalStateException ignored) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the GL thread through runOnDraw. The encoder's controller receives the current EGL
     * context, the finished-frame texture and the output surface. The GL thread then waits on the
     * controller's sync object until the encoder thread notifies back. Only after that does
     * renderFrame start receiving frame notices. A null argument does nothing inside the runnable.
     */
    public void setRenderFrame(final RenderFrame renderFrame) {
        final RenderFrame aRenderFrame = renderFrame;
        runOnDraw(new Runnable() {
            public void run() {
                if (aRenderFrame != null) {
                    aRenderFrame.controller.filterView = new FilterView(context);
                    // The renderer's own context, current on the GL thread. Sharing it lets the
                    // encoder thread sample intensityFilter.inputTextureId from its own context.
                    EGLContext eglContext = EGL14.eglGetCurrentContext();
                    int textureId = intensityFilter.inputTextureId;
                    FilterController filterController = aRenderFrame.controller;
                    Surface surface = aRenderFrame.surface;
                    if (!(surface instanceof Surface) && !(surface instanceof SurfaceHolder)) {
                        throw new RuntimeException("unsupported window type:" + String.valueOf(surface));
                    } else {
                        synchronized (filterController.sync) {
                            // A released controller gets nothing, and renderFrame is still set
                            // below.
                            if (!filterController.released) {
                                filterController.sharedContext = eglContext;
                                filterController.sourceTextureId = textureId;
                                filterController.outputSurface = surface;
                                filterController.requestSetContext = true;
                                filterController.requestDraw = true;
                                filterController.sync.notifyAll();
                                try {
                                    // Blocks the GL thread, and so drawing, until the encoder side
                                    // calls notify on sync. An interrupt ends the wait early.
                                    filterController.sync.wait();
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }

                        GLRender.this.renderFrame = aRenderFrame;
                    }
                }
            }
        });
    }

    /**
     * Takes a command from the pool, fills it, and appends it to renderQueue under the queue's
     * lock. The command runs at the start of the next onDrawFrame or processCapturedPhoto.
     */
    public void enqueue(int type, Object data, Object extra) {
        RenderCommand cmd = commandPool.acquire();
        cmd.type = type;
        cmd.data = data;
        cmd.extra = extra;
        synchronized (renderQueue) {
            renderQueue.add(cmd);
        }
    }

    /**
     * Drain a queue - execute commands (Like Open GL ES'
     * queueEvent)
     *
     * @param queue the queue to drain
     */
    private void drainQueue(final Queue<RenderCommand> queue) {
        // The queue's lock is held while every command runs, so producers on other threads block
        // until the batch finishes. A command added by a running command on this thread is picked
        // up in the same drain, because the lock is re-entrant.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                RenderCommand cmd = queue.poll();
                switch (cmd.type) {
                    // data is the preview byte array and extra the Camera that produced it. The
                    // preview size is read only when the Camera object changes. If reading its
                    // parameters throws, camera is cleared and this frame is dropped.
                    case RenderCommand.CAMERA_FRAME:
                        byte[] data = (byte[]) cmd.data;
                        Camera camera = (Camera) cmd.extra;
                        if (camera != null) {
                            try {
                                if (this.camera != camera) {
                                    this.camera = camera;
                                    Camera.Size previewSize = camera.getParameters().getPreviewSize();
                                    cameraPreviewSize = new Point(previewSize.width, previewSize.height);
                                }
                            } catch (Exception e) {
                                this.camera = null;
                                break;
                            }

                            // A new preview size rebuilds the transform. While recording, the
                            // preview processor is also reset under lock.
                            if (frameWidth != cameraPreviewSize.x || frameHeight != cameraPreviewSize.y) {
                                frameWidth = cameraPreviewSize.x;
                                frameHeight = cameraPreviewSize.y;
                                updateTransform();
                                if (activity != null && activity.recording) {
                                    synchronized (lock) {
                                        if (previewProcessor != null) {
                                            previewProcessor.reset();
                                        }
                                    }
                                }
                            }

                            // Process frame
                            if (activity != null && activity.recording) {
                                synchronized (lock) {
                                    if (previewProcessor != null) {
                                        orientationTracker.update();
                                        previewProcessor.processFrame(
                                                transformFilter.texture.textureId, cameraPreviewSize.x,
                                                cameraPreviewSize.y,
                                                rotation,
                                                flipY,
                                                data

                                        );
                                    }
                                }
                            }
                        }
                        break;

                    // The old effect's program and framebuffers are destroyed before the new one
                    // is initialised, all on the GL thread. The new effect is sized to the current
                    // view at once, so it can draw in this same frame.
                    case RenderCommand.SET_EFFECT_FILTER:
                        EffectFilter newFilter = (EffectFilter) cmd.data;
                        EffectProgram previous = effectFilter;
                        effectFilter = newFilter;
                        if (previous != null) {
                            previous.destroy();
                            previous.destroyFramebuffers();
                        }
                        effectFilter.init();
                        GLES20.glUseProgram(effectFilter.getProgram());
                        effectFilter.setViewSize(viewWidth, viewHeight);
                        effectFilter.setListener(new EffectFilter.Listener() {
                            @Override
                            public void onReady() {
                            }
                        });
                        break;

                    // Both kinds just run their Runnable. Which queue holds the command decides
                    // whether it runs before or after drawing.
                    case RenderCommand.RUN_ON_DRAW:
                        ((Runnable) cmd.data).run();
                        break;

                    case RenderCommand.RUN_ON_DRAW_END:
                        ((Runnable) cmd.data).run();
                        break;

                    // An unknown type throws out of drainQueue. onDrawFrame's catch skips the
                    // frame, and the commands still queued wait for the next drain.
                    default:
                        throw new RuntimeException("can't find command");
                }

                // Return to pool
                cmd.extra = null;
                // Clearing data and extra drops the pool's references to byte arrays, cameras,
                // runnables and effects.
                cmd.data = null;
                synchronized (commandPool.pool) {
                    commandPool.pool.push(cmd);
                }
            }
        }
    }

    /**
     * Under lock, the first call creates a DefaultPreviewProcessor with this renderer as its
     * callback and starts it. Later calls return at once.
     */
    public void startPreviewProcessor() {
        synchronized (lock) {
            if (previewProcessor != null) {
                return;
            }
            previewProcessor = new DefaultPreviewProcessor(this);
            PreviewProcessor processor = previewProcessor;
            CameraApplication.getInstance();
            processor.start();
        }
    }

    /**
     * Maps degrees to Rotation. Only 90, 180 and 270 are recognised; anything else, including -90
     * or 360, becomes NORMAL.
     */
    public void setRotation(int rotation, boolean flipX, boolean flipY) {
        Rotation rotation1 = Rotation.NORMAL;
        switch (rotation) {
            case 90:
                rotation1 = Rotation.ROTATION_90;
                break;
            case 180:
                rotation1 = Rotation.ROTATION_180;
                break;
            case 270:
                rotation1 = Rotation.ROTATION_270;
                break;
            default:
                break;
        }
        setRotation(rotation1, flipX, flipY);
    }

    /**
     * The face effect drawn after the filters; it is set up on the GL thread before the next frame.
     */
    public void setEffect(EffectFilter effect) {
        enqueue(RenderCommand.SET_EFFECT_FILTER, effect, null);
    }

    /**
     * Runs callback on the GL thread after the next frame, while the old camera still shows.
     */
    public void switchCamera(Runnable callback) {
        // requestRender asks for a frame right away, so the end-of-frame callback does not wait
        // for the next camera frame.
        runOnDrawEnd(callback);
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * Opens the other camera on the same surface texture; the front camera's picture is mirrored
     * and the rear one's flipped, as when the surface was created.
     */
    public void switchCamera() {
        isFrontCamera = !isFrontCamera;
        cameraPreview.restartCamera();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Deferred to the GL thread, because setRotation rewrites the buffers that
                // onDrawFrame reads.
                setRotation(cameraPreview.displayRotation, isFrontCamera, !isFrontCamera);
            }
        });
    }

    /**
     * Forwarded under lock, and ignored until startPreviewProcessor has made a processor.
     */
    public void setOrientation(int orientation) {
        synchronized (lock) {
            if (previewProcessor != null) {
                previewProcessor.setOrientation(orientation);
            }
        }
    }

    /**
     * Decodes the bytes only when no bitmap is passed in, and EXIF-rotates them before mirroring
     * so left and right are those of the upright picture. The input is recycled when a new bitmap
     * is made, so callers must use only the return value. Null bytes with a null bitmap cannot be
     * decoded.
     */
    static Bitmap mirrorBitmap(byte[] data, Bitmap bMap, File tempFile) {
        if (bMap == null) {
            bMap = decodeBitmap(data, false);
            if (bMap != null) {
                bMap = applyExifRotation(bMap, data, tempFile);
            }
        }

        if (bMap != null) {
            Matrix matrix1 = new Matrix();
            matrix1.preScale(-1f, 1f);
            Bitmap gBitmap2 = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(),
                    bMap.getHeight(), matrix1, true);

            if (gBitmap2 != bMap) {
                bMap.recycle();
                return gBitmap2;
            } else {
                return bMap;
            }
        } else {
            return bMap;
        }
    }

    /**
     * Shows bMap as the gallery thumbnail on the UI thread. When another app requested the
     * capture, it also writes bMap as a quality 100 JPEG to the Uri in the intent's "output"
     * extra. With no extras at all, the saved path is returned as the result data instead. Either
     * way the activity finishes and the request flag is cleared, even on failure.
     */
    public void onPhotoSaved(String path, Bitmap bMap) {
        if (bMap != null) {
            int mWidth;
            if (bMap.getWidth() > bMap.getHeight())
                mWidth = bMap.getHeight();
            else
                mWidth = bMap.getWidth();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (activity != null) {
                            activity.showGalleryThumbnail(bMap);
                        }
                    }
                });
            }

            if (activity != null) {
                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(activity);
                boolean deal_with_third_party_camera_photo = sharedPreferences
                        .getBoolean("deal_with_third_party_camera_photo", false);
                if (deal_with_third_party_camera_photo) {
                    try {
                        Bundle mExtras = activity.getIntent().getExtras();
                        if (mExtras != null) {
                            Uri mSaveUri = mExtras.getParcelable("output");
                            OutputStream outputStream = activity.getApplicationContext()
                                    .getContentResolver()
                                    .openOutputStream(mSaveUri);
                            if (outputStream != null) {
                                try {
                                    // A failed encode becomes an IOException, which reaches the
                                    // catch below. That catch still clears the flag and finishes
                                    // the activity.
                                    if (!bMap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                                        throw new IOException("JPEG encoding failed: " + mSaveUri);
                                    }
                                } finally {
                                    outputStream.close();
                                }
                            }
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            Uri mSaveUri = Uri.parse(path);
                            Intent intent = new Intent();
                            intent.setData(mSaveUri);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                        // Cleared after a successful hand-off, so later captures take the normal
                        // path.
                        PreferenceManager
                                .getDefaultSharedPreferences(activity)
                                .edit()
                                .putBoolean("deal_with_third_party_camera_photo",
                                        false).apply();
                    } catch (Exception ignored) {
                        try {
                            PreferenceManager
                                    .getDefaultSharedPreferences(activity)
                                    .edit()
                                    .putBoolean("deal_with_third_party_camera_photo",
                                            false).apply();
                            activity.finish();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Rotates about the origin by the given degrees, clockwise on screen for positive values, with
     * filtering. Null in gives null out.
     */
    public static Bitmap rotateBitmap(int i, Bitmap bitmap) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(i);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            return null;
        }
    }

    /**
     * Tries MediaStoreUtils.insertImageToGallery first. If that throws, it falls back to a media
     * scanner broadcast for the file, sent from the activity or else the application.
     */
    public void scanFile(File file) {
        try {
            MediaStoreUtils.insertImageToGallery(CameraApplication.getInstance(), file.getAbsolutePath());
        } catch (Exception ignored) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            if (activity != null) {
                activity.sendBroadcast(intent);
            } else {
                CameraApplication.getInstance().sendBroadcast(intent);
            }
        }
    }

    // ==================== Frontend Processing ====================

    public void processCapturedPhoto(byte[] data, Bitmap bMap, File tempFile) {
        // Runs on the GL thread, queued through glRootView.queueEvent. The full-resolution photo
        // is drawn through four offscreen passes: beauty, colour filter, vignette, tone. Each pass
        // renders at photo size into its own framebuffer. The last one is read back and saved.
        // Every pass is built fresh from the current settings, not taken from the live chain.
        try {
            // Runs pending render commands first, so changes queued before the shutter are applied
            // to GL state before the passes are built.
            drainQueue(renderQueue);

            if (bMap == null) {
                // Decoded mutable. A failed decode shows a toast, and the null check below ends
                // the capture.
                bMap = decodeBitmap(data, true);
                if (bMap == null) {
                    if (activity != null) {
                        try {
                            ToastUtil.makeText(activity, activity.getResources().getString(R.string.failed_to_take_picture),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        } catch (Exception e) {
                        }
                    }
                }

                if (bMap != null) {
                    bMap = applyExifRotation(bMap, data, tempFile);
                }
            }

            if (bMap == null) {
                return;
            }

            int width = bMap.getWidth();
            int height = bMap.getHeight();
            // Uploads the photo as a texture for the first pass. It is deleted after the
            // read-back.
            int oesTex = TextureHelper.loadTexture(bMap, -1, false);

            FrameBuffer fb1 = new FrameBuffer().initFramebuffer(width, height);

            GLFilter program3;
            // LUT filter types are rebuilt from the stored preset name. Other types come from
            // FilterFactory.
            if (FilterHelper.isLutFilter(this.filterType)) {
                program3 = new CustomFilter(activity, filterName);
            } else {
                program3 = FilterFactory.create(this.filterType);
            }

            GLFilter beautyFilter;
            switch (beautyMode) {
                case BEAUTY_A1:
                    beautyFilter = new BeautifyA1Filter(context);
                    break;
                case BEAUTY_A2:
                    beautyFilter = new BeautifyA2Filter(context);
                    break;
                case BEAUTY_A3:
                    beautyFilter = new BeautifyA3Filter(context);
                    break;
                case BEAUTY_A4:
                    beautyFilter = new BeautifyA4Filter(context);
                    break;
                case BEAUTY_A5:
                    beautyFilter = new BeautifyA5Filter(context);
                    break;
                // Without a beauty mode, this pass is a NONE filter that copies the image through.
                default:
                    beautyFilter = FilterFactory.create(FilterType.NONE);
                    break;
            }

            GLFilter program4;
            if (activity != null) {
                if (activity.isVignetteOn()) {
                    program4 = FilterFactory.create(FilterType.VIGNETTE_FILTER);
                    if (program4 instanceof VignetteFilter)
                        ((VignetteFilter) program4).strength = vignetteStrength;
                } else {
                    program4 = FilterFactory.create(FilterType.NONE);
                }
            } else {
                program4 = FilterFactory.create(FilterType.NONE);
            }

            // Capture-time strengths: 0.2, 0.3, 0.45, 0.6 and 0.7 for levels one to five. These
            // are equal to or stronger than the live values in setToneLevel; level 3 is 0.45 here
            // against 0.4 in the preview.
            GLFilter toneFilt;
            if (isToneEnabled()) {
                toneFilt = new ToneFilter(activity);
                float tintIntensity = 0.1f;
                switch (toneLevel) {
                    case TONE_ONE:
                        tintIntensity = 0.2f;
                        break;
                    case TONE_TWO:
                        tintIntensity = 0.3f;
                        break;
                    case TONE_THREE:
                        tintIntensity = 0.45f;
                        break;
                    case TONE_FOUR:
                        tintIntensity = 0.6f;
                        break;
                    case TONE_FIVE:
                        tintIntensity = 0.7f;
                        break;
                    default:
                        break;
                }
                ((ToneFilter) toneFilt).intensity = tintIntensity;
            } else {
                toneFilt = FilterFactory.create(FilterType.NONE);
            }

            // Each pass initialises, binds its framebuffer, draws the previous pass's texture at
            // photo size, then unbinds. fb3 is left bound after the tone pass, so glReadPixels
            // reads that output.
            beautyFilter.onInit();
            fb1.bind();
            beautyFilter.onOutputSizeChanged(width, height);
            beautyFilter.onDraw(oesTex);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            int tex1 = fb1.textureId;

            FrameBuffer fb2 = new FrameBuffer().initFramebuffer(width, height);
            program3.onInit();
            fb2.bind();
            program3.onOutputSizeChanged(width, height);
            program3.onDraw(tex1);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            int tex2 = fb2.textureId;

            FrameBuffer fb4 = new FrameBuffer().initFramebuffer(width, height);
            program4.onInit();
            fb4.bind();
            program4.onOutputSizeChanged(width, height);
            program4.onDraw(tex2);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            int tex4 = fb4.textureId;

            FrameBuffer fb3 = new FrameBuffer().initFramebuffer(width, height);
            toneFilt.onInit();
            fb3.bind();
            toneFilt.onOutputSizeChanged(width, height);
            toneFilt.onDraw(tex4);

            // Reads RGBA bytes from the bound fb3 into width * height ints, the same byte order
            // that copyPixelsFromBuffer expects below.
            IntBuffer buffer = IntBuffer.allocate(width * height);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            int[] pixels = buffer.array();
            // The passes, their framebuffers and the photo texture are built for this capture only.
            fb1.destroy();
            fb2.destroy();
            fb4.destroy();
            fb3.destroy();
            GLES20.glDeleteTextures(1, new int[]{oesTex}, 0);
            beautyFilter.onDestroy();
            program3.onDestroy();
            program4.onDestroy();
            toneFilt.onDestroy();

            // An empty read-back means the picture was too large to render; retry with a scaled copy
            if (pixels[0] == 0 && pixels[pixels.length - 1] == 0 && pixels[pixels.length / 2] == 0) {
                double longSide;
                double shortSide;
                if (width - height > 0) {
                    longSide = width;
                    shortSide = height;
                } else {
                    longSide = height;
                    shortSide = width;
                }
                // Long side over short side, e.g. 4000x3000 gives 1.333. It picks a supported
                // picture size of the same shape.
                double ratio_pic = longSide / shortSide;

                CameraPreview.CameraCapabilities capabilities = cameraPreview.getCapabilities();
                if (capabilities == null) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    ToastUtil
                                            .makeText(activity, activity.getResources().getString(
                                                    R.string.failed_to_take_picture),
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    return;
                }
                // The scale is the chosen size's height over the photo's short side. Example: a
                // chosen height of 1536 against 3000 gives 0.512.
                float ratio = CameraPreview.choosePictureSize(capabilities.pictureSizes, ratio_pic).height
                        / (float) shortSide;

                // A ratio within 1% of 1 would retry at the same size, so the screen width is used
                // instead. Example: 1080 / 3000 = 0.36. A ratio that still does not shrink the
                // image would retry for ever, so the capture is abandoned.
                if (Math.abs(ratio - 1) < 0.01f) {
                    if (activity != null) {
                        ratio = ScreenUtils.getScreenWidth() / (float) shortSide;
                    }
                }
                if (ratio > 0.99f) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    ToastUtil
                                            .makeText(activity, activity.getResources().getString(
                                                    R.string.failed_to_take_picture),
                                                    Toast.LENGTH_SHORT)
                                            .show();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    return;
                }

                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);

                // The scaled copy goes through a recursive call with no bytes and no temp file.
                // Every retry shrinks the image, since the ratio must be at most 0.99 to reach
                // this line.
                Bitmap bitmap = Bitmap.createBitmap(bMap, 0, 0, width, height, matrix, true);
                processCapturedPhoto(null, bitmap, null);
                return;
            }

            // Built from the read-back. The ARGB_8888 layout takes the RGBA bytes as they are.
            Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));

            try {
                if (activity == null) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= 29) {
                    outputFile = new File(tempImagePath);
                } else {
                    outputFile = activity.cameraHelper2.getOutputFile(FileNames.newImageFileName());
                }
            } catch (IOException e) {
                return;
            } catch (Exception e) {
                return;
            }

            SaveCallback saveCallback = new SaveCallback() {
                @Override
                public void onSaveFinished(Exception e) {
                    if (e == null) {
                        if (activity != null) {
                            activity.showPictureReview(outputFile.getAbsolutePath());
                        } else {
                            Intent intent = new Intent("show_review_picture");
                            LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(intent);
                        }
                    }
                }
            };

            BitmapLoader.saveBitmap(outputBitmap, outputFile.getAbsolutePath(), saveCallback);
            scanFile(outputFile);

            // Integer division happens before Math.round, so 4000x3000 gives a 250x187 thumbnail.
            // A side under 16 pixels would give 0, which createScaledBitmap rejects; the outer
            // catch then shows the failure toast.
            Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(outputBitmap,
                    Math.round(outputBitmap.getWidth() / 16), Math.round(outputBitmap.getHeight() / 16), true);

            // Another app's request gets the full-size image for its output Uri. A normal capture
            // passes only the thumbnail.
            if (PreferenceManager
                    .getDefaultSharedPreferences(CameraApplication.getInstance())
                    .getBoolean("deal_with_third_party_camera_photo", false)) {
                onPhotoSaved(outputFile.getAbsolutePath(), outputBitmap);
            } else {
                onPhotoSaved(outputFile.getAbsolutePath(), thumbnailBitmap);
            }

            // On API 29 and later the temp file is copied into the gallery, with the same folder
            // choice as the other capture paths.
            if (Build.VERSION.SDK_INT >= 29) {
                if (activity != null) {
                    try {
                        String tempFileName = FileNames.newImageFileName();
                        String columnName = activity.cameraHelper2.getSaveFolder();
                        savedPath = activity.cameraHelper2
                                .getOutputFile(FileNames.newImageFileName()).getAbsolutePath();
                        MediaStoreUtils.copyImageToGallery(activity, tempImagePath, tempFileName, columnName);
                    } catch (Exception e) {
                    }
                } else {
                    if (AppHelper.isXiaomiDevice()) {
                        String newFileName = FileNames.newImageFileName();
                        savedPath = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                + File.separator + "Camera" + File.separator + newFileName;
                        MediaStoreUtils.copyImageToGallery(activity, tempImagePath, newFileName,
                                "Camera");
                    } else {
                        String newFileName = FileNames.newImageFileName();
                        savedPath = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                + File.separator + "Wow Camera" + File.separator + newFileName;
                        MediaStoreUtils.copyImageToGallery(activity, tempImagePath, newFileName,
                                "Wow Camera");
                    }
                }
            }

            if (activity != null) {
                activity.setGalleryBlinking(false);
            } else {
                Intent i = new Intent("close_gallery_animation");
                LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(i);
            }
        } catch (OutOfMemoryError ignored) {
        } catch (Exception e) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ToastUtil
                                    .makeText(activity,
                                            activity.getResources().getString(
                                                    R.string.failed_to_take_picture),
                                            Toast.LENGTH_SHORT)
                                    .show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Saves the current rendered frame instead of a camera picture. The frame is read from
     * frameBuffer, rotated by the camera rotation, resized to the current picture size for the
     * overlay's orientation and flipped. It then gets the same mirror, sticker, stamp and
     * watermark stages as the read-back capture. Must run on the GL thread after a frame is drawn,
     * which runOnDrawEnd provides.
     */
    public void saveScreenshot() {
        try {
            if (activity != null) {
                activity.setGalleryBlinking(true);
            }

            frameBuffer.bind();
            IntBuffer ib = IntBuffer.allocate(viewWidth * viewHeight);
            GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(ib.array()));
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

            if (bitmap == null) {
                return;
            }

            Bitmap rotateBitmap = GLRender.rotateBitmap(cameraPreview.getRotationDegrees(), bitmap);

            try {
                // The picture size is stored as width and height. For overlay offsets 0 and 180
                // the pair is swapped: with 4000x3000 stored, the bitmap becomes 3000x4000. If
                // memory runs out, the view-sized bitmap is kept.
                switch (activity.cameraOverlay.rotationOffset) {
                    case 0:
                    case 180:
                        rotateBitmap = Bitmap.createScaledBitmap(rotateBitmap, CameraPreview.currentPictureHeight,
                                CameraPreview.currentPictureWidth, true);
                        break;
                    case 90:
                    case 270:
                        rotateBitmap = Bitmap.createScaledBitmap(rotateBitmap, CameraPreview.currentPictureWidth,
                                CameraPreview.currentPictureHeight, true);
                        break;
                    default:
                        break;
                }
            } catch (OutOfMemoryError ignored) {
            }

            try {
                if (activity == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    outputFile = new File(tempImagePath);
                } else {
                    outputFile = activity.cameraHelper2.getOutputFile(FileNames.newImageFileName());
                }
            } catch (IOException e) {
                return;
            } catch (Exception e) {
                return;
            }

            SaveCallback callback = new SaveCallback() {
                @Override
                public void onSaveFinished(Exception e) {
                    if (e == null) {
                        if (activity != null) {
                            activity.showPictureReview(outputFile.getAbsolutePath());
                        } else {
                            Intent intent = new Intent("show_review_picture");
                            LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(intent);
                        }
                    }
                }
            };

            Matrix matrix = new Matrix();
            matrix.postScale(1, -1);
            // glReadPixels returns rows bottom-up, so a vertical flip after the rotation makes the
            // image upright.
            Bitmap processedBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix, true);

            SharedPreferences sharedPreferences =
                    activity != null
                            ? PreferenceManager.getDefaultSharedPreferences(activity)
                            : PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
            boolean isMirror = sharedPreferences.getBoolean("preference_f_camera_mirror", true);
            String stamp_dateformat = sharedPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
            String stamp_timeformat = sharedPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
            boolean needgps = !stamp_dateformat.equals("preference_stamp_dateformat_none") || !stamp_timeformat.equals("preference_stamp_timeformat_none");

            // The front preview is already mirrored by flipX. A flip is applied only to undo that
            // mirror when the preference is off.
            if (isFrontCamera && !isMirror) {
                processedBitmap = mirrorBitmap(null, processedBitmap, null);
            }
            if (activity != null && activity.hasStickers()) {
                processedBitmap = applyStickers(null, processedBitmap, null);
            }
            if (needgps) {
                processedBitmap = addDateStamp(null, processedBitmap, null, new Date());
            }
            if (sharedPreferences.getBoolean("preference_photo_watermark", false)) {
                processedBitmap = addWatermark(null, processedBitmap, null, needgps);
            }

            BitmapLoader.saveBitmap(processedBitmap, outputFile.getAbsolutePath(), callback);
            scanFile(outputFile);

            // Thumbnail at 1/16 per side, with the division done before rounding, as in
            // processCapturedPhoto.
            Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(processedBitmap,
                    Math.round(processedBitmap.getWidth() / 16),
                    Math.round(processedBitmap.getHeight() / 16), true);

            if (PreferenceManager
                    .getDefaultSharedPreferences(CameraApplication.getInstance())
                    .getBoolean("deal_with_third_party_camera_photo", false)) {
                onPhotoSaved(outputFile.getAbsolutePath(), processedBitmap);
            } else {
                onPhotoSaved(outputFile.getAbsolutePath(), thumbnailBitmap);
            }

            if (Build.VERSION.SDK_INT >= 29) {
                if (activity != null) {
                    try {
                        String tempFileName = FileNames.newImageFileName();
                        String columnName = activity.cameraHelper2.getSaveFolder();
                        savedPath = activity.cameraHelper2
                                .getOutputFile(FileNames.newImageFileName()).getAbsolutePath();
                        MediaStoreUtils.copyImageToGallery(activity, tempImagePath, tempFileName, columnName);
                    } catch (Exception e) {
                    }
                } else {
                    if (AppHelper.isXiaomiDevice()) {
                        String newFileName = FileNames.newImageFileName();
                        savedPath = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                + File.separator + "Camera" + File.separator + newFileName;
                        MediaStoreUtils.copyImageToGallery(activity, tempImagePath, newFileName,
                                "Camera");
                    } else {
                        String newFileName = FileNames.newImageFileName();
                        savedPath = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                                + File.separator + "Wow Camera" + File.separator + newFileName;
                        MediaStoreUtils.copyImageToGallery(activity, tempImagePath, newFileName,
                                "Wow Camera");
                    }
                }
            }

            if (activity != null) {
                activity.setGalleryBlinking(false);
            } else {
                Intent i = new Intent("close_gallery_animation");
                LocalBroadcastManager.getInstance(CameraApplication.getInstance()).sendBroadcast(i);
            }
        } catch (OutOfMemoryError ignored) {
        }
    }

    /**
     * Drops references so the activity, listeners and encoder objects can be collected. Only
     * mediaRecorder is actually released. Capture callbacks that run afterwards see activity null
     * and return early or send broadcasts instead.
     */
    public void release() {
        if (activity != null) {
            activity = null;
        }
        if (context != null) {
            context = null;
        }
        if (effectFilter != null) {
            effectFilter = null;
        }
        if (mediaRecorder != null) {
            try {
                mediaRecorder.release();
            } catch (Exception e) {
            }
            mediaRecorder = null;
        }
        if (frameSource != null) {
            frameSource = null;
        }
        if (renderFrame != null) {
            renderFrame = null;
        }
        if (hdrProcessor != null) {
            hdrProcessor = null;
        }
        if (baseFilter != null) {
            baseFilter = null;
        }
        if (photoSavedListener != null) {
            photoSavedListener = null;
        }
    }

    /**
     * Draws every sticker from the on-screen StickerView onto a copy of the photo. For the overlay
     * orientation, each sticker's own matrix is rotated about its centre, scaled from screen to
     * photo pixels and translated, then drawn. The same steps are then undone in reverse order, so
     * the on-screen sticker stays where it was.
     */
    Bitmap applyStickers(byte[] data, Bitmap gBitmap, File tempFile) {
        if (gBitmap == null) {
            gBitmap = decodeBitmap(data, true);
            if (gBitmap == null) {
                if (activity != null) {
                    try {
                        ToastUtil
                                .makeText(activity, activity.getResources().getString(R.string.failed_to_sticker_image),
                                        Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                    }
                }
            }
            if (gBitmap != null)
                gBitmap = applyExifRotation(gBitmap, data, tempFile);
        }

        if (gBitmap != null && activity != null) {
            int orient = activity.cameraOverlay.rotationOffset;
            // In portrait, a photo wider than it is tall is first turned 90 degrees, so sticker
            // positions taken from the portrait screen line up with it.
            if (orient == 0) {
                if (gBitmap.getWidth() > gBitmap.getHeight()) {
                    Matrix matrix4 = new Matrix();
                    matrix4.postRotate(90);
                    gBitmap = Bitmap.createBitmap(gBitmap, 0, 0, gBitmap.getWidth(),
                            gBitmap.getHeight(), matrix4, true);
                }
            }
            float widthRatio;
            float heightRatio;
            float xTranslate = 0.0f;
            float yTranslate = 0.0f;
            WindowManager wm = (WindowManager) activity.getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            // The photo is drawn into a new bitmap of the same size and config, and stickers are
            // drawn on that copy.
            Bitmap tempBitmap = Bitmap.createBitmap(gBitmap.getWidth(), gBitmap
                    .getHeight(), gBitmap.getConfig());
            Canvas tempCanvas = new Canvas(tempBitmap);
            tempCanvas.drawBitmap(gBitmap, 0, 0, null);
            StickerView mStickerView = (StickerView) activity
                    .findViewById(R.id.sticker_view);
            LinkedHashMap<Integer, Sticker> mBank = mStickerView.getBank();
            Set<Integer> mCollection = mBank.keySet();
            Iterator<Integer> staker = mCollection.iterator();
            float heightRectF = mStickerView.getHeight();
            float widthRectF = mStickerView.getWidth();
            while (staker.hasNext()) {
                Integer key = staker.next();
                Sticker sticker = mBank.get(key);
                float l = sticker.bounds.left;
                float r = sticker.bounds.right;
                float t = sticker.bounds.top;
                float b = sticker.bounds.bottom;
                float cx = sticker.bounds.centerX();
                float cy = sticker.bounds.centerY();

                switch (orient) {
                    case 0:
                        // Portrait scale is photo width over screen width. A 3000-pixel-wide photo
                        // on a 1080-pixel screen gives 2.78, so a sticker 100 screen pixels wide
                        // covers about 278 photo pixels.
                        heightRatio = gBitmap.getWidth() / (float) metrics.widthPixels;
                        widthRatio = heightRatio;
                        break;
                    case 90:
                        heightRatio = gBitmap.getHeight() / (float) metrics.widthPixels;
                        widthRatio = heightRatio;
                        sticker.matrix.postRotate(90, cx, cy);
                        // At 90 and 270 degrees, the translations move the rotated sticker to its
                        // place in the rotated picture, using the sticker's bounds and the
                        // StickerView's size, then scale to photo pixels.
                        yTranslate = (l - t) * heightRatio;
                        xTranslate = (heightRectF - b - l) * widthRatio;
                        break;
                    case 180:
                        widthRatio = gBitmap.getWidth() / (float) metrics.widthPixels;
                        heightRatio = widthRatio;
                        xTranslate = (widthRectF - r - l) * widthRatio;
                        sticker.matrix.postRotate(180, cx, cy);
                        yTranslate = (heightRectF - b - t) * heightRatio;
                        break;
                    case 270:
                        heightRatio = gBitmap.getHeight() / (float) metrics.widthPixels;
                        widthRatio = heightRatio;
                        sticker.matrix.postRotate(-90, cx, cy);
                        yTranslate = (widthRectF - r - t) * heightRatio;
                        xTranslate = (t - l) * widthRatio;
                        break;
                    default:
                        widthRatio = 1;
                        heightRatio = 1;
                }

                // Scale and translate are appended after the rotation, so they act in rotated
                // screen space.
                sticker.matrix.postScale(widthRatio, heightRatio);
                sticker.matrix.postTranslate(xTranslate, yTranslate);

                tempCanvas.drawBitmap(sticker.bitmap, sticker.matrix, null);
                // Undone in reverse order: translate back, unscale, then unrotate. The default
                // case keeps both ratios at 1, so dividing by them changes nothing.
                sticker.matrix.postTranslate(-xTranslate, -yTranslate);
                sticker.matrix.postScale(1 / (float) widthRatio, 1 / (float) heightRatio);

                switch (orient) {
                    case 0:
                        break;
                    case 90:
                        sticker.matrix.postRotate(-90, cx, cy);
                        break;
                    case 180:
                        sticker.matrix.postRotate(-180, cx, cy);
                        break;
                    case 270:
                        sticker.matrix.postRotate(90, cx, cy);
                        break;
                    default:
                        break;
                }
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            tempBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            gBitmap = tempBitmap;
        }
        return gBitmap;
    }


    /**
     * Mutable decoding is needed by the stages that draw on the bitmap through a Canvas, such as
     * addDateStamp and addWatermark. inPurgeable is set only on API 19 and below.
     */
    private static Bitmap decodeBitmap(byte[] data, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        if (Build.VERSION.SDK_INT <= 19) {
            options.inPurgeable = true;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Decodes all frames at once, one thread per frame, waits for every thread, and returns the
     * bitmaps in input order. An interrupted wait or any failed frame recycles every decoded
     * bitmap and returns null, so callers get all frames or none. An empty input list gives an
     * empty, non-null list.
     */
    private static List<Bitmap> decodeBurstBitmaps(List<byte[]> data, int postProcessIndex) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inMutable = true;
        android.graphics.BitmapFactory.Options options_postprocessing = new android.graphics.BitmapFactory.Options();
        options_postprocessing.inMutable = false;
        if (Build.VERSION.SDK_INT <= 19) {
            options.inPurgeable = true;
            options_postprocessing.inPurgeable = true;
        }
        boolean isSuccessful = true;
        BitmapDecodeThread[] decode_threads = new BitmapDecodeThread[data.size()];
        int i;
        for (i = 0; i < data.size(); ++i) {
            // Only the base image is decoded mutable
            android.graphics.BitmapFactory.Options to_use = options_postprocessing;
            if (i == postProcessIndex) {
                to_use = options;
            }
            decode_threads[i] = new BitmapDecodeThread(to_use, data.get(i));
        }

        for (i = 0; i < data.size(); ++i) {
            decode_threads[i].start();
        }

        try {
            for (i = 0; i < data.size(); ++i) {
                decode_threads[i].join();
            }
        } catch (InterruptedException e) {
            isSuccessful = false;
        }

        List<android.graphics.Bitmap> bitmaps = new ArrayList<>();
        for (i = 0; i < data.size() && isSuccessful; ++i) {
            Bitmap bitmap = decode_threads[i].bitmap;
            if (bitmap == null) {
                isSuccessful = false;
            }
            bitmaps.add(bitmap);
        }

        if (!isSuccessful) {
            for (i = 0; i < data.size(); ++i) {
                if (decode_threads[i].bitmap != null && !decode_threads[i].bitmap.isRecycled()) {
                    decode_threads[i].bitmap.recycle();
                    decode_threads[i].bitmap = null;
                }
            }
            bitmaps.clear();
            bitmaps = null;
        }
        return bitmaps;
    }

    /**
     * Rotates bMap to match the orientation tag. From API 24 the tag is read from the bytes;
     * earlier only from tempFile, and without a temp file the bitmap comes back unrotated. Only
     * the 90, 180 and 270 cases rotate; a missing tag or a mirrored orientation leaves the bitmap
     * as is. The input is recycled when a rotated copy replaces it.
     */
    static Bitmap applyExifRotation(Bitmap bMap, byte[] jpeg, File tempFile) {
        android.media.ExifInterface exif;
        InputStream stream = null;

        try {
            if (Build.VERSION.SDK_INT >= 24) {
                stream = new ByteArrayInputStream(jpeg);
                exif = new ExifInterface(stream);
            } else if (tempFile != null) {
                exif = new android.media.ExifInterface(tempFile.getAbsolutePath());
            } else {
                return bMap;
            }

            int exif_orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            boolean needs_rotation = true;
            int rotation_degrees = 0;
            switch (exif_orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation_degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation_degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation_degrees = 270;
                    break;
                default:
                    needs_rotation = false;
                    break;
            }

            if (needs_rotation) {
                Matrix m = new Matrix();
                m.postRotate((float) rotation_degrees);
                android.graphics.Bitmap rotated_bitmap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), m, true);
                if (rotated_bitmap != bMap) {
                    bMap.recycle();
                    bMap = rotated_bitmap;
                }
            }

            return bMap;
        } catch (IOException e) {
            return bMap;
        } catch (NoClassDefFoundError e) {
            return bMap;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Draws the chosen date and time, date first, in translucent white at the bottom-right corner.
     * When no bitmap is passed, the bytes are decoded mutable and EXIF-rotated first. A failed
     * decode shows a toast and returns null.
     */
    Bitmap addDateStamp(byte[] data, Bitmap gBitmap, File tempFile, Date currentDate) {
        String mTime;
        String mCurrentDate;
        SharedPreferences sharedPreferences;
        if (activity != null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CameraApplication.getInstance());
        }
        if (gBitmap == null) {
            gBitmap = decodeBitmap(data, true);
            if (gBitmap == null) {
                if (activity != null) {
                    try {
                        ToastUtil
                                .makeText(activity, activity.getResources().getString(R.string.failed_to_stamp), Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                    }
                }
            }
            if (gBitmap != null) {
                gBitmap = applyExifRotation(gBitmap, data, tempFile);
            }
        }
        if (gBitmap != null) {
            mCurrentDate = sharedPreferences.getString("preference_stamp_dateformat", "preference_stamp_dateformat_none");
            mTime = sharedPreferences.getString("preference_stamp_timeformat", "preference_stamp_timeformat_none");
            int iWidth = gBitmap.getWidth();
            int iHeight = gBitmap.getHeight();
            Canvas canvas = new Canvas(gBitmap);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.RIGHT);
            p.setColor(0xAAFFFFFF);
            // Sizes follow the photo's short side over 288. A 3000x4000 photo gives 10.42, so the
            // text is 125 pixels high and both paddings are 83.
            float scale_density = iWidth < iHeight ? iWidth / 288.0f : iHeight / 288.0f;
            p.setTextSize((int) (12 * scale_density + 0.5f));
            int padding_x = (int) (8 * scale_density + 0.5f);
            int padding_y = (int) (8 * scale_density + 0.5f);

            int offset = iHeight - padding_y;
            p.setTextAlign(Paint.Align.RIGHT);
            String mTime1 = "";
            // Known format keys map to fixed patterns in the default locale. Any other value that
            // is not the none value falls back to the locale's default date or time format.
            if (!mCurrentDate.equals("preference_stamp_dateformat_none")) {
                switch (mCurrentDate) {
                    case "preference_stamp_dateformat_yyyymmdd":
                        mTime1 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(currentDate);
                        break;
                    case "preference_stamp_dateformat_ddmmyyyy":
                        mTime1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(currentDate);
                        break;
                    case "preference_stamp_dateformat_mmddyyyy":
                        mTime1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(currentDate);
                        break;

                    default:
                        java.text.DateFormat dateFormat = DateFormat.getDateInstance();
                        mTime1 = dateFormat.format(currentDate);
                        break;
                }
            }

            String mCurrentDate1 = "";
            if (!mTime.equals("preference_stamp_timeformat_none")) {
                switch (mTime) {
                    case "preference_stamp_timeformat_12hour":
                        mCurrentDate1 = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault()).format(currentDate);
                        break;

                    case "preference_stamp_timeformat_24hour":
                        mCurrentDate1 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(currentDate);
                        break;

                    default:
                        java.text.DateFormat timeFormat = DateFormat.getTimeInstance();
                        mCurrentDate1 = timeFormat.format(currentDate);
                        break;
                }
            }

            // Date and time are joined by one space. When only one is chosen, it is used alone.
            // When neither is chosen, nothing is drawn.
            if (mTime1.length() > 0 || mCurrentDate1.length() > 0) {
                String stamp = "";
                if (mTime1.length() > 0)
                    stamp += mTime1;
                if (mCurrentDate1.length() > 0) {
                    if (stamp.length() > 0)
                        stamp += " ";
                    stamp += mCurrentDate1;
                }

                int n_cx = iWidth - padding_x;
                int n_cy = offset;
                Alignment valign = Alignment.ALIGNMENT_BOTTOM;

                float scale;
                if (activity != null) {
                    scale = activity.getResources().getDisplayMetrics().density;
                } else {
                    scale = CameraApplication.getInstance().getResources().getDisplayMetrics().density;
                }
                p.setStyle(Paint.Style.FILL);
                p.setColor(0xFF000000);
                p.setAlpha(64);
                // textBounds is a shared field, overwritten on every call. The box is worked out
                // for the right-aligned text at (n_cx, n_cy), widened by padding on each side.
                p.getTextBounds(stamp, 0, stamp.length(), textBounds);
                int padding = (int) (2 * scale + 0.5f);
                if (p.getTextAlign() == Paint.Align.RIGHT || p.getTextAlign() == Paint.Align.CENTER) {
                    float width = p.measureText(stamp);
                    Paint.Align align = p.getTextAlign();
                    if (align == Paint.Align.CENTER)
                        width /= 2.0f;
                    textBounds.left -= width;
                    textBounds.right -= width;
                }

                textBounds.left += n_cx - padding;
                textBounds.right += n_cx + padding;
                int extra_height = -textBounds.top + padding - 1;
                if (valign == Alignment.ALIGNMENT_TOP) {
                    int this_height = (textBounds.bottom - textBounds.top) + padding * 2;
                    textBounds.top = n_cy - 1;
                    textBounds.bottom = textBounds.top + this_height;
                    n_cy += extra_height;
                } else if (valign == Alignment.ALIGNMENT_CENTRE) {
                    int this_height = (textBounds.bottom - textBounds.top) + padding * 2;
                    int full_height = textBounds.top;
                    textBounds.top = (int) (0.5 * (n_cy - 1 + full_height + n_cy - padding));
                    textBounds.bottom = textBounds.top + this_height;
                    n_cy += (int) (0.5 * extra_height);
                } else {
                    textBounds.top += n_cy - padding;
                    textBounds.bottom += n_cy + padding;
                }

                p.setColor(0xAAFFFFFF);
                // With right alignment, n_cx is the text's right edge, padding_x in from the
                // photo's right side. n_cy is its baseline, padding_y up from the bottom.
                canvas.drawText(stamp, n_cx, n_cy, p);
            }
        }
        return gBitmap;
    }

    /**
     * Draws one of the seven watermark images, chosen at random, as a square near the bottom-right
     * corner. It is raised more when both a stamp and the location watermark preference are on,
     * less when only one is, and sits on the bottom edge otherwise. It decodes and EXIF-rotates
     * the bytes when no bitmap is passed.
     */
    Bitmap addWatermark(byte[] data, Bitmap gBitmap, File tempFile, boolean needgps) {
        if (gBitmap == null) {
            gBitmap = decodeBitmap(data, true);
            if (gBitmap == null) {
                if (activity != null) {
                    try {
                        ToastUtil
                                .makeText(activity, activity.getResources().getString(R.string.failed_to_add_watermark),
                                        Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                    }
                }
            }
            if (gBitmap != null) {
                gBitmap = applyExifRotation(gBitmap, data, tempFile);
            }
        }

        if (gBitmap != null) {
            int iWidth = gBitmap.getWidth();
            int iHeight = gBitmap.getHeight();
            float scale_density = iWidth < iHeight ? iWidth / 288.0f : iHeight / 288.0f;
            int dp_12 = (int) (12 * scale_density + 0.5f);
            int dp_8 = (int) (8 * scale_density + 0.5f);
            // nextInt(7) gives 0 to 6, one index for each of the seven entries in watermarkIds.
            int randomNum = random.nextInt(7);
            Bitmap watermark = BitmapFactory.decodeResource(CameraApplication.getInstance().getResources(), watermarkIds[randomNum]);
            // The square side is four times dp_12. A 3000-pixel short side gives dp_12 = 125 and a
            // 500-pixel watermark.
            Bitmap proc_water = Bitmap.createScaledBitmap(watermark, 4 * dp_12, 4 * dp_12, true);
            Canvas canvas = new Canvas(gBitmap);
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(CameraApplication.getInstance());
            boolean hgps = sharedPreferences.getBoolean("preference_photo_location_watermark", false);
            if (needgps && hgps) {
                RectF area = new RectF(canvas.getWidth() - proc_water.getWidth() - dp_8, canvas.getHeight() - proc_water.getHeight() - 2 * dp_12 - SizeUtils.dp2px(14.0F), canvas.getWidth() - dp_8, canvas.getHeight() - 2 * dp_12 - SizeUtils.dp2px(14.0F));
                canvas.drawBitmap(proc_water, null, area, null);
            } else if (needgps || hgps) {
                RectF area = new RectF(canvas.getWidth() - proc_water.getWidth() - dp_8, canvas.getHeight() - proc_water.getHeight() - dp_12 - SizeUtils.dp2px(10.0F), canvas.getWidth() - dp_8, canvas.getHeight() - dp_12 - SizeUtils.dp2px(10.0F));
                canvas.drawBitmap(proc_water, null, area, null);
            } else {
                RectF area = new RectF(canvas.getWidth() - proc_water.getWidth() - SizeUtils.dp2px(10.0F),
                        canvas.getHeight() - proc_water.getHeight(),
                        canvas.getWidth() - SizeUtils.dp2px(10.0F),
                        canvas.getHeight());
                canvas.drawBitmap(proc_water, null, area, null);
            }
        }
        return gBitmap;
    }

    /**
     * Beauty modes: 1 to 5 select BeautifyA1Filter to BeautifyA5Filter in setBeautyMode and
     * processCapturedPhoto. 0 removes the stage.
     */
    public static final int BEAUTY_OFF = 0;
    public static final int BEAUTY_A1 = 1;
    public static final int BEAUTY_A2 = 2;
    public static final int BEAUTY_A3 = 3;
    public static final int BEAUTY_A4 = 4;
    public static final int BEAUTY_A5 = 5;
    /**
     * Tone levels: 0 removes the stage, and 1 to 5 set rising intensities in setToneLevel and
     * processCapturedPhoto.
     */
    public static final int TONE_OFF = 0;
    public static final int TONE_ONE = 1;
    public static final int TONE_TWO = 2;
    public static final int TONE_THREE = 3;
    public static final int TONE_FOUR = 4;
    public static final int TONE_FIVE = 5;

    // Watermark
    private int[] watermarkIds = new int[]{
            R.drawable.watermark_1,
            R.drawable.watermark_2,
            R.drawable.watermark_3,
            R.drawable.watermark_4,
            R.drawable.watermark_5,
            R.drawable.watermark_6,
            R.drawable.watermark_7
    };
    private Random random = new Random();
    private final Rect textBounds = new Rect();

    // ==================== Events ======================

    /**
     * Prepares a snapshot - allocates a Bitmap to save to
     */
    public void prepareSnapshot() {
        try {
            // Sized to the current view, so it must be allocated again after the surface size
            // changes and before readSnapshot.
            snapshotBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError ignored) { // 处理极低端机, 申请不到32位bitmap 引起的oom 异常
            snapshotBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
        }
    }

    /**
     * Reads the frame buffer into the bitmap allocated by prepareSnapshot().
     *
     * @return snapshot
     */
    public Bitmap readSnapshot() {
        // Must run on the GL thread after prepareSnapshot, with a frame already drawn. It leaves
        // the default framebuffer bound.
        frameBuffer.bind();
        IntBuffer ib = IntBuffer.allocate(viewWidth * viewHeight);
        GLES20.glReadPixels(0, 0, viewWidth, viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
        snapshotBitmap.copyPixelsFromBuffer(IntBuffer.wrap(ib.array()));
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return snapshotBitmap;
    }

    public Bitmap flipBitmap(Bitmap src) {
        // Returns a vertically flipped copy made with flipMatrix, with filtering.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), flipMatrix, true);
    }

    public void runOnDraw(Runnable runnable) {
        // Goes to mainGroup rather than renderQueue. setRenderFrame and switchCamera use it.
        mainGroup.runOnDraw(runnable);
    }

    /**
     * Appends to postQueue, which is drained at the end of the next onDrawFrame after the frame is
     * in frameBuffer. Read-backs use this so they see a complete frame.
     */
    public void runOnDrawEnd(Runnable runnable) {
        RenderCommand cmd = commandPool.acquire();
        cmd.type = RenderCommand.RUN_ON_DRAW_END;
        cmd.data = runnable;
        cmd.extra = null;
        synchronized (postQueue) {
            postQueue.add(cmd);
        }
    }

    /**
     * A coordinate of 0 moves in by distance, and any other value, meaning 1, moves in from the
     * far end. With distance 0.125, 0 becomes 0.125 and 1 becomes 0.875.
     */
    private static float adjustCoord(float coord, float distance) {
        if (coord == 0.0f) {
            return distance;
        }
        return 1.0f - distance;
    }

    /**
     * Internal command class (Like Android's Message)
     */
    static final class RenderCommand {
        /**
         * Type codes matched in drainQueue. Any other value makes drainQueue throw.
         */
        static final int CAMERA_FRAME = 0;
        static final int RUN_ON_DRAW = 5;
        static final int RUN_ON_DRAW_END = 6;
        static final int SET_EFFECT_FILTER = 2;
        int type;
        /**
         * For CAMERA_FRAME, data is the preview bytes and extra the Camera. For SET_EFFECT_FILTER,
         * data is the EffectFilter. For the run types, data is the Runnable.
         */
        Object data;
        Object extra;

    }
}
