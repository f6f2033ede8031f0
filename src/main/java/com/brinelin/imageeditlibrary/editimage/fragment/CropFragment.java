/*
 * Runs the crop tool. Each ratio button sets a new frame on the crop panel over the bitmap's
 * on-screen rectangle. The free button's id is not in RATIO_IDS, so it yields ratio 0. CropTask
 * maps that screen frame back into bitmap pixels with the inverse of the image matrix, clips it to
 * the bitmap and cuts it out. It then hands the result to the activity and always leaves the tool.
 * cropPanel and activity are assigned from outside before use.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;

/**
 * Crop: the frame on the crop panel is free or kept at a fixed ratio; apply cuts the frame's part
 * out of the image.
 */
public class CropFragment extends BaseEditFragment implements View.OnClickListener {
    /**
     * Matched by index with RATIOS, so both arrays must keep the same length and order.
     */
    private static final int[] RATIO_IDS = {R.id.crop_1_1, R.id.crop_3_4, R.id.crop_4_3, R.id.crop_9_16, R.id.crop_16_9};
    /**
     * Entry i is the ratio for RATIO_IDS[i], and 0 is left for free cropping.
     */
    private static final float[] RATIOS = {1f, 3f / 4f, 4f / 3f, 9f / 16f, 16f / 9f};

    public EditImageActivity activity;
    public CropImageView cropPanel;
    public RectF cropRect;
    public float cropRatio;
    public CropTask cropTask;
    public ImageView freeCropIcon;
    public TextView freeCropText;
    private View rootView;

    public static CropFragment newInstance() {
        return new CropFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_image_crop, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        freeCropIcon = rootView.findViewById(R.id.crop_free_icon);
        freeCropText = rootView.findViewById(R.id.crop_free_text);
        rootView.findViewById(R.id.crop_free).setOnClickListener(this);
        for (int id : RATIO_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        RectF imageRect = activity.mainImage.getBitmapRect();
        // A null rectangle leaves the frame, icons and done icon unchanged.
        if (imageRect == null) {
            return;
        }
        // Stays 0 for the free button, and the highlight below keys on that 0.
        float ratio = 0;
        for (int i = 0; i < RATIO_IDS.length; i++) {
            if (v.getId() == RATIO_IDS[i]) {
                ratio = RATIOS[i];
            }
        }
        freeCropIcon.setImageResource(ratio == 0 ? R.drawable.ic_crop_free_select : R.drawable.ic_crop_free);
        // Colours the free label only when ratio is 0 and sets it to white otherwise.
        freeCropText.setTextColor(ratio == 0 ? 0xfff7b935 : 0xffffffff);
        cropPanel.setRatioCropRect(imageRect, ratio);
        activity.doneIcon.setVisibility(View.VISIBLE);
    }

    /** Leaves the crop tool without changing the image. */
    public void backToMain() {
        activity.editMode = 0;
        activity.bottomGallery.setCurrentItem(0);
        // cropPanel is assigned from outside and may still be null if the tool is left first.
        if (cropPanel != null) {
            cropPanel.setVisibility(View.GONE);
        }
        activity.mainImage.setScaleEnabled(true);
        activity.rootLayout.setVisibility(View.GONE);
        activity.cancelText.setText("");
    }

    /** Cuts the framed part of the image, mapped from the screen onto the bitmap. */
    public final class CropTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * Written in onPreExecute on the main thread and read later in doInBackground.
         */
        private final Rect bitmapCrop = new Rect();

        @Override
        protected void onPreExecute() {
            Matrix inverse = new Matrix();
            // The image matrix maps bitmap pixels to the screen, and its inverse takes the frame
            // back to pixels. With scale 0.5 and offset (20,40), a frame corner at (120,140) maps
            // to pixel (200,200).
            activity.mainImage.getImageViewMatrix().invert(inverse);
            RectF rect = cropPanel.getCropRect();
            // mapRect rewrites rect in place, so no second rectangle is needed.
            inverse.mapRect(rect);
            // Rounds each edge to the nearest whole pixel.
            rect.round(bitmapCrop);
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Bitmap source = params[0];
            // intersect clips the rectangle to the bitmap, so a left edge of -3 becomes 0. It
            // returns false when they do not overlap, which becomes null and the error toast.
            if (!bitmapCrop.intersect(0, 0, source.getWidth(), source.getHeight())) {
                return null;
            }
            // Uses the clipped rectangle, so the cut stays inside the source bitmap.
            return Bitmap.createBitmap(source, bitmapCrop.left, bitmapCrop.top, bitmapCrop.width(), bitmapCrop.height());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                activity.onBitmapReady(result);
            } else {
                ToastUtil.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
            }
            // Runs on both outcomes, so the tool closes either way.
            backToMain();
        }
    }
}
