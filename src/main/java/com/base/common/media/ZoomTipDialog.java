/*
 * Shows a tip dialog built from the show_zoom_tip layout until the user opts out with a checkbox.
 * createDialog builds the view, dialog and preferences into static fields and must run before
 * showIfNeeded, which reads those fields. The preference showZoomTip becomes 1 only when the
 * continue button is pressed with the box ticked. While it is 0 or absent, the dialog appears on
 * each showIfNeeded call.
 */
package com.base.common.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.base.common.R;

public final class ZoomTipDialog {
    /**
     * Static state shared by createDialog, the click listener and showIfNeeded. Each createDialog
     * call replaces all of it with the newest Activity's views.
     */
    static CheckBox cb_not_show;
    private static Button continueButton;
    static Dialog dialog;
    private static View dialogView;
    static SharedPreferences prefs;

    public static void createDialog(Activity activity) {
        dialogView = LayoutInflater.from(activity).inflate(R.layout.show_zoom_tip, null);
        continueButton = (Button) dialogView.findViewById(R.id.bt_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Every continue press dismisses the dialog. The preference is written only when
                // the checkbox is ticked, which makes later showIfNeeded calls do nothing.
                ZoomTipDialog.dialog.dismiss();
                if (ZoomTipDialog.cb_not_show.isChecked()) {
                    SharedPreferences.Editor edit = ZoomTipDialog.prefs.edit();
                    edit.putInt("showZoomTip", 1);
                    edit.apply();
                }
            }
        });
        cb_not_show = (CheckBox) dialogView.findViewById(R.id.cb_not_show);
        prefs = activity.getSharedPreferences("showZoomTip", 0);
        dialog = new Dialog(activity);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(17170445);
        // Looks up the platform title divider by name and clears its colour; when no such view is
        // found, the step is skipped.
        View findViewById = dialog.findViewById(activity.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (findViewById != null) {
            findViewById.setBackgroundColor(0);
        }
    }

    public static void showIfNeeded() {
        // If createDialog has not run yet, prefs is null and this throws outside the try.
        if (prefs.getInt("showZoomTip", 0) == 0) {
            try {
                dialog.show();
                // Window size and gravity are applied after show(), with the width fixed at 330 dp
                // converted to pixels. Any exception from show is swallowed, and the dialog simply
                // doesn't appear.
                WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                attributes.width = Math.round(com.blankj.utilcode.util.SizeUtils.dp2px(330.0f));
                attributes.height = -2;
                attributes.gravity = 16;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setAttributes(attributes);
            } catch (Exception e) {
            }
        }
    }
}
