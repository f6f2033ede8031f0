/*
 * Holds one face effect's GL program, its material textures and the faces it draws against.
 * Material images are decoded before GL exists and queued; onInit then compiles the program, looks
 * up the shader handles and uploads the queue as textures on the GL thread. On each frame
 * EffectFilter sets the two buffers, calls onPrepare to bind the program and materials, then
 * onDraw. transformPoints keeps the latest faces between frames, and destroy frees the program and
 * textures.
 */
package com.velsarex.camera.main.e.zip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;

import com.velsarex.camera.main.util.ShaderUtil;
import com.velsarex.camera.main.util.TextureUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The material pass of a face effect. onDraw first draws the frame; subclasses then draw over it
 * for each face, using the landmarks (up to 5 faces of 106 points, frame pixels) and the
 * materials of the effect folder, bound as inputImageTexture2, inputImageTexture3 ...
 */
public abstract class BaseFilter {
    protected final String basePath;
    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Decoded bitmaps waiting for onInit, which uploads them in order and then empties the list,
     * so materials added later stay queued until the next onInit.
     */
    private final List<Bitmap> materialBitmaps = new ArrayList<>();
    /**
     * Starts empty so onPrepare and destroy work before onInit. Texture i goes to unit i + 1 and
     * sampler inputImageTexture(i + 2); for example the first material uses unit 1 and
     * inputImageTexture2.
     */
    protected int[] materialTextures = new int[0];
    /**
     * Zero until onInit stores the linked program.
     */
    private int program;
    protected final Faces faces = new Faces();
    protected boolean flipY = true;
    protected boolean skipVertexFlip;
    protected boolean alternateMode;
    /**
     * The sizes start at 1 rather than 0 so toGlPosition never divides by zero before updateFaces
     * sets the real frame size.
     */
    protected int frameWidth = 1;
    protected int frameHeight = 1;
    /**
     * Filled from the view size by EffectFilter.setViewSize.
     */
    protected int outputWidth = 1;
    protected int outputHeight = 1;
    /**
     * Looked up once in onInit; a name the shader lacks gives -1.
     */
    protected int positionHandle;
    protected int textureCoordinateHandle;
    protected int inputImageTextureHandle;
    /**
     * Set by the effect's parameters: the beauty level it asks for and whether it needs a face.
     */
    protected int beautyLevel;
    protected boolean needFace = true;
    /**
     * Assigned by EffectFilter before every onPrepare and onDraw; onDraw draws nothing while
     * either is still null.
     */
    FloatBuffer cubeBuffer;
    FloatBuffer textureBuffer;

    public BaseFilter(String basePath, String vertexShader, String fragmentShader) {
        this.basePath = basePath;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Builds the program; subclasses may link their own shaders.
     */
    public int createProgram() {
        // Compiles both stored sources and links them; the result becomes program in onInit.
        return ShaderUtil.linkProgram(ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader),
                ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
    }

    public final int getProgram() {
        return program;
    }

    /**
     * Must run on the GL thread with a current context, after every loadMaterial or addMaterial
     * the effect needs.
     */
    public void onInit() {
        program = createProgram();
        positionHandle = GLES20.glGetAttribLocation(program, "position");
        textureCoordinateHandle = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        inputImageTextureHandle = GLES20.glGetUniformLocation(program, "inputImageTexture");
        // Sized from the queue so each texture keeps the index, and therefore the sampler, of its
        // material.
        materialTextures = new int[materialBitmaps.size()];
        for (int i = 0; i < materialTextures.length; i++) {
            materialTextures[i] = TextureUtils.loadBitmapTexture(materialBitmaps.get(i), null);
        }
        // Uploaded bitmaps are dropped so the same material is not uploaded twice by a later
        // onInit.
        materialBitmaps.clear();
    }

    /**
     * Decodes a material image now; its texture is made in onInit on the GL thread.
     */
    protected void loadMaterial(String path) {
        // decodeFile gives null for a missing or unreadable file, and addMaterial then skips it,
        // so every later material moves down one texture unit and sampler.
        addMaterial(BitmapFactory.decodeFile(path));
    }

    protected void addMaterial(Bitmap bitmap) {
        if (bitmap != null) {
            materialBitmaps.add(bitmap);
        }
    }

    /**
     * Uses the program and binds the materials, starting at texture unit 1.
     */
    public void onPrepare(int frameBuffer) {
        // The frameBuffer argument is not read here; EffectFilter.drawFrame has already bound it.
        GLES20.glUseProgram(program);
        for (int i = 0; i < materialTextures.length; i++) {
            // Unit 0 stays free for the frame that onDraw binds, hence the offset of one.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, materialTextures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture" + (i + 2)), i + 1);
        }
    }

    /**
     * Draws the frame over the whole target.
     */
    public void onDraw(int texture) {
        if (cubeBuffer == null || textureBuffer == null) {
            return;
        }
        // Rewinding matters because glVertexAttribPointer reads from the buffer's current
        // position.
        cubeBuffer.position(0);
        // Two floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        TextureUtils.bindSampler(texture, GLES20.GL_TEXTURE0, inputImageTextureHandle, 0);
        // Four vertices as a triangle strip fill the quad that cubeBuffer describes.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Both arrays are disabled again after the draw, so the attribute state is left as onDraw
        // found it.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
    }

    /**
     * Keeps the faces to draw; subclasses may return a changed copy of the points.
     */
    public PointF[][] transformPoints(int count, PointF[][] points, int width, int height) {
        // Keeps references rather than copies, so later changes to the caller's arrays also appear
        // in faces.
        faces.count = count;
        faces.points = points;
        return points;
    }

    /**
     * Frame pixels to GL coordinates, y running upward from the bottom edge.
     */
    protected PointF toGlPosition(float x, float y) {
        // Example: for a 720 x 1280 frame, pixel (360, 320) gives x = 360 / 720 * 2 - 1 = 0.0 and
        // y = 320 / 1280 * 2 - 1 = -0.5.
        return new PointF(x / frameWidth * 2f - 1f, y / frameHeight * 2f - 1f);
    }

    protected static double distance(float x1, float y1, float x2, float y2) {
        // Straight-line distance between the two points, computed by Math.hypot.
        return Math.hypot(x1 - x2, y1 - y2);
    }

    /**
     * Package-private and reached through EffectFilter.destroy, which must run on the GL thread.
     */
    void destroy() {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteTextures(materialTextures.length, materialTextures, 0);
    }

    /**
     * Only the first count entries of points are meaningful. The default of 5 rows of 106 null
     * points is replaced by the caller's array in transformPoints.
     */
    public static final class Faces {
        public int count;
        public PointF[][] points = new PointF[5][106];
    }
}
