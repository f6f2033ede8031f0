/*
 * Data holder, extending VisionBase, for one tip material: name, url, size, frame count, cover
 * path, file names and start/end frame ranges.
 */
package com.velsarex.camera.main.guide.tips;

import com.velsarex.camera.main.e.zip.VisionBase;

import java.util.List;

public final class TipsMaterial extends VisionBase {

    public static final class Frame {
        public int start, end;
    }

    public String name;
    public String url;
    public int size;
    public int frameCount;
    public String coverPath;
    public String[] fileNames;
    public List<Frame> frames;
}
