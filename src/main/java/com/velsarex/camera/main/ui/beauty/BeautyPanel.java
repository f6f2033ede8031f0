/*
 * Holds the beauty panel's state as plain fields: the effect it works on and the level set on its
 * selector.
 */
package com.velsarex.camera.main.ui.beauty;

import com.velsarex.camera.main.e.zip.EffectFilter;

/**
 * The beauty panel's state: the effect it applies to and the level chosen on its selector.
 */
public final class BeautyPanel {
    public final LevelSelector levelSelector = new LevelSelector();
    /**
     * Package-visible and null until setEffect is first called.
     */
    EffectFilter effect;

    public void setEffect(EffectFilter effect) {
        this.effect = effect;
    }

    public static final class LevelSelector {
        int level;

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
