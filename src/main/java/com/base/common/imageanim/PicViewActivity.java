/*
 * Shows one image full screen, opening and closing with a transition from a screen rectangle
 * passed in the intent. onCreate reads the image path, the source Rect and the scale type, and
 * loads the image with Glide with no caching. After layout, it animates the view's bounds and
 * content matrix from the source rectangle to full size while the background fades in. finish is
 * overridden to fade the background out and run the bounds and matrix animations back to the
 * stored startRect and startMatrix. The real finish runs only when that fade ends.
 */
package com.base.common.imageanim;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.base.common.R;
import com.base.common.media.MediaStoreUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PicViewActivity extends AppCompatActivity {
    private PinchImageView imageView;
    private View backgroundView;
    private ObjectAnimator alphaAnimator;
    /**
     * Set in the posted runnable and reused by finish to animate back to where the image came
     * from.
     */
    private RectF startRect;
    private Matrix startMatrix;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The extras are image_file (a path), rect (the source view's on-screen Rect) and
            // scaleType (the ImageView.ScaleType that view used).
            String imageFile = getIntent().getStringExtra("image_file");
            final Rect rect = (Rect) getIntent().getParcelableExtra("rect");
            final ImageView.ScaleType scaleType = (ImageView.ScaleType) getIntent().getSerializableExtra("scaleType");
            setContentView(R.layout.activity_pic_view);
            imageView = (PinchImageView) findViewById(R.id.pic);
            backgroundView = findViewById(R.id.background);

            try {
                // On API 29 and above the path goes through MediaStoreUtils to get a content Uri;
                // older versions load the path directly.
                if (Build.VERSION.SDK_INT >= 29) {
                    Glide.with(this).load(MediaStoreUtils.getImageUri(this, imageFile)).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
                } else {
                    Glide.with(this).load(imageFile).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
                }
            } catch (Exception e) {

            }

            // Posted so it runs after layout, when getWidth and getHeight hold the real
            // full-screen size.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        PicViewActivity.this.imageView.setAlpha(1.0f);
                        alphaAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 0.0f, 1.0f);
                        alphaAnimator.setDuration(200);
                        alphaAnimator.start();
                        startRect = new RectF(rect);
                        RectF endRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
                        // A duration of 0 places the view at the source rect first, then the 200
                        // ms call grows it to the view's full bounds.
                        imageView.animateToRect(startRect, 0);
                        imageView.animateToRect(endRect, 200L);

                        // startRectF is where the image sits inside the source rect under its
                        // scale type, and endRectF is where it sits fit-centered in the full view.
                        // startMatrix maps endRectF onto startRectF, so animating from it to the
                        // identity matrix moves the content from its old placement to fit-center.
                        RectF startRectF = new RectF();
                        PinchImageView.RectTransforms.applyScaleType(new RectF(rect), scaleType, startRectF);
                        RectF endRectF = new RectF();
                        PinchImageView.RectTransforms.applyScaleType(new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), ImageView.ScaleType.FIT_CENTER, endRectF);
                        startMatrix = new Matrix();
                        PinchImageView.RectTransforms.setRectToRect(endRectF, startRectF, startMatrix);
                        imageView.animateToMatrix(startMatrix, 0L);
                        imageView.animateToMatrix(new Matrix(), 200L);
                    } catch (Exception e) {

                    }
                }
            });

            if (imageView != null) {
                // The click goes through the overridden finish, so it closes with the reverse
                // animation.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            finish();
        } catch (OutOfMemoryError e) {
            finish();
        }
    }

    @Override
    public void finish() {
        // While an alpha animation is running, finish returns at once. This means a tap during the
        // 200 ms fade-in is ignored and repeated calls start the close only once.
        if (alphaAnimator != null && alphaAnimator.isRunning()) return;
        // The fade starts from the current alpha, not from 1, and goes to fully transparent.
        alphaAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", backgroundView.getAlpha(), 0.0f);
        alphaAnimator.setDuration(200);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // overridePendingTransition(0, 0) turns off the system exit animation, because the
                // view has already animated out.
                PicViewActivity.super.finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaAnimator.start();


        // Reverses the opening over the same 200 ms as the fade: the bounds return to startRect
        // and the content returns to startMatrix.
        if (imageView != null) {
            imageView.animateToRect(startRect, 200L);
            imageView.animateToMatrix(startMatrix, 200L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            // Clearing the drawable callback and the background means the loaded drawable no
            // longer points back to the destroyed view.
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            imageView.setBackground(null);
            imageView = null;
        }
    }
}
