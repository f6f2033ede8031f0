/*
 * Icon action that, on finger up, has StickerView report the current sticker to its listener as
 * clicked; moves are ignored.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/**
 * Lifting a finger on this icon hands the selected sticker to the listener, which shows its alpha on the slider.
 */
public class EditIconEvent implements StickerView.IconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.editCurrentSticker();
    }
}
