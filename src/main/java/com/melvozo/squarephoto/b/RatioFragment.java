/*
 * Lists aspect ratios in a RecyclerView backed by a RatioAdapter that is handed this fragment
 * along with the context. Unlike the colour panel, onActivityCreated has no once-only guard, so
 * every call builds a new layout manager and adapter on the same retained list. The public
 * activity, ratioX and ratioY fields are not set in this class, so other code has to fill them in.
 */
package com.melvozo.squarephoto.b;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.SquarePhotoActivity;
import com.melvozo.squarephoto.adapter.RatioAdapter;

public final class RatioFragment extends BaseFragment
{
    private View         rootView;
    public RecyclerView   ratioList;
    public SquarePhotoActivity activity;
    public RatioAdapter ratioAdapter;
    public float          ratioX;
    public float          ratioY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        if (null == rootView)
        {
            // Inflated with no parent, so layout_ attributes on the layout's root element are not
            // applied.
            rootView = inflater.inflate(R.layout.fragment_square_ratio, null);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ratioList = rootView.findViewById(R.id.ratio_list);
        SpeedLinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(getContext(), (byte) 0);
        ratioList.setLayoutManager(linearLayoutManager);
        ratioAdapter = new RatioAdapter(this, getContext());
        ratioList.setAdapter(ratioAdapter);
    }
}
