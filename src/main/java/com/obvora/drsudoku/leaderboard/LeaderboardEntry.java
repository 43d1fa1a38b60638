/*
 * One leaderboard row, whose match record string is split into win, lose, draw and country counts.
 */
package com.obvora.drsudoku.leaderboard;

public class LeaderboardEntry {
	public int index;
	public String name;
	public int rank;
	public int win;
	public int score;
	public int lose;
	public int draw;
	public int country;
	public LeaderboardEntry()
	{
		index = -1;
		name = "";
		score = 0;
	}
	public String getname () {
		return name;
	}
	public void setData ( String leadername, String matchrecord, long score, int rank )
	{
		name = leadername;
		this.rank = rank;
		index = -1;
		this.score = (int)score;
		win = 0;
		lose = 0;
		draw = 0;
		country = 0;
		
		if (matchrecord != null) {
			// The record is read as "win-lose-draw-country", e.g. "5-2-1-82". A short or
			// non-numeric record stops at the bad field, which keeps the earlier fields and leaves
			// the later ones at zero.
			try {
				String[] data = matchrecord.split("-");
				
				win = Integer.parseInt(data[0]);
				lose = Integer.parseInt(data[1]);
				draw = Integer.parseInt(data[2]);
                country = Integer.parseInt(data[3]);
			} catch (Exception e) {
			}
		}
	}
	public void setData ( String leadername)
	{
		name = leadername;
		
	}
}
