/*
 * Collects activation request parameters in a fixed 15-slot array, each slot holding a name paired
 * with a value and its ParamType. Each setter owns one slot index and replaces it, escaping string
 * values with Tools.escapeHtml, while the XML auxiliary parameters are stored unescaped. Callers
 * read the array through getParams, and slots whose setter was never called stay null.
 */
package com.quanorix.emsw.activation.core;

import java.lang.reflect.Array;

import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.Tools;

public class LicenseRequest {

	private ObjectPair[] params = null;

	public LicenseRequest() {
		// Equivalent to new ObjectPair[15]; indices 0 to 14 are the slot numbers the setters use.
		params = (ObjectPair[]) Array.newInstance(ObjectPair.class, 15);
	}

	/**
	 * Reads the value half of slot 0, so setUidType must run first or the null slot throws.
	 */
	public int getUidType() {
		return Integer
				.parseInt((String) ((ObjectPair) params[0].second).first);
	}

	public void setUidType(int value) {
		// The number is stored as decimal text tagged DWORD.
		params[0] = new ObjectPair("UidType", new ObjectPair(
				String.valueOf(value), ParamType.DWORD));
	}

	public void setSerialNumber(String value) {
		params[1] = new ObjectPair("SerialNumber",
				new ObjectPair(Tools.escapeHtml(value), ParamType.STRING));
	}

	public void setCountryCode(String value) {
		params[2] = new ObjectPair("CountryCode",
				new ObjectPair(Tools.escapeHtml(value), ParamType.STRING));
	}

	public void setEmailAddress(String value) {
		params[3] = new ObjectPair("EmailAddress",
				new ObjectPair(Tools.escapeHtml(value), ParamType.STRING));
	}

	public void setNote(String value) {
		params[4] = new ObjectPair("Note", new ObjectPair(Tools
				.escapeHtml(value), ParamType.STRING));
	}

	public void setPlatform(String value) {
		params[5] = new ObjectPair("Platform", new ObjectPair(Tools
				.escapeHtml(value), ParamType.STRING));
	}

	/**
	 * Product is stored as plain decimal text without escaping.
	 */
	public void setProduct(int value) {
		params[6] = new ObjectPair("Product", new ObjectPair(String
				.valueOf(value), ParamType.STRING));
	}

	public void setVersion(String value) {
		params[7] = new ObjectPair("Version", new ObjectPair(Tools
				.escapeHtml(value), ParamType.STRING));
	}

	public void setLocaleCode(String value) {
		params[8] = new ObjectPair("LocaleCode", new ObjectPair(Tools
				.escapeHtml(value), ParamType.STRING));
	}

	public void setEvCode(String value) {
		params[10] = new ObjectPair("EvCode", new ObjectPair(Tools
				.escapeHtml(value), ParamType.STRING));
	}

	public void setICode(String value) {
		params[12] = new ObjectPair("ICode", new ObjectPair(Tools
				.escapeHtml(value), ParamType.STRING));
	}

	public void setLicenseUsername(String value) {
		params[13] = new ObjectPair("LicenseUsername", new ObjectPair(Tools
				.escapeHtml(value), ParamType.STRING));
	}

	public void setLicensePassword(String value) {
		params[14] = new ObjectPair("LicensePassword", new ObjectPair(Tools
				.escapeHtml(value), ParamType.STRING));
	}

	/**
	 * CDATA-wrapped XML template whose two bracketed placeholders are replaced in
	 * setAuxiliaryParams.
	 */
	private static final String xmlBody = "<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"
			+ "<AUX>\n"
			+ "<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"ACTIVATE\">\n"
			+ "<ANDROID_MARKET_TICKET>[TICKET_VAL]</ANDROID_MARKET_TICKET>\n"
			+ "<FINGERPRINT>[FINGERPRINT_VAL]</FINGERPRINT>\n"
			+ "</ACTIVATION_SOURCE>\n" + "</AUX>]]>\n";

	/**
	 * The ticket and hash go in unescaped; all three aux setters share slot 9, so the last call
	 * wins.
	 */
	public void setAuxiliaryParams(String ticket, String hash) {
		String val = xmlBody.replace("[TICKET_VAL]", ticket).replace(
				"[FINGERPRINT_VAL]", hash);
		params[9] = new ObjectPair("AuxilliaryParams", new ObjectPair(val,
				ParamType.XML));
	}

	/**
	 * Stores the caller's XML as given, replacing any templated value in slot 9.
	 */
	public void setAuxiliaryParamsRaw(String xml) {
		params[9] = new ObjectPair("AuxilliaryParams", new ObjectPair(xml,
				ParamType.XML));
	}

	/**
	 * Same template as xmlBody except that the action attribute is RENEWAL.
	 */
	private static final String xmlBodyRenewal = "<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"
			+ "<AUX>\n"
			+ "<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"RENEWAL\">\n"
			+ "<ANDROID_MARKET_TICKET>[TICKET_VAL]</ANDROID_MARKET_TICKET>\n"
			+ "<FINGERPRINT>[FINGERPRINT_VAL]</FINGERPRINT>\n"
			+ "</ACTIVATION_SOURCE>\n" + "</AUX>]]>\n";

	public void setRenewalAuxParams(String ticket, String hash) {
		String val = xmlBodyRenewal.replace("[TICKET_VAL]", ticket).replace(
				"[FINGERPRINT_VAL]", hash);
		params[9] = new ObjectPair("AuxilliaryParams", new ObjectPair(val,
				ParamType.XML));
	}

	/**
	 * Returns the live array, not a copy, so changes made by the caller affect this request.
	 */
	public ObjectPair[] getParams() {
		return params;
	}

	public void setCustomCode(int value) {
		// Stored as lowercase hexadecimal text, so 255 becomes "ff", tagged DWORD.
		params[11] = new ObjectPair("CustomCode", new ObjectPair(Integer
				.toHexString(value), ParamType.DWORD));
	}

}
