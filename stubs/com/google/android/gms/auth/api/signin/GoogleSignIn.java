// Stand-in for Google Play services' GoogleSignIn: the sign-in screen's result Intent names the account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
	public static final String EXTRA_ID = "id";
	public static final String EXTRA_NAME = "name";

	/** The last signed-in account of the process, or null. */
	static GoogleSignInAccount lastAccount;

	private GoogleSignIn() {
	}

	/**
	 * Ignores the activity and options; all clients share the one lastAccount.
	 */
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra(EXTRA_ID);
		String name = data == null ? null : data.getStringExtra(EXTRA_NAME);
		if (id == null || name == null)
			return Task.failed(new ApiException(12501));
		lastAccount = new GoogleSignInAccount(id, name);
		return Task.done(lastAccount);
	}
}
