// Stand-in for the YouTube Android Player API (no registry here serves it; on a device it drives the YouTube app).
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity that hosts a YouTubePlayerView. */
public class YouTubeBaseActivity extends Activity {
}
