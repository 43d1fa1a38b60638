// Stand-in for the Firebase Realtime Database's DataSnapshot (a copy of a node's value and its key).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
	private final String key;
	private final Object value;

	DataSnapshot(String key, Object value) {
		this.key = key;
		this.value = FirebaseDatabase.copy(value);
	}

	public <T> T getValue(Class<T> type) {
		if (value instanceof Number) {
			Number n = (Number) value;
			if (type == Double.class)
				return type.cast(n.doubleValue());
			if (type == Float.class)
				return type.cast(n.floatValue());
			if (type == Long.class)
				return type.cast(n.longValue());
			if (type == Integer.class)
				return type.cast(n.intValue());
		}
		// Non-numbers are only cast: a node is never mapped to a bean class as the library does.
		return type.cast(value);
	}

	/** Map<String, Object> for a node, else Long/Double/Boolean/String, null when absent */
	public Object getValue() {
		return value;
	}

	public String getKey() {
		return key;
	}

	/** In key order. */
	public Iterable<DataSnapshot> getChildren() {
		List<DataSnapshot> list = new ArrayList<>();
		for (Map.Entry<String, Object> e : FirebaseDatabase.children(value).entrySet())
			list.add(new DataSnapshot(e.getKey(), e.getValue()));
		return list;
	}

	@Override
	public String toString() {
		return "DataSnapshot { key = " + key + ", value = " + value + " }";
	}
}
