/*
 * A plain RelativeLayout with only the inflation constructor. It adds no measuring of its own, so
 * its size comes from the layout parameters it is given.
 */
package com.brinelin.imageeditlibrary.tiltshift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holds the tilt-shift view; its size is set by the editor from the screen width for portrait
 * images.
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
