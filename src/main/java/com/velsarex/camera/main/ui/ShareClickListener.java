package com.velsarex.camera.main.ui;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import com.velsarex.camera.R;

final class ShareClickListener implements View.OnClickListener {
    final Dialog val$dialog;
    final CameraPreviewActivity this$0;

    ShareClickListener(CameraPreviewActivity activity, Dialog dialog) {
        this.this$0 = activity;
        this.val$dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // share_to_get_sticker is written only if the chooser started without throwing. It does
        // not confirm that anything was shared.
        try {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.SUBJECT", this.this$0.getResources().getString(R.string.preference_share_subject));
            intent.putExtra("android.intent.extra.TEXT", this.this$0.getResources().getString(R.string.preference_share_message));
            this.this$0.startActivity(Intent.createChooser(intent, this.this$0.getResources().getString(R.string.preference_share)));
            PreferenceManager.getDefaultSharedPreferences(this.this$0).edit().putBoolean("share_to_get_sticker", true).apply();
        } catch (Exception e) {
        }
        // The dialog closes whether or not sharing failed.
        this.val$dialog.dismiss();
    }
}
