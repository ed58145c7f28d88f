/*
 * Checks the main chart list against the local chart server from the base class. The cases are
 * first-launch setup and its failure, update checks that find nothing or lack a connection, a
 * changed chart file, a screen closed mid-update, the automatic-check switch, group expansion and
 * chart taps, the empty-list hint, the about screen and the upgrade of a version-one database.
 * Each test reads the outcome from toasts, the list adapter and the database.
 */
package at.torratec.musiccharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import at.torratec.musiccharts.db.DBManager;
import at.torratec.musiccharts.settings.GlobalSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

public class ShowChartsListTest extends AppTestBase {

	/**
	 * Joins each group's "name" with a trailing bar, so four countries read
	 * "Austria|Germany|United Kingdom|United States|" and an empty list reads "".
	 */
	private static String groupNames(ShowChartsList activity) {
		ExpandableListAdapter adapter = activity.chartsListView.getExpandableListAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			names.append(((Map<?, ?>) adapter.getGroup(i)).get("name")).append('|');
		}
		return names.toString();
	}

	@Test
	public void launchShowsTitledMainListWithCountriesAfterSetup() throws Exception {
		ShowChartsList activity = launch().get();

		assertEquals("Music Charts Deluxe", activity.getTitle().toString());
		assertTrue(ShadowToast.showedToast("Starting initial data setup.."));
		assertEquals("Austria|Germany|United Kingdom|United States|", groupNames(activity));
		// Group 2 is the United Kingdom, which the setup gives two charts.
		assertEquals(2, activity.chartsListView.getExpandableListAdapter().getChildrenCount(2));
		assertEquals("Setup complete!\nWelcome to Music Charts Deluxe!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setupWithoutServerFailsAndMenuUpdateRetriesIt() throws Exception {
		// Launching with the server stopped makes the setup fail. Starting it again and choosing
		// update from the menu runs the missed setup through the same runUpdate sequence.
		stopServer();
		ShowChartsList activity = launch().get();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Initial setup failed."));
		assertEquals("", groupNames(activity));

		startServer();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.update));
		runUpdate(activity);
		assertEquals("Austria|Germany|United Kingdom|United States|", groupNames(activity));
	}

	@Test
	public void startWithSameDateFindsNoUpdateAndWithoutServerSaysSo() throws Exception {
		// The second launch finds the server's date equal to the stored one, so only the check
		// thread runs and no updater thread is made.
		ActivityController<ShowChartsList> controller = relaunch(launch());
		assertTrue(ShadowToast.showedToast("No charts data update available!"));
		assertNull(controller.get().updaterThread);

		// Without a server the availability check fails first, and the no-internet toast replaces
		// the check.
		stopServer();
		relaunch(controller);
		assertEquals("No check for updates done as no internet connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changedChartFileIsUpdatedKeepingHiddenCountriesAndDeletingOldPictures() throws Exception {
		ActivityController<ShowChartsList> controller = launch();
		controller.get().db.setFilter("us", false);
		File oldPic = GlobalSettings.getPreviewImage("oldVideo");
		assertTrue(oldPic.createNewFile());
		// Moving the date a week forward marks the file as new. The added chart 6 with flag de,
		// with its one song, gives Germany a second child.
		writeData("charts.txt", readData("charts.txt").replace("2026-12-14 08:00", "2026-12-21 08:00")
				.replace("[data]", "6;Germany Airplay;de\n[data]").replace("[end]", "6;1;Frieda Klang;Bis Morgen\n[end]"));

		ShowChartsList activity = relaunch(controller).get();

		assertTrue(ShadowToast.showedToast("Charts data update is available!\nStarting update.."));
		assertEquals("Successfully updated charts data!", ShadowToast.getTextOfLatestToast());
		// The United States, hidden before the update, stays hidden, so only three groups remain.
		assertEquals("Austria|Germany|United Kingdom|", groupNames(activity));
		assertEquals(2, activity.chartsListView.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("2026-12-21 08:00", activity.db.getLastUpdateDate());
		// The update empties the preview folder of the old picture but recreates its .nomedia
		// file.
		assertFalse(oldPic.exists());
		assertTrue(new File(oldPic.getParentFile(), ".nomedia").exists());
	}

	@Test
	public void screenClosedBeforeTheUpdateReportsKeepsItsData() throws Exception {
		ActivityController<ShowChartsList> controller = launch();
		writeData("charts.txt", readData("charts.txt").replace("2026-12-14 08:00", "2026-12-21 08:00"));
		ShowChartsList activity = controller.get();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.update));
		later();
		waitFor(activity.checkForUpdateThread);
		later();
		// The updater is joined without idling the main looper, so its result is never posted
		// before the screen is destroyed. The date read through a fresh DBManager shows the data
		// was written anyway.
		activity.updaterThread.join(20000);
		controller.pause().stop().destroy();
		idle();
		assertEquals("2026-12-21 08:00", new DBManager(activity).open().getLastUpdateDate());
	}

	@Test
	public void menuUpdateChecksEvenWhenAutomaticCheckIsOff() throws Exception {
		ActivityController<ShowChartsList> controller = launch();
		// With automatic checks off, the relaunch starts no check thread, while the menu update
		// below still runs one.
		controller.get().db.setAutomaticUpdateCheck("0");
		ShowChartsList activity = relaunch(controller).get();
		assertNull(activity.checkForUpdateThread);

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.update));
		runUpdate(activity);
		assertEquals("No charts data update available!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expandedGroupStaysExpandedAndTappedChartOpensItsSongList() throws Exception {
		ActivityController<ShowChartsList> controller = launch();
		ShowChartsList activity = controller.get();
		activity.chartsListView.expandGroup(2);
		// Pausing and resuming rebuilds the list; group 2 must keep its expanded state and group 0
		// must stay collapsed.
		controller.pause().resume();
		assertTrue(activity.chartsListView.isGroupExpanded(2));
		assertFalse(activity.chartsListView.isGroupExpanded(0));

		View child = activity.chartsListView.getExpandableListAdapter().getChildView(2, 0, false, null, activity.chartsListView);
		assertEquals("Last.fm UK Weekly Top Tracks", ((TextView) child.findViewById(R.id.toptext_child)).getText().toString());
		// With only group 2 expanded, groups 0 to 2 take flat positions 0 to 2 and its first child
		// takes 3. The tap must start the song list with that chart's id, 4.
		activity.chartsListView.performItemClick(child, 3, 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowSongList.class.getName(), started.getComponent().getClassName());
		assertEquals(4, started.getExtras().getInt("chartListID"));
	}

	@Test
	public void noCountryShownGivesHint() throws Exception {
		ActivityController<ShowChartsList> controller = launch();
		// With every country filter off, the resumed list has no groups and shows the hint toast.
		controller.get().db.setAllFilters(false);
		controller.pause().resume();
		assertEquals("", groupNames(controller.get()));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No items to display!"));
	}

	@Test
	public void aboutMenuShowsAboutText() throws Exception {
		ShowChartsList activity = launch().get();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.about));
		Intent started = shadowOf(activity).getNextStartedActivity();
		ShowAboutText about = Robolectric.buildActivity(ShowAboutText.class, started).setup().get();
		assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.aboutText)).getText().toString());
	}

	@Test
	public void versionOneDatabaseIsUpgradedKeepingItsCharts() throws Exception {
		// Builds a version-one database by hand, with the old tables and one chart 7 whose song
		// must survive the upgrade done at launch.
		File file = RuntimeEnvironment.getApplication().getDatabasePath("musicchartsDB");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE charts (_id INTEGER PRIMARY KEY, charts_index VARCHAR, name VARCHAR, flag VARCHAR, display VARCHAR);");
		old.execSQL("CREATE TABLE songs (_id INTEGER PRIMARY KEY, charts_index VARCHAR, rank VARCHAR, interpret VARCHAR, title VARCHAR, youtubeid VARCHAR, alreadyTried VARCHAR);");
		old.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY, name VARCHAR, value VARCHAR);");
		// The stored last-update date equals the one in the server's chart file, so the launch
		// after the upgrade reports no update instead of running a setup.
		old.execSQL("INSERT INTO settings (name, value) VALUES ('lastupdate', '2026-12-14 08:00'), ('automaticupdatecheck', '1'),"
				+ " ('automaticdataretriever', '1'), ('previewimages', '1'), ('videoappid', '0');");
		old.execSQL("INSERT INTO charts (charts_index, name, flag, display) VALUES ('7', 'Austria Classics', 'at', '1');");
		old.execSQL("INSERT INTO songs (charts_index, rank, interpret, title, alreadyTried) VALUES ('7', '1', 'Old Band', 'Old Song', '0');");
		old.setVersion(1);
		old.close();

		ShowChartsList activity = launch().get();

		assertEquals("No charts data update available!", ShadowToast.getTextOfLatestToast());
		assertEquals("Austria|", groupNames(activity));
		assertEquals(1, activity.db.querySongsOverview(7).getCount());
	}
}
