/*
 * Slider listener for a retouch tool. It runs fragment.retoucher on fragment.sourceBitmap, keeps
 * the newest result in fragment.resultBitmap and recycles the result it replaces.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

/**
 * Retouches the tool's source bitmap at the slider level and shows the result, which the done
 * button commits. Level 0 shows the source unchanged.
 */
final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final RetouchFragment fragment;

    SeekListener(RetouchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Using a recycled bitmap throws, so a missing or recycled source ends the call before the
        // view is touched.
        if (fragment.sourceBitmap == null || fragment.sourceBitmap.isRecycled()) {
            return;
        }
        // The old result is recycled only after the view shows the new bitmap, so the view never
        // draws a recycled one.
        Bitmap previous = fragment.resultBitmap;
        // At level 0 no result is kept: resultBitmap becomes null and the done icon is hidden.
        fragment.resultBitmap = progress > 0 ? fragment.retoucher.retouch(fragment.sourceBitmap, progress) : null;
        fragment.activity.mainImage.setImageBitmap(progress > 0 ? fragment.resultBitmap : fragment.sourceBitmap);
        // The activity's own sourceBitmap is never recycled here, even when it was the previous
        // result.
        if (previous != null && previous != fragment.activity.sourceBitmap) {
            previous.recycle();
        }
        fragment.activity.doneIcon.setVisibility(progress > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
