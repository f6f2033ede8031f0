/*
 * A plain holder filled by ParamsParser.parseFaceLandmarkParams and read by FaceLandmarkFilter,
 * which keeps items in list order so that item i pairs with decoded bitmap i and texture i.
 */
package com.velsarex.camera.main.effect.render.filter.face;

import com.velsarex.camera.main.effect.render.filter.reshape.ReshapeParams;

import java.util.ArrayList;
import java.util.List;

/**
 * A face sticker effect: images pinned to landmarks of each face, an optional reshape of the
 * face, and the beauty level that goes with it.
 */
public final class FaceLandmarkParams {
    public final List<Item> items = new ArrayList<>();
    /**
     * Null when the effect has no reshape.
     */
    public ReshapeParams reshape;
    public int beautyLevel;

    /**
     * An image (path in the effect folder) centred on landmark anchor, moved by offsetX/offsetY
     * and sized to scale times the face width.
     */
    public static final class Item {
        public String image;
        /**
         * An index into each face's landmark array.
         */
        public int anchor;
        public float scale;
        public float offsetX;
        public float offsetY;
    }
}
