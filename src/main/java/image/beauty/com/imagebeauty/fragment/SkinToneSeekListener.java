/*
 * Turns user moves of the skin-tone seek bar into darken or lighten settings on the fragment. Each
 * move cancels any running colour task and starts a new one. Touching the bar first makes sure a
 * target bitmap of bitmapWidth x bitmapHeight exists. Progress 48 to 52 shows the source bitmap
 * instead.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

final class SkinToneSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SkinColorFragment fragment;

    SkinToneSeekListener(SkinColorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, including the snap to 50 below, end here, which stops
        // them from looping back into this method.
        if (!fromUser) {
            return;
        }
        try {
            progress = fragment.skinToneSeekBar.getProgress();
            // values near the middle snap back to the original image
            if (progress >= 48 && progress <= 52) {
                fragment.skinToneSeekBar.setProgress(50);
                fragment.activity.mainImage.setImageBitmap(fragment.activity.sourceBitmap);
                fragment.activity.compareButton.setVisibility(View.GONE);
                return;
            }
            if (progress < 48) {
                fragment.darken = true;
                fragment.lighten = false;
                // Darkening ranges up to (48 - 0) * 0.25 = 12 at progress 0; progress 30 gives
                // 4.5, truncated to 4.
                fragment.darkenAmount = (int) ((48 - progress) * 0.25F);
                if (fragment.lightenAmount != 0) {
                    fragment.lightenAmount = 0;
                }
            } else {
                fragment.lighten = true;
                fragment.darken = false;
                // Lightening ranges up to (100 - 52) * 0.2 = 9.6, truncated to 9, at progress 100.
                fragment.lightenAmount = (int) ((progress - 52) * 0.2F);
                if (fragment.darkenAmount != 0) {
                    fragment.darkenAmount = 0;
                }
            }
            if (fragment.colorTask != null) {
                // The cancelled task gets onCancelled instead of onPostExecute, so only the newest
                // task updates the image.
                fragment.colorTask.cancel(true);
            }
            fragment.colorTask = fragment.new ColorAdjustTask();
            fragment.colorTask.execute();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (fragment.bitmap == null || fragment.bitmap.isRecycled()) {
            try {
                // ARGB_8888 uses 4 bytes per pixel; 1000 x 1000 needs 4,000,000 bytes. An
                // allocation failure resets the fragment and shows an error.
                fragment.bitmap = Bitmap.createBitmap(fragment.bitmapWidth, fragment.bitmapHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError | Exception oom) {
                fragment.reset();
                if (fragment.activity != null) {
                    fragment.activity.showError();
                }
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
