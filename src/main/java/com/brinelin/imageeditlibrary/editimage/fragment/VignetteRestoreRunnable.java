/*
 * Passes the bitmap returned by the vignette view's getOriginBitmap to the activity as the edited
 * image, then resets the editor.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;

public final class VignetteRestoreRunnable implements Runnable {
    final VignetteFragment fragment;
    
    public VignetteRestoreRunnable(VignetteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Bitmap resultBit = fragment.vignetteView.getOriginBitmap();
        // With no bitmap, the activity gets back its unchanged source bitmap and an error toast is
        // shown; toast exceptions are ignored.
        if(null == resultBit) {
            fragment.activity.onBitmapReady(fragment.activity.sourceBitmap);
            fragment.resetEditor();
            if(fragment.getActivity() != null) {
                try {
                    ToastUtil.makeText(fragment.getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
            return;
        }

        fragment.activity.onBitmapReady(resultBit);
        fragment.resetEditor();
    }
}
