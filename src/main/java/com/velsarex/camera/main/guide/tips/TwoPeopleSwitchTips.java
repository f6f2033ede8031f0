/*
 * Registers two tip image files with TipsBase, like CloneFaceTips, but reports type 2 and the
 * index array {1, 0}.
 */
package com.velsarex.camera.main.guide.tips;

public final class TwoPeopleSwitchTips extends TipsBase {

    static final int[] SWITCH_INDEXES = {1, 0};

    public TwoPeopleSwitchTips() {
        addFileName("two_people_switch_tips1.png");
        addFileName("two_people_switch_tips2.png");
    }

    @Override
    protected final int[] getIndexes() {
        return SWITCH_INDEXES;
    }

    @Override
    protected final int getType() {
        return 2;
    }
}
