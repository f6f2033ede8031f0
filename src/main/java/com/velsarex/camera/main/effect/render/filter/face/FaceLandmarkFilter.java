/*
 * Draws a face sticker effect. The base pass renders the camera frame, first warped by a
 * ReshapeFilter when the params carry a reshape, and then every item image is blended on top of
 * each detected face. The constructor decodes the images from the effect folder, init() turns them
 * into GL textures, updateFaces() stores the latest landmarks and frame size, and drawFrame()
 * places each image using quad(). Until init() runs the texture array is empty, so drawFrame draws
 * no images.
 */
package com.velsarex.camera.main.effect.render.filter.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.velsarex.camera.main.e.zip.EffectFilter;
import com.velsarex.camera.main.effect.render.filter.reshape.ReshapeFilter;
import com.velsarex.camera.main.util.BufferUtils;
import com.velsarex.camera.main.util.TextureUtils;

import java.nio.FloatBuffer;

/**
 * Draws the frame (reshaped when the effect says so) and then its images on every face.
 */
public final class FaceLandmarkFilter extends EffectFilter {
    /**
     * These texture coordinates pair with quad()'s corner order, so t = 0 (the bitmap's first row
     * as GLUtils uploads it) lands on the top edge and the image shows upright.
     */
    private static final FloatBuffer IMAGE_COORDS = BufferUtils.createFloatBuffer(new float[]{0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f});
    private final FaceLandmarkParams params;
    private final Bitmap[] bitmaps;
    /**
     * Empty until init(); after that it holds one texture per item in params.items order, so index
     * i matches bitmaps[i] and items.get(i).
     */
    private int[] textures = new int[0];
    private int faceCount;
    /**
     * Landmarks for each face in frame pixels, held by reference from the last updateFaces() call.
     */
    private PointF[][] points;
    private int frameWidth = 1;
    private int frameHeight = 1;

    public FaceLandmarkFilter(String path, FaceLandmarkParams params) {
        this.params = params;
        if (params.reshape != null) {
            setFilterBase(new ReshapeFilter(path, params.reshape));
        }
        beautyLevel = params.beautyLevel;
        bitmaps = new Bitmap[params.items.size()];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = BitmapFactory.decodeFile(path + '/' + params.items.get(i).image);
        }
    }

    @Override
    public void init() {
        super.init();
        textures = new int[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            textures[i] = TextureUtils.loadBitmapTexture(bitmaps[i], null);
        }
    }

    @Override
    public void updateFaces(int count, PointF[][] points, int width, int height) {
        super.updateFaces(count, points, width, height);
        this.faceCount = count;
        this.points = points;
        this.frameWidth = width;
        this.frameHeight = height;
    }

    @Override
    public void drawFrame(int texture, int framebuffer, FloatBuffer vertices, FloatBuffer textureCoords) {
        super.drawFrame(texture, framebuffer, vertices, textureCoords);
        // With no faces or no item textures, the frame alone is the result.
        if (faceCount == 0 || textures.length == 0) {
            return;
        }
        // Standard alpha blending lets the transparent parts of the images show the frame beneath;
        // blending is switched off again after the loop so later passes draw opaque.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        for (int f = 0; f < faceCount; f++) {
            PointF[] face = points[f];
            // The distance in pixels between landmarks 0 and 32 is the unit for item scale and
            // offsets.
            float faceWidth = (float) Math.hypot(face[0].x - face[32].x, face[0].y - face[32].y);
            for (int i = 0; i < textures.length; i++) {
                // A texture id of 0 is skipped.
                if (textures[i] != 0) {
                    drawTexture(textures[i], quad(face, params.items.get(i), faceWidth, bitmaps[i]), IMAGE_COORDS);
                }
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * The image's corners in GL coordinates (top-left, bottom-left, top-right, bottom-right).
     */
    private FloatBuffer quad(PointF[] face, FaceLandmarkParams.Item item, float faceWidth, Bitmap bitmap) {
        // Worked example: a 720x1280 frame, faceWidth 300, scale 1.5 and a 200x100 bitmap give a
        // 450x225 quad. Centred on (360, 400) with no offset, left = 135 / 720 * 2 - 1 = -0.625,
        // right = 0.625, top = 1 - 287.5 / 640 = 0.551 and bottom = 0.199. Pixel y grows downward,
        // so it is flipped when mapped to GL y.
        float width = item.scale * faceWidth;
        float height = width * bitmap.getHeight() / bitmap.getWidth();
        float centerX = face[item.anchor].x + item.offsetX * faceWidth;
        float centerY = face[item.anchor].y + item.offsetY * faceWidth;
        float left = (centerX - width / 2) / frameWidth * 2f - 1f;
        float right = (centerX + width / 2) / frameWidth * 2f - 1f;
        float top = 1f - (centerY - height / 2) / frameHeight * 2f;
        float bottom = 1f - (centerY + height / 2) / frameHeight * 2f;
        return BufferUtils.createFloatBuffer(new float[]{left, top, left, bottom, right, top, right, bottom});
    }

    @Override
    public void destroy() {
        super.destroy();
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }
}
