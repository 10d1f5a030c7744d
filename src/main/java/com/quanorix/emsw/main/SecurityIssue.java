/*
 * Holds one entry of the security-issue list: a title, a how-to-fix text, a text color and a
 * target, which is either an activity class or an intent action string. launch builds the matching
 * intent and adds a TAB_INDEX extra when a tab is set. It then opens the intent through a
 * PasswordGuardDialog or directly.
 */
package com.quanorix.emsw.main;

import android.content.Context;
import android.content.Intent;

import com.quanorix.emsw.library.ProtectionModule;
import com.quanorix.emsw.library.gui.PasswordGuardDialog;

public class SecurityIssue
{
	final String title;
	final String description;
	final Class targetActivity;
	final int color;
	/**
	 * -1 means no tab; only the second constructor sets another value.
	 */
	int tabIndex;
	String action;
	ProtectionModule protection;

	public SecurityIssue(String _title, String _description, Class _targetActivity, ProtectionModule module, int color)
	{
		this.title = _title;
		this.description = _description;
		this.targetActivity = _targetActivity;
		this.color = color;
		tabIndex = -1;
		action = null;
		protection = module;
	}

	public SecurityIssue(String _title, String _description, Class _targetActivity, ProtectionModule module, int color, int tabIndex)
	{
		this.title = _title;
		this.description = _description;
		this.targetActivity = _targetActivity;
		this.color = color;
		this.tabIndex = tabIndex;
		action = null;
		protection = module;
	}

	public SecurityIssue(String _title, String _description, String _action, int color)
	{
		this.title = _title;
		this.description = _description;
		this.targetActivity = null;
		this.color = color;
		tabIndex = -1;
		action = _action;
		protection = ProtectionModule.None;
	}

	public String getTitle()
	{
		return title;
	}

	public void launch(final Context context)
	{
		Intent intent = null;
		if(targetActivity != null)
		{
			intent = new Intent(context, targetActivity);
		}
		else
		{
			intent = new Intent(action);
		}

		if(tabIndex != -1)
		{
			intent.putExtra("TAB_INDEX",tabIndex);
		}

		// init password protection if needed
		if(targetActivity != null && protection != ProtectionModule.None)
		{
			// Only class targets whose module is not None get the guard, which receives the built
			// intent; action entries always carry None. E.g. a SettingsTabActivity target with
			// Antivirus and tab 2 goes to the guard with TAB_INDEX 2.
			PasswordGuardDialog dialog = new PasswordGuardDialog(context, intent, protection);
			dialog.show();
		}
		else
		{
			context.startActivity(intent);
		}
	}

	public String getDescription()
	{
		return description;
	}

	public int getColor()
	{
		return color;
	}
}
