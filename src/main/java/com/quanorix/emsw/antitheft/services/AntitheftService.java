/*
 * Long-running foreground service that drives the anti-theft guard. On creation it resumes any
 * unfinished wipe and builds the SIM store, validator and phone locker in dependency order; on old
 * platforms it also starts an uninstall monitor. Each start request re-applies a saved lock,
 * starts or stops the SIM-matching thread according to the settings, re-arms or disarms its alarm
 * when settings change, and then puts the service in the foreground. Settings, the locker and the
 * thread reference are shared between onCreate, startUp and onDestroy, so onCreate must run before
 * any start request.
 */
package com.quanorix.emsw.antitheft.services;

import java.util.Set;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.antitheft.commands.LockControl;
import com.quanorix.emsw.antitheft.commands.PhoneLocker;
import com.quanorix.emsw.antitheft.commands.RecipientStore;
import com.quanorix.emsw.antitheft.commands.SimCardFileIO;
import com.quanorix.emsw.antitheft.commands.SimCardStore;
import com.quanorix.emsw.antitheft.commands.SimCardValidator;
import com.quanorix.emsw.antitheft.commands.StateProvider;
import com.quanorix.emsw.antitheft.commands.WipeController;
import com.quanorix.emsw.library.OngoingNotification;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.PasswordManagerUninitializedException;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.UninstallMonitor;
import com.quanorix.emsw.library.services.ForegroundCompatService;

public class AntitheftService extends ForegroundCompatService {

    public static final String SERVICE_NAME = "COM.ESET.EMS.SERVICE_ANTITHEFT";
    public static String START_SIM_MATCHING = "SIM_MATCHING_STARTED";
    public static String STOP_SIM_MATCHING = "SIM_MATCHING_STOP";

    //PRIVATE DECLARATIONS --------
    private static final String LOCAL_TAG = "_AntitheftService";
    private static final boolean bLocDbgMsg = false;
    /**
     * Null means no SIM-matching thread is running from this service; startUp uses it as the guard
     * against starting a second one.
     */
    private Thread myphoneLockerThread;
    private LockControl myPhoneLocker;
    private StateProvider mySimCardValidator;
    private RecipientStore mySimCardFileIO;
    private PreferenceStore mySettings;
    
    /**
     * Copy of the ANTITHEFT_ISLOCKED setting, reread on creation and on every start.
     */
    int isLocked;
    
