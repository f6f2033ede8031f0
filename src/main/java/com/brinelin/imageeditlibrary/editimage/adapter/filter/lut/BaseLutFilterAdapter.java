/*
 * Builds its entries from the LUT image paths that FilterShop returns for one group under the app
 * files directory. The original sits at position 0, so each path index is position minus one.
 * getLut decodes the file anew on every call, both for a thumbnail and on a tap, so nothing is
 * cached here beyond the base class's thumbnails.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.lut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.base.common.easylut.LutFilter;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterShop;
import com.brinelin.imageeditlibrary.editimage.adapter.filter.effect.BaseFilterAdapter;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

import java.io.File;

/**
 * The LUT filters of one filter pack from the filter store, read from the pack's folder.
 */
public abstract class BaseLutFilterAdapter extends BaseFilterAdapter {
    private final String[] lutPaths;

    protected BaseLutFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment, String group) {
        this(context, thumb, fragment, FilterShop.buildFilterPaths(context.getFilesDir().getAbsolutePath(), group));
    }

    private BaseLutFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment, String[] lutPaths) {
        super(context, thumb, fragment, lutPaths.length + 1);
        this.lutPaths = lutPaths;
    }

    @Override
    protected String getName(int position) {
        // Example: a path ending in "warm_01.png" is shown as "warm_01".
        return position == 0 ? "Original" : new File(lutPaths[position - 1]).getName().replaceFirst("\\.[^.]*$", "");
    }

    /** The filter at this position, null for the original. */
    protected LutFilter getLut(int position) {
        return position == 0 ? null : new LutFilter(BitmapFactory.decodeFile(lutPaths[position - 1]));
    }

    @Override
    protected Bitmap filter(Bitmap copy, int position) {
        // Never reached with position 0, where getLut returns null.
        return getLut(position).apply(copy);
    }
}
