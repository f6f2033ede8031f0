/*
 * Base for GL drawing stages. It holds the output viewport size, a vertex array for the quad and
 * two queues of tasks. runOnDraw lets other threads hand work to the GL thread, and FilterGroup
 * drains that queue at the start of each onDraw. Static helpers look up a shader uniform by name
 * and set its value.
 */
package com.velsarex.camera.main.filter.base;

import android.opengl.GLES20;

import com.velsarex.camera.main.glessential.vertex.VertexArray;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public abstract class GLFilter {
	protected VertexArray buffer;
	/**
	 * Guarded by its own lock both in runOnDraw and where FilterGroup drains it.
	 */
	final LinkedList<Runnable> runOnDraw;
	final LinkedList<Runnable> runOnDrawEnd;
	protected int viewportHeight;
	protected int viewportWidth;

	public abstract void onInit();

	public void clear() {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * Only records the size; applyViewport and the output size getters read these fields back.
	 */
	public void onOutputSizeChanged(int width, int height) {
		this.viewportWidth = width;
		this.viewportHeight = height;
		return;
	}

	public abstract void onDraw(int textureId);

	public abstract void onDestroy();

	final void applyViewport() {
		GLES20.glViewport(0, 0, this.viewportWidth, this.viewportHeight);
	}

	public final void runOnDraw(Runnable task) {
		synchronized (this.runOnDraw) {
			this.runOnDraw.addLast(task);
			return;
		}
	}

	/**
	 * The uniform is looked up on every call, and glUniform sets it on the program currently in
	 * use, so programId must be that program.
	 */
	public static void setFloat(int programId, String name,
			float value) {
		int i = GLES20.glGetUniformLocation(programId, name);
		GLES20.glUniform1f(i, value);
	}

	public static void setInt(int programId, String name, int value) {
		GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, name), value);
	}

	public static void setFloatVec2(int programId, String name,
			float[] values) {
		int i = GLES20.glGetUniformLocation(programId, name);
		GLES20.glUniform2fv(i, 1, FloatBuffer.wrap(values));
	}

	public final int getOutputWidth() {
		return this.viewportWidth;
	}

	public final int getOutputHeight() {
		return this.viewportHeight;
	}

	public GLFilter() {
		this.runOnDraw = new LinkedList<Runnable>();
		this.runOnDrawEnd = new LinkedList<Runnable>();
		this.buffer = new VertexArray();
	}
}
