/*
 * Plain data holder: name comes from the constructor, and images starts empty until callers fill
 * it.
 */
package com.image.singleselector.entry;

import java.util.ArrayList;

/**
 * An album: its shown name and its media, newest first.
 */
public class Folder {
    public String name;
    public ArrayList<Image> images = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }
}
