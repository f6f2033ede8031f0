/*
 * Mutable holder with no logic; callers read and write both fields directly.
 */
package com.velsarex.camera.main.glessential.texture;

/**
 * Id of the camera's external texture; created is set once the id has been generated.
 */
public final class ExternalTexture {
    public int textureId;
    public boolean created;
}
