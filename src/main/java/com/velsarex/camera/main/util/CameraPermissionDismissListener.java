/*
 * Closes the dialog for any button it is attached to and does nothing else.
 */
package com.velsarex.camera.main.util;

import android.content.DialogInterface;

/**
 * The "not now" button of a permission dialog.
 */
public final class CameraPermissionDismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
