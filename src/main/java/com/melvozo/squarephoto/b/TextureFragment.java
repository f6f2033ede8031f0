/*
 * Inflates its root once and leaves the texture list unbuilt until loadTextures is called;
 * onActivityCreated adds nothing to the superclass. Each loadTextures call finds the RecyclerView,
 * attaches a new TextureAdapter with its own layout manager, then resets that adapter's selection.
 */
package com.melvozo.squarephoto.b;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.helper.SpeedLinearLayoutManager;
import com.melvozo.squarephoto.R;
import com.melvozo.squarephoto.adapter.TextureAdapter;

public final class TextureFragment extends BaseFragment
{
    private View             rootView;
    public RecyclerView      textureList;
    public TextureAdapter textureAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        if (null == rootView)
        {
            rootView = inflater.inflate(R.layout.fragment_square_bg_texture, container, false);
        }
        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * rootView must already be inflated by onCreateView; before that the lookup runs on null.
     */
    private void initList()
    {
        textureList = rootView.findViewById(R.id.rv_texture_list);
        textureAdapter = new TextureAdapter(getContext());
        SpeedLinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(getContext(), (byte) 0);
        textureList.setLayoutManager(linearLayoutManager);
        textureList.setAdapter(textureAdapter);
    }

    /**
     * textureList and textureAdapter are null until this first runs. Repeated calls swap in a new
     * adapter, so selection state in the old one is lost.
     */
    public void loadTextures()
    {
        initList();
        textureAdapter.resetSelection();
    }
}
