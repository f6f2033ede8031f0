/*
 * Draws the input through a fragment shader that also samples a colour table built from two
 * assets. onInit reads the row count and raw bytes and uploads them once. onDraw binds the table
 * to texture unit 1 and the camera frame to unit 0, then draws the quad. onDestroy frees the
 * table.
 */
package com.velsarex.camera.main.filter.preset;

import android.content.Context;
import android.opengl.GLES20;

import com.velsarex.camera.main.e.util.FileUtils;
import com.velsarex.camera.main.filter.base.GlFilter;
import com.velsarex.camera.main.util.TextureUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A shader with a table of colour curves: the .dat asset holds rows of 256 RGBA entries, the .idx
 * asset the number of rows. The table is bound as sTexture2.
 */
public class AssetTextureFilter extends GlFilter {
    private final Context context;
    private final String indexAsset;
    private final String dataAsset;
    private int tableTexture;

    public AssetTextureFilter(Context context, String fragmentShader, String indexAsset, String dataAsset) {
        super(context, fragmentShader);
        this.context = context;
        this.indexAsset = indexAsset;
        this.dataAsset = dataAsset;
    }

    @Override
    public void onInit() {
        super.onInit();
        try {
            // The index asset holds the row count as decimal text; trim drops a trailing newline
            // before parsing.
            int rows = Integer.parseInt(FileUtils.readAll(context.getAssets().open(indexAsset)).trim());
            tableTexture = TextureUtils.loadRawTexture(readBytes(context.getAssets().open(dataAsset)), rows);
        } catch (IOException e) {
            // On a missing or unreadable asset the table id is 0, so draws bind texture 0 instead
            // of failing.
            tableTexture = 0;
        }
    }

    /**
     * Copies the whole stream in 4 KB chunks; with the stated layout, 3 rows would come to 3 × 256
     * × 4 = 3072 bytes.
     */
    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    @Override
    public void onDraw(int cameraTexture) {
        clear();
        // The program keeps only the input sampler's location, so the table sampler is looked up
        // on every draw.
        TextureUtils.bindSampler(tableTexture, GLES20.GL_TEXTURE1, GLES20.glGetUniformLocation(program.programId, "sTexture2"), 1);
        TextureUtils.bindSampler(cameraTexture, GLES20.GL_TEXTURE0, program.inputTextureLocation, 0);
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{tableTexture}, 0);
    }
}
