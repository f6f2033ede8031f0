/*
 * Image view that turns one touch gesture into the start and end of a comparison. A press calls
 * onCompareStart, and lifting the finger or a cancelled gesture calls onCompareEnd. The pressed
 * state follows the finger, so a state drawable can show it.
 */
package com.base.common.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/** Hold to see the original image: a press starts the comparison, the release ends it. */
public class CompareButton extends ImageView {
    /**
     * Single listener; while it is null, touches are still taken but nothing is reported.
     */
    private OnCompareTouchListener listener;

    public interface OnCompareTouchListener {
        void onCompareStart();

        void onCompareEnd();
    }

    public interface OnCompareListener {
        void onShowOriginal();

        void onShowResult();
    }

    public CompareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompareTouchListener(OnCompareTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                setPressed(true);
                listener.onCompareStart();
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                setPressed(false);
                listener.onCompareEnd();
            }
        }
        // Always true, so the view keeps the gesture: a view that refuses ACTION_DOWN gets no
        // ACTION_UP, and onCompareEnd would never come.
        return true;
    }
}
