/*
 * Maps each position to the PhotoProcessing filter of the same number, with position 0 as the
 * original. A tap reports only the position and name; the fragment applies the filter by number.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The vintage filters of PhotoProcessing, by their number.
 */
public class VintageFilterAdapter extends BaseFilterAdapter {
    private static final String[] NAMES = {"Original", "Sepia", "Film", "Cool", "Noir", "Cross", "Negative"};

    public VintageFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        // The count comes from PhotoProcessing but the names come from NAMES, so FILTER_COUNT must
        // stay at most 6 or getName indexes past the array.
        super(context, thumb, fragment, PhotoProcessing.FILTER_COUNT + 1);
    }

    @Override
    protected String getName(int position) {
        return NAMES[position];
    }

    @Override
    protected Bitmap filter(Bitmap copy, int position) {
        // The position is passed on as the filter number unchanged.
        return PhotoProcessing.filterPhoto(copy, position);
    }

    @Override
    protected void onSelected(int position) {
        fragment.onVintageFilterSelected(position, NAMES[position]);
    }
}
