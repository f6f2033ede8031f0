/*
 * Seek bar listener that turns progress into a vignette strength and records it on the renderer.
 * When the vignette is in the user filter group, it also swaps a newly built filter into its
 * index. The start and stop callbacks do nothing, so every progress change takes effect at once,
 * whether or not the user made it.
 */
package com.velsarex.camera.main.ui;

import android.widget.SeekBar;

import com.velsarex.camera.main.filter.effect.adjust.VignetteFilter;
import com.velsarex.camera.main.filter.helper.FilterFactory;
import com.velsarex.camera.main.filter.helper.FilterType;
import com.velsarex.camera.main.glessential.GLRender;

/**
 * Maps slider progress to vignette strength, e.g. 0 gives 0.1 and 9 gives 1.0.
 */
final class VignetteSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final CameraPreviewActivity activity;

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		GLRender gr = activity.glRender;
		// Example: progress 4 gives (4 + 1) / 10 = 0.5. The +1 keeps the strength above zero at
		// the slider's minimum.
		float f = (progress + 1) / 10.0F;

		VignetteFilter vignette = (VignetteFilter) FilterFactory.create(FilterType.VIGNETTE_FILTER);
		// The strength is set on the factory filter and also recorded on the renderer.
		vignette.strength = f;
		gr.vignetteStrength = f;
		// progress is reused to hold the vignette's index in groupKeys, looked up by
		// vignetteGroupKey; indexOf returns -1 when the key is absent.
		progress = gr.groupKeys.indexOf(gr.vignetteGroupKey);
		// If the vignette is not in the filter chain, only the stored strength values change.
		if (progress != -1) {
			// A new filter instance replaces the one at that index on each change, instead of the
			// existing one being changed in place.
			gr.userFilterGroup.replaceFilter(vignette, progress);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}

	VignetteSeekBarListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
