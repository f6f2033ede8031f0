package com.velsarex.camera.main.ui;

import com.velsarex.camera.main.sticker.StickerView;

/**
 * Closing the sticker view hides it and clears the gallery selection, so no item stays marked.
 */
final class StickerCloseListener implements StickerView.OnCloseListener {
    final CameraPreviewActivity this$0;

    StickerCloseListener(CameraPreviewActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public final void onClose() {
        this.this$0.stickerView.setVisibility(8);
        this.this$0.galleryAdapter.clearSelection();
    }
}
