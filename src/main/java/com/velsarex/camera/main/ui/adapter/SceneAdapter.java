/*
 * Option list for scene modes that gives each known value a label, such as "Night portrait" for
 * "night-portrait" and "Steady photo" for "steadyphoto". Unknown modes show their raw string, and
 * the nested listener adds no methods to OnItemSelectedListener.
 */
package com.velsarex.camera.main.ui.adapter;

import android.content.Context;

import java.util.List;

/** Scene modes the camera offers, as the pro mode's scene list. */
public class SceneAdapter extends OptionAdapter {

    public interface SceneSelectListener extends OnItemSelectedListener {
    }

    public SceneAdapter(Context context, List<String> items) {
        super(context, items, "auto", "Auto", "action", "Action", "portrait", "Portrait",
                "landscape", "Landscape", "night", "Night", "night-portrait", "Night portrait",
                "theatre", "Theatre", "beach", "Beach", "snow", "Snow", "sunset", "Sunset",
                "steadyphoto", "Steady photo", "fireworks", "Fireworks", "sports", "Sports",
                "party", "Party", "candlelight", "Candlelight", "barcode", "Barcode");
    }
}
