/* Stand-in for db4o's ObjectSet: the result of a Query. */
package com.db4o;

import java.util.Iterator;
import java.util.List;

/**
 * Only iterates, while db4o's ObjectSet is also a List, with size and get.
 */
public class ObjectSet<T> implements Iterator<T> {

	private final Iterator<T> it;

	public ObjectSet(List<T> items) {
		it = items.iterator();
	}

	@Override
	public boolean hasNext() {
		return it.hasNext();
	}

	@Override
	public T next() {
		return it.next();
	}
}
