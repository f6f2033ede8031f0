/*
 * Draws the tag sticker view's tags onto a copy of the bitmap passed to execute, using the main
 * image matrix captured at construction. It then replaces the editor's image and starts saving.
 */
package com.brinelin.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * Draws the tags on the image into the picture before it is saved, then saves it.
 */
public class SaveTagTask extends BaseCanvasCallback {
    private final EditImageActivity activity;

    public SaveTagTask(EditImageActivity activity) {
        this.activity = activity;
        // Captured when the task is created, so the matrix in effect at that moment is the one
        // used.
        imageMatrix = activity.mainImage.getImageViewMatrix();
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix matrix) {
        activity.tagStickerView.drawTags(canvas, matrix);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap == null) {
            ToastUtil.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            // On failure the tags stay as views and nothing is saved.
            return;
        }
        // The tags are now in the pixels, so their views are removed and the count reset before
        // the new bitmap is shown.
        activity.tagStickerView.removeAllViews();
        activity.tagStickerView.tagCount = 0;
        activity.onBitmapReady(bitmap);
        activity.saveImageAsync();
    }
}
