/*
 * Corner control icon. drawAt centres its square drawable on the chosen corner of the selected
 * sticker, and isHit tests a touch against a circle of iconRadius around the same corner.
 * StickerView calls both with the sticker's getCorners array.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A control icon drawn at one corner of the selected sticker: 0 left-top, 1 right-top, 2
 * right-bottom, 3 left-bottom. A touch within iconRadius of its centre goes to iconEvent.
 */
public class AlphaSticker extends BitmapSticker {
    public StickerView.IconEvent iconEvent;
    public int iconRadius;
    public final int corner;

    public AlphaSticker(BitmapDrawable drawable, int corner) {
        super(drawable);
        this.corner = corner;
    }

    /**
     * corners are a sticker's corners as Sticker.getCorners gives them.
     */
    final void drawAt(Canvas canvas, float[] corners) {
        // Corner n reads indices 2n and 2n+1; corner 2 reads entries 4 and 5, the right-bottom
        // point.
        float x = corners[2 * corner], y = corners[2 * corner + 1];
        // The bounds form a square of side 2 * iconRadius, and the int casts truncate toward zero.
        drawable.setBounds((int) (x - iconRadius), (int) (y - iconRadius), (int) (x + iconRadius), (int) (y + iconRadius));
        drawable.draw(canvas);
    }

    final boolean isHit(float touchX, float touchY, float[] corners) {
        float dx = touchX - corners[2 * corner];
        float dy = touchY - corners[2 * corner + 1];
        // Comparing squared distances avoids a square root: with radius 30, a touch 20 px off on
        // both axes gives 800 ≤ 900, a hit.
        return dx * dx + dy * dy <= iconRadius * iconRadius;
    }
}
