/*
 * Counts a displayed rank from the old value to the new one. update holds the old rank,
 * interpolates, holds the new rank, then hides after 4.5 seconds.
 */
package com.obvora.drsudoku.leaderboard;

public class RankChangeAnimation {
	public boolean bVisible = false;
	public int iRankLast;
	public int iRankNew;
	public int iRankDisp;
	public float fAliveTime = 0.0f;
	public void generate(int iRankLast, int iRankNew)
	{
		this.iRankLast = iRankLast;
		this.iRankNew = iRankNew;
		this.iRankDisp = iRankLast;
		fAliveTime = 0f;
		bVisible = true;
	}
	public void update(float deltaTime)
	{
		if ( !bVisible ) return;
		fAliveTime += deltaTime;
		
		// 0.0 ~ 0.5 : delay
		// 0.5 ~ 2.5 : count down
		// 2.5 ~ 4.5 : delay
		if ( fAliveTime > 4.5f )
		{
			bVisible = false;
			fAliveTime = 0f;
		} else if ( fAliveTime > 2.5f ) {
			iRankDisp = iRankNew;
		} else if ( fAliveTime > 0.5f ) {
			// The rank moves linearly over two seconds with rounding. For old 10 and new 2 at 1.0
			// s: 2 + 8·1.5·0.5 + 0.5 = 8.5, which truncates to 8.
			iRankDisp = (int)(iRankNew + (iRankLast - iRankNew) * (2.5f - fAliveTime) * 0.50f + 0.5f);
		} else {
			iRankDisp = iRankLast;
		}
	}
}
