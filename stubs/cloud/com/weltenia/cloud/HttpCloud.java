package com.weltenia.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Part of the cloud stand-in: the HTTP side. It serves the app's own URLs, which reach it through
 * the JVM's proxy setting (absolute-form requests); paths are taken after "/v1/" or "/doris/v1/".
 * Every answer is the envelope {"state":1|0,"msg":...,"data":...}.
 */
public class HttpCloud {

	/** One request: the path's {names}, the query, form and multipart fields, and the files. */
	public static class Req {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();

		Req(String method, String path) {
			this.method = method;
			this.path = path;
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	public interface Handler {
		/** Returns the "data" of a success, or throws Fail. */
		Object handle(Req req) throws Exception;
	}

	/** A refusal: state 0 with the message. */
	public static class Fail extends Exception {
		public Fail(String msg) {
			super(msg);
		}
	}

	/** Any path that is not an API path (pictures, web pages): the raw answer. */
	public interface PageHandler {
		/** The path comes with its raw query, if the request had one ("/chart.jsp?id=1"). */
		byte[] page(String path) throws IOException;
	}

	private final List<Object[]> mRoutes = new ArrayList<>();
	private final List<PageHandler> mPages = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final HttpServer mServer;

	public HttpCloud() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::serve);
		mServer.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-http");
			t.setDaemon(true);
			return t;
		}));
		mServer.start();
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	/** Registers a handler for a method and a path such as "user/{uid}/friends". */
	public void on(String method, String pattern, Handler handler) {
		mRoutes.add(new Object[]{method, pattern.replaceAll("^/|/$", "").split("/"), handler});
	}

	/** Adds a handler of the non-API paths; the first one that has the path (not null) answers. */
	public void pages(PageHandler pages) {
		mPages.add(pages);
	}

	private byte[] page(String path) throws IOException {
		for (PageHandler pages : mPages) {
			byte[] answer = pages.page(path);
			if (answer != null) {
				return answer;
			}
		}
		return null;
	}

	private void serve(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String fullPath = uri.getPath().replaceAll("/+", "/");
		int api = fullPath.indexOf("/v1/");
		byte[] answer;
		String type = "application/json; charset=UTF-8";
		try {
			if (api < 0) {
				answer = page(uri.getRawQuery() == null ? fullPath : fullPath + "?" + uri.getRawQuery());
				type = fullPath.endsWith(".html") || fullPath.endsWith(".jsp") ? "text/html; charset=UTF-8" : "application/octet-stream";
				if (answer == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
			} else {
				String path = fullPath.substring(api + 4).replaceAll("^/|/$", "");
				Req req = new Req(exchange.getRequestMethod(), path);
				parseQuery(uri.getRawQuery(), req.params);
				parseBody(exchange, req);
				answer = dispatch(req).toString().getBytes(StandardCharsets.UTF_8);
				System.out.println("cloud: " + req.method + " " + path + " " + req.params.keySet() + " -> "
						+ (answer.length > 300 ? new String(answer, 0, 300, StandardCharsets.UTF_8) + "..." : new String(answer, StandardCharsets.UTF_8)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private JSONObject dispatch(Req req) throws JSONException {
		String[] parts = req.path.split("/");
		for (Object[] route : mRoutes) {
			String[] pattern = (String[]) route[1];
			if (!route[0].equals(req.method) || pattern.length != parts.length) {
				continue;
			}
			Map<String, String> names = new LinkedHashMap<>();
			boolean match = true;
			for (int i = 0; i < parts.length && match; i++) {
				if (pattern[i].startsWith("{")) {
					names.put(pattern[i].substring(1, pattern[i].length() - 1), parts[i]);
				} else {
					match = pattern[i].equals(parts[i]);
				}
			}
			if (!match) {
				continue;
			}
			req.params.putAll(names);
			JSONObject answer = new JSONObject();
			try {
				Object data = ((Handler) route[2]).handle(req);
				answer.put("state", 1).put("msg", "ok").put("data", data == null ? JSONObject.NULL : data);
			} catch (Fail fail) {
				answer.put("state", 0).put("msg", fail.getMessage()).put("data", JSONObject.NULL);
			} catch (Exception e) {
				e.printStackTrace();
				answer.put("state", 0).put("msg", String.valueOf(e)).put("data", JSONObject.NULL);
			}
			return answer;
		}
		return new JSONObject().put("state", 0).put("msg", "no such API: " + req.method + " " + req.path).put("data", JSONObject.NULL);
	}

	private static void parseQuery(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key.trim(), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void parseBody(HttpExchange exchange, Req req) throws IOException, JSONException {
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) {
			return;
		}
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
		} else if (type.startsWith("application/json")) {
			JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
			for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				req.params.put(key, String.valueOf(json.get(key)));
			}
		} else {
			parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, delimiter, headerStart);
			if (headerEnd < 0 || next < 0) {
				return;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = field(headers, "name");
			if (headers.contains("filename=")) {
				req.files.put(name, content);
			} else {
				req.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String field(String headers, String name) {
		int at = headers.indexOf(" " + name + "=\"");
		if (at < 0) {
			return "";
		}
		int from = at + name.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
