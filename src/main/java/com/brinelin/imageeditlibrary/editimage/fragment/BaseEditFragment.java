package com.brinelin.imageeditlibrary.editimage.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the editor's tool fragments; each tool reaches the editor through its own activity
 * field.
 */
public abstract class BaseEditFragment extends Fragment {
}
