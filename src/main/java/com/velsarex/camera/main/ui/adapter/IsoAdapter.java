/*
 * Option list for ISO values. No pairs are passed, so every value is shown exactly as it appears
 * in the list.
 */
package com.velsarex.camera.main.ui.adapter;

import android.content.Context;

import java.util.List;

/** ISO values the camera reports, as the pro mode's ISO list. */
public class IsoAdapter extends OptionAdapter {

    public interface IsoSelectListener extends OnItemSelectedListener {
    }

    public IsoAdapter(Context context, List<String> items) {
        super(context, items);
    }
}
