package server;

// Stand-in for the app's own HTTP API server (the "/api/..." and "/public/..." paths that the app
// calls under several example host names). A small working replacement: the JDK's HTTP server and
// Gson, state in memory (Store) seeded from server/seed.json, each answer computed by Api.
// Run: java -cp <classes>:gson-2.3.1.jar server.StubServer [port]   (default 8080)

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
	static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	final Api api;

	/** One uploaded file part of a multipart request. */
	static class Part {
		String field, name, type;
		byte[] data;
	}

	/** A request: the path from "api/" or "public/" on, its key/value path parts, and the parameters. */
	static class Req {
		String path = "";
		String[] seg = new String[0];
		final Map<String, String> pathParts = new HashMap<String, String>();
		final Map<String, String> params = new HashMap<String, String>();
		final List<Part> files = new ArrayList<Part>();

		/** A parameter from the query or body, else from the path ("/p/2" gives p = 2); "" when absent. */
		String a(String key) {
			String v = params.get(key);
			if (v == null) v = pathParts.get(key);
			return v == null ? "" : v.trim();
		}

		int page() {
			int p = Store.num(pathParts.get("p"));
			return p < 1 ? 1 : p;
		}
	}

	private StubServer(int port) throws IOException {
		api = new Api(seed());
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("StubServer listening on port " + s.getPort());
	}

	/** The seed: system property cloudtree.seed, else the class path resource, else stubs/server/seed.json. */
	private static Store seed() throws IOException {
		Store db = new Store();
		String prop = System.getProperty("cloudtree.seed");
		InputStream in = prop != null ? new FileInputStream(prop) : StubServer.class.getResourceAsStream("/server/seed.json");
		if (in == null) in = new FileInputStream(new File("stubs/server/seed.json"));
		Reader r = new InputStreamReader(in, UTF8);
		try {
			db.load(r);
		} finally {
			r.close();
		}
		return db;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String full = ex.getRequestURI().getRawPath();
			int at = full.indexOf("/api/");
			if (at < 0) at = full.indexOf("/public/");
			if (at < 0) {
				send(ex, 404, "text/plain", "not found".getBytes(UTF8));
				return;
			}
			Req r = new Req();
			r.path = URLDecoder.decode(full.substring(at + 1).replace("+", "%2B"), "UTF-8");
			String host = ex.getRequestHeaders().getFirst("Host");
			String root = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
			if (r.path.startsWith("public/upload/") || r.path.startsWith("public/img/")) {
				byte[] f = r.path.startsWith("public/upload/") ? api.file(r.path) : picture(r.path);
				if (f == null) send(ex, 404, "text/plain", "not found".getBytes(UTF8));
				else send(ex, 200, r.path.endsWith(".png") ? "image/png" : r.path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", f);
				return;
			}
			readParams(ex, r);
			Object answer;
			try {
				answer = api.handle(r);
			} catch (Api.Refused e) {
				answer = Store.row("status", e.status, "msg", e.getMessage());
			}
			if (answer instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", absolute(answer, root).toString().getBytes(UTF8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(absolute(answer, root)).getBytes(UTF8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json", GSON.toJson(Store.row("status", 500, "msg", String.valueOf(e))).getBytes(UTF8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream o = ex.getResponseBody();
		o.write(body);
		o.close();
	}

	/** Own links ("/public/...", "/api/...") are stored without a host; answers carry this server's root. */
	@SuppressWarnings("unchecked")
	private static Object absolute(Object v, String root) {
		if (v instanceof String) {
			String s = (String) v;
			return s.startsWith("/public/") || s.startsWith("/api/") ? root + s : s.replace("=\"/public/", "=\"" + root + "/public/");
		}
		if (v instanceof Map) {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), absolute(e.getValue(), root));
			return out;
		}
		if (v instanceof List) {
			List<Object> out = new ArrayList<Object>();
			for (Object o : (List<Object>) v) out.add(absolute(o, root));
			return out;
		}
		return v;
	}

	/** Seed pictures ("/public/img/NAME.png"): a plain square whose colour follows the name. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f)));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	// ---------------------------------------------------------------- request parsing

	private static void readParams(HttpExchange ex, Req r) throws IOException {
		for (int i = 3; i < (r.seg = r.path.split("/", -1)).length;) {
			if (r.seg[i].isEmpty()) { i++; continue; }
			r.pathParts.put(r.seg[i], i + 1 < r.seg.length ? r.seg[i + 1] : "");
			i += 2;
		}
		form(ex.getRequestURI().getRawQuery(), r.params);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
		} else if (body.length > 0) {
			form(new String(body, UTF8), r.params);
		}
	}

	private static void form(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq < 0) into.put(URLDecoder.decode(kv, "UTF-8"), "");
			else into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Req r) {
		byte[] sep = ("--" + boundary).getBytes(UTF8);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
			int next = indexOf(body, sep, start);
			if (headEnd < 0 || next < 0) break;
			String head = new String(body, start, headEnd - start, UTF8);
			int end = next - 2; // the CRLF before the boundary
			byte[] data = new byte[Math.max(0, end - headEnd - 4)];
			System.arraycopy(body, headEnd + 4, data, 0, data.length);
			String field = attr(head, "name"), file = attr(head, "filename");
			if (file == null) {
				r.params.put(field, new String(data, UTF8));
			} else if (data.length > 0) {
				Part p = new Part();
				p.field = field;
				p.name = file;
				p.data = data;
				String lower = head.toLowerCase();
				int ct = lower.indexOf("content-type:");
				p.type = ct < 0 ? "" : lower.substring(ct + 13).trim();
				r.files.add(p);
			}
			pos = next;
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) i = head.indexOf(";" + name + "=\"");
		if (i < 0) return null;
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) o.write(buf, 0, n);
		return o.toByteArray();
	}
}
