/*
 * Helpers for OpenGL ES 2.0 textures: the two binders attach an existing texture to a unit and
 * point a sampler uniform at it, and the two loaders create a linear-filtered, edge-clamped 2D
 * texture from a Bitmap or from raw RGBA bytes, returning its id or 0.
 */
package com.velsarex.camera.main.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

public final class TextureUtils {
    /**
     * Reports every feature as unsupported: the argument is ignored and false is returned.
     */
    public static boolean isFeatureSupported(String feature) {
        return false;
    }

    /**
     * A zero id skips all three calls, leaving the active unit and the uniform untouched;
     * textureUnit is the GL unit enum and unitIndex the plain index the sampler needs.
     */
    public static void bindSampler(int textureId, int textureUnit, int samplerLocation, int unitIndex) {
        if (textureId != 0) {
            GLES20.glActiveTexture(textureUnit);
            GLES20.glBindTexture(3553, textureId);
            GLES20.glUniform1i(samplerLocation, unitIndex);
        }
    }

    /**
     * Same as bindSampler but for an external (OES) texture, fixed to unit 0.
     */
    public static void bindExternalTexture(int textureId, int samplerLocation) {
        if (textureId != 0) {
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(36197, textureId);
            GLES20.glUniform1i(samplerLocation, 0);
        }
    }

    /**
     * The texture is generated before the null check, so a null bitmap deletes it and returns 0;
     * after upload the bitmap is recycled and must not be reused, and size receives width then
     * height only if it has two slots.
     */
    public static int loadBitmapTexture(Bitmap bitmap, int[] size) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        if (textures[0] == 0) {
            return 0;
        }
        if (bitmap == null) {
            GLES20.glDeleteTextures(1, textures, 0);
            return 0;
        }
        if (size != null && size.length >= 2) {
            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
        }
        GLES20.glBindTexture(3553, textures[0]);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        GLUtils.texImage2D(3553, 0, bitmap, 0);
        bitmap.recycle();
        GLES20.glBindTexture(3553, 0);
        return textures[0];
    }

    public static int loadRawTexture(byte[] bytes, int length) {

        // The data must be a 256-pixel-wide RGBA strip, 4 bytes per pixel, length rows high; for
        // length 16 that is 16384 bytes.
        if (bytes.length != length * 256 * 4) {
            throw new RuntimeException("Illegal byte array");
        }

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        if (buffer.array().length != length * 256 * 4) {
            throw new RuntimeException("Illegal byte array");
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        if (textures[0] == 0) {
            return 0;
        }
        GLES20.glBindTexture(3553, textures[0]);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        GLES20.glTexImage2D(3553, 0, 6408, 256, length, 0, 6408, 5121, buffer);
        GLES20.glBindTexture(3553, 0);
        return textures[0];
    }
}
