/*
 * Plays a video from a URI through a media player that is built when first needed, and tracks its
 * progress in playState. startPlayback creates a player and prepares it asynchronously. The
 * prepared callback posts a PlaybackStarter, which starts that player only if it is still the
 * current one and playback is still requested. Otherwise it leaves the player paused, or stops and
 * releases it if another player has replaced it. Audio focus loss routes to pausePlayback, and the
 * lifecycle overrides pause, resume or tear down the current player.
 */
package com.velsarex.camera.main.e.zip;

import android.media.MediaPlayer;
import android.net.Uri;

import com.velsarex.camera.main.audio.focus.FocusMediaPlayer;
import com.velsarex.camera.main.ui.CameraApplication;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class VideoPlayer extends LifecycleBase {
	protected Uri sourceUri;
	protected boolean looping = false;
	boolean playRequested = false;

	// 0 = idle, 1 = preparing, 2 = prepared/paused, 3 = playing
	protected int playState = 0;
	protected MediaPlayer player = null;

	// Players that were created and not yet released; used to release a
	// player that was replaced while it was still preparing.
	Set<Object> activePlayers = new HashSet<Object>();

	// Default no-arg ctor.
	public VideoPlayer() {
	}

	public VideoPlayer(String cacheFilesPath, String cacheCryptKey) {
		super(cacheFilesPath, cacheCryptKey);
	}

	protected final void startPlayback() {
		// With no URI, or with playbackDisabled set, nothing is created and playState keeps its
		// value.
		if (null == sourceUri || playbackDisabled) {
			return;
		}
		if (0 == playState) {
			// Each start from idle builds a new focus-aware player whose focus-loss callback
			// pauses this instance.
			player = new ResultCallbackHandler(this);
			try {
				player.setDataSource(CameraApplication.getInstance(),
						sourceUri);
				player.setOnPreparedListener(new PreparedListener());
				activePlayers.add(player);
				player.prepareAsync();
				player.setLooping(looping);
				playState = 1;
				playRequested = true;
			} catch (IOException e) {
				// Don't bother playing.
			}
		} else if (2 == playState) {
			player.start();
			player.seekTo(0);
			playState = 3;
		} else if (1 == playState) {
			// While the player is still preparing, only the request is recorded, and
			// PlaybackStarter acts on it once preparation finishes.
			playRequested = true;
		}
	}

	protected final void pausePlayback() {
		if (null != player && 3 == playState) {
			player.pause();
			playState = 2;
		}
		// If onPrepared hasn't finished, will always pause anyway.
		playRequested = false;
	}

	final class PlaybackStarter implements Runnable {
		MediaPlayer target;

		PlaybackStarter(MediaPlayer player) {
			target = player;
		}

		@Override
		public final void run() {
			// Comparing target with the current player ignores the callback of a player that was
			// replaced before its preparation finished.
			if(target == player && playRequested && (1 == playState) && null!=player){
				player.start();
				playState = 3;	
			} else if (target == player && 1 == playState)
			{
				playState = 2;
			}
			
			// A replaced player that is still tracked in activePlayers is stopped and released
			// here.
			if ((target != player) && activePlayers.contains(target)) {
				target.stop();
				target.release();
			}
		}
	}

	final class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public final void onPrepared(MediaPlayer preparedPlayer) {
			post(new PlaybackStarter(preparedPlayer));
		}

	}

	final class ResultCallbackHandler extends FocusMediaPlayer {
		private VideoPlayer owner;

		ResultCallbackHandler(VideoPlayer destination) {
			super();
			owner = destination;
		}

		@Override
		public final void pauseOnFocusLoss(boolean focusLost) {
			if (focusLost) {
				owner.pausePlayback();
			}
		}

	}
	
	private void releasePlayer() {
		pausePlayback();
		// pausePlayback has already moved a playing player to state 2, so both playing and paused
		// players are stopped and released here.
		if (null!=player && 2 == playState) {
			player.stop();
			player.reset();
			player.release();
			activePlayers.remove(player);
		}
		player = null;
		playState = 0;
	}

	@Override
	public void stop() {
		super.stop();
		releasePlayer();
	}

	@Override
	public void release() {
		super.release();
		releasePlayer();
	}

	@Override
	public void pause() {
		super.pause();
		// playState stays 3, which lets resume restart the player.
		if (null != player && 3 == playState) {
			player.pause();
		}
	}

	@Override
	public void resume() {
		super.resume();
		if (null != player && 3 == playState) {
			player.start();
		}		
	}

}
