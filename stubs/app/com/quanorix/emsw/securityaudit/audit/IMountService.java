package com.quanorix.emsw.securityaudit.audit;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for the platform's hidden android.os.storage.IMountService, which SDK 35 no longer has.
 * Only the members MemoryCardAudit and MemoryCardMounter call. SDK 35 offers no USB mass storage
 * switch, so asInterface gives null: the "no mount service" case the callers handle.
 */
interface IMountService
{
	public boolean isUsbMassStorageEnabled() throws RemoteException;

	public void setUsbMassStorageEnabled(boolean enable) throws RemoteException;

	public static abstract class Stub
	{
		public static IMountService asInterface(IBinder binder)
		{
			return null;
		}
	}
}
