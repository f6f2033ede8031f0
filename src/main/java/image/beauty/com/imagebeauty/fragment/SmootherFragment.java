/*
 * Skin smoothing screen. The slider listener creates a SmoothTask for each change. The task copies
 * the activity's sourceBitmap off the main thread and smooths it, then on the main thread replaces
 * bitmap, shows it and toggles the done and compare controls. smoothTask holds the latest task,
 * and onDestroy cancels it and clears the activity reference so that a late result is released
 * instead of shown.
 */
package image.beauty.com.imagebeauty.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.makeup.BitmapUtils;

/**
 * Skin smoothing tool. The slider sets the strength, from none at 0 to full at its max, and each
 * change runs a SmoothTask on a copy of the activity's original bitmap. The result is bitmap,
 * which the done button commits.
 */
public final class SmootherFragment extends BaseBeautyFragment {
    public BeautyActivity activity;
    View rootView;
    FrameLayout seekBarTouchLayout;
    public SeekBar seekBar;
    public Bitmap bitmap;
    public Dialog progressDialog;
    boolean isEditing;
    public SmoothTask smoothTask;

    public static SmootherFragment newInstance() {
        return new SmootherFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and returned again whenever the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_beauty_smoother, container, false);
        }
        return rootView;
    }

    /**
     * Smooths at the slider's strength at the time the task runs; paths[0] is the image's path.
     */
    public final class SmoothTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Read when the task object is built, not when it runs, so each task keeps the strength of
         * the change that created it. Progress 30 of max 100 gives 0.3, and a max of 0 gives 0
         * instead of dividing by zero.
         */
        private final float strength = seekBar.getMax() > 0 ? (float) seekBar.getProgress() / seekBar.getMax() : 0f;

        @Override
        protected Bitmap doInBackground(String... paths) {
            try {
                // Every run starts from a fresh copy of the original, so strengths never stack and
                // sourceBitmap itself is left unchanged.
                Bitmap smoothed = activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                PhotoProcessing.handleSmooth(smoothed, strength);
                return smoothed;
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // activity is null once onDestroy has run, so the result has nowhere to go and is
            // released.
            if (activity == null) {
                BitmapUtils.recycleBitmap(result);
                return;
            }
            if (result == null) {
                activity.showError();
                return;
            }
            // The previous result is released before the new one takes its place.
            BitmapUtils.recycleBitmap(bitmap);
            bitmap = result;
            activity.mainImage.setImageBitmap(bitmap);
            // Done is offered only for a nonzero strength.
            activity.doneIcon.setVisibility(strength > 0 ? View.VISIBLE : View.GONE);
            activity.compareButton.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled(Bitmap result) {
            // Results of cancelled runs are released here, because AsyncTask does not call
            // onPostExecute for them.
            BitmapUtils.recycleBitmap(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BitmapUtils.recycleBitmap(bitmap);
        if (smoothTask != null) {
            smoothTask.cancel(true);
            smoothTask = null;
        }
        // Clearing activity makes any result delivered after this point take the release path in
        // onPostExecute.
        activity = null;
        rootView = null;
    }
}
