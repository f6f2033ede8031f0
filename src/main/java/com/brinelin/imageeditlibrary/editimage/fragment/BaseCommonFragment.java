/*
 * Base class for the editor fragments. It stores the host activity as a BaseCommonActivity in
 * onActivityCreated, only if none was set already, and clears that reference in onDestroy.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brinelin.imageeditlibrary.BaseCommonActivity;

public abstract class BaseCommonFragment extends Fragment {
    public BaseCommonActivity activity;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ( this.activity == null ) {
            this.activity = (BaseCommonActivity) getActivity();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        this.activity = null;
    }
}
