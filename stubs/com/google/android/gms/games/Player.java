// Stand-in for Google Play Games' Player: a player's id and display name.
package com.google.android.gms.games;

/**
 * A plain class here; the library's Player is an interface.
 */
public class Player {
	private final String playerId;
	private final String displayName;

	public Player(String playerId, String displayName) {
		this.playerId = playerId;
		this.displayName = displayName;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}
}
