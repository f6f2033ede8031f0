package com.melvozo.squarephoto.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.k;

import java.util.List;

/**
 * Pages come straight from the given list. A null list means a() returns null and b() returns 0.
 */
public final class FragmentAdapter extends k {

    private List<Fragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final Fragment a(int position) {
        if (fragments != null) {
            // position must be below the list size, or List.get throws IndexOutOfBoundsException.
            return fragments.get(position);
        }
        return null;
    }

    @Override public final int b() {
        if (fragments != null) {
            return fragments.size();
        }
        return 0;
    }

}
