package com.quanorix.emsw.library.command;

import android.os.Handler;
import android.os.Message;

/**
 * Message handler associated with the worker thread.
 */
class MessageHandler extends Handler {

	final CommandWorker owner;
	
	/**
	 * The default Handler constructor binds to the Looper of the constructing thread.
	 */
	MessageHandler(CommandWorker worker) {
		owner = worker;
	}
	
	@Override
	public void handleMessage(Message msg) {
		owner.dispatchMessage(msg);		
	}
	
}
