/*
 * Preset "Brannan"; PresetFilter loads the brannan.glsl, brannan.idx and brannan.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class BrannanFilter extends PresetFilter {
  public BrannanFilter(Context context) {
    super(context, "Brannan");
  }
}
