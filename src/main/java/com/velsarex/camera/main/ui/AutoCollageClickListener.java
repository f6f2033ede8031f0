/*
 * Cycles the activity's burst mode on each tap, swaps the button icon to match, and pushes the
 * recomputed collage flag from CollageController to its view.
 */
package com.velsarex.camera.main.ui;

import android.view.View;

import com.velsarex.camera.R;

/**
 * Steps burstMode through 0 to 3 and updates the icon.
 */
final class AutoCollageClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;


	@Override
	public final void onClick(View view) {
		// cycle: manual -> 125ms -> 500ms -> 2s -> manual
		if (activity.burstMode == 2) {
			activity.burstMode = 3;
			activity.autoCollageButton.setImageResource(R.drawable.ic_auto_collage_2s);
		} else if (activity.burstMode == 3) {
			activity.burstMode = 0;
			activity.autoCollageButton.setImageResource(R.drawable.ic_auto_collage_manual);
		} else if (activity.burstMode == 0) {
			activity.burstMode = 1;
			activity.autoCollageButton.setImageResource(R.drawable.ic_auto_collage_125ms);
		} else if (activity.burstMode == 1) {
			activity.burstMode = 2;
			activity.autoCollageButton.setImageResource(R.drawable.ic_auto_collage_500ms);
		}
		CollageController b = activity.collageController;
		// The flag is recomputed after every click, before it is passed to the view.
		b.updateFlag();
		b.collageView.setCollageFlag(b.collageFlag);
	}

	AutoCollageClickListener(CameraPreviewActivity activity) {
		this.activity = activity;
	}
}
