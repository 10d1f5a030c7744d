/*
 * Locks the device and alerts recipients by SMS, either directly through lockDevice or through
 * run. run is a loop that every 3 s asks the StateProvider for a state and, while alarm mode is
 * on, acts on changes between states 0, 1 and 2. Locking starts LockActivity, stores the lock
 * flags in settings and can start a LockSmsSender thread. That thread sends through sendSms or
 * sendSmsNotifying and learns the outcome from PhoneLockerReceiver via the result field. The
 * locked and enabled flags are static, so every instance shares them.
 */
package com.quanorix.emsw.antitheft.commands;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.LockActivity;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PasswordManager;
import com.quanorix.emsw.library.Tools;

import java.util.ArrayList;

public class PhoneLocker implements LockControl, Runnable {
	/**
	 * setLocked sets this back to true whatever value it is given, and run checks it before
	 * locking on its own.
	 */
	private static boolean enabled = true;
	private int state;
	private final StateProvider stateProvider;

	private final int delayMs = 1000;
	
	private boolean wiping = false;
	private boolean stopRequested = false;
	private final String tag = "Ems";
	private boolean waiting = false;
	/**
	 * 1000 matches none of the states 0, 1 or 2, so after run starts or setAlarm resets it, the
	 * next computed state counts as a change.
	 */
	int lastState = 1000;
	/**
	 * Delivery result shared with LockSmsSender and PhoneLockerReceiver: 2 while a send is
	 * pending, 0 once the sent broadcast reports OK, 1 for any other result code.
	 */
	private int result = 0;
	/**
	 * Holds the flag of the most recent lockDevice call; run undoes on its own only locks made
	 * with flag 1.
	 */
	private int lockMessage = 0;
	BroadcastReceiver receiver = new PhoneLockerReceiver(this);
	Context context;
	private static boolean locked = false;

	/**
	 * Blank numbers are skipped, and one sent intent is supplied however many parts the message is
	 * split into.
	 */
	void sendSms(String smsNumber, String smsMessage) {
		if (Tools.isBlank(smsNumber))
			return;

		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(smsMessage);
		
		ArrayList<PendingIntent> intents = new ArrayList<PendingIntent>();
		
		Intent sentIntent = new Intent("SMS_SENT_LOCK_MESSAGE");
		intents.add(PendingIntent.getBroadcast(context, 0, sentIntent, 0));
		
		smsManager.sendMultipartTextMessage(smsNumber, null, parts, intents, null);
	}
	
	/**
	 * Sends the parts as separate messages and requests the sent broadcast only for the first
	 * part. LockSmsSender uses this as its fallback after the multipart send gets no OK.
	 */
	final void sendSmsNotifying(String smsNumber, String smsMessage) {
		if (Tools.isBlank(smsNumber)) {
			return;
		}
		
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(smsMessage);

		for (int i = 0; i < parts.size(); i++) {
			if (i == 0) {
				Intent sentIntent = new Intent("SMS_SENT_LOCK_MESSAGE");
				smsManager.sendTextMessage(smsNumber, null, parts.get(i),
						PendingIntent.getBroadcast(context, 0, sentIntent, 0),
						null);
			} else {
				smsManager.sendTextMessage(smsNumber, null, parts.get(i), null,
						null);
			}
		}
	}
	
	public PhoneLocker(Context context, StateProvider stateProvider) {
		this.stateProvider = stateProvider;
		this.context = context;
		Tools.applyLanguageSetting(this.context);
	}

	public static synchronized void setEnabled(boolean enabled) {
		PhoneLocker.enabled = enabled;
	}
	/**
	 * Either value also sets enabled back to true.
	 */
	public synchronized static void setLocked(boolean locked) {
		PhoneLocker.locked = locked;
		PhoneLocker.enabled = true;
	}
	
	private void unlockScreen() {
		PhoneLocker.setLocked(false);

		Intent dialog = new Intent(context, LockActivity.class);
		dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialog.setAction("LOCKING_CLOSE_WITHOUT_MESSAGE");
		context.startActivity(dialog);
	}
	
