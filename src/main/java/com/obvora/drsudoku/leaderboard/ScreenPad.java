/*
 * State of one touch area: centre x,y with half-extents szx,szy, on and click flags, and touch
 * offsets from the centre. A Type of MEPT_NONE marks an unused slot.
 */
package com.obvora.drsudoku.leaderboard;

public class ScreenPad {
	public static final int 	MEPT_NONE 		= 0;
	public static final int 	MEPT_CLICK 		= 1;
	public boolean isOn;
	public boolean isActive;
	public boolean isClicked;
	public float x;
	public float y;
	public float cx;
	public float cy;
	public float sx;
	public float sy;
	public float szx;
	public float szy;
	public ScreenPad()
	{
		isOn = false;
		isActive = false;
		isClicked = false;
	}
	int Type = MEPT_NONE;
}
