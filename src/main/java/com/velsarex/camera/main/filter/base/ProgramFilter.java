/*
 * Draws an input 2D texture onto the quad through a TextureProgram, using an identity matrix set
 * once in the constructor. clear does the per-draw setup of the program, the vertex attributes and
 * the matrix. onDraw then binds the sampler on unit 0, sets the viewport and draws four vertices
 * as a triangle strip.
 */
package com.velsarex.camera.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velsarex.camera.main.glessential.program.TextureProgram;
import com.velsarex.camera.main.util.TextureUtils;

public final class ProgramFilter extends GLFilter {
	private TextureProgram program;
	private float[] matrix;

	public ProgramFilter(Context context) {
		this.matrix = new float[16];
		this.program = new TextureProgram(context);
		Matrix.setIdentityM(this.matrix, 0);
	}

	public final void onInit() {
		this.program.init();
	}

	/**
	 * Unlike GLFilter.clear, this also makes the program current and binds its inputs, so drawing
	 * depends on it running first.
	 */
	public final void clear() {
		super.clear();
		this.program.use();
		this.buffer.bindPosition(this.program.positionHandle);
		this.buffer.bindTextureCoord(this.program.texCoordHandle);
		GLES20.glUniformMatrix4fv(this.program.matrixHandle, 1, false, this.matrix, 0);
	}

	public final void onDestroy() {
		GLES20.glDeleteProgram(this.program.programId);
	}

	public final void onDraw(int textureId) {
		clear();
		TextureUtils.bindSampler(textureId, GLES20.GL_TEXTURE0,
				this.program.textureHandle, 0);
		GLES20.glViewport(0, 0, this.viewportWidth, this.viewportHeight);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
