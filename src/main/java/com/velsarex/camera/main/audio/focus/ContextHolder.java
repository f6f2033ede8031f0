/*
 * Static holder for one application Context, filled lazily by AudioFocusManager.
 */
package com.velsarex.camera.main.audio.focus;

import android.content.Context;

final public class ContextHolder {
    public static ContextHolder INSTANCE;

    public Context appContext;
}
