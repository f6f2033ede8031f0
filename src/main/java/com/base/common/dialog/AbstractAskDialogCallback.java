/*
 * Three hooks a dialog calls, one for each way it closes: positive button, negative button or
 * cancel.
 */
package com.base.common.dialog;

/** Answer of a yes / no dialog that asks before something is done. */
public abstract class AbstractAskDialogCallback {

    public abstract void onPostiveButtonSelected();

    public abstract void onNegativeButtonSelected();

    public abstract void onCancelButtonSelected();
}
