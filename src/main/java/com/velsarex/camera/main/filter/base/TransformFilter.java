/*
 * Draws an external texture onto the full quad through a transform matrix. onInit builds the
 * program and creates this object's own external texture id, and the created flag keeps that to
 * once. onDraw samples whatever id it is given through the external target, after clear has set up
 * the program, the vertex data and the matrix.
 */
package com.velsarex.camera.main.filter.base;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.velsarex.camera.main.glessential.program.ExternalTextureProgram;
import com.velsarex.camera.main.glessential.texture.ExternalTexture;
import com.velsarex.camera.main.util.BufferUtils;
import com.velsarex.camera.main.util.TextureUtils;

public final class TransformFilter extends GLFilter {
	public static final float VERTICES[] = { -1.0f, 1.0f, 0.0f, -1.0f, -1.0f,
			0.0f, 1.0f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f, };
	/**
	 * Callers may set this before each draw, and clear sends it to the shader.
	 */
	public float[] transformMatrix;
	private ExternalTextureProgram renderer;
	/**
	 * Its id is created in onInit and deleted in onDestroy.
	 */
	public ExternalTexture texture;

	public TransformFilter(Context context) {
		this.transformMatrix = new float[16];
		this.buffer.vertexBuffer = BufferUtils.createFloatBuffer(VERTICES);
		this.renderer = new ExternalTextureProgram(context);
		this.texture = new ExternalTexture();
		Matrix.setIdentityM(this.transformMatrix, 0);
	}

	public final void onInit() {
		this.renderer.init();
		ExternalTexture texture = this.texture;
		if (!texture.created) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			int textureId = textures[0];
			texture.textureId = textureId;
			GLES20
					.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
							texture.textureId);
			// drain pending GL errors
			while (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
			}
			// Shrinking uses nearest and enlarging uses linear filtering; external textures accept
			// only these two filter modes.
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			texture.created = true;
		}
	}

	public final void clear() {
		super.clear();
		this.renderer.use();
		this.buffer.bindPosition(this.renderer.positionHandle);
		this.buffer.bindTextureCoord(this.renderer.texCoordHandle);
		GLES20.glUniformMatrix4fv(this.renderer.matrixHandle, 1, false,
				this.transformMatrix, 0);
	}

	public final void onDestroy() {
		GLES20.glDeleteProgram(this.renderer.programId);
		int[] textureIds = new int[1];
		textureIds[0] = this.texture.textureId;
		GLES20.glDeleteTextures(1, textureIds, 0);
	}

	/**
	 * textureId is bound as an external texture, not a regular 2D one.
	 */
	public final void onDraw(int textureId) {
		clear();
		// The id is bound to the external target, so it must name an external texture and not a
		// regular 2D one.
		TextureUtils.bindExternalTexture(textureId, this.renderer.textureHandle);
		GLES20.glViewport(0, 0, this.viewportWidth, this.viewportHeight);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
