/*
 * Bounces fResult between vMin and vMax by tick on each update, clamping and reversing at each
 * end. init starts it moving down.
 */
package com.obvora.drsudoku.leaderboard;

public class PingPongValue {
	public float fResult;
	public boolean isUp;
	public void init(float fResult)
	{
		isUp = false;
		this.fResult = fResult;
	}
	public void update(float tick, float vMax, float vMin)
	{
		if ( isUp )
		{
			fResult += tick;
			if ( fResult >= vMax )
			{
				this.fResult = vMax;
				isUp = false;
			}
		} else {
			fResult -= tick;
			if ( fResult <= vMin )
			{
				this.fResult = vMin;
				isUp = true;
			}
		}
		
	}
}
