// Stand-in for Firebase Analytics' FirebaseAnalytics: events go to android.util.Log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	public static class Param {
		public static final String CONTENT_TYPE = "content_type";
		public static final String VALUE = "value";
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	public void logEvent(String name, Bundle params) {
		// Only written to the log; no event is recorded or sent.
		Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
	}
}
