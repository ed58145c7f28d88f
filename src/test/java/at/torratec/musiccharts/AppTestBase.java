package at.torratec.musiccharts;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import chartserver.ChartServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Runs each test against the server replacement, on a copy of stubs/data that a test may change. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected File data;
	protected ChartServer server;

	@Before
	public void startServer() throws Exception {
		data = tmp.newFolder("data");
		for (String name : new String[] { "charts.txt", "videos.txt", "news.txt", "thumbnail.png" }) {
			Files.copy(new File("stubs/data", name).toPath(), new File(data, name).toPath());
		}
		server = new ChartServer(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The server goes away; its port stays closed. */
	protected void stopServerNow() {
		server.stop();
	}

	protected void writeData(String name, String text) throws Exception {
		Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	protected String readData(String name) throws Exception {
		return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the delayed start pass, waits for a worker thread, then runs what it posted. */
	protected static void finish(Thread worker) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		if (worker != null) {
			worker.join(20000);
		}
		idle();
	}

	/** Launches the app and lets its start-up (setup or update check, news) run to its end. */
	protected ActivityController<ShowChartsList> launch() throws InterruptedException {
		ActivityController<ShowChartsList> controller = Robolectric.buildActivity(ShowChartsList.class).setup();
		ShowChartsList activity = controller.get();
		finish(activity.checkForUpdateThread);
		finish(activity.updaterThread);
		NewsInformer.newsThread.join(20000);
		idle();
		return controller;
	}
}
