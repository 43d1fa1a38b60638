/*
 * Resets the scroll state for the saved notation list and counts the entries in
 * GameActivity.mSaveGame.notations up to the first null.
 */
package com.obvora.drsudoku.leaderboard;

import com.obvora.drsudoku.GameActivity;
import com.obvora.drsudoku.PlayerProfile;

public class NotationScroll {
	public float scroll;
	public float scrollV;
	public float scrollLast;
	public int   index;
	public int   maxindex;
	
	public void init()
	{
		index = -1;
		maxindex = 0;
		scroll = 0f;
		scrollLast = 0f;
		scrollV = 0f;
		
		int i;
		for ( i = 0 ; i < PlayerProfile.DEF_MAX_NOTATIONS; i++ )
		{
			if ( GameActivity.mSaveGame.notations[i] == null ) 
			{
				break;
			}
		}
		
		maxindex = i;
		// index stays -1 when the list is empty and otherwise selects the first entry.
		if ( maxindex > 0 )
		index = 0;
	}
}
