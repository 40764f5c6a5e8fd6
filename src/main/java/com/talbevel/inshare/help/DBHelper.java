/*
 * Keeps one db4o object database file in the app's private "data" directory, opened lazily and
 * shared through static fields by every DBHelper call. initContext must run before the first
 * query, because getInstance and the file path both read the static context. db() reopens the file
 * whenever it is null or closed, so ordinary calls still work after close() or deleteDatabase().
 * UserInfo and SocketConfig are each kept as a single stored object, and chat messages are
 * appended one by one.
 */
package com.talbevel.inshare.help;

import android.content.Context;

import com.db4o.Db4o;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.config.Configuration;
import com.db4o.query.Query;
import com.talbevel.inshare.beans.SocketConfig;
import com.talbevel.inshare.beans.UserInfo;
import com.talbevel.inshare.beans.socket.ChatMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper {
	private static final String DATABASE_NAME = "inshare.db";
	private static Context context = null;
	private static ObjectContainer oc = null;
	private static DBHelper instance = null;

	private DBHelper(Context context) {
		DBHelper.context = context;
	}

	private ObjectContainer db() {
		try {
			// If initContext was never called, the path call fails here and surfaces as the
			// IllegalStateException below.
			if (oc == null || oc.ext().isClosed()) {
				oc = Db4o.openFile(dbConfig(), db4oDBFullPath(context));
			}
			return oc;
		} catch (Exception e) {
			// Thrown with its cause, not left to a null pointer in the caller.
			throw new IllegalStateException("cannot open " + DATABASE_NAME, e);
		}
	}

	private Configuration dbConfig() {
		return Db4o.newConfiguration();
	}

	public synchronized static DBHelper getInstance() {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	public static void initContext(Context context) {
		DBHelper.context = context;

	}

	public void backup(String path) {
		db().ext().backup(path);
	}

	public void close() {
		if (oc != null) {
			oc.close();
			oc = null;
		}
	}

	public void commit() {
		db().commit();
	}

	public String db4oDBFullPath(Context context) {
		return context.getDir("data", Context.MODE_PRIVATE) + "/" + DATABASE_NAME;
	}

	public void deleteDatabase() {
		// The container is closed first so the file is not held open while it is deleted; a later
		// call reopens an empty database.
		close();
		new File(db4oDBFullPath(context)).delete();
	}

	public void restore(String path) {
		deleteDatabase();
		// renameTo fails across storage volumes: the backup is then copied, and deleted only once
		// the copy is whole.
		if (!new File(path).renameTo(new File(db4oDBFullPath(context)))) {
			try {
				InputStream in = new FileInputStream(path);
				OutputStream out = new FileOutputStream(db4oDBFullPath(context));
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				// When the copy fails, the backup file is kept, because the delete below is
				// skipped.
				return;
			}
		}
		new File(path).delete();
	}

	public void rollback() {
		db().rollback();
	}
	public UserInfo getUserInfo() {
		Query q = db().query();
		q.constrain(UserInfo.class);
		// Returns the first stored UserInfo, or null when none has been saved.
		ObjectSet<UserInfo> obs = q.execute();
		UserInfo ui = null;
		if (obs.hasNext()) {
			ui = obs.next();
		}
		return ui;
	}
	public void saveUserInfo(UserInfo ui) {
		Query q = db().query();
		q.constrain(UserInfo.class);
		ObjectSet<UserInfo> obs = q.execute();
		// Every existing UserInfo is deleted before the new one is stored, so at most one remains
		// after the commit; saveSocketConfig does the same for SocketConfig.
		while (obs.hasNext()) {
			UserInfo peer = obs.next();
			db().delete(peer);
		}
		db().store(ui);
		db().commit();
	}
	public SocketConfig getSocket_config() {
		Query q = db().query();
		q.constrain(SocketConfig.class);
		ObjectSet<SocketConfig> obs = q.execute();
		SocketConfig sc = null;
		if (obs.hasNext()) {
			sc = obs.next();
		}
		return sc;
	}
	public void saveSocketConfig(SocketConfig sc) {
		Query q = db().query();
		q.constrain(SocketConfig.class);
		ObjectSet<SocketConfig> obs = q.execute();
		while (obs.hasNext()) {
			SocketConfig peer =obs.next();
			db().delete(peer);
		}
		db().store(sc);
		db().commit();
	}
	public void addChatHistory(ChatMessage cm) {
		// Each message is committed on its own, so one call is one transaction.
		db().store(cm);
		db().commit();
	}
	
	
	
}
