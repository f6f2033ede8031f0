/*
 * Gives a label a pressed look while a finger is on it. Action 0 (down) and action 2 (move) set
 * the pressed background with text color -1, action 1 (up) restores the normal background and
 * color, and other actions change nothing. Returning false leaves the event unconsumed for the
 * view's other handlers.
 */
package com.velsarex.camera.main.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velsarex.camera.R;

final class TouchHighlightListener implements View.OnTouchListener {

    TouchHighlightListener(CameraPreviewActivity activity, TextView textView) {
        this.activity = activity;
        label = textView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case 0:
            case 2:
                label.setTextColor(-1);
                label.setBackgroundResource(R.drawable.permission_btn_pressed_bg);
                break;
            case 1:
                label.setTextColor(-4374626);
                label.setBackgroundResource(R.drawable.permission_btn_normal_bg);
                break;
            default:
                break;
        }
        return false;
    }

    final CameraPreviewActivity activity;
    final TextView label;
}
