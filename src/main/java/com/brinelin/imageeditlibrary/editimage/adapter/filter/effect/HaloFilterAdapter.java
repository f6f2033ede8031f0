/*
 * Builds an art filter list from the filters that listFilters finds in the Halo save path, and
 * passes each tap on the list to the fragment's Halo handler.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.filter.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.brinelin.imageeditlibrary.editimage.download.filter.FilterResourceHelper;
import com.brinelin.imageeditlibrary.editimage.fragment.FilterListFragment;

/**
 * The Halo filters: light overlays of the downloaded Halo pack laid over the photo.
 */
public class HaloFilterAdapter extends ArtFilterAdapter {

    public HaloFilterAdapter(Context context, Bitmap thumb, FilterListFragment fragment) {
        super(context, thumb, fragment, FilterResourceHelper.listFilters(
                FilterResourceHelper.getHaloSavePath(context), FilterResourceHelper.filterFolderNames[1]));
    }

    @Override
    protected void onSelected(int position) {
        // Position 0 passes a null drawable instead of calling getDrawable, but its position and
        // name are still passed on.
        fragment.onHaloFilterSelected(position == 0 ? null : getDrawable(position), position, getName(position));
    }
}
