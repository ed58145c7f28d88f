// Stand-in for the old AdMob SDK's banner (not served by any registry here; ad services are not rebuilt).
// It never delivers an ad: like the real view without an ad, it is an empty layout that takes no room.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
