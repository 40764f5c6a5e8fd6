/*
 * Stand-in for the db4o object database (no registry serves it): a small working replacement of
 * the members DBHelper calls. Objects are kept, by Java serialization, in the file it is given.
 */
package com.db4o;

import com.db4o.config.Configuration;

public class Db4o {

	public static Configuration newConfiguration() {
		return new Configuration();
	}

	/**
	 * config is ignored here, while db4o applies its settings when it opens the file.
	 */
	public static ObjectContainer openFile(Configuration config, String path) {
		return new ObjectContainer(path);
	}
}
