/*
 * Shows the about layout under a fixed window title, with no further state or behaviour.
 */
package at.torratec.musiccharts;

import android.app.Activity;
import android.os.Bundle;

/** Shows the app's about text. */
public class ShowAboutText extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle("Music Charts Deluxe: About");
	}
}
