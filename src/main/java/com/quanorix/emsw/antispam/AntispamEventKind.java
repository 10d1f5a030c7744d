/*
 * Six logged event kinds: incoming or outgoing call, SMS or MMS.
 */
package com.quanorix.emsw.antispam;

public enum AntispamEventKind {
	In_Call,
	Out_Call,
	In_SMS,
	Out_SMS,
	In_MMS,
	Out_MMS
}
