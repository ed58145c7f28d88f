/*
 * Checks what the main activity does at start-up over several launches: the news dialog, the
 * rating prompt and the start counter. State carries from one launch to the next through shared
 * preferences, and the served data files can be rewritten between launches.
 */
package at.torratec.musiccharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import at.torratec.musiccharts.settings.GlobalSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StartupTest extends AppTestBase {

	private static final String APP = "Music Charts Deluxe";
	private static final String RATE = "Rate Music Charts Deluxe";
	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** The first shown dialog with that title, or null; progress dialogs of the update are shown too. */
	private static AlertDialog shown(String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// The cast holds for progress dialogs too, since ProgressDialog extends AlertDialog.
			if (title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void newNewsAreShownOnceAndNotWithoutServer() throws Exception {
		ActivityController<ShowChartsList> controller = launch();
		assertEquals(readData("news.txt").trim(), shadowOf(shown(APP)).getMessage().toString());

		// Clears the list of shown dialogs, so the next check sees only the next launch.
		ShadowDialog.reset();
		controller = relaunch(controller);
		// News that were already shown once are not shown again.
		assertNull(shown(APP));

		writeData("news.txt", "Other news");
		stopServer();
		relaunch(controller);
		// New news are not shown when the server can't be reached.
		assertNull(shown(APP));
	}

	@Test
	public void ratingPromptComesAfterEnoughLaunchesAndDaysUntilNoThanks() throws Exception {
		writeData("news.txt", "");
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// 20 launches but only one day since the first launch: no prompt.
		prefs.edit().putLong("launch_count", 20).putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
		ActivityController<ShowChartsList> controller = launch();
		assertNull(shown(RATE));

		// With the first launch four days back, the prompt is still absent on the first relaunch
		// and shows on the second.
		prefs.edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
		controller = relaunch(controller);
		assertNull(shown(RATE));
		controller = relaunch(controller);

		// Declining with the negative button ends the prompt for good: even at 50 launches it
		// stays away.
		shown(RATE).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		ShadowDialog.reset();
		prefs.edit().putLong("launch_count", 50).commit();
		relaunch(controller);
		assertNull(shown(RATE));
	}

	@Test
	public void interstitialCounterStartsOverAtEveryThirdStart() throws Exception {
		ActivityController<ShowChartsList> controller = launch();
		// The counter goes 1, 2 and then 0, so every third start begins it over.
		assertEquals(1, GlobalSettings.getIntPref("appOpeningCounter", -1, controller.get()));
		controller = relaunch(controller);
		assertEquals(2, GlobalSettings.getIntPref("appOpeningCounter", -1, controller.get()));
		controller = relaunch(controller);
		assertEquals(0, GlobalSettings.getIntPref("appOpeningCounter", -1, controller.get()));
	}
}
