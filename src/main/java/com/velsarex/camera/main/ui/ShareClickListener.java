/*
 * Shares a plain-text message through the system chooser, records the share in default preferences
 * and closes the dialog.
 */
package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.velsarex.camera.R;

final class ShareClickListener implements View.OnClickListener {
    final Dialog dialog;
    final CameraPreviewActivity activity;

    ShareClickListener(CameraPreviewActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            // Subject, text and chooser title all come from string resources.
            intent.putExtra("android.intent.extra.SUBJECT", this.activity.getResources().getString(R.string.preference_share_subject));
            intent.putExtra("android.intent.extra.TEXT", this.activity.getResources().getString(R.string.preference_share_message));
            this.activity.startActivity(Intent.createChooser(intent, this.activity.getResources().getString(R.string.preference_share)));
            // The flag is written only after startActivity returns without throwing, so a failed
            // launch leaves "share_to_get_sticker" unset.
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("share_to_get_sticker", true).apply();
        } catch (Exception e) {
        }
        // Placed after the try block, so the dialog closes whether or not sharing worked.
        this.dialog.dismiss();
    }
}
