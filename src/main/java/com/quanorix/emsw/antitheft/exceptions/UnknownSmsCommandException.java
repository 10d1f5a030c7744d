/*
 * Checked exception whose fixed message reports an unrecognised SMS command.
 */
package com.quanorix.emsw.antitheft.exceptions;

public class UnknownSmsCommandException extends Exception {
	public UnknownSmsCommandException(){
		super("An unknown SMS command has been received");
	}
}
