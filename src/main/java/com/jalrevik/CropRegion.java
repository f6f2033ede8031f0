/*
 * One static rectangle shared between the activity that sets it and the task that reads it.
 */
package com.jalrevik;

import android.graphics.RectF;

/**
 * The part of the cut-out bitmap that CutOutSaveTask keeps, in that bitmap's pixels. CutOutActivity
 * sets it before each save.
 */
public final class CropRegion {
    public static RectF bounds = new RectF();
}
