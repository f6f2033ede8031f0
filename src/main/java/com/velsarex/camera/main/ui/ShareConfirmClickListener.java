/*
 * Forwards a confirm click to the activity as onShareResult(true), then closes the dialog this
 * listener was built with.
 */
package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Confirm button of a dialog.
 */
final class ShareConfirmClickListener implements View.OnClickListener {
	final CameraPreviewActivity activity;
	/**
	 * The dialog to close once the result has been delivered.
	 */
	final Dialog dialog;

	@Override
	public final void onClick(View view) {
		// The confirm action runs before the dialog is dismissed.
		activity.onShareResult(true);
		this.dialog.dismiss();
	}

	ShareConfirmClickListener(CameraPreviewActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
}
