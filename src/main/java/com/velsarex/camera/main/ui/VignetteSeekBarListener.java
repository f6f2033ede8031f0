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
	public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
		GLRender gr = activity.glRender;
		float f = (paramInt + 1) / 10.0F;

		VignetteFilter vignette = (VignetteFilter) FilterFactory.create(FilterType.VIGNETTE_FILTER);
		// The strength is set on the factory filter and also recorded on the renderer.
		vignette.strength = f;
		gr.vignetteStrength = f;
		paramInt = gr.groupKeys.indexOf(gr.vignetteGroupKey);
		// If the vignette is not in the filter chain, only the stored strength values change.
		if (paramInt != -1) {
			gr.userFilterGroup.replaceFilter(vignette, paramInt);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar paramSeekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar paramSeekBar) {

	}

	VignetteSeekBarListener(CameraPreviewActivity paramCameraPreviewActivity) {
		activity = paramCameraPreviewActivity;
	}
}
