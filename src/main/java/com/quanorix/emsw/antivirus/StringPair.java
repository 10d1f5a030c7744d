/*
 * Plain mutable holder for one string key and its string value.
 */
package com.quanorix.emsw.antivirus;

public class StringPair {
	String key;
	String value;
}
