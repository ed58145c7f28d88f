// Stand-in for the YouTube Android Player API (no registry here serves it; on a device it drives the YouTube app).
package com.google.android.youtube.player;

/** Why a player could not be initialized. */
public enum YouTubeInitializationResult {
	SERVICE_MISSING
}
