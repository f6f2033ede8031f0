/*
 * Dialog button handler that closes its dialog and then opens the system app-details screen for
 * the activity's own package.
 */
package com.velsarex.camera.main.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's system settings page, where a permission denied for good can be granted.
 */
public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public OpenSettingsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The package URI built from the activity's package name selects this app's page. Starting
        // the activity from an Activity context needs no new-task flag.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
