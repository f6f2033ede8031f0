/*
 * Turns a TipsMaterial's frame ranges into a step-to-image lookup and loads the material images
 * from the effect folder for TipsBase to draw.
 */
package com.velsarex.camera.main.effect.render.filter.tips;

import com.velsarex.camera.main.guide.tips.TipsBase;
import com.velsarex.camera.main.guide.tips.TipsMaterial;

/**
 * A tip that comes with an effect: the material's images from the effect folder, shown in the
 * order of its frames (frame i covers steps start to end), drawn with the effect's shader.
 */
public final class MaterialTipsFilter extends TipsBase {
    private final int[] indexes;

    public MaterialTipsFilter(String path, TipsMaterial material) {
        super(path, material.name);
        // The lookup covers steps 0 up to the largest end. Frames {0..3} and {4..6} give 7 steps
        // that map to 0, 0, 0, 0, 1, 1, 1.
        int steps = 0;
        for (TipsMaterial.Frame frame : material.frames) {
            steps = Math.max(steps, frame.end + 1);
        }
        indexes = new int[steps];
        for (int i = 0; i < material.frames.size(); i++) {
            TipsMaterial.Frame frame = material.frames.get(i);
            for (int step = frame.start; step <= frame.end; step++) {
                // When frames overlap, the later frame wins; steps that no frame covers stay 0,
                // the first image.
                indexes[step] = i;
            }
        }
        for (String fileName : material.fileNames) {
            loadMaterial(path + '/' + fileName);
        }
    }

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    protected int[] getIndexes() {
        return indexes;
    }
}
