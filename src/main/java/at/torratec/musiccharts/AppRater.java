/*
 * Counts launches in its own "apprater" preference file and shows a three-button rating dialog
 * once both thresholds are met. "Rate" and "No, thanks" set a flag that stops all later counting.
 * "Remind me later" restarts both the count and the clock from the current time.
 */
package at.torratec.musiccharts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days. Rating
 * or "no, thanks" ends the asking; "later" starts the counting over.
 */
public class AppRater {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	public static void app_launched(Context context, String appName) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		long now = System.currentTimeMillis();
		// The count is raised before the check, so the seventh launch itself can prompt.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch is stored yet. Writing it together with the count starts the
		// three days at the first counted launch.
		if (firstLaunch == 0) {
			firstLaunch = now;
		}
		prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();

		// Three days is 3*24*60*60*1000 = 259200000 ms, and the 24L keeps the product in long
		// arithmetic. Both conditions must hold, so seven launches on the first day still wait
		// until 72 hours have passed.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT && now >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			showRateDialog(context, appName, prefs);
		}
	}

	private static void showRateDialog(final Context context, String appName, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle("Rate " + appName)
				.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Needs seven more launches and three more days from now before the dialog
						// returns.
						prefs.edit().putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.show();
	}
}
