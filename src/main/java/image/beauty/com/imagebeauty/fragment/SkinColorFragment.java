/*
 * Shifts the colour balance of the editing image in response to a skin-tone seek bar. A full-width
 * touch layout forwards touches to the seek bar, and the seek bar's listener writes the
 * darken/lighten flags and amounts into this fragment before starting a ColorAdjustTask. The task
 * runs adjustPixels in the background, which turns originalPixels into adjustedPixels and copies
 * them into the shared bitmap. onPostExecute then shows that bitmap on the activity's main image.
 * reset and onDestroy release the bitmap, both pixel arrays and any running task.
 */
package image.beauty.com.imagebeauty.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.base.common.media.DebugLog;
import com.brinelin.imageeditlibrary.BaseActivity;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.makeup.BitmapUtils;

import java.lang.ref.WeakReference;

public final class SkinColorFragment extends BaseBeautyFragment {
    public BeautyActivity activity;
    /**
     * At most one flag is true after a user move, because the listener sets one and clears the
     * other; adjustPixels tests darken first.
     */
    boolean lighten, darken;
    SeekBar skinToneSeekBar;
    /**
     * The amounts are added to colour channels per pixel; bitmapWidth * bitmapHeight must not
     * exceed the length of both pixel arrays for setPixels to succeed.
     */
    int darkenAmount, lightenAmount, bitmapWidth, bitmapHeight;
    public Bitmap bitmap;
    private View rootView;
    ColorAdjustTask colorTask;
    /**
     * originalPixels is only read here, so each run starts from the unadjusted colours and
     * repeated moves do not compound; adjustedPixels is the output buffer of the same length.
     */
    int[] originalPixels, adjustedPixels;
    private WeakReference<Bitmap> cachedBitmap;
    private FrameLayout touchLayout;

    public static SkinColorFragment newInstance() {
        return new SkinColorFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_skin_color, container, false);
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        touchLayout = (FrameLayout) rootView.findViewById(R.id.skintone_seekbar_touch_layout);
        skinToneSeekBar = (SeekBar) rootView.findViewById(R.id.skintone_seekbar);
        // Touches anywhere on the wider layout are passed to the seek bar, but only while an
        // activity is attached.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (activity != null && skinToneSeekBar != null) {
                    skinToneSeekBar.dispatchTouchEvent(event);
                }
                // Returning true consumes the event, so views under the layout do not also receive
                // it.
                return true;
            }
        });
        skinToneSeekBar.setOnSeekBarChangeListener(new SkinToneSeekListener(this));
    }

    //重置参数
    public final void reset() {
        // Any exception, such as a null activity, skips every later step, including cancelling the
        // task.
        try {

            if (activity.undoButton != null) {
                activity.undoButton.setVisibility(View.VISIBLE);
            }
            if (activity.redoButton != null) {
                activity.redoButton.setVisibility(View.VISIBLE);
            }
            if (skinToneSeekBar != null) {
                // Setting progress in code reaches the listener with fromUser false, so it does
                // not start a new task.
                skinToneSeekBar.setProgress(50);
            }
            activity.mainImage.setScaleEnabled(true);
            // With the bitmap recycled and both arrays cleared, a later run gets a null result and
            // reports an error until they are filled again.
            BitmapUtils.recycleBitmap(bitmap);
            originalPixels = null;
            adjustedPixels = null;

            if (cachedBitmap != null) {
                cachedBitmap.clear();
                cachedBitmap = null;
            }

            if (colorTask != null) {
                colorTask.cancel(true);
                colorTask = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        DebugLog.log();
        BitmapUtils.recycleBitmap(bitmap);
        originalPixels = null;
        adjustedPixels = null;

        if (cachedBitmap != null) {
            cachedBitmap.clear();
            cachedBitmap = null;
        }

        if (colorTask != null) {
            colorTask.cancel(true);
            colorTask = null;
        }

        activity = null;
        rootView = null;
    }

    /**
     * Uses raw AsyncTask types; the loading dialog opened in onPreExecute is closed in onCancelled
     * on cancellation, or in onPostExecute otherwise.
     */
    final class ColorAdjustTask extends AsyncTask {
        private Dialog progressDialog;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = BaseActivity.createLoadingDialog(getActivity());
                progressDialog.show();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
            return;
        }

        @TargetApi(11)
        @Override
        protected final void onCancelled(Object bitmap) {
            super.onCancelled((Bitmap) bitmap);
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            if (isCancelled()) {
                return null;
            }
            // 耗时开始
            long time1 = System.currentTimeMillis();
            adjustPixels();
            long time2 = System.currentTimeMillis();
            // 耗时结束
            new StringBuilder("修改颜色值耗时： ").append(time2 - time1);
            DebugLog.log();
            // Returns the shared field, which adjustPixels sets to null when either pixel array is
            // missing; onPostExecute treats that as failure.
            return bitmap;
        }

        @Override
        protected final void onPostExecute(Object bitmap) {
            Bitmap result = (Bitmap) bitmap;
            try {
                progressDialog.dismiss();
            } catch (Exception ignore) {
            }
            if (result == null) {
                reset();
                if (activity != null) {
                    activity.showError();
                }
                return;
            }
            SkinColorFragment.this.bitmap = (Bitmap) bitmap;
            cachedBitmap = new WeakReference<>((Bitmap) bitmap);
            activity.mainImage.setImageBitmap(cachedBitmap.get());
            // The done icon appears only for a non-zero change; progress 47 gives darkenAmount
            // (int) (1 * 0.25) = 0, so it stays hidden.
            if (activity.doneIcon.getVisibility() == View.GONE && (darkenAmount != 0 || lightenAmount != 0)) {
                activity.doneIcon.setVisibility(View.VISIBLE);
            }
            if (!activity.compareButton.isShown()) {
                activity.compareButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps each source pixel to an opaque output colour. With darken and amount 12, (200, 100, 50)
     * becomes (212, 100, 50), and a red of 250 clamps to 255. Lighten adds its amount to green and
     * blue instead. Color.rgb sets alpha to 255, so source transparency is dropped.
     */
    private void adjustPixels() {
        try {
            if (originalPixels == null || adjustedPixels == null) {
                bitmap = null;
                return;
            }

            for (int k = 0; k < originalPixels.length; k++) {
                // Cancellation is checked before every pixel, so a superseded run stops without
                // calling setPixels.
                if (colorTask != null && colorTask.isCancelled()) {
                    return;
                }

                int color = originalPixels[k];
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);

                if (darken) {
                    red = Math.min(255, red + darkenAmount);
                } else if (lighten) {
                    green = Math.min(255, green + lightenAmount);
                    blue = Math.min(255, blue + lightenAmount);
                }

                if (adjustedPixels != null) {
                    adjustedPixels[k] = Color.rgb(red, green, blue);
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                DebugLog.log();
                // Uses bitmapWidth as the stride, so the array is read row by row for the full
                // bitmapWidth x bitmapHeight area.
                bitmap.setPixels(adjustedPixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            }
        } catch (Exception ignored) {
        }
    }
}
