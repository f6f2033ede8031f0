/*
 * Two callbacks from a background list, one for an image file and one for a colour, each with the
 * picked index.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

/**
 * Told which background image or colour was picked in a background list.
 */
public interface OnImageSelectListener {
    void onImageSelected(int index, String filePath);

    void onColorSelected(int index, String color);
}
