/*
 * Warps the camera frame around face landmarks in one full-screen pass. onDraw() converts each
 * face's landmarks and every warp into normalized texture-space centers, targets and radii,
 * uploads them as uniform arrays, and then lets BaseFilter draw. The fragment shader applies the
 * warps in order to each pixel's sample coordinate. The warps of all faces share one budget of
 * MAX_WARPS slots, filled face by face.
 */
package com.velsarex.camera.main.effect.render.filter.reshape;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.velsarex.camera.main.e.zip.BaseFilter;

/**
 * Warps the faces of the frame (slimmer face, bigger eyes) by the effect's warps.
 */
public final class ReshapeFilter extends BaseFilter {
    /**
     * Must equal the array size declared in FRAGMENT_SHADER. Warps beyond it are dropped, so with
     * 10 warps per face only the first four faces are reshaped.
     */
    private static final int MAX_WARPS = 40;
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    /**
     * Inside a warp's radius, the falloff f = 1 - (dist/radius)^2 runs from 1 at the center to 0
     * at the edge. With a negative target.x, the sample point is pulled toward the center, which
     * enlarges the picture there: at the center with strength 0.1, samples come from 0.9 of the
     * distance, about 1.11x zoom. Otherwise the sample is shifted against (target - center),
     * scaled by f squared, which moves the picture toward the target. Scaling y by aspectRatio
     * measures distance in frame-width units, matching the radius.
     */
    private static final String FRAGMENT_SHADER = "precision highp float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform int warpCount;\n"
            + "uniform float aspectRatio;\n"
            + "uniform vec2 centers[40];\n"
            + "uniform vec2 targets[40];\n"
            + "uniform float radii[40];\n"
            + "uniform float strengths[40];\n"
            + "void main() {\n"
            + "    vec2 coord = textureCoordinate;\n"
            + "    for (int i = 0; i < 40; i++) {\n"
            + "        if (i >= warpCount) break;\n"
            + "        float dist = length((coord - centers[i]) * vec2(1.0, aspectRatio));\n"
            + "        if (dist < radii[i]) {\n"
            + "            float f = 1.0 - (dist / radii[i]) * (dist / radii[i]);\n"
            + "            if (targets[i].x < 0.0) {\n"
            + "                coord = centers[i] + (coord - centers[i]) * (1.0 - strengths[i] * f);\n"
            + "            } else {\n"
            + "                coord = coord - (targets[i] - centers[i]) * strengths[i] * f * f;\n"
            + "            }\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(inputImageTexture, coord);\n"
            + "}\n";
    private final ReshapeParams params;
    /**
     * Two floats per slot. Entries above the current count keep old values, but the shader stops
     * at warpCount.
     */
    private final float[] centers = new float[MAX_WARPS * 2];
    private final float[] targets = new float[MAX_WARPS * 2];
    private final float[] radii = new float[MAX_WARPS];
    private final float[] strengths = new float[MAX_WARPS];

    public ReshapeFilter(String path, ReshapeParams params) {
        super(path, VERTEX_SHADER, FRAGMENT_SHADER);
        this.params = params;
    }

    @Override
    public void onDraw(int texture) {
        int count = 0;
        for (int f = 0; f < faces.count; f++) {
            PointF[] points = faces.points[f];
            // Face width from landmarks 0 and 32, as a fraction of frame width: 300 px in a 720 px
            // frame gives 0.417, so a warp radius of 0.5 becomes 0.208.
            float faceWidth = (float) distance(points[0].x, points[0].y, points[32].x, points[32].y) / frameWidth;
            for (ReshapeParams.Warp warp : params.warps) {
                // The cap is checked per warp; once it is reached, every later face breaks at its
                // first warp.
                if (count == MAX_WARPS) {
                    break;
                }
                centers[count * 2] = points[warp.point].x / frameWidth;
                centers[count * 2 + 1] = textureY(points[warp.point].y);
                // A warp without a target passes -1 for both coordinates, which the shader treats
                // as the enlarge mode.
                targets[count * 2] = warp.target < 0 ? -1f : points[warp.target].x / frameWidth;
                targets[count * 2 + 1] = warp.target < 0 ? -1f : textureY(points[warp.target].y);
                radii[count] = warp.radius * faceWidth;
                strengths[count] = warp.strength;
                count++;
            }
        }
        int program = getProgram();
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "warpCount"), count);
        // Height divided by width, matching the shader's y scaling; a 720x1280 frame gives 1.778.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "aspectRatio"), frameHeight / (float) frameWidth);
        // All MAX_WARPS entries are uploaded every time; the shader ignores those at or past
        // warpCount.
        GLES20.glUniform2fv(GLES20.glGetUniformLocation(program, "centers"), MAX_WARPS, centers, 0);
        GLES20.glUniform2fv(GLES20.glGetUniformLocation(program, "targets"), MAX_WARPS, targets, 0);
        GLES20.glUniform1fv(GLES20.glGetUniformLocation(program, "radii"), MAX_WARPS, radii, 0);
        GLES20.glUniform1fv(GLES20.glGetUniformLocation(program, "strengths"), MAX_WARPS, strengths, 0);
        super.onDraw(texture);
    }

    /**
     * Converts a pixel y into texture v, flipped when the inherited flipY is set, so the warp
     * centers follow the texture's orientation.
     */
    private float textureY(float y) {
        return flipY ? 1f - y / frameHeight : y / frameHeight;
    }
}
