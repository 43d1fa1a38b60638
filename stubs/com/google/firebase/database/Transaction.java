// Stand-in for the Firebase Realtime Database's Transaction (see FirebaseDatabase.transaction).
package com.google.firebase.database;

public class Transaction {
	/**
	 * Unlike Firebase's, this Result has no public isSuccess().
	 */
	public static class Result {
		final boolean committed;
		final MutableData data;

		Result(boolean committed, MutableData data) {
			this.committed = committed;
			this.data = data;
		}
	}

	public interface Handler {
		Result doTransaction(MutableData data);

		void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot);
	}

	public static Result success(MutableData data) {
		return new Result(true, data);
	}

	public static Result abort() {
		return new Result(false, null);
	}
}
