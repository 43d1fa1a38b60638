/*
 * Manages up to 64 rectangular touch areas. Screens claim slots with AddPad or ReSetPad and place
 * them with set. They feed touches to OnBegan, OnMoved and OnEnded, then poll GetClicked. Each
 * event loop stops at the first slot whose Type is MEPT_NONE, so pads must occupy contiguous slots
 * from zero. A release inside an active pad sets isClicked until one GetClicked call consumes it.
 */
package com.obvora.drsudoku.leaderboard;

import com.obvora.drsudoku.Assets;

public class TouchPadManager {
	public static final int DEF_MAX_SCREENPAD = 64;
	public static final int DEF_GAP = 42;
	public ScreenPad m_ScreenPad[] = new ScreenPad[DEF_MAX_SCREENPAD];
	
	public TouchPadManager()
	{
		for ( int i = 0 ; i < DEF_MAX_SCREENPAD ; i++ )
		{
			m_ScreenPad[i] = new ScreenPad();
		}
	}
	/**
	 * Callers must pass 0 to 63. Unlike set, the per-pad methods do not check the index.
	 */
	public void ActivatePad(int iArea)
	{
		m_ScreenPad[iArea].isActive = true;
		m_ScreenPad[iArea].isOn = false;
		m_ScreenPad[iArea].isClicked = false;
	}
	/**
	 * Returns the first free slot and leaves it inactive until it is activated, or returns -1 when
	 * all 64 slots are taken. ClearPad does not free slots, because it leaves Type alone.
	 */
	public int AddPad(int Type)
	{
		for ( int i = 0 ; i < DEF_MAX_SCREENPAD ; i++ )
		{
			if ( m_ScreenPad[i].Type == ScreenPad.MEPT_NONE )
			{
				m_ScreenPad[i].Type = Type;
				m_ScreenPad[i].isActive = false;
				return i;
			}
		}
		return -1;
	}
	public void ClearPad()
	{
		for ( int i = 0 ; i < DEF_MAX_SCREENPAD ; i++ )
		{
			m_ScreenPad[i].isActive = false;
			m_ScreenPad[i].isOn = false;
			m_ScreenPad[i].isClicked = false;
		}
	}
	public void DeActivatePad(int iArea)
	{
		m_ScreenPad[iArea].isActive = false;
		m_ScreenPad[iArea].isOn = false;
		m_ScreenPad[iArea].isClicked = false;
	}
	public boolean GetClicked(int iArea)
	{
		return GetClicked(iArea, true);
	}
	public boolean GetClicked(int iArea, boolean isPlaySound)
	{
		boolean isClicked = m_ScreenPad[iArea].isClicked;
		// An inactive pad never reports a click. The latch is cleared either way, so one release
		// yields at most one true.
		if ( m_ScreenPad[iArea].isActive == false ) isClicked = false;
		if ( isClicked && isPlaySound )
		Assets.playSound(0);
		m_ScreenPad[iArea].isClicked = false;
		return isClicked;
	}
	public ScreenPad GetPadInfo(int iArea)
	{
		return m_ScreenPad[iArea];
	}
	public void OnBegan(float x, float y)
	{
		for ( int i = 0 ; i < DEF_MAX_SCREENPAD ; i++ )
		{
			if ( m_ScreenPad[i].Type == ScreenPad.MEPT_NONE ) break;
			if ( m_ScreenPad[i].isActive == false ) continue;
			float xMin = m_ScreenPad[i].x - m_ScreenPad[i].szx;
			float xMax = m_ScreenPad[i].x + m_ScreenPad[i].szx;
			
			// DEF_GAP adds a 42-unit margin around the pad. For x=100 and szx=20, the pad spans
			// 80..120 and the margin 38..162. A touch in the margin still resets isOn, and a touch
			// beyond it leaves the pad untouched.
			if ( x < xMin - DEF_GAP || x > xMax + DEF_GAP ) continue;
			
			float yMin = m_ScreenPad[i].y - m_ScreenPad[i].szy;
			float yMax = m_ScreenPad[i].y + m_ScreenPad[i].szy;
			if ( y < yMin - DEF_GAP || y > yMax + DEF_GAP ) continue;
			
			m_ScreenPad[i].isOn = false;
			
			if ( x > xMin && x < xMax && y > yMin && y < yMax ) 
			{
				m_ScreenPad[i].isOn = true;
				m_ScreenPad[i].cx = x - m_ScreenPad[i].x;
				m_ScreenPad[i].cy = y - m_ScreenPad[i].y;
				
				// sx,sy record where the press started, relative to the centre. cx,cy then track
				// the latest point.
				m_ScreenPad[i].sx = x - m_ScreenPad[i].x;
				m_ScreenPad[i].sy = y - m_ScreenPad[i].y;
			}
		}
	}
	public void OnEnded(float x, float y)
	{
		for ( int i = 0 ; i < DEF_MAX_SCREENPAD ; i++ )
		{
			if ( m_ScreenPad[i].Type == ScreenPad.MEPT_NONE ) break;
			if ( m_ScreenPad[i].isActive == false ) continue;
			float xMin = m_ScreenPad[i].x - m_ScreenPad[i].szx;
			float xMax = m_ScreenPad[i].x + m_ScreenPad[i].szx;
			if ( x < xMin - DEF_GAP || x > xMax + DEF_GAP ) continue;
			
			float yMin = m_ScreenPad[i].y - m_ScreenPad[i].szy;
			float yMax = m_ScreenPad[i].y + m_ScreenPad[i].szy;
			if ( y < yMin - DEF_GAP || y > yMax + DEF_GAP ) continue;
			// A release inside the margin but outside the rectangle cancels the press without a
			// click.
			m_ScreenPad[i].isOn = false;
			if ( x > xMin && x < xMax && y > yMin && y < yMax )
			{
				m_ScreenPad[i].isClicked = true;
				m_ScreenPad[i].cx = x - m_ScreenPad[i].x;
				m_ScreenPad[i].cy = y - m_ScreenPad[i].y;
			}
		}
	}
	public void OnMoved(float x, float y)
	{
		for ( int i = 0 ; i < DEF_MAX_SCREENPAD ; i++ )
		{
			if ( m_ScreenPad[i].Type == ScreenPad.MEPT_NONE ) break;
			if ( m_ScreenPad[i].isActive == false ) continue;
			
			float xMin = m_ScreenPad[i].x - m_ScreenPad[i].szx;
			float xMax = m_ScreenPad[i].x + m_ScreenPad[i].szx;
			if ( x < xMin - DEF_GAP || x > xMax + DEF_GAP ) continue;
			
			float yMin = m_ScreenPad[i].y - m_ScreenPad[i].szy;
			float yMax = m_ScreenPad[i].y + m_ScreenPad[i].szy;
			if ( y < yMin - DEF_GAP || y > yMax + DEF_GAP ) continue;
			
			if ( x > xMin && x < xMax && y > yMin && y < yMax ) 
			{
				m_ScreenPad[i].cx = x - m_ScreenPad[i].x;
				m_ScreenPad[i].cy = y - m_ScreenPad[i].y;
				
				// A drag that enters the pad without a press sets a fresh start offset at the
				// entry point.
				if ( m_ScreenPad[i].isOn == false )
				{
					m_ScreenPad[i].sx = x - m_ScreenPad[i].x;
					m_ScreenPad[i].sy = y - m_ScreenPad[i].y;
				}
				
				m_ScreenPad[i].isOn = true;
			}
			else
				m_ScreenPad[i].isOn = false;
		}
	}
	/**
	 * Sets the slot's Type and rectangle, then activates it with cleared flags. This claims a slot
	 * directly, without AddPad.
	 */
	public void ReSetPad(int iArea, int Type, int unkown, float x, float y, float szx, float szy)
	{
		m_ScreenPad[iArea].Type = Type;
		m_ScreenPad[iArea].x = x;
		m_ScreenPad[iArea].y = y;
		m_ScreenPad[iArea].szx = szx;
		m_ScreenPad[iArea].szy = szy;
		ActivatePad(iArea);
	}
	public void set(int iArea, float x, float y, float szx, float szy)
	{
		// Out-of-range indexes are ignored. set changes neither Type nor activation.
		if ( iArea < 0 ) return;
		if ( iArea >= DEF_MAX_SCREENPAD ) return;
		m_ScreenPad[iArea].x = x;
		m_ScreenPad[iArea].y = y;
		m_ScreenPad[iArea].szx = szx;
		m_ScreenPad[iArea].szy = szy;
	}
}
