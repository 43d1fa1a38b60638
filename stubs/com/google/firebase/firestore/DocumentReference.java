// Stand-in for Cloud Firestore's DocumentReference (reads and writes the in-memory store at once).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
	private final FirebaseFirestore db;
	private final String path;

	DocumentReference(FirebaseFirestore db, String path) {
		this.db = db;
		this.path = path;
	}

	public Task<DocumentSnapshot> get() {
		Map<String, Object> data = db.documents.get(path);
		return Task.done(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
	}

	/** Replaces the document. */
	public Task<Void> set(Map<String, Object> data) {
		return write(data, new HashMap<>());
	}

	/** With SetOptions.merge(). */
	public Task<Void> set(Map<String, Object> data, SetOptions options) {
		// Any SetOptions counts as a top-level merge: a nested map replaces the old one whole,
		// where the library merges into it.
		Map<String, Object> old = db.documents.get(path);
		return write(data, old == null ? new HashMap<>() : new HashMap<>(old));
	}

	private Task<Void> write(Map<String, Object> data, Map<String, Object> doc) {
		for (Map.Entry<String, Object> e : data.entrySet())
			doc.put(e.getKey(), FieldValue.resolve(e.getValue(), doc.get(e.getKey())));
		db.documents.put(path, doc);
		return Task.done(null);
	}
}
