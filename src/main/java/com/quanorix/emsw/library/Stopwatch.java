package com.quanorix.emsw.library;

import android.os.SystemClock;

/**
 * Measures the time between start and stop.
 */
public class Stopwatch
{
	private long myStart = 0;
	private long myStop = 0;
	private boolean myRunning = false;

	public void start()
	{
		myStart = SystemClock.elapsedRealtime();
		myRunning = true;
	}

	public void stop()
	{
		myStop = SystemClock.elapsedRealtime();
		myRunning = false;
	}

	public boolean isRunning()
	{
		return myRunning;
	}

	public long elapsedMillis()
	{
		return (myRunning ? SystemClock.elapsedRealtime() : myStop) - myStart;
	}
}
