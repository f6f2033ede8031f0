/*
 * Applies a downloaded colour lookup table on top of GlFilter, whose constructor is given the
 * lookup fragment shader's asset path. onInit() turns the LUT file into a texture, onDraw() binds
 * it on unit 1 beside the camera frame on unit 0 before drawing the quad, and onDestroy() deletes
 * that texture after the base cleanup.
 */
package com.velsarex.camera.main.filter.custom;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.velsarex.camera.main.filter.base.GlFilter;
import com.velsarex.camera.main.util.TextureUtils;

/**
 * A filter of the filter store: maps each colour through a 512x512 lookup image (an 8x8 grid of
 * 64x64 blue slices) read from the downloaded file.
 */
public final class CustomFilter extends GlFilter {
    private final String lutPath;
    private int lutTexture;

    public CustomFilter(Context context, String lutPath) {
        super(context, "filter/fsh/custom/lookup.glsl");
        this.lutPath = lutPath;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The file is decoded again each time onInit runs, so the texture follows the file's
        // current contents.
        lutTexture = TextureUtils.loadBitmapTexture(BitmapFactory.decodeFile(lutPath), null);
    }

    @Override
    public void onDraw(int cameraTexture) {
        clear();
        // The LUT goes on unit 1 and the shader's sTexture2 sampler is set to 1, so it does not
        // collide with the camera texture on unit 0.
        TextureUtils.bindSampler(lutTexture, GLES20.GL_TEXTURE1, GLES20.glGetUniformLocation(program.programId, "sTexture2"), 1);
        TextureUtils.bindSampler(cameraTexture, GLES20.GL_TEXTURE0, program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{lutTexture}, 0);
    }
}
