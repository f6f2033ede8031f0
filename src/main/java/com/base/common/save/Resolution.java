/*
 * Plain mutable size entry; SaveDialog shows it as its name followed by width x height.
 */
package com.base.common.save;

/** One size an image can be saved at; name is the label shown to the user. */
public class Resolution {
    public String name;
    public int width;
    public int height;

    public Resolution(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }
}
