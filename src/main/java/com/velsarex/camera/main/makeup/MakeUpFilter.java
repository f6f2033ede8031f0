/*
 * Draws per-face makeup materials as textured triangle meshes over the camera frame. The
 * constructor sizes vertex buffers, loads one material per template entry and precomputes eight
 * outward mask points for each template. transformPoints extends live landmarks with blended
 * points and eight matching outward points in slots 106 to 113. onDraw indexes faces.points up to
 * slot 113 as well, so it expects points shaped like that output, and builds position, texture and
 * mask coordinates for one GL_TRIANGLES draw per face. onPrepare sets the drawMask uniform to 0,
 * and each face draw sets it to the face number plus one.
 */
package com.velsarex.camera.main.makeup;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.velsarex.camera.main.e.zip.BaseFilter;
import com.velsarex.camera.main.ui.CameraApplication;
import com.velsarex.camera.main.util.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class MakeUpFilter extends BaseFilter {

    /**
     * Landmarks pushed outward from point 46 to form the mask border. Slot k of the extension
     * lands at index 106 + k, and the last one is scaled by 3 instead of 2.
     */
    final static int[] outerIndices = {34, 6, 12, 16, 20, 26, 41, 43};

    int maskCoordLocation;
    int drawMaskLocation;

    String basePath;
    FaceSet faceData;

    FloatBuffer positionBuffer;
    FloatBuffer texCoordBuffer;
    FloatBuffer maskCoordBuffer;

    public MakeUpFilter(String path, FaceSet data) {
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
        basePath = path;
        faceData = data;
        if (faceData.mode == 1)
            alternateMode = true;

        // Every buffer must hold the longest index list, at two 4-byte floats per vertex; e.g. 300
        // indices need 2400 bytes.
        int maxLength = 0;
        for (FaceSet.FaceEntry entry : faceData.entries)
            if (maxLength < entry.indices.length)
                maxLength = entry.indices.length;

        int maxBufferLen = maxLength * 4 * 2;
        positionBuffer = ByteBuffer.allocateDirect(maxBufferLen).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer = ByteBuffer.allocateDirect(maxBufferLen).order(ByteOrder.nativeOrder()).asFloatBuffer();
        maskCoordBuffer = ByteBuffer.allocateDirect(maxBufferLen).order(ByteOrder.nativeOrder()).asFloatBuffer();

        // 根据列表解析各素材
        for (FaceSet.FaceEntry entry : faceData.entries) {
            loadMaterial(basePath + '/' + entry.name);
        }

        // Each template needs at least 47 points, since index 46 is the center and the outer
        // indices reach 43.
        for (FaceSet.FaceEntry faceEntry : faceData.entries) {    //遍历多张

            // 生成 mask 外扩顶点
            faceEntry.maskPoints = new PointF[outerIndices.length];

            // 中心点
            PointF midPoint = faceEntry.points[46];

            //倍率提升，最后一个点放大 3 倍
            float rate;
            for (int offset = 0; offset < outerIndices.length; offset++) {
                PointF tmp = faceEntry.points[outerIndices[offset]];
                rate = 2;
                if (outerIndices.length - 1 == offset) {
                    rate = 3;
                }
                // Each mask point is point 46 plus rate times its offset from 46; e.g. center
                // (100,100), landmark (120,90) and rate 2 give (140,80).
                faceEntry.maskPoints[offset] = new PointF(midPoint.x + rate * (tmp.x - midPoint.x), midPoint.y + rate * (tmp.y - midPoint.y));
            }
        }
    }


    /**
     * Looks up the mask-coordinate attribute and the drawMask uniform after the base setup.
     * onPrepare and onDraw use these handles, so onInit must run first.
     */
    @Override
    public final void onInit() {
        super.onInit();
        maskCoordLocation = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        drawMaskLocation = GLES20.glGetUniformLocation(getProgram(), "drawMask");
    }

    /**
     * Returns 5 rows of 114 points: selected points are blended toward two others, slots 106 to
     * 113 hold outward mask points, and rows are chosen by each entry's mirrored flag. With n == 0
     * the input array itself is returned after the base call. Otherwise point must hold at least 5
     * rows of at least 106 points.
     */
    @Override
    public final PointF[][] transformPoints(int n, PointF[][] point, int X, int Y) {
        if (n == 0) {
            super.transformPoints(n, point, X, Y);
            return point;
        }
        PointF[][] result = new PointF[5][106 + 8];
        int fcount = Math.min(n, faceData.count);

        // All 5 rows are copied, not only detected faces, so rows without an entry keep their
        // points and zeroed extension slots.
        for (int i = 0; i < 5; ++i) {
            for (int j = 0; j < 106; ++j)
                result[i][j] = new PointF(point[i][j].x, point[i][j].y);
            for (int j = 0; j < outerIndices.length; ++j)
                result[i][j + 106] = new PointF(0.0f, 0.0f);
        }

        for (int i = 0; i < fcount; ++i) {
            FaceSet.FaceEntry faceEntry = faceData.entries.get(i);
            PointF[] array = result[i];
            // Sources are read from the unmodified input, so one op does not feed the next; e.g. x
            // 0, source1 10, source2 20, both weights 0.5: 0 goes to 5, then to 12.5.
            for (FaceSet.BlendOp op : faceEntry.blends) {
                // alpha blending
                array[op.target] = new PointF(point[i][op.target].x, point[i][op.target].y);
                array[op.target].x += (point[i][op.source1].x - array[op.target].x) * op.weight1;
                array[op.target].y += (point[i][op.source1].y - array[op.target].y) * op.weight1;
                array[op.target].x += (point[i][op.source2].x - array[op.target].x) * op.weight2;
                array[op.target].y += (point[i][op.source2].y - array[op.target].y) * op.weight2;
            }

            // 生成 mask 外扩顶点
            PointF midPoint = point[i][46];
            float rate;
            // Same outward construction as the constructor, applied to live landmarks, so these
            // slots match entry.maskPoints slot by slot.
            for (int offset = 0; offset < outerIndices.length; offset++) {
                rate = 2;
                if (offset == outerIndices.length - 1) {
                    rate = 3;
                }
                array[offset + 106].x = midPoint.x + rate * (point[i][outerIndices[offset]].x - midPoint.x);
                array[offset + 106].y = midPoint.y + rate * (point[i][outerIndices[offset]].y - midPoint.y);
            }

        }

        // The base transform runs on result, the extended copy, not on the input.
        super.transformPoints(n, result, X, Y);

        // 0：mirrored 均为 false，1：均为 true，2：两者皆有
        int mirroredAll = faceData.entries.get(0).mirrored ? 1 : 0;
        // Any entry that differs from the first makes the set mixed; reading entry 0 requires at
        // least one entry.
        for (int i = 1; i < faceData.entries.size(); ++i) {
            if (mirroredAll != (faceData.entries.get(i).mirrored ? 1 : 0)) {
                mirroredAll = 2;
            }
        }
        // With every flag false, the blended and extended points are dropped and the input arrays
        // are returned.
        if (mirroredAll == 0) return point;
        if (1 == mirroredAll) return result;

        // Mixed case: row i comes from result when entry i exists and is mirrored, otherwise from
        // the input. Points are copied, so the returned rows share no PointF objects with either
        // source.
        PointF[][] mirrored = new PointF[5][106 + 8];
        for (int i = 0; i < 5; ++i) {
            PointF[] v1 = point[i], v2 = result[i];
            boolean mirroredHere = (faceData.entries.size() > i) && faceData.entries.get(i).mirrored;
            for (int j = 0; j < point[i].length; ++j) {
                if (!mirroredHere) mirrored[i][j] = new PointF(v1[j].x, v1[j].y);
                else mirrored[i][j] = new PointF(v2[j].x, v2[j].y);
            }
        }
        return mirrored;
    }

    /**
     * drawMask 0 marks the base pass; the per-face passes in onDraw use 1 and up.
     */
    @Override
    public final void onPrepare(int frameBuffer) {
        super.onPrepare(frameBuffer);
        GLES20.glUniform1i(drawMaskLocation, 0);
    }

    /**
     * Draws the base pass through super, then one mesh per face up to faceData.count. Positions
     * and texture coordinates come from live points and mask coordinates from the template, all
     * picked by entry.indices, so the three buffers stay in the same vertex order.
     */
    @Override
    public final void onDraw(int texture) {
        super.onDraw(texture);

        if (faces.count == 0)
            return;

        int n = Math.min(faces.count, faceData.count);
        for (int i = 0; i < n; ++i) {
            GLES20.glUniform1i(drawMaskLocation, i + 1);

            PointF[] point = faces.points[i];
            // Entries are indexed by face number, so faceData.entries needs at least
            // min(faces.count, faceData.count) items.
            FaceSet.FaceEntry entry = faceData.entries.get(i);

            int indices[] = entry.indices;
            PointF mapped;
            positionBuffer.position(0);

            for (int j = 0; j < indices.length; ++j) {
                // Positions are flipped against frameHeight only when flipY is set and
                // skipVertexFlip is not.
                if (flipY && !skipVertexFlip) {
                    mapped = toGlPosition(point[indices[j]].x,
                            frameHeight - point[indices[j]].y);
                } else {
                    mapped = toGlPosition(point[indices[j]].x, point[indices[j]].y);
                }
                positionBuffer.put(mapped.x).put(mapped.y);
            }

            texCoordBuffer.position(0);
            maskCoordBuffer.position(0);

            int k;
            for (int j = 0; j < indices.length; ++j) {
                k = indices[j];
                // Normalized by frame size; e.g. (360, 320) in a 720 by 1280 frame gives (0.5,
                // 0.25), or (0.5, 0.75) with flipY.
                if (!flipY) {
                    texCoordBuffer
                            .put(point[k].x / frameWidth)
                            .put(point[k].y / frameHeight);
                } else {
                    texCoordBuffer
                            .put(point[k].x / frameWidth)
                            .put(1.0f - point[k].y / frameHeight);
                }

                // Indices 106 and up address the eight extension slots and take the template's
                // precomputed maskPoints; lower indices use the template landmarks.
                if (k >= 106) {
                    maskCoordBuffer.put(entry.maskPoints[k - 106].x)
                            .put(entry.maskPoints[k - 106].y);
                } else {
                    maskCoordBuffer.put(entry.points[k].x)
                            .put(entry.points[k].y);
                }
            }

            // Each buffer is rewound before binding, because the puts left its position at the end
            // of the written data.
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

            maskCoordBuffer.position(0);
            GLES20.glVertexAttribPointer(maskCoordLocation, 2, GLES20.GL_FLOAT, false, 0, maskCoordBuffer);
            GLES20.glEnableVertexAttribArray(maskCoordLocation);

            // indices.length vertices are drawn as triangles, so each group of three indices forms
            // one triangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, indices.length);

            // Disables the arrays enabled for this face before the next face or the next filter
            // draws.
            GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(maskCoordLocation);
        }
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
            int fshId = ShaderUtil.loadShader(CameraApplication.getInstance(), "filter/fsh/fu/MakeUpFilter.glsl");
            programHandle = ShaderUtil.linkProgram(vshId, fshId);
        }

        return programHandle;
    }
}
