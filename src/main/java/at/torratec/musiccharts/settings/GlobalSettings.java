package at.torratec.musiccharts.settings;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;

import at.torratec.musiccharts.db.DBManager;
import at.torratec.musiccharts.network.InternetHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * App-wide helpers: preferences, handler messages, the chart file's URL, the preview-picture
 * folder and the YouTube look-up of a song.
 */
public class GlobalSettings {

	private static final String YOUTUBE_SEARCH_URL =
			"http://www.googleapis.com/youtube/v3/search?part=id&type=video&maxResults=1&key=YOUR_YOUTUBE_API_KEY&q=";

	private static final String YOUTUBE_THUMBNAIL_URL = "http://i.ytimg.com/vi/%s/default.jpg";

	public static Message getMessage(int what, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		return msg;
	}

	/** The chart file, beside charts_checkforupdate.php on the chart server. */
	public static String getUpdateUrl(Boolean initialUpdate) {
		return "http://charts.example/musicchartsdeluxe/charts_getdata.php?initial=" + (initialUpdate ? 1 : 0);
	}

	public static int getIntPref(String key, int defaultValue, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	public static void setIntPref(String key, int value, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getBooleanPref(String key, boolean defaultValue, Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}

	public static void setBooleanPref(String key, boolean value, Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	//=============================== preview pictures ===============================

	private static File getPreviewPicDir() {
		return new File(Environment.getExternalStorageDirectory(), "musicchartsdeluxe/previewpics");
	}

	/** The preview picture of a video, which need not exist yet. */
	public static File getPreviewImage(String youtubeId) {
		return new File(getPreviewPicDir(), youtubeId + ".jpg");
	}

	/** Keeps the gallery from scanning the preview pictures. */
	public static void createNoMediaFile() {
		File dir = getPreviewPicDir();
		dir.mkdirs();
		try {
			new File(dir, ".nomedia").createNewFile();
		} catch (IOException e) {
			// no external storage: there are no pictures to hide either
		}
	}

	public static void deleteAndCreatePreviewPicDir() {
		File dir = getPreviewPicDir();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.mkdirs();
	}

	//=============================== youtube ===============================

	/**
	 * Searches YouTube for "interpret title" and stores the first video's id. Whenever the search
	 * answered the song is marked as tried, so a failed request leaves it for a later try.
	 * Returns true when an id was found.
	 */
	public static boolean getYoutubeIDAndPreviewPic(Integer songid, DBManager db, Boolean downloadPic) {
		String youtubeId = null;
		try {
			String query = URLEncoder.encode(db.getInterpret(songid) + " " + db.getTitle(songid), "UTF-8");
			String answer = InternetHelper.downloadTextFile(YOUTUBE_SEARCH_URL + query);
			if (answer == null) {
				return false;
			}
			JSONArray items = new JSONObject(answer).getJSONArray("items");
			if (items.length() > 0) {
				youtubeId = items.getJSONObject(0).getJSONObject("id").getString("videoId");
			}
		} catch (Exception e) {
			return false;
		}

		db.setAlreadyTried(songid, "1");
		if (youtubeId == null) {
			return false;
		}
		db.setYoutubeId(songid, youtubeId);

		if (downloadPic) {
			byte[] pic = InternetHelper.downloadBytes(String.format(YOUTUBE_THUMBNAIL_URL, youtubeId));
			if (pic != null) {
				try {
					getPreviewPicDir().mkdirs();
					FileOutputStream out = new FileOutputStream(getPreviewImage(youtubeId));
					out.write(pic);
					out.close();
				} catch (IOException e) {
					// the id is kept, the list then shows the no-image icon
				}
			}
		}
		return true;
	}
}
