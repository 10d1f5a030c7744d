/*
 * Creates one settings store, command worker, status service, activation checker and receiver
 * registry for the whole process in onCreate, then calls performInit. The stored
 * MAIN_KEY_SHOW_EULA flag decides whether performInit goes past the status thread: only when it is
 * false does it start the worker thread, post commands 1 and 2 and register every receiver.
 * License queries from ActivationStatusProvider go to the checker, with NotActivated, null or
 * false returned while no checker exists.
 */
package com.quanorix.emsw;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.quanorix.emsw.activation.core.ActivationChecker;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.activation.core.LicenseState;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.command.CommandScheduler;
import com.quanorix.emsw.library.command.CommandWorker;
import com.quanorix.emsw.library.receiver.registry.ReceiverRegistry;
import com.quanorix.emsw.main.MainStatusServiceThread;

public class EmsApplication extends Application implements ActivationStatusProvider
{
	/**
	 * Built in onCreate as a CommandWorker, which startNewWorkerThread also casts to Runnable to
	 * run on the worker thread.
	 */
	private CommandScheduler myWorker;
	private MainStatusServiceThread myStatusService;
	private ActivationChecker myChecker;
	/**
	 * Stays null until startNewWorkerThread first runs, which stops a second worker thread being
	 * started.
	 */
	private Thread myWorkerThread = null;
	private Thread myStatusThread = null;
	private ReceiverRegistry myBroadcastFactory;
	private PreferenceStore mySettings;
	private static final boolean bLocDbgMsg = false;
	
	/**
	 * Starts the status thread only once; later calls from performInit do nothing because the
	 * field is already set.
	 */
	private void startStatusService()
	{
		//start status service thread
		if (myStatusThread == null)
		{
			myStatusThread = new Thread(myStatusService, "Ems-Thread-Status");
			myStatusThread.start();
		}
	}
	
	public ReceiverRegistry getBroadcastFactory()
	{
		return myBroadcastFactory;
	}
	
	public CommandScheduler getCommandRunner()
	{
		return myWorker;
	}
	
	@Override
	public long getPeriod(PreferenceStore settings, Context cont)
	{
		// one day in milliseconds
		return 86400000L;
	}
	
	public PreferenceStore getSettings()
	{
		// Creates the store on first use if onCreate has not yet set one.
		if (mySettings == null)
			mySettings = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(this));
		return mySettings;
	}
	
	@Override
	public LicenseState getState() 
	{
		return (myChecker != null) ? myChecker.getState() : LicenseState.NotActivated;
	}
	
	@Override
	public ActivationState getStateObj() 
	{
		return (myChecker != null) ? myChecker.getActivationState() : null;
	}
	
	@Override
	public boolean isLicenseActive() 
	{
		LicenseState state = getState();
		// Active, WillExpire and TrialWillExpire count as active; every other state, including
		// NotActivated when there is no checker, gives false.
		return state == LicenseState.Active || state == LicenseState.WillExpire || state == LicenseState.TrialWillExpire;
	}

	@Override
	public boolean isTrialLicense() 
	{
		return (myChecker != null) ? myChecker.isTrialLicense() : false;
	}
	
	@Override
    public void onCreate()
    {
    	// Settings, worker and registry must exist before performInit, which reads the flag, posts
    	// to the worker and registers receivers.
    	mySettings = new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(this));
    	myWorker = new CommandWorker(this);
    	myStatusService = new MainStatusServiceThread(this);
    	myChecker = new ActivationChecker(this);
    	myBroadcastFactory = new ReceiverRegistry(this);
    	
    	Tools.applyLanguageSetting(this);
    	LogHelper.getInstance().LoadMask(this);

    	// Start the status service; when the EULA is accepted also start workers
    	// and put the first commands to the queue
    	performInit();
    }
	
	/**
	 * ActivationResultHandler calls this again after a successful activation, so while the flag is
	 * false each call posts commands 1 and 2 and registers receivers again.
	 */
	public void performInit()
	{
         startStatusService();

 		// Defaults to true, so with no stored value only the status thread runs.
 		boolean ownerCheckResult = mySettings.getBoolean("MAIN_KEY_SHOW_EULA", true);

 		if (!ownerCheckResult)
 		{
         	startNewWorkerThread();
         	
         	//put the initial commands to the queue
     		myWorker.post(1);
     		myWorker.post(2);
     		myBroadcastFactory.registerAll();
 		}
	}
	
	@Override
	public void refresh()
	{
		if (myChecker != null)
			myChecker.refreshState(null);
	}
	
	/**
	 *  starts worker thread, if needed 
	 */
	public void startNewWorkerThread()
	{
		if(myWorkerThread == null)
		{
			myWorkerThread = new Thread((Runnable) myWorker, "Ems-Thread-Worker");
			myWorkerThread.start();
		}
		else
		{
			// A new thread is made for the same worker object only when the existing thread's
			// interrupt flag is set; otherwise the existing thread is kept.
			if (myWorkerThread.isInterrupted())
			{
				myWorkerThread = new Thread((Runnable) myWorker, "Ems-Thread-Worker");
				myWorkerThread.start();
			}
		}
	}

	@Override
	public boolean willExpireSoon()
	{
		boolean result = false;
		if (myChecker != null && myChecker.getActivationState() != null)
		{
			// A PasswordManagerUninitializedException leaves the result false.
			try
			{
				result = myChecker.getActivationState().willExpireSoon();
			}
			catch (PasswordManagerUninitializedException e)
			{
			}
		}
		return result;
	}	
	
}
