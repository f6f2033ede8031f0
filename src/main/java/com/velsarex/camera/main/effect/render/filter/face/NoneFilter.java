package com.velsarex.camera.main.effect.render.filter.face;

import com.velsarex.camera.main.e.zip.EffectFilter;

/**
 * The plain effect: the frame as it is, with the material pass of its filter base if one is set.
 */
public class NoneFilter extends EffectFilter {
}
