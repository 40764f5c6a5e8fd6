package com.talbevel.inshare.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's own push server, which can't be had. Plain TCP, one JSON object per
 * line (UTF-8): the app logs in with {"login":USERID}; the server then sends
 * {"type":1010|1011|1012,"content":"..."} lines to that user's latest connection.
 */
public class PushServer {

	private final ServerSocket serverSocket;
	private final Map<Integer, Socket> online = new ConcurrentHashMap<Integer, Socket>();

	public PushServer(String host, int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread t = new Thread(this::acceptLoop, "push-accept");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Whether the user has a live login. */
	public boolean online(int userid) {
		return online.containsKey(userid);
	}

	/** Sends one message to the user if logged in; returns whether it was sent. */
	public boolean push(int userid, int type, String content) {
		Socket s = online.get(userid);
		if (s == null) {
			return false;
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("content", content);
		String line = o + "\n";
		try {
			OutputStream out = s.getOutputStream();
			synchronized (s) {
				out.write(line.getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			System.out.println("[push] to " + userid + ": " + line.trim());
			return true;
		} catch (IOException e) {
			online.remove(userid, s);
			return false;
		}
	}

	public void stop() {
		try {
			serverSocket.close();
			for (Socket s : online.values()) {
				s.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket s = serverSocket.accept();
				Thread t = new Thread(() -> serve(s), "push-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		int userid = -1;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				JsonObject o = JsonParser.parseString(line).getAsJsonObject();
				if (o.has("login")) {
					userid = o.get("login").getAsInt();
					Socket old = online.put(userid, s);
					if (old != null && old != s) {
						old.close();
					}
					System.out.println("[push] user " + userid + " logged in");
				}
			}
		} catch (IOException | RuntimeException e) {
			// connection gone or not a JSON line
		} finally {
			if (userid >= 0) {
				online.remove(userid, s);
			}
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}
}
