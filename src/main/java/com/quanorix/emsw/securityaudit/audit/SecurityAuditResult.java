/*
 * Holds one audit result: a list of display entries, the audit that made it, an optional fix
 * state, six int values for the audit log, and a list of child objects such as per-disk log
 * records. Results nest by placing an inner result inside an entry of an outer one.
 */
package com.quanorix.emsw.securityaudit.audit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SecurityAuditResult implements Serializable {
	private ArrayList children = new ArrayList();
	
	private SecurityAuditResult parent;
	
	private AuditItem audit;
	private List items;
	private FixResult fixState;
	
	//LOG_API variables
	private int id;
	private int monitor;
	private int currentStatus;
	private int desiredStatus;
	private int outcome;
	private int fixOutcome;
	
	/**
	 * No audit is set, and the six log values stay 0 until setValues.
	 */
	public SecurityAuditResult() {
		setItems(new ArrayList());
		parent = null;
	}
	
	public SecurityAuditResult(List items, AuditItem audit) {
		setItems(items);
		setAudit(audit);
	}

	private void setAudit(AuditItem audit) {
		this.audit = audit;
	}

	public ArrayList getChildren() {
		return children;
	}
	
	/**
	 * The argument order is id, monitor, current, desired, outcome, fix outcome; the audits pass
	 * LogApiAudit constants here.
	 */
	public void setValues(int id, int monitor, int currentStatus, int desiredStatus, int outcome, int fixOutcome) {
		this.id = id;
		this.monitor = monitor;
		this.currentStatus = currentStatus;
		this.desiredStatus = desiredStatus;
		this.outcome = outcome;
		this.fixOutcome = fixOutcome;
	}
	
	/**
	 * Set fix state only for root result.
	 */
	public void setFixState(FixResult fixState) {
		this.fixState = fixState;
	}

	public void addChild(Object item) {
		children.add(item);
	}

	public void setItems(List items) {
		this.items = items;
	}

	public List getItems() {
		return items;
	}
	
	public int getId(){
		return id;
	}
	
	public int getMonitor(){
		return monitor;
	}
	
	public int getCurrentStatus(){
		return currentStatus;
	}
	
	public int getDesiredStatus(){
		return desiredStatus;
	}
	
	public int getOutcome(){
		return outcome;
	}

	public int getFixOutcome(){
		return fixOutcome;
	}
	
}
