/*
 * Binds a JDK HttpServer to a free local port, points Constants.host at it, and records what the
 * app sends and what its handler receives. Tests set body before a request, read lastQuery after
 * it, and call await to collect the posted Message.
 */
package com.talbevel.inshare.http;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.talbevel.inshare.Constants;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** An HTTP server on 127.0.0.1 that answers every path with the body set last; the app's URLs point at it. */
public class ReplyServer {

	/**
	 * These fields are volatile because a server thread reads body and writes lastQuery while the
	 * test thread does the reverse.
	 */
	public volatile String body = "";
	public volatile String lastQuery;
	public final List<Message> received = new ArrayList<Message>();
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			// The message is copied because the platform recycles a Message once handleMessage
			// returns.
			copy.copyFrom(msg);
			received.add(copy);
		}
	};
	private final HttpServer server;

	public ReplyServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			lastQuery = exchange.getRequestURI().getRawQuery();
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			// The length counts the UTF-8 bytes, not the characters, since the Chinese bodies take
			// several bytes per character.
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		Constants.host.setServer("http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Idles the main looper until the handler got a message (at most 10 s). */
	public Message await() throws InterruptedException {
		for (int i = 0; i < 1000 && received.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return received.isEmpty() ? null : received.remove(0);
	}

	public void stop() {
		server.stop(0);
	}
}
