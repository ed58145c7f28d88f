/*
 * Exercises the explore screen, which steps through songs either across all charts or within one
 * chart. It covers the country-bound next button, the picture and play paths of songs with and
 * without a video, and leaving the screen while a video look-up still hangs on a silent socket.
 */
package at.torratec.musiccharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.torratec.musiccharts.settings.GlobalSettings;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class ShowExploreTest extends AppTestBase {

	private static String text(ShowExplore activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the button until the song shown is the one with that title, fetching its video on the way. */
	private static void nextUntil(ShowExplore activity, int button, String title) throws InterruptedException {
		// Stops at the title or after 400 clicks. Each click may start a grabber thread that
		// fetches the song's video, and waitFor joins it before the next step. The assert below
		// fails if the title was never reached.
		for (int i = 0; i < 400 && !activity.db.getTitle(activity.songId).equals(title); i++) {
			activity.findViewById(button).performClick();
			waitFor(activity.grabberThread);
		}
		assertEquals(title, text(activity, R.id.exploreTitle));
	}

	@Test
	public void exploreAllChartsShowsSongsAndNextInCountryStaysInIt() throws Exception {
		ShowChartsList main = launch().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.exploreChartList));
		ShowExplore activity = Robolectric.buildActivity(ShowExplore.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Tap the image to play the song!!", ShadowToast.getTextOfLatestToast());
		waitFor(activity.grabberThread);

		nextUntil(activity, R.id.butExploreNextSong, "Seaside Town");
		// Each of eight steps with the this-country button must land on a song of a United Kingdom
		// chart. The artist and chart name on screen must match the database.
		for (int i = 0; i < 8; i++) {
			activity.findViewById(R.id.butExploreNextSongThisCountry).performClick();
			waitFor(activity.grabberThread);
			assertEquals("gb", activity.db.getChartsCountryFlagBySongId(activity.songId));
			assertEquals(activity.db.getInterpret(activity.songId), text(activity, R.id.exploreArtist));
			assertEquals(activity.db.getChartsName(activity.charts_id), text(activity, R.id.exploreCountryName));
		}
	}

	@Test
	public void exploreOneChartPlaysOnlySongsWithVideo() throws Exception {
		launch();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowExplore.class);
		ShowExplore activity = Robolectric.buildActivity(ShowExplore.class, intent.putExtra("chartListID", 4)).setup().get();
		// With one chart given in the intent, the all-charts next button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.butExploreNextSong).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imgLastFmExplore).getVisibility());

		nextUntil(activity, R.id.butExploreNextSongThisCharts, "Midnight Ferry");
		// A song whose look-up found no video shows the not-found picture, and tapping it only
		// gives a toast.
		assertEquals(R.drawable.songs_notfound,
				shadowOf(((ImageView) activity.findViewById(R.id.exploreSongPic)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.exploreSongPic).performClick();
		assertEquals("No youtube video available", ShadowToast.getTextOfLatestToast());

		nextUntil(activity, R.id.butExploreNextSongThisCharts, "Lighthouse");
		// A song with a video has its preview picture stored under the video id. The play button
		// passes the song id to the player, which titles itself with artist and title and loads
		// that video.
		assertTrue(GlobalSettings.getPreviewImage("mE5qBv3UcHn").exists());
		activity.findViewById(R.id.butExplorePlayInYoutube).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals((int) activity.songId, play.getExtras().getInt("songIdKey"));

		ShowExplorePlayer player = Robolectric.buildActivity(ShowExplorePlayer.class, play).setup().get();
		idle();
		assertEquals("Music Charts Deluxe: Harper Cole - Lighthouse", player.getTitle().toString());
		assertEquals("mE5qBv3UcHn", ((YouTubePlayerView.Player) player.player).videoId);
	}

	@Test
	public void leavingWhileGrabbingReturnsAtOnceAndTheLateGrabLeavesTheScreenAlone() throws Exception {
		launch();
		// The silent socket takes the grabber's request without answering, so the thread is still
		// alive after the screen is destroyed. Closing the socket fails the request, and waitFor
		// then runs whatever the thread posted; the test passes if that raises nothing.
		ServerSocket silent = silentServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowExplore.class).putExtra("chartListID", 4);
		ActivityController<ShowExplore> controller = Robolectric.buildActivity(ShowExplore.class, intent).setup();
		controller.pause().stop().destroy();
		assertTrue(controller.get().grabberThread.isAlive());
		silent.close();
		waitFor(controller.get().grabberThread);
	}
}
