/*
 * Option list for colour effects. It passes value and label pairs to OptionAdapter, so a value
 * such as "mono" shows as "Mono", while values outside the pairs show unchanged. The nested
 * listener only gives OnItemSelectedListener a colour-specific type.
 */
package com.velsarex.camera.main.ui.adapter;

import android.content.Context;

import java.util.List;

/** Colour effects the camera offers, as the pro mode's colour list. */
public class ColorAdapter extends OptionAdapter {

    public interface ColorSelectListener extends OnItemSelectedListener {
    }

    public ColorAdapter(Context context, List<String> items) {
        super(context, items, "none", "Standard", "mono", "Mono", "negative", "Negative",
                "solarize", "Solarize", "sepia", "Sepia", "posterize", "Posterize",
                "whiteboard", "Whiteboard", "blackboard", "Blackboard", "aqua", "Aqua");
    }
}
