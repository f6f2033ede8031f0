package com.melvozo.squarephoto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages come straight from the given list. A null list means getItem returns null and getCount 0.
 */
public final class FragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        if (fragments != null) {
            // position must be below the list size, or List.get throws IndexOutOfBoundsException.
            return fragments.get(position);
        }
        return null;
    }

    @Override public final int getCount() {
        if (fragments != null) {
            return fragments.size();
        }
        return 0;
    }

}
