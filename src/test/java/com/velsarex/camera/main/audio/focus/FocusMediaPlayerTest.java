/*
 * One Robolectric test. With the shared AudioFocusManager set to a transient loss, starting one
 * FocusMediaPlayer makes it play and leaves the others as they were: a prepared player stays
 * PREPARED and a never-prepared one stays IDLE.
 */
package com.velsarex.camera.main.audio.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FocusMediaPlayerTest {

    @Test
    public void focusGainedForOnePlayerStartsNoOtherPlayer() throws Exception {
        // A 5000 ms clip with no preparation delay, so prepare completes at once on the host.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AudioFocusManager.getInstance().focusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
        FocusMediaPlayer unprepared = new FocusMediaPlayer();
        FocusMediaPlayer paused = new FocusMediaPlayer();
        paused.setDataSource("clip");
        paused.prepare();
        FocusMediaPlayer playing = new FocusMediaPlayer();
        playing.setDataSource("clip");
        playing.prepare();

        playing.start();

        assertTrue(playing.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(paused).getState());
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(unprepared).getState());
    }
}
