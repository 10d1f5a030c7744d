package com.quanorix.emsw.library.command;

/**
 * Each implementation must expose the error code to the worker thread.
 * The overriden capture method will be called within a try-catch block.
 */
public abstract class CommandError {

	protected final int code;
	protected final String message;
	protected final Exception cause;
	/**
	 * Stays null until a subclass's capture() assigns it.
	 */
	protected String methodName;
	protected Command command;
	
	/**
	 * Takes the message from the exception, so exc must not be null.
	 */
	public CommandError(int code, Exception exc) {
		this.code = code;
		this.message = exc.getMessage();
		this.cause = exc;
		command = null;
	}

	public CommandError(int code, String message) {
		this.code = code;
		this.message = message;	
		this.cause = null;
		command = null;
	}
	
	public int getCode() {
		return code;
	}
	
	public abstract void capture();
	
	public String getMethodName() {
		return methodName;
	}
	
}
