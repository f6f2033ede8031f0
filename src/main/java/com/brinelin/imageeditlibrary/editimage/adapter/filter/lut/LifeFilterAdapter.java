/*
 * Points BaseLutFilterAdapter at the "life" group. A tap goes to the fragment's life callback with
 * the position, its name and a freshly decoded LUT, or null for the original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "life" pack.
 */
public class LifeFilterAdapter extends BaseLutFilterAdapter {

    public LifeFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "life");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onLifeFilterSelected(getLut(position), position, getName(position));
    }
}