	private void startSmsThread() {
		new Thread(new LockSmsSender(this)).start();
	}
	
	/**
	 * Builds three lines: the labelled hardware key, the labelled IMSI, then the default alert
	 * text followed by the USER_DEFINED_CONTACT setting, or an empty string when that is unset.
	 */
	final String buildSmsMessage() {
		String hwKey = Tools.getHwKey(context, false);
		
		
		String message = context.getResources().getString(R.string.Antitheft_SMS_Message_IMEI)
				+ " "
				+ hwKey
				+ "\n"
				+ context.getResources().getString(R.string.Antitheft_SMS_Message_IMSI)
				+ " "
				+ SimTools.getImsi(context, false)
				+ "\n"
				+ context.getString(R.string.Antitheft_AlertSmsText_Default_Cast)
				+ " "
				+ ((EmsApplication)context.getApplicationContext()).getSettings().
						getStringOr("USER_DEFINED_CONTACT", "");
		
		return message;
	}
	
	public synchronized void stop() {
		stopRequested = true;
	}
	
	public synchronized void setState(int state) {
		this.state = state;
	}

	/**
	 * Besides setting the mode, this marks the next updateState as waiting and resets lastState so
	 * run re-evaluates the current state.
	 */
	public synchronized void setAlarm(boolean alarm) {
		wiping = alarm;
		waiting = true;
		lastState = 1000;
	}
	
	/**
	 * Returns false without locking when the password check throws or no password exists. When the
	 * device is already locked, it only records the flag and returns the locked state.
	 */
	public synchronized boolean lockDevice(boolean notifyRecipients, int showMessageFlag) {
		lockMessage = showMessageFlag;
		
		LogHelper.getInstance().logEvent(4, 
				LogConstants.categoryGeneral, LogConstants.flagPassword, 
				"PhoneLocker.lockDevice+=Starting." );
		
		boolean existsPassword;
		try 
		{
			PasswordManager manager = PasswordManager.initialize(context);
			existsPassword = manager.hasPassword();
		}
		catch (Exception e)
		{
			LogHelper.getInstance().logEvent(4, 
					LogConstants.levelErrorFlag, LogConstants.flagPassword, 
					"PhoneLocker.lock().catch+=" + e.getMessage() );
			return false;
		}

		if (!existsPassword) {
			// Without a password the device is not locked
			return false;
		}

		if (!isLocked()) {
			// Flag 1 is stored only under the locked-message key; any other flag is also written
			// to ANTITHEFT_ISLOCKED.
			if (showMessageFlag != 1) {
				((EmsApplication)context.getApplicationContext()).getSettings().
						putInt("ANTITHEFT_ISLOCKED", showMessageFlag);
			}
			
			((EmsApplication)context.getApplicationContext()).getSettings().
						putInt("SETTINGS_KEY_ANTITHEFT_LOCKED_MESSAGE", showMessageFlag);
			setLocked(true);

			Intent dialog = new Intent(context, LockActivity.class);
			dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialog.putExtra(LockActivity.LOCK_MESSAGE, showMessageFlag);
			dialog.setAction("LOCKING_START");
			context.startActivity(dialog);

			LogHelper.getInstance().logEvent(4, 
					LogConstants.categoryGeneral, LogConstants.flagPassword, 
					"PhoneLocker.lockDevice+=Sending SMS to recipients...." );
			//Send locking SMS to recipients
			if (notifyRecipients)
			{
				try
				{
					// No SMS thread starts when ANTITHEFT_LOCKED_FROM_SMS is set. If this check or
					// the thread start throws, the same steps are tried once more.
					if (!((EmsApplication)context.getApplicationContext()).getSettings().
							getBoolean("ANTITHEFT_LOCKED_FROM_SMS", false))
					{
						startSmsThread();
					}
				}
				catch ( Exception e )
				{
					LogHelper.getInstance().logEvent(4, 
							LogConstants.categoryGeneral, LogConstants.flagPassword, 
							"PhoneLocker.lockDevice.catch()+=Sending SMS to recipients...." );
					
					try {
						
					if (notifyRecipients)
					{
						if (!((EmsApplication)context.getApplicationContext()).getSettings().
								getBoolean("ANTITHEFT_LOCKED_FROM_SMS", false))
						{
							startSmsThread();
						}
					}
					}
					catch (Exception ex) {
						LogHelper.getInstance().logEvent(4, 
								LogConstants.categoryGeneral, LogConstants.flagPassword, 
								"PhoneLocker.lockDevice.catch2()+=Sending SMS to recipients crashed" );
					}
				}
			}
		}
		return isLocked();
	}

