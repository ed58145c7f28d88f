/*
 * Drives the song list activity under Robolectric against the local chart server. Each test opens
 * a chart's song list and waits, where needed, for the worker thread that looks up videos. It then
 * checks the rows, the player's video, toasts, dialogs and started intents. The tests read the
 * activity's fields (songListView, songs, songId, player, dataGrabberThread) directly. The player
 * is the stub view's Player, so its videoId, its playing flag and its stored listeners stand in
 * for playback and can be fired by hand.
 */
package at.torratec.musiccharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import at.torratec.musiccharts.settings.GlobalSettings;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class ShowSongListTest extends AppTestBase {

	/** Austria Top 40: ranks 1, 3 and 4 are in the video catalogue, rank 2 is not. */
	private static final int AUSTRIA = 1;

	@Before
	public void setUpCharts() throws Exception {
		// Runs the main activity through a whole lifecycle once, so the chart data it loads is in
		// place before any test opens a song list straight from an intent.
		launch().pause().stop().destroy();
	}

	private static View row(ShowSongList activity, int position) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so it works
		// without layout; the null convertView means no view is recycled.
		return activity.songListView.getAdapter().getView(position, null, activity.songListView);
	}

	private static YouTubePlayerView.Player player(ShowSongList activity) {
		// The cast works because the stub view only ever hands out YouTubePlayerView.Player;
		// before initialization it just yields null.
		return (YouTubePlayerView.Player) activity.player;
	}

	private static int imageOf(View row) {
		// Gives the resource id the row's picture was created from, for comparison with R.drawable
		// ids.
		return shadowOf(((ImageView) row.findViewById(R.id.songPic)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void songListShowsRowsAndRetrievesMissingVideos() throws Exception {
		ActivityController<ShowChartsList> main = launch();
		ShowChartsList charts = main.get();
		// Gets the first child of the first group; the click below then picks it by flat position.
		View child = charts.chartsListView.getExpandableListAdapter().getChildView(0, 0, false, null, charts.chartsListView);
		charts.chartsListView.expandGroup(0);
		// Once group 0 is expanded, flat position 0 is its header and position 1 is its first
		// child, so 1 taps child 0 of group 0.
		charts.chartsListView.performItemClick(child, 1, 0);
		Intent tapped = shadowOf(charts).getNextStartedActivity();

		ShowSongList activity = Robolectric.buildActivity(ShowSongList.class, tapped).setup().get();
		assertEquals("Music Charts Deluxe: Austria Top 40", activity.getTitle().toString());
		// Video ids are filled in by the worker thread, so the asserts below must wait for it to
		// end.
		waitFor(activity.dataGrabberThread);

		View first = row(activity, 0);
		assertEquals("1", ((TextView) first.findViewById(R.id.position)).getText().toString());
		assertEquals("Northern Lights", ((TextView) first.findViewById(R.id.title)).getText().toString());
		assertEquals("The Lanterns", ((TextView) first.findViewById(R.id.artist)).getText().toString());
		assertEquals("Xk3pLq9TzWa", activity.songs.get(0));
		// Rank 2 is not in the catalogue, so its id stays null and its row shows the not-found
		// picture.
		assertNull(activity.songs.get(1));
		// The thumbnail of a found video is also stored as a preview file.
		assertTrue(GlobalSettings.getPreviewImage("Xk3pLq9TzWa").exists());
		assertEquals(R.drawable.songs_notfound, imageOf(row(activity, 1)));
		assertEquals(View.GONE, activity.findViewById(R.id.imgLastFm).getVisibility());
		// the worker's cursor is its own: no closed cursor is left for a restart to requery
		for (Cursor managed : shadowOf(activity).getManagedCursors()) {
			assertFalse(managed.isClosed());
		}
	}

	@Test
	public void leavingWhileRetrieverDownloadsReturnsAtOnceAndComingBackGoesOn() throws Exception {
		// This socket is closed only after the restart, so the worker is still busy when the
		// activity leaves and when it comes back.
		ServerSocket silent = silentServer();
		ActivityController<ShowSongList> controller = Robolectric.buildActivity(ShowSongList.class, songListIntent(AUSTRIA)).setup();
		ShowSongList activity = controller.get();
		// Pause and stop must return while the download still runs, as the alive check right after
		// shows.
		controller.pause().stop();
		assertTrue(activity.dataGrabberThread.isAlive());

		// Sends proxy traffic back to the chart server, so requests made after coming back are
		// answered; rank 4's id at position 3 shows that the lookup went on.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		controller.restart().resume();
		silent.close();
		waitFor(activity.dataGrabberThread);
		assertEquals("pT4hZs8KyLu", activity.songs.get(3));
	}

	@Test
	public void retrieverWithoutServerSaysSoAndLastFmChartShowsLogo() throws Exception {
		stopServer();
		// Chart 4 is the Last.fm chart: with no server, its rows show the big icon rather than the
		// not-found picture, and the logo is visible.
		ShowSongList activity = openSongList(4).get();
		assertEquals("Couldn't automatically retrieve youtube data as no internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.songs_bigicon, imageOf(row(activity, 0)));

		View logo = activity.findViewById(R.id.imgLastFm);
		assertEquals(View.VISIBLE, logo.getVisibility());
		logo.performClick();
		assertEquals(Uri.parse("http://www.last.fm"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void playerPlaysFirstVideoThenTappedRowsAndMovesAlong() throws Exception {
		ShowSongList activity = openSongList(AUSTRIA).get();
		assertEquals("Xk3pLq9TzWa", player(activity).videoId);
		assertTrue(player(activity).isPlaying());
		// The playing row is marked with an orange background.
		assertEquals(Color.rgb(255, 140, 0), ((ColorDrawable) row(activity, 0).getBackground()).getColor());

		// Tapping row 2 (rank 3) loads its video; next then moves from position 2 to 3.
		activity.songListView.performItemClick(row(activity, 2), 2, 0);
		assertEquals("bR7mNc2VdQe", player(activity).videoId);
		activity.findViewById(R.id.songsNext).performClick();
		assertEquals("pT4hZs8KyLu", player(activity).videoId);
		// Position 3 is the last row, so a further next leaves songId at 3.
		activity.findViewById(R.id.songsNext).performClick();
		assertEquals(3, activity.songId);

		// Two presses of previous go from 3 to 2 and then to 1. Position 1 has no video, so the
		// player keeps bR7mNc2VdQe from position 2 rather than losing it.
		activity.findViewById(R.id.songsPrevious).performClick();
		activity.findViewById(R.id.songsPrevious).performClick();
		assertEquals(1, activity.songId);
		assertEquals("bR7mNc2VdQe", player(activity).videoId);
		activity.findViewById(R.id.songsPrevious).performClick();
		assertEquals("Xk3pLq9TzWa", player(activity).videoId);
	}

	@Test
	public void playPauseIconFollowsPlayerAndVideoEndPlaysNextSong() throws Exception {
		ActivityController<ShowSongList> controller = openSongList(AUSTRIA);
		ShowSongList activity = controller.get();
		View playPause = activity.findViewById(R.id.songsPlayPause);
		// The icon follows the player's state through the playback listener, which the stub's
		// pause and play call.
		playPause.performClick();
		assertFalse(player(activity).isPlaying());
		assertEquals(R.drawable.ic_media_play, shadowOf(activity.butPlayPause.getDrawable()).getCreatedFromResId());
		playPause.performClick();
		assertEquals(R.drawable.ic_media_pause, shadowOf(activity.butPlayPause.getDrawable()).getCreatedFromResId());

		activity.songListView.performItemClick(row(activity, 2), 2, 0);
		// Fires the end of the video by hand through the listener the activity registered; with
		// autoplay on, rank 3's end loads rank 4.
		player(activity).playerStateChangeListener.onVideoEnded();
		assertEquals("pT4hZs8KyLu", player(activity).videoId);

		GlobalSettings.setBooleanPref("autoplaynextsong", false, activity);
		// The changed preference is read again on resume, so autoplay is off for the end of video
		// below.
		controller.pause().resume();
		idle();
		activity.songListView.performItemClick(row(activity, 2), 2, 0);
		player(activity).playerStateChangeListener.onVideoEnded();
		// With autoplay off, the ended video stays loaded.
		assertEquals("bR7mNc2VdQe", player(activity).videoId);
	}

	@Test
	public void playPauseWaitsForThePlayerAndARestoredPlayerIsTakenOn() throws Exception {
		ShowSongList activity = Robolectric.buildActivity(ShowSongList.class, songListIntent(AUSTRIA)).create().get();
		activity.findViewById(R.id.songsPlayPause).performClick();
		// After create alone no player exists yet, and play/pause must do nothing rather than
		// throw.
		assertNull(activity.player);

		YouTubePlayerView.Player restored = new YouTubePlayerView.Player();
		restored.cueVideo("Xk3pLq9TzWa");
		// A restored player is taken over as it stands: its cued video is kept and play/pause
		// starts it.
		activity.onInitializationSuccess(activity.youTubeView, restored, true);
		activity.findViewById(R.id.songsPlayPause).performClick();
		assertTrue(restored.isPlaying());
		assertEquals(R.drawable.ic_media_pause, shadowOf(activity.butPlayPause.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fullscreenLandscapeAndFailedPlayerLayouts() throws Exception {
		ActivityController<ShowSongList> controller = openSongList(AUSTRIA);
		ShowSongList activity = controller.get();
		player(activity).onFullscreenListener.onFullscreen(true);
		assertEquals(View.GONE, activity.linLayoutSongList.getVisibility());
		player(activity).onFullscreenListener.onFullscreen(false);
		assertEquals(View.VISIBLE, activity.linLayoutSongList.getVisibility());

		RuntimeEnvironment.setQualifiers("+land");
		// The activity handles the configuration change itself: the same instance stays and its
		// main layout turns horizontal.
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertTrue(controller.get() == activity);
		assertEquals(LinearLayout.HORIZONTAL, activity.linLayoutMain.getOrientation());

		// A failed initialization hides the song list and explains it in a dialog.
		activity.onInitializationFailure(activity.youTubeView, YouTubeInitializationResult.SERVICE_MISSING);
		assertEquals(View.GONE, activity.linLayoutSongList.getVisibility());
		assertEquals("Video player couldn't be initialized", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void updateAllCountsFoundAndNotFoundSongs() throws Exception {
		ShowSongList activity = openSongList(AUSTRIA).get();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.updateallyoutubedata));
		waitForToast("Update finished");
		// Of the 4 ranks, 3 are in the catalogue and 1 is not.
		assertEquals("Update finished:\nSuccessful: 3\nNot successful / found: 1", ShadowToast.getTextOfLatestToast());

		stopServer();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.updateallyoutubedata));
		// Waits only for the start of the text; with no server, all 4 ranks fail and a hint to
		// check the connection is added.
		waitForToast("Update finished:\nSuccessful: 0");
		assertEquals("Update finished:\nSuccessful: 0\nNot successful / found: 4\nCheck your internet connection!",
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Stands in for a long press: the menu item reports the given row as its context menu info,
	 * the way the list would.
	 */
	private static void longPressPlay(final ShowSongList activity, final int position) {
		final ListAdapter adapter = activity.songListView.getAdapter();
		activity.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row(activity, position), position, adapter.getItemId(position));
			}
		});
	}

	@Test
	public void longPressOpensVideoInYoutubeApp() throws Exception {
		ShowSongList activity = openSongList(AUSTRIA).get();
		longPressPlay(activity, 1);
		assertEquals("No Youtube video available, please update!!", ShadowToast.getTextOfLatestToast());
		longPressPlay(activity, 0);
		// Nothing resolves the vnd.youtube intent yet, so the app reports that the YouTube app is
		// missing.
		assertEquals("Sorry, but it seems you don't have android youtube app installed!", ShadowToast.getTextOfLatestToast());

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:Xk3pLq9TzWa"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.google.android.youtube";
		app.activityInfo.name = "Player";
		// Registers a handler for exactly that intent, so the app's check finds the YouTube app.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, app);
		longPressPlay(activity, 0);
		// The intent is started from the application context, so it is read from the application's
		// shadow.
		assertEquals(view.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
	}
}
