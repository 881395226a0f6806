/*
 * Keeps at most one MediaPlayer. playAudio releases the current player and, unless its path was
 * the one playing, starts a new one whose progress task reposts itself on the main looper.
 * Completion, errors and stops all go through stop, which cancels progress, releases the player
 * and notifies the listener.
 */
package com.brasanix.lowest.android.ui.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one voice file at a time and reports its progress to the registered listener: 1 started,
 * 2 playing (with the percent played, every 200 ms), 3 stopped, 6 finished, 7 error.
 */
public class MCAudioUtils {

	public static final int STATUS_START = 1;
	public static final int STATUS_PLAYING = 2;
	public static final int STATUS_STOP = 3;
	public static final int STATUS_COMPLETE = 6;
	public static final int STATUS_ERROR = 7;

	private static MCAudioUtils audioUtils;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AudioPlayListener listener;
	private MediaPlayer player;
	private String playingPath;

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.isPlaying()) {
				// Percent played: e.g. 1500 ms of 3000 gives 1500 * 100 / 3000 = 50; the max
				// guards against a zero duration.
				notifyStatus(STATUS_PLAYING, player.getCurrentPosition() * 100 / Math.max(1, player.getDuration()));
				handler.postDelayed(this, 200);
			}
		}
	};

	public static MCAudioUtils getInstance(Context context) {
		if (audioUtils == null) {
			audioUtils = new MCAudioUtils();
		}
		return audioUtils;
	}

	public void registerListener(AudioPlayListener listener) {
		this.listener = listener;
	}

	/** Plays the file, or stops it when it is the one playing. */
	public void playAudio(String path) {
		// Taken before stop clears playingPath, so calling again with the playing path only stops
		// it.
		boolean same = path.equals(playingPath);
		stop(STATUS_STOP);
		if (same) {
			return;
		}
		// Set before any notification, so the start, progress and error callbacks carry this path.
		playingPath = path;
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop(STATUS_COMPLETE);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stop(STATUS_ERROR);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
			notifyStatus(STATUS_START, 0);
			handler.postDelayed(progress, 200);
		} catch (Exception e) {
			stop(STATUS_ERROR);
		}
	}

	private void stop(int status) {
		if (player != null) {
			handler.removeCallbacks(progress);
			player.release();
			player = null;
			// Notified before playingPath is cleared, so the listener still learns which file
			// stopped.
			notifyStatus(status, 0);
			playingPath = null;
		}
	}

	private void notifyStatus(int status, int percent) {
		if (listener != null) {
			listener.onAudioStatusChange(playingPath, playingPath, status, percent);
		}
	}

	public void release() {
		stop(STATUS_STOP);
	}

	public interface AudioPlayListener {
		void onAudioStatusChange(String url, String path, int status, int percent);
	}
}
