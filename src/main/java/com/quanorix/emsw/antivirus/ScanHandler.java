/*
 * Runs on the looper of the thread that created it and turns message codes into show, hide or
 * update calls on OdScanActivity's scan, virus-found and infected-apk dialogs. This lets other
 * threads drive those dialogs by posting messages. Each dialog step checks for null first, so a
 * message sent before its dialog exists is dropped, and an unknown code does nothing.
 */
package com.quanorix.emsw.antivirus;

import android.os.Handler;
import android.os.Message;

// Handler pre spravy na ovladanie/zobrazenie dialogov
class ScanHandler extends Handler
{
	final OdScanActivity activity;
	
	ScanHandler(final OdScanActivity iActivity) { activity = iActivity; }

	public void handleMessage(final Message msg) 
	{
		if (msg == null)
			return;
		
		switch ( msg.what ) 
		{
	        case 16777217:
	        	if (activity.dlgScan != null)
	        		activity.dlgScan.show();
	        	break;
	        case 16777218:
	        	// hide keeps the dialog instance, so a later show message can display the same
	        	// dialog again.
	        	if (activity.dlgScan != null)
	        		activity.dlgScan.hide();
	        	break;
	        case 16777219:
	        	if (activity.dlgVirusFound != null)
	        		activity.dlgVirusFound.show();
	        	break;
	        case 16777220:
	        	if (activity.dlgVirusFound != null)
	        		activity.dlgVirusFound.hide();
	        	break;
	        case 16777221:
	        	// msg.obj must be a String here; any other type throws ClassCastException.
	        	if (activity.dlgVirusFound != null)
	        		activity.dlgVirusFound.setPathFileName((String)msg.obj);
	        	break;
	        case 16777222:
	        	if (activity.dlgVirusFound != null)
	        		activity.dlgVirusFound.setThreat((String)msg.obj);
	        	break;
	        case 16777223:
	        	if (activity.dlgApkInfected != null)
	        		activity.dlgApkInfected.show();
	        	break;
	        case 16777224:
	        	if (activity.dlgApkInfected != null)
	        		activity.dlgApkInfected.hide();
	        	break;
	        case 16777225:
	        	// The scan thread's looper does not run, so its error dialog is built here; arg1 is
	        	// the error code.
	        	activity.ErrMessage(msg.arg1);
	        	break;
		}
	}
};
