/* Stand-in for db4o's Query: constrain(Class) keeps the objects of that class. */
package com.db4o.query;

import com.db4o.ObjectSet;

import java.util.ArrayList;
import java.util.List;

public class Query {

	private final List<Object> objects;
	private Class<?> constraint = Object.class;

	public Query(List<Object> objects) {
		this.objects = objects;
	}

	/**
	 * A later call replaces the class instead of adding to it, and this returns the Query, where
	 * db4o returns a Constraint.
	 */
	public Query constrain(Class<?> cls) {
		constraint = cls;
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T> ObjectSet<T> execute() {
		List<T> result = new ArrayList<T>();
		for (Object o : objects) {
			if (constraint.isInstance(o)) {
				result.add((T) o);
			}
		}
		return new ObjectSet<T>(result);
	}
}
