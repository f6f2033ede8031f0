/*
 * Sizes a frame layout to the largest box with a 480:640 (3:4 width to height) shape that fits the
 * space its parent offers, and makes its children measure against that exact box.
 */
package com.velsarex.camera.main.debug.testfacedetect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedAspectRatioFrameLayout extends FrameLayout {
    private int ratioWidth = 480;
    private int ratioHeight = 640;
    public FixedAspectRatioFrameLayout(Context context){
        super(context);
    }
    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    public FixedAspectRatioFrameLayout(Context context,AttributeSet attrs , int defStyle){
        super(context,attrs,defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Height needed to use the full width, e.g. width 1080 gives 1080 * 640 / 480 = 1440;
        // integer division rounds down.
        int calculatedHeight =originalWidth * ratioHeight / ratioWidth;
        int finalWidth, finalHeight;

        // If full width would overflow the offered height, fit by height instead: height 1200
        // gives width 1200 * 480 / 640 = 900. The spec mode is not checked, so a zero size offered
        // on either axis gives zero on both.
        if(calculatedHeight > originalHeight){
            finalWidth = originalHeight *ratioWidth / ratioHeight;
            finalHeight = originalHeight;
        }else {
            finalWidth = originalWidth;
            finalHeight = calculatedHeight;
        }

        // Passing EXACTLY specs makes the children measure against the computed box, whatever mode
        // the parent used.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(finalWidth,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalHeight,MeasureSpec.EXACTLY)
        );
    }
}
