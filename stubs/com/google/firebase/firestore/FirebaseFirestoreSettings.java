// Stand-in for Cloud Firestore's FirebaseFirestoreSettings (ignored by the in-memory store).
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
	public static class Builder {
		/**
		 * Flag ignored, unlike real Firestore.
		 */
		public Builder setPersistenceEnabled(boolean enabled) {
			return this;
		}

		public FirebaseFirestoreSettings build() {
			return new FirebaseFirestoreSettings();
		}
	}
}
