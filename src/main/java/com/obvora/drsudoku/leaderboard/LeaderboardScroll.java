/*
 * Scroll state for the leaderboard list. maxindex counts the filled slots of Assets.gpLeaderboards
 * before the first null, capped at 100.
 */
package com.obvora.drsudoku.leaderboard;

import com.obvora.drsudoku.Assets;

public class LeaderboardScroll {
	public float scroll;
	public float scrollV;
	public float scrollLast;
	public int   maxindex;
	public void init()
	{
		scroll = 0f;
		scrollLast = 0f;
		scrollV = 0f;
		maxindex = 0;
		for ( int i = 0 ; i < 100; i++ )
		{
			if ( Assets.gpLeaderboards[i] == null ) 
			{
				maxindex = i;
				return;
			}
		}
		maxindex = 100;
	}
	public void refreshMaxIndex()
	{
		for ( int i = 0 ; i < 100; i++ )
		{
			if ( Assets.gpLeaderboards[i] == null ) 
			{
				maxindex = i;
				return;
			}
		}
		maxindex = 100;
	}
}
