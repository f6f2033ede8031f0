/*
 * Points BaseLutFilterAdapter at the "foodie_a" group. A tap goes to the fragment's foodie
 * callback with the position, its name and a freshly decoded LUT, or null for the original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The filters of the "foodie_a" pack.
 */
public class FoodieAFilterAdapter extends BaseLutFilterAdapter {

    public FoodieAFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, "foodie_a");
    }

    @Override
    protected void onSelected(int position) {
        fragment.onFoodieAFilterSelected(getLut(position), position, getName(position));
    }
}
