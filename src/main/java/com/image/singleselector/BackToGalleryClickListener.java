/*
 * Back-to-gallery button of ShowProductionImageActivity. It ignores taps within 500 ms of the last
 * handled one, using pendingDelay, which the activity's other buttons share. It picks one of two
 * exits from a preference and closes the activity, starting a new 500 ms window afterwards.
 */
package com.image.singleselector;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.image.singleselector.util.SelectionStore;

final class BackToGalleryClickListener implements View.OnClickListener {
    final ShowProductionImageActivity activity;

    BackToGalleryClickListener(ShowProductionImageActivity showProductionImageActivity) {
        this.activity = showProductionImageActivity;
    }

    @Override
    public final void onClick(View v) {
        // pendingDelay is shared, so a tap on any other throttled button of the activity also
        // blocks this one for 500 ms.
        if (System.currentTimeMillis() - this.activity.pendingDelay > 500) {
            // The gallery flow sets the reload flag and exits with the out animation. Otherwise
            // the flag is cleared, folderPath is saved, and the in animation is used.
            if (PreferenceManager.getDefaultSharedPreferences(this.activity).getBoolean("is_select_image_from_gallery", false)) {
                PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("is_reload_image_from_sdcard", true).apply();
                // The reload broadcast goes out only after a deletion or when needsReload is set.
                // The preference is written first, and apply() updates it in memory at once.
                if (this.activity.imageDeleted || this.activity.needsReload) {
                    LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("reload_image_from_sdcard"));
                }
                this.activity.finish();
                this.activity.overridePendingTransition(0, R.anim.activity_out);
            } else {
                PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
                // Saved before finish, while the activity's folderPath is still set.
                SelectionStore.saveFolderPath(this.activity, this.activity.folderPath);
                this.activity.finish();
                this.activity.overridePendingTransition(R.anim.activity_in, 0);
            }
            // Stamped after finish, so a quick second tap during the exit animation is dropped.
            this.activity.pendingDelay = System.currentTimeMillis();
        }
    }
}
