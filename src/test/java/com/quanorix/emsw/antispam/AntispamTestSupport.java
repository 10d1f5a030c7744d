package com.quanorix.emsw.antispam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PreferenceStore;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Puts the module's process-wide state back to a fresh start before each test (the tests share
 * one class loader, so statics outlive a test) and builds rules.
 */
final class AntispamTestSupport
{
	static void reset() throws Exception
	{
		setStatic(AntispamRulesListManager.class, "instance", null);
		setStatic(AntispamRulesList.class, "initialized", false);
		AntispamFilter.rulesList = null;
		AntispamFilter.mmsIds.clear();
		if (AntispamIntentReceiver._AntispamThread != null)
		{
			AntispamIntentReceiver._AntispamThread.running = false;
			synchronized (AntispamIntentReceiver._AntispamThread)
			{
				AntispamIntentReceiver._AntispamThread.notify();
			}
		}
		AntispamIntentReceiver._AntispamThread = null;
		AntispamIntentReceiver.bInitialized = false;
		AntispamRulesListActivity.ChangesWereMade = false;
		FakePhoneProvider.install();
		// the engine keeps its logs under the app's files folder, as NativeInitTask sets it at start
		Native.ScanSetPath(context().getFilesDir().getPath());
		shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Application context()
	{
		return RuntimeEnvironment.getApplication();
	}

	static PreferenceStore settings()
	{
		return ((EmsApplication) context()).getSettings();
	}

	static List rules()
	{
		return AntispamRulesListManager.getInstance(context()).getItems();
	}

	/** A rule for a typed name and number; the flags say which channels are allowed. */
	static AntispamRule typedRule(String name, String number, boolean sms, boolean mms, boolean in, boolean out)
	{
		return new AntispamRule(Contact.createFrom(name, new String[] { number }, null, null), number, flags(sms, mms, in, out));
	}

	static AntispamRulesListData flags(boolean sms, boolean mms, boolean in, boolean out)
	{
		AntispamRulesListData d = new AntispamRulesListData();
		d.bAllowSms = sms;
		d.bAllowMms = mms;
		d.bAllowInCall = in;
		d.bAllowOutCall = out;
		return d;
	}
}
