// Stand-in for Cloud Firestore's FieldValue (server timestamp and increment, resolved when written).
package com.google.firebase.firestore;

import java.util.Date;

public class FieldValue {
	/** null for a server timestamp */
	private final Long increment;

	private FieldValue(Long increment) {
		this.increment = increment;
	}

	public static FieldValue serverTimestamp() {
		return new FieldValue(null);
	}

	public static FieldValue increment(long n) {
		return new FieldValue(n);
	}

	/** The value to store for value written over old: integers as Long, floats as Double, as Firestore does. */
	static Object resolve(Object value, Object old) {
		if (value instanceof FieldValue) {
			Long n = ((FieldValue) value).increment;
			// The device clock's Date is stored, where the library stores a server-set Timestamp.
			if (n == null)
				return new Date();
			if (old instanceof Double)
				return (Double) old + n;
			return (old instanceof Long ? (Long) old : 0L) + n;
		}
		if (value instanceof Integer || value instanceof Short || value instanceof Byte)
			return ((Number) value).longValue();
		if (value instanceof Float)
			return ((Float) value).doubleValue();
		return value;
	}
}
