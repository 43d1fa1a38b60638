// Stand-in for Cloud Firestore's DocumentSnapshot (a copy of a document's fields, null when it does not exist).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
	private final Map<String, Object> data;

	DocumentSnapshot(Map<String, Object> data) {
		this.data = data;
	}

	/** exists */
	public boolean b() {
		return data != null;
	}

	/** getString */
	public String i(String field) {
		return data == null ? null : (String) data.get(field);
	}
}
