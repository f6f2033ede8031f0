/*
 * Delete button of ShowProductionImageActivity, throttled by the shared pendingDelay. It reads the
 * selected position, keeps it and the matching path on the activity, and opens a confirmation
 * dialog whose text depends on photo or video. DeleteCancelClickListener and
 * DeleteConfirmClickListener are given this listener and the dialog, so they can reach the
 * activity and close the dialog. An invalid selection shows an error toast instead.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.image.singleselector.util.DensityUtil;

/**
 * Delete button. It asks for confirmation before deleting and passes the current selection to the
 * confirm handler.
 */
final class DeleteClickListener implements View.OnClickListener {

    final ShowProductionImageActivity activity;

    DeleteClickListener(ShowProductionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (System.currentTimeMillis() - activity.pendingDelay > 500L) {
            int position = activity.imageSelector.selectedPosition;
            // Stored even when invalid, so the activity always holds the last attempted position.
            activity.selectedIndex = position;
            // -1 or a stale index past the end shows the error toast instead of the dialog.
            if (position >= 0 && position < activity.imagePaths.size()) {
                // Set before the dialog opens, so both buttons see the path shown in the message.
                activity.currentImagePath = activity.imagePaths.get(position);
                View deleteView = View.inflate(activity, R.layout.dialog_delete, null);
                TextView deleteMsg = deleteView.findViewById(R.id.delete_msg);
                TextView cancel = deleteView.findViewById(R.id.cancel);
                TextView delete = deleteView.findViewById(R.id.delete);
                // Uses the same ".mp4" test as the delete task, so the message matches the branch
                // that will run.
                if (activity.currentImagePath.contains(".mp4")) {
                    deleteMsg.setText(R.string.delete_video);
                } else {
                    deleteMsg.setText(R.string.delete_photo);
                }

                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(deleteView);
                // A transparent window background, so only the layout's own drawable shows around
                // the content.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Not every theme has "android:id/titleDivider", so the lookup can yield null.
                View divider = dialog.findViewById(activity.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (divider != null) {
                    divider.setBackgroundColor(0);
                }

                cancel.setOnClickListener(new DeleteCancelClickListener(this, dialog));

                // The position is fixed now, so a change of selection while the dialog is open
                // does not change which image the confirm button uses.
                delete.setOnClickListener(new DeleteConfirmClickListener(this, dialog, position));

                try {
                    // The attributes are set after show() so they override the window's defaults.
                    // The width is 330 dp in pixels, height -2 is WRAP_CONTENT and gravity 16 is
                    // Gravity.CENTER_VERTICAL.
                    dialog.show();
                    WindowManager.LayoutParams cameraLayoutParams = dialog.getWindow().getAttributes();
                    cameraLayoutParams.width = Math.round(DensityUtil.dpToPx(activity, 330.0F));
                    cameraLayoutParams.height = -2;
                    cameraLayoutParams.gravity = 16;
                    // The back key closes the dialog, but a touch outside it does not.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.getWindow().setAttributes(cameraLayoutParams);
                } catch (Exception ignored) {
                }
            } else {
                try {
                    ToastUtil.makeText(activity, activity.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }
            // Stamped in both branches, so the error toast also starts a new 500 ms window.
            activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
