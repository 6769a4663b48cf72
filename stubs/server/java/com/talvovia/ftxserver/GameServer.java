/*
 * Stand-in for the game's server, which is not to be had. It runs inside the test JVM on the JDK's
 * com.sun.net.httpserver, keeps its state in memory (Store), seeded from the plain data files in
 * stubs/server/data, and answers the endpoints the app posts to from what the app sent before.
 * Every host name the app posts to is mapped to 127.0.0.1 by the test JVM's hosts file, so one
 * server on port 80 answers them all.
 */
package com.talvovia.ftxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class GameServer {
	/** The port; the app's URLs name none, so 80. */
	public static final int PORT = Integer.getInteger("ftx.server.port", 80);
	public static final String BASE = "http://app.ftxserver.example/one/";

	/** What an endpoint answers: a JSONObject (sent as JSON), a String (HTML) or a byte[] (a file). */
	public interface Endpoint {
		Object answer(Request r) throws Exception;
	}

	private static GameServer running;

	public final Store store;
	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the server once for this JVM (or class loader) and returns it. */
	public static synchronized GameServer start() throws IOException {
		if (running == null) {
			running = new GameServer();
		}
		return running;
	}

	/** Stops the server, as when it cannot be reached; start() makes a new one. */
	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	private GameServer() throws IOException {
		store = new Store(this);
		StartApi.register(this);
		AccountApi.register(this);
		MenuApi.register(this);
		TeamApi.register(this);
		TransferApi.register(this);
		LeagueApi.register(this);
		FriendApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		http.start();
		log("game server stand-in listening on 127.0.0.1:" + PORT);
	}

	/** Registers an endpoint by its path below the host, e.g. "Login.php" or "activity/index.php". */
	public void on(String path, Endpoint e) {
		endpoints.put(path, e);
	}

	public void log(String line) {
		log.add(line);
		System.out.println("[server] " + line);
	}

	public List<String> log() {
		return new ArrayList<String>(log);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		// "/one/X.php" on the API hosts, "/activity/index.php" on the web host.
		String name = path.startsWith("/one/") ? path.substring(5) : path.substring(1);
		Endpoint e = endpoints.get(name);
		byte[] body;
		String type;
		int status = 200;
		try {
			String query = ex.getRequestURI().getRawQuery();
			String form = readAll(ex.getRequestBody());
			Request r = new Request(name, param(form, "minfo") != null ? param(form, "minfo") : param(query, "minfo"));
			Object out = e == null ? null : e.answer(r);
			if (out == null) {
				status = 404;
				body = ("no " + name).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			} else if (out instanceof byte[]) {
				body = (byte[]) out;
				type = name.endsWith(".png") ? "image/png" : "application/octet-stream";
			} else if (out instanceof JSONObject) {
				body = out.toString().getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else {
				body = out.toString().getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			}
			log(ex.getRequestMethod() + " " + name + " " + r.minfo + " -> " + (out instanceof byte[] ? body.length + " bytes" : new String(body, StandardCharsets.UTF_8)));
		} catch (Exception err) {
			status = 500;
			body = String.valueOf(err).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
			log(name + " failed: " + err);
			err.printStackTrace();
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return new String(bo.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String param(String form, String key) {
		if (form == null) {
			return null;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(key)) {
				try {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (IllegalArgumentException bad) {
					// A share link is not URL-encoded: keep its text as it came.
					return pair.substring(eq + 1);
				} catch (IOException never) {
					return null;
				}
			}
		}
		return null;
	}

	/** One request: the fields of minfo, split on "*"; the app's own fields start at index 8. */
	public static class Request {
		public final String name;
		public final String minfo;
		private final String[] f;

		Request(String name, String minfo) {
			this.name = name;
			this.minfo = minfo == null ? "" : minfo;
			this.f = this.minfo.split("\\*", -1);
		}

		/** Field i of minfo, "" when absent. */
		public String f(int i) {
			return i < f.length ? f[i] : "";
		}

		/** Field i as an int, or def when it is not a number. */
		public int i(int i, int def) {
			try {
				return Integer.parseInt(f(i).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** Fields from i to the end joined again: a free text that may hold "*". */
		public String rest(int i) {
			StringBuilder sb = new StringBuilder();
			for (int k = i; k < f.length; k++) {
				sb.append(k > i ? "*" : "").append(f[k]);
			}
			return sb.toString();
		}

		/** The device id of the base string. */
		public String device() {
			return f(1);
		}
	}

	/** {"errorcode":code}. */
	public static JSONObject code(int code) {
		try {
			return new JSONObject().put("errorcode", code);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** {"errorcode":0,"data":data}. */
	public static JSONObject ok(Object data) {
		try {
			return code(0).put("data", data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
