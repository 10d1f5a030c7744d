package com.quanorix.emsw.library.command;

/**
 * The super type of all commands.
 */
public interface Command {
	
	/**
	 * The type becomes the listener message code, and types 1 and 2 also drive the readiness
	 * gates.
	 */
	public int getType();
	public void setArgument(Object obj);
	public void setPriority(int priority);
	
	public Object getResult();	
	public void execute();	
	public CommandError getError();

}
