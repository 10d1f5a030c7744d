/*
 * Collects a support request from a form, checks it, and uploads it as a multipart POST. The
 * request holds an XML report plus an optional zip of a logcat dump, a copied application log and
 * a readme. onCreate binds the views and preselects a country from the SIM, init labels the form
 * and fills the case lists, and initShorcuts fills the issue-code map. controlInputs reads and
 * validates the fields, derives per-request file paths from an MD5 token and hands over to
 * sendRequest. sendRequest writes the files and starts FeedbackSendTask. sendPasswordRequest is a
 * separate path: it builds a fixed-content report with createXmlPassword and posts it at once with
 * sendFile(false).
 */
package com.quanorix.emsw.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.activation.core.DeviceInfo;
import com.quanorix.emsw.antitheft.commands.SimTools;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.library.gui.RightSpinner;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Both request paths share one set of mutable fields, so the form values, file paths and token
 * describe whichever request was prepared last.
 */
public class FeedbackActivity extends Activity {
	/**
	 * Result codes of sendFile. It returns 0 only for an HTTP 200 reply, 1 for any other status,
	 * and 2 when any exception is thrown, including a missing file.
	 */
	public static final int sendRequestOK = 0;
	public static final int sendRequestFailed = 1;
	public static final int sendRequestCrashed = 2;

	private Context context;
	/**
	 * Filled either from the stored activation state by controlUserAndPass or from the user name
	 * box in controlInputs.
	 */
	private String userName = ""; // from dialog
	private String firstName; // from dialog
	private String lastName; // from dialog
	private String email; // from dialog
	private String emailConfirm; // from dialog
	/**
	 * Logcat checkbox; sendRequest attaches a logcat dump when it is ticked.
	 */
	private CheckBox attachFileCh;
	/**
	 * Application-log checkbox; sendRequest copies and attaches the app log when it is ticked.
	 */
	CheckBox attachFileLogging;
	private EditText descriptionE;
	private String description; // from dialog
	private EditText subjectE;
	private String subject; // from dialog
	private EditText firstNameE;
	private EditText userNameE;
	private EditText lastNameE;
	private EditText emailE;
	private EditText emailConfirmE;
	private RightSpinner countries;
	private PreferenceStore mySettings;
	private Button submitButton;
	/**
	 * The five path fields stay empty until controlInputs or sendPasswordRequest sets them. On an
	 * empty path, new File("").exists() is false, so clearForm deletes nothing.
	 */
	private String FileXML = "";
	private String FileZip = "";
	private String FileLogcat = "";
	private String FileAppLog = "";
	private String FileReadme = "";
	/**
	 * Hex MD5 from createMd5Name; it makes the XML and zip names differ between requests.
	 */
	private String token = "";
	/**
	 * Set in init from controlUserAndPass(..., true). When true, the user name comes from
	 * activation state and controlInputs skips the user name box.
	 */
	private boolean existUserName = false;
	/**
	 * Becomes true once sendRequest has built a zip. From then on, every later sendRequest in this
	 * activity builds a zip again, even with both boxes unticked, so it holds at least the readme.
	 */
	boolean isSendAttach = false;

	private TextView userNameT;

	RightSpinner caseTypes;
	RightSpinner caseIssue;

	/**
	 * Keys are the case-type spinner position followed by the issue spinner position, as decimal
	 * text. Values are the short issue codes sent as CASEISSUE.
	 */
	private final HashMap convertMap = new HashMap();

	/**
	 * Maps case-type positions 1 to 10 to the resource ids of their issue arrays; filled in init.
	 */
	HashMap values;

	/**
	 * Dismissed in onStop when non-null.
	 */
	ProgressDialog m_progressDialog = null;

	/**
	 * Removes each request file that exists, so the readme, XML, logcat copy, zip and app-log copy
	 * do not pile up between submissions. The order of deletion does not matter.
	 */
	final void clearForm() {
		File delFile = new File(FileReadme);
		if (delFile.exists())
			delFile.delete();
		delFile = new File(FileXML);
		if (delFile.exists())
			delFile.delete();
		delFile = new File(FileLogcat);
		if (delFile.exists())
			delFile.delete();
		delFile = new File(FileZip);
		if (delFile.exists())
			delFile.delete();
		delFile = new File(FileAppLog);
		if (delFile.exists())
			delFile.delete();
	}

	/**
	 * Streams a hand-built multipart body over one HTTP connection. The XML file is always sent as
	 * part "SupportRequestXML". When sendZip is true, FileZip follows as part
	 * "SupportRequestAttachment". The call blocks until the server answers, and the finally block
	 * closes both streams and disconnects on every path.
	 */
	final int sendFile(boolean sendZip) {
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		FileInputStream fIs = null;

		int bytesRead, bytesAvailable, bufferSize;
		byte[] buffer;
		// Chunk cap of 51200 bytes per read and write.
		int maxBufferSize = 50 * 1024;

		try {
			boolean responseCode = true;
			URL url = new URL("https://suppreq.vendor.example/supportrequest/");
			// The XML file is opened before any connection exists. If it is missing, the
			// FileNotFoundException goes straight to the catch and 2 is returned without network
			// traffic.
			fIs = new FileInputStream(new File(FileXML));

			// open a URL connection to the Servlet
			conn = (HttpURLConnection) url.openConnection();

			// Allow output
			conn.setDoOutput(true);

			// Enable POST method
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");

			// The boundary "*****" must match every delimiter written below: each part starts with
			// "--*****" and the body ends with "--*****--".
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");

			dos = new DataOutputStream(conn.getOutputStream());

			dos.writeBytes("--" + "*****" + "\r\n");
			// The filename is the text after the last "/". For example, ".../files/abc_webxml"
			// becomes "abc_webxml". A path without "/" gives lastIndexOf -1, so the whole string
			// is used.
			dos.writeBytes("Content-Disposition: post-data; name=\"SupportRequestXML\"; filename=\""
					+ FileXML.substring(FileXML.lastIndexOf("/") + 1) + "\"" + "\r\n");
			dos.writeBytes("Content-Type: application/octet-stream" + "\r\n");
			dos.writeBytes("\r\n");

			// check bytes
			bytesAvailable = fIs.available();

			// create a buffer of maximum size
			bufferSize = Math.min((bytesAvailable < 0) ? 0 : bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];

			// read file and write it into form...
			bytesRead = fIs.read(buffer, 0, bufferSize);
			// The loop ends once available() reports 0, because a zero-length read returns 0.
			// Tracing 120000 bytes: chunks of 51200, 51200 and 17600 are written, then available
			// is 0 and the read returns 0.
			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fIs.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fIs.read(buffer, 0, bufferSize);
			}

			// The XML stream is closed before fIs is reused, so the finally block closes only the
			// zip stream.
			if (sendZip) // send the zip attachment too
			{
				// now write second file
				fIs.close();
				fIs = new FileInputStream(new File(FileZip));

				// The CRLF ends the previous part's body before the next delimiter starts.
				dos.writeBytes("\r\n");
				dos.writeBytes("--" + "*****" + "\r\n");
				dos.writeBytes("Content-Disposition: post-data; name=\"SupportRequestAttachment\"; filename=\""
						+ FileZip.substring(FileZip.lastIndexOf("/") + 1) + "\"" + "\r\n");
				dos.writeBytes("Content-Type: application/octet-stream" + "\r\n");
				dos.writeBytes("\r\n");

				// check bytes
				bytesAvailable = fIs.available();
				// create a buffer of maximum size
				bufferSize = Math.min((bytesAvailable < 0) ? 0 : bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];

				// read file and write it into form...
				bytesRead = fIs.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bytesAvailable = fIs.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fIs.read(buffer, 0, bufferSize);
				}
			}
			// add new line
			dos.writeBytes("\r\n");
			// The closing delimiter with trailing "--" tells the server no more parts follow.
			dos.writeBytes("--" + "*****" + "--" + "\r\n");

