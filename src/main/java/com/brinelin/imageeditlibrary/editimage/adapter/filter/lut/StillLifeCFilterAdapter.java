/*
 * Points BaseLutFilterAdapter at the "stilllife_c" group. A tap goes to the fragment's still-life
 * callback with the position, its name and a freshly decoded LUT, or null for the original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "stilllife_c" pack.
 */
public class StillLifeCFilterAdapter extends BaseLutFilterAdapter {

    public StillLifeCFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "stilllife_c");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onStillLifeCFilterSelected(getLut(position), position, getName(position));
    }
}
