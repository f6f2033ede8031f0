/*
 * Enlarges both eyes in a photo. FaceDetectTask broadcasts the image path and displayed bounds to
 * a detector, waits for AppHelper.isInitDone, then turns the landmark list into one eye distance
 * and two eye centers. applyEffect then starts an EffectTask that bulges the source bitmap around
 * the left eye, bulges that result around the right eye, and hands the final bitmap to the
 * activity's bigEyesView. Only one render is kept at a time: a new one cancels the last and raises
 * the shared ImageWarper.cancelled flag. reset and onDestroy cancel the tasks, recycle
 * sourceBitmap and clear the eye centers, so rendering stays blocked until detection runs again.
 */
package image.beauty.com.imagebeauty.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.media.AppHelper;
import com.base.common.media.DebugLog;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.landmarks.FacePoint;
import image.beauty.com.imagebeauty.makeup.BitmapUtils;
import image.beauty.com.imagebeauty.makeup.ImageWarper;

import java.util.ArrayList;

public final class BigEyesFragment extends BaseBeautyFragment {
    Bitmap sourceBitmap;
    /**
     * Seek bar maximum applied after detection; the slider then starts at half, 25.
     */
    int maxProgress = 50;
    public BeautyActivity activity;
    View rootView;
    ImageView modeIcon;
    TextView modeLabel;
    LinearLayout bottomLayout;
    TextView tipText;
    SeekBar seekBar;
    /**
     * While false, applyEffect does nothing and updateBottomLayout keeps the bottom layout
     * visible.
     */
    boolean autoMode = true;
    /**
     * Larger of two landmark x-spans, passed to both applyBulge calls.
     */
    int eyeDistance;
    Point leftEyeCenter;
    Point rightEyeCenter;
    private EffectTask renderTask;
    Dialog progressDialog;

    public static BigEyesFragment newInstance() {
        return new BigEyesFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_big_eyes, null);
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Redraws at a slider value and needs activity set. A non-zero value shows the done icon and
     * compare button, and zero hides them.
     */
    final void applyEffect(int progress) {
        if (!autoMode) {
            return;
        }
        if (progress != 0) {
            activity.doneIcon.setVisibility(View.VISIBLE);
            activity.compareButton.setVisibility(View.VISIBLE);
        } else {
            if (activity.doneIcon.isShown()) {
                activity.doneIcon.setVisibility(View.GONE);
                activity.compareButton.setVisibility(View.GONE);
            }
            progress = 0;
        }
        try {
            // Before detection has filled the eye centers this only logs, so slider moves render
            // nothing.
            if (sourceBitmap != null && leftEyeCenter != null && rightEyeCenter != null && eyeDistance >= 0 && progress >= 0) {
                // Raising ImageWarper.cancelled lets an applyBulge already running for the old
                // task stop. The new task's onPreExecute clears it again before its own work.
                if (renderTask != null && (!renderTask.isCancelled())) {
                    renderTask.cancel(true);
                    ImageWarper.cancelled = true;
                }
                renderTask = new EffectTask();
                renderTask.execute(progress);
            } else {
                DebugLog.log();
            }
        } catch (OutOfMemoryError e) {
            reset();
            if (activity != null) {
                activity.showError();
            }
        }
    }

    final class EffectTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * A negative value returns null. If the flag is raised before the second pass, the result
         * stays null, and the intermediate bitmap is still recycled, so nothing reaches
         * bigEyesView. Errors and OutOfMemoryError are swallowed, and the method returns null when
         * the second pass did not finish.
         */
        private Bitmap processImage(Integer... params) {
            if (params[0] < 0) {
                return null;
            } else {
                Bitmap finalBitmap = null;
                Bitmap bulgeBitmap = null;
                try {
                    if (ImageWarper.cancelled) {
                        finalBitmap = null;
                    } else {
                        finalBitmap = ImageWarper.applyBulge(activity.mainImage, sourceBitmap, leftEyeCenter.x, leftEyeCenter.y, eyeDistance, params[0]);
                    }
                    if (!ImageWarper.cancelled) {
                        bulgeBitmap = ImageWarper.applyBulge(activity.mainImage, finalBitmap, rightEyeCenter.x, rightEyeCenter.y, eyeDistance, params[0]);
                    }
                } catch (OutOfMemoryError | Exception e) {

                }

                // The right-eye pass reads this first result, so it can only be recycled after
                // both passes.
                if (finalBitmap != null) {
                    finalBitmap.recycle();
                }
                return bulgeBitmap;
            }
        }

        @Override
        protected final void onPreExecute() {
            if (activity != null && activity.bigEyesView != null && activity.bigEyesView.getListener() != null) {
                activity.bigEyesView.getListener();
            }
            if (progressDialog != null && (!progressDialog.isShowing())) {
                progressDialog.show();
            }
            ImageWarper.cancelled = false;
        }

        @Override
        protected final Bitmap doInBackground(Integer... params) {
            return processImage(params);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (bitmap != null && activity != null && activity.bigEyesView != null) {
                activity.bigEyesView.setAutoBitmap(bitmap);
                activity.bigEyesView.invalidate();
            }
            if (activity != null && activity.bigEyesView != null && activity.bigEyesView.getListener() != null) {
                activity.bigEyesView.getListener();
            }
        }

