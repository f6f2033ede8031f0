/*
 * Reports how a file save ended through a single exception argument.
 */
package com.velsarex.camera.main.preview;

public interface SaveCallback {
    /**
     * error is null when the file was written.
     */
    void onSaveFinished(Exception error);
}
