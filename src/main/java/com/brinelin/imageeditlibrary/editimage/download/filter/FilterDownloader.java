/*
 * Puts a yes/no question in front of a filter pack download. The positive button first notifies
 * the callback and then passes every download argument unchanged to the download dialog, which
 * reports through the listener. The negative button and a cancel each notify the callback through
 * their own method and start nothing, so the caller can tell a refusal from a dismissal.
 */
package com.brinelin.imageeditlibrary.editimage.download.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.base.common.dialog.AbstractAskDialogCallback;
import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.asset.DownloadListener;
import com.brinelin.imageeditlibrary.editimage.asset.ResourceDownloadDialog;

/**
 * Asks whether to download a filter pack; on yes it downloads the zip into savePath and unpacks it
 * there, reporting to the listener.
 */
public final class FilterDownloader {

    public static void download(final Context context, final String url, final String savePath, final String zipName,
                                final String folderName, final AbstractAskDialogCallback callback, final Activity activity,
                                final DownloadListener listener) {
        // Without an activity no dialog can be built, so nothing happens and none of the callbacks
        // fire.
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.download_filter_ask)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback hears of the choice before the download dialog opens.
                        callback.onPostiveButtonSelected();
                        ResourceDownloadDialog.showImageDownloadDialog(context, url, savePath, zipName, folderName,
                                listener, activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegativeButtonSelected();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Fires when the dialog is dismissed without pressing a button, as by the
                        // back key, which is separate from the negative button.
                        callback.onCancelButtonSelected();
                    }
                })
                .show();
    }
}
