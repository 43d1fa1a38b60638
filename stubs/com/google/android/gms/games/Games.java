// Stand-in for Google Play Games' Games entry point: clients acting as the account's player.
package com.google.android.gms.games;

import android.app.Activity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
	private Games() {
	}

	/**
	 * The player is built fresh from the account's id and name; the activity is ignored.
	 */
	private static Player player(GoogleSignInAccount account) {
		return new Player(account.getId(), account.getDisplayName());
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new PlayersClient(player(account));
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient(player(account));
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient(player(account));
	}
}
