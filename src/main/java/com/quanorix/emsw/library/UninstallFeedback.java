package com.quanorix.emsw.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationState;

import java.util.HashMap;

/**
 * Compose and send feedback on uninstallation
 */
public class UninstallFeedback {
	/**
	 * Uninstall Feedback constructor
	 * @param context
	 */
	public UninstallFeedback(Context context) {
		// The map is built once here, so feedback texts follow the locale that is active when this
		// object is constructed.
		this.context = context;
		populateFeedbackMap();
	}

	/**
	 * send uninstall feedback, then start the uninstallation
	 * @param feedbackText
	 */
	public void sendFeedbackAndUninstall(String feedbackText) {
		// Without a network no post is tried, and the settings flag is not written.
		if (Tools.isNetworkAvailable(context)) {
			String feedbackCode = getFeedbackCode(feedbackText);
			String xmlStr = buildReport(feedbackCode);
			// Connect and read timeout in milliseconds. It doubles after each failed try: 1000,
			// then 2000, then 4000.
			int timeout = 1000;
			// give it 3 tries, with increased connection timeouts each time
			for (int i = 0; i < 3; i++) {
				// A new poster is needed for each try, because post() disconnects its connection
				// when it finishes.
				HttpPoster poster = new HttpPoster(
						"https://register.example/unregister");
				poster.setTimeout(timeout);
				boolean result = poster.post(xmlStr);
				// The flag is written only when the server answers with HTTP 200.
				if (result) {
					((EmsApplication) context.getApplicationContext())
							.getSettings().putBoolean(
									"SEND_UNINSTALL_FEEDBACK", true);
					break;
				}
				timeout *= 2;
			}
		}
		// Set before the delete intent is started.
		UninstallMonitor.setSkipUninstallPrompt(true);
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity
		// context.
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
				+ context.getPackageName()));
		context.startActivity(intent);
	}

	/**
	 * The context
	 */
	private Context context = null;
	/**
	 * The feedback texts and its codes
	 */
	private HashMap feedbackTexts = new HashMap();

	/**
	 * populate the feedback map with the feedback texts and its codes
	 */
	private void populateFeedbackMap() {
		feedbackTexts.put(context.getString(R.string.EMS_UNINSTALL_FEEDBACK_01),
				"EMS_UNINSTALL_FEEDBACK_01");
		feedbackTexts.put(context.getString(R.string.EMS_UNINSTALL_FEEDBACK_02),
				"EMS_UNINSTALL_FEEDBACK_02");
		feedbackTexts.put(context.getString(R.string.EMS_UNINSTALL_FEEDBACK_03),
				"EMS_UNINSTALL_FEEDBACK_03");
		feedbackTexts.put(context.getString(R.string.EMS_UNINSTALL_FEEDBACK_04),
				"EMS_UNINSTALL_FEEDBACK_04");
		feedbackTexts.put(context.getString(R.string.EMS_UNINSTALL_FEEDBACK_05),
				"EMS_UNINSTALL_FEEDBACK_05");
		feedbackTexts.put(context.getString(R.string.EMS_UNINSTALL_FEEDBACK_06),
				"EMS_UNINSTALL_FEEDBACK_06");
		feedbackTexts.put(context.getString(R.string.EMS_UNINSTALL_FEEDBACK_07),
				"EMS_UNINSTALL_FEEDBACK_07");
		feedbackTexts.put(context.getString(R.string.EMS_UNINSTALL_FEEDBACK_08),
				"EMS_UNINSTALL_FEEDBACK_08");
		feedbackTexts.put(context.getString(R.string.EMS_UNINSTALL_FEEDBACK_09),
				"EMS_UNINSTALL_FEEDBACK_09");
	}

	/**
	 * Build the uninstall report
	 *
	 * @param feedbackCode
	 * @return xml Report
	 */
	private String buildReport(String feedbackCode) {
		XmlWriter xmlObj = new XmlWriter();
		// Stays empty when there is no saved activation state or reading the name fails.
		String userName = "";
		final ActivationState oActivationState = ActivationState.loadFromFile(context);
		try {
			if (oActivationState != null) {
				userName = oActivationState.getUserName();
			}
		} catch (PasswordManagerUninitializedException e) {
			if (LogFile.debugLogging) {
				e.printStackTrace();
			}
		}
		// Layout: UNINSTALLREPORT > SECTION(ID) > UNINSTALLREPORTREQUEST > values. closeAll()
		// closes every open tag.
		xmlObj.openTag("UNINSTALLREPORT");
		xmlObj.openTagWithAttribute("SECTION", "ID", "1000103");
		xmlObj.openTag("UNINSTALLREPORTREQUEST");
		xmlObj.addStringValue("Product type", String.valueOf(Tools
				.getBuildNumber()));
		xmlObj.addStringValue("Product version", Tools
				.getSoftwareVersion(context));
		xmlObj.addStringValue("Product platform", "android");
		xmlObj.addStringValue("Username", userName);
		xmlObj.addStringValue("Reason", feedbackCode);
		xmlObj.closeAll();
		return xmlObj.toString();
	}

	/**
	 * Get the feedback code for a feedback text
	 *
	 * @param key
	 * @return feedback code, or an empty string if the text is unknown
	 */
	private String getFeedbackCode(String key) {
		/*
		 * The feedbackTexts map is keyed by the displayed text, so the
		 * lookup goes from text to code.
		 */
		String code = (String) feedbackTexts.get(key);
		// An unknown or null text sends an empty Reason rather than failing.
		if (code == null) {
			code = "";
		}
		return code;
	}
}
