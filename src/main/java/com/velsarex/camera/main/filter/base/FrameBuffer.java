/*
 * Wraps an off-screen frame buffer whose color target is one RGBA texture, so one filter can
 * render into the texture and the next can sample it. initFramebuffer must run where a GL context
 * is current, and destroy deletes both GL objects.
 */
package com.velsarex.camera.main.filter.base;

import android.opengl.GLES20;

public final class FrameBuffer {
	public int framebufferId;
	public int textureId;

	public FrameBuffer initFramebuffer(int width, int height) {
		int[] framebuffers = new int[1];
		int[] textures = new int[1];
		GLES20.glGenFramebuffers(1, framebuffers, 0);
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		// Passing null as the pixel data allocates width × height storage without uploading any
		// pixels.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width,
				height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10240, 9729.0f);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10241, 9729.0f);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10242, 33071.0f);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, 10243, 33071.0f);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[0],
				0);
		// Both bindings are reset so that the caller's next draw is not sent into this buffer by
		// accident.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		this.framebufferId = framebuffers[0];
		// FilterGroup passes this texture id to the next stage as that stage's input.
		this.textureId = textures[0];
		return this;
	}

	public void destroy() {
		int[] textureIds = new int[] { this.textureId };
		GLES20.glDeleteTextures(1, textureIds, 0);
		int[] framebufferIds = new int[] { this.framebufferId };
		GLES20.glDeleteFramebuffers(1, framebufferIds, 0);
	}

	public final void bind() {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebufferId);
	}
}
