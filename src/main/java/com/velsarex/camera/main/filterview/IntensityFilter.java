package com.velsarex.camera.main.filterview;

import android.content.Context;

import com.velsarex.camera.main.filter.base.BaseProgramFilter;

public final class IntensityFilter extends BaseProgramFilter {
    private IntensityListener listener = null;

    public int intensity;
    public int level = 0;
    /**
     * The texture holding the finished frame, with the effect drawn, that a recording encodes.
     */
    public int inputTextureId;

    public IntensityFilter(Context context){
        super(context);
    }

    public interface IntensityListener{

    }

    @Override
    public final void onDraw(int copyTextureId){
        super.onDraw(copyTextureId);
        // intensity ends up holding the id of the texture last passed to onDraw, set after the
        // parent has drawn it.
        intensity = copyTextureId;
    }
}
