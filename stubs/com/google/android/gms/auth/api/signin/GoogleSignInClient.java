// Stand-in for Google Play services' GoogleSignInClient, working on GoogleSignIn's remembered account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	public Intent getSignInIntent() {
		return new Intent(GoogleSignIn.ACTION_SIGN_IN);
	}

	/**
	 * Succeeds only with an account remembered by getSignedInAccountFromIntent in this process.
	 */
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignInAccount account = GoogleSignIn.lastAccount;
		return account != null ? Task.done(account) : Task.<GoogleSignInAccount>failed(new ApiException(4));
	}

	public Task<Void> signOut() {
		GoogleSignIn.lastAccount = null;
		return Task.done(null);
	}
}
