/*
 * Loads GLSL sources from assets, compiles them and links programs through GLES20. Every failure
 * is reported as 0, which GL never hands out as a shader or program name. loadShader feeds
 * compileShader, and callers then pass two compiled shaders to linkProgram. Every call needs a
 * current GL context on the calling thread.
 */
package com.velsarex.camera.main.util;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.e.util.FileUtils;

import java.io.IOException;

public final class ShaderUtil {

    /**
     * Compiles a shader asset; a path under "vsh" is a vertex shader, any other a fragment shader.
     * Returns 0 when the asset is missing or does not compile.
     */
    public static int loadShader(Context context, String assetPath) {
        String source;
        try {
            // Any read failure, a missing asset included, returns 0 before any GL call is made.
            source = FileUtils.readAll(context.getAssets().open(assetPath));
        } catch (IOException e) {
            return 0;
        }
        // Only the substring matters: a path such as "filters/blur.vsh" compiles as a vertex
        // shader, and a path with no "vsh" anywhere compiles as a fragment shader.
        return compileShader(assetPath.contains("vsh") ? GLES20.GL_VERTEX_SHADER : GLES20.GL_FRAGMENT_SHADER, source);
    }

    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // The failed shader is deleted so its name is not leaked; the compile log is not read.
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns 0 when the program does not link.
     */
    public static int linkProgram(int vertexShader, int fragmentShader) {
        int program = GLES20.glCreateProgram();
        // Both shaders stay attached and are neither detached nor deleted here, so the caller
        // still owns them.
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            // The failed program is deleted; the shaders passed in are left to the caller, as on
            // success.
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
