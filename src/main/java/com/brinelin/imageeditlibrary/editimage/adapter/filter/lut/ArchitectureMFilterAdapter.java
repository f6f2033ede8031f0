/*
 * Points BaseLutFilterAdapter at the "architecture_m" group. A tap goes to the fragment's
 * architecture callback with the position, its name and a freshly decoded LUT, or null for the
 * original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "architecture_m" pack.
 */
public class ArchitectureMFilterAdapter extends BaseLutFilterAdapter {

    public ArchitectureMFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "architecture_m");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onArchitectureMFilterSelected(getLut(position), position, getName(position));
    }
}
