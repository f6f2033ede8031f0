/*
 * Shows the settings screen. onCreate creates the save-location helper and, only on a fresh start,
 * puts a SettingsFragment that carries the launch intent's extras into the content view. The back
 * key finishes the activity with an exit animation instead of the default back handling.
 */
package com.velsarex.camera.main.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.velsarex.camera.R;
import com.velsarex.camera.main.util.CameraUtil;

/**
 * Hosts SettingsFragment. The intent's extras (isCollageMode, isCameraFacingFront) become the
 * fragment's arguments; an intent without extras gets an empty bundle.
 */
public class SettingsActivity extends AppCompatActivity {

    /** Knows the current save location, read by the save location chooser. */
    CameraUtil storageHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storageHelper = new CameraUtil(this);
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a duplicate over it.
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            SettingsFragment fragment = new SettingsFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Called right after finish; 0 means no enter animation for the screen below, while
            // this screen leaves with activity_out.
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        // Every key other than back keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
