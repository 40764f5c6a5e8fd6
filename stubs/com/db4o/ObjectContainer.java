/*
 * Stand-in for db4o's ObjectContainer: the stored objects live in memory and are written to the
 * file on commit (and close); rollback reads the file again.
 */
package com.db4o;

import com.db4o.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class ObjectContainer {

	private final File file;
	private List<Object> objects = new ArrayList<Object>();
	private boolean closed;

	ObjectContainer(String path) {
		file = new File(path);
		load();
	}

	@SuppressWarnings("unchecked")
	private void load() {
		objects = new ArrayList<Object>();
		if (!file.exists()) {
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			objects = (List<Object>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("can't read " + file, e);
		}
	}

	/**
	 * Everything stored must be Serializable or commit fails, unlike db4o, which stores plain
	 * objects.
	 */
	public void store(Object o) {
		for (Object peer : objects) {
			if (peer == o) {
				return;
			}
		}
		objects.add(o);
	}

	public void delete(Object o) {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) == o) {
				objects.remove(i);
				return;
			}
		}
	}

	public void commit() {
		file.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(objects);
		} catch (IOException e) {
			throw new IllegalStateException("can't write " + file, e);
		}
	}

	/**
	 * Reading the file again gives new copies, so references held before no longer match store or
	 * delete by identity, unlike db4o, whose objects stay the same.
	 */
	public void rollback() {
		load();
	}

	public Query query() {
		return new Query(objects);
	}

	public boolean close() {
		if (closed) {
			return false;
		}
		commit();
		closed = true;
		return true;
	}

	public boolean isClosed() {
		return closed;
	}

	public ObjectContainer ext() {
		return this;
	}

	public void backup(String path) {
		commit();
		try {
			Files.copy(file.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new IllegalStateException("can't back up to " + path, e);
		}
	}
}
