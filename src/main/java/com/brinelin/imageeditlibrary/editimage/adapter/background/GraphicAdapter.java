/*
 * Reuses DreamAdapter's folder listing and selection, pointing it at the type-three background
 * folder that BackgroundAssets returns.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.asset.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.fragment.OnImageSelectListener;

/**
 * The pictures of the type-three background pack, shown under the light tab.
 */
public class GraphicAdapter extends DreamAdapter {

    public GraphicAdapter(Context context, OnImageSelectListener listener) {
        super(context, listener, BackgroundAssets.typeThreePath(context));
    }
}
