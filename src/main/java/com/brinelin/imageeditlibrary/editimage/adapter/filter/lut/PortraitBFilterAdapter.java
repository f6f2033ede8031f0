/*
 * Points BaseLutFilterAdapter at the "portrait_b" group. A tap goes to the fragment's portrait-B
 * callback with the position, its name and a freshly decoded LUT, or null for the original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "portrait_b" pack.
 */
public class PortraitBFilterAdapter extends BaseLutFilterAdapter {

    public PortraitBFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "portrait_b");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onPortraitBFilterSelected(getLut(position), position, getName(position));
    }
}
