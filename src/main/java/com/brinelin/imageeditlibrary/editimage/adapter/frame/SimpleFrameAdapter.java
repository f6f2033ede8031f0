/*
 * Reuses ColorFrameAdapter's listing and tap handling with the FrameHelper.appDir category, which
 * also switches the fragment's shared frameView to that category.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.frame;

import com.brinelin.imageeditlibrary.editimage.fragment.ShapeFrameFragment;
import com.brinelin.imageeditlibrary.editimage.view.FrameHelper;

/**
 * The downloaded simple frames; a tap puts the frame on the image.
 */
public class SimpleFrameAdapter extends ColorFrameAdapter {

    public SimpleFrameAdapter(ShapeFrameFragment fragment) {
        super(fragment, FrameHelper.appDir);
    }
}
