package com.quanorix.emsw.antitheft.commands;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the data wipe that WipeWorker runs: contacts, messages, call log and the memory card's
 * files are deleted, then the trusted friends get the result by SMS. The worker thread's name
 * contains "wipe", which AntitheftService looks for before starting another.
 */
public class WipeController {
	final Context context;

	public WipeController(Context context) {
		this.context = context;
	}

	public void start() {
		Thread thread = new Thread(new WipeWorker(this));
		thread.setName("AntiTheft-wipe");
		thread.start();
	}

	/**
	 * Used after repeated unfinished attempts: deletes the data without the checks and the report.
	 */
	public void forceWipe() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				wipeData();
				((EmsApplication) context.getApplicationContext()).getSettings().
						putInt("ANTITHEFT_WIPE_STARTED", 0);
			}
		});
		thread.setName("AntiTheft-wipe-force");
		thread.start();
	}

	/**
	 * The numbers of the trusted friends, read before the contacts they may point at are deleted.
	 */
	List<String> loadItems() {
		List<String> numbers = new ArrayList<String>();
		List recipients = RecipientStore2.getInstance(context).getItems();
		for (int i = 0; i < recipients.size(); i++) {
			numbers.addAll(((Recipient) recipients.get(i)).getPhoneNumbers(context, true));
		}
		return numbers;
	}

	void prepare() {
		LogHelper.getInstance().logEvent(4, LogConstants.categoryGeneral, LogConstants.flagPassword, "WipeController.prepare()+=Starting wipe.");
	}

	void checkPrerequisites() throws Exception {
		if (context == null) {
			throw new Exception("No context for the wipe.");
		}
	}

	/**
	 * The report needs the phone network, so the wipe waits while airplane mode is on.
	 */
	void checkNetwork() throws LocationException {
		if (isWaiting()) {
			throw new LocationException();
		}
	}

	void verifySettings() throws Exception {
		((EmsApplication) context.getApplicationContext()).getSettings();
	}

	boolean isWaiting() {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Deletes the data, then reports to each number. A blank number throws, so the worker drops it
	 * and tries again.
	 */
	static void wipeItems(WipeController controller, List<String> items) throws Exception {
		controller.wipeData();
		String report = controller.context.getString(R.string.Antitheft_SMS_CMD_prefix) + " "
				+ controller.context.getString(R.string.Antitheft_SMS_CMD_Wipe);
		for (String number : items) {
			SmsSender.getInstance(controller.context).send(number, SmsSender.buildMessage(controller.context, report, ""));
		}
	}

	void wipeData() {
		ContentResolver resolver = context.getContentResolver();
		Uri[] uris = new Uri[] {
				ContactsContract.RawContacts.CONTENT_URI,
				Uri.parse("content://sms"),
				CallLog.Calls.CONTENT_URI };
		for (Uri uri : uris) {
			try {
				resolver.delete(uri, null, null);
			} catch (Exception e) {
				LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "WipeController.wipeData().catch+=" + uri + " " + e.getMessage());
			}
		}
		File[] files = Environment.getExternalStorageDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFile(file);
			}
		}
	}

	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	void finish() {
		LogHelper.getInstance().logEvent(4, LogConstants.categoryGeneral, LogConstants.flagPassword, "WipeController.finish()+=Wipe done.");
	}

	void cleanup() {
		LogHelper.getInstance().logEvent(4, LogConstants.categoryGeneral, LogConstants.flagPassword, "WipeController.cleanup()+=Wipe step ended.");
	}
}
