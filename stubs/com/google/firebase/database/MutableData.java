// Stand-in for the Firebase Realtime Database's MutableData (the value a transaction works on).
package com.google.firebase.database;

public class MutableData {
	private Object value;

	MutableData(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = FirebaseDatabase.copy(value);
	}
}
