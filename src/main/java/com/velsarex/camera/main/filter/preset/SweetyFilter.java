/*
 * Preset "Sweety"; PresetFilter loads the sweety.glsl, sweety.idx and sweety.dat assets.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;

public final class SweetyFilter extends PresetFilter {
  public SweetyFilter(Context context) {
    super(context, "Sweety");
  }
}
