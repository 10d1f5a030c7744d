/*
 * Turns an int bit set of detected problems into list rows. updateIssues clears the adapter and
 * picks one text color for all rows. It then adds a SecurityIssue for each set bit, in a fixed
 * order that is not bit order, appends license-expiry reminders and notifies the view. getView
 * fills each row's title and description from the SecurityIssue at that position.
 */
package com.quanorix.emsw.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.activation.core.ActivationActivityResolver;
import com.quanorix.emsw.activation.core.ActivationReminder;
import com.quanorix.emsw.activation.core.ActivationStatusProvider;
import com.quanorix.emsw.antitheft.AddDeviceAdminActivity;
import com.quanorix.emsw.antitheft.RecipientCollectionActivity;
import com.quanorix.emsw.antitheft.SIMCardCollectionActivity;
import com.quanorix.emsw.antitheft.SmsCommandsActivity;
import com.quanorix.emsw.antivirus.SettingsTabActivity;
import com.quanorix.emsw.library.FeatureChecker;
import com.quanorix.emsw.library.NewGenerationPlayActivity;
import com.quanorix.emsw.library.NewGenerationWebActivity;
import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.VersionCheckActivity;
import com.quanorix.emsw.password.PasswordTabActivity;
import com.quanorix.emsw.update.SettingsActivity;
import com.quanorix.emsw.update.UpdateActivity;

public class SecurityIssueAdapter extends ArrayAdapter
{
	private final int layoutResId;
	private final LayoutInflater inflater;
	/**
	 * Built from the application object, which must be an EmsApplication or the cast fails; its
	 * shouldRemind gates both expiry rows.
	 */
	private final ActivationReminder licenseHelper;
	/**
	 * Set only by the public constructor; if it is null, updateIssues adds no license rows.
	 */
	private ActivationStatusProvider license;
	
	private SecurityIssueAdapter(Context context, int layoutResId)
	{
		super(context, layoutResId);
		
		inflater = LayoutInflater.from(getContext());
		this.layoutResId = layoutResId;
		licenseHelper = new ActivationReminder((EmsApplication)getContext().getApplicationContext());
	}
	
	public SecurityIssueAdapter(Context context, int layoutResId, ActivationStatusProvider license)
	{
		this(context, layoutResId);
		this.license = license;
		
	}
	
