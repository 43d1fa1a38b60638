/*
 * One Sudoku grid cell: a number, nine note bytes and a gray colour. Once isUnLock is set, the
 * colour fades toward one of two fixed targets, chosen by isOverlap. init resets everything, while
 * putNumber replaces only the number and the colour.
 */
package com.obvora.drsudoku.leaderboard;

public class SudokuCell {
	// Number
	public byte		byNumber;
	// Note
	public byte[]	byNote = new byte[9];
	// Animation delay
	public float	fDelay;
	// Overlap flag
	public boolean	isOverlap;
	// Color animation enabled
	public boolean	isUnLock;
	// correct number
	public boolean	isCorrect;
	// Various color of number
	public float   	r;
	public float   	g;
	public float   	b;
	// marking
	public boolean isShowMarking;
	/// -------------methods--------------
	private void initColor()
	{
		// gray color
		r = 0.4f;
		g = 0.4f;
		b = 0.4f;
		
	}
	// Clear note data
	public void clearNote()
	{
		for ( int i = 0 ; i < 9 ; i++ )
		byNote[i] = 0;
	}
	// Initialize cell
	public void init()
	{
		fDelay = 0f;
		byNumber = 0;
		isOverlap = false;
		isUnLock = false;
		isCorrect = false;
		isShowMarking = false;
		clearNote();
		initColor();
	}
	// Check no note
	public boolean isNoteEmpty()
	{
		for ( int i = 0 ; i < 9 ; i++ )
		{
			if ( byNote[i] != 0 )
			return false;
		}
		return true;
	}
	// Put number
	public void putNumber(byte byNum)
	{
		byNumber = byNum;
		// initialize color
		initColor();
	}
	// Update
	public void update(float deltaTime)
	{
		// fDelay is cleared only by init. After the first 0.6 s, the colour follows changes to
		// isOverlap without waiting again.
		if ( !isUnLock ) return;
		// animation delay
		fDelay += deltaTime;
		// waiting
		if ( fDelay < 0.6 ) return;
		// Color depends on whether the number overlaps
		if ( !isOverlap )
		{
			// Exponential ease: each frame closes deltaTime·1.5 of the remaining gap, about 2.5%
			// at 1/60 s. The checks below snap a channel onto its target once it is within 0.01.
			r += ((float)(0x00/255) - r) * deltaTime * 1.5f;
			g += ((0x37/255f) - g) * deltaTime * 1.5f;
			b += ((0xBA/255f) - b) * deltaTime * 1.5f;
			
			if ( Math.abs(((float)(0x00/255)) - r) < 0.01 ) r = (float)(0x00/255);
			if ( Math.abs((0x37/255f) - g) < 0.01 ) g = (0x37/255f);
			if ( Math.abs((0xBA/255f) - b) < 0.01 ) b = (0xBA/255f);
		} else {
			r += ((0xBA/255f) - r) * deltaTime * 1.5f;
			g += (0f  - g) * deltaTime * 1.5f;
			b += (0f - b) * deltaTime * 1.5f;
			if ( Math.abs((0xBA/255f) - r) < 0.01 ) r = (0xBA/255f);
			if ( Math.abs(0f - g) < 0.01 ) g = 0f;
			if ( Math.abs(0f - b) < 0.01 ) b = 0f;
		}
	}
}
