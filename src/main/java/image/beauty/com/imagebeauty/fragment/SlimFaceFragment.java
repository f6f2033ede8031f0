/*
 * Runs the slim-face tool using the activity's shared views and flags. DetectFaceTask sends a
 * detection request by local broadcast and waits for the reply; then, on the main thread, it
 * stores the two jaw points and slimRange. setAutoMode and onPostExecute size the slider from
 * those values, and refreshPreview turns the slider value and the points into a warp on
 * slimFaceView. faceDetected, faceResults, loadingDialog and the undo, done and compare buttons
 * belong to the activity and are shared with the other tools. release resets the view state when
 * the tool is left, and onDestroy cancels a pending detection.
 */
package image.beauty.com.imagebeauty.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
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

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.landmarks.FacePoint;
import image.beauty.com.imagebeauty.makeup.BitmapUtils;
import image.beauty.com.imagebeauty.view.SlimFaceView;

import java.util.ArrayList;

/**
 * Slim-face controls for slimFaceView. In auto mode the two jaw contour points are pulled toward
 * each other by the slider's strength; in manual mode a drag on the view pushes the face along the
 * drag, with the slider as brush radius. Without face points only manual mode can edit.
 */
public final class SlimFaceFragment extends BaseBeautyFragment {
    public BeautyActivity activity;
    View rootView;
    /**
     * Recycled by release.
     */
    Bitmap bitmap;
    Dialog progressDialog;
    TextView noFaceText, autoManualText, faceModeText;
    ImageView autoManualIcon, faceModeIcon;
    LinearLayout autoManualLayout, faceModeLayout;
    SeekBar sizeSeekBar;
    /**
     * Half the horizontal distance between points 14 and 22, in view pixels. x values of 700 and
     * 300 give 200, so the auto slider runs from 0 to 100 and starts at 50.
     */
    int slimRange;
    /**
     * Points 22 and 14 of the detection result, in main image view coordinates. Both are set
     * together, so a null check on one covers both.
     */
    FacePoint firstContourPoint, secondContourPoint;
    DetectFaceTask detectTask;
    /**
     * Starts true, and release sets it back to true.
     */
    boolean autoMode = true;

