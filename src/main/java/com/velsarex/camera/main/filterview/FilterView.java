/*
 * Adapts the base program filter to FilterController's listener calls by mapping release,
 * drawFrame and changeSize onto onDestroy, onDraw and onOutputSizeChanged.
 */
package com.velsarex.camera.main.filterview;

import android.content.Context;

import com.velsarex.camera.main.record.FilterController;
import com.velsarex.camera.main.filter.base.BaseProgramFilter;

public final class FilterView extends BaseProgramFilter implements FilterController.FilterListener {
    public FilterView(Context context){
        super(context);
    }


    @Override public final void release(){
        onDestroy();
    }

    @Override public final void drawFrame(int textureId){
        onDraw(textureId);
    }

    @Override public final void changeSize(int width , int height){
        onOutputSizeChanged(width,height);
    }

}
