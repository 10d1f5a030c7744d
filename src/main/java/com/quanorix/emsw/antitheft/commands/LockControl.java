package com.quanorix.emsw.antitheft.commands;

/**
 * Lock operations PhoneLocker exposes: stopping its loop, setting alarm mode, locking the device.
 */
public interface LockControl 
{
	public void stop( );
	public void setAlarm( boolean alarm );
	public boolean lockDevice( boolean notifyRecipients, int lockMessage );
}
