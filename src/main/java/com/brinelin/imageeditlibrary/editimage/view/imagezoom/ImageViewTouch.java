package com.brinelin.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The zoomable image view of imagezoom, with a listener told when the unzoomed image is flung left
 * or right.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    private OnImageFlingListener flingListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlingListener(OnImageFlingListener listener) {
        flingListener = listener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (flingListener != null && getScale() <= 1f && e1 != null && e2 != null
                && Math.abs(velocityX) > Math.abs(velocityY)) {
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
