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
    float x, y;

    public AlphaSticker(BitmapDrawable drawable, int corner) {
        super(drawable);
        this.corner = corner;
    }

    final void drawAt(Canvas canvas, float centerX, float centerY) {
        x = centerX;
        y = centerY;
        drawable.setBounds((int) (x - iconRadius), (int) (y - iconRadius), (int) (x + iconRadius), (int) (y + iconRadius));
        drawable.draw(canvas);
    }

    final boolean isHit(float touchX, float touchY) {
        float dx = touchX - x;
        float dy = touchY - y;
        return dx * dx + dy * dy <= iconRadius * iconRadius;
    }
}
