/*
 * Points BaseLutFilterAdapter at the "outside_v" group. A tap goes to the fragment's outside-V
 * callback with the position, its name and a freshly decoded LUT, or null for the original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "outside_v" pack.
 */
public class OutsideVFilterAdapter extends BaseLutFilterAdapter {

    public OutsideVFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "outside_v");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onOutsideVFilterSelected(getLut(position), position, getName(position));
    }
}
