/*
 * Holds one process-wide int bitmask that gates event logging. logEvent forwards to
 * Native.LogEventAdd only when the event's mask shares a bit with the current mask; LoadMask
 * replaces the mask from stored settings, defaulting to 4, while addMask ORs bits in and reset
 * clears them.
 */
package com.quanorix.emsw.library;

import android.content.Context;

import com.quanorix.emsw.EmsApplication;

public class LogHelper {
	private static final LogHelper instance = new LogHelper();
	private int mask = 0;

	private LogHelper() { }

	public static LogHelper getInstance() {
		return instance;
	}

	/**
	 * Each frame becomes one line of the form line number, colon, class name, dot, method name.
	 */
	public static String FormatStackTrace(StackTraceElement[] trace) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < trace.length; ++i) {
			sb.append(trace[i].getLineNumber());
			sb.append(": ");
			sb.append(trace[i].getClassName());
			sb.append(".");
			sb.append(trace[i].getMethodName());
			sb.append("\n");
		}
		return sb.toString();

	}

	public void addMask(int mask) {
		this.mask |= mask;
	}

	public void logEvent(int mask, int priority, int param1, String param2) {
		// Example: current mask 4 (binary 100) with event mask 6 (110) logs; event mask 1 (001)
		// does not.
		if (isEnabled(mask)) {
			Native.LogEventAdd(priority, param1, param2);
		}
	}

	public void LoadMask(Context context) {
		EmsApplication application = (EmsApplication) context.getApplicationContext();
		PreferenceStore settings = application.getSettings();
		if (settings != null) {
			// Overwrites rather than ORs; when settings is null the previous mask is kept.
			setMask(settings.getInt("Logging_BITMASK", 4));
		}
	}

	public void reset() {
		this.mask = 0;
	}

	public boolean isEnabled(int mask) {
		return (this.mask & mask) != 0;
	}
	public int getMask() {
		return this.mask;
	}
	public void setMask(int mask) {
		this.mask = mask;
	}
}
