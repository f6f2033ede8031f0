/*
 * Option list for focus modes that gives each "focus_mode_" value a short label; for example,
 * "focus_mode_continuous_picture" shows as "Continuous". OptionAdapter shows any value not in the
 * pairs unchanged.
 */
package com.velsarex.camera.main.ui.adapter;

import android.content.Context;

import java.util.List;

/** Focus modes the camera offers, as the pro mode's focus list. */
public class FocusAdapter extends OptionAdapter {

    public FocusAdapter(Context context, List<String> items) {
        super(context, items, "focus_mode_auto", "Auto", "focus_mode_infinity", "Infinity",
                "focus_mode_macro", "Macro", "focus_mode_locked", "Locked",
                "focus_mode_fixed", "Fixed", "focus_mode_edof", "EDOF",
                "focus_mode_continuous_picture", "Continuous", "focus_mode_continuous_video", "Continuous video");
    }
}
