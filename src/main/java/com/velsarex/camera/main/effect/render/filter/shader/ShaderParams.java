/*
 * Read by ShaderFilter, which compiles glsl with its vertex shader and loads the materials in list
 * order.
 */
package com.velsarex.camera.main.effect.render.filter.shader;

import java.util.ArrayList;
import java.util.List;

/**
 * A shader effect: its fragment shader (the effect's "glsl" file) and the material images it
 * samples as inputImageTexture2, inputImageTexture3 ...
 */
public final class ShaderParams {
    public String glsl;
    public final List<String> materials = new ArrayList<>();
    public boolean needFace;
}
