/*
 * Uploads an Android Bitmap to a GL texture, either creating and configuring a new texture or
 * overwriting an existing one in place.
 */
package com.velsarex.camera.main.effect.render.program.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public final class TextureHelper {

    /**
     * Uploads bitmap into the texture reuseId, or into a new texture when reuseId is -1, and
     * returns the texture; the bitmap is recycled only when asked.
     */
    public static int loadTexture(Bitmap bitmap, int reuseId, boolean recycle) {
        int[] textures = {reuseId};
        // A new texture gets linear filtering and edge clamping; clamping with no mipmaps is what
        // OpenGL ES 2.0 requires to sample textures whose sides are not powers of two.
        if (reuseId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            // texSubImage2D keeps the existing storage, so the bitmap must fit inside the
            // texture's size, and the filter and wrap settings stay as they were.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, reuseId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            // The pixels have already been copied to GL, so recycling here does not affect the
            // texture.
            bitmap.recycle();
        }
        return textures[0];
    }
}
