/*
 * Stand-in for the ad server at http://api.adserver.example/webapi, which can't be had here. It
 * answers each POST to /webapi with an ad as the SDK's AdProxy.create reads it, taking turns
 * between an image ad (type "1") and an icon ad (type "2"), and serves the placeholder images
 * those ads name under /img/. It listens on 127.0.0.1; useAsProxy points the JVM's plain-HTTP
 * proxy at it, so the app's fixed URLs reach it with no change to the app. See README.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServer {
	public static final String HOST = "http://api.adserver.example";

	private final HttpServer server;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int served = 0;

	public AdServer() throws IOException {
		images.put("/img/banner.png", png(320, 50, new Color(0xFF7043)));
		images.put("/img/icon1.png", png(48, 48, new Color(0x1E88E5)));
		images.put("/img/icon2.png", png(40, 40, new Color(0x43A047)));

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/webapi", new HttpHandler() {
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
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Sends the JVM's plain-HTTP requests through this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(getPort()));
	}

	public void stop() {
		server.stop(0);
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
