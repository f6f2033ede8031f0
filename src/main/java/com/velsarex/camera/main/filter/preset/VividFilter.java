/*
 * Preset "Vivid"; PresetFilter loads the vivid.glsl, vivid.idx and vivid.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class VividFilter extends PresetFilter {
  public VividFilter(Context context) {
    super(context, "Vivid");
  }
}
