package com.talbevel.inshare.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the app's own HTTP server, which can't be had. Answers every Constants.host URL
 * from the in-memory state of Api, serves stored files under /files/ and share pages under
 * /share/, and runs the PushServer beside it. Start: main [host [httpPort [pushPort]]]
 * (default 127.0.0.1 8080 8081); the app is pointed at it with Constants.host.setServer or
 * -Dinshare.host=http://127.0.0.1:8080.
 */
public class StubServer {

	static final Gson GSON = new Gson();

	private final HttpServer http;
	private final PushServer push;
	private final Api api;

	/** One request: its path, form/query fields, multipart files and the QAuthor userid (0 if none). */
	static class Req {
		String path;
		String base;
		int userid;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** each file part's filename, by part name */
		final Map<String, String> fileNames = new HashMap<String, String>();

		String str(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		int num(String name) {
			try {
				return Integer.parseInt(str(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		float flt(String name) {
			try {
				return Float.parseFloat(str(name).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	private StubServer(String host, int httpPort, int pushPort) throws IOException {
		push = new PushServer(host, pushPort);
		api = new Api(push);
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		http.createContext("/", this::handle);
		http.start();
		System.out.println("[stub] http on " + host + ":" + getHttpPort() + ", push on " + host + ":" + getPushPort());
	}

	/** Starts both servers; a port of 0 takes a free one (see getHttpPort/getPushPort). */
	public static StubServer start(String host, int httpPort, int pushPort) throws IOException {
		return new StubServer(host, httpPort, pushPort);
	}

	public static void main(String[] args) throws IOException {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		int pushPort = args.length > 2 ? Integer.parseInt(args[2]) : 8081;
		start(host, httpPort, pushPort);
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getPushPort() {
		return push.getPort();
	}

	public PushServer getPush() {
		return push;
	}

	/** The verification code last issued to this phone number (what the SMS would have said). */
	public String verCode(String account) {
		return api.verCode(account);
	}

	/** Publishes an app release that /app/init announces from now on (important: 0 none, 1 at most weekly, 2 every start, 3 forced). */
	public void release(String version, int important, String updateURL, String info) {
		api.release(version, String.valueOf(important), updateURL, info);
	}

	public void stop() {
		http.stop(0);
		push.stop();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req req = new Req();
			req.path = ex.getRequestURI().getPath();
			String hostHeader = ex.getRequestHeaders().getFirst("Host");
			req.base = "http://" + (hostHeader != null ? hostHeader : "127.0.0.1:" + getHttpPort());
			String qauthor = ex.getRequestHeaders().getFirst("QAuthor");
			req.userid = qauthor == null || qauthor.trim().isEmpty() ? 0 : Integer.parseInt(qauthor.trim());
			parseForm(ex.getRequestURI().getRawQuery(), req);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), req);
			}
			byte[] file = api.file(req.path);
			if (file != null) {
				send(ex, 200, req.path.startsWith("/share/") ? "text/html; charset=UTF-8" : "image/jpeg", file);
				return;
			}
			Object reply = api.answer(req);
			if (reply == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String json = GSON.toJson(reply);
			System.out.println("[stub] " + req.path + " " + req.params.keySet() + " user " + req.userid + " -> " + json);
			send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parseForm(String form, Req req) {
		if (form == null) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				req.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Splits a multipart/form-data body: parts with a filename go to files, the rest to params. */
	private static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(body, headEnd + 4, next - 2 - (headEnd + 4));
			String name = attr(head, "name");
			if (name != null) {
				if (attr(head, "filename") != null) {
					req.files.put(name, content.toByteArray());
					req.fileNames.put(name, attr(head, "filename"));
				} else {
					req.params.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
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
}
