/*
 * Single-tap callback of an ImageViewTouch page. It only broadcasts "dismiss_share_anima" through
 * LocalBroadcastManager on the adapter's context, and leaves zooming and paging to the view.
 */
package com.image.singleselector.adapter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * A single tap on a page closes the viewer's share sheet.
 */
final class ImageTapListener implements ImageViewTouch.OnImageViewTouchSingleTapListener {
    final ImagePagerAdapter adapter;

    ImageTapListener(ImagePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSingleTapConfirmed() {
        LocalBroadcastManager.getInstance(adapter.context).sendBroadcast(new Intent("dismiss_share_anima"));
    }
}
