package com.velsarex.camera.main.ui;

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
        this.activity.stickerView.setVisibility(8);
        this.activity.galleryAdapter.clearSelection();
    }
}