			// close streams
			dos.flush();
			// The body must be complete before getResponseCode, which sends the request and waits
			// for the status line.
			dos.close();

			// read server response code
			int serverResponseCode = conn.getResponseCode();

			// Only 200 counts as success, so a server reply such as 500 gives sendRequestFailed.
			if (serverResponseCode == HttpURLConnection.HTTP_OK) {
				responseCode = true;
			} else {
				responseCode = false;
			}

			if (responseCode) // response arrived
			{
				return sendRequestOK;
			} else {
				return sendRequestFailed;
			}
		}

		catch (Exception e) {
			// Both the message and the formatted stack trace go to the app log, and the caller
			// only sees code 2.
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"FeedBackActivity.sendFile().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"FeedbackActivity.sendFile().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			return sendRequestCrashed;
		} finally { // this block executes whether there are exceptions or not
			// Each close is guarded separately, so a failure closing one stream still lets the
			// others close and the connection disconnect.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fIs != null) {
				try {
					fIs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	/**
	 * Returns true only when stored activation state exists and holds a user name of at least one
	 * character; in that case it copies the name into userName. With changeLayout true it also
	 * hides the user name box and its label, so the form stops asking for it. A missing state, an
	 * empty or null name, or any exception gives false and leaves userName unchanged.
	 */
	private boolean controlUserAndPass(Context mContext, boolean changeLayout) {
		boolean result = true;
		try {
			ActivationState actState = ActivationState.loadFromFile(mContext);
			if (actState != null) {
				String userNameX = actState.getUserName();

				// A whitespace-only name has length at least 1, so it passes this check.
				if (userNameX != null && userNameX.length() >= 1) {
					if (changeLayout) {
						userNameE.setVisibility(View.GONE);
						userNameT.setVisibility(View.GONE);

						userName = actState.getUserName();
					} else {
						userName = userNameX;
					}
					return result;
				} else {
					return result = false;
				}

			}

		} catch (Exception e) {
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"FeedbackActivity.controlUserAndPass().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"FeedbackActivity()controlUserAndPass().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
		}
		return result = false;
	}

	private String createMd5Name() {
		// Local time text plus "." and a random number from 0 to 9998. Two calls in the same
		// second differ only by that suffix.
		String timeStamp = new SimpleDateFormat("MM dd, yyyy HH:mm:ss a").format(new Date()) + "." + new Random().nextInt(9999);
		StringBuffer hexString = null;
		try {
			MessageDigest md;
			md = MessageDigest.getInstance("MD5");

			// getBytes() uses the platform default charset.
			md.update(timeStamp.getBytes());

			byte[] digest = md.digest();

			hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// The 0xFF mask turns a signed byte into 0 to 255, so byte -1 becomes "ff". Single
				// digits are left-padded: 0x0A gives "a" and then "0a". The full digest yields 32
				// hex characters.
				StringBuffer byteString = new StringBuffer(Integer.toHexString(0xFF & digest[i]));
				while (byteString.length() < 2) {
					byteString.insert(0, "0");
				}
				hexString.append(byteString);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Without MD5 the token is an empty string, so the file names lose their unique part.
			hexString = new StringBuffer();
		}
		return hexString.toString();
	}

	/**
	 * Builds the XML report from the form fields, spinner choices and device and product details.
	 * Every value goes through Tools.escapeHtml before it is placed inside a double-quoted
	 * attribute. COUNTRY and CASETYPE carry the selected item texts, while CASEISSUE carries the
	 * short code that translateCaseTypes derives from the two spinner positions.
	 */
	private String createXml() {
		String xml = "";
		String issue = "";
		if (countries == null) {
			xml = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault, "Problem with countries.getSelectedItem().toString()");
		} else {
			// Uses the display text of the selected item, so the COUNTRY value follows the sorted
			// adapter entry.
			xml = countries.getSelectedItem().toString();
		}

		String type = "";

		if (caseTypes == null) {
			type = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault, "Problem with countries.getSelectedItem().toString()");
		} else {
			type = caseTypes.getSelectedItem().toString();
		}

		if (caseIssue == null) {
			issue = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault, "Problem with countries.getSelectedItem().toString()");
		} else {
			if ((caseTypes != null) && (caseIssue != null)) {
				// Example: case-type position 3 with issue position 2 gives key "32" and CASEISSUE
				// "AsSMS".
				issue = translateCaseTypes(caseTypes.getSelectedItemPosition(), caseIssue.getSelectedItemPosition());
			}
		}
		if (subject == null) {
			subject = "";
		}

		// Seconds since the epoch in lowercase hex. For example, 1700000000 s becomes "6553f100".
		String timeSt = Long.toHexString((new Date().getTime()) / 1000);
		if (Tools.isBlank(timeSt)) {
			timeSt = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault, "Problem with countries.getSelectedItem().toString()");
		}
		if (userName == null) {
			// A null user name is sent as an empty value here, unlike createXmlPassword, which
			// sends "null".
			userName = "";
		}

		String deviceIMEI = "";

		try {
			// If Tools.getHwKey throws, EVCODE carries the literal text "null" and the report is
			// still built.
			deviceIMEI = Tools.getHwKey(context, true);
		} catch (Exception e) {
			if (LogFile.debugLogging) {
				Log.i("Ems", "Problem with " + "Tools.getHash(ActivationDataCollector.getDeviceImei(context))");
			}
			deviceIMEI = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault, "Problem with Tools.getHash(ActivationDataCollector.getDeviceImei(context))");
		}

		String androidVersion = DeviceInfo.getAndroidVersion();
		String deviceName = DeviceInfo.getDeviceModel();
		// SIM-based country name; the arguments are passed to SimTools as they stand.
		String imsiCountry = SimTools.getCountryName(context, SimTools.getImsi(context, false), 1, 0);
		String firmwareVersion = DeviceInfo.getOsVersion();

		String productVersion = Tools.getSoftwareVersion(context);
		String productCode = String.valueOf(Tools.getBuildNumber());
		if (Tools.isBlank(productCode)) {
			productCode = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "String.valueOf(GlobalConstants.PRODUCT_CODE);");
		}
		String productCustomCode = String.valueOf(Tools.getNoneCode());
		if (Tools.isBlank(productCustomCode)) {
			productCustomCode = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "String.valueOf(GlobalConstants.PRODUCT_CODE)");
		}
		int crackResult = 0;
		try {
			// crackResult stays 0 when checkSigningKey throws, and that 0 is what the BEO line
			// reports.
			crackResult = Tools.checkSigningKey(context);
		} catch (Exception e) {
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "crackResult.");
		}
		String productLanguage = DeviceInfo.getLanguageCode(getApplicationContext());
		String virusDBVersion = DeviceInfo.getDbVersion();

		StringBuffer sb = new StringBuffer();

		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<ESET>\n");
		sb.append("<SUPPORT>\n");
		sb.append("<NODE NAME=\"FIRSTNAME\" VALUE=\"" + Tools.escapeHtml(firstName) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"LASTNAME\" VALUE=\"" + Tools.escapeHtml(lastName) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"MAIL\" VALUE=\"" + Tools.escapeHtml(email) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"COUNTRY\" VALUE=\"" + Tools.escapeHtml(xml) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"CASETYPE\" VALUE=\"" + Tools.escapeHtml(type) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"CASEISSUE\" VALUE=\"" + Tools.escapeHtml(issue) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"SUBJECT\" VALUE=\"" + Tools.escapeHtml(subject) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"DESCRIPTION\" VALUE=\"" + Tools.escapeHtml(description) + "\" TYPE=\"STRING\"/>\n");

		sb.append("<NODE NAME=\"CONFIG_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"PROCESS_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"REGISTRY_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"SYSTEM_INFO\" VALUE=\"1\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"TIME_VALUE\" VALUE=\"" + Tools.escapeHtml(timeSt) + "\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"USERNAME\" VALUE=\"" + Tools.escapeHtml(userName) + "\" TYPE=\"STRING\"/>\n");
		// PASSWORD is always sent with an empty value.
		sb.append("<NODE NAME=\"PASSWORD\" VALUE=\"" + "" + "\" TYPE=\"PASS\"/>\n");

		sb.append("<NODE NAME=\"EVCODE\" VALUE=\"" + Tools.escapeHtml(deviceIMEI) + "\" TYPE=\"STRING\"/>\n");
		sb.append("</SUPPORT>\n");
		sb.append("<SECTION ID=\"33000101\">\n");
		sb.append("<INFORMATION>\n");
		sb.append("<GROUP NAME=\"SYSTEMINFO\" TEXT=\"Information on operating system\">\n");
		sb.append("<LINE NAME=\"OSNAME\" VALUE=\"" + "Android" + "\" TEXT=\"Operating system: " + "Android" + "\"/>\n");
		sb.append("<LINE NAME=\"OSVERSION\" VALUE=\"" + Tools.escapeHtml(androidVersion) + "\" TEXT=\"Operating system version: "
				+ Tools.escapeHtml(androidVersion) + "\"/>\n");
		sb.append("<LINE NAME=\"DEVICENAME\" VALUE=\"" + Tools.escapeHtml(deviceName) + "\" TEXT=\"Device name: " + Tools.escapeHtml(deviceName)
				+ "\"/>\n");
		sb.append("<LINE NAME=\"IMSICOUNTRY\" VALUE=\"" + Tools.escapeHtml(imsiCountry) + "\" TEXT=\"Operator country: " + Tools.escapeHtml(imsiCountry)
				+ "\"/>\n");
		sb.append("<LINE NAME=\"FWVERSION\" VALUE=\"" + Tools.escapeHtml(firmwareVersion) + "\" TEXT=\"Firmware version: " + Tools.escapeHtml(firmwareVersion) + "\" />\n");
		sb.append("</GROUP>\n");
		sb.append("<GROUP NAME=\"APP\" TEXT=\"Information about installed product\">\n");
		sb.append("<LINE NAME=\"PRODUCTVERSION\" VALUE=\"" + Tools.escapeHtml(productVersion) + "\" TEXT=\"Product version: " + Tools.escapeHtml(productVersion)
				+ "\"/>\n");

		sb.append("<LINE NAME=\"PRODUCTCODE\" VALUE=\"" + Tools.escapeHtml(productCode) + "\" TEXT=\"Product code: " + Tools.escapeHtml(productCode)
				+ "\"/>\n");

		sb.append("<LINE NAME=\"PRODUCTCUSTOMCODE\" VALUE=\"" + Tools.escapeHtml(productCustomCode) + "\" TEXT=\"Product custom code: " + Tools.escapeHtml(productCustomCode)
				+ "\"/>\n");

		String pureProductName =
				"Vendor Mobile Security Home for Android" ;

		sb.append("<LINE NAME=\"PRODUCTNAME\" VALUE=\"" + Tools.escapeHtml(pureProductName) + "\" TEXT=\"Product name: "
				+ Tools.escapeHtml(pureProductName) + "\"/>\n");

		sb.append("<LINE NAME=\"PRODUCTLANGUAGE\" VALUE=\"" + Tools.escapeHtml(productLanguage) + "\" TEXT=\"Product language: "
				+ Tools.escapeHtml(productLanguage) + "\"/>\n");
		sb.append("<LINE NAME=\"DBVERSION\" VALUE=\"" + Tools.escapeHtml(virusDBVersion) + "\" TEXT=\"Virus base version: " + Tools.escapeHtml(virusDBVersion)
				+ "\"/>\n");
		sb.append("<LINE NAME=\"BEO\" VALUE=\"" + crackResult + "\" TEXT=\"BEO: " + crackResult + "\"/>\n");
		sb.append("</GROUP>\n");
		sb.append("</INFORMATION>\n");
		sb.append("</SECTION>\n");
		sb.append("</ESET>");

		return sb.toString();
	}

	/**
	 * Builds the same report layout as createXml, but with fixed placeholders instead of form
	 * input. The country is the display country of the device locale and the case type is a
	 * resource string. CASEISSUE is always "SPforgotten", the code stored under key "21" in
	 * convertMap, and an extra forceSLA node is added. The method overwrites the shared subject,
	 * userName, firstName, lastName, email and description fields, so any form values held there
	 * are replaced.
	 */
	private String createXmlPassword(Context myContext) {
		// Display country of the configuration locale, rendered in the default locale's language;
		// for example, locale en_US gives "United States".
		String xml = myContext.getResources().getConfiguration().locale.getDisplayCountry();
		if (Tools.isBlank(xml)) {
			xml = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "countries.getSelectedItem().toString()");
		}

		String type = myContext.getResources().getString(R.string.FeedBack_Case_Username);
		if (Tools.isBlank(type)) {
			type = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "myContext.getResources().getString(R.string.FeedBack_Case_Username)");
		}
		try {
			// The subject carries the unlock code from Tools. If that call throws, a fixed text is
			// used and the report is still built.
			subject = "Security password reset request, code:" + Tools.getUnlockCode(myContext);
		} catch (Exception e) {
			subject = "Problem with unlock code";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "Security password reset request, code: + Tools.getUnlockCode(myContext)");
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Stack: " + LogHelper.FormatStackTrace(e.getStackTrace()));
		}
		String timeSt = "";
		timeSt = Long.toHexString((new Date().getTime()) / 1000);
		if (Tools.isBlank(timeSt)) {
			timeSt = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "Long.toHexString(new Date().getTime()/1000)");
		}

		// Here a null name becomes the text "null" and is logged.
		if (userName == null) {
			userName = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault, "FeedbackActivity.createXmlPassword(Context).Problem with username");
		}

		String deviceIMEI = "";
		try {
			deviceIMEI = Tools.getHwKey(myContext, true);
			// Unlike createXml, a null key is also replaced by "null", not only a thrown
			// exception.
			if (deviceIMEI == null) {
				deviceIMEI = "null";
				LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
						"FeedbackActivity.createXmlPassword(Context).Problem with " + "ActivationDataCollector.getIMEI(myContext)");
			}

		} catch (Exception e) {
			deviceIMEI = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "Tools.getHash(hashImei)");
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Stack: " + LogHelper.FormatStackTrace(e.getStackTrace()));
		}

		String androidVersion = DeviceInfo.getAndroidVersion();
		String deviceName = DeviceInfo.getDeviceModel();
		String imsiCountry = "";

		try {
			// Any failure is only logged; IMSICOUNTRY then stays empty.
			imsiCountry = SimTools.getCountryName(myContext, SimTools.getImsi(myContext, false), 1, 0);

		} catch (Exception e) {
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "ActivationDataCollector.getIMSI(myContext)");
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Stack: " + LogHelper.FormatStackTrace(e.getStackTrace()));

		}
		String firmwareVersion = DeviceInfo.getOsVersion();

		String productVersion = Tools.getSoftwareVersion(myContext);
		String productCode = String.valueOf(Tools.getBuildNumber());
		if (Tools.isBlank(productCode)) {
			productCode = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "String.valueOf(GlobalConstants.PRODUCT_CODE);");
		}
		String productCustomCode = String.valueOf(Tools.getNoneCode());
		if (Tools.isBlank(productCustomCode)) {
			productCustomCode = "null";
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "String.valueOf(GlobalConstants.PRODUCT_CODE)");
		}
		String productLanguage = DeviceInfo.getLanguageCode(myContext);
		String virusDBVersion = DeviceInfo.getDbVersion();

		int crackResult = 0;
		try {
			crackResult = Tools.checkSigningKey(myContext);
		} catch (Exception e) {
			LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
					"FeedbackActivity.createXmlPassword(Context).Problem with " + "crackResult.");
		}

		// Loads the user name from activation state into userName when present. Otherwise the
		// USERNAME node carries "not allowed".
		boolean znenaidentita = controlUserAndPass(myContext, false);

		if (znenaidentita) {

		} else {
			userName = "not allowed";
		}
		lastName = "not allowed";
		firstName = "not allowed";
		email = Tools.escapeHtml("not@allowed.sk");
		// Fixed description text for every password request.
		description = "EMS Android";

		StringBuffer sb = new StringBuffer();

		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<ESET>\n");
		sb.append("<SUPPORT>\n");
		sb.append("<NODE NAME=\"FIRSTNAME\" VALUE=\"" + Tools.escapeHtml(firstName) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"LASTNAME\" VALUE=\"" + Tools.escapeHtml(lastName) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"MAIL\" VALUE=\"" + Tools.escapeHtml(email) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"COUNTRY\" VALUE=\"" + Tools.escapeHtml(xml) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"CASETYPE\" VALUE=\"" + Tools.escapeHtml(type) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"CASEISSUE\" VALUE=\"" + Tools.escapeHtml("SPforgotten") + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"SUBJECT\" VALUE=\"" + Tools.escapeHtml(subject) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"DESCRIPTION\" VALUE=\"" + Tools.escapeHtml(description) + "\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"CONFIG_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"PROCESS_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"REGISTRY_INFO\" VALUE=\"0\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"SYSTEM_INFO\" VALUE=\"1\" TYPE=\"DWORD\"/>\n");
		sb.append("<NODE NAME=\"TIME_VALUE\" VALUE=\"" + Tools.escapeHtml(timeSt) + "\" TYPE=\"DWORD\"/>\n");
		// Only this report variant carries forceSLA.
		sb.append("<NODE NAME=\"forceSLA\" VALUE=\"5\" TYPE=\"STRING\"/>\n");
		sb.append("<NODE NAME=\"USERNAME\" VALUE=\"" + Tools.escapeHtml(userName) + "\" TYPE=\"STRING\"/>\n");
		// PASSWORD is sent empty here as well.
		sb.append("<NODE NAME=\"PASSWORD\" VALUE=\"" + "" + "\" TYPE=\"PASS\"/>\n");
		sb.append("<NODE NAME=\"EVCODE\" VALUE=\"" + Tools.escapeHtml(deviceIMEI) + "\" TYPE=\"STRING\"/>\n");
		sb.append("</SUPPORT>\n");
		sb.append("<SECTION ID=\"33000101\">\n");
		sb.append("<INFORMATION>\n");
		sb.append("<GROUP NAME=\"SYSTEMINFO\" TEXT=\"Information on operating system\">\n");
		sb.append("<LINE NAME=\"OSNAME\" VALUE=\"" + "Android" + "\" TEXT=\"Operating system: " + "Android" + "\"/>\n");
		sb.append("<LINE NAME=\"OSVERSION\" VALUE=\"" + Tools.escapeHtml(androidVersion) + "\" TEXT=\"Operating system version: "
				+ Tools.escapeHtml(androidVersion) + "\"/>\n");
		sb.append("<LINE NAME=\"DEVICENAME\" VALUE=\"" + Tools.escapeHtml(deviceName) + "\" TEXT=\"Device name: " + Tools.escapeHtml(deviceName)
				+ "\"/>\n");
		sb.append("<LINE NAME=\"IMSICOUNTRY\" VALUE=\"" + Tools.escapeHtml(imsiCountry) + "\" TEXT=\"Operator country: " + Tools.escapeHtml(imsiCountry)
				+ "\"/>\n");
		sb.append("<LINE NAME=\"FWVERSION\" VALUE=\"" + Tools.escapeHtml(firmwareVersion) + "\" TEXT=\"Firmware version: " + Tools.escapeHtml(firmwareVersion) + "\" />\n");
		sb.append("</GROUP>\n");
		sb.append("<GROUP NAME=\"APP\" TEXT=\"Information about installed product\">\n");
		sb.append("<LINE NAME=\"PRODUCTVERSION\" VALUE=\"" + Tools.escapeHtml(productVersion) + "\" TEXT=\"Product version: " + Tools.escapeHtml(productVersion)
				+ "\"/>\n");

		sb.append("<LINE NAME=\"PRODUCTCODE\" VALUE=\"" + Tools.escapeHtml(productCode) + "\" TEXT=\"Product code: " + Tools.escapeHtml(productCode)
				+ "\"/>\n");

		sb.append("<LINE NAME=\"PRODUCTCUSTOMCODE\" VALUE=\"" + Tools.escapeHtml(productCustomCode) + "\" TEXT=\"Product custom code: " + Tools.escapeHtml(productCustomCode)
				+ "\"/>\n");

		String pureProductName =
				"Vendor Mobile Security Home for Android" ;

		sb.append("<LINE NAME=\"PRODUCTNAME\" VALUE=\"" + Tools.escapeHtml(pureProductName) + "\" TEXT=\"Product name: "
				+ Tools.escapeHtml(pureProductName) + "\"/>\n");

		sb.append("<LINE NAME=\"PRODUCTLANGUAGE\" VALUE=\"" + Tools.escapeHtml(productLanguage) + "\" TEXT=\"Product language: "
				+ Tools.escapeHtml(productLanguage) + "\"/>\n");
		sb.append("<LINE NAME=\"DBVERSION\" VALUE=\"" + Tools.escapeHtml(virusDBVersion) + "\" TEXT=\"Virus base version: " + Tools.escapeHtml(virusDBVersion)
				+ "\"/>\n");
		sb.append("<LINE NAME=\"BEO\" VALUE=\"" + crackResult + "\" TEXT=\"BEO: " + crackResult + "\"/>\n");
		sb.append("</GROUP>\n");
		sb.append("</INFORMATION>\n");
		sb.append("</SECTION>\n");
		sb.append("</ESET>");

		return sb.toString();
	}

	/**
	 * Writes one zip entry per path, in list order, named by the text after the last "/", and
	 * copies each file in 1 KiB chunks. The target is truncated first, since append is false. A
	 * missing source or a repeated base name raises an exception that is logged. The entries
	 * written before it remain, because the finally block still closes the archive.
	 */
	private void createZipFile(ArrayList sourceFilesList, String zipFile) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try {
			int count;
			byte data[] = new byte[1024];
			fos = new FileOutputStream(zipFile, false);
			zos = new ZipOutputStream(fos);
			for (int i = 0; i < sourceFilesList.size(); i++) {
				// Each source stream is closed at the end of its own pass, so only the current one
				// can be open when an exception occurs.
				fis = new FileInputStream((String) sourceFilesList.get(i));
				// leave only the file name, without the path
				String entryName = ((String) sourceFilesList.get(i)).substring(((String) sourceFilesList.get(i)).lastIndexOf("/") + 1);
				ZipEntry zipEntry = new ZipEntry(entryName);
				zos.putNextEntry(zipEntry);
				// read returns -1 at end of file, which ends the copy.
				while ((count = fis.read(data)) > 0) {
					zos.write(data, 0, count);
				}
				// Each entry must be closed before putNextEntry opens the next one.
				zos.closeEntry();
				fis.close();
			}
		} catch (Exception e) {
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"FeedBackActivity.doZip().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"FeedbackActivity.doZip().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					// Closing a FileInputStream that was already closed has no effect, so this is
					// harmless after a normal pass.
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (zos != null) {
				try {
					// Closing the ZipOutputStream writes the central directory and closes the
					// FileOutputStream; without it the archive is not readable.
					zos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Validates the trimmed form in a fixed order and stops at the first failure. Each check
	 * throws an Exception carrying a localized message, and the catch shows it in a dialog. Only
	 * when every check passes does it create a new token and paths and call sendRequest.
	 * Exceptions from sendRequest end in the same catch and dialog.
	 */
	final void controlInputs() {
		// getData must run first, because every check below reads the fields it fills.
		getData();

		try {
			// The user name is required only when activation state supplied none.
			if (!existUserName) {
				userName = userNameE.getText().toString();
				userName = userName.trim();
				if (userName.length() < 1) {
					throw (new Exception(getResources().getString(R.string.FeedBack_UserName_Error)));
				}
			}
			// Values were trimmed, so input of only spaces fails these length checks.
			if (firstName.length() < 1) {
				throw (new Exception(getResources().getString(R.string.FeedBack_FirstName_Error)));
			}
			if (lastName.length() < 1) {
				throw (new Exception(getResources().getString(R.string.FeedBack_LastName_Error)));
			}
			if (!Tools.isValidEmail(email)) {
				throw (new Exception(getResources().getString(R.string.FeedBack_Email_Error)));
			}
			if (!Tools.isValidEmail(emailConfirm)) {
				throw (new Exception(getResources().getString(R.string.FeedBack_EmailConfirm_Error)));
			}
			if (!email.equals(emailConfirm)) {
				throw (new Exception(getResources().getString(R.string.FeedBack_Valid_Email_Error)));
			}
			// Position 0 of each spinner counts as nothing chosen; setCaseCountry falls back to 0
			// when the SIM gives no match.
			if (countries.getSelectedItemPosition() == 0) {
				throw (new Exception(getResources().getString(R.string.FeedBack_Country_Error)));
			}
			if (caseTypes.getSelectedItemPosition() == 0) {
				throw (new Exception(getResources().getString(R.string.FeedBack_CaseType_Error)));
			}
			if (caseIssue.getSelectedItemPosition() == 0) {
				throw (new Exception(getResources().getString(R.string.FeedBack_IssueType_Error)));
			}

			if (description.length() < 1) {
				throw (new Exception(getResources().getString(R.string.FeedBack_Description_Error)));
			}

			// A new token on each submit keeps the XML and zip names unique. The logcat, readme
			// and app-log names are fixed and get overwritten.
			token = createMd5Name();

			FileXML = getApplicationContext().getFilesDir() + "/eset.eu.supreg" + token + "_webxml";
			FileZip = getApplicationContext().getFilesDir() + "/attachment_" + token + ".zip";
			FileLogcat = getApplicationContext().getFilesDir() + "/logcat.upl";
			// The copy lies apart from the app's own event.log in the files folder, which stays.
			FileAppLog = getApplicationContext().getCacheDir() + "/event.log";
			FileReadme = getApplicationContext().getFilesDir() + "/readme.txt";

			sendRequest();
		} catch (Exception e) {
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"FeedbackActivity.controlInput().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"FeedbackActivity.controlInput().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			// The exception message, which is the localized error text for validation failures,
			// becomes the dialog body.
			Tools.showCustomDialog(FeedbackActivity.this, getApplicationContext().getResources().getString(R.string.Activation_Dialog_MissingData_Title),
					e.getMessage());

		}
	}

	/**
	 * Copies every text box into its field with surrounding whitespace removed; the validation in
	 * controlInputs depends on this trimming.
	 */
	private void getData() {
		firstName = firstNameE.getText().toString();
		firstName = firstName.trim();
		lastName = lastNameE.getText().toString();
		lastName = lastName.trim();
		email = emailE.getText().toString();
		email = email.trim();
		emailConfirm = emailConfirmE.getText().toString();
		emailConfirm = emailConfirm.trim();
		subject = subjectE.getText().toString();
		subject = subject.trim();
		description = descriptionE.getText().toString();
		description = description.trim();
	}

	/**
	 * Labels the form, presets the email boxes, decides whether the user name row is needed and
	 * prepares the case lists. It dereferences countries, caseTypes, caseIssue and userNameT, so
	 * onCreate must assign them first.
	 */
	private void init() {
		TextView tvFirstName = (TextView) findViewById(R.id.textViewFirstName);
		TextView tvLastName = (TextView) findViewById(R.id.textViewLastName);
		TextView tvEmail = (TextView) findViewById(R.id.textViewEmail);
		TextView tvEmailConfirm = (TextView) findViewById(R.id.textViewEmailConfirm);
		TextView tvCountries = countries.getMyDescription();
		TextView tvCaseTypes = caseTypes.getMyDescription();
		TextView tvCaseIssue = caseIssue.getMyDescription();
		TextView tvDescription = (TextView) findViewById(R.id.textViewDescription);

		// set user name
		{
			// The label gets a red asterisk through Html.fromHtml to mark the field as required;
			// every label below follows the same pattern.
			String textHtmlUserName = getResources().getString(R.string.FeedBack_UserName) + "<font color=#ff0000>*</font>";
			userNameT.setText(Html.fromHtml(textHtmlUserName));
		}
		// set first name
		{
			String textHtmlFN = getResources().getString(R.string.FeedBack_FirstName) + "<font color=#ff0000>*</font>";
			tvFirstName.setText(Html.fromHtml(textHtmlFN));
		}
		// set last name
		{
			String textHtmlLN = getResources().getString(R.string.FeedBack_LastName) + "<font color=#ff0000>*</font>";
			tvLastName.setText(Html.fromHtml(textHtmlLN));
		}
		// set email
		{
			String textHtmlE = getResources().getString(R.string.FeedBack_Email) + "<font color=#ff0000>*</font>";
			tvEmail.setText(Html.fromHtml(textHtmlE));
		}
		// set confirm email
		{
			String textHtmlEC = getResources().getString(R.string.FeedBack_EmailConfirm) + "<font color=#ff0000>*</font>";
			tvEmailConfirm.setText(Html.fromHtml(textHtmlEC));
		}
		// set countries name
		{
			String textHtmlEC = getResources().getString(R.string.FeedBack_Country) + "<font color=#ff0000>*</font>";
			tvCountries.setText(Html.fromHtml(textHtmlEC));
		}
		// case type
		{
			String textHtmlEC = getResources().getString(R.string.FeedBack_CaseType) + "<font color=#ff0000>*</font>";
			tvCaseTypes.setText(Html.fromHtml(textHtmlEC));
		}
		// case issue
		{
			String textHtmlEC = getResources().getString(R.string.FeedBack_IssueType) + "<font color=#ff0000>*</font>";
			tvCaseIssue.setText(Html.fromHtml(textHtmlEC));
		}
		// description
		{
			String textHtmlEC = getResources().getString(R.string.FeedBack_Description) + "<font color=#ff0000>*</font>";
			tvDescription.setText(Html.fromHtml(textHtmlEC));
		}

		// Both email boxes get the same account name, so the equality check in controlInputs
		// passes unless the user edits one of them.
		emailE.setText(Tools.getGoogleAccountName(FeedbackActivity.this));
		emailConfirmE.setText(Tools.getGoogleAccountName(FeedbackActivity.this));

		// The issue spinner starts disabled and grey.
		caseIssue.setEnabled(false);
		caseIssue.setTextColor(Color.GRAY);

		// With the flag true, the user name row is hidden and controlInputs does not validate it.
		existUserName = controlUserAndPass(getApplicationContext(), true);

		values = new HashMap();

		// Key 4 gives the antitheft issue array, matching the "4x" antitheft codes in convertMap.
		values.put(Integer.valueOf(1), R.array.case_issue_activation);
		values.put(Integer.valueOf(2), R.array.case_issue_username);
		values.put(Integer.valueOf(3), R.array.case_issue_antispam);
		values.put(Integer.valueOf(4), R.array.case_issue_antitheft);
		values.put(Integer.valueOf(5), R.array.case_issue_security);
		values.put(Integer.valueOf(6), R.array.case_issue_uninnstall);
		values.put(Integer.valueOf(7), R.array.case_issue_thread);
		values.put(Integer.valueOf(8), R.array.case_issue_other);
		values.put(Integer.valueOf(9), R.array.case_issue_update);
		values.put(Integer.valueOf(10), R.array.case_issue_market);

		final ArrayList caseTypeArray = new ArrayList();

		// When feature 1 is active, the case-type list is rebuilt from the resource array with the
		// market entry appended at the end.
		if (FeatureChecker.isFeatureActive(1)) {
			ArrayAdapter caseTypeConstants = ArrayAdapter.createFromResource(context, R.array.case_types, R.layout.simple_one_item_layout);

			for (int i = 0; i < caseTypeConstants.getCount(); i++) {
				caseTypeArray.add(caseTypeConstants.getItem(i));
			}
			caseTypeArray.add(context.getResources().getString(R.string.FeedBack_Case_Market));

			caseTypes.setAdapter(caseTypeArray);
		}

		// The listener receives this activity and is attached whether or not the list was rebuilt.
		caseTypes.setListener(new CaseTypeItemClickListener(this));
	}

	/**
	 * Fills convertMap. Each key is the case-type position followed by the issue position, so
	 * "101" is type 10, issue 1. Pairs missing here come back as "null" from translateCaseTypes.
	 */
	private void initShorcuts() {
		convertMap.put("11", "Actpcmail");
		convertMap.put("12", "SNnotvalid");
		convertMap.put("13", "BadUP");
		convertMap.put("14", "UnknownUP");
		convertMap.put("15", "UPexpired");
		convertMap.put("16", "Actnotres");
		convertMap.put("17", "Otheractivate");

		convertMap.put("21", "SPforgotten");
		convertMap.put("22", "SPnotunlock");
		convertMap.put("23", "Othersecpassword");

		convertMap.put("31", "Ascalls");
		convertMap.put("32", "AsSMS");
		convertMap.put("33", "AsMMS");
		convertMap.put("34", "Otherantispam");

		convertMap.put("41", "ATSIM");
		convertMap.put("42", "ATSMS");
		convertMap.put("43", "ATSPrst");
		convertMap.put("44", "Otherantitheft");

		convertMap.put("51", "SAdata");
		convertMap.put("52", "SAtaskmgr");
		convertMap.put("53", "Othersecaudit");

		convertMap.put("61", "Installfails");
		convertMap.put("62", "Otherdownload");

		convertMap.put("71", "Undetected");
		convertMap.put("72", "Uncleanable");
		convertMap.put("73", "Falsepositive");
		convertMap.put("74", "OtherThreat");

		convertMap.put("81", "GUI");
		convertMap.put("82", "Otherprog");

		convertMap.put("91", "UPDerror");
		convertMap.put("92", "UPDfails");
		convertMap.put("93", "Otherupdate");

		convertMap.put("101", "Marketactfail");
		convertMap.put("102", "Marketbuyfail");
		convertMap.put("103", "OtherMarket");
	}

	@SuppressWarnings("deprecation")
	private void showKBDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) FeedbackActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.defaul_dialog2_layout, (ViewGroup) findViewById(R.id.layoutDefaultDialog2));

		Button buttonOk = (Button) layout.findViewById(R.id.buttonPositive);
		buttonOk.setText(R.string.Button_Go);
		Button buttonCancel = (Button) layout.findViewById(R.id.buttonNegative);
		buttonCancel.setText(R.string.Button_Continue);

		TextView tv = (TextView) layout.findViewById(R.id.textViewDialogTitle);

		tv.setText(getResources().getString(R.string.FeedBack_KB_header));

		tv = (TextView) layout.findViewById(R.id.textViewMessage);
		tv.setText(getResources().getString(R.string.FeedBack_KB_message));

		AlertDialog dial = null;
		try {
			// The dialog is shown first and then given the inflated layout as its content.
			dial = new AlertDialog.Builder(FeedbackActivity.this).show();

			dial.setContentView(layout);

			Window window = this.getWindow();
			// Without the activity window, the dialog stays visible but neither button gets a
			// listener.
			if (window != null) {
				// Width is the screen width minus 40 px, so a 720 px display gives 680 px.
				// getDefaultDisplay().getWidth() is why deprecation warnings are suppressed.
				dial.getWindow().setLayout(window.getWindowManager().getDefaultDisplay().getWidth() - 40, ViewGroup.LayoutParams.WRAP_CONTENT);

				// add listeners
				buttonOk.setOnClickListener(new KbLinkClickListener(this, dial));
				buttonCancel.setOnClickListener(new DismissDialogClickListener(this, dial));
			}

		} catch (WindowManager.BadTokenException e) {
			if (LogFile.debugLogging) {
				Log.d("Ems", String.valueOf(e.getMessage()));
			}
		}

	}

	/**
	 * Joins the two positions as decimal text and looks up the code. For example, (7, 3) gives
	 * "73" and "Falsepositive", while (2, 5) gives "25", which has no entry, so the text "null" is
	 * returned.
	 */
	private String translateCaseTypes(int caseType, int caseIssue) {
		String result = "";
		result += String.valueOf(caseType) + String.valueOf(caseIssue);

		result = (String) convertMap.get(result);

		if (result == null) {
			result = "null";
		}

		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android rejects the
		// call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_layout);
		// The application context is kept for adapters, SimTools and device queries in init,
		// setCaseCountry and createXml.
		context = getApplicationContext();

		mySettings = ((EmsApplication) getApplicationContext()).getSettings();
		// Input
		firstNameE = (EditText) findViewById(R.id.editTextFirstName);
		lastNameE = (EditText) findViewById(R.id.editTextLastName);
		userNameE = (EditText) findViewById(R.id.editTextUserName);
		emailE = (EditText) findViewById(R.id.editTextEmail);
		emailConfirmE = (EditText) findViewById(R.id.editTextEmailConfirm);
		attachFileCh = (CheckBox) findViewById(R.id.checkBoxLogcatFile);
		attachFileLogging = (CheckBox) findViewById(R.id.checkBoxLoggingFile);
		subjectE = (EditText) findViewById(R.id.editTextSubject);
		descriptionE = (EditText) findViewById(R.id.editTextDescription);

		// Spinners
		countries = (RightSpinner) findViewById(R.id.spinnerCountry);
		if (countries != null) {
			ArrayAdapter countriesAdapter = (ArrayAdapter) countries.getAdapter();
			if (countriesAdapter != null) {
				// Sorting uses a Collator for the default locale, so accented names sort by local
				// rules. setCaseCountry runs afterwards, so the index it selects refers to this
				// sorted order.
				countriesAdapter.sort(Collator.getInstance(Locale.getDefault()));
				countries.setAdapter(countriesAdapter);
			}
		}

		// Needs countries and context, so it must come after both are set.
		setCaseCountry();

		caseTypes = (RightSpinner) findViewById(R.id.spinnerCaseType);
		caseIssue = (RightSpinner) findViewById(R.id.spinnerIssueType);

		userNameT = (TextView) findViewById(R.id.textViewUserName);
		// init dereferences the spinners and userNameT, which are bound just above.
		init();

		// shortcuts for case type and case issuer
		initShorcuts();

		// pop up dialog, KB
		showKBDialog();

		submitButton = (Button) findViewById(R.id.buttonSubmit);
		// The submit listener receives this activity.
		submitButton.setOnClickListener(new SendFeedbackClickListener(this));
	}

	@Override
	public void onStop() {
		super.onStop();

		if (m_progressDialog != null) {
			m_progressDialog.dismiss();
		}
	}

	/**
	 * Writes the XML report first. It then gathers the ticked attachments, builds the zip with a
	 * readme when needed, and starts FeedbackSendTask on this activity. The file paths must
	 * already be set by controlInputs.
	 */
	private void sendRequest() {

		Tools.writeTextToFile(createXml(), FileXML);

		String eventLogStatus = "";

		ArrayList zip = new ArrayList();
		if (attachFileCh.isChecked()) {
			// When the capture comes back blank, the readme status records free space on external
			// storage and internal memory instead.
			String logData = logDataFromLogcat();
			if (Tools.isBlank(logData)) {
				eventLogStatus =
						"!!!Logcat is empty.!!!\n Free space: " + "\nSD card: " + Tools.getExternalFreeMb() + " MB. "
								+ " \nInternal Memory: " + Tools.getDataFreeMb() + "MB.\n";
			} else {
				eventLogStatus = eventLogStatus + "Logcat file is successfully created.\n";
			}
			// The logcat file is written and queued even when the capture is blank.
			Tools.writeTextToFile(logData, FileLogcat);
			zip.add(FileLogcat);

		}

		if (attachFileLogging.isChecked()) {
			// A return of 0 counts as success and queues the copy. Any other value only adds a
			// failure line to the status text, and the file is not attached.
			if (Native.LogCopyLogFile(LogConstants.logCategoryCall, 0, FileAppLog) == 0) {
				eventLogStatus = eventLogStatus + "Aplication Log file is successfully created.\n";
				zip.add(FileAppLog);
			} else {
				eventLogStatus = eventLogStatus + "Aplication Log file is failed.\n";
			}
		}

		// With the log ticked the request has an attachment, which then holds at least the readme.
		if (zip != null && (zip.size() > 0 || isSendAttach)) {
			// The readme holds the status lines, a fixed notice and the full XML path.
			Tools
					.writeTextToFile(eventLogStatus
							+ "This file was uploaded via service www.vendor.example.\r\nIf the name of file in archive is \"incorrect_name\" the original name was:"
							+ FileXML, FileReadme);
			// The readme is always the last entry in the archive.
			zip.add(FileReadme);
			createZipFile(zip, FileZip);

			isSendAttach = true;
		}

		// The task receives the activity and runs asynchronously, so sendRequest returns before
		// the upload finishes.
		new FeedbackSendTask(FeedbackActivity.this).execute();
	}

	/**
	 * Runs "logcat -d", which dumps the current log buffer in long format and exits. Each line is
	 * collected with "\n". If reading fails at any point, the result stays an empty string,
	 * because it is assigned only after the whole read. The process is destroyed in the finally
	 * block either way.
	 */
	private String logDataFromLogcat() {
		String result = "";
		BufferedReader bufferedReader = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("logcat -d -v long");

			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line = "";
			StringBuilder sb = new StringBuilder();
			line = "";

			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line + "\n");
			}

			if (sb != null) {
				result = sb.toString();
			}
		} catch (IOException e) {
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"FeedBackActivity.logData().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"FeedbackActivity.logData().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
					bufferedReader = null;

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}

		return result;
	}

	/*
	 * Sends a security password reset request
	 */
	public boolean sendPasswordRequest(Context myContext) {
		// Returns true only when the setting SEND_SUPPORT_REQUEST (default true) allows sending
		// and the upload gets HTTP 200. A null context, the setting set to false, a failed upload
		// or an exception all give false. The upload runs on the calling thread and blocks until
		// the server answers.
		boolean result = false;

		if (myContext != null) {
			// The settings field is replaced with the store from the given context's application.
			mySettings = ((EmsApplication) myContext.getApplicationContext()).getSettings();

			boolean sendReq = mySettings.getBoolean("SEND_SUPPORT_REQUEST", true);

			try {
				if (sendReq) {
					token = createMd5Name();

					// Only FileXML is set here; the other path fields keep whatever values they
					// had.
					FileXML = myContext.getFilesDir() + "/eset.eu.supreg" + token + "_webxml";

					Tools.writeTextToFile(createXmlPassword(myContext), FileXML);
					// 0 is sendRequestOK. On success the XML file is deleted; on codes 1 or 2 it
					// stays on disk.
					if (sendFile(false) == 0) {
						File delFile = new File(FileXML);
						if (delFile.exists())
							delFile.delete();

						LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
								"FeedBackActivity.sendPasswordRequest().result+=true");
						result = true;
					} else {
						LogHelper.getInstance().logEvent(256, LogConstants.levelInfoFlag, LogConstants.flagDefault,
								"FeedBackActivity.sendPasswordRequest().result+=false");
						result = false;
					}

				}
			} catch (Exception e) {
				LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
						"FeedBackActivity.sendPasswordRequest().catch+=" + e.getMessage());
				LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
						"FeedbackActivity.sendPasswordRequest().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));
			}
		}
		return result;
	}

	/**
	 * Preselects the country whose adapter text contains the SIM-derived region name. The match is
	 * by substring and the first hit in list order wins: a region "Guinea" in a sorted list
	 * selects "Equatorial Guinea" before "Guinea". With no hit, or when SimTools returns "unknow",
	 * position 0 is selected.
	 */
	private void setCaseCountry() {
		boolean isFind = false;
		ArrayAdapter sa = countries.getAdapter();

		String tmpRegion = SimTools.getCountryName(context, SimTools.getImsi(context, false), 2, 0);

		if (countries != null) {
			// "unknow" is the text SimTools gives when no region is known; the scan is skipped in
			// that case.
			if (tmpRegion.compareTo("unknow") != 0) {

				for (int i = 0; i < sa.getCount(); i++) {
					if (sa.getItem(i).toString().contains(tmpRegion)) {

						countries.setSelection(i);

						isFind = true;

						// Stops at the first match, so later entries that also contain the name
						// are ignored.
						break;
					}
				}
			}

			if (!isFind) {
				countries.setSelection(0);
			}

		}
	}
}
