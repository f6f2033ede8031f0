/*
 * Runs each frame through a group of four stages: an input stage marked first in the group, two
 * blur passes along opposite axes, and a plain program pass. It then draws a separately held
 * toggle filter with the same texture id. The toggle filter is outside the group, so every
 * lifecycle method lets the group act first and then forwards the call.
 */
package com.velsarex.camera.main.filter.composite;

import android.content.Context;

import com.velsarex.camera.main.filter.base.BaseProgramFilter;
import com.velsarex.camera.main.filter.base.FilterGroup;
import com.velsarex.camera.main.filter.effect.GaussianBlurFilter;
import com.velsarex.camera.main.filter.impl.input.InputFilter;
import com.velsarex.camera.main.util.ScreenUtils;

public final class CompositeFilter extends FilterGroup {
    private ToggleFilter toggleFilter;

    public CompositeFilter(Context context) {
        InputFilter inputFilter = new InputFilter(context);
        inputFilter.firstInGroup = true;
        addFilter(inputFilter);
        GaussianBlurFilter blurFilter = GaussianBlurFilter.createDefault();
        // The first blur steps only along the height axis and the second only along the width,
        // splitting one 2D blur into two 1D passes.
        blurFilter.heightOffset = 2.0f;
        blurFilter.halfResolution = true;
        addFilter(blurFilter);
        blurFilter = GaussianBlurFilter.createDefault();
        blurFilter.widthOffset = 2.0f;
        blurFilter.halfResolution = true;
        addFilter(blurFilter);
        addFilter(new BaseProgramFilter(context));
        ToggleFilter overlay = new ToggleFilter(context).applyDimming();
        overlay.bypass = true;
        this.toggleFilter = overlay;
    }

    @Override
    public final void onDraw(int i) {
        super.onDraw(i);
        this.toggleFilter.onDraw(i);
    }

    @Override
    public final void onInit() {
        super.onInit();
        this.toggleFilter.onInit();
    }

    @Override
    public final void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        int screenWidth = ScreenUtils.getScreenWidth();
        // The toggle filter gets the width minus half its excess over the screen width; e.g. width
        // 1440 on a 1080 screen gives 1440 - 180 = 1260.
        this.toggleFilter.onOutputSizeChanged(width - ((width - screenWidth) / 2), height);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.toggleFilter.onDestroy();
    }
}
