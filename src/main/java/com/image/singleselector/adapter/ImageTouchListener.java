/*
 * Touch listener for ImageViewTouch pages. Every touch event sends one of two intents chosen by
 * the current scale, so receivers see the zoom state even in the middle of a gesture.
 */
package com.image.singleselector.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Tells the viewer whether the touched page is zoomed in, so that dragging pans the photo instead
 * of turning the page. The touch itself is left to the page.
 */
final class ImageTouchListener implements View.OnTouchListener {
    final ImagePagerAdapter adapter;

    ImageTouchListener(ImagePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Scale 1.0 is the unzoomed size: 1.5 counts as zoomed and 1.0 does not. Returning false
        // below lets the view's own zoom and pan handling still run.
        boolean zoomed = ((ImageViewTouch) v).getScale() > 1.0f;
        LocalBroadcastManager.getInstance(adapter.context)
                .sendBroadcast(new Intent(zoomed ? "image_double_tab_enable" : "image_double_tab_disable"));
        return false;
    }
}
