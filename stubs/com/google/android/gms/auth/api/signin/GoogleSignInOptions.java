// Stand-in for Google Play services' GoogleSignInOptions (sign-in configuration; carries nothing here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

	public static class Builder {
		/**
		 * The options passed in are ignored; build() returns an empty object.
		 */
		public Builder(GoogleSignInOptions options) {
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
