/*
 * Public mutable fields with no validation. An instance made with the no-argument constructor
 * serves as the comparator in FolderImagesTask, and equals and hashCode use only path.
 */
package com.image.singleselector.entry;

import java.util.Comparator;

/**
 * One photo or video of the gallery, or a date header of the grid. selected is 1 for media and 0
 * for a header. As a comparator it orders by dateAdded, oldest first.
 */
public class Image implements Comparator<Image> {
    public String path;
    public long dateAdded;
    public String name;
    public long duration;
    public int selected;

    public Image() {
    }

    public Image(String path, long dateAdded, String name, long duration) {
        this.path = path;
        this.dateAdded = dateAdded;
        this.name = name;
        this.duration = duration;
    }

    @Override
    public int compare(Image first, Image second) {
        // Long.compare avoids the overflow that subtracting two longs and narrowing the result
        // could hit.
        return Long.compare(first.dateAdded, second.dateAdded);
    }

    /**
     * Two items are equal when their paths are.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Image)) {
            return false;
        }
        String otherPath = ((Image) o).path;
        // Two items whose paths are both null are equal, and every other field is ignored. Headers
        // that FolderImagesTask builds with the same path therefore equal each other.
        return path == null ? otherPath == null : path.equals(otherPath);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same path gives the same hash, and a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
