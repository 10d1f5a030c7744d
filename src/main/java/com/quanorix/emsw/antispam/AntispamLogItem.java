/*
 * Holds one log row's title, phone text, date text and event kind, with optional details that
 * start as null.
 */
package com.quanorix.emsw.antispam;

public class AntispamLogItem {
	private String title;
	private String phone;
	private String dateText;
	private AntispamEventKind type;
	
	private String details;
	
	public AntispamLogItem(String i_title, String i_phone, String i_datetext, AntispamEventKind i_type) {
		title = i_title;
		phone = i_phone;
		dateText = i_datetext;
		type = i_type;
		details = null;
	}
	
	/**
	 * Sets details on this same object and returns it, so every holder of the item sees the change
	 * and calls can be chained.
	 */
	public AntispamLogItem withDetails(String i_details) {
		details = i_details;
		return this;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public String getDateText() {
		return dateText;
	}
	
	public AntispamEventKind getType() {
		return type;
	}
	
	public String getDetails() {
		return details;
	}
}