    /**
     * The foreground call is skipped when no idle notification is available, leaving the service
     * in the background.
     */
    private void requireStartForeground() {
        //Here the Notification is created!
        OngoingNotification on = OngoingNotification.getInstance();
        on.showIdleNotification(this.getApplication());
        Notification n = on.getIdleNotification();
        if (n != null)
            startForegroundCompat(0x6970, n);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

        
    private void startUp(Intent intent) {

        isLocked = mySettings.getInt("ANTITHEFT_ISLOCKED",0);
        
        if (LogFile.debugLogging == true)
            Log.d("EMS_ANTITHEFT_AntitheftService", "------------ STARTING ANTITHEFT SERVICE -----------");

        try {
        	if (PasswordManager.initialize(getApplicationContext()).hasPassword()) {
            	// Only values of 2 and above relock: a stored 4 calls lockDevice(false, 4), while
            	// 0 or 1 do nothing. No lock is applied unless a password is set.
            	if (isLocked>0 && isLocked!=1) {
            		myPhoneLocker.lockDevice(false,isLocked);
            	}            	
            }//endif
        } catch(PasswordManagerUninitializedException ex) { ex.printStackTrace(); }
        
        
        //After Antitheft Service started create new thread
        boolean isSimMatching = mySettings.getBoolean("ANTITHEFT_SIM_MATCHING", false);
        
        if (isSimMatching == true) {
            if (myphoneLockerThread == null) {
                // The cast requires the locker to be Runnable; the locker itself is the thread's
                // work.
                myphoneLockerThread = new Thread((Runnable) myPhoneLocker);
                myphoneLockerThread.setName("AntiTheft-Thread");

                //start only in case that flight mode is disabled
                try {
                    // The alarm is armed only with airplane mode off, a password set and at least
                    // one stored SIM, but the thread is started either way.
                    if (Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0)==0) {
                        if (PasswordManager.initialize(getApplicationContext()).hasPassword()) {
                        	if(SimCardStore.getInstance(getApplicationContext()).getItems().size()>0)
                        		myPhoneLocker.setAlarm(true);
                        }
                    }   
                    
                } catch(PasswordManagerUninitializedException ex) {
                	if (LogFile.debugLogging == true) Log.e("Ems", String.valueOf(ex.getMessage()));
                }                
                
                myphoneLockerThread.start();
            }//endif
        }//endif            	
        else {
            // Turning matching off stops the locker and drops the thread reference, so a later
            // enable creates a fresh thread.
            if (myphoneLockerThread != null) {
                    //Thread is already started, so the setting has to be changed
                    // --> ANTITHEFT_SIM_MATCHING is false
                    myPhoneLocker.stop();
                    myphoneLockerThread = null;
             }//endif               

        }//endif


        if(intent != null) {
                String action = intent.getAction();
                
                if(!Tools.isBlank(action)) {
                	// A SETTINGS_CHANGED action re-checks the same three conditions and arms or
                	// disarms the alarm, but only when a matching thread exists and matching is
                	// enabled.
                	if(action.contains("SETTINGS_CHANGED"))
                	try {
            	        if (Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0)==0
            	                && PasswordManager.initialize(getApplicationContext()).hasPassword()
            	                && SimCardStore.getInstance(getApplicationContext()).getItems().size()>0) {
                    		if(myphoneLockerThread != null) {
                        		if (isSimMatching)
                        			myPhoneLocker.setAlarm(true);
                    		}
            	        }
            	        else {
                    		if(myphoneLockerThread != null) {
                        		if (isSimMatching)
                        			myPhoneLocker.setAlarm(false);
                    		}
            	        }//endif    
                	}catch(PasswordManagerUninitializedException ex) {
                    	if (LogFile.debugLogging == true) Log.e("Ems", String.valueOf(ex.getMessage()));
                    }
                }
        }        
    }

    @Override
    public void onCreate() {        
    	int started=0;
    	int wipe_started=0;
        super.onCreate();



        if (LogFile.debugLogging == true)
            Log.d("EMS_ANTITHEFT_AntitheftService", "------------ STARTING ANTITHEFT SERVICE -----------");

        
    	mySettings = ((EmsApplication)getApplication()).getSettings();
        isLocked = mySettings.getInt("ANTITHEFT_ISLOCKED",0);
         
    	String simFileName = mySettings.getStringOr("ANTITHEFT_SIMFILE", "simcards.sdf");
    	    	
        wipe_started = mySettings.getInt("ANTITHEFT_WIPE_STARTED", 0);
        // A nonzero counter means a wipe was started earlier. The thread scan looks for a thread
        // in this process whose name contains "wipe", so a running wipe is not started twice.
        if(wipe_started != 0 ) {
        	Set<Thread> ts =  Thread.getAllStackTraces().keySet();
        	Object[] t = ts.toArray();
        	for(int i=0; i<t.length;i++) {
        		if(((Thread)t[i]).getName().contains("wipe")) {
        			started=1;
        			break;
        		}
        	}
            // The counter allows retries: stored 1 becomes 2 and the wipe restarts, and 2 becomes
            // 3 and it restarts again. From 3 on, forceWipe is called instead, each time only if
            // no wipe thread was found.
            if(wipe_started<3)
            {
	        	if(started==0){
	        		mySettings.putInt("ANTITHEFT_WIPE_STARTED", wipe_started+1);
	        		new WipeController(this.getBaseContext()).start();
	        	}
            }
            else
            {
            	if(started==0)
            		new WipeController(this.getBaseContext()).forceWipe();
            }
        }
        
        
        // The validator needs the file store, and the locker needs the validator, so this order
        // must be kept.
        // The trusted SIMs are read from their file here, so the guard can be armed after a restart.
        SimCardStore.getInstance(getApplicationContext()).setReady(true);
        mySimCardFileIO = new SimCardFileIO(this);        
        mySimCardValidator = new SimCardValidator(simFileName, this, mySimCardFileIO);

        myPhoneLocker = new PhoneLocker(getApplicationContext(), mySimCardValidator);
        myphoneLockerThread = null;
        
        // The uninstall monitor runs only below API level 16; the SDK string is parsed as an
        // integer.
        if (Integer.parseInt(Build.VERSION.SDK) < 16) {
            UninstallMonitor uninstallationProtectionMonitor = new UninstallMonitor(this);
            uninstallationProtectionMonitor.start();
        }
    }



    @Override
    public void onDestroy() {
        // The locker is stopped unconditionally; the thread reference is cleared only if the
        // thread has already terminated.
        myPhoneLocker.stop();

        if (myphoneLockerThread != null) {
            if (myphoneLockerThread.getState() == Thread.State.TERMINATED)
                myphoneLockerThread = null;
        }//endif	        
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        startUp(intent);
        this.requireStartForeground();
    }//onStart
    

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Both start paths run startUp before going foreground, so a relock or thread change
        // happens even if no notification is available.
        startUp(intent);
        this.requireStartForeground();
        return START_STICKY; // run until explicitly stopped.
    }//onstart
}
