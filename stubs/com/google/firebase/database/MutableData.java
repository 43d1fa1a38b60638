// Stand-in for the Firebase Realtime Database's MutableData (the value a transaction works on).
package com.google.firebase.database;

public class MutableData {
	private Object value;

	MutableData(Object value) {
		this.value = value;
	}

	/** getValue */
	public Object b() {
		return value;
	}

	/** setValue */
	public void c(Object value) {
		this.value = FirebaseDatabase.copy(value);
	}
}
