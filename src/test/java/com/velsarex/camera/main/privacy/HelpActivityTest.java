/*
 * Follows the privacy preference from the settings screen into HelpActivity. The preference's
 * click listener is called directly, and the intent it starts is replayed to build HelpActivity.
 * The title bar must then be visible and the web view must have loaded the privacy page from the
 * app's assets.
 */
package com.velsarex.camera.main.privacy;

import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;

import com.velsarex.camera.R;
import com.velsarex.camera.main.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void privacyPreferenceOpensThePrivacyPage() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen keeps its PreferenceFragment in android.R.id.content, so it is
        // looked up there by id.
        Preference privacy = ((android.preference.PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content)).findPreference("preference_privacy_policy");
        privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
        Intent started = shadowOf(settings).getNextStartedActivity();

        // The replayed intent carries whatever the preference put in it, so HelpActivity chooses
        // its page from those extras.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, help.findViewById(R.id.help_title_bar).getVisibility());
        assertEquals("file:///android_asset/privacy_policy.html",
                shadowOf((WebView) help.findViewById(R.id.help_webview)).getLastLoadedUrl());
    }
}
