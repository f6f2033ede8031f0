/*
 * Data for a multi-triangle template. Each entry names a material and maps landmark indices, where
 * 200 and up denote added points, to reference coordinates. It also holds the draw order, two
 * registration indices, and transform indices with matching offsets.
 */
package com.velsarex.camera.main.trianglefilter;

import android.graphics.PointF;

import com.velsarex.camera.main.e.zip.VisionBase;

import java.util.List;

public final class TriangleSet extends VisionBase {

    public String name;
    public List<TriangleEntry> entries;

    public static final class TriangleEntry {

        public String name;                 // 素材名称
        public int[] indexMap;            // 点索引，200 及以上为新增点
        public PointF[] referencePoints;    // 与 indexMap 一一对应的参考坐标
        public int[] drawIndices;         // 绘制的三角形顶点序列
        public int[] refIndices;            //配准索引，两点
        public int[] transformIndices;    //需变换的点索引
        public PointF[] offsets;           //偏移量，与 transformIndices 一一对应
    }
}
