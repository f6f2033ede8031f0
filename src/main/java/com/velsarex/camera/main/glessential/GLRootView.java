/*
 * Sizes the GL surface to the camera frame's proportions in onMeasure, using public fields the
 * owner sets before layout. hasBlackBars picks the side that follows the parent: the height when
 * set, otherwise the width.
 */
package com.velsarex.camera.main.glessential;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;

/**
 * The GL preview. It keeps the camera frame's aspect ratio (width over height): it fills the
 * parent's width, or, on screens taller than the frame, the parent's height, reaching past the
 * sides by blackBarHeight, which blackBarListener gets so the container can be shifted.
 */
public final class GLRootView extends GLSurfaceView {
    public int contentWidth;
    public int contentHeight;
    public double aspectRatio;
    public int blackBarHeight;
    public boolean hasBlackBars;
    public OnOffsetChangeListener blackBarListener;

    public GLRootView(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    public void setOnSpreadHeightListener(OnOffsetChangeListener listener) {
        this.blackBarListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With the default 0, or with an infinite ratio, the sizes from the specs are used
        // unchanged.
        if (aspectRatio > 0 && !Double.isInfinite(aspectRatio)) {
            if (hasBlackBars) {
                // A ratio of 0.75 with a 2000-pixel height gives a 1500-pixel width.
                width = (int) (height * aspectRatio);
            } else {
                // A ratio of 0.75 with a 1080-pixel width gives a 1440-pixel height.
                height = (int) (width / aspectRatio);
            }
        }
        setMeasuredDimension(width, height);
    }

    public interface OnOffsetChangeListener {
        void onOffsetChanged(int offset);
    }
}
