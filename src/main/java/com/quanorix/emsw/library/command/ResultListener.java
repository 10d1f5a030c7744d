package com.quanorix.emsw.library.command;

/**
 * Invoked on the looper thread that constructed the CommandWorker.
 */
public interface ResultListener {
	
	/**
	 * Receives the result from the worker thread.
	 * @param command The command has been executed.
	 * @param result The object returned from the command.
	 * @param error Returned from command, -1 indicates error, 0 indicates no error.
	 */
	public void onResult(int command, Object result, int error);

}
