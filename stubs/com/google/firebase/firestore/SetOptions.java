// Stand-in for Cloud Firestore's SetOptions (only merge exists).
package com.google.firebase.firestore;

public class SetOptions {
	private SetOptions() {
	}

	/**
	 * Carries no merge flag, unlike Firestore.
	 */
	public static SetOptions merge() {
		return new SetOptions();
	}
}
