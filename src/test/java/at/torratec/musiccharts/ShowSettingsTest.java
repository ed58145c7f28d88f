/*
 * Covers the settings screen. Its three spinners and the auto-play box write to the database and
 * preferences and take effect in a song list. Its filter tab hides a tapped country and ticks or
 * unticks all countries, and the tab-bound menu items show only on that tab.
 */
package at.torratec.musiccharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.Spinner;

import at.torratec.musiccharts.settings.GlobalSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

public class ShowSettingsTest extends AppTestBase {

	private static void choose(ShowSettings activity, int spinnerId, int position) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		// Each spinner must start at position 1, and position 0 turns the setting off, as the
		// asserts below show. The listener is called directly rather than through a selection on
		// the spinner.
		assertEquals(1, spinner.getSelectedItemPosition());
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	@Test
	public void settingsAreStoredAndTurnOffRetrieverAndAutoPlay() throws Exception {
		launch();
		ShowSettings activity = Robolectric.buildActivity(ShowSettings.class).setup().get();
		choose(activity, R.id.settingsSpinnerAutomaticalCheckForUpdates, 0);
		choose(activity, R.id.settingsSpinnerBackgroundRetriever, 0);
		choose(activity, R.id.settingsSpinnerShowPreviewImages, 0);
		assertFalse(activity.db.getAutomaticUpdateCheckAsBool());
		assertEquals(0, (int) activity.db.getAutomaticDataRetriever());
		assertEquals(0, (int) activity.db.getShowPreviewImages());

		CheckBox autoPlay = (CheckBox) activity.findViewById(R.id.chbAutoPlayNextSong);
		assertTrue(autoPlay.isChecked());
		autoPlay.performClick();
		assertFalse(GlobalSettings.getBooleanPref("autoplaynextsong", true, activity));

		// With the retriever off, the song list starts no grabber thread. With previews off, its
		// rows hide the picture, and auto-play follows the cleared box.
		ShowSongList songs = openSongList(1).get();
		assertNull(songs.dataGrabberThread);
		assertEquals(View.GONE, songs.songListView.getAdapter().getView(0, null, songs.songListView)
				.findViewById(R.id.songPic).getVisibility());
		assertFalse(songs.autoPlayNextSong);
	}

	@Test
	public void filterTabHidesTappedCountryAndTicksAll() throws Exception {
		ActivityController<ShowChartsList> main = launch();
		ShowSettings activity = Robolectric.buildActivity(ShowSettings.class).setup().get();
		RoboMenu menu = new RoboMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		// The first menu item is hidden on the first tab, and after switching to tab 1 the second
		// item shows.
		assertFalse(menu.getItem(0).isVisible());
		activity.mTabHost.setCurrentTab(1);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(1).isVisible());

		ListAdapter countries = activity.settingsListView.getAdapter();
		View austria = countries.getView(0, null, activity.settingsListView);
		assertTrue(((CheckBox) austria.findViewById(R.id.checkbox)).isChecked());
		// Tapping Austria's row clears its filter, so the main list resumed afterwards shows three
		// of the four groups.
		activity.settingsListView.performItemClick(austria, 0, countries.getItemId(0));
		main.pause().resume();
		assertEquals(3, main.get().chartsListView.getExpandableListAdapter().getGroupCount());

		// untickall leaves no shown country and clears even the last row's box; tickall brings all
		// four back.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.untickall));
		assertEquals(0, activity.db.getCountryNamesAsArrayList(true).size());
		assertFalse(((CheckBox) countries.getView(3, null, activity.settingsListView).findViewById(R.id.checkbox)).isChecked());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.tickall));
		assertEquals(4, activity.db.getCountryNamesAsArrayList(true).size());
	}
}
