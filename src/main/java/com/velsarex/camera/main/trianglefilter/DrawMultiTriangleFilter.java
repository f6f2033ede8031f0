/*
 * Warps and draws per-face material meshes in which some vertices are live landmarks and others
 * are new points placed relative to the face. The constructor splits each entry's reference
 * coordinates into a 106-slot landmark table and an extra table for indices 200 and up, sizes
 * shared vertex buffers and loads one material per entry. Each onDraw rotates the face upright
 * around landmark 46, offsets the transform points by multiples of a registration distance, then
 * rotates them back. It draws one GL_TRIANGLES mesh per face, with positions, texture coordinates
 * and reference coordinates in matching vertex order; drawMask is 0 for the base pass and the face
 * number plus one for each face.
 */
package com.velsarex.camera.main.trianglefilter;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.velsarex.camera.main.e.zip.BaseFilter;
import com.velsarex.camera.main.ui.CameraApplication;
import com.velsarex.camera.main.util.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class DrawMultiTriangleFilter extends BaseFilter {

    TriangleSet triangleData;

    FloatBuffer positionBuffer;
    FloatBuffer texCoordBuffer;

    String basePath;
    /**
     * Per-entry reference coordinates for landmark indices below 200, stored by index; slots an
     * entry does not map stay null.
     */
    PointF[][] referencePoints;
    /**
     * Per-entry reference coordinates for indices 200 and up, stored at index minus 200.
     */
    PointF[][] extraReferencePoints;
    /**
     * Scratch for moved points, shared by every face. Slot k holds the point built from
     * transformIndices[k].
     */
    PointF[] transformedPoints;
    /**
     * Row-major 3x3 values from Matrix.getValues; applyAffine reads only the first six.
     */
    float forwardMatrix[] = new float[9];
    float inverseMatrix[] = new float[9];
    int drawMaskLocation;
    int extraCoordLocation;
    FloatBuffer extraCoordBuffer;

    public DrawMultiTriangleFilter(String path, TriangleSet data) {
        super(path, "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
        triangleData = data;
        basePath = path;

        // Buffers hold the longest drawIndices list at two 4-byte floats per vertex; e.g. 90
        // indices need 720 bytes.
        int maxLength = 0;
        for (TriangleSet.TriangleEntry entry : triangleData.entries)
            if (maxLength < entry.drawIndices.length)
                maxLength = entry.drawIndices.length;

        int maxBufferLen = maxLength * 4 * 2;

        positionBuffer = ByteBuffer.allocateDirect(maxBufferLen).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(maxBufferLen).order(ByteOrder.nativeOrder()).asFloatBuffer();
        extraCoordBuffer = ByteBuffer.allocateDirect(maxBufferLen).order(ByteOrder.nativeOrder()).asFloatBuffer();

        referencePoints = new PointF[triangleData.entries.size()][];
        extraReferencePoints = new PointF[triangleData.entries.size()][];
        int maxExtra = 200;
        for (int i = 0; i < triangleData.entries.size(); ++i) {
            TriangleSet.TriangleEntry entry = triangleData.entries.get(i);
            referencePoints[i] = new PointF[106];
            // extraLen starts at 200, so an entry with no extra index still gets one slot; e.g. a
            // largest index of 203 gives 4 slots, for 200 to 203.
            int extraLen = 200;
            for (int j = 0; j < entry.indexMap.length; ++j)
                if (extraLen < entry.indexMap[j]) extraLen = entry.indexMap[j];
            extraReferencePoints[i] = new PointF[extraLen - 200 + 1];
            // Indices below 200 must be under 106 to fit referencePoints[i].
            for (int j = 0; j < entry.indexMap.length; ++j) {
                if (entry.indexMap[j] >= 200)
                    extraReferencePoints[i][entry.indexMap[j] - 200] = entry.referencePoints[j];
                else referencePoints[i][entry.indexMap[j]] = entry.referencePoints[j];
            }
            if (maxExtra < extraLen)
                maxExtra = extraLen;
        }
        // Sized by the largest extra index over all entries, so one array serves every face.
        transformedPoints = new PointF[maxExtra - 200 + 1];
        for (int i = 0; i < transformedPoints.length; ++i)
            transformedPoints[i] = new PointF();

        for (int i = 0; i < triangleData.entries.size(); ++i)
            loadMaterial(basePath + '/' + triangleData.entries.get(i).name);
    }

    @Override
    public final void onInit() {
        super.onInit();
        extraCoordLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        drawMaskLocation = GLES20.glGetUniformLocation(getProgram(), "drawMask");
    }

    @Override
    public final void onPrepare(int frameBuffer) {
        super.onPrepare(frameBuffer);
        GLES20.glUniform1i(drawMaskLocation, 0);
    }

    /**
     * Applies the top two rows of a row-major 3x3 matrix to (x, y) and returns a new point; e.g.
     * the translation {1,0,5,0,1,7,...} maps (1,1) to (6,8).
     */
    private static PointF applyAffine(float x, float y, float trans[]) {
        PointF dst = new PointF();
        dst.x = trans[0] * x + trans[1] * y + trans[2];
        dst.y = trans[3] * x + trans[4] * y + trans[5];
        return dst;
    }

    /**
     * After the base pass, builds one mesh per face. Indices under 200 take live landmarks,
     * indices 200 and up take the moved points, and every vertex also gets the entry's reference
     * coordinate.
     */
    @Override
    public final void onDraw(int texture) {
        super.onDraw(texture);

        if (faces.count == 0) {
            return;
        }

        // Entries are indexed by face number, so the pass count is capped by the entry list.
        int n = Math.min(faces.count, triangleData.entries.size());
        for (int i = 0; i < n; ++i) {
            GLES20.glUniform1i(drawMaskLocation, i + 1);

            PointF[] point = faces.points[i];
            TriangleSet.TriangleEntry entry = triangleData.entries.get(i);
            PointF mapped;
            positionBuffer.position(0);
            texCoordBuffer.position(0);
            extraCoordBuffer.position(0);

            // 配准点之间的线段和垂直方向的夹角
            // 垂直线
            float ax = 0, ay = -1, bx = point[43].x - point[46].x, by = point[43].y - point[46].y;
            // acos gives the unsigned angle between straight up (0, -1) and the vector from
            // landmark 46 to 43, and the sign follows bx, so ag spans -π to π; e.g. b = (10, -10)
            // gives π/4 and b = (-10, -10) gives -π/4.
            float ag = (float) Math.acos((ax * bx + ay * by) / Math.sqrt(ax * ax + ay * ay) / Math.sqrt(bx * bx + by * by));
            if (0 > bx) ag = -ag;

            float offsetX = point[46].x, offsetY = point[46].y;
            Matrix matrix = new Matrix();
            float[] matrixValues = new float[]{1F, 0F, 0F, 0F, 1F, 0F, 0F, 0F, 1F};
            matrix.setValues(matrixValues);
            // The forward matrix rotates by -ag about landmark 46, or by +ag with flipY. The
            // inverse uses the opposite sign, so applying both returns the original point.
            if (!flipY) {
                // Matrix.setRotate takes degrees, hence the conversion from radians.
                matrix.setRotate((float) (-ag * 180.0F / 3.141592653589793), offsetX, offsetY);
            } else {
                matrix.setRotate((float) (ag * 180.0F / 3.141592653589793), offsetX, offsetY);
            }
            matrix.getValues(forwardMatrix);

            // 逆向矩阵
            Matrix matrix1 = new Matrix();
            matrixValues = new float[]{1F, 0F, 0F, 0F, 1F, 0F, 0F, 0F, 1F};
            matrix1.setValues(matrixValues);
            if (!flipY) {
                matrix1.setRotate((float) (ag * 180.0F / 3.141592653589793), offsetX, offsetY);
            } else {
                matrix1.setRotate((float) (-ag * 180.0F / 3.141592653589793), offsetX, offsetY);
            }
            matrix1.getValues(inverseMatrix);

            // Offsets scale with the distance between the two registration landmarks, so they
            // follow the face's size.
            float length = (float) distance(point[entry.refIndices[0]].x, point[entry.refIndices[0]].y,
                    point[entry.refIndices[1]].x, point[entry.refIndices[1]].y); // 配准距离
            PointF oldPoint;
            // Each point is rotated into the upright frame, shifted by length times its offset,
            // and rotated back; e.g. length 100 and offset (0, -0.5) move it 50 units along the
            // upright negative y. Result k is read later as extra index 200 + k, so
            // transformIndices must be ordered to match.
            for (int k = 0; k < entry.transformIndices.length; ++k) {
                oldPoint = applyAffine(point[entry.transformIndices[k]].x, point[entry.transformIndices[k]].y, inverseMatrix);
                oldPoint.x = oldPoint.x + length * entry.offsets[k].x;
                oldPoint.y = oldPoint.y + length * entry.offsets[k].y;
                transformedPoints[k] = applyAffine(oldPoint.x, oldPoint.y, forwardMatrix);
            }

            int j;
            // Each draw index writes one vertex to all three buffers, which keeps them in step.
            for (int k = 0; k < entry.drawIndices.length; ++k) {
                j = entry.drawIndices[k];
                // Extra indices use the moved point and the extra reference coordinate. The
                // position flips against frameHeight, while texture coordinates are normalized by
                // outputWidth and outputHeight.
                if (j >= 200) {
                    extraCoordBuffer.put(extraReferencePoints[i][j - 200].x)
                            .put(extraReferencePoints[i][j - 200].y);
                    if (flipY && !skipVertexFlip) {
                        mapped = toGlPosition(transformedPoints[j - 200].x,
                                frameHeight - transformedPoints[j - 200].y);
                    } else {
                        mapped = toGlPosition(transformedPoints[j - 200].x, transformedPoints[j - 200].y);
                    }
                    positionBuffer.put(mapped.x).put(mapped.y);
                    if (flipY) {
                        texCoordBuffer.put(transformedPoints[j - 200].x / outputWidth)
                                .put(1.0F - transformedPoints[j - 200].y / outputHeight);
                    } else {
                        texCoordBuffer.put(transformedPoints[j - 200].x / outputWidth)
                                .put(transformedPoints[j - 200].y / outputHeight);
                    }
                } else {
                    // referencePoints[i][j] must be set for every landmark index j that is drawn.
                    extraCoordBuffer.put(referencePoints[i][j].x).put(referencePoints[i][j].y);

                    if (flipY && !skipVertexFlip) {
                        mapped = toGlPosition(point[j].x, frameHeight - point[j].y);
                    } else {
                        mapped = toGlPosition(point[j].x, point[j].y);
                    }
                    positionBuffer.put(mapped.x).put(mapped.y);
                    if (flipY) {
                        texCoordBuffer.put(point[j].x / outputWidth)
                                .put(1.0F - point[j].y / outputHeight);
                    } else {
                        texCoordBuffer.put(point[j].x / outputWidth)
                                .put(point[j].y / outputHeight);
                    }
                }
            }
            // Rewinds each buffer before binding, because the puts left its position at the end.
            texCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
            if (texture != -1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glUniform1i(inputImageTextureHandle, 0);
            }

            positionBuffer.position(0);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
            GLES20.glEnableVertexAttribArray(positionHandle);

            extraCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(extraCoordLocation, 2, GLES20.GL_FLOAT, false, 0, extraCoordBuffer);
            GLES20.glEnableVertexAttribArray(extraCoordLocation);

            // drawIndices.length vertices are drawn as triangles, three indices per triangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, entry.drawIndices.length);

            GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(extraCoordLocation);
        }
        // Unbinds the 2D texture once, after all faces are drawn.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Builds the program from shader assets instead of the inline sources passed to super. With no
     * application instance it returns 0.
     */
    @Override
    public final int createProgram() {
        int programHandle = 0;
        if (null != CameraApplication.getInstance()) {
            int vshId = ShaderUtil.loadShader(CameraApplication.getInstance(), "filter/vsh/fu/two_texture_filter.glsl");
            int fshId = ShaderUtil.loadShader(CameraApplication.getInstance(), "filter/fsh/fu/DrawMultiTriangleFilter.glsl");
            programHandle = ShaderUtil.linkProgram(vshId, fshId);
        }

        return programHandle;
    }
}
