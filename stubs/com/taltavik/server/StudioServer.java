package com.taltavik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the studio's servers, which can't be had here: the ad server (https://www.adserver.example:
 * each spot's order of ad networks, adManager/adapi2.php; the server-side ad with its image, click
 * URL and beacons, adManager/serverside/) and the error-report server (http://www.errorreports.example,
 * misc/reporterror.php). The app reaches it as its proxies, so the URLs in the app stay as they are:
 * its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT) and its HTTPS proxy
 * (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT+1), which lets a CONNECT through and speaks
 * TLS in the tunnel itself, with a certificate for www.adserver.example. keytool makes that
 * certificate at the first start, into KEYSTORE, and the app's JVM trusts it
 * (-Djavax.net.ssl.trustStore=target/studio-server.p12 -Djavax.net.ssl.trustStorePassword=studio-server).
 * What it is asked goes, in order, into log, and is printed.
 *
 * Start: java -cp target/classes com.taltavik.server.StudioServer PORT [SPOT=NAME:TIMEOUT,...]...
 */
public class StudioServer {

	private static final String AD_SERVER = "https://www.adserver.example/adManager/serverside/";
	/** The ad server's key and certificate, for a run from the project's folder. */
	public static final String KEYSTORE = "target/studio-server.p12", KEYSTORE_PASSWORD = "studio-server";
	/** The server-side ad: its text and where a tap on it leads. */
	private static final String AD_TEXT = "Try the studio's next game!";
	private static final String AD_CLICK_URL = "http://www.studio.example/nextgame";

	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** How long the server-side ad's answer takes. */
	public volatile int adDelayMs = 0;

	private final Map<String, String[]> orders = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
	private final HttpServer server;
	private final ServerSocket httpsProxy;
	private final SSLContext tls;
	private final byte[] image;

