// Stand-in for the Firebase Realtime Database's DatabaseReference (a path in the in-memory tree of FirebaseDatabase).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.Map;

public class DatabaseReference {
	private final String path;

	DatabaseReference(String path) {
		this.path = path;
	}

	public DatabaseReference child(String child) {
		return new DatabaseReference(FirebaseDatabase.join(path, child));
	}

	/** A child with a new key. */
	public DatabaseReference push() {
		return child(FirebaseDatabase.pushKey());
	}

	public String getKey() {
		return FirebaseDatabase.key(path);
	}

	public Task<Void> setValue(Object value) {
		// Stored at once; a bean object is kept as is, not turned into its fields as the library
		// does.
		FirebaseDatabase.set(path, value);
		return Task.done(null);
	}

	public Task<Void> removeValue() {
		return setValue(null);
	}

	public Task<Void> updateChildren(Map<String, Object> values) {
		FirebaseDatabase.update(path, values);
		return Task.done(null);
	}

	public void runTransaction(Transaction.Handler handler) {
		// The handler runs once on the main looper with no retry, where the library may call
		// doTransaction several times.
		FirebaseDatabase.transaction(path, handler);
	}

	public ValueEventListener addValueEventListener(ValueEventListener listener) {
		FirebaseDatabase.addValue(path, listener, false);
		return listener;
	}

	public void addListenerForSingleValueEvent(ValueEventListener listener) {
		FirebaseDatabase.addValue(path, listener, true);
	}

	public ChildEventListener addChildEventListener(ChildEventListener listener) {
		FirebaseDatabase.addChild(path, listener);
		return listener;
	}

	public void removeEventListener(ChildEventListener listener) {
		FirebaseDatabase.remove(path, listener);
	}

	public void removeEventListener(ValueEventListener listener) {
		FirebaseDatabase.remove(path, listener);
	}
}
