// Stand-in for ExoPlayer (not served): a playback failure reported to Player.EventListener.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    /**
     * Only a message is kept here; ExoPlayer's exception also carries a type and a cause.
     */
    public ExoPlaybackException(String message) {
        super(message);
    }
}
