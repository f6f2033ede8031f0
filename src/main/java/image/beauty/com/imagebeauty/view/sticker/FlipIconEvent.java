/*
 * Icon action that mirrors the current sticker through StickerView when the finger lifts; moves
 * are ignored.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.view.MotionEvent;

/**
 * Lifting a finger on this icon mirrors the selected sticker.
 */
public class FlipIconEvent implements StickerView.IconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker();
    }
}
