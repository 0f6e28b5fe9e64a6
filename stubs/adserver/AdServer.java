/*
 * Stand-in for the ad server at https://api.adserver.example/webapi, which can't be had here. It
 * answers each POST to /webapi, over TLS only, with an ad as the SDK's AdProxy.create reads it,
 * taking turns between an image ad (type "1") and an icon ad (type "2"), and serves the
 * placeholder images those ads name under /img/ over plain HTTP. It listens on 127.0.0.1;
 * useAsProxy points the JVM's HTTP and HTTPS proxies at it and has HTTPS trust its own
 * certificate for api.adserver.example (made by the JDK's keytool), so the app's fixed URLs reach
 * it with no change to the app. See README.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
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
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AdServer {
	public static final String HOST = "http://api.adserver.example";

	private static SSLContext tls;

	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket tunnels;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int served = 0;

	public AdServer() throws IOException {
		images.put("/img/banner.png", png(320, 50, new Color(0xFF7043)));
		images.put("/img/icon1.png", png(48, 48, new Color(0x1E88E5)));
		images.put("/img/icon2.png", png(40, 40, new Color(0x43A047)));

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
		secure.createContext("/webapi", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				readAll(exchange.getRequestBody());
				if (!"POST".equals(exchange.getRequestMethod())) {
					reply(exchange, 405, "text/plain", new byte[0]);
					return;
				}
				reply(exchange, 200, "application/json", nextAd().getBytes("UTF-8"));
			}
		});
		server.createContext("/img/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] image = images.get(exchange.getRequestURI().getPath());
				if (image == null) {
					reply(exchange, 404, "text/plain", new byte[0]);
				} else {
					reply(exchange, 200, "image/png", image);
				}
			}
		});
		server.start();
		secure.start();
		tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread("AdServer tunnels") {
			public void run() {
				try {
					while (true) {
						Socket client = tunnels.accept();
						try {
							tunnel(client);
						} catch (IOException e) {
							client.close();
						}
					}
				} catch (IOException closed) {
				}
			}
		}.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Sends the JVM's HTTP requests through this server and its HTTPS requests through its
	 * tunnel, and has HTTPS trust this server's certificate.
	 */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", Integer.toString(tunnels.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	public void stop() {
		server.stop(0);
		secure.stop(0);
		try {
			tunnels.close();
		} catch (IOException e) {
		}
	}

	/** The key and certificate of api.adserver.example, made once by keytool. */
	private static synchronized SSLContext tls() throws IOException {
		if (tls != null) {
			return tls;
		}
		File store = File.createTempFile("adserver", ".p12");
		store.delete();
		store.deleteOnExit();
		char[] password = "adserver".toCharArray();
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-keystore", store.getPath(), "-storepass", "adserver",
					"-alias", "adserver", "-keyalg", "EC", "-dname", "CN=api.adserver.example",
					"-ext", "SAN=dns:api.adserver.example")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(store);
			keys.load(in, password);
			in.close();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(keys);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			tls = context;
			return tls;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
	}

	/** Answers a proxy's CONNECT and joins the client to the TLS server. */
	private void tunnel(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		String end = "\r\n\r\n";
		int matched = 0;
		while (matched < end.length()) {
			int c = in.read();
			if (c == -1) {
				client.close();
				return;
			}
			matched = c == end.charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
		}
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
		Socket server = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort());
		pipe(client, server);
		pipe(server, client);
	}

	private static void pipe(final Socket from, final Socket to) {
		new Thread("AdServer pipe") {
			public void run() {
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					byte[] chunk = new byte[4096];
					for (int n; (n = in.read(chunk)) != -1;) {
						out.write(chunk, 0, n);
					}
				} catch (IOException e) {
				} finally {
					try {
						from.close();
						to.close();
					} catch (IOException e) {
					}
				}
			}
		}.start();
	}

	/** The answer to the next ad request: an image ad, then an icon ad, and so on. */
	protected synchronized String nextAd() {
		served++;
		if (served % 2 == 1) {
			return "{\"type\":\"1\",\"imageurl\":\"" + HOST + "/img/banner.png\","
					+ "\"clickurl\":\"" + HOST + "/click?ad=" + served + "\"}";
		}
		return "{\"type\":\"2\",\"icon1url\":\"" + HOST + "/img/icon1.png\","
				+ "\"icon2url\":\"" + HOST + "/img/icon2.png\","
				+ "\"text1\":\"PesoMemo\",\"text2\":\"A memo on your home screen\","
				+ "\"clickurl\":\"" + HOST + "/click?ad=" + served + "\"}";
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void readAll(InputStream in) throws IOException {
		byte[] chunk = new byte[4096];
		while (in.read(chunk) != -1) {
		}
		in.close();
	}

	private static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
