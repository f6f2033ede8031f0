/*
 * Supplies six fixed entries whose names and Filter objects are matched by index, so both arrays
 * must keep the same length and order. Thumbnails run the Filter on a copy of the thumbnail. A tap
 * passes the Filter itself to the fragment, or null for the original.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;
import com.filter.photofilters.imageprocessors.Filter;

/**
 * The fruit filters: colour matrices of the photo filter library.
 */
public class FruitFilterAdapter extends BaseFilterAdapter {
    private static final String[] NAMES = {"Original", "Apple", "Orange", "Grape", "Lemon", "Lime"};
    /**
     * Slot 0 is null; filter is never called with it, because the base class shows the thumbnail
     * unfiltered there.
     */
    private static final Filter[] FILTERS = {null,
            new Filter(new float[]{1.2f, 0, 0, 0, 10, 0, 1.05f, 0, 0, 0, 0, 0, 0.9f, 0, 0, 0, 0, 0, 1, 0}, 0.3f),
            new Filter(new float[]{1.1f, 0.1f, 0, 0, 25, 0, 1, 0, 0, 10, 0, 0, 0.75f, 0, 0, 0, 0, 0, 1, 0}, 0f),
            new Filter(new float[]{0.9f, 0, 0.2f, 0, 0, 0, 0.8f, 0, 0, 0, 0.1f, 0, 1.2f, 0, 20, 0, 0, 0, 1, 0}, 0.2f),
            new Filter(new float[]{1.1f, 0, 0, 0, 20, 0, 1.1f, 0, 0, 20, 0, 0, 0.7f, 0, 0, 0, 0, 0, 1, 0}, 0f),
            new Filter(new float[]{0.8f, 0.1f, 0, 0, 0, 0.1f, 1.2f, 0, 0, 10, 0, 0.1f, 0.8f, 0, 0, 0, 0, 0, 1, 0}, 0.4f)};

    public FruitFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, NAMES.length);
    }

    @Override
    protected String getName(int position) {
        return NAMES[position];
    }

    @Override
    protected Bitmap filter(Bitmap copy, int position) {
        // processFilter receives the mutable copy made by the base class, never the shared
        // thumbnail.
        return FILTERS[position].processFilter(copy);
    }

    @Override
    protected void onSelected(int position) {
        // For the original, the Filter passed is the null in slot 0.
        fragment.onFruitFilterSelected(FILTERS[position], position, NAMES[position]);
    }
}
