/*
 * Background job that texts the lock alert to every stored recipient number, tracking delivery
 * through the locker's result field. It sets 2 before each send, PhoneLockerReceiver sets 0 or 1
 * when the sent broadcast arrives, and this thread polls the field once a second. The receiver
 * stays registered for the whole run and is unregistered in finally.
 */
package com.quanorix.emsw.antitheft.commands;

import android.content.IntentFilter;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

import java.util.List;

class LockSmsSender implements Runnable
{
	final PhoneLocker phoneLocker;
	
	LockSmsSender(PhoneLocker phoneLocker) {
		this.phoneLocker = phoneLocker;
	}
	
	public void run()
	{
		phoneLocker.context.registerReceiver(phoneLocker.receiver, new IntentFilter("SMS_SENT_LOCK_MESSAGE"));
		try
		{
			// An exception on any number skips all remaining numbers and recipients.
			List<Recipient> recipients = RecipientStore2.getInstance(phoneLocker.context).getItems();
			String message = phoneLocker.buildSmsMessage();
			for (Recipient recipient : recipients) {

				
				List<String> phoneNumbers = recipient.getPhoneNumbers(phoneLocker.context, true);
				
				
				for (int i = 0; i < phoneNumbers.size(); i++) {
					String number = phoneNumbers.get(i);
					
					// Each number gets up to two tries. Try n waits up to n*20 s after the
					// multipart send and again after the part-by-part send, so one number can take
					// four sends and about 120 s.
					int tries = 0;
					do {
						tries++;
						
						phoneLocker.setResult(2);
						phoneLocker.sendSms(number, message);
						
						// Wait for result
						int counter = 0;
						do {
							counter ++;
							Thread.sleep(1000);
						}
						while (phoneLocker.getResult() != 0 && counter < tries * 20);
						
						// Result = 0 means OK
						if (phoneLocker.getResult() == 0) {
							break;
						}
						// Otherwise OK not received in time
						else {
							phoneLocker.setResult(2);
							phoneLocker.sendSmsNotifying(number, message);
							// Wait for result
							counter = 0;
							do {
								counter++;
								Thread.sleep(1000);
							}
							while (phoneLocker.getResult() != 0 && counter < tries * 20);
						}
					}
					while (phoneLocker.getResult() != 0 && tries < 2);
				}
			}
			LogHelper.getInstance().logEvent(4, 
					LogConstants.categoryGeneral, LogConstants.flagPassword, 
					"PhoneLocker.lock().Sending SMS OK");
		}
		catch (Exception e)
		{
			LogHelper.getInstance().logEvent(4, 
					LogConstants.levelErrorFlag, LogConstants.flagPassword, 
					"PhoneLocker.lock().catch+=" + e.getMessage() );
			LogHelper.getInstance().logEvent(4, 
					LogConstants.levelErrorFlag, LogConstants.flagPassword, 
					"PhoneLocker.lockr().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()) );
		}
		finally
		{
			try
			{
				phoneLocker.context.unregisterReceiver(phoneLocker.receiver);
			}
			catch (IllegalArgumentException e)
			{
				// Another sender of this locker has unregistered it already.
			}
		}
	}
}
