/*
 * Runnable that switches USB mass storage off through the owning MemoryCardAudit's mount service
 * when the service reports it as enabled. A missing service is reported as NotFixable. A
 * RemoteException from the service is written to LogHelper with its formatted stack trace and also
 * printed. Results are sent to the handler as FixResult ordinals in the message what field, only
 * when a handler is present.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

/**
 * Runnable that turns off USB mass storage of the memory card asynchronously.
 */
class MemoryCardMounter implements Runnable {
	final MemoryCardAudit owner;
	private Handler handler;
	
	MemoryCardMounter(MemoryCardAudit owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			if (owner.mountService == null && handler != null) {
				handler.sendMessage(Message.obtain(null, FixResult.NotFixable.ordinal()));
			}
			// The null check has to come first in this condition because the enabled query is a
			// remote call on the service.
			if (owner.mountService != null && owner.mountService.isUsbMassStorageEnabled()) {
				owner.mountService.setUsbMassStorageEnabled(false);
				if (handler != null) handler.sendMessage(Message.obtain(null, FixResult.Fixed.ordinal()));
			}
		} catch (RemoteException e) {
			LogHelper.getInstance().logEvent(8, LogConstants.levelErrorFlag, LogConstants.flagSecurity,
					"MemoryCardAudit.MemoryCardMounter.run().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.levelErrorFlag, LogConstants.flagSecurity,
					"MemoryCardAudit.MemoryCardMounter.run().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			e.printStackTrace();
		}
		if (handler != null) handler.sendMessage(Message.obtain(null, FixResult.Fixed.ordinal()));
	}
}
