/*
 * Shows a list of background colours in a RecyclerView laid out by a SpeedLinearLayoutManager. The
 * root view is inflated once and the list is wired once behind needsInit, so re-creating the view
 * reuses the same list and adapter.
 */
package com.melvozo.squarephoto.b;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.adapter.ColorAdapter;

public final class ColorFragment extends BaseFragment
{
    private View         rootView;
    public RecyclerView  colorList;
    /**
     * Public so other code can read or supply it; an adapter set before onActivityCreated is kept
     * instead of replaced.
     */
    public ColorAdapter colorAdapter;
    private boolean      needsInit = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        if (null == rootView)
        {
            rootView = inflater.inflate(R.layout.fragment_square_bg_color, container, false);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (needsInit)
        {
            // Looked up from the retained root, so onCreateView must have run first.
            colorList = rootView.findViewById(R.id.rv_color_list);

            if (null == colorAdapter)
            {
                colorAdapter = new ColorAdapter(getContext());
            }
            SpeedLinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(getContext(), (byte) 0);
            colorList.setLayoutManager(linearLayoutManager);
            colorList.setAdapter(colorAdapter);

            needsInit = false;
        }
    }
}