	public void updateIssues(int issues)
	{
		// Each call rebuilds the list from nothing, so bits cleared since the last call drop their
		// rows.
		clear();
		
		int color;
		
		// Mask 0x3F0 covers bits 0x10 to 0x200; if any is set every description turns dark red,
		// otherwise black. E.g. issues 0x41: 0x41 & 0x3F0 = 0x40, so dark red, with rows for 0x1
		// (UpdateActivity) then 0x40 (SmsCommandsActivity). With issues 0x3 the result is 0 and
		// both rows are black.
		if((issues&0x3F0)>0)
		{
			color= getContext().getResources().getColor(R.color.dark_red);
		}
		else
		{
			color= getContext().getResources().getColor(R.color.black);
		}
		
		// Rows appear in the order of these checks: 0x1, 0x2, 0x100, 0x40, 0x200, 0x8, 0x20, 0x4,
		// 0x10, 0x80, 0x400, 0x800, 0x1000, then license rows.
		if((issues&0x1)>0)
		{
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_Old_DB), getContext().getString(R.string.SecurityIssue_Old_DB_HowToFix), UpdateActivity.class, ProtectionModule.None, color ));
		}
		
		if((issues&0x2)>0)
		{
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_AutoUpdate_DB), getContext().getString(R.string.SecurityIssue_AudoUpdate_DB_HowToFix), SettingsActivity.class, ProtectionModule.None, color ));
		}
		
		if((issues&0x100)>0)
		{
			// Tab 2 reaches SettingsTabActivity as TAB_INDEX, and the Antivirus module makes
			// launch ask for the password first.
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_OnAccess_Disabled), getContext().getString(R.string.SecurityIssue_OnAccess_Disabled_HowToFix), SettingsTabActivity.class, ProtectionModule.Antivirus, color, 2 ));
		}
		
		if((issues&0x40)>0)
		{
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_RC_Disabled), getContext().getString(R.string.SecurityIssue_RC_Disabled_HowToFix), SmsCommandsActivity.class, ProtectionModule.Antitheft, color ));
		}
		
		if((issues&0x200)>0)
		{
			// Uses the antitheft package's SettingsActivity, not the update SettingsActivity
			// imported above.
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_SimMatching_Disabled), getContext().getString(R.string.SecurityIssue_SimMatching_Disabled_HowToFix), com.quanorix.emsw.antitheft.SettingsActivity.class, ProtectionModule.Antitheft, color ));
		}
		
		if((issues&0x08)>0)
		{
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_LowMemory), getContext().getString(R.string.SecurityIssue_LowMemory_HowToFix), android.provider.Settings.ACTION_APPLICATION_SETTINGS , color ));
		}
		
		if((issues&0x20)>0)
		{
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_NoTrustedSim), getContext().getString(R.string.SecurityIssue_NoTrustedSim_HowToFix), SIMCardCollectionActivity.class, ProtectionModule.Antitheft, color ));
		}
		
		if((issues&0x4)>0)
		{
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_No_SDcard), getContext().getString(R.string.SecurityIssue_No_SDcard_HowToFix), android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS, color ));
		}
		
		if((issues&0x10)>0)
		{
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_No_Password), getContext().getString(R.string.SecurityIssue_No_Password_HowToFix), PasswordTabActivity.class, ProtectionModule.None, color ));
		}
		
		if((issues&0x80)>0)
		{
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_NotDeviceAdmin), getContext().getString(R.string.SecurityIssue_NotDeviceAdmin_HowToFix), AddDeviceAdminActivity.class, ProtectionModule.None, color, 1 ));
		}
		
		if((issues&0x400)>0)
		{
			add(new SecurityIssue(getContext().getString(R.string.SecurityIssue_No_TrustedFriend), getContext().getString(R.string.SecurityIssue_No_TrustedFriend_HowToFix), RecipientCollectionActivity.class, ProtectionModule.Antitheft, color));
		}
		
		// Update check
		
		if (FeatureChecker.isFeatureActive(2) && (issues & 0x800) > 0 )
		{
			// Bit 0x800 counts only when feature 2 is active; the description appends the stored
			// UPDATES_VERSION setting, or nothing when it is absent.
			String details = getContext().getString(R.string.UpdateSettings_Version_check_1) + " " + ((EmsApplication)getContext().getApplicationContext()).getSettings().getString("UPDATES_VERSION", "");
			add(new SecurityIssue(
					getContext().getString(R.string.UpdateSettings_Version_check_Name), details,
					    VersionCheckActivity.class, ProtectionModule.None, color));
		}
	
		
		// EOL notification
		
		if((issues&0x1000)>0)
		{
			// Feature 1 wins when both are active; if neither is, bit 0x1000 adds no row.
			if(FeatureChecker.isFeatureActive(1))
			{
				add(new SecurityIssue(getContext().getString(R.string.eol_important), getContext().getString(R.string.eol_notification), NewGenerationPlayActivity.class,
					    ProtectionModule.None, color));
			} else if(FeatureChecker.isFeatureActive(2))
			{
				add(new SecurityIssue(getContext().getString(R.string.eol_important), getContext().getString(R.string.eol_notification), NewGenerationWebActivity.class,
					    ProtectionModule.None, color));
			}
		}
		
		// An exception from the license calls is only printed; rows already added stay and
		// notifyDataSetChanged still runs.
		try
		{
			if(license != null)
			{
				// A soon-expiring trial gets the trial title, so the else branch only catches
				// non-trial licenses; both need shouldRemind to be true and open the activity from
				// ActivationActivityResolver.
				if(license.isTrialLicense() && license.willExpireSoon() && licenseHelper.shouldRemind())
				{
					add(new SecurityIssue(getContext().getString(R.string.GlobalStatus_TrialWillExpire),
							getContext().getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), ActivationActivityResolver.getActivityClass(),
							ProtectionModule.None, color));
				}
				else if(license.willExpireSoon() && licenseHelper.shouldRemind())
				{
					add(new SecurityIssue(getContext().getString(R.string.GlobalStatus_WillExpire),
							getContext().getString(R.string.SecurityIssue_LicenseWillExpire_HowToFix), ActivationActivityResolver.getActivityClass(),
							ProtectionModule.None, color));
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
				
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	
		
		// A recycled row keeps its old texts until refilled below, so each field must be set on
		// every call.
		if(convertView == null)
		{
			convertView = inflater.inflate(layoutResId, null);
			
			convertView.setClickable(false);
			
			
		}
		
		TextView name = (TextView) convertView.findViewById(R.id.textViewName);
		TextView details = (TextView) convertView.findViewById(R.id.textViewDescription);

		name.setText(((SecurityIssue) getItem(position)).getTitle());
		details.setText(((SecurityIssue) getItem(position)).getDescription());
		// Only the description takes the issue's color; the title keeps the layout's color.
		details.setTextColor(((SecurityIssue) getItem(position)).getColor());
		
		return convertView;
	}
	
	
}
