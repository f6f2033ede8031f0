package com.brinelin.imageeditlibrary.editimage;

import android.preference.PreferenceManager;
import android.widget.Toast;

import com.base.common.media.ResolutionPicker;
import com.base.common.save.SaveCallback;
import com.base.common.save.SaveConfig;
import com.base.common.toast.ToastUtil;
import com.brinelin.imageeditlibrary.R;

/**
 * Callback invoked when the user confirms the save settings.
 * Stores the chosen settings when the dialog should not be shown again
 * and kicks off the actual save operation.
 */
final class SaveConfirmCallback implements SaveCallback {

    private final EditImageActivity activity;

    SaveConfirmCallback(EditImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSave(SaveConfig config, boolean showAgain) {
        // The three preference writes happen only when showAgain is false. Each apply() is
        // asynchronous and separate, so they are not written as one unit.
        if (!showAgain) {
            // Remember that the dialog is not to be shown and store the chosen settings
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                    .edit().putBoolean("edit_save_dialog_need_show", false).apply();

            // Quality is stored as the label from ResolutionPicker, not as raw config fields.
            String formatted = ResolutionPicker.getSaveOptionLabel(config);
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                    .edit().putString("edit_save_quality_without_show_save_dialog", formatted).apply();
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext())
                    .edit().putString("edit_save_format_without_show_save_dialog", config.format).apply();
        }

        // Must be set before saveImage() runs. SaveResultRunnable clears it once the save
        // finishes, on either outcome.
        activity.savedImageInfo = config;
        activity.applyEditAndSave();
    }

    @Override
    public final void onError() {
        // Toast failures are swallowed so that reporting the error cannot throw out of the
        // callback.
        try {
            ToastUtil.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Suppress safely
        }
    }
}
