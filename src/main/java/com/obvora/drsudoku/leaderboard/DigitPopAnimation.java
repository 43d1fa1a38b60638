/*
 * Scales a digit from 1 to 9 in, wobbles it, holds it and scales it out. Generate starts the
 * animation, and update gets the elapsed seconds each frame and sets fsize until the animation
 * hides itself after 3 s.
 */
package com.obvora.drsudoku.leaderboard;

public class DigitPopAnimation {
	public boolean bVisible = false;
	public int m_iValue;
	public float fsize;
	float fAliveTime = 0.0f;
	public void generate(int iValue)
	{
		// Invalid number
		if ( iValue < 1 ) return;
		if ( iValue > 9 ) return;
		// number array 0 ~ 8 and number 1 ~ 9
		m_iValue = iValue - 1;
		// alive time
		fAliveTime = 0f;
		// visible
		bVisible = true;
		// initial size
		fsize = 0.1f;
	}
	public void update(float deltaTime)
	{
		// If it is invisible, do nothing
		if ( !bVisible ) return;
		// Add alive time
		fAliveTime += deltaTime;
		
		// 0.0 ~ 0.5 : bounce size increase
		if ( fAliveTime < 0.5f )
		{
			// Every piece has slope ±2 and the pieces meet: 0.1 grows to 1.1 at 0.5, dips to 0.9
			// at 0.6 and rises back to 1.1 at 0.7.
			fsize = 0.1f + fAliveTime * 2.0f;
		}
		// 0.5 ~ 0.6 : bounce size decrease
		else if ( fAliveTime < 0.6f )
		{
			fsize = 2.1f - fAliveTime * 2.0f;
		}
		// 0.6 ~ 0.7 : bounce size increase
		else if ( fAliveTime < 0.7f )
		{
			fsize = -0.3f + fAliveTime * 2.0f;
		}
		// 0.7 ~ 0.8 : bounce size decrease
		else if ( fAliveTime < 0.8f )
		{
			fsize =  2.5f - fAliveTime * 2.0f;
		}
		// 0.8 ~ 2.7 : delay
		else if ( fAliveTime < 2.7f )fsize = 1f;
		// animation out
		else if ( fAliveTime < 2.8f )	fsize = -4.4f + fAliveTime * 2.0f;
		else if ( fAliveTime < 2.9f )	fsize = 6.8f  - fAliveTime * 2.0f;
		else fsize = -4.8f + fAliveTime * 2.0f;
		
		// kill animation
		if ( fAliveTime > 3.0f ) 
		{
			bVisible = false;
			fAliveTime = 0f;
		}
	}
}
