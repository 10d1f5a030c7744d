/*
 * Holds shared static state for file logging: the log file location, its output stream and a debug
 * switch.
 */
package com.quanorix.emsw;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Describes logging to the file
 */
public class LogFile 
{
	static File logFile = new File(Environment.getExternalStorageDirectory() + "//logfile.log"); 
	static FileOutputStream logStream = null;
	public static boolean debugLogging = false;
}
