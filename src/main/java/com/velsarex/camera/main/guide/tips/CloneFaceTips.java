/*
 * Registers two tip image files with TipsBase and reports type TipIds.CLONE_FACE and an index
 * array of five zeros.
 */
package com.velsarex.camera.main.guide.tips;

public final class CloneFaceTips extends TipsBase {

    static final int[] FRAME_INDEXES = {0, 0, 0, 0, 0};

    public CloneFaceTips() {
        addFileName("clone_face_tips1.png");
        addFileName("clone_face_tips2.png");
    }

    @Override
    protected final int getType() {
        return TipIds.CLONE_FACE;
    }

    @Override
    protected final int[] getIndexes() {
        return FRAME_INDEXES;
    }
}
