/*
 * load decodes the asset and hands the bitmap to TextureUtils, keeping the id it returns.
 */
package com.velsarex.camera.main.glessential.texture;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.velsarex.camera.main.util.TextureUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A 2D texture loaded from a PNG asset; textureId stays 0 when the asset is missing.
 */
public final class Texture {
    public int textureId;

    public void load(Context context, String assetPath) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            try {
                textureId = TextureUtils.loadBitmapTexture(BitmapFactory.decodeStream(in), null);
            } finally {
                // Closing in finally releases the stream even when decoding or the upload throws.
                in.close();
            }
        } catch (IOException ignored) {
        }
    }
}
