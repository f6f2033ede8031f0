/*
 * Opens the bundled privacy policy page in a web view, and the launching intent's extras decide
 * whether the title bar shows. The back control closes the screen with an exit animation.
 */
package com.velsarex.camera.main.privacy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import com.velsarex.camera.R;

/**
 * Shows a help page in a web view. switch_webview_select picks the page (205 is the privacy
 * policy, the only one there is); show_or_hide_title 101 shows the title bar.
 */
public class HelpActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // An intent without the extra gets the default of 101, so the bar shows; any other value
        // hides it with GONE, which also frees its space.
        findViewById(R.id.help_title_bar).setVisibility(
                getIntent().getIntExtra("show_or_hide_title", 101) == 101 ? View.VISIBLE : View.GONE);
        findViewById(R.id.help_back).setOnClickListener(this);
        // Any value other than 205 loads nothing, and the web view stays empty.
        if (getIntent().getIntExtra("switch_webview_select", 205) == 205) {
            ((WebView) findViewById(R.id.help_webview)).loadUrl("file:///android_asset/privacy_policy.html");
        }
    }

    @Override
    public void onClick(View view) {
        finish();
        // This is called straight after finish so that it sets this activity's exit animation; 0
        // gives the activity underneath no enter animation.
        overridePendingTransition(0, R.anim.activity_out);
    }
}
