/*
 * Points BaseLutFilterAdapter at the "blackwhite" group. A tap goes to the fragment's
 * black-and-white callback with the position, its name and a freshly decoded LUT, or null for the
 * original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "blackwhite" pack.
 */
public class BlackWhiteFilterAdapter extends BaseLutFilterAdapter {

    public BlackWhiteFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "blackwhite");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onBlackWhiteFilterSelected(getLut(position), position, getName(position));
    }
}