	/**
	 * The waiting flag reaches the provider once and is then cleared; firstInvocation is always
	 * passed as true.
	 */
	public int updateState() {
		if (stateProvider != null) {
			setState(stateProvider.computeState(getState(), isWaiting(), true)); 
		}
		
		if (isWaiting()) {
			setWaiting(false);
		}
		
		return getState();
	}
	
	public synchronized void setResult(int result) {
		this.result = result;
	}
	
	public synchronized void setWaiting(boolean waiting)
	{
		this.waiting = waiting;
	}
	
	public synchronized boolean isWaiting()
	{
		return waiting;
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized boolean isWiping() {
		return wiping;
	}
	
	public synchronized void clearStop() {
		stopRequested = false;
	}
	
	public synchronized boolean isStopRequested() {
		return stopRequested;
	}
	
	public synchronized boolean isLocked()
	{
		// Takes the class lock as well, because the static synchronized setLocked locks on the
		// class, not the instance.
		synchronized (PhoneLocker.class) {
			return locked;
		}
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}
	
	public synchronized int getResult() {
		return result;
	}
	
	public void run() {
		setEnabled(true);
		lastState = 1000;
		clearStop();

		// A stop request is seen at the next pass, so the loop ends within about one 3 s sleep;
		// run clears any stop requested before it started.
		while (!isStopRequested()) {
			try {
				if (isWiping()) {
					updateState();
					int infoNow = getState();
					if (infoNow != lastState) {
						// State 1000→2 locks with flag 1 and no SMS. Then 2→1 clears that lock and
						// relocks with flag 2 and SMS. While the flag is still 1, 2→0 unlocks the
						// screen instead.
						if (infoNow == 1) {
							if (lastState == 2) {
								if (lockMessage == 1) {
									setLocked(false);
								}
							}
							if (!isLocked()) {
								if (isEnabled()) {
									lockDevice(true, 2);
								}
							}
						} else if (infoNow == 2) {
							if (!isLocked()) {
								if (isEnabled()) {
									lockDevice(false, 1);
								}
							}
						} else if (infoNow == 0) {
								if (isLocked()) {
									if (lockMessage == 1) {
										if (lastState == 2) {
											unlockScreen();
							        	}
								    }
								}
						}
						// lastState is updated even when lockDevice refused, for example without a
						// password, so the same state is not retried until it changes.
						lastState = infoNow;
					}
				}
			} catch (Exception e) {
				LogHelper.getInstance().logEvent(4, 
						LogConstants.levelErrorFlag, LogConstants.flagPassword, 
						"PhoneLocker.run().catch+=" + e.getMessage() );
				LogHelper.getInstance().logEvent(4, 
						LogConstants.levelErrorFlag, LogConstants.flagPassword, 
						"PhoneLocker.run().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()) );
			}

			try {
				// Sleeps on every pass, also when alarm mode is off, so the loop idles at 3000 ms.
				Thread.sleep(delayMs * 3);
			} catch (Exception e) {
				LogHelper.getInstance().logEvent(4, 
						LogConstants.levelErrorFlag, LogConstants.flagPassword, 
						"PhoneLocker.run().Sleep_catch+=" + e.getMessage() );
				LogHelper.getInstance().logEvent(4, 
						LogConstants.levelErrorFlag, LogConstants.flagPassword, 
						"PhoneLocker.run().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()) );
			}
		}
	}
}
