// Replacement for the maker's chart server and for the YouTube search and thumbnail servers, which can't be had here.
// The app's URLs stay as written: point the JVM's proxy (http.proxyHost/http.proxyPort) at this server, which
// answers by the request's path from the files of its data folder, read anew at each request.
// Start: java stubs/server/chartserver/ChartServer.java <port> [data folder, default stubs/data]
package chartserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ChartServer {

	/** The chart feed's AES key, the same as the app's. */
	private static final byte[] CHART_KEY = "mcd-charts-feed!".getBytes(StandardCharsets.UTF_8);

	private final File dataDir;
	private final HttpServer server;

	public ChartServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "text/plain; charset=utf-8";
		try {
			if (path.equals("/musicchartsdeluxe/charts_checkforupdate.php")) {
				body = read("charts.txt").split("\n", 2)[0].getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/musicchartsdeluxe/charts_getdata.php")) {
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CHART_KEY, "AES"));
				body = cipher.doFinal(read("charts.txt").getBytes(StandardCharsets.UTF_8));
				type = "application/octet-stream";
			} else if (path.equals("/news/news.php")) {
				body = read("news.txt").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/youtube/v3/search")) {
				body = search(query(exchange, "q")).getBytes(StandardCharsets.UTF_8);
				type = "application/json";
			} else if (path.startsWith("/vi/") && path.endsWith("/default.jpg")
					&& videoTitle(path.substring(4, path.length() - 12)) != null) {
				body = Files.readAllBytes(new File(dataDir, "thumbnail.png").toPath());
				type = "image/png";
			} else {
				body = null;
			}
		} catch (Exception e) {
			body = null;
		}

		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
	}

	private static String query(HttpExchange exchange, String name) {
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(name) && kv.length == 2) {
					return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
				}
			}
		}
		return "";
	}

	/** Lines of videos.txt: a video id, a blank, the video's title. */
	private List<String> catalogue() throws IOException {
		return Arrays.asList(read("videos.txt").split("\n"));
	}

	private String videoTitle(String id) throws IOException {
		for (String line : catalogue()) {
			if (line.startsWith(id + " ")) {
				return line.substring(id.length() + 1);
			}
		}
		return null;
	}

	/** The first video whose title holds every word of the query, in the search API's JSON form. */
	private String search(String q) throws IOException {
		List<String> wanted = words(q);
		for (String line : catalogue()) {
			int blank = line.indexOf(' ');
			if (blank > 0 && words(line.substring(blank + 1)).containsAll(wanted)) {
				return "{\"items\":[{\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"" + line.substring(0, blank) + "\"}}]}";
			}
		}
		return "{\"items\":[]}";
	}

	private static List<String> words(String text) {
		return Arrays.asList(text.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim().split(" "));
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File dir = new File(args.length > 1 ? args[1] : "stubs/data");
		new ChartServer(port, dir);
		System.out.println("Chart server on 127.0.0.1:" + port + ", data from " + dir.getAbsolutePath());
	}
}
