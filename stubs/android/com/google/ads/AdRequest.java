// Stand-in for the old AdMob SDK (not served by any registry here; ad services are not rebuilt).
package com.google.ads;

/** A request for an ad. */
public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
