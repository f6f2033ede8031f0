/*
 * Inflates its root once and leaves the gradient list unbuilt until loadGradients is called;
 * onActivityCreated adds nothing to the superclass. Each loadGradients call looks up the
 * RecyclerView, installs a fresh GradientAdapter and layout manager, then resets that adapter's
 * selection.
 */
package com.melvozo.squarephoto.b;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.adapter.GradientAdapter;

public final class GradientFragment extends BaseFragment
{
    private View             rootView;
    public RecyclerView      gradientList;
    public GradientAdapter gradientAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        if (null == rootView)
        {
            rootView = inflater.inflate(R.layout.fragment_square_bg_gradient, container, false);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Needs rootView from onCreateView; a call before the view exists fails on the null root.
     */
    private void initList()
    {
        gradientList = rootView.findViewById(R.id.rv_gradient_list);
        gradientAdapter = new GradientAdapter(getContext());
        SpeedLinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(getContext(), (byte) 0);
        gradientList.setLayoutManager(linearLayoutManager);
        gradientList.setAdapter(gradientAdapter);
    }

    /**
     * gradientList and gradientAdapter stay null until the first call. Each call replaces the
     * adapter, so any selection held by the previous one is discarded before resetSelection runs
     * on the new one.
     */
    public void loadGradients()
    {
        initList();
        gradientAdapter.resetSelection();
    }
}
