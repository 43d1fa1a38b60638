// Stand-in for the Firebase Realtime Database's DatabaseReference (a path in the in-memory tree of FirebaseDatabase).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.Map;

public class DatabaseReference {
	private final String path;

	DatabaseReference(String path) {
		this.path = path;
	}

	/** child */
	public DatabaseReference j(String child) {
		return new DatabaseReference(FirebaseDatabase.join(path, child));
	}

	/** push: a child with a new key */
	public DatabaseReference m() {
		return j(FirebaseDatabase.pushKey());
	}

	/** key */
	public String k() {
		return FirebaseDatabase.key(path);
	}

	/** setValue */
	public Task<Void> q(Object value) {
		FirebaseDatabase.set(path, value);
		return Task.done(null);
	}

	/** removeValue */
	public Task<Void> n() {
		return q(null);
	}

	/** updateChildren */
	public Task<Void> s(Map<String, Object> values) {
		FirebaseDatabase.update(path, values);
		return Task.done(null);
	}

	/** runTransaction */
	public void o(Transaction.Handler handler) {
		FirebaseDatabase.transaction(path, handler);
	}

	/** addValueEventListener */
	public ValueEventListener d(ValueEventListener listener) {
		FirebaseDatabase.addValue(path, listener, false);
		return listener;
	}

	/** addListenerForSingleValueEvent */
	public void c(ValueEventListener listener) {
		FirebaseDatabase.addValue(path, listener, true);
	}

	/** addChildEventListener */
	public ChildEventListener a(ChildEventListener listener) {
		FirebaseDatabase.addChild(path, listener);
		return listener;
	}

	/** removeEventListener (child) */
	public void g(ChildEventListener listener) {
		FirebaseDatabase.remove(path, listener);
	}

	/** removeEventListener (value) */
	public void h(ValueEventListener listener) {
		FirebaseDatabase.remove(path, listener);
	}
}
