package com.quanorix.emsw.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationState;
import com.quanorix.emsw.antitheft.services.AntitheftService;
import com.quanorix.emsw.main.MainStatusServiceThread;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by all modules.
 */
public class Tools
{
	/** The product code the servers know this program by. */
	private static final int BUILD_NUMBER = 709;
	/** The custom code of a build made for no partner. */
	private static final int NONE_CODE = 0;
	/** getInstallState: the store app that the market edition needs is missing. */
	public static final int INSTALL_STATE_NO_MARKET = 512;
	private static final String MARKET_PACKAGE = "com.android.vending";
	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w.-]+\\.[A-Za-z]{2,}$");

	/**
	 * XML-escapes the text; null gives an empty string.
	 */
	public static String escapeHtml(String text)
	{
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static boolean isBlank(String text)
	{
		return text == null || text.trim().length() == 0;
	}

	public static boolean isDialable(String number)
	{
		if (isBlank(number))
			return false;
		for (int i = 0; i < number.length(); i++)
		{
			if (!PhoneNumberUtils.isDialable(number.charAt(i)))
				return false;
		}
		return true;
	}

	public static boolean isAllDigits(String text)
	{
		if (text == null || text.length() == 0)
			return false;
		for (int i = 0; i < text.length(); i++)
		{
			if (!Character.isDigit(text.charAt(i)))
				return false;
		}
		return true;
	}

	public static boolean isValidEmail(String email)
	{
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * The device's id: raw, or hashed for what leaves the device. Where the phone gives no
	 * device id, the Android id stands in.
	 */
	public static String getHwKey(Context context, boolean hashed)
	{
		String key = null;
		try
		{
			key = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
		catch (SecurityException e)
		{
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"Tools.getHwKey().catch+=" + e.getMessage());
		}
		if (isBlank(key))
			key = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (key == null)
			key = "";
		return hashed ? sha1Base64(key) : key;
	}

	/**
	 * The first Google account's name, "" when there is none.
	 */
	public static String getGoogleAccountName(Context context)
	{
		try
		{
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts.length > 0)
				return accounts[0].name;
		}
		catch (SecurityException e)
		{
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"Tools.getGoogleAccountName().catch+=" + e.getMessage());
		}
		return "";
	}

	/**
	 * True where the phone keeps a SIM card that SIM matching can check; its callers offer SIM
	 * matching on true and force-disable it on false.
	 */
	public static boolean isNonCdmaDevice(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isSdkAtLeast8()
	{
		return Build.VERSION.SDK_INT >= 8;
	}

	public static String getSoftwareVersion(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	public static int getBuildNumber()
	{
		return BUILD_NUMBER;
	}

	public static int getNoneCode()
	{
		return NONE_CODE;
	}

	/**
	 * The number of localized folders among the assets (values-xx); 0 for a single-language build.
	 */
	public static int getLocaleCount(Context context)
	{
		int count = 0;
		try
		{
			for (String name : context.getAssets().list(""))
			{
				if (name.startsWith("values-"))
					count++;
			}
		}
		catch (IOException e)
		{
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"Tools.getLocaleCount().catch+=" + e.getMessage());
		}
		return count;
	}

	/**
	 * 0 when the package is signed by the key it was installed with, 1 otherwise.
	 */
	public static int checkSigningKey(Context context)
	{
		PackageManager pm = context.getPackageManager();
		String name = context.getPackageName();
		return pm.checkSignatures(name, name) == PackageManager.SIGNATURE_MATCH ? 0 : 1;
	}

	public static void showCustomDialog(Context context, String title, String message)
	{
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showMessageDialog(Activity activity, String title, String message)
	{
		showCustomDialog(activity, title, message);
	}

	public static void showActionDialog(Activity activity, String title, String message, int buttonResId,
			int code, DialogInterface.OnClickListener action)
	{
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null).setNegativeButton(buttonResId, action).show();
	}

	public static String getErrorText(Context context, int code)
	{
		return context.getString(R.string.Market_activation_error);
	}

	public static int getErrorButtonId(Context context, int code)
	{
		return R.string.Button_StartMarketApp;
	}

	/**
	 * Opens the store's page of this program.
	 */
	public static DialogInterface.OnClickListener createErrorAction(final Context context, int code)
	{
		return new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
	}

	/**
	 * 0 when the program can run; INSTALL_STATE_NO_MARKET when the market edition lacks the store app.
	 */
	public static int getInstallState(Context context)
	{
		if (FeatureChecker.isFeatureActive(1))
		{
			try
			{
				context.getPackageManager().getPackageInfo(MARKET_PACKAGE, 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				return INSTALL_STATE_NO_MARKET;
			}
		}
		return 0;
	}

	/**
	 * One pass of the status thread: the status is computed and the ongoing notification set.
	 */
	public static void showSecurityStatus(EmsApplication application)
	{
		MainStatusServiceThread.showStatus(application);
	}

	public static void startAntitheftService(Context context)
	{
		Intent intent = new Intent(context, AntitheftService.class);
		intent.setAction(context.getPackageName() + ".SETTINGS_CHANGED");
		context.startService(intent);
	}

	/**
	 * Applies the stored language ("" = the system's, "xx" or "xx_YY") to the resources.
	 */
	public static void applyLanguageSetting(Context context)
	{
		String language = PreferenceManager.getDefaultSharedPreferences(context).getString("APP_LANGUAGE_SHORTCUT", "");
		Locale locale;
		if (isBlank(language))
			locale = Resources.getSystem().getConfiguration().locale;
		else if (language.contains("_"))
			locale = new Locale(language.substring(0, language.indexOf('_')), language.substring(language.indexOf('_') + 1));
		else
			locale = new Locale(language);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	private static Native.CreateCheckData createCheckData(Context context)
	{
		Native.CreateCheckData data = new Native.CreateCheckData();
		data.strImei = getHwKey(context, false);
		data.strTime = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		return data;
	}

	/**
	 * The code the user tells the support, who answers with the check code that resets the password.
	 */
	public static String getUnlockCode(Context context)
	{
		Native.CreateCheckData data = createCheckData(context);
		data.iAction = 0;
		if (Native.ScanCreateUserData(data) != 0 || data.strData == null)
			return "";
		return data.strData;
	}

	public static boolean isValidCheckCode(Context context, String code)
	{
		if (isBlank(code))
			return false;
		Native.CreateCheckData data = createCheckData(context);
		data.iAction = 0;
		data.strData = code.trim();
		return Native.ScanCheckSupportData(data) == 1;
	}

	/**
	 * Base64 of the text's SHA-1; a result holding "null" tells a failure.
	 */
	public static String sha1Base64(String text)
	{
		byte[] hash = sha1Bytes(text);
		return hash == null ? "null" : Base64.encodeToString(hash, Base64.NO_WRAP);
	}

	public static byte[] sha1Bytes(String text)
	{
		if (text == null)
			return null;
		try
		{
			return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static byte[] concatBytes(byte[] first, byte[] second)
	{
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	public static void writeTextToFile(String text, String path)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(path);
			try
			{
				out.write(text.getBytes());
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			LogHelper.getInstance().logEvent(256, LogConstants.levelErrorFlag, LogConstants.flagDefault,
					"Tools.writeTextToFile().catch+=" + e.getMessage());
		}
	}

	/**
	 * The command's standard output, or null when it can't run.
	 */
	public static String executeCommand(String command)
	{
		try
		{
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				sb.append(line).append('\n');
			reader.close();
			process.waitFor();
			return sb.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static long freeMb(String path)
	{
		StatFs stat = new StatFs(path);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
	}

	public static long getExternalFreeMb()
	{
		return freeMb(Environment.getExternalStorageDirectory().getPath());
	}

	public static long getDataFreeMb()
	{
		return freeMb(Environment.getDataDirectory().getPath());
	}

	/**
	 * Free memory in kB, as /proc/meminfo tells it; -1 when it can't be read.
	 */
	public static long getAvailableMemory()
	{
		String meminfo = executeCommand("cat /proc/meminfo");
		if (meminfo == null)
			return -1;
		long available = parseMemValue(meminfo, "MemAvailable:");
		return available >= 0 ? available : parseMemValue(meminfo, "MemFree:");
	}

	/**
	 * The value in kB after the key in /proc/meminfo's text, -1 when it is not there.
	 */
	public static long parseMemValue(String meminfo, String key)
	{
		int start = meminfo.indexOf(key);
		if (start < 0)
			return -1;
		int end = meminfo.indexOf('\n', start);
		String value = meminfo.substring(start + key.length(), end < 0 ? meminfo.length() : end).replace("kB", "").trim();
		try
		{
			return Long.parseLong(value);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public static String formatByteSize(long bytes)
	{
		if (bytes < 1024)
			return bytes + " B";
		if (bytes < 1024 * 1024)
			return String.format(Locale.US, "%.1f kB", bytes / 1024.0);
		if (bytes < 1024L * 1024 * 1024)
			return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
		return String.format(Locale.US, "%.1f GB", bytes / (1024.0 * 1024 * 1024));
	}

	public static boolean isUrlStringReachable(String url)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			connection.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * True when a number of the first list is the same phone number as one of the second.
	 */
	public static boolean anyPhoneNumberMatch(List first, List second)
	{
		if (first == null || second == null)
			return false;
		for (Object a : first)
		{
			for (Object b : second)
			{
				if (a != null && b != null && PhoneNumberUtils.compare(a.toString(), b.toString()))
					return true;
			}
		}
		return false;
	}

	/**
	 * The days before the licence's end in which the program warns of it.
	 */
	public static int getLicenseLimit(ActivationState state)
	{
		try
		{
			return state.isTrialLicense() ? 3 : 14;
		}
		catch (PasswordManagerUninitializedException e)
		{
			return 14;
		}
	}

	public static ArrayList copyItemList(List items)
	{
		return new ArrayList(items);
	}
}
