/*
 * Keeps a match's move log and opponent details. Each move is one SentinelBuffer whose data holds
 * the column, row and value at 0 to 2, then, when notes are given, a flag of 1 at 3 and nine note
 * bytes at 4 to 12.
 */
package com.obvora.drsudoku;

import com.obvora.drsudoku.leaderboard.SentinelBuffer;

import java.util.ArrayList;

public class MoveHistory {
	
	public ArrayList<SentinelBuffer> info;
	public String oppName;
	
	public int oppRating;
	public int oppCountry;
	public int iWin;
	public boolean bKeep = false;

	public MoveHistory() {
		info = new ArrayList<SentinelBuffer>();
	}
	
	public void clear() {
		if(info != null)
			info.clear();
		this.oppName = null;
	}

	public void setPlayerInfo(String oppName, String oppType, int oppRating, int oppCountry) {

		this.oppName = oppName;
		this.oppRating = oppRating;
		this.oppCountry = oppCountry;
		
	}

	/**
	 * Copies the first 14 bytes of a raw record; an array shorter than that throws.
	 */
	public void pushMoveData(byte[] byArray) {
		SentinelBuffer sBuff = new SentinelBuffer();
		for (int i = 0; i < 14; i++) {
			sBuff.data[i] = byArray[i];
		}
		info.add(sBuff);
	}
	
	public void pushMoveData(byte x, byte y, byte byData, byte[] byNote) {
		SentinelBuffer sBuff = new SentinelBuffer();
		sBuff.data[0] = x;
		sBuff.data[1] = y;
		sBuff.data[2] = byData;
		if(byNote != null)
		{
			sBuff.data[3] = 1;
			for(int i = 0; i < 9; i++)
			{
				sBuff.data[i + 4] = byNote[i];
			}
		}
		info.add(sBuff);
	}
	
	public String getOppName()
	{
		// A missing or empty name is replaced by "player", which is also stored.
		if (oppName == null || oppName.isEmpty())
			oppName = "player";
		return oppName;
	}
}
