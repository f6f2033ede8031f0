/*
 * Puts the beauty screen into lip-coloring mode and then tries to outline the lips automatically.
 * applyLipColor copies the source bitmap and shows the drawing overlay, with the alpha slider in
 * place of the size slider and the first lip color. It then shows the loading dialog and starts
 * FaceDetectTask on the input path. The task broadcasts a detection request, waits for
 * AppHelper.isInitDone and reads the points from BeautyActivity. Back on the main thread,
 * onPostExecute either falls back to manual brushing or builds two closed lip paths, turns on auto
 * mode and wires the alpha slider. rollback and onDestroy release the copy.
 */
package image.beauty.com.imagebeauty.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.base.common.UI.CompareButton;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.media.AppHelper;
import com.base.common.media.ZoomTipDialog;
import com.base.common.toast.ToastUtil;

import image.beauty.com.imagebeauty.BeautyActivity;
import image.beauty.com.imagebeauty.R;
import image.beauty.com.imagebeauty.adapter.LipColorAdapter;
import image.beauty.com.imagebeauty.landmarks.FacePoint;
import image.beauty.com.imagebeauty.makeup.BitmapUtils;
import image.beauty.com.imagebeauty.makeup.LipColors;
import image.beauty.com.imagebeauty.view.HairAndLipColorView;

import java.util.ArrayList;

public final class LipColorFragment extends BaseBeautyFragment {
    public RecyclerView recyclerView;
    public LipColorAdapter adapter;
    private View rootView;
    private Bitmap bitmap;
    /**
     * Set by the owner; applyLipColor and the task dereference it without checks.
     */
    public BeautyActivity activity;
    /**
     * Only one task is kept at a time; applyLipColor cancels the previous one before starting
     * another.
     */
    private FaceDetectTask detectTask;
    /**
     * Starts true; onPostExecute sets it false when no face is found and true otherwise.
     */
    private boolean hasFaces = true;

    public static LipColorFragment newInstance() {
        return new LipColorFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_lip_color, null);
        return rootView;
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stroke listener is attached only when the activity and its drawing view already
        // exist at this point.
        if(activity!=null && activity.hairAndLipView !=null)
            activity.hairAndLipView.setOnFingerTouchListener(new HairAndLipColorView.OnTouchStrokeListener() {
                @Override
                public void onStrokeFinished() {
                    if(!activity.compareButton.isShown()){
                        activity.compareButton.setVisibility(View.VISIBLE);
                    }
                }
            });

