// Stand-in for the YouTube Android Player API (no registry here serves it; on a device it drives the YouTube app).
package com.google.android.youtube.player;

/** A player of YouTube videos, handed out by YouTubePlayerView.initialize. */
public interface YouTubePlayer {

	int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

	void loadVideo(String videoId);

	void cueVideo(String videoId);

	void play();

	void pause();

	boolean isPlaying();

	void addFullscreenControlFlag(int flag);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setOnFullscreenListener(OnFullscreenListener listener);

	interface Provider {
	}

	enum ErrorReason {
		NOT_PLAYABLE
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}
}
