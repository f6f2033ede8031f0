/*
 * Sets the sticker button's image to anim_sticker_btn, keeps that drawable on the activity as
 * animationDrawable and starts it. Other code can then reach the running animation through that
 * field.
 */
package com.velsarex.camera.main.ui;

import android.graphics.drawable.AnimationDrawable;

final class StickerButtonAnimationRunnable
    implements Runnable
{

    StickerButtonAnimationRunnable(CameraPreviewActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        try
        {
            activity.stickerButton.setImageResource(com.velsarex.camera.R.drawable.anim_sticker_btn);
            // The cast expects anim_sticker_btn to be an AnimationDrawable. Any exception here is
            // swallowed, and the button simply does not animate.
            activity.animationDrawable = (AnimationDrawable)activity.stickerButton.getDrawable();
            // Started only after the field is assigned, so the field already points at the running
            // drawable.
            activity.animationDrawable.start();
            return;
        }
        catch(Exception exception) { }
        return;
    }

    final CameraPreviewActivity activity;
}
