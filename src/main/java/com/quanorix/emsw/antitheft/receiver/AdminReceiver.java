/*
 * Device-administrator receiver that reacts when admin rights are removed. If the license is
 * usable and uninstall protection is on, it locks the phone unless the removal came from the
 * uninstall wizard. It refreshes the shown security status on both enable and disable.
 */
package com.quanorix.emsw.antitheft.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.activation.core.ActivationChecker;
import com.quanorix.emsw.activation.core.LicenseState;
import com.quanorix.emsw.antitheft.commands.PhoneLocker;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.main.UninstallWizard;

public class AdminReceiver extends DeviceAdminReceiver {
	
	private ActivationChecker myChecker;
	
	/**
	 * Builds the checker once, on first use, and accepts only the Active, WillExpire and
	 * TrialWillExpire states; any other license state stops the caller.
	 */
	private boolean canContinue(Context context){
		if (myChecker == null)
			myChecker = new 
				ActivationChecker((EmsApplication)context.getApplicationContext());
		LicenseState state = myChecker.getState();	
		
		return state == LicenseState.Active ||  
				state == LicenseState.WillExpire ||
				state == LicenseState.TrialWillExpire;
	}
		
    @Override
    public void onDisabled(Context context, Intent intent) {
        // Called when this application is no longer the device administrator.
    	try{
    	if(!canContinue(context))
    		return;
	    	LicenseState state = new 
	    			ActivationChecker((EmsApplication)context.getApplicationContext()).getState();	
	    		
	    	if(!(state == LicenseState.Active ||
	    				state == LicenseState.WillExpire ||
	    				state == LicenseState.TrialWillExpire))
	    		return;
	        if(PasswordManager.initialize(context).isProtected(ProtectionModule.UninstallProtection))
	        	if(!UninstallWizard.REMOVE_FROM_WIZARD)
	        		new PhoneLocker(context,null).lockDevice(false,4);
	        // Cleared whenever the license check passes, so a wizard-driven removal excuses only
	        // this one disable event.
	        UninstallWizard.REMOVE_FROM_WIZARD=false;
    	} 
    	catch(Exception e) {
			// Failures are logged twice, once with the message and once with the formatted stack
			// trace.
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "AdminReceiver.onDisabled().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "AdminReceiver.onDisabled().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
    		e.printStackTrace();
    	} finally {
    		// Runs even after the early license returns, so the status is refreshed on every
    		// disable.
    		Tools.showSecurityStatus((EmsApplication)context.getApplicationContext());
    	}
    }
    
	@Override
	public void onEnabled(Context context, Intent intent) {
		Tools.showSecurityStatus((EmsApplication)context.getApplicationContext());
	}


	
}
