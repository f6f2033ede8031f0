/*
 * Whitens the skin in the activity's sourceBitmap to a strength set by a seek bar. setupView wires
 * the controls, hides the editor buttons and starts at half the slider range; each slider change
 * then calls applyWhiteSkin, which cancels the running WhiteSkinTask and starts another on a fresh
 * copy of the source. The finished bitmap replaces processedBitmap, which the main image shows and
 * the compare button restores on release, while a press shows the source. restoreView and
 * onDestroy tear this down, recycling processedBitmap and cancelling the task.
 */
package image.beauty.com.imagebeauty.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.base.common.UI.CompareButton;
import com.base.common.media.DebugLog;
import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.makeup.BitmapUtils;

public final class BrightSkinFragment extends BaseBeautyFragment {
    /**
     * Holds the latest whitened result. The previous result is recycled when a new one arrives, so
     * nothing else should keep a reference to it.
     */
    public Bitmap processedBitmap;
    SeekBar seekBar;
    public BeautyActivity activity;
    private Dialog progressDialog;
    private FrameLayout touchLayout;
    private View rootView;
    private WhiteSkinTask skinTask;
    /**
     * Strength of the last request, read in onPostExecute to decide whether to show the done icon.
     */
    private float strength = 0.0F;

    public static BrightSkinFragment newInstance() {
        return new BrightSkinFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused when the view is created again, until onDestroy drops it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_beauty_bright_skin, container, false);
        }

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must run after activity is set, since it reads the activity's views and loading dialog.
     */
    public final void setupView() {
        touchLayout = (FrameLayout) rootView.findViewById(R.id.brighten_seekbar_touch_layout);
        this.seekBar = (SeekBar) rootView.findViewById(R.id.brighten_seekbar);
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            // Forward touches on the surrounding layout to the seek bar, clamped to its track
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                Rect bounds = new Rect();
                seekBar.getHitRect(bounds);

                // A touch anywhere in the layout lands on the bar's vertical center, with x made
                // relative to the bar and clamped to its width. With left 20 and width 200, a
                // touch at x 250 gives 230, which is clamped to 200.
                float centerY = (float) (bounds.top + bounds.height() / 2);
                float posX = motionEvent.getX() - (float) bounds.left;
                float clampedX = posX < 0.0f ? 0.0f : (posX > (float) ((int) bounds.width()) ? (float) ((int) bounds.width()) : posX);
                return seekBar.onTouchEvent(MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), motionEvent.getAction(), clampedX, centerY, motionEvent.getMetaState()));
            }
        });
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyWhiteSkin();
            }
        });
        this.activity.editMode = 4;
        if (activity.contentContainer != null) {
            activity.contentContainer.setVisibility(View.GONE);
        }
        if (activity.undoButton != null) {
            activity.undoButton.setVisibility(View.GONE);
        }
        if (activity.redoButton != null) {
            activity.redoButton.setVisibility(View.GONE);
        }
        activity.rootLayout.setVisibility(View.VISIBLE);
        // Borrows the activity's loading dialog. restoreView drops this reference, so later tasks
        // show no dialog.
        progressDialog = activity.loadingDialog;
        activity.mainImage.setScaleEnabled(false);
        if (this.seekBar != null) {
            // setProgress only calls the listener when the value changes, so applyWhiteSkin is
            // also called directly for the case where the bar already sits at half.
            this.seekBar.setProgress(this.seekBar.getMax() / 2);
            applyWhiteSkin();
        }
        activity.compareButton.setOnCompareTouchListener(new CompareButton.OnCompareTouchListener() {
            @Override
            public final void onCompareStart() {
                activity.mainImage.setImageBitmap(activity.sourceBitmap);
            }

            @Override
            public final void onCompareEnd() {
                activity.mainImage.setImageBitmap(processedBitmap);
            }
        });
    }

    public final void restoreView() {
        if (this.activity.undoButton != null) {
            this.activity.undoButton.setVisibility(View.VISIBLE);
        }
        if (this.activity.redoButton != null) {
            this.activity.redoButton.setVisibility(View.VISIBLE);
        }
        if (this.seekBar != null) {
            // The listener is removed first so that resetting to 0 does not start another
            // whitening task.
            this.seekBar.setOnSeekBarChangeListener(null);
            this.seekBar.setProgress(0);
        }
        this.activity.mainImage.setScaleEnabled(true);
        BitmapUtils.recycleBitmap(this.processedBitmap);
        this.processedBitmap = null;
        if (this.skinTask != null) {
            this.skinTask.cancel(true);
            this.skinTask = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Only the latest request is kept: an unfinished earlier task is cancelled first, so its
     * result goes to onCancelled and is not shown.
     */
    protected final void applyWhiteSkin() {
        if (this.skinTask != null && !this.skinTask.isCancelled()) {
            this.skinTask.cancel(true);
        }
        // Each slider step adds 0.05, so progress 10 gives strength 0.5.
        this.strength = ((float) this.seekBar.getProgress()) * 0.05F;
        // A strength of zero shows the untouched source, hides the compare button and starts no
        // task.
        if (this.strength == 0.0F) {
            this.activity.mainImage.setImageBitmap(this.activity.sourceBitmap);
            activity.compareButton.setVisibility(View.GONE);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return;
        }
        new StringBuilder("mWhiteSkin: ").append(this.strength);
        DebugLog.log();
        this.skinTask = new WhiteSkinTask(this.strength);
        this.skinTask.execute(new Integer[]{Integer.valueOf(0)});
    }

    final class WhiteSkinTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Captured when the task is created, so a later slider move does not change a task already
         * running.
         */
        private float strength;

        public WhiteSkinTask(float strength) {
            this.strength = strength;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        /**
         * Whitening runs on a mutable ARGB_8888 copy, leaving sourceBitmap untouched for compare
         * and for strength 0. Running out of memory while copying yields null.
         */
        private Bitmap whitenBitmap() {
            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(activity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true));
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
            PhotoProcessing.handleWhiteSkin(bitmap, strength);
            return bitmap;
        }

        @Override
        protected final Bitmap doInBackground(Integer... intArr) {
            return whitenBitmap();
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (activity != null) {
                // A failed copy tears the mode down through restoreView, which also nulls
                // progressDialog, and then reports the error.
                if (bitmap == null) {
                    activity.mainImage.setImageBitmap(activity.sourceBitmap);
                    restoreView();
                    if (activity != null) {
                        activity.showError();
                        return;
                    }
										return;
                }
                // The previous result is recycled before being replaced, so only one whitened
                // bitmap is held.
                BitmapUtils.recycleBitmap(processedBitmap);
                processedBitmap = bitmap;
                activity.mainImage.setImageBitmap(processedBitmap);
                // Reads the fragment's current strength, not the task's captured copy.
                if (activity.doneIcon.getVisibility() == View.GONE && BrightSkinFragment.this.strength != 0.0F) {
                    activity.doneIcon.setVisibility(View.VISIBLE);
                }
                if (!activity.compareButton.isShown()) {
                    activity.compareButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }

        @Override
        @TargetApi(11)
        protected final void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        DebugLog.log();
        BitmapUtils.recycleBitmap(processedBitmap);
        if (skinTask != null) {
            skinTask.cancel(true);
            skinTask = null;
        }
        // Nulling activity makes a late onPostExecute skip all of its UI work.
        activity = null;
        rootView = null;
    }
}
