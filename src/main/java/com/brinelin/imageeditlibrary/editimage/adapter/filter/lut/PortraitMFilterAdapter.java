/*
 * Points BaseLutFilterAdapter at the "portrait_m" group. A tap goes to the fragment's portrait-M
 * callback with the position, its name and a freshly decoded LUT, or null for the original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "portrait_m" pack.
 */
public class PortraitMFilterAdapter extends BaseLutFilterAdapter {

    public PortraitMFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "portrait_m");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onPortraitMFilterSelected(getLut(position), position, getName(position));
    }
}
