/*
 * Listens for command results. When the activation resync command whose id EmsPeriodicService
 * stored ends with a code other than 0 or -1, it deletes the stored license and refreshes the
 * application.
 */
package com.quanorix.emsw.library.services;

import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.library.command.ResultListener;

class ResyncCallback implements ResultListener {
	final EmsPeriodicService service;

	ResyncCallback(EmsPeriodicService service) {
		this.service = service;
	}

	@Override
	public void onResult(int id, Object result, int requestCode) {
		if (service.bLocDbgMsg)
			Log.i("Ems", "  EmsPeriodicService setCallbacks result");
		// Results of other commands also reach this listener and are ignored.
		if (service.myResyncCmdId == id) {
			int res = ((Integer) result).intValue();
			// any result other than 0 or -1 removes the stored license
			if (res != 0
					&& res != -1) {
				ActivationState
						.deleteLicense(service);
				((EmsApplication) service.getApplication()).refresh();
			}
		}
	}
}