        @Override
        protected final void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }
    }

    final void updateBottomLayout() {
        if (activity.faceDetected && autoMode) {
            bottomLayout.setVisibility(View.GONE);
        } else if (!bottomLayout.isShown()) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    final class FaceDetectTask extends AsyncTask<String, Void, ArrayList<FacePoint>> {
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final ArrayList<FacePoint> doInBackground(String... params) {
            // Cleared before the broadcast so the wait below cannot end on a flag left set by an
            // earlier run.
            AppHelper.isInitDone = false;
            Intent intent = new Intent("beauty_function_face_detect_points");
            intent.putExtra("beauty_face_detect_file_path", params[0]);
            intent.putExtra("beauty_face_detect_image_width", activity.mainImage.getBitmapRect().width());
            intent.putExtra("beauty_face_detect_image_height", activity.mainImage.getBitmapRect().height());
            intent.putExtra("beauty_face_detect_image_left", activity.mainImage.getBitmapRect().left);
            intent.putExtra("beauty_face_detect_image_top", activity.mainImage.getBitmapRect().top);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            // Busy-wait until the detector signals that it has finished
            long j = 0;
            // j grows by two per pass. Without the flag the loop gives up after about 2^30 checks
            // and reads whatever results exist.
            while (j < Integer.MAX_VALUE) {
                long i = j + 1;
                if (AppHelper.isInitDone) {
                    break;
                }
                j = i + 1;
            }
            ArrayList<FacePoint> results = BeautyActivity.getResults();
            // An empty result list becomes null, which onPostExecute treats as no face found.
            if (results.size() == 0) {
                return null;
            }
            return results;
        }

        @Override
        protected final void onPostExecute(ArrayList<FacePoint> faceArrays) {
            super.onPostExecute(faceArrays);
            // Assumes activity is still set. Cancelling this task routes to onCancelled instead,
            // which is why reset and onDestroy cancel it.
            activity.loadingDialog.dismiss();
            activity.faceDetectRunning = false;
            if (faceArrays == null) {
                activity.faceDetected = false;
                seekBar.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
            } else {
                activity.faceDetected = true;
                activity.faceResults = faceArrays;
                // The wider of two landmark x-spans wins, so spans of 40 and 36 pixels give
                // eyeDistance 40. Both differences are truncated to int before comparing.
                if (((int) (faceArrays.get(64).x - faceArrays.get(56).x)) > (((int) (faceArrays.get(80).x - faceArrays.get(72).x)))) {
                    eyeDistance = (int) (faceArrays.get(64).x - faceArrays.get(56).x);
                } else {
                    eyeDistance = (int) (faceArrays.get(80).x - faceArrays.get(72).x);
                }
                // Each center takes one landmark's x, and a y halfway to its paired landmark
                // shifted up by a quarter of the bitmap's top offset in the view. For example, y
                // values 100 and 120 with top 40 give 100 + 10 - 10 = 100.
                leftEyeCenter = new Point((int) faceArrays.get(60).x, (int) (((double) faceArrays.get(60).y) + ((double) (faceArrays.get(68).y - faceArrays.get(60).y)) / 2.0d - ((double) (activity.mainImage.getBitmapRect().top / 4.0f))));
                rightEyeCenter = new Point((int) faceArrays.get(76).x, (int) (((double) faceArrays.get(76).y) + ((double) (faceArrays.get(84).y - faceArrays.get(76).y)) / 2.0d - ((double) (activity.mainImage.getBitmapRect().top / 4.0f))));
                seekBar.setMax(maxProgress);
                seekBar.setProgress(seekBar.getMax() / 2);
                activity.bigEyesView.setAuto(true);
            }
            updateBottomLayout();
            // Renders at once at the current slider value, which is 25 after a successful
            // detection.
            reapplyEffect();
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
            try {
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns to auto mode, shows undo and redo, hides both eye views and frees their bitmaps. It
     * is also called when rendering runs out of memory, and any exception is swallowed.
     */
    public final void reset() {
        try {
            autoMode = true;
            activity.undoButton.setVisibility(View.VISIBLE);
            activity.redoButton.setVisibility(View.VISIBLE);
            activity.bigEyesGestureView.getController().resetState();
            activity.bigEyesGestureView.setVisibility(View.GONE);
            activity.bigEyesView.recycleBitmaps();
            activity.bigEyesView.setVisibility(View.GONE);
            // The listener is removed first so that setting progress to 0 does not start another
            // render.
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setProgress(0);
            if (renderTask != null) {
                renderTask.cancel(true);
                renderTask = null;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Nulling the centers makes applyEffect's guard fail, so the recycled sourceBitmap is
            // not read again before a new detection.
            BitmapUtils.recycleBitmap(sourceBitmap);
            leftEyeCenter = null;
            rightEyeCenter = null;
            if (detectTask != null) {
                detectTask.cancel(true);
                detectTask = null;
            }
        } catch (Exception e) {
        }
    }

    FaceDetectTask detectTask;

    /**
     * Re-enables auto drawing on bigEyesView and re-renders at the slider value. It does nothing
     * before a face has been detected.
     */
    final void reapplyEffect() {
        if (activity.faceDetected) {
            if (autoMode) {
                activity.bigEyesView.setAuto(true);
            }
            applyEffect(seekBar.getProgress());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        BitmapUtils.recycleBitmap(sourceBitmap);
        leftEyeCenter = null;
        rightEyeCenter = null;
        if (detectTask != null) {
            detectTask.cancel(true);
            detectTask = null;
        }
        // Nulling activity makes EffectTask's callbacks skip their UI work. The detect task is
        // cancelled above, so its onPostExecute does not run.
        activity = null;
        rootView = null;
    }
}
