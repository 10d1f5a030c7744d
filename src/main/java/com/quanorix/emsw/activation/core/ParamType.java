package com.quanorix.emsw.activation.core;

/**
 * Value types of license request parameters.
 */
public enum ParamType {
	STRING, DWORD, XML
}
