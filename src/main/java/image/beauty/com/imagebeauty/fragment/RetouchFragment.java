/*
 * Hosts the retouch slider. The view is inflated once and reused. onActivityCreated wires a
 * Retoucher, the seek bar and the touch layout over it, with listeners built from this fragment,
 * and needsInit keeps that setup from repeating. onDestroy releases the source and result bitmaps,
 * clears DebugLog and requests a garbage collection.
 */
package image.beauty.com.imagebeauty.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.base.common.media.DebugLog;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.makeup.BitmapUtils;
import image.beauty.com.imagebeauty.makeup.Retoucher;

public final class RetouchFragment extends BaseBeautyFragment {
    public SeekBar seekBar;
    Bitmap sourceBitmap;
    public Bitmap resultBitmap;
    Retoucher retoucher;
    private FrameLayout touchLayout;
    private View rootView;
    private boolean needsInit = true;
    public BeautyActivity activity;

    public static RetouchFragment newInstance() {
        return new RetouchFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached rootView, so the views found in onActivityCreated stay the
        // ones on screen.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_beauty_retouch, container, false);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // needsInit turns false after the first pass, so a later onActivityCreated keeps the
        // existing Retoucher and listeners.
        if (needsInit) {
            retoucher = new Retoucher();
            touchLayout = rootView.findViewById(R.id.retouch_seekbar_touch_layout);
            seekBar = rootView.findViewById(R.id.retouch_seekbar);
            touchLayout.setOnTouchListener(new TouchListener(this));
            seekBar.setOnSeekBarChangeListener(new SeekListener(this));
            needsInit = false;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        DebugLog.clear();
        // Both bitmaps are recycled through BitmapUtils; System.gc only requests a collection.
        BitmapUtils.recycleBitmap(sourceBitmap);
        BitmapUtils.recycleBitmap(resultBitmap);
        System.gc();
    }
}
