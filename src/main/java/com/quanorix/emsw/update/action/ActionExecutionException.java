/*
 * Wraps a failed UpdateAction in a checked exception that keeps the action for callers and logs
 * three error events at construction: the throw itself, the message and the stack trace.
 */
package com.quanorix.emsw.update.action;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.update.download.UpdateAction;

public class ActionExecutionException extends Exception {
	
	private final UpdateAction action;
	
	/**
	 * The message is built from the action's toString, and the stack trace logged here is the one
	 * captured when this exception was created.
	 */
	public ActionExecutionException( UpdateAction anAction ) {
		super( "An unexpected error occured while executing the action:" + anAction.toString() );
		this.action = anAction;
		LogHelper.getInstance().logEvent(16, LogConstants.maskError, LogConstants.flagScan, "ActionExecutionException.ActionExecutionException() == An ActionExecutionException has been thrown");
		LogHelper.getInstance().logEvent(16, LogConstants.maskError, LogConstants.flagScan, "ActionExecutionException.ActionExecutionException() == ActionExecutionException:message = " + this.getMessage());
		LogHelper.getInstance().logEvent(16, LogConstants.maskError, LogConstants.flagScan, "ActionExecutionException.ActionExecutionException() == ActionExecutionException:stackTrace = " + LogHelper.FormatStackTrace(this.getStackTrace()));

	}

	public UpdateAction getAction() {
		return this.action;
	}
}
