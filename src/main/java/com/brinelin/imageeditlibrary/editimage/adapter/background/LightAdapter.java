/*
 * Reuses DreamAdapter's folder listing and selection, pointing it at the type-four background
 * folder that BackgroundAssets returns.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.asset.BackgroundAssets;
import com.brinelin.imageeditlibrary.editimage.fragment.OnImageSelectListener;

/**
 * The pictures of the type-four background pack, shown under the graphic tab.
 */
public class LightAdapter extends DreamAdapter {

    public LightAdapter(Context context, OnImageSelectListener listener) {
        super(context, listener, BackgroundAssets.typeFourPath(context));
    }
}
