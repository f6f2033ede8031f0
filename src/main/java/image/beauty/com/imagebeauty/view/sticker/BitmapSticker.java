/*
 * A Sticker whose drawable is set once from the given BitmapDrawable.
 */
package image.beauty.com.imagebeauty.view.sticker;

import android.graphics.drawable.BitmapDrawable;

/**
 * A sticker showing a decor bitmap.
 */
public class BitmapSticker extends Sticker {
    public BitmapSticker(BitmapDrawable drawable) {
        this.drawable = drawable;
    }
}
