/*
 * A fourteen-byte array, filled with -1 on construction and on every init call.
 */
package com.obvora.drsudoku.leaderboard;

public class SentinelBuffer {
	public byte[] data;
	public SentinelBuffer()
	{
		data = new byte[14];
		init();
	}
	public void init()
	{
		for ( int i = 0 ; i < 14; i++ )
		{
			data[i] = -1;
		}
	}
	
}
