/*
 * Receives the filter choice from the filter lists. Each method belongs to one filter family and
 * carries the list position and the name, plus that family's filter object: nothing for vintage, a
 * Filter for the fruit family, a LayerDrawable for art and halo, and a LutFilter for every other
 * family.
 */
package com.brinelin.imageeditlibrary.editimage.fliter;

import android.graphics.drawable.LayerDrawable;

import com.base.common.easylut.LutFilter;
import com.filter.photofilters.imageprocessors.Filter;

/**
 * Told by the filter lists which filter (list position, name) was picked.
 */
public interface FilterCallback {
    void onVintageFilterSelected(int value, String filterName);

    void onFruitFilterSelected(Filter filter, int value, String filterName);

    void onArtFilterSelected(LayerDrawable drawable, int value, String filterName);

    void onHaloFilterSelected(LayerDrawable drawable, int value, String filterName);

    void onOutsideRFilterSelected(LutFilter lut, int value, String filterName);

    void onBlackWhiteFilterSelected(LutFilter lut, int value, String filterName);

    void onLifeFilterSelected(LutFilter lut, int value, String filterName);

    void onFoodieAFilterSelected(LutFilter lut, int value, String filterName);

    void onPortraitBFilterSelected(LutFilter lut, int value, String filterName);

    void onPortraitMFilterSelected(LutFilter lut, int value, String filterName);

    void onSeasideAFilterSelected(LutFilter lut, int value, String filterName);

    void onStillLifeCFilterSelected(LutFilter lut, int value, String filterName);

    void onArchitectureMFilterSelected(LutFilter lut, int value, String filterName);

    void onOutsideVFilterSelected(LutFilter lut, int value, String filterName);

    void onSeasonFilterSelected(LutFilter lut, int value, String filterName);

    /**
     * Takes no arguments, unlike every selection method above.
     */
    void showFilterIndicator();
}
