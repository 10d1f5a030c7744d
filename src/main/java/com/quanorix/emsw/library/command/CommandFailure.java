package com.quanorix.emsw.library.command;

/**
 * Captures the exception that occurred during the execution of a command.
 * You simply new this class in your exception catching block,
 * and call its capture method, which records the name of the method.
 */
public class CommandFailure extends CommandError {

	public CommandFailure(int code, Exception exc) {
		super(code, exc);
	}

	public CommandFailure(int code, String message) {
		super(code, message);
	}

	/**
	 * Records the name found through the probe's enclosing method, replacing any earlier name.
	 */
	@Override
	public void capture() {
		// The capturing method is the frame that called this one.
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		this.methodName = caller.getMethodName();	
	}

	
}