        recyclerView = rootView.findViewById(R.id.rv_lip);
        LinearLayoutManager layoutManager = new SpeedLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built from the activity's lipstickFragment, not this fragment, and only
        // when both exist; otherwise adapter stays null.
        if(activity != null && activity.lipstickFragment != null) {
            adapter = new LipColorAdapter(activity.lipstickFragment);
            recyclerView.setAdapter(adapter);
        }
    }

    public final void applyLipColor() {
        // Lip mode starts with the alpha slider shown and the size slider hidden; rollback and the
        // no-face path restore the opposite.
        activity.paintAlphaBar.setVisibility(View.VISIBLE);
        activity.paintSizeBar.setVisibility(View.GONE);
        activity.editMode = 2;
        try {
            // Mutable copy for drawing; a null or recycled source leaves bitmap unchanged. Both
            // Exception and OutOfMemoryError lead to rollback and showError.
            if (activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
                bitmap = activity.sourceBitmap.copy(activity.sourceBitmap.getConfig(), true);
            }
        } catch (Exception e) {
            rollback();
            if (activity != null) {
                activity.showError();
            }
            return;
        } catch (OutOfMemoryError e) {
            rollback();
            if (activity != null) {
                activity.showError();
            }
            return;
        }

        adapter.selectedPosition = 0;
        adapter.notifyDataSetChanged();
        // Width 15 and radius 7, which is 15 / 2 in integer division.
        activity.paintSizeBar.setProgress(15);
        activity.hairAndLipView.setPaintWidth(15);
        activity.hairAndLipView.setRadius(7);
        activity.mainImage.setVisibility(View.GONE);
        activity.contentContainer.setVisibility(View.GONE);
        activity.hairAndLipGestureView.setVisibility(View.VISIBLE);
        activity.hairAndLipView.setVisibility(View.VISIBLE);

        try {
            // Loaded with mode 1 and false as the last argument; onPostExecute reloads the same
            // copy with true once points arrive.
            activity.hairAndLipView.loadImage(1, bitmap, false);
        } catch (Exception e) {
            rollback();
            if (activity != null) {
                activity.showError();
            }
            return;
        } catch (OutOfMemoryError e) {
            rollback();
            if (activity != null) {
                activity.showError();
            }
            return;
        }

        activity.hairAndLipView.setIsTeethWhite(false);
        activity.paintAdjustLayout.setVisibility(View.VISIBLE);
        activity.rootLayout.setVisibility(View.VISIBLE);
        // The first entry of lipColorHexes is parsed once and given to all three paint color
        // setters, matching the adapter's reset to position 0.
        int newTint = Color.parseColor(LipColors.lipColorHexes[0]);
        activity.hairAndLipView.setColorPaintColor(newTint);
        activity.hairAndLipView.mode = 1;
        activity.hairAndLipView.setTempPaintColor(newTint);
        activity.hairAndLipView.paintColor = newTint;

        activity.paintButton.setImageResource(R.drawable.ic_edit_seclect);
        activity.eraserButton.setImageResource(R.drawable.ic_eraser_beauty);
        activity.paintText.setTextColor(0xFFF7B935);
        activity.eraserText.setTextColor(0xffffffff);
        activity.compareButton.setOnCompareTouchListener(new CompareButton.OnCompareTouchListener() {
            @Override
            public void onCompareStart() {
                activity.hairAndLipView.setNeedShowOriginal(true);
                activity.hairAndLipView.invalidate();
            }

            @Override
            public void onCompareEnd() {
                activity.hairAndLipView.setNeedShowOriginal(false);
                activity.hairAndLipView.invalidate();
            }
        });

        // The dialog stays up until onPostExecute or onCancelled dismisses it. cancel(true) keeps
        // an earlier task from reaching onPostExecute, so onCancelled runs for it instead.
        activity.loadingDialog.show();
        if (detectTask != null) {
            detectTask.cancel(true);
        }
        detectTask = new FaceDetectTask();
        detectTask.execute(activity.inputPath);
        activity.faceDetectRunning = false;
    }

    /**
     * Reverses the overlay from applyLipColor and also puts the size slider back in place of the
     * alpha slider.
     */
    public final void rollback() {
        activity.paintAdjustLayout.setVisibility(View.GONE);
        activity.hairAndLipGestureView.getController().resetState();
        activity.hairAndLipGestureView.setVisibility(View.GONE);
        activity.hairAndLipView.recycle();
        activity.hairAndLipView.setVisibility(View.GONE);
        BitmapUtils.recycleBitmap(bitmap);
        activity.paintAlphaBar.setVisibility(View.GONE);
        activity.paintSizeBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Recycles the field copy, then drops the adapter, activity and view references.
        BitmapUtils.recycleBitmap(bitmap);
        adapter = null;
        activity = null;
        rootView = null;
    }

    /**
     * Runs detectFacePoints off the main thread and applies the outcome in onPostExecute using the
     * outer fragment's activity, bitmap and hasFaces.
     */
    final class FaceDetectTask extends AsyncTask<String, Void, ArrayList<FacePoint>> {
        FaceDetectTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected final ArrayList<FacePoint> doInBackground(String... params) {
            return detectFacePoints(params);
        }

        @Override
        protected final void onPostExecute(ArrayList<FacePoint> results) {
            // Every step below sits in one try whose catch ignores the exception. Any failure,
            // such as results holding fewer than 126 points (the highest index read is 125), stops
            // the update at that step without a message.
            super.onPostExecute(results);

            try {
                activity.loadingDialog.dismiss();
                activity.faceDetectRunning = false;
                // Null means no face: detectFacePoints returns null both for an empty list and for
                // any exception. The overlay stays in manual brush mode, with the size slider back
                // and a toast.
                if (results == null) {
                    activity.faceDetected = false;
                    hasFaces = false;
                    activity.paintAlphaBar.setVisibility(View.GONE);
                    activity.paintSizeBar.setVisibility(View.VISIBLE);
                    activity.paintSizeText.setText(R.string.text_brush);
                    if (activity != null) {
                        ToastUtil.makeText(activity, R.string.NoFaceDetected, Toast.LENGTH_LONG).show();
                    }
                    ZoomTipDialog.showIfNeeded();
                    return;
                }
                // The points are stored on the activity, and the copy is reloaded with true as the
                // last argument before auto mode is turned on.
                activity.faceDetected = true;
                activity.faceResults = results;
                hasFaces = true;
                activity.hairAndLipView.loadImage(1, bitmap, true);

                activity.paintButton.setImageResource(R.drawable.ic_edit_seclect);
                activity.paintAlphaBar.setVisibility(View.VISIBLE);
                activity.paintSizeBar.setVisibility(View.GONE);
                activity.paintSizeText.setText(R.string.text_transparence);
                activity.hairAndLipView.setAuto(true);
                getActivity().getPackageName();
                // Build the two lip outlines from the detected landmark points.
                Path[] lipPaths = new Path[2];
                Path lip1 = new Path();
                Path lip2 = new Path();
                // lip1 runs forward through indices 88 to 98, jumps to 107, walks back down to 99
                // and closes at 88, forming one closed outline.
                lip1.moveTo((float) results.get(88).x, (float) results.get(88).y);
                lip1.lineTo((float) results.get(89).x, (float) results.get(89).y);
                lip1.lineTo((float) results.get(90).x, (float) results.get(90).y);
                lip1.lineTo((float) results.get(91).x, (float) results.get(91).y);
                lip1.lineTo((float) results.get(92).x, (float) results.get(92).y);
                lip1.lineTo((float) results.get(93).x, (float) results.get(93).y);
                lip1.lineTo((float) results.get(94).x, (float) results.get(94).y);
                lip1.lineTo((float) results.get(95).x, (float) results.get(95).y);
                lip1.lineTo((float) results.get(96).x, (float) results.get(96).y);
                lip1.lineTo((float) results.get(97).x, (float) results.get(97).y);
                lip1.lineTo((float) results.get(98).x, (float) results.get(98).y);
                lip1.lineTo((float) results.get(107).x, (float) results.get(107).y);
                lip1.lineTo((float) results.get(106).x, (float) results.get(106).y);
                lip1.lineTo((float) results.get(105).x, (float) results.get(105).y);
                lip1.lineTo((float) results.get(104).x, (float) results.get(104).y);
                lip1.lineTo((float) results.get(103).x, (float) results.get(103).y);
                lip1.lineTo((float) results.get(102).x, (float) results.get(102).y);
                lip1.lineTo((float) results.get(101).x, (float) results.get(101).y);
                lip1.lineTo((float) results.get(100).x, (float) results.get(100).y);
                lip1.lineTo((float) results.get(99).x, (float) results.get(99).y);
                lip1.lineTo((float) results.get(88).x, (float) results.get(88).y);
                // lip2 also starts at 88, steps down from 125 to 117, crosses 98 and 107, climbs
                // from 108 to 116, then goes to 99 and back to 88. It shares points 88, 98, 99 and
                // 107 with lip1.
                lip2.moveTo((float) results.get(88).x, (float) results.get(88).y);
                lip2.lineTo((float) results.get(125).x, (float) results.get(125).y);
                lip2.lineTo((float) results.get(124).x, (float) results.get(124).y);
                lip2.lineTo((float) results.get(123).x, (float) results.get(123).y);
                lip2.lineTo((float) results.get(122).x, (float) results.get(122).y);
                lip2.lineTo((float) results.get(121).x, (float) results.get(121).y);
                lip2.lineTo((float) results.get(120).x, (float) results.get(120).y);
                lip2.lineTo((float) results.get(119).x, (float) results.get(119).y);
                lip2.lineTo((float) results.get(118).x, (float) results.get(118).y);
                lip2.lineTo((float) results.get(117).x, (float) results.get(117).y);
                lip2.lineTo((float) results.get(98).x, (float) results.get(98).y);
                lip2.lineTo((float) results.get(107).x, (float) results.get(107).y);
                lip2.lineTo((float) results.get(108).x, (float) results.get(108).y);
                lip2.lineTo((float) results.get(109).x, (float) results.get(109).y);
                lip2.lineTo((float) results.get(110).x, (float) results.get(110).y);
                lip2.lineTo((float) results.get(111).x, (float) results.get(111).y);
                lip2.lineTo((float) results.get(112).x, (float) results.get(112).y);
                lip2.lineTo((float) results.get(113).x, (float) results.get(113).y);
                lip2.lineTo((float) results.get(114).x, (float) results.get(114).y);
                lip2.lineTo((float) results.get(115).x, (float) results.get(115).y);
                lip2.lineTo((float) results.get(116).x, (float) results.get(116).y);
                lip2.lineTo((float) results.get(99).x, (float) results.get(99).y);
                lip2.lineTo((float) results.get(88).x, (float) results.get(88).y);
                lipPaths[0] = lip1;
                lipPaths[1] = lip2;
                // Index 0 holds lip1 and index 1 holds lip2. The compare, divider and done
                // controls appear only on this success path.
                activity.hairAndLipView.setLips(lipPaths);
                activity.hairAndLipView.invalidate();
                activity.compareButton.setVisibility(View.VISIBLE);
                activity.paintDivider.setVisibility(View.VISIBLE);
                activity.doneIcon.setVisibility(View.VISIBLE);
                // The slider range is 0 to 127 and starts at the view's current alpha times 0.8,
                // truncated to an int. Each change passes the progress straight to setAlpha and
                // redraws.
                float alpha = activity.hairAndLipView.getAlpha();
                activity.paintAlphaBar.setMax(127);
                activity.paintAlphaBar.setProgress((int) (alpha * 0.8f));
                activity.paintAlphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean z) {
                        activity.hairAndLipView.setAlpha(progress);
                        activity.hairAndLipView.invalidate();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                ZoomTipDialog.showIfNeeded();
            } catch (Exception e) {
            }
        }

        private ArrayList<FacePoint> detectFacePoints(String... filePath) {
            try {
                // The flag is cleared before the broadcast, so a true value left from an earlier
                // run cannot end the wait at once.
                AppHelper.isInitDone = false;
                Intent intent = new Intent("beauty_function_face_detect_points");
                intent.putExtra("beauty_face_detect_file_path", filePath[0]);
                // The request carries the file path plus the width, height, left and top of
                // mainImage's bitmap rectangle.
                intent.putExtra("beauty_face_detect_image_width", activity.mainImage.getBitmapRect().width());
                intent.putExtra("beauty_face_detect_image_height", activity.mainImage.getBitmapRect().height());
                intent.putExtra("beauty_face_detect_image_left", activity.mainImage.getBitmapRect().left);
                intent.putExtra("beauty_face_detect_image_top", activity.mainImage.getBitmapRect().top);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                // Busy-waits until the face detection receiver reports completion.
                long count = 0;
                int maxCount = Integer.MAX_VALUE;

                // The loop ends when isInitDone turns true or count reaches Integer.MAX_VALUE;
                // count is a long, so it cannot wrap before that limit.
                while (count < maxCount) {
                    count++;
                    if (AppHelper.isInitDone) {
                        break;
                    }
                    count++;
                }

                // Results come from a static accessor on BeautyActivity. An empty list becomes
                // null, so the caller has a single no-face case; any exception, including a null
                // list, also returns null.
                ArrayList<FacePoint> results = BeautyActivity.getResults();
                if (results.size() == 0) {
                    return null;
                }
                return results;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }
}
