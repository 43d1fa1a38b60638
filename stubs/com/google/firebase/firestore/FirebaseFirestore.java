// Stand-in for Cloud Firestore's FirebaseFirestore: one in-memory store of documents per process.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
	private static final FirebaseFirestore instance = new FirebaseFirestore();
	/** documents by "collection/id" */
	final Map<String, Map<String, Object>> documents = new HashMap<>();

	public static FirebaseFirestore getInstance() {
		return instance;
	}

	/**
	 * Settings are dropped here, unlike Firestore, which applies them.
	 */
	public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
	}

	public CollectionReference collection(String path) {
		return new CollectionReference(this, path);
	}
}
