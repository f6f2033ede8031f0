/*
 * Adds extra input textures to a shader filter. A subclass sets textureCount before onInit, and
 * onInit creates that many Texture objects and finds their sampler uniforms. Each draw binds the
 * extra textures to units 1 and up inside clear, then binds the main input to unit 0 and draws the
 * quad.
 */
package com.velsarex.camera.main.filter.base;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.glessential.texture.Texture;
import com.velsarex.camera.main.util.TextureUtils;

public abstract class MultiTextureFilter extends GlFilter {
	protected Texture[] textures;
	protected Context context;
	protected int[] textureHandles;
	protected int textureCount;

	public MultiTextureFilter(Context context, String shader) {
		super(context, shader);
		this.context = context;
		this.textureCount = 0;
	}

	public void onInit() {
		super.onInit();
		// textureCount is read only here. For example, a count of 2 gives samplers sTexture2 and
		// sTexture3, and changing the count after onInit leaves the arrays at the old size.
		this.textures = new Texture[this.textureCount];
		for (int i = 0; i < this.textureCount; i++) {
			this.textures[i] = new Texture();
		}
		this.textureHandles = new int[this.textureCount];
		// extra samplers are named sTexture2, sTexture3, ...
		for (int j = 0; j < this.textureCount; j++) {
			int textureHandle = GLES20.glGetUniformLocation(this.program.programId, "sTexture" + (j + 2));
			this.textureHandles[j] = textureHandle;
		}
	}

	/**
	 * Deletes the program and then every extra texture, so onInit must have created the array
	 * first.
	 */
	public final void onDestroy() {
		GLES20.glDeleteProgram(this.program.programId);
		Texture[] textureArray = this.textures;
		int i = textureArray.length;
		for (int j = 0; j < i; j++) {
			Texture texture = textureArray[j];
			int[] arrayOfInt = new int[1];
			arrayOfInt[0] = texture.textureId;
			GLES20.glDeleteTextures(1, arrayOfInt, 0);
		}
	}

	public void clear() {
		super.clear();
		int i = 0;
		while (true) {
			if (i >= this.textureCount)
				return;
			int textureId = this.textures[i].textureId;
			// Extra texture i goes to unit i + 1, which keeps unit 0 free for the input that
			// onDraw binds.
			int textureUnit = i + 1;
			TextureUtils.bindSampler(textureId, 33984 + textureUnit, this.textureHandles[i], textureUnit);
			i++;
		}
	}

	public void onDraw(int textureId) {
		clear();
		TextureUtils.bindSampler(textureId, GLES20.GL_TEXTURE0,
				this.program.inputTextureLocation, 0);
		GLES20.glViewport(0, 0, this.viewportWidth, this.viewportHeight);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
