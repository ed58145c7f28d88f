package at.torratec.musiccharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShowChartsListTest extends AppTestBase {

	@Test
	public void launchShowsTitledMainListWithCountriesAfterSetup() throws Exception {
		ShowChartsList activity = launch().get();

		assertEquals("Music Charts Deluxe", activity.getTitle().toString());
		assertNotNull(activity.findViewById(R.id.chartsList));
		assertEquals(4, activity.chartsListView.getExpandableListAdapter().getGroupCount());
		assertEquals("Setup complete!\nWelcome to Music Charts Deluxe!", ShadowToast.getTextOfLatestToast());
	}
}
