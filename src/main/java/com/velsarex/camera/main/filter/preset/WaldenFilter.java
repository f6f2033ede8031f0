/*
 * Preset "Walden"; PresetFilter loads the walden.glsl, walden.idx and walden.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class WaldenFilter extends PresetFilter {
  public WaldenFilter(Context context) {
    super(context, "Walden");
  }
}
