/*
 * Turns a preset name, lowercased with Locale.ROOT, into a .glsl shader path and .idx and .dat
 * texture paths; "FUOrigin" gives fuorigin.glsl.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

import java.util.Locale;

public class PresetFilter extends AssetTextureFilter {
    public PresetFilter(Context context, String preset) {
        super(context, "filter/fsh/xiuxiuxiu/" + preset.toLowerCase(Locale.ROOT) + ".glsl", "filter/textures/xiuxiuxiu/" + preset.toLowerCase(Locale.ROOT) + ".idx", "filter/textures/xiuxiuxiu/" + preset.toLowerCase(Locale.ROOT) + ".dat");
    }
}
