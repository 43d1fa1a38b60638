// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (ignored by the in-memory store).
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
	public static class Builder {
		/** setPersistenceEnabled */
		public Builder g(boolean enabled) {
			return this;
		}

		/** build */
		public FirebaseFirestoreSettings f() {
			return new FirebaseFirestoreSettings();
		}
	}
}
