/*
 * Builds a one-direction Gaussian blur whose GLSL is generated at construction from a kernel
 * radius, then draws a four-vertex strip with it. The vertex shader writes up to fifteen sample
 * coordinates, each pairing two adjacent kernel taps so one sample stands in for both. The
 * fragment shader weights those samples and computes any further taps itself. Callers set
 * widthOffset or heightOffset to choose the axis, and onInit must create the program before onDraw
 * reads its locations.
 */
package com.velsarex.camera.main.filter.effect;

import android.opengl.GLES20;

import com.velsarex.camera.main.filter.base.GLFilter;
import com.velsarex.camera.main.glessential.shader.ShaderProgram;
import com.velsarex.camera.main.util.TextureUtils;

import java.util.Locale;

public final class GaussianBlurFilter extends GLFilter {
    protected ShaderProgram program;
    /**
     * When set, onOutputSizeChanged passes a quarter of each dimension to the base class instead
     * of the full size.
     */
    public boolean halfResolution;
    public float heightOffset;
    public float widthOffset;

    private GaussianBlurFilter(int radius) {
        this.program = new ShaderProgram(GaussianBlurFilter.buildVertexShader(radius), GaussianBlurFilter.buildFragmentShader(radius));
        this.heightOffset = 0.0f;
        this.widthOffset = 0.0f;
        this.halfResolution = false;
    }

    @Override
    public final void onInit() {
        this.program.create();
    }

    @Override
    public final void clear() {
        super.clear();
        this.program.use();
        this.buffer.bindPosition(this.program.positionLocation);
        this.buffer.bindTextureCoord(this.program.textureCoordLocation);
    }

    @Override
    public final void onDestroy() {
        GLES20.glDeleteProgram(this.program.programId);
    }

    @Override
    public final void onDraw(int textureId) {
        clear();
        // Dividing by the viewport size turns a pixel offset into texture-coordinate units; e.g.
        // heightOffset 2.0 with viewportHeight 480 gives about 0.00417, and a zero offset leaves
        // that axis unblurred.
        setFloat(this.program.programId, "texelWidthOffset", this.widthOffset / ((float) this.viewportWidth));
        setFloat(this.program.programId, "texelHeightOffset", this.heightOffset / ((float) this.viewportHeight));
        // 33984 is GL_TEXTURE0, matching sampler unit 0; the draw that follows uses mode 5,
        // GL_TRIANGLE_STRIP, over four vertices.
        TextureUtils.bindSampler(textureId, 33984, this.program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, this.viewportWidth, this.viewportHeight);
        GLES20.glDrawArrays(5, 0, 4);
    }

    @Override
    public final void onOutputSizeChanged(int width, int height) {
        if (this.halfResolution) {
            // Integer division quarters each side, e.g. 1080x1920 becomes 270x480.
            super.onOutputSizeChanged(width / 4, height / 4);
        } else {
            super.onOutputSizeChanged(width, height);
        }
    }

