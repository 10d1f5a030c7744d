/*
 * Entry point that feeds an incoming antitheft command to the head of the handler chain and
 * reports whether it was recognised.
 */
package com.quanorix.emsw.antitheft.commands;

import android.util.Log;

import com.quanorix.emsw.antitheft.exceptions.UnknownSmsCommandException;
import com.quanorix.emsw.library.AntitheftListener;

public class SmsHandler implements AntitheftListener {
	
	private SmsCommandHandler next;
	private boolean enabled = true;
	
	public SmsHandler() {
		
	}

	@Override
	public void onAntitheftEvent(SmsCommandHandler head) {
		next = head;
	}

	@Override
	public boolean handleAntitheftCommand(Command command, String password, String phoneNumber, String message) {
		boolean handled = false;
		if (enabled) {
			try {
				next.execute(command, password, phoneNumber, message);
				Log.d("EMS_ANTITHEFT_SmsHandler", "SMS sent for handling was a SMS command and was handled");
				// The result is true only when no handler threw UnknownSmsCommandException; other
				// exceptions propagate to the caller.
				handled = true;
			}
			catch (UnknownSmsCommandException usce) {
				Log.d("EMS_ANTITHEFT_SmsHandler", "SMS sent for handling was either "
						+ "a malformed SMS command or was not a command at all.");
			}
		}
		else {
			Log.d("EMS_ANTITHEFT_SmsHandler", "SMS handling disabled , so no handling at all");
		}
		
		return handled;
	}
}
