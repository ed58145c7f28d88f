package at.torratec.musiccharts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import chartserver.ChartServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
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
	public void copyDataAndStartServer() throws Exception {
		data = tmp.newFolder("data");
		for (String name : new String[] { "charts.txt", "videos.txt", "news.txt", "thumbnail.png" }) {
			Files.copy(new File("stubs/data", name).toPath(), new File(data, name).toPath());
		}
		startServer();
	}

	protected void startServer() throws Exception {
		server = new ChartServer(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	/** Points the app at a socket that takes requests and answers none; closing it fails them. */
	protected static ServerSocket silentServer() throws IOException {
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		return silent;
	}

	@After
	public void stopServer() {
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

	/** Lets the 3200 ms delay of the setup and update start pass. */
	protected static void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
	}

	/** Waits for a worker thread, then runs what it posted. */
	protected static void waitFor(Thread worker) throws InterruptedException {
		if (worker != null) {
			worker.join(20000);
		}
		idle();
	}

	/** Runs an update check or setup that the main list started to its end. */
	protected static void runUpdate(ShowChartsList activity) throws InterruptedException {
		later();
		waitFor(activity.checkForUpdateThread);
		later();
		waitFor(activity.updaterThread);
	}

	/** Launches the app and lets its start-up (setup or update check, news) run to its end. */
	protected ActivityController<ShowChartsList> launch() throws InterruptedException {
		ActivityController<ShowChartsList> controller = Robolectric.buildActivity(ShowChartsList.class).setup();
		runUpdate(controller.get());
		waitFor(NewsInformer.newsThread);
		return controller;
	}

	protected static Intent songListIntent(int chartListID) {
		return new Intent(RuntimeEnvironment.getApplication(), ShowSongList.class).putExtra("chartListID", chartListID);
	}

	/** Opens a chart's song list, as a tap in the main list does, and lets its background retriever finish. */
	protected ActivityController<ShowSongList> openSongList(int chartListID) throws InterruptedException {
		ActivityController<ShowSongList> controller = Robolectric.buildActivity(ShowSongList.class, songListIntent(chartListID)).setup();
		waitFor(controller.get().dataGrabberThread);
		return controller;
	}

	/** Runs posted work until a toast starting with the text shows, for workers that the app keeps no hold of. */
	protected static void waitForToast(String start) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			idle();
			String text = ShadowToast.getTextOfLatestToast();
			if (text != null && text.startsWith(start)) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no toast " + start + ", last: " + ShadowToast.getTextOfLatestToast());
	}

	protected ActivityController<ShowChartsList> relaunch(ActivityController<ShowChartsList> running)
			throws InterruptedException {
		running.pause().stop().destroy();
		return launch();
	}
}
