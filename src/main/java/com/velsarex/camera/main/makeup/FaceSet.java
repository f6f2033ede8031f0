/*
 * Plain data for a face-makeup template. Each per-face entry holds template landmarks, a material
 * name, the triangle vertex order, blend operations and mask points, which MakeUpFilter fills and
 * reads.
 */
package com.velsarex.camera.main.makeup;

import android.graphics.PointF;

import java.util.List;

public final class FaceSet {

    public String name; //模板名称
    public int count;   //人脸数
    public int mode;

    public List<FaceEntry> entries;     //每张人脸的素材分布

    public static final class FaceEntry {

        public PointF[] points; //人脸特征点数据
        public String name;     //素材名称
        public boolean mirrored;
        public BlendOp[] blends;//插值点数据
        public int[] indices; //三角化顺序
        public PointF[] maskPoints;//mask特征点
    }

    /**
     * Moves point target by weight1 toward source1, then by weight2 toward source2.
     */
    public static final class BlendOp {

        // 插值得到的新点对应的索引
        public int target;
        public int source1;
        public int source2;

        // 向两个点插值时的加权
        public float weight1;
        public float weight2;
    }
}
