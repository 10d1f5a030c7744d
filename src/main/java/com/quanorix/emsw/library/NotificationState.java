/*
 * Lists the notification states, each tagged with an int value and a StatusScope.
 * OngoingNotification uses the value as an index into an array sized by values().length, so values
 * must stay unique and run from 0 to the number of constants minus one.
 */
package com.quanorix.emsw.library;

public enum NotificationState {
	AllOk(0,StatusScope.Global),
	Warning(1,StatusScope.Global),
	Error(2,StatusScope.Global),
	ScanningInstall(3,StatusScope.Scanner),
	ScanningDownload(4,StatusScope.Scanner),
	ScanningSDCard(5,StatusScope.Scanner),
	NotActivated(6,StatusScope.Global),
	Expired(7,StatusScope.Global),
	WillExpire(8,StatusScope.Global),
	TrialExpired(9,StatusScope.Global),
	TrialWillExpire(10,StatusScope.Global),
	NextGenInfo(11,StatusScope.Global)
	;

	private int value = 0;
	private StatusScope scope;
	private NotificationState( int value, StatusScope scope ) {
		this.value = value;
		this.scope = scope;
	}

	public int getValue()
	{
		return this.value;
	}

};
