package image.beauty.com.imagebeauty.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the beauty tool pages. Each page keeps its own BeautyActivity reference.
 */
public class BaseBeautyFragment extends Fragment {
}
