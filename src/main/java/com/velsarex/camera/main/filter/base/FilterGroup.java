/*
 * Chains GLFilters so that each filter's output texture becomes the next filter's input, using
 * frame buffers owned by the group. onOutputSizeChanged must run before drawing, because it
 * creates one frame buffer for each filter except the last; until then onDraw returns early. After
 * onInit, adding, removing and replacing filters are queued with runOnDraw and applied at the
 * start of the next onDraw on the GL thread. A nested group draws its last stage into the frame
 * buffer its parent hands it.
 */
package com.velsarex.camera.main.filter.base;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterGroup extends GLFilter {
	protected FrameBuffer[] frameBuffers;
	protected ArrayList<GLFilter> filters;
	protected boolean initialized;
	/**
	 * Set by a parent group just before it draws this group, so this group's last filter writes
	 * into the parent's buffer; null means the last filter draws into whatever target is bound.
	 */
	private FrameBuffer lastFrameBuffer;

	public FilterGroup() {
		this.filters = new ArrayList<GLFilter>();
	}
	
	@Override
	public void onInit() {
		try{
		this.lastFrameBuffer = null;
		Iterator<GLFilter> localIterator = this.filters.iterator();
		while (localIterator.hasNext()) {
			GLFilter filter = localIterator.next();
			filter.onInit();
		}
		this.initialized = true;
		}catch(Exception e){
			
		}
	}

	public void onDestroy() {
		try{
		releaseFrameBuffers();
		Iterator<GLFilter> item = this.filters.iterator();
		while (item.hasNext()) {
			GLFilter filter = item.next();
			filter.onDestroy();
		}
		this.initialized = false;
		}catch(Exception e){
			
		}
	}

	// Each filter but the last renders into its own frame buffer, whose texture feeds the next filter.
	public void onDraw(int textureId) {
		try{
		// Queued edits run first and under the queue's lock, so the loop below sees the updated
		// list and frame buffers.
		if (this.runOnDraw != null) {
			synchronized (this.runOnDraw) {
				while (!this.runOnDraw.isEmpty()) {
					Runnable item = (Runnable) this.runOnDraw.removeFirst();
					item.run();
				}
			}
		}
		if (this.frameBuffers == null)
			return;
		if (this.filters == null)
			return;
		// Traced for three filters: filter 0 draws the input into buffer 0, filter 1 draws buffer
		// 0's texture into buffer 1, and filter 2 draws buffer 1's texture to the final target.
		int i = this.filters.size();
		for (int j = 0; j < i; j++) {
			GLFilter filter = this.filters.get(j);
			if (j < i - 1) {
				filter.applyViewport();
				this.frameBuffers[j].bind();
				GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				int k = textureId;
				if (filter instanceof FilterGroup)
					((FilterGroup) filter).lastFrameBuffer = this.frameBuffers[j];
				filter.onDraw(k);
				// Binding 0 returns to the default frame buffer, so the last stage of a top-level
				// group draws there.
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				textureId = this.frameBuffers[j].textureId;
			} else {
				if (this.lastFrameBuffer == null) {
					filter.applyViewport();
					filter.onDraw(textureId);
				} else {
					this.lastFrameBuffer.bind();
					filter.applyViewport();
					filter.onDraw(textureId);
				}
			}
		}
		while ((this.runOnDrawEnd != null) && (!this.runOnDrawEnd.isEmpty())) {
			Runnable item = (Runnable) this.runOnDrawEnd.removeFirst();
			item.run();
		}
		}catch(NullPointerException e){
		
		}
	}

	/**
	 * Each filter gets the new size first, so every buffer is made at that same size. With one
	 * filter the buffer array is empty and that filter draws directly to the target; with no
	 * filters the array stays null and onDraw returns early.
	 */
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		int i = this.filters.size();
		for (int j = 0; j < i; j++) {
			GLFilter filter = this.filters.get(j);
			filter.onOutputSizeChanged(width, height);
		}
		if (this.frameBuffers != null) {
			releaseFrameBuffers();
			this.frameBuffers = null;
		}
		if (this.frameBuffers == null) {
			int k = this.filters.size() - 1;
			if (k >= 0) {
				this.frameBuffers = new FrameBuffer[k];
				for (int l = 0; l < k; l++) {
					GLFilter filter = this.filters.get(l);
					FrameBuffer buffer = new FrameBuffer()
							.initFramebuffer(filter.getOutputWidth(),
									filter.getOutputHeight());
					this.frameBuffers[l] = buffer;
				}
			}
		}
	}

	/**
	 * Clears lastFrameBuffer before deleting the buffers, so a parent must set it again before the
	 * next draw.
	 */
	private void releaseFrameBuffers() {
		this.lastFrameBuffer = null;
		FrameBuffer[] arrayOfFrameBuffer = this.frameBuffers;
		int i = arrayOfFrameBuffer.length;
		for (int j = 0; j < i; j++)
			arrayOfFrameBuffer[j].destroy();
	}

	/**
	 * Before onInit, the filter is simply appended. After that, its onInit, the append and the
	 * buffer rebuild run together as one queued task on the GL thread.
	 */
	public final void addFilter(final GLFilter filter) {
		if (filter == null)
			return;
		if (!this.initialized) {
			this.filters.add(filter);
			return;
		}
		Runnable task = new Runnable() {
			public final void run() {
				filter.onInit();
				FilterGroup.this.filters.add(filter);
				FilterGroup.this.onOutputSizeChanged(
						FilterGroup.this.viewportWidth,
						FilterGroup.this.viewportHeight);
			}
		};
		runOnDraw(task);
	}

	public final void removeFilter(final int index) {
		if (!this.initialized) {
			this.filters.remove(index);
			return;
		}
		Runnable task = new Runnable() {
			public final void run() {
				FilterGroup.this.filters.remove(index);
			}
		};
		runOnDraw(task);
	}

	/**
	 * The list is rebuilt with the new filter at index and the old filter destroyed there. index
	 * is checked against the list size at call time, not when the task runs.
	 */
	public final void replaceFilter(final GLFilter filter, final int index) {
		if ((filter == null) || (index >= this.filters.size()))
			return;
		Runnable task = new Runnable() {
			public final void run() {
				filter.onInit();
				List<GLFilter> localList = new ArrayList<GLFilter>();
				int i = FilterGroup.this.filters.size();
				for (int j = 0; j < i; j++) {
					GLFilter current = FilterGroup.this.filters.get(j);
					if (j == index) {
						localList.add(filter);
						current.onDestroy();
					} else {
						localList.add(current);
					}
				}
				FilterGroup.this.filters.clear();
				for (GLFilter item : localList) {
					FilterGroup.this.filters.add(item);
				}
				FilterGroup.this.onOutputSizeChanged(
						FilterGroup.this.viewportWidth,
						FilterGroup.this.viewportHeight);
			}
		};
		runOnDraw(task);
	}
}
