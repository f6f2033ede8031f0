/*
 * Loading dialog whose constructor builds and starts the spinner and makes the dialog not
 * cancelable. attachTo can then size and place the window over a given view.
 */
package com.base.common.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.base.common.R;

/**
 * Modal spinner shown while an image is loaded or saved. The window wraps contentView, a box of
 * fixed size in a FrameLayout, unless attachTo spreads it over a view of the screen.
 */
public class LoadingDialog extends Dialog {
    public View contentView;

    public LoadingDialog(Context context) {
        super(context);
        // Must come before setContentView; the window takes no feature requests once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        // Transparent window background, so only the content box is seen.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        contentView = findViewById(R.id.loading_content);
        ((RotateLoading) findViewById(R.id.loading_spinner)).start();
        // The back key and outside touches do not close it, so callers must dismiss it.
        setCancelable(false);
    }

    /** Places the window over parent, with the spinner in its centre. */
    public void attachTo(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Top-start gravity makes x and y offsets from the top-left. A parent at (0, 210) sized
        // 1080 x 1500 gets a window of that size at that point. parent must already be laid out,
        // or its size is zero.
        attributes.gravity = Gravity.TOP | Gravity.START;
        attributes.x = location[0];
        attributes.y = location[1];
        attributes.width = parent.getWidth();
        attributes.height = parent.getHeight();
        getWindow().setAttributes(attributes);
    }
}
