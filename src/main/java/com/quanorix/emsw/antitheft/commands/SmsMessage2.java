/*
 * Outgoing SMS text; a non-null header is sent as a separate part before the body.
 */
package com.quanorix.emsw.antitheft.commands;

public class SmsMessage2 {
	// Representation.
	public String header;
	public String body;
}