    public static SlimFaceFragment newInstance() {
        return new SlimFaceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept and returned on later calls, so the same view tree is reused
        // when the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_beauty_slim_face, container, false);
        }
        return rootView;
    }

    /**
     * Warps again at the slider's strength, in auto mode and once face points exist.
     */
    final void refreshPreview() {
        SlimFaceView view = activity.slimFaceView;
        // Returns early in manual mode, before detection finds a face, and before slimFaceView has
        // a source bitmap.
        if (!autoMode || !activity.faceDetected || firstContourPoint == null || view.sourceBitmap == null) {
            return;
        }
        int strength = sizeSeekBar.getProgress();
        // The face points are in the main image view; the mesh is in bitmap pixels. The radius
        // grows with the slider, whose maximum, a quarter of the jaw width, reaches the other point.
        RectF shown = activity.mainImage.getBitmapRect();
        // The width ratio is used for both axes. A 2000 px bitmap shown 1000 px wide gives scale
        // 2, so a point at view x 350 with left 50 lands at bitmap x 600. Strength 50 then gives a
        // radius of round(50 * 4 * 2) = 400 px.
        float scale = view.bitmapWidth / shown.width();
        view.setFacePoints(new FacePoint((firstContourPoint.x - shown.left) * scale, (firstContourPoint.y - shown.top) * scale),
                new FacePoint((secondContourPoint.x - shown.left) * scale, (secondContourPoint.y - shown.top) * scale));
        view.warpImage(view.sourceBitmap, Math.round(strength * 4 * scale));
        view.invalidate();
        // Done and compare appear only for a non-zero warp.
        activity.doneIcon.setVisibility(strength > 0 ? View.VISIBLE : View.GONE);
        activity.compareButton.setVisibility(strength > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The toggle offers the other mode, and undo belongs to manual mode only.
     */
    final void updateModeViews() {
        activity.slimFaceView.setIsAuto(autoMode);
        autoManualIcon.setImageResource(autoMode ? R.drawable.ic_beauty_manual_select : R.drawable.ic_beauty_auto_select);
        autoManualText.setText(autoMode ? R.string.manual : R.string.auto);
        activity.undoButton.setVisibility(autoMode ? View.GONE : View.VISIBLE);
    }

    final void setAutoMode(boolean auto) {
        autoMode = auto;
        // A face counts only when detection succeeded and the jaw points are stored.
        boolean hasFace = activity.faceDetected && firstContourPoint != null;
        sizeSeekBar.setVisibility(auto && !hasFace ? View.GONE : View.VISIBLE);
        noFaceText.setVisibility(auto && !hasFace ? View.VISIBLE : View.GONE);
        if (!auto) {
            // Manual mode always restarts at 40 on a 0..100 brush range.
            sizeSeekBar.setMax(100);
            sizeSeekBar.setProgress(40);
        } else if (hasFace) {
            // Auto mode with a face restarts at the middle, 50 of 100 for slimRange 200. Auto mode
            // without a face keeps the old range, because the slider is hidden then.
            sizeSeekBar.setMax(slimRange / 2);
            sizeSeekBar.setProgress(sizeSeekBar.getMax() / 2);
        }
        // The mode views are updated before the preview, and refreshPreview returns at once unless
        // auto mode has a face.
        updateModeViews();
        refreshPreview();
    }

    /**
     * Leaves the tool: the view drops its bitmaps and mesh history and returns to auto mode.
     */
    public final void release() {
        autoMode = true;
        activity.slimFaceGestureView.getController().resetState();
        activity.slimFaceGestureView.setVisibility(View.GONE);
        activity.slimFaceView.release();
        activity.slimFaceView.setIsAuto(true);
        activity.slimFaceView.setVisibility(View.GONE);
        if (sizeSeekBar != null) {
            // The listener is removed first, so resetting the slider to 0 notifies no one.
            sizeSeekBar.setOnSeekBarChangeListener(null);
            sizeSeekBar.setProgress(0);
        }
        if (detectTask != null) {
            // cancel(true) stops onPostExecute from running, so a late result cannot change the
            // tool after it has been left.
            detectTask.cancel(true);
            detectTask = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        BitmapUtils.recycleBitmap(bitmap);
    }

    /**
     * Asks for face points by local broadcast with the image path and the on-screen bitmap rect,
     * then waits on the worker thread until AppHelper.isInitDone or the count runs out.
     */
    final class DetectFaceTask extends AsyncTask<String, Void, ArrayList<FacePoint>> {
        @Override
        protected ArrayList<FacePoint> doInBackground(String... params) {
            // The flag is cleared before the broadcast, so a value left true by an earlier run
            // cannot end this wait early.
            AppHelper.isInitDone = false;
            Intent intent = new Intent("beauty_function_face_detect_points");
            intent.putExtra("beauty_face_detect_file_path", params[0]);
            // The on-screen bitmap rect goes along with the path; this is why the returned points
            // are in view coordinates and refreshPreview subtracts left and top.
            intent.putExtra("beauty_face_detect_image_width", activity.mainImage.getBitmapRect().width());
            intent.putExtra("beauty_face_detect_image_height", activity.mainImage.getBitmapRect().height());
            intent.putExtra("beauty_face_detect_image_left", activity.mainImage.getBitmapRect().left);
            intent.putExtra("beauty_face_detect_image_top", activity.mainImage.getBitmapRect().top);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            // The counter steps by 2 up to Integer.MAX_VALUE, so there are at most about 1.07
            // billion checks; the results are read either way.
            for (long i = 0; i < Integer.MAX_VALUE && !AppHelper.isInitDone; i += 2) {
            }
            ArrayList<FacePoint> results = BeautyActivity.getResults();
            // An empty result counts as no face, the same as a failed detection.
            return results.size() == 0 ? null : results;
        }

        @Override
        protected void onPostExecute(ArrayList<FacePoint> points) {
            // Runs on the main thread, and only when the task was not cancelled.
            activity.loadingDialog.dismiss();
            activity.faceDetectRunning = false;
            activity.faceDetected = points != null;
            if (points == null) {
                // Without a face the slider and the face-mode row are hidden and the tip is shown.
                sizeSeekBar.setVisibility(View.GONE);
                faceModeLayout.setVisibility(View.GONE);
                noFaceText.setVisibility(View.VISIBLE);
            } else {
                activity.faceResults = points;
                // Needs at least 23 points: index 22 becomes the first jaw point and index 14 the
                // second.
                slimRange = (int) (points.get(14).x - points.get(22).x) / 2;
                firstContourPoint = points.get(22);
                secondContourPoint = points.get(14);
                sizeSeekBar.setMax(slimRange / 2);
                sizeSeekBar.setProgress(sizeSeekBar.getMax() / 2);
            }
            // Both calls run for either outcome; refreshPreview does nothing without a face.
            updateModeViews();
            refreshPreview();
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after a cancel. Because onDestroy may already have
            // cleared activity, both references are checked before the dialog is dismissed.
            if (activity != null && activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task is cancelled before activity is cleared; a later onCancelled then finds
        // activity null and skips its dismiss.
        if (detectTask != null) {
            detectTask.cancel(true);
            detectTask = null;
        }
        activity = null;
        rootView = null;
    }
}
