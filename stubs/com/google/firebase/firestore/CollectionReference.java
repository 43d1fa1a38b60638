// Stand-in for Cloud Firestore's CollectionReference.
package com.google.firebase.firestore;

public class CollectionReference {
	private final FirebaseFirestore db;
	private final String path;

	CollectionReference(FirebaseFirestore db, String path) {
		this.db = db;
		this.path = path;
	}

	/**
	 * Unlike Firestore, a bad id never throws.
	 */
	public DocumentReference document(String id) {
		return new DocumentReference(db, path + "/" + id);
	}
}
