/*
 * Reminder choices; their names are saved in settings, so renaming one breaks stored values.
 */
package com.quanorix.emsw.activation.core;

public enum ReminderPeriod
{
	Period12hours,
	Period1day,
	Never,
	Ignore
}
