package at.torratec.musiccharts.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plain HTTP access to the chart server and YouTube. Every download returns null on any failure,
 * so callers only check for null.
 */
public class InternetHelper {

	/** AES key of the chart feed: the server encrypts the chart file with it. */
	private static final byte[] CHART_KEY = "mcd-charts-feed!".getBytes();

	private static final String CHART_SERVER = "http://charts.example/musicchartsdeluxe/";

	private static final int TIMEOUT = 10000;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** True when the chart server answers at all, whatever the status. */
	public static boolean isInternetAvailable() {
		try {
			HttpURLConnection con = open(CHART_SERVER);
			con.getResponseCode();
			con.disconnect();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String downloadTextFile(String url) {
		byte[] data = downloadBytes(url);
		return data == null ? null : new String(data, UTF8);
	}

	/** Downloads the chart file and decrypts it with the feed's key. */
	public static String downloadEncryptedTextFile(String url) {
		byte[] data = downloadBytes(url);
		if (data == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CHART_KEY, "AES"));
			return new String(cipher.doFinal(data), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	/** The body of a 200 answer, or null. */
	public static byte[] downloadBytes(String url) {
		try {
			HttpURLConnection con = open(url);
			try {
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = con.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				return out.toByteArray();
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		return con;
	}
}
