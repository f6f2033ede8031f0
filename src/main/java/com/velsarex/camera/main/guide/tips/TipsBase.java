/*
 * Draws the frame through the BaseFilter pass, then blends one tip image over the lower middle of
 * the picture. Subclasses load images with addFileName, which appends material textures in call
 * order. getIndexes returns the sequence of material indexes to cycle through, and frame counts
 * draws so the sequence advances over time.
 */
package com.velsarex.camera.main.guide.tips;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.velsarex.camera.main.e.zip.BaseFilter;
import com.velsarex.camera.main.ui.CameraApplication;
import com.velsarex.camera.main.util.BufferUtils;
import com.velsarex.camera.main.util.TextureUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;

/**
 * A guidance tip over the frame: its images (assets tips/<name>) shown in turn at the bottom of
 * the picture, one step of getIndexes() every 15 frames.
 */
public abstract class TipsBase extends BaseFilter {
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";
    /**
     * Clip-space strip from x -0.5 to 0.5 and from y -0.5 down to -0.9: half the width, in a band
     * near the bottom edge.
     */
    private static final FloatBuffer TIP_POSITION = BufferUtils.createFloatBuffer(new float[]{-0.5f, -0.5f, -0.5f, -0.9f, 0.5f, -0.5f, 0.5f, -0.9f});
    /**
     * Listed in the same vertex order as the positions; t is 0 at the upper vertices and 1 at the
     * lower ones.
     */
    private static final FloatBuffer TIP_COORDS = BufferUtils.createFloatBuffer(new float[]{0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f});
    private int frame;

    protected TipsBase() {
        // Uses the default asset folder tips and the plain texture shader.
        this("tips", FRAGMENT_SHADER);
    }

    protected TipsBase(String basePath, String fragmentShader) {
        super(basePath, VERTEX_SHADER, fragmentShader != null ? fragmentShader : FRAGMENT_SHADER);
    }

    protected void addFileName(String name) {
        try {
            // A missing asset is skipped, so later material slots move down and getIndexes values
            // can point past the end; onDraw checks for that.
            InputStream in = CameraApplication.getInstance().getAssets().open(basePath + "/" + name);
            addMaterial(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException ignored) {
        }
    }

    protected abstract int getType();

    protected abstract int[] getIndexes();

    @Override
    public void onDraw(int texture) {
        super.onDraw(texture);
        int[] indexes = getIndexes();
        if (indexes.length == 0 || materialTextures.length == 0) {
            return;
        }
        // Each index holds for 15 draws: with {0, 1, 2}, draws 0–14 show material 0, draws 15–29
        // material 1, and draw 45 starts over.
        int material = indexes[frame++ / 15 % indexes.length];
        if (material >= materialTextures.length) {
            return;
        }
        // Alpha blending lets the tip's transparent parts show the frame through; blending is
        // switched off again after the draw so later passes are not blended.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        TIP_POSITION.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, TIP_POSITION);
        GLES20.glEnableVertexAttribArray(positionHandle);
        TIP_COORDS.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, TIP_COORDS);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        TextureUtils.bindSampler(materialTextures[material], GLES20.GL_TEXTURE0, inputImageTextureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays after the draw keeps the tip's buffers from staying attached to
        // these handles for later draws.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
