/*
 * Filled by ParamsParser and read by ReshapeFilter, which applies every warp in the list to every
 * face, in list order.
 */
package com.velsarex.camera.main.effect.render.filter.reshape;

import java.util.ArrayList;
import java.util.List;

/**
 * The warps of a reshape effect, applied to each face. A warp moves the picture around landmark
 * point toward landmark target by strength, within radius (a fraction of the face width); with
 * target -1 it enlarges the picture around point instead (eyes).
 */
public final class ReshapeParams {
    public final List<Warp> warps = new ArrayList<>();

    public static final class Warp {
        public int point;
        /**
         * Defaults to -1, the enlarge mode, matching the parser's default for a missing target.
         */
        public int target = -1;
        public float radius;
        public float strength;
    }
}
