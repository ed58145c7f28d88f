// Stand-in for the old AdMob SDK's banner (not served by any registry here; ad services are not rebuilt).
// It never delivers an ad, so it shows nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
