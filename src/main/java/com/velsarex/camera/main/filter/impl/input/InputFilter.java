/*
 * Adds only a public firstInGroup flag to BaseProgramFilter; all drawing behaviour comes from the
 * base class.
 */
package com.velsarex.camera.main.filter.impl.input;

import android.content.Context;

import com.velsarex.camera.main.filter.base.BaseProgramFilter;

/**
 * The first pass of a filter group: copies the group's input into the group's first buffer.
 */
public final class InputFilter extends BaseProgramFilter {
    public boolean firstInGroup;

    public InputFilter(Context context) {
        super(context);
    }
}
