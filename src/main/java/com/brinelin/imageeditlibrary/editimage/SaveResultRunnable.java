/*
 * Finishes a save task once the success flag is known. On success it opens ShareActivity with the
 * output path and the activity's fromFileIntent flag, adds the file to the gallery, recycles
 * scaledBitmap when it is not sourceBitmap, and sets AppHelper.isDialogShown. On failure it drops
 * scaledBitmap without recycling it and shows an error toast. Both paths then clear savedImageInfo
 * and dismiss the task's progress dialog.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.content.Intent;
import android.widget.Toast;

import com.base.common.ShareActivity;
import com.base.common.media.AppHelper;
import com.base.common.media.MediaStoreUtils;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;

/**
 * Runnable that handles the save result.
 * On success, it starts ShareActivity and cleans up resources.
 * On failure, it shows an error toast.
 */
final class SaveResultRunnable implements Runnable {

    private final EditImageActivity.SaveImageTask saveTask;
    private final Boolean success;

    SaveResultRunnable(EditImageActivity.SaveImageTask saveTask, Boolean success) {
        this.saveTask = saveTask;
        this.success = success;
    }

    @Override
    public final void run() {
        // The Boolean is unboxed here, so it must be non-null.
        if (success) {
            EditImageActivity activity = saveTask.activity;
            Intent shareIntent = new Intent(activity, ShareActivity.class);
            shareIntent.putExtra("enter_from_camera", activity.fromFileIntent);
            shareIntent.putExtra("extra_output", activity.outputPath);

            // The gallery insert runs before the share screen starts, with the same outputPath
            // that is passed as "extra_output".
            MediaStoreUtils.insertImageToGallery(activity.getApplicationContext(), activity.outputPath);

            activity.startActivity(shareIntent);
            activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_stay_alpha_out);

            try {
                // Skipping the case where scaledBitmap is sourceBitmap keeps the bitmap still in
                // use from being recycled.
                if (saveTask.activity.scaledBitmap != saveTask.activity.sourceBitmap
                        && saveTask.activity.scaledBitmap != null
                        && !saveTask.activity.scaledBitmap.isRecycled()) {
                    saveTask.activity.scaledBitmap.recycle();
                    saveTask.activity.scaledBitmap = null;
                }
            } catch (Exception ignored) {
                // Safely ignored
            }

            AppHelper.isDialogShown = true;
        } else {
            // On failure the reference is only dropped; the bitmap is not recycled.
            saveTask.activity.scaledBitmap = null;
            try {
                ToastUtil.makeText(saveTask.activity, R.string.error, Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
                // Safely ignored
            }
        }

        // Clearing savedImageInfo on both paths means the next save starts with no settings
        // carried over.
        saveTask.activity.savedImageInfo = null;
        saveTask.progressDialog.dismiss();
    }
}
