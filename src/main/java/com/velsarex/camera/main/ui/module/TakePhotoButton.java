/*
 * Turns raw touches on the shutter into four kinds of callback: tap, long press start and end,
 * vertical zoom, and pressed or idle icon. A down arms a delayed long-press runnable, records the
 * start Y and clears the gesture flags; moves past the touch slop switch into zoom mode; up or
 * cancel disarms the runnable and decides, from the two flags, whether the gesture ends as a long
 * press, a zoom or a tap. Each listener is optional and skipped when null.
 */
package com.velsarex.camera.main.ui.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * The capture button. A tap takes a photo (or toggles recording), a press held past the long
 * press timeout starts and ends a long press, and dragging up or down while held zooms: a drag
 * over the button's height times three covers the whole zoom range. The press state listener
 * swaps the pressed and idle icons.
 */
public class TakePhotoButton extends ImageView {

    public interface OnTakePhotoListener {
        void onTakePhoto();
    }

    public interface OnLongPressListener {
        void onLongPressStart();

        void onLongPressEnd();
    }

    public interface OnZoomListener {
        void onZoomChanged(float percentage);

        void onZoomFinished();
    }

    public interface OnPressStateListener {
        void showPressedIcon();

        void showIdleIcon();
    }

    /**
     * Each listener may stay null; every call site checks before invoking it.
     */
    private OnTakePhotoListener takePhotoListener;
    private OnLongPressListener longPressListener;
    private OnZoomListener zoomListener;
    private OnPressStateListener pressStateListener;
    private boolean shutterEnabled = true;
    private boolean longPressing;
    private boolean zooming;
    private float downY;
    /**
     * Posted on each down and removed on up or cancel; if it runs first, the release ends a long
     * press instead of taking a photo.
     */
    private final Runnable longPressStart = new Runnable() {
        @Override
        public void run() {
            longPressing = true;
            if (longPressListener != null) longPressListener.onLongPressStart();
        }
    };

    public TakePhotoButton(Context context) {
        super(context);
    }

    public TakePhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the button's own interface, so this overloads rather than overrides View's
     * setOnClickListener.
     */
    public void setOnClickListener(OnTakePhotoListener listener) {
        takePhotoListener = listener;
    }

    public void setOnLongClickListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    public void setScrollListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    public void setOnTouchListener(OnPressStateListener listener) {
        pressStateListener = listener;
    }

    /** While disabled, touches are ignored. */
    public void setShutterEnabled(boolean enabled) {
        shutterEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down means this view gets no further events for that gesture.
        if (!shutterEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                longPressing = false;
                zooming = false;
                if (pressStateListener != null) pressStateListener.showPressedIcon();
                // Uses the system long-press timeout, so the hold time matches other long presses
                // on the device.
                postDelayed(longPressStart, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                float distance = downY - event.getY();
                // Zoom starts only after the finger passes the touch slop, so a small wobble still
                // counts as a tap.
                if (!zooming && Math.abs(distance) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    zooming = true;
                }
                if (zooming && zoomListener != null && getHeight() > 0) {
                    // Dragging up is positive: with a 200-pixel button a 300-pixel drag gives 300
                    // / 600 = 0.5, and drags beyond 600 clamp to 1 or -1; the height check avoids
                    // dividing by zero before layout.
                    float percentage = Math.max(-1f, Math.min(1f, distance / (getHeight() * 3f)));
                    zoomListener.onZoomChanged(percentage);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the runnable keeps a long press from starting after the finger has
                // lifted.
                removeCallbacks(longPressStart);
                if (pressStateListener != null) pressStateListener.showIdleIcon();
                if (zooming && zoomListener != null) zoomListener.onZoomFinished();
                if (longPressing) {
                    if (longPressListener != null) longPressListener.onLongPressEnd();
                } else if (!zooming && event.getActionMasked() == MotionEvent.ACTION_UP && takePhotoListener != null) {
                    takePhotoListener.onTakePhoto();
                }
                // Both flags are reset so the next gesture starts clean even if no down arrives
                // first.
                longPressing = false;
                zooming = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
