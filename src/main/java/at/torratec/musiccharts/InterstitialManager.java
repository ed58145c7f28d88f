package at.torratec.musiccharts;

import android.app.Activity;
import android.content.Context;

import at.torratec.musiccharts.settings.GlobalSettings;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

/**
 * Requests full-screen adverts, either at once or on every n-th call of a counter kept in the
 * preferences.
 */
public class InterstitialManager {

	private static final String AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";

	public static void requestInterstitialAdByCounter(Context context, Activity activity, String counterKey, int n) {
		int counter = GlobalSettings.getIntPref(counterKey, 0, context) + 1;
		if (counter >= n) {
			requestInterstitialAd(activity);
			counter = 0;
		}
		GlobalSettings.setIntPref(counterKey, counter, context);
	}

	/** Shows the interstitial if one comes. */
	public static void requestInterstitialAd(Activity activity) {
		final InterstitialAd interstitial = new InterstitialAd(activity, AD_UNIT_ID);
		interstitial.setAdListener(new AdListener() {
			public void onReceiveAd(Ad ad) {
				interstitial.show();
			}

			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			}
		});
		interstitial.loadAd(new AdRequest());
	}
}
