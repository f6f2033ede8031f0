/*
 * Points BaseLutFilterAdapter at the "outside_r" group. A tap goes to the fragment's outside-R
 * callback with the position, its name and a freshly decoded LUT, or null for the original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "outside_r" pack.
 */
public class OutsideRFilterAdapter extends BaseLutFilterAdapter {

    public OutsideRFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "outside_r");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onOutsideRFilterSelected(getLut(position), position, getName(position));
    }
}
