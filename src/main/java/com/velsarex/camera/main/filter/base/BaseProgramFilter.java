/*
 * Draws one input texture onto the full quad through a TextureProgram. onInit must run on a thread
 * with a current GL context before onDraw. Each onDraw clears the target, uses the program, binds
 * the vertex data, an identity matrix and the sampler on unit 0, and then draws four vertices as a
 * triangle strip.
 */
package com.velsarex.camera.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velsarex.camera.main.glessential.program.TextureProgram;
import com.velsarex.camera.main.ui.CameraApplication;
import com.velsarex.camera.main.util.TextureUtils;

public class BaseProgramFilter extends GLFilter {
	protected TextureProgram program;
	protected float[] matrix;
	protected Context context;

	public BaseProgramFilter(Context context) {
		this.matrix = new float[16];
		// The stored context is always the application instance, while the program is built with
		// the context passed in.
		this.context = CameraApplication.getInstance();
		this.program = new TextureProgram(context);
	}

	public final void onInit() {
		this.program.init();
	}

	public void clear() {
		super.clear();
	}

	public final void onDestroy() {
		GLES20.glDeleteProgram(this.program.programId);
	}

	public void onDraw(int textureId) {
		clear();
		this.program.use();
		// The matrix is reset to identity on every draw, so changes made to it between draws never
		// reach the shader.
		Matrix.setIdentityM(this.matrix, 0);
		this.buffer.bindPosition(this.program.positionHandle);
		this.buffer.bindTextureCoord(this.program.texCoordHandle);
		GLES20.glUniformMatrix4fv(this.program.matrixHandle, 1, false, this.matrix, 0);
		TextureUtils.bindSampler(textureId, GLES20.GL_TEXTURE0,
				this.program.textureHandle, 0);
		GLES20.glViewport(0, 0, this.viewportWidth, this.viewportHeight);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	public final void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
	}
}
