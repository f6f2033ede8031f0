/*
 * Reuses TextureProgram's vertex shader and handle lookup but samples through samplerExternalOES,
 * which needs the OES extension directive as the very first line of the shader source.
 */
package com.velsarex.camera.main.glessential.program;

import android.content.Context;

/**
 * Draws the camera's external (OES) texture through the SurfaceTexture transform.
 */
public final class ExternalTextureProgram extends TextureProgram {
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    public ExternalTextureProgram(Context context) {
        super(FRAGMENT_SHADER);
    }
}
