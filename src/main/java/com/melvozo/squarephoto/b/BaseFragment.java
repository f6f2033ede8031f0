/*
 * Empty abstract base that the support-library fragments here extend, adding nothing to Fragment.
 */
package com.melvozo.squarephoto.b;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment
{
}
