/*
 * Callback the sticker view fires when it closes. It removes the view from the layout with GONE,
 * then tells the gallery adapter to drop its selection.
 */
package com.velsarex.camera.main.ui;

import android.view.View;
import com.velsarex.camera.main.sticker.StickerView;

/**
 * Closing the sticker view hides it and clears the gallery selection, so no item stays marked.
 */
final class StickerCloseListener implements StickerView.OnCloseListener {
    final CameraPreviewActivity activity;

    StickerCloseListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClose() {
        this.activity.stickerView.setVisibility(View.GONE);
        this.activity.galleryAdapter.clearSelection();
    }
}
