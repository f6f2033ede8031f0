/*
 * Crops a bitmap to the shared CropRegion bounds off the main thread and lets the user pick an
 * output size and format. It then scales the crop to that size, writes it to a DCIM subfolder and
 * opens ShareActivity on the written file. onPreExecute fixes the target path, doInBackground
 * crops, and onPostExecute either shows SaveDialog or replays a choice remembered in default
 * SharedPreferences. Each SaveCallback.onSave stores the choice in pendingResult, runs
 * scaleToTarget and starts an ImageWriteTask. That inner task reads savedPath and pendingResult
 * from the outer task and clears pendingResult when done.
 */
package com.jalrevik;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.loading.LoadingDialog;
import com.base.common.media.AppHelper;
import com.base.common.media.MediaStoreUtils;
import com.base.common.media.PackageNames;
import com.base.common.media.ResolutionPicker;
import com.base.common.save.Resolution;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveConfig;
import com.base.common.save.SaveDialog;
import com.base.common.toast.ToastUtil;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The input is the full bitmap in slot 0. The result is the cropped bitmap, or null when the input
 * is null or cropping throws or runs out of memory.
 */
final class CutOutSaveTask extends AsyncTask<Bitmap, Integer, Bitmap> {
    /**
     * Weak, so a pending task does not keep a finished activity reachable. Every UI step and path
     * lookup dereferences it again with get().
     */
    private final WeakReference<CutOutActivity> activityRef;
    /**
     * The bitmap that is actually written. It starts as the crop and is replaced by the scaled
     * copy from scaleToTarget before each ImageWriteTask is started with it.
     */
    Bitmap bitmap;
    /**
     * Absolute output path, set in onPreExecute and overwritten by ImageWriteTask with the final
     * name and extension. It is handed to ShareActivity and the gallery insert, and stays null
     * when none of the checks in onPreExecute match.
     */
    String savedPath;
    /**
     * Size and format chosen in the save dialog. ImageWriteTask refuses to write while it is null
     * and resets it to null after each attempt.
     */
    SaveConfig pendingResult;
    /**
     * Latest write task, kept so that a new save can cancel the one still running.
     */
    CutOutSaveTask.ImageWriteTask saveTask;
    /**
     * Unscaled crop kept as the source for scaleToTarget. Choosing a second size therefore scales
     * from the full crop rather than from an already shrunk copy.
     */
    private Bitmap croppedBitmap;
    /**
     * File name stamp made of year, month, day, underscore, hour, minute and second. Names sort by
     * time and collide only within the same second.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    CutOutSaveTask(CutOutActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // The AppHelper device check wins over the PackageNames checks, which are tried in this
        // order and each pick a DCIM subfolder. Every path ends in IMG_, the timestamp and .png,
        // which matches the default format given to SaveDialog. ImageWriteTask swaps the extension
        // if another format is chosen.
        if (AppHelper.isXiaomiDevice()) {
            // The whole relative path, file name included, is passed as the directory type, so
            // getPath() yields the full file path under the shared external storage root.
            this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".png").getPath();
        } else if (PackageNames.isOneS20Camera(this.activityRef.get().getPackageName())) {
            this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".png").getPath();
        } else if (PackageNames.isIosCamera(this.activityRef.get().getPackageName())) {
            this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".png").getPath();
        } else if (PackageNames.isMiCamera(this.activityRef.get().getPackageName())) {
            this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".png").getPath();
        } else if (PackageNames.isOneS10Camera(this.activityRef.get().getPackageName())) {
            this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".png").getPath();
        } else if (PackageNames.isS20Camera(this.activityRef.get().getPackageName())) {
            this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".png").getPath();
        } else if (PackageNames.isVelsaRexCamera(this.activityRef.get().getPackageName())) {
            this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".png").getPath();
        } else if (PackageNames.isMixCamera(this.activityRef.get().getPackageName())) {
            this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".png").getPath();
        } else if (PackageNames.isOneHwCamera(this.activityRef.get().getPackageName())) {
            this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".png").getPath();
        } else if (PackageNames.isPhotoEditor(this.activityRef.get().getPackageName())) {
            this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + this.dateFormat.format(new Date()) + ".png").getPath();
        }
    }

    @Override
    protected final Bitmap doInBackground(Bitmap[] bitmap) {
        try {
            // A null input gives a null result, which onPostExecute turns into the error toast.
            if (bitmap[0] == null) {
                return null;
            } else {
                // The crop bounds are rounded to whole pixels. For example, left 10.4, top 20.6,
                // width 99.5 and height 50.2 clip x 10, y 21 and a size of 100×50.
                return ImageUtils.clip(bitmap[0], Math.round(CropRegion.bounds.left), Math.round(CropRegion.bounds.top), Math.round(CropRegion.bounds.width()), Math.round(CropRegion.bounds.height()));
            }
        } catch (Exception e) {
            // Any failure, including running out of memory below, yields null rather than ending
            // the background step with an error.
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null) {
            // Both fields start as the crop. bitmap may later be replaced by a scaled copy, while
            // croppedBitmap keeps the original.
            this.bitmap = bitmap;
            this.croppedBitmap = bitmap;
            // The flag defaults to true, so the first save always shows the dialog. It becomes
            // false after a save whose callback reports isTemp false.
            if (!PreferenceManager.getDefaultSharedPreferences(this.activityRef.get().getApplicationContext()).getBoolean("cutout_save_dialog_need_show", true)) {
                try {
                    // Reuse the remembered quality and format without asking again
                    String qualityLabel = PreferenceManager.getDefaultSharedPreferences(this.activityRef.get().getApplicationContext()).getString("cutout_save_quality_without_show_save_dialog", null);
                    String defaultFormat = PreferenceManager.getDefaultSharedPreferences(this.activityRef.get().getApplicationContext()).getString("cutout_save_format_without_show_save_dialog", null);
                    // Replaying needs both remembered values. If either is missing, the normal
                    // dialog is shown instead.
                    if (qualityLabel != null && defaultFormat != null) {
                        // Options are derived from the crop's pixel size, not from the uncropped
                        // image.
                        ArrayList<Resolution> resolutions = ResolutionPicker.buildResolutionOptions(this.activityRef.get().getResources(), this.bitmap.getWidth(), this.bitmap.getHeight());
                        // Builds the dialog preselected with the remembered quality label and
                        // format. Its callback does the same steps as the one in showSaveDialog.
                        SaveDialog saveDialog = new SaveDialog(this.activityRef.get(), qualityLabel, defaultFormat, this.savedPath, resolutions, new SaveCallback() {
                            @Override
                            public final void onSave(SaveConfig res, boolean isTemp) {
                                // Only when isTemp is false is the choice remembered and the
                                // dialog turned off for later saves.
                                if (!isTemp) {
                                    PreferenceManager.getDefaultSharedPreferences(CutOutSaveTask.this.activityRef.get().getApplicationContext()).edit().putBoolean("cutout_save_dialog_need_show", false).apply();
                                    String savedQuality = ResolutionPicker.getSaveOptionLabel(res);
                                    PreferenceManager.getDefaultSharedPreferences(CutOutSaveTask.this.activityRef.get().getApplicationContext()).edit().putString("cutout_save_quality_without_show_save_dialog", savedQuality).putString("cutout_save_format_without_show_save_dialog", res.format).apply();
                                }

                                // Stored before scaling, because scaleToTarget and ImageWriteTask
                                // both read the choice from this field.
                                CutOutSaveTask.this.pendingResult = res;
                                // When scaling fails, no write starts and bitmap keeps its
                                // previous content.
                                if (!CutOutSaveTask.this.scaleToTarget()) {
                                    ToastUtil.makeText(CutOutSaveTask.this.activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
                                } else {
                                    // cancel(true) keeps the older write from reaching
                                    // onPostExecute, so only the newest write opens the share
                                    // screen.
                                    if (CutOutSaveTask.this.saveTask != null) {
                                        CutOutSaveTask.this.saveTask.cancel(true);
                                    }

                                    CutOutSaveTask.this.saveTask = CutOutSaveTask.this.new ImageWriteTask();
                                    // The write receives bitmap, which scaleToTarget has just
                                    // replaced with the scaled copy.
                                    CutOutSaveTask.this.saveTask.execute(new Bitmap[]{CutOutSaveTask.this.bitmap});
                                }

                            }

                            @Override
                            public final void onError() {
                                ToastUtil.makeText(CutOutSaveTask.this.activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // When a confirm button exists, performClick fires its click listener
                        // instead of showing the dialog. Otherwise the dialog is shown for the
                        // user.
                        if (saveDialog.confirmButton != null) {
                            saveDialog.confirmButton.performClick();
                        } else {
                            saveDialog.show();
                        }

                    } else {
                        // Falls back to asking the user.
                        this.showSaveDialog();
                    }
                } catch (Exception | OutOfMemoryError e) {
                }
            } else {
                try {
                    // Failures while building or showing the dialog are dropped without a message.
                    this.showSaveDialog();
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }

            }
        } else {
            // A null result from doInBackground means there is nothing to save.
            ToastUtil.makeText(this.activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows SaveDialog with resolution options derived from the crop's width and height,
     * preselecting the Original quality label and the .png format.
     */
    private void showSaveDialog() {
        ArrayList<Resolution> resolutions = ResolutionPicker.buildResolutionOptions(this.activityRef.get().getResources(), this.bitmap.getWidth(), this.bitmap.getHeight());
        SaveDialog saveDialog = new SaveDialog(this.activityRef.get(), "Original", ".png", this.savedPath, resolutions, new SaveCallback() {
            @Override
            public final void onSave(SaveConfig res, boolean isTemp) {
                if (!isTemp) {
                    PreferenceManager.getDefaultSharedPreferences(CutOutSaveTask.this.activityRef.get().getApplicationContext()).edit().putBoolean("cutout_save_dialog_need_show", false).apply();
                    String savedQuality = ResolutionPicker.getSaveOptionLabel(res);
                    PreferenceManager.getDefaultSharedPreferences(CutOutSaveTask.this.activityRef.get().getApplicationContext()).edit().putString("cutout_save_quality_without_show_save_dialog", savedQuality).putString("cutout_save_format_without_show_save_dialog", res.format).apply();
                }

                // Same sequence as the replay path: remember a non-temporary choice, store the
                // choice, scale, then replace any running write with a new one.
                CutOutSaveTask.this.pendingResult = res;
                if (!CutOutSaveTask.this.scaleToTarget()) {
                    ToastUtil.makeText(CutOutSaveTask.this.activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
                } else {
                    if (CutOutSaveTask.this.saveTask != null) {
                        CutOutSaveTask.this.saveTask.cancel(true);
                    }

                    CutOutSaveTask.this.saveTask = CutOutSaveTask.this.new ImageWriteTask();
                    CutOutSaveTask.this.saveTask.execute(new Bitmap[]{CutOutSaveTask.this.bitmap});
                }

            }

            @Override
            public final void onError() {
                ToastUtil.makeText(CutOutSaveTask.this.activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
        saveDialog.show();
    }

    /**
     * Scales croppedBitmap on both axes by the target width divided by the original width. The
     * aspect ratio is kept and the resolution's width alone decides the size, with the result
     * going to bitmap. Returns false when there is no choice or no resolution, or when scaling
     * throws or runs out of memory.
     */
    final boolean scaleToTarget() {
        if (this.pendingResult == null) {
            return false;
        } else {
            boolean isSuccess = false;
            Resolution resolution = this.pendingResult.resolution;
            if (resolution != null) {
                int targetWidth = resolution.width;

                try {
                    int originalWidth = this.croppedBitmap.getWidth();
                    int originalHeight = this.croppedBitmap.getHeight();
                    // For example, an 800×600 crop with target width 400 gives scale 0.5 and a
                    // 400×300 result. A wider target enlarges the same way.
                    float scale = (float)targetWidth * 1.0F / (float)originalWidth;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    // Filtering is on, so scaled pixels are smoothed. The source stays untouched
                    // for later calls.
                    this.bitmap = Bitmap.createBitmap(this.croppedBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
                    isSuccess = true;
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }

            if (!isSuccess) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, replacing any file at the path and creating
     * missing parent folders. Returns false for a null or recycled bitmap or on any exception.
     * Used for the .jpg format below API 29.
     */
    public static boolean saveJpeg(Bitmap bitmap, String savePath) {
        if (bitmap != null && !bitmap.isRecycled()) {
            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }

            try {
                // Parent folders such as the DCIM subfolder may not exist yet.
                FileUtils.createOrExistsDir(file.getParentFile());
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * PNG counterpart of saveJpeg with the same checks. The quality value is ignored for PNG,
     * which is lossless.
     */
    public static boolean savePng(Bitmap bitmap, String savePath) {
        if (bitmap != null && !bitmap.isRecycled()) {
            File file = new File(savePath);
            if (file.exists()) {
                file.delete();
            }

            try {
                FileUtils.createOrExistsDir(file.getParentFile());
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Writes the chosen bitmap on a background thread behind a loading dialog. After a short delay
     * it then opens the share screen or shows an error.
     */
    final class ImageWriteTask extends AsyncTask<Bitmap, Integer, Boolean> {
        /**
         * Created in onPreExecute on the main thread and dismissed in onPostExecute.
         */
        private Dialog progressDialog;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // LoadingDialog is built from the activity, so it is created here on the main thread
            // rather than in the background step.
            this.progressDialog = new LoadingDialog(CutOutSaveTask.this.activityRef.get());
            this.progressDialog.show();
        }

        @Override
        protected final Boolean doInBackground(Bitmap[] bitmap) {
            return this.saveImage(bitmap);
        }

        private Boolean saveImage(Bitmap[] bitmap) {
            // Both the path and the chosen config must be present. The path is missing when no
            // device or package check matched in onPreExecute.
            if (TextUtils.isEmpty(CutOutSaveTask.this.savedPath)) {
                return false;
            } else if (CutOutSaveTask.this.pendingResult == null) {
                return false;
            } else {
                try {
                    String fileName;
                    String outputDir;
                    // API 29 and later save through MediaStoreUtils with a file name and a DCIM
                    // folder name. Older versions write the file directly at savedPath.
                    if (Build.VERSION.SDK_INT >= 29) {
                        String extension = CutOutSaveTask.this.pendingResult.format;
                        if (".png".equals(extension)) {
                            // The device check again wins and uses the Camera folder. savedPath is
                            // rebuilt so that the share screen gets a fresh timestamp and the
                            // right extension.
                            if (AppHelper.isXiaomiDevice()) {
                                fileName = "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png").getPath();
                                return MediaStoreUtils.saveBitmapAsPng(CutOutSaveTask.this.activityRef.get(), bitmap[0], fileName, "Camera");
                            }

                            // Each package check sets both the MediaStore folder name and a
                            // matching savedPath, in the same order as onPreExecute.
                            fileName = "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png";
                            if (PackageNames.isOneS20Camera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "one s20 camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isIosCamera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "os13 camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isMiCamera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "cool mi camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isOneS10Camera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "one s10 camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isS20Camera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "s20 camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isVelsaRexCamera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "Wow Camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isMixCamera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "mix camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isOneHwCamera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "one hw camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png").getPath();
                            } else if (PackageNames.isPhotoEditor(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "photo editor";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".png").getPath();
                            } else {
                                // When nothing matches, the folder is null and savedPath keeps its
                                // earlier value.
                                outputDir = null;
                            }

                            return MediaStoreUtils.saveBitmapAsPng(CutOutSaveTask.this.activityRef.get(), bitmap[0], fileName, outputDir);
                        } else if (".jpg".equals(extension)) {
                            if (AppHelper.isXiaomiDevice()) {
                                fileName = "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg").getPath();
                                return MediaStoreUtils.saveBitmapAsJpeg(CutOutSaveTask.this.activityRef.get(), bitmap[0], fileName, "Camera");
                            }

                            fileName = "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg";
                            if (PackageNames.isOneS20Camera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "one s20 camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isIosCamera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "os13 camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "os13 camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isMiCamera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "cool mi camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isOneS10Camera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "one s10 camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one s10 camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isS20Camera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "s20 camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "s20 camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isVelsaRexCamera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "Wow Camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "Wow Camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isMixCamera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "mix camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isOneHwCamera(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "one hw camera";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg").getPath();
                            } else if (PackageNames.isPhotoEditor(CutOutSaveTask.this.activityRef.get().getPackageName())) {
                                outputDir = "photo editor";
                                CutOutSaveTask.this.savedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + CutOutSaveTask.this.dateFormat.format(new Date()) + ".jpg").getPath();
                            } else {
                                outputDir = null;
                            }

                            // MediaStoreUtils takes the folder name, not savedPath. savedPath
                            // therefore matters only for the share screen and the gallery step.
                            return MediaStoreUtils.saveBitmapAsJpeg(CutOutSaveTask.this.activityRef.get(), bitmap[0], fileName, outputDir);
                        } else {
                            // Any other format string fails the save.
                            return false;
                        }
                    } else {
                        String format = CutOutSaveTask.this.pendingResult.format;
                        if (".png".equals(format)) {
                            // Below API 29 the file is written directly at savedPath after its
                            // extension is made to match the chosen format.
                            CutOutSaveTask.this.savedPath = CutOutSaveTask.this.savedPath.replace(".jpg", ".png");
                            return CutOutSaveTask.savePng(bitmap[0], CutOutSaveTask.this.savedPath);
                        } else if (".jpg".equals(format)) {
                            // savedPath from onPreExecute ends in .png, so in practice only this
                            // branch changes it; for example, IMG_x.png becomes IMG_x.jpg.
                            CutOutSaveTask.this.savedPath = CutOutSaveTask.this.savedPath.replace(".png", ".jpg");
                            return CutOutSaveTask.saveJpeg(bitmap[0], CutOutSaveTask.this.savedPath);
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from the writers become a failed save.
                    return false;
                }
            }
        }

        @Override
        protected final void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Dismissed before posting. The Handler below is created on the main thread, where
            // onPostExecute runs, and it runs its step 200 ms later.
            this.progressDialog.dismiss();
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (success) {
                        Intent intent = new Intent(CutOutSaveTask.this.activityRef.get(), ShareActivity.class);
                        intent.putExtra("enter_from_camera", false);
                        // savedPath here is the value rebuilt by saveImage, so it names the file
                        // just written.
                        intent.putExtra("extra_output", CutOutSaveTask.this.savedPath);
                        CutOutSaveTask.this.activityRef.get().startActivity(intent);
                        CutOutSaveTask.this.activityRef.get().overridePendingTransition(R.anim.activity_in, 0);
                        // Registers the written path with the gallery after the share screen is
                        // started.
                        MediaStoreUtils.insertImageToGallery(CutOutSaveTask.this.activityRef.get().getApplicationContext(), CutOutSaveTask.this.savedPath);
                    } else {
                        ToastUtil.makeText(CutOutSaveTask.this.activityRef.get(), R.string.error, Toast.LENGTH_SHORT).show();
                    }

                    // Cleared after both success and failure. A later ImageWriteTask started
                    // without a new dialog choice therefore fails the null check in saveImage.
                    CutOutSaveTask.this.pendingResult = null;
                }
            }, 200L);
        }
    }
}
