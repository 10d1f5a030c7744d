/*
 * Holds one row of a security audit list: a display title and value, an optional icon, an int
 * flags value (the audits here pass it the value from getResultColor), a checkable marker, a
 * status level and an arbitrary extra payload. A row can carry a nested SecurityAuditResult as its
 * sub audit, which is how the audits build a parent row whose children are the detail rows. Every
 * constructor chains to the four-argument form, which nulls all optional references, and the
 * longer forms then fill in icon, extra or sub audit.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Represents single row in Security Audit items list
 */
public class AuditEntry implements Serializable {
	/**
	 * Stays null until setStatus is called, because no constructor assigns it.
	 */
	private ResultLevel status;
	private Drawable icon;
	private String title;
	private String value;
	private SecurityAuditResult subAudit;
	private SecurityAuditResult extraSubAudit;
	private Object extra;
	private int flags;
	private boolean checkable;

	/**
	 * Constructor for entry without icon
	 */
	public AuditEntry(String title, String value, int flags, boolean checkable) {
		this.title = title;
		this.value = value;
		this.icon = null;
		this.subAudit = null;
		this.extraSubAudit = null;
		this.extra = null;
		this.flags = flags;
		this.checkable = checkable;
	}
	
	/**
	 * Constructor for entry with icon
	 */
	public AuditEntry(String title, String value, int flags, boolean checkable, Drawable icon) {
		this(title, value, flags, checkable);
		this.icon = icon;
		this.subAudit = null;
	}
	
	/**
	 * Constructor for entry with icon and extra information
	 */
	public AuditEntry(String title, String value, int flags, boolean checkable, Drawable icon, Object extra) {
		this(title, value, flags, checkable);
		this.icon = icon;
		this.subAudit = null;
		this.extra = extra;
	}
	
	/**
	 * Constructor for entry with sub audit
	 */
	public AuditEntry(String title, String value, Drawable icon, SecurityAuditResult subAudit) {
		// Rows that carry a sub audit always get flags 0 and are not checkable.
		this(title, value, 0, false, icon);
		this.subAudit = subAudit;
	}
	
	public AuditEntry withExtra(Object extra) {
		this.extra = extra;
		return this;
	}
	
	public ResultLevel getStatus() {
		return status;
	}
	
	public void setStatus(ResultLevel s) {
		status = s;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public Object getExtra() {
		return extra;
	}

	
	public SecurityAuditResult getSubAudit() {
		return subAudit;
	}

	public SecurityAuditResult getExtraSubAudit() {
		return extraSubAudit;
	}

	public int getFlags() {
		return flags;
	}
	
	public boolean isCheckable() {
		return checkable;
	}
}
