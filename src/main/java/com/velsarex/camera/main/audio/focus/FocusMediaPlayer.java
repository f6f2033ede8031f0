package com.velsarex.camera.main.audio.focus;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class FocusMediaPlayer extends MediaPlayer {
    private AudioFocusManager.FocusListener focusListener;
    private AudioFocusManager focusManager;
    // Set while this player waits for focus to play, or was paused by a focus loss.
    boolean startPending;

    public FocusMediaPlayer() {
        super();
        focusListener = new PlayerFocusListener(this);
        focusManager = AudioFocusManager.getInstance().addListener(focusListener);
    }

    @Override
    public void release() {
        // Unregisters first so no focus callback reaches a released player.
        focusManager.removeListener(focusListener);
        super.release();
    }

    /**
     * Without focus this only requests it; a granted request notifies PlayerFocusListener, which
     * calls start again on the players waiting for it, and this one then plays.
     */
    @Override
    public void start() {
        boolean hasFocus = focusManager.focusState == AudioManager.AUDIOFOCUS_GAIN;
        startPending = !hasFocus;
        if (hasFocus) {
            super.start();
        } else {
            focusManager.requestFocus();
        }
    }

    protected void pauseOnFocusLoss(boolean pause) {
        if (pause) {
            pause();
            startPending = true;
        }
    }
}
