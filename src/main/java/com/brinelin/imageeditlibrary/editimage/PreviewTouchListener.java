/*
 * While the preview button is held, the main image shows a bitmap created from backupBitmap and
 * tag stickers are told a compare started. On release it shows sourceBitmap again and the stickers
 * are restored. Each step is skipped when its view or bitmap is null.
 */
package com.brinelin.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the preview/compare button in the edit activity.
 * Shows original image on press, returns to edited image on release.
 */
final class PreviewTouchListener implements View.OnTouchListener {

    private final EditImageActivity activity;

    PreviewTouchListener(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Bitmap.createBitmap builds the displayed bitmap from backupBitmap; release
                // switches back to sourceBitmap.
                if (activity.mainImage != null && activity.backupBitmap != null) {
                    activity.mainImage.setImageBitmap(Bitmap.createBitmap(activity.backupBitmap));
                }
                if (activity.tagStickerView != null) {
                    activity.tagStickerView.onComparePressed();
                }
                break;

            case MotionEvent.ACTION_UP:
                // If sourceBitmap is null, release leaves the backup image on screen.
                if (activity.mainImage != null && activity.sourceBitmap != null) {
                    activity.mainImage.setImageBitmap(activity.sourceBitmap);
                }
                if (activity.tagStickerView != null) {
                    activity.tagStickerView.onCompareReleased();
                }
                break;
        }
        // Returning true consumes the gesture so the up event reaches this listener.
        return true;
    }
}
