/*
 * Runs the adjust tool on the editor activity's views. Each option button selects one of three
 * slots, and the shared seek bar then edits that slot. Every change pushes all three values to the
 * colour matrix view as a live preview while the main image is hidden. AdjustTask computes the
 * result off the main thread and always ends in backToMain, which zeroes the slots and restores
 * the main image. activity must be assigned before onActivityCreated runs.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * Adjust: brightness, contrast and saturation, each -100 to 100 on the seek bar (100 is no
 * change), previewed on the colour matrix view; apply computes them on the image.
 */
public class AdjustFragment extends BaseEditFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The index in this array is the slot index used by values and current.
     */
    private static final int[] OPTION_IDS = {R.id.adjust_brightness, R.id.adjust_contrast, R.id.adjust_saturation};

    public EditImageActivity activity;
    public LinearLayout seekBarLayout;
    /**
     * Offset per slot in OPTION_IDS order, where 0 means unchanged. The offsets are kept across
     * option switches until backToMain.
     */
    private final int[] values = new int[3];
    /**
     * Slot the seek bar edits; it stays 0 until another option is clicked.
     */
    private int current;
    private View rootView;

    public static AdjustFragment newInstance() {
        return new AdjustFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused, so a recreated view returns the same buttons.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_adjust, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the activity field, so activity must already be assigned here or this throws
        // NullPointerException.
        seekBarLayout = activity.adjustSeekBarLayout;
        for (int id : OPTION_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        activity.adjustSeekBar.setOnSeekBarChangeListener(this);
        activity.adjustBackToType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekBarLayout.setVisibility(View.GONE);
            }
        });
    }

    /** Shows the image on the colour matrix view and opens brightness. */
    public void showAdjustPanel() {
        activity.colorMatrixPanel.setImageBitmap(activity.sourceBitmap);
        // Zeroes the preview first so no earlier adjustment shows on the fresh image.
        activity.colorMatrixPanel.setAdjust(0, 0, 0);
        activity.colorMatrixPanel.setVisibility(View.VISIBLE);
        activity.mainImage.setVisibility(View.GONE);
        // Simulates a tap on the first option, which runs onClick to select slot 0 and open the
        // seek bar at its stored value.
        rootView.findViewById(OPTION_IDS[0]).performClick();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < OPTION_IDS.length; i++) {
            // An id that matches no option leaves current unchanged.
            if (v.getId() == OPTION_IDS[i]) {
                current = i;
            }
        }
        seekBarLayout.setVisibility(View.VISIBLE);
        // Adds the 100 offset back, so a stored value of -30 puts the bar at 70. If the progress
        // changes, onProgressChanged writes the same value back.
        activity.adjustSeekBar.setProgress(values[current] + 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A progress of 100 means no change, 150 gives +50 and 30 gives -70.
        values[current] = progress - 100;
        activity.adjustProgressText.setText(String.valueOf(values[current]));
        activity.colorMatrixPanel.setAdjust(values[0], values[1], values[2]);
        // The done icon appears once any slot is non-zero and is not hidden again here when all
        // slots return to zero.
        if (values[0] != 0 || values[1] != 0 || values[2] != 0) {
            activity.doneIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Leaves the adjust tool; unapplied changes are dropped. */
    public void backToMain() {
        activity.editMode = 0;
        activity.bottomGallery.setCurrentItem(0);
        // Clearing the slots drops unapplied changes, so the next showAdjustPanel starts from zero
        // everywhere.
        values[0] = values[1] = values[2] = 0;
        activity.colorMatrixPanel.setVisibility(View.GONE);
        activity.mainImage.setVisibility(View.VISIBLE);
        seekBarLayout.setVisibility(View.GONE);
        activity.rootLayout.setVisibility(View.GONE);
        activity.cancelText.setText("");
    }

    /** Computes the adjustment on the image and applies it. */
    public final class AdjustTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            try {
                // Runs on a worker thread on the bitmap passed to execute, and any exception or
                // OutOfMemoryError becomes null.
                return activity.colorMatrixPanel.apply(params[0]);
            } catch (Exception | OutOfMemoryError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the image unchanged and shows the error toast instead.
            if (result != null) {
                activity.onBitmapReady(result);
            } else {
                ToastUtil.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            }
            // Runs on both outcomes, so the tool always closes after applying.
            backToMain();
        }
    }
}
