/*
 * Points BaseLutFilterAdapter at the "seaside_a" group. A tap goes to the fragment's seaside
 * callback with the position, its name and a freshly decoded LUT, or null for the original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "seaside_a" pack.
 */
public class SeasideAFilterAdapter extends BaseLutFilterAdapter {

    public SeasideAFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "seaside_a");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onSeasideAFilterSelected(getLut(position), position, getName(position));
    }
}
