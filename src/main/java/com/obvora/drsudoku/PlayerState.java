/*
 * Holds one player's score, clock, record and display strings, plus a marker animation along x.
 * setAnimation picks a destination and update moves x toward it each frame: to the right with a
 * hop in y, to the left with a roll in angle. setPlayer resets the score and the animation, and
 * the setDisplay methods turn counts and saved times into text.
 */
package com.obvora.drsudoku;

import android.content.res.Resources;

public class PlayerState {

	public String cName = "Player";
	
	float x, y;
	float angle;
	int iResult;
	int iDraw;
	int iWin;
	int iLose;
	int iStreak;
	String strStatStreak;
	int iLastDraw;
	int iLastWin;
	int iLastLose;
	String strStatLast;
	String strStatAll;
	String strStatBestTime;
	String strStatProgress;
	
	int iScore;
	int iStatLength = 24;
	private float distance;
	private float destination;
	private float addAngle;
	float fTimeLeft;
	
	int iRank;
	int iCountry;
	String strRatingAcquired;
	int iRatingAcquired;
	int iRating;
	
	public void setAnimation(float st) {
		// Targets less than one whole unit away are skipped: x 10.4 and st 10 give (int)0.4 = 0.
		if ( (int) (x - st) == 0) return;
		distance = (x - st);
		destination = st;
		// The leftward roll spins through one full turn added to the current angle.
		addAngle = angle + 360;
	}
	
	public void update(float dt) {
		float acceler = 0.003f;
		if( x < destination ) {
			angle = 0;
			addAngle = 0;
			// Each step closes a dt share of the gap plus 0.092 of the start distance, then clamps
			// so x does not overshoot the target.
			x += (destination - x) * dt + Math.abs(distance * 0.092f);
			if (x > destination) x = destination;
			// y follows a sine of the progress scaled by c.a.a.j.a_2.a, times -17, and is clamped
			// at 0.
			y = (float)Math.sin(((destination - x) / distance * 180) * c.a.a.j.a_2.a ) * -17;
			if (y < 0) y = 0;
			
		}
		else
			if ( x > destination ) {
				x += (destination - x) * dt - Math.abs(distance * acceler);
				y = 0;
				if ( x < destination) x = destination;
				// The angle scales with the share of distance left: at the start
				// (destination-x)/distance is -1, giving addAngle, and on arrival it is 0.
				angle = ((destination - x) / distance) * -addAngle;
			}
	}
	
	public void setPlayer() {
		iRatingAcquired = 0;
		iScore = 0;
		x = 0;
		y = 0;
		distance = 0;
		destination = 0;
		addAngle = 0;
		angle = 0;
	}
	
	public void setDisplayDifficultyDataString(Resources res) {
		float fTmp = GameActivity.mSaveGame.getOfflineSaveGameBestTime();
		
		// Seconds are split into hours, minutes and seconds that index GameScreen.strTime; 3725
		// gives 1, 2 and 5. The hour index is capped at 60.
		int iHour = (int) ( fTmp / 3600);
		int iMin = (int) ( (fTmp % 3600) / 60);
		int iSec = (int) ( fTmp % 60);
		int nHour = 0;
		int nMin = 0;
		
		if (iHour < 60) nHour = iHour; else nHour = 60;
		if (iMin < 60) nMin = iMin; else nMin = 00;
		
		strStatBestTime = GameScreen.strTime[nHour] + " : " + GameScreen.strTime[nMin] + " : " + GameScreen.strTime[iSec];	
		
		fTmp = GameActivity.mSaveGame.getOfflineSaveGamePlayTime();
		
		iHour = (int) ( fTmp / 3600);
		iMin = (int) ( (fTmp % 3600) / 60);
		iSec = (int) ( fTmp % 60);
		
		if( iHour < 60 ) nHour = iHour; else nHour = 60;
		if (iMin < 60) nMin = iMin; else nMin = 00;
		
		strStatProgress = GameScreen.strTime[nHour] + " : " + GameScreen.strTime[nMin] + " : " + GameScreen.strTime[iSec]  + " ("+GameActivity.mSaveGame.getOfflineSaveGameProgress()  + "% )";	
		
	}
	
	public void setDisplayString(Resources res) {
		int iTotalGame = iWin + iLose + iDraw;
		
		if ( iStreak < 0 ) strStatStreak = (-iStreak) + " " + res.getString(R.string.LosingStreak);
		else strStatStreak = iStreak + " " + res.getString(R.string.WinningStreak);

		int iDecLast = 0;
		// The win rate in tenths of a percent, plus 5, divided by 10 rounds to a whole percent,
		// with draws left out: 2 wins and 1 loss give 666+5 = 671, so 67. With no decided games it
		// stays 0.
		if( iLastWin + iLastLose > 0 )  iDecLast =   (1000 * (iLastWin) / (iLastWin + iLastLose) + 5) / 10;
		
		strStatLast = "" + (iLastWin + iLastLose + iLastDraw) + res.getString(R.string.G) + " " + iLastWin + res.getString(R.string.W) + " " + iLastLose + res.getString(R.string.L) +" " + iLastDraw + res.getString(R.string.D) +" (" + iDecLast + "%)";
		int iDec = 0;
		
		if( iWin + iLose > 0 ) iDec = (1000 * (iWin) / (iWin + iLose) + 5) / 10;
		strStatAll = "" + (iWin + iLose + iDraw) + res.getString(R.string.G) + " " + iWin + res.getString(R.string.W) + " " + iLose + res.getString(R.string.L) +" " + iDraw + res.getString(R.string.D) +" (" + iDec + "%)";
				
		// shorten the stat line as the game count gains digits
		iStatLength = 24;
		// The length is 24 below 100 games, 23 from 100, 22 from 1000 and 21 from 10000.
		if (iTotalGame >= 100 ) iStatLength--;
		if (iTotalGame >= 1000 ) iStatLength--;
		if (iTotalGame >= 10000 ) iStatLength--;
	}
	
	public void setRatingAcquired(int iRatingAcquired) {
		
		this.iRatingAcquired = iRatingAcquired;
		if( iRatingAcquired < 0 ) {
			// Traces: -4 gives "Rating -0.2", -25 gives "Rating -2", 0 gives an empty string, 7
			// gives "Rating +0.3" and 35 gives "Rating +3".
			if ( iRatingAcquired > -10 ) strRatingAcquired = "Rating -0." + Integer.toString( -this.iRatingAcquired / 2 );
			else strRatingAcquired = "Rating " + Integer.toString( this.iRatingAcquired / 10 );
		} else {
			if ( iRatingAcquired == 0 ) strRatingAcquired = "";
			else {
				if ( iRatingAcquired < 10 ) strRatingAcquired = "Rating +0." + Integer.toString( this.iRatingAcquired / 2 );
				else strRatingAcquired = "Rating +" +  this.iRatingAcquired / 10;
			}
		}
	}
}
