/*
 * Fills a white balance picker by giving OptionAdapter the caller's items plus a fixed table of
 * camera white balance values and their display labels.
 */
package com.velsarex.camera.main.ui.adapter;

import android.content.Context;

import java.util.List;

/** White balance modes the camera offers, as the pro mode's white balance list. */
public class WhiteBalanceAdapter extends OptionAdapter {

    public interface WhiteBalanceSelectListener extends OnItemSelectedListener {
    }

    public WhiteBalanceAdapter(Context context, List<String> items) {
        // The arguments after items alternate a value with its label, eight pairs running from
        // auto to shade.
        super(context, items, "auto", "Auto", "incandescent", "Incandescent",
                "fluorescent", "Fluorescent", "warm-fluorescent", "Warm fluorescent",
                "daylight", "Daylight", "cloudy-daylight", "Cloudy", "twilight", "Twilight",
                "shade", "Shade");
    }
}
