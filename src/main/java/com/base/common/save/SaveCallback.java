package com.base.common.save;

/** Answer of a SaveDialog. */
public interface SaveCallback {
    /**
     * The user confirmed config. showAgain is false when "don't show again" was ticked: callers
     * then remember the choice and save without the dialog next time.
     */
    void onSave(SaveConfig config, boolean showAgain);

    /** None of the offered sizes could be chosen. */
    void onError();
}
