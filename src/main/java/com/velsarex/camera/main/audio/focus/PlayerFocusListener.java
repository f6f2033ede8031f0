package com.velsarex.camera.main.audio.focus;

import android.media.AudioManager;

public final class PlayerFocusListener implements AudioFocusManager.FocusListener {
    private FocusMediaPlayer player;

    PlayerFocusListener(FocusMediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void onFocusChanged(int focusState) {
        // GAIN starts the player only if it waits for focus or lost it while playing; both losses
        // pause it only while playing; ducking and NONE (a refused request) change nothing.
        switch (focusState) {
            case AudioManager.AUDIOFOCUS_NONE:
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (player.startPending) {
                    player.start();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                player.pauseOnFocusLoss(player.isPlaying());
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                player.pauseOnFocusLoss(player.isPlaying());
                break;
            default:
                break;
        }
    }
}
