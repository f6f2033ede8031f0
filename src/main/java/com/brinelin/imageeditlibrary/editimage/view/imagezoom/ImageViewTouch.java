/*
 * Extends the imagezoom view in two ways. It lays out again right after the bitmap or display type
 * changes, and it reports horizontal flings on an unzoomed image to a listener instead of
 * scrolling.
 */
package com.brinelin.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The zoomable image view of imagezoom, with a listener told when the unzoomed image is flung left
 * or right. A new bitmap or display type takes effect at once when the view is laid out, so the
 * bitmap rect and image matrix read right after setting them already describe the new image.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    private OnImageFlingListener flingListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        layoutNow();
    }

    @Override
    public void setDisplayType(DisplayType type) {
        super.setDisplayType(type);
        layoutNow();
    }

    private void layoutNow() {
        // Before the first layout the view has no size, and the normal layout pass handles the new
        // image later.
        if (getWidth() > 0 && getHeight() > 0) {
            onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        }
    }

    public void setFlingListener(OnImageFlingListener listener) {
        flingListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The listener gets the fling only when the image is not zoomed in and the motion is more
        // horizontal than vertical. Otherwise imagezoom scrolls as usual.
        if (flingListener != null && getScale() <= 1f && e1 != null && e2 != null
                && Math.abs(velocityX) > Math.abs(velocityY)) {
            // A negative velocity means the finger moved toward the left.
            flingListener.onFling(velocityX < 0 ? OnImageFlingListener.Direction.LEFT : OnImageFlingListener.Direction.RIGHT);
            return true;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    public interface OnImageFlingListener {
        enum Direction {LEFT, RIGHT}

        void onFling(Direction direction);
    }
}
