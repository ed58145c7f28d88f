package at.torratec.musiccharts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import at.torratec.musiccharts.network.InternetHelper;

import java.net.URLEncoder;

/**
 * Shows the maker's current news for an app once: the text is fetched from the chart server off
 * the main thread, and a text that was shown before is not shown again.
 */
public class NewsInformer {

	private static final String NEWS_URL = "http://charts.example/news/news.php?app=";

	static Thread newsThread;

	public static void inform(final Activity activity, final String appName) {
		newsThread = new Thread() {
			public void run() {
				final String news;
				try {
					news = InternetHelper.downloadTextFile(NEWS_URL + URLEncoder.encode(appName, "UTF-8"));
				} catch (Exception e) {
					return;
				}
				if (news == null || news.trim().length() == 0) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showOnce(activity, appName, news.trim());
					}
				});
			}
		};
		newsThread.start();
	}

	private static void showOnce(Activity activity, String appName, String news) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (activity.isFinishing() || news.equals(prefs.getString("lastnews", null))) {
			return;
		}
		prefs.edit().putString("lastnews", news).commit();

		new AlertDialog.Builder(activity)
				.setTitle(appName)
				.setMessage(news)
				.setPositiveButton("OK", null)
				.show();
	}
}
