/*
 * Draws an input 2D texture over the whole viewport through a caller-set transform matrix. It
 * never clears first, so it draws over whatever the target already holds.
 */
package com.velsarex.camera.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velsarex.camera.main.glessential.program.TextureProgram;
import com.velsarex.camera.main.util.BufferUtils;
import com.velsarex.camera.main.util.TextureUtils;

public final class QuadFilter extends GLFilter {
	/**
	 * Four corners of three floats each, ordered top-left, bottom-left, top-right, bottom-right,
	 * so the triangle strip covers clip space from -1 to 1.
	 */
	public static final float VERTICES[] = { -1.0f, 1.0f, 0.0f, -1.0f, -1.0f,
			0.0f, 1.0f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f, };
	/**
	 * Starts as identity; whatever it holds when onDraw runs is sent as the matrix uniform.
	 */
	public float[] transformMatrix;
	private TextureProgram program;

	public QuadFilter(Context context) {
		this.transformMatrix = new float[16];
		this.buffer.vertexBuffer = BufferUtils.createFloatBuffer(VERTICES);
		this.program = new TextureProgram(context);
		Matrix.setIdentityM(this.transformMatrix, 0);
	}

	public final void onInit() {
		this.program.init();
	}

	public final void onDestroy() {
		GLES20.glDeleteProgram(this.program.programId);
	}

	public final void onDraw(final int textureId) {
		this.program.use();
		this.buffer.bindPosition(this.program.positionHandle);
		this.buffer.bindTextureCoord(this.program.texCoordHandle);
		GLES20.glUniformMatrix4fv(this.program.matrixHandle, 1, false,
				this.transformMatrix, 0);
		TextureUtils.bindSampler(textureId,
				GLES20.GL_TEXTURE0, this.program.textureHandle, 0);
		GLES20.glViewport(0, 0, this.viewportWidth, this.viewportHeight);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
