/*
 * Singleton push client: sendLoginRequest closes any current socket, then a new thread connects,
 * records the socket, sends the login line and reads lines until the stream ends. Each line is
 * parsed with Gson and offered to listeners in order. Because the list is copy-on-write, listeners
 * can be added or removed while it is being iterated.
 */
package com.talbevel.inshare.sockets.handler;

import com.google.gson.Gson;
import com.talbevel.inshare.Constants;
import com.talbevel.inshare.beans.socket.PushMsgInBean;
import com.talbevel.inshare.packets.InPacket;
import com.talbevel.inshare.packets.in.PushMsgInPacket;
import com.talbevel.inshare.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推送连接：按Constants.socket_config连上推送服务器，发一行登录{"login":userid}，
 * 之后每行一个JSON消息{"type":...,"content":"..."}，在读包线程上交给accept为true的监听者
 */
public class ProtocalHandler {

	private static ProtocalHandler instance;
	private final CopyOnWriteArrayList<IPacketListener> listeners = new CopyOnWriteArrayList<IPacketListener>();
	private final Gson gson = new Gson();
	private Socket socket;

	public static synchronized ProtocalHandler getInstance() {
		if (instance == null) {
			instance = new ProtocalHandler();
		}
		return instance;
	}

	public void installProcessor(IPacketListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void UninstallProcessor(IPacketListener listener) {
		listeners.remove(listener);
	}

	/** 断开旧连接，在后台线程上重新连接并登录当前用户 */
	public synchronized void sendLoginRequest() {
		close();
		// Read on the calling thread before the worker starts, so Constants.socket_config and
		// userinfo must already be set; a later change does not affect this connection.
		final String host = Constants.socket_config.getHost();
		final int port = Constants.socket_config.getPort();
		final int userid = Constants.userinfo.getUserid();
		new Thread("push-" + userid) {
			public void run() {
				Socket s = null;
				try {
					s = new Socket(host, port);
					// The socket is published under the handler's lock, so a later
					// sendLoginRequest, which holds the same lock, can close this one.
					synchronized (ProtocalHandler.this) {
						socket = s;
					}
					OutputStream out = s.getOutputStream();
					out.write(("{\"login\":" + userid + "}\n").getBytes("UTF-8"));
					out.flush();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						InPacket packet = new PushMsgInPacket(gson.fromJson(line, PushMsgInBean.class));
						for (IPacketListener listener : listeners) {
							if (listener.accept(packet)) {
								listener.packetArrived(packet);
							}
						}
					}
				} catch (Exception e) {
					LogUtil.w("push connection closed: " + e);
				}
			}
		}.start();
	}

	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			LogUtil.w("exception:" + e);
		}
		socket = null;
	}
}