    /**
     * Returns an empty string for a non-positive radius; otherwise it emits a vertex shader that
     * writes the centre coordinate plus a plus and a minus coordinate for each capped tap pair.
     */
    private static String buildVertexShader(int radius) {
        Object obj;
        if (radius <= 0) {
            obj = "";
        } else {
            // Gaussian weights for sigma 8, normalized over both sides of the kernel
            double[] weights = new double[radius + 2];
            double sum = 0.0;
            for (int k = 0; k <= radius; k++) {
                // Normal density with sigma 8 at distance k; weights[radius + 1] is never written
                // and stays 0.0, so for an odd radius the last pair reads a zero second weight.
                weights[k] = 1.0 / Math.sqrt(Math.pow(8.0, 2.0) * 6.283185307179586) * Math.exp(-Math.pow(k, 2.0) / (Math.pow(8.0, 2.0) * 2.0));
                sum += k == 0 ? weights[k] : weights[k] * 2.0;
            }
            for (int k = 0; k <= radius; k++) {
                weights[k] /= sum;
            }
            // Number of tap pairs, radius halved and rounded up, then capped at 7 so the varying
            // array holds at most 15 entries; the default radius 18 gives 9 pairs, capped to 7.
            int taps = radius / 2 + radius % 2;
            if (taps > 7) {
                taps = 7;
            }
            double[] offsets = new double[taps];
            for (int j = 0; j < taps; j++) {
                int base = j * 2;
                // Weighted mean position of taps base+1 and base+2; for j = 0 it is (w1*1 +
                // w2*2)/(w1 + w2), about 1.495 texel steps with sigma 8, and with a zero second
                // weight it equals base+1.
                offsets[j] = ((weights[base + 1] * ((double) (base + 1))) + (weights[base + 2] * ((double) (base + 2)))) / (weights[base + 1] + weights[base + 2]);
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Locale.US keeps '.' as the decimal separator in the generated GLSL; the array needs
            // one centre entry plus two per pair.
            stringBuilder.append(String.format(Locale.US, "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nuniform float texelWidthOffset;\nuniform float texelHeightOffset;\nvarying vec2 blurCoordinates[%d];\nvoid main(){\n\tgl_Position = aPosition;\n\tvec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n", new Object[]{Integer.valueOf((taps * 2) + 1)}));
            stringBuilder.append("\tblurCoordinates[0] = aTextureCoord.xy;\n");
            for (int j = 0; j < taps; j++) {
                Object[] args = new Object[]{Integer.valueOf((j * 2) + 1), Double.valueOf(offsets[j]), Integer.valueOf((j * 2) + 2), Double.valueOf(offsets[j])};
                stringBuilder.append(String.format(Locale.US, "\tblurCoordinates[%d] = aTextureCoord.xy + singleStepOffset * %f;\n\tblurCoordinates[%d] = aTextureCoord.xy - singleStepOffset * %f;\n", args));
            }
            stringBuilder.append("}\n");
            obj = stringBuilder.toString();
        }
        return (String) obj;
    }

    private static String buildFragmentShader(int radius) {
        Object obj;
        if (radius <= 0) {
            obj = "";
        } else {
            // Gaussian weights for sigma 8, normalized over both sides of the kernel
            double[] weights = new double[radius + 2];
            double sum = 0.0;
            for (int k = 0; k <= radius; k++) {
                weights[k] = 1.0 / Math.sqrt(Math.pow(8.0, 2.0) * 6.283185307179586) * Math.exp(-Math.pow(k, 2.0) / (Math.pow(8.0, 2.0) * 2.0));
                sum += k == 0 ? weights[k] : weights[k] * 2.0;
            }
            for (int k = 0; k <= radius; k++) {
                weights[k] /= sum;
            }
            int totalTaps = radius / 2 + radius % 2;
            // Every pair is still applied, but only the first seven have varying slots; this array
            // size must match the one declared by the vertex shader.
            int varyingTaps = totalTaps > 7 ? 7 : totalTaps;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("uniform sampler2D sTexture;\nuniform highp float texelWidthOffset;\nuniform highp float texelHeightOffset;\n");
            stringBuilder.append(String.format(Locale.US, "varying highp vec2 blurCoordinates[%d];\n", new Object[]{Integer.valueOf((varyingTaps * 2) + 1)}));
            stringBuilder.append("void main(){\n\tlowp vec4 sum = vec4(0.0);\n");
            stringBuilder.append(String.format(Locale.US, "\tsum += texture2D(sTexture, blurCoordinates[0]) * %f;\n", new Object[]{Double.valueOf(weights[0])}));
            int tap = varyingTaps;
            double weight;
            for (int j = 0; j < tap; j++) {
                int first = (j * 2) + 1;
                int second = (j * 2) + 2;
                // Both mirrored samples of a pair carry the summed weight of its two taps, the
                // plus side in slot 2j+1 and the minus side in slot 2j+2.
                weight = weights[first] + weights[second];
                stringBuilder.append(String.format(Locale.US, "\tsum += texture2D(sTexture, blurCoordinates[%d]) * %f;\n\tsum += texture2D(sTexture, blurCoordinates[%d]) * %f;\n", new Object[]{Integer.valueOf(first), Double.valueOf(weight), Integer.valueOf(second), Double.valueOf(weight)}));
            }
            // taps that do not fit into the varying array are offset in the fragment shader
            if (totalTaps > tap) {
                stringBuilder.append("\thighp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
                while (tap < totalTaps) {
                    // These three steps give first = 2*tap+1 and second = 2*tap+2; for tap 7 that
                    // is taps 15 and 16, the same pairing as the earlier pairs.
                    int second = tap * 2;
                    int first = second + 1;
                    second += 2;
                    double offset = (weights[first] * ((double) first)) + (weights[second] * ((double) second));
                    weight = weights[first] + weights[second];
                    offset /= weight;
                    Object[] args = new Object[]{Double.valueOf(offset), Double.valueOf(weight), Double.valueOf(offset), Double.valueOf(weight)};
                    // The extra pairs are offset from the centre coordinate here, so with the
                    // default radius 18, pairs 7 and 8 are sampled in this loop.
                    stringBuilder.append(String.format(Locale.US, "\tsum += texture2D(sTexture, blurCoordinates[0] + singleStepOffset * %f) * %f;\n\tsum += texture2D(sTexture, blurCoordinates[0] - singleStepOffset * %f) * %f;\n", args));
                    tap++;
                }
            }
            stringBuilder.append("\tgl_FragColor = sum;\n}\n");
            obj = stringBuilder.toString();
        }
        return (String) obj;
    }

    // radius at which the Gaussian weight drops to 1/256, rounded up to an even number
    public static GaussianBlurFilter createDefault() {
        // With sigma 8 this is floor(sqrt(-128 * ln(sqrt(128 * pi) / 256))) = floor(18.05) = 18,
        // already even, so the default radius is 18.
        return new GaussianBlurFilter(((int) Math.floor(Math.sqrt(-2.0d * Math.pow(8.0, 2.0d) * Math.log(0.00390625d * Math.sqrt(Math.pow(8.0, 2.0d) * 6.283185307179586d))))) + (((int) Math.floor(Math.sqrt(-2.0d * Math.pow(8.0, 2.0d) * Math.log(0.00390625d * Math.sqrt(Math.pow(8.0, 2.0d) * 6.283185307179586d))))) % 2));
    }
}