	public StudioServer(int port) throws Exception {
		// The ad's image: a plain blue banner.
		BufferedImage banner = new BufferedImage(300, 150, BufferedImage.TYPE_INT_ARGB);
		int blue = new Color(40, 90, 200).getRGB();
		for (int y = 0; y < banner.getHeight(); y++)
			for (int x = 0; x < banner.getWidth(); x++)
				banner.setRGB(x, y, blue);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(banner, "png", png);
		image = png.toByteArray();

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();

		if (!new File(KEYSTORE).exists()
				&& new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", KEYSTORE, "-storepass",
						KEYSTORE_PASSWORD, "-keyalg", "RSA", "-dname", "CN=www.adserver.example", "-ext", "SAN=dns:www.adserver.example",
						"-validity", "3650").inheritIO().start().waitFor() != 0)
			throw new IOException("keytool failed");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
		tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		httpsProxy = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getLoopbackAddress());
		new Thread(this::tunnel).start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public int httpsProxyPort() {
		return httpsProxy.getLocalPort();
	}

	public void stop() throws IOException {
		server.stop(0);
		httpsProxy.close();
	}

	/**
	 * Each CONNECT to the HTTPS proxy is let through; the TLS in its tunnel ends here, and the requests
	 * in it go on to the HTTP server above.
	 */
	private void tunnel() {
		try {
			while (true) {
				Socket client = httpsProxy.accept();
				new Thread(() -> {
					try {
						// The CONNECT's head, up to its blank line.
						String head = "";
						for (int c; !head.endsWith("\r\n\r\n") && (c = client.getInputStream().read()) != -1;)
							head += (char) c;
						client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
						SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
						secure.setUseClientMode(false);
						Socket plain = new Socket(InetAddress.getLoopbackAddress(), port());
						pipe(secure, plain);
						pipe(plain, secure);
					} catch (IOException e) {
						keep("failed " + e);
						// The app's request then fails at once, rather than waiting for an answer that never comes.
						try {
							client.close();
						} catch (IOException closing) {
						}
					}
				}).start();
			}
		} catch (IOException closed) {
		}
	}

	/** Copies what comes from one socket to the other until either ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		new Thread(() -> {
			try {
				OutputStream out = to.getOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = from.getInputStream().read(buffer)) != -1;)
					out.write(buffer, 0, n);
			} catch (IOException closed) {
			} finally {
				try {
					from.close();
					to.close();
				} catch (IOException e) {
				}
			}
		}).start();
	}

	/**
	 * One spot's order, "SPOT=NAME:TIMEOUT,NAME:TIMEOUT" (timeouts in seconds); the spot "video"
	 * is the order of the video ads. No order for any spot: the app keeps its own.
	 */
	public void setOrder(String spotOrder) {
		String[] parts = spotOrder.split("=", 2);
		orders.put(parts[0], parts[1].split(","));
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			Map<String, String> form = form(uri.getRawQuery());
			form.putAll(form(new String(readAll(exchange.getRequestBody()), "UTF-8")));
			// Through the HTTPS proxy's tunnel a request names its path alone, through the HTTP proxy its whole URL.
			String place = (uri.getHost() != null ? uri.getScheme() + "://" : "https://") + host + uri.getPath();

			if (place.equals("https://www.adserver.example/adManager/adapi2.php")) {
				keep("orders for " + form.get("package"));
				reply(exchange, "application/json", orders().getBytes("UTF-8"));
			} else if (place.equals("https://www.adserver.example/adManager/serverside/ad.php")) {
				String spot = form.get("adLocation");
				keep("ad " + spot);
				Thread.sleep(adDelayMs);
				reply(exchange, "application/json", ad(spot).getBytes("UTF-8"));
			} else if (place.equals(AD_SERVER + "image.png")) {
				keep("image");
				reply(exchange, "image/png", image);
			} else if (place.equals(AD_SERVER + "beacon.php")) {
				keep("beacon " + uri.getQuery());
				reply(exchange, "text/plain", "ok".getBytes("UTF-8"));
			} else if (place.equals("http://www.errorreports.example/misc/reporterror.php")) {
				int count = form.containsKey("reportCount") ? Integer.parseInt(form.get("reportCount")) : 0;
				for (int i = 0; i < count; i++)
					keep("report " + form.get("title" + i) + ": " + form.get("exception" + i) + " at " + firstFrame(form.get("stacktrace" + i))
							+ " from " + form.get("name") + " " + form.get("version") + " " + form.get("platform") + " " + form.get("device"));
				if (form.containsKey("title"))
					keep("report " + form.get("title") + ": " + form.get("exception"));
				reply(exchange, "text/plain", "ok".getBytes("UTF-8"));
			} else {
				keep("not found " + place);
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			keep("failed " + e);
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** {"ads":[{"spot":S,"order":[{"name":N,"timeout":"T"},..]},..],"videoAds":[{"name":N,"timeout":"T"},..]} */
	private String orders() {
		StringBuilder ads = new StringBuilder();
		String videoAds = null;
		synchronized (orders) {
			for (Map.Entry<String, String[]> spot : orders.entrySet()) {
				if (spot.getKey().equals("video")) {
					videoAds = providers(spot.getValue());
					continue;
				}
				ads.append(ads.length() > 0 ? "," : "").append("{\"spot\":").append(quote(spot.getKey())).append(",\"order\":")
						.append(providers(spot.getValue())).append("}");
			}
		}
		return "{\"ads\":[" + ads + "]" + (videoAds != null ? ",\"videoAds\":" + videoAds : "") + "}";
	}

	private static String providers(String[] order) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < order.length; i++) {
			String[] provider = order[i].split(":");
			json.append(i > 0 ? "," : "").append("{\"name\":").append(quote(provider[0])).append(",\"timeout\":").append(quote(provider[1]))
					.append("}");
		}
		return json.append("]").toString();
	}

	/** The ad for a spot: what to draw, where a tap leads, and the beacons to hit when it is shown. */
	private String ad(String spot) throws IOException {
		String beacon = AD_SERVER + "beacon.php?spot=" + URLEncoder.encode(spot, "UTF-8") + "&event=";
		return "{\"render\":[{\"type\":\"image\",\"url\":" + quote(AD_SERVER + "image.png") + "},{\"type\":\"text\",\"text\":" + quote(AD_TEXT)
				+ "}],\"action\":[{\"type\":\"url\",\"url\":" + quote(AD_CLICK_URL) + ",\"action\":\"1\"}],\"beacon\":["
				+ quote(beacon + "impression") + "," + quote(beacon + "view") + "]}";
	}

	/** The first line of a stack trace sent as "[FRAME, FRAME, ...]". */
	private static String firstFrame(String trace) {
		return trace == null ? null : trace.replaceFirst("^\\[", "").split(", ")[0];
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** "k=v&k=v"; what isn't URL-encoded is taken as it is. */
	private static Map<String, String> form(String text) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty())
			return form;
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
		return form;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void keep(String line) {
		log.add(line);
		System.out.println("StudioServer: " + line);
	}

	public static void main(String[] args) throws Exception {
		StudioServer server = new StudioServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++)
			server.setOrder(args[i]);
		System.out.println("StudioServer: listening on 127.0.0.1:" + server.port() + " (HTTPS proxy: " + server.httpsProxyPort() + ")");
	}
}
