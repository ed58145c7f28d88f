// Stand-in for the YouTube Android Player API (no registry here serves it; on a device it drives the YouTube app).
// It plays nothing: its player keeps the loaded or cued video and whether it plays, and tells the app's listeners.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Reports success to the listener on the main thread, as the real view does once the service answers. */
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
			}
		});
	}

	/** The player behind the view; its fields show what it holds. */
	public static class Player implements YouTubePlayer {
		public String videoId;
		public boolean playing;
		public int fullscreenFlags;
		public PlaybackEventListener playbackEventListener;
		public PlayerStateChangeListener playerStateChangeListener;
		public OnFullscreenListener onFullscreenListener;

		public void loadVideo(String id) {
			videoId = id;
			play();
		}

		public void cueVideo(String id) {
			videoId = id;
			pause();
		}

		public void play() {
			playing = videoId != null;
			if (playing && playbackEventListener != null) {
				playbackEventListener.onPlaying();
			}
		}

		public void pause() {
			playing = false;
			if (playbackEventListener != null) {
				playbackEventListener.onPaused();
			}
		}

		public boolean isPlaying() {
			return playing;
		}

		public void addFullscreenControlFlag(int flag) {
			fullscreenFlags |= flag;
		}

		public void setPlaybackEventListener(PlaybackEventListener listener) {
			playbackEventListener = listener;
		}

		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			playerStateChangeListener = listener;
		}

		public void setOnFullscreenListener(OnFullscreenListener listener) {
			onFullscreenListener = listener;
		}
	}
}
