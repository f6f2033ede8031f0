/*
 * Draws the camera texture through the tone shader, passing intensity under the name tone on every
 * frame.
 */
package com.velsarex.camera.main.filter.beautify;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.filter.base.GlFilter;
import com.velsarex.camera.main.util.TextureUtils;

public final class ToneFilter extends GlFilter {
    /**
     * Public and read at each draw, so a change shows from the next frame. Defaults to 0.1.
     */
    public float intensity = 0.1f;

    public ToneFilter(Context context) {
        super(context, "filter/fsh/beautify/tone.glsl");
    }

    @Override
    public final void onDraw(int cameraTexture) {
        clear();
        setFloat(program.programId, "tone", intensity);
        TextureUtils.bindSampler(cameraTexture, GLES20.GL_TEXTURE0, program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
