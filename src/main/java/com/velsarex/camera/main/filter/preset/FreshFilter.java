/*
 * Preset "Fresh"; PresetFilter loads the fresh.glsl, fresh.idx and fresh.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class FreshFilter extends PresetFilter {
  public FreshFilter(Context context) {
    super(context, "Fresh");
  }
}
