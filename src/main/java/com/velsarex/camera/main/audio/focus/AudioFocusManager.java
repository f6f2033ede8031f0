/*
 * Keeps one process-wide audio focus state and passes every change to registered listeners.
 * requestFocus asks AudioManager for permanent focus on the music stream only while the state is
 * not GAIN, stores the result and notifies. System focus changes arrive through FocusChangeRelay,
 * which overwrites the same focusState and notifies the same way. focusState is package-visible,
 * so players in this package read it directly before starting.
 */
package com.velsarex.camera.main.audio.focus;

import android.content.Context;
import android.media.AudioManager;

import com.velsarex.camera.main.ui.CameraApplication;

import java.util.HashSet;
import java.util.Set;

public final class AudioFocusManager {
    public interface FocusListener {
        void onFocusChanged(int focusChange);
    }

    /**
     * Receives system focus changes. As an inner class it uses the outer audioManager, and it
     * writes state through the manager the constructor always sets to the enclosing instance.
     */
    final class FocusChangeRelay implements AudioManager.OnAudioFocusChangeListener {
        private AudioFocusManager manager;

        FocusChangeRelay(AudioFocusManager manager) {
            this.manager = manager;
        }

        @Override
        public final void onAudioFocusChange(int focusChange) {
            manager.focusState = focusChange;
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss gives the request up, so the state stays non-GAIN and the
                    // next requestFocus asks the system again; transient and duck losses keep the
                    // request.
                    audioManager.abandonAudioFocus(this);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                default:
                    break;
            }
            manager.notifyListeners();
        }
    }

    private static String TAG = "AudioFocusRequest";
    private static final AudioFocusManager INSTANCE = new AudioFocusManager();
    private AudioManager audioManager;
    private Set<FocusListener> listeners = new HashSet<>();
    int focusState;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    public AudioFocusManager() {
        // Starts outside GAIN so that the first requestFocus really calls the system.
        focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
        focusChangeListener = new FocusChangeRelay(this);
        try {
            // Creates ContextHolder on first use and fills it with the application instance in one
            // nested assignment; any exception here falls back to the application object directly.
            Context context = ContextHolder.INSTANCE != null
                    ? ContextHolder.INSTANCE.appContext
                    : ((ContextHolder.INSTANCE = new ContextHolder())
                            .appContext = CameraApplication.getInstance());
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            audioManager = (AudioManager) CameraApplication.getInstance()
                    .getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public static AudioFocusManager getInstance() {
        return INSTANCE;
    }

    public final synchronized AudioFocusManager addListener(FocusListener listener) {
        listeners.add(listener);
        return this;
    }

    public final synchronized AudioFocusManager removeListener(FocusListener listener) {
        listeners.remove(listener);
        return this;
    }

    public final synchronized AudioFocusManager requestFocus() {
        if (focusState != AudioManager.AUDIOFOCUS_GAIN) {
            // requestAudioFocus returns REQUEST_GRANTED (1) or REQUEST_FAILED (0), which share
            // values with AUDIOFOCUS_GAIN and AUDIOFOCUS_NONE, so a grant reads as GAIN and a
            // refusal as NONE.
            focusState = audioManager.requestAudioFocus(focusChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        notifyListeners();
        return this;
    }

    private void notifyListeners() {
        HashSet<FocusListener> listeners;
        synchronized (this) {
            // Iterates a copy so that a listener may add or remove listeners during the loop, as
            // release does, without a ConcurrentModificationException.
            listeners = new HashSet<>(this.listeners);
        }
        for (FocusListener listener : listeners) {
            listener.onFocusChanged(focusState);
        }
    }
}
