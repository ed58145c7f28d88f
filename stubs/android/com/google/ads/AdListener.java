// Stand-in for the old AdMob SDK (not served by any registry here; ad services are not rebuilt).
package com.google.ads;

/** Told whether an ad came. */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);
}
