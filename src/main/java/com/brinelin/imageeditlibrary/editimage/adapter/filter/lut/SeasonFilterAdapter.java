/*
 * Points BaseLutFilterAdapter at the "season" group. A tap goes to the fragment's season callback
 * with the position, its name and a freshly decoded LUT, or null for the original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "season" pack.
 */
public class SeasonFilterAdapter extends BaseLutFilterAdapter {

    public SeasonFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "season");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onSeasonFilterSelected(getLut(position), position, getName(position));
    }
}
