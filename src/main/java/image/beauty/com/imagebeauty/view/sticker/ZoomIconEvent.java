/*
 * Icon handler for StickerView that passes each drag movement to the view's combined
 * zoom-and-rotate routine and does nothing when the finger lifts.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/**
 * Dragging this icon scales and rotates the selected sticker about its centre.
 */
public class ZoomIconEvent implements StickerView.IconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
    }
}
