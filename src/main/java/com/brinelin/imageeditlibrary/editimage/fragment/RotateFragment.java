/*
 * Runs the rotate tool. initRotatePanel reads the activity's rotate view and seek bar, resets the
 * turn counters, sizes the rotate view like the main image and shows it in place of that image.
 * Button clicks and the seek bar then only change what the rotate view draws: quarter turns,
 * mirroring and a fine angle. backToMain hides the rotate view and shows the main image again.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.RotateImageView;

/**
 * Rotate: quarter turns to the left and right, a mirror, and a fine angle on the seek bar (45 is
 * straight). The editor applies the result by capturing the rotate view.
 */
public class RotateFragment extends BaseEditFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public EditImageActivity activity;
    public RotateImageView rotateView;
    public SeekBar angleSeekBar;
    public RectF clipRect;
    /**
     * Right and left turns are counted separately, each modulo 4.
     */
    public int rightRotateCount;
    public int leftRotateCount;
    public Bitmap originalBitmap;
    public Bitmap rotateBitmap;
    public boolean isApplied;
    private View rootView;

    public static RotateFragment newInstance() {
        return new RotateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_rotate, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.findViewById(R.id.rotate_left).setOnClickListener(this);
        rootView.findViewById(R.id.rotate_right).setOnClickListener(this);
        rootView.findViewById(R.id.rotate_mirror).setOnClickListener(this);
    }

    /** Shows the copy of the image on the rotate view, unturned. */
    public void initRotatePanel() {
        rotateView = activity.rotatePanel;
        angleSeekBar = activity.rotateSeekBar;
        originalBitmap = activity.sourceBitmap;
        // Reset on every opening, together with both turn counters below.
        isApplied = false;
        rightRotateCount = 0;
        leftRotateCount = 0;
        ViewGroup.LayoutParams params = rotateView.getLayoutParams();
        // Giving the rotate view the main image's size keeps the picture in the same screen area
        // when the two views swap.
        params.width = activity.mainImage.getWidth();
        params.height = activity.mainImage.getHeight();
        rotateView.setLayoutParams(params);
        rotateView.setBitmap(rotateBitmap);
        // clipRect refers to the same imageRect object as the rotate view, not a copy.
        clipRect = rotateView.imageRect;
        // Set before setProgress so that a change made below reaches onProgressChanged.
        angleSeekBar.setOnSeekBarChangeListener(this);
        // 45 is the straight position. Because it is set in code, fromUser is false and the done
        // icon stays as it was.
        angleSeekBar.setProgress(45);
        activity.rotateSeekBarLayout.setVisibility(View.VISIBLE);
        rotateView.setVisibility(View.VISIBLE);
        activity.mainImage.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rotate_left) {
            // Wraps so each count stays between 0 and 3, and four left taps return to 0.
            leftRotateCount = (leftRotateCount + 1) % 4;
        } else if (v.getId() == R.id.rotate_right) {
            rightRotateCount = (rightRotateCount + 1) % 4;
        } else {
            // Mirroring toggles and leaves both turn counts as they are.
            rotateView.setMirrored(!rotateView.isMirrored());
        }
        // The difference runs from -3 to 3; two right taps and one left tap give 1.
        rotateView.setQuarterTurns(rightRotateCount - leftRotateCount);
        activity.doneIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label shows progress minus 45, so progress 60 reads 15° and progress 0 reads -45°.
        activity.rotateDegreeText.setText((progress - 45) + "°");
        // The angle is left alone while the view reports isToSaveBitmap.
        if (!rotateView.isToSaveBitmap()) {
            rotateView.setAngle(progress - 45);
        }
        // Only user drags show the done icon; programmatic setProgress calls do not.
        if (fromUser) {
            activity.doneIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** Leaves the rotate tool; the image shows the applied result or stays as it was. */
    public void backToMain() {
        activity.editMode = 0;
        activity.bottomGallery.setCurrentItem(0);
        // rotateView stays null until initRotatePanel has run.
        if (rotateView != null) {
            rotateView.setVisibility(View.GONE);
        }
        activity.rotateSeekBarLayout.setVisibility(View.GONE);
        activity.mainImage.setVisibility(View.VISIBLE);
        activity.rootLayout.setVisibility(View.GONE);
        activity.cancelText.setText("");
    }
}
