package com.quanorix.emsw.library;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.antitheft.commands.RecipientStore2;
import com.quanorix.emsw.antitheft.commands.SimCardStore;
import com.quanorix.emsw.antitheft.receiver.AdminReceiver;
import com.quanorix.emsw.update.download.UpdateTimestamp;

/**
 * Computes the security status bits. Red issues are the bits of 0x3F0, warnings those of 0x1C0F:
 * 0x1 database older than 30 days, 0x2 automatic update off, 0x4 no memory card, 0x8 low internal
 * memory, 0x10 no password, 0x20 no trusted SIM while SIM matching is on, 0x40 SMS commands off,
 * 0x80 not a device administrator, 0x100 on-access scan off, 0x200 SIM matching off and not
 * force-disabled, 0x400 no trusted friend, 0x800 a newer program version not ignored, 0x1000 the
 * new-generation offer is due.
 */
public class SecurityStatusChecker
{
	/** How long "remind later" puts off the new-generation offer. */
	private static final long NEXT_GEN_REMIND_PERIOD = 7L * 24 * 3600 * 1000;
	private static SecurityStatusChecker myInstance = null;

	private final EmsApplication myApplication;
	private PreferenceStore mySettings;
	private boolean myAntivirusOaEnabled;
	private boolean mySimMatching;
	private boolean myForceDisableSimMatching;

	private SecurityStatusChecker(EmsApplication application)
	{
		myApplication = application;
		setSettings(application.getSettings());
	}

	public static synchronized SecurityStatusChecker getInstance(EmsApplication application)
	{
		if (myInstance == null)
			myInstance = new SecurityStatusChecker(application);
		return myInstance;
	}

	public void setSettings(PreferenceStore settings)
	{
		mySettings = settings;
		myAntivirusOaEnabled = settings.getBoolean("AntivirusOaEnable", true);
		mySimMatching = settings.getBoolean("ANTITHEFT_SIM_MATCHING", false);
		myForceDisableSimMatching = settings.getBoolean("ANTITHEFT_FORCE_DISABLE_SIM_MATCHING", false);
	}

	public void setAntivirusOaEnabled(boolean enabled)
	{
		myAntivirusOaEnabled = enabled;
	}

	public void setSimMatching(boolean simMatching)
	{
		mySimMatching = simMatching;
	}

	public void setForceDisableSimMatching(boolean forceDisable)
	{
		myForceDisableSimMatching = forceDisable;
	}

	public int check()
	{
		return computeStatus();
	}

	public int computeStatus()
	{
		Context context = myApplication.getApplicationContext();
		int status = 0;
		if (new UpdateTimestamp(myApplication).isExpired())
			status |= 0x1;
		if (mySettings.getLong("EMS_AUTOUPDATE_PERIOD_VALUE", 24 * 3600 * 1000) == -999)
			status |= 0x2;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			status |= 0x4;
		long total = Environment.getDataDirectory().getTotalSpace();
		if (total > 0 && Environment.getDataDirectory().getUsableSpace() * 100 / total < MainTools.getInstance().getTreshold())
			status |= 0x8;
		try
		{
			if (!PasswordManager.initialize(context).hasPassword())
				status |= 0x10;
		}
		catch (PasswordManagerUninitializedException e)
		{
			status |= 0x10;
		}
		if (mySimMatching && SimCardStore.getInstance(context).getItems().isEmpty())
			status |= 0x20;
		if (!mySettings.getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", true))
			status |= 0x40;
		DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (!policyManager.isAdminActive(new ComponentName(context, AdminReceiver.class)))
			status |= 0x80;
		if (!myAntivirusOaEnabled)
			status |= 0x100;
		if (!mySimMatching && !myForceDisableSimMatching)
			status |= 0x200;
		if (RecipientStore2.getInstance(context).getItems().isEmpty())
			status |= 0x400;
		if (!Tools.isBlank(mySettings.getStringOr("UPDATES_VERSION", "")) && !mySettings.getBoolean("IGNORE_UPDATES", false))
			status |= 0x800;
		if (mySettings.getInt("SETTINGS_KEY_NEXT_GEN_INFO_REMINDER", 0) != 4
				&& System.currentTimeMillis() >= mySettings.getLong("SETTINGS_KEY_NEXT_GEN_INFO_REMINDER_TIME", 0) + NEXT_GEN_REMIND_PERIOD)
			status |= 0x1000;
		return status;
	}
}
