package com.quanorix.emsw.antispam;

import static com.quanorix.emsw.antispam.AntispamTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiAntispam;
import com.quanorix.emsw.library.LogApiCall;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.main.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The antispam menu, the settings screen and the logs with a message's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AntispamScreensTest
{
	@Before
	public void setUp() throws Exception
	{
		reset();
	}

	@Test
	public void menuRowsOpenRulesSettingsLogsAndHelp()
	{
		AntispamActivity menu = Robolectric.buildActivity(AntispamActivity.class).setup().get();
		ListView rows = (ListView) menu.findViewById(R.id.menuListView);
		Class<?>[] screens = { AntispamRulesListActivity.class, AntispamSettingsActivity.class, AntispamLogsActivity.class, HelpActivity.class };
		assertEquals(screens.length, rows.getAdapter().getCount());
		Intent started = null;
		for (int i = 0; i < screens.length; i++)
		{
			rows.performItemClick(null, i, i);
			started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		assertEquals(2, started.getIntExtra("HELP_FILE_NAME", 0));
	}

	@Test
	public void settingsAreSavedOnDoneAndTheFilterIsTold()
	{
		AntispamFilter.initAntispamFilter(context().getContentResolver(), context());
		assertEquals(0, AntispamFilter.rulesList.checkNumber(0, "+421911000009"));
		AntispamSettingsActivity screen = Robolectric.buildActivity(AntispamSettingsActivity.class).setup().get();
		screen.chboxBlockCLIR.setChecked(true);
		// "block for unknown numbers": SMS and incoming calls chosen in the multi-select
		new UnknownSelectionListener(screen).onSelectionChanged(Arrays.asList(
				new ObjectPair(1, screen.getString(R.string.Antispam_CheckBox_BlockSMS)),
				new ObjectPair(1, screen.getString(R.string.Antispam_CheckBox_BlockInCalls))));
		assertEquals(screen.getString(R.string.Antispam_AddRulesDialog_Block), ((TextView) screen.findViewById(R.id.textViewUnknown0)).getText().toString());
		shadowOf(screen).clickMenuItem(R.id.Antivirus_Menu_Settings_Done);

		assertTrue(screen.isFinishing());
		assertTrue(settings().getBoolean("AntispamBlockCLIR", false));
		assertTrue(settings().getBoolean("AntispamBlockUnknownSMS", false));
		assertFalse(settings().getBoolean("AntispamBlockUnknownMMS", false));
		assertTrue(settings().getBoolean("AntispamBlockUnknownInCalls", false));
		assertFalse(settings().getBoolean("AntispamBlockKnownSMS", false));
		assertTrue(shadowOf(context()).getBroadcastIntents().stream()
				.anyMatch(i -> "BROADCAST_ANTISPAM_UPDATE_SETTINGS".equals(i.getAction())));
		// the receiver, behind its licence check, hands the new settings to the filter
		new AntispamIntentReceiver().handleIntent(context(), new Intent("BROADCAST_ANTISPAM_UPDATE_SETTINGS"));
		assertEquals(1, AntispamFilter.rulesList.checkNumber(0, "+421911000009"));
	}

	@Test
	public void settingsCancelKeepsTheStoredValues()
	{
		AntispamSettingsActivity screen = Robolectric.buildActivity(AntispamSettingsActivity.class).setup().get();
		screen.chboxBlockCLIR.setChecked(true);
		shadowOf(screen).clickMenuItem(R.id.Antivirus_Menu_Settings_Cancel);
		assertTrue(screen.isFinishing());
		assertFalse(settings().getBoolean("AntispamBlockCLIR", false));
	}

	@Test
	public void logsShowBlockedMessagesAndCallsNewestFirstWithTheMessageDetail() throws Exception
	{
		AntispamFilter.initAntispamFilter(context().getContentResolver(), context());
		LogApiCall call = new LogApiCall();
		call.iBlocked = LogApiCall.BLOCKED_YES;
		call.iCallType = LogApiCall.CALL_TYPE_INCOMING;
		call.strPhoneNumber = "+421900000031";
		LogConstants.addCall(call);
		Thread.sleep(5);
		AntispamFilter.add2AntispamLog("+421900000032", "Cheap loans", LogApiAntispam.MESSAGE_TYPE_SMS, LogApiAntispam.SPAM_YES);
		AntispamFilter.add2AntispamLog("+421900000033", "", LogApiAntispam.MESSAGE_TYPE_MMS, LogApiAntispam.SPAM_NO);

		AntispamLogsActivity logs = Robolectric.buildActivity(AntispamLogsActivity.class).setup().get();
		ListView rows = (ListView) logs.findViewById(R.id.logsListView);
		assertEquals(2, rows.getAdapter().getCount());
		AntispamLogItem sms = (AntispamLogItem) rows.getAdapter().getItem(0);
		assertEquals(logs.getString(R.string.Antispam_STR_Blocked_SMS), sms.getTitle());
		assertEquals(logs.getString(R.string.Antispam_STR_Blocked_InCall), ((AntispamLogItem) rows.getAdapter().getItem(1)).getTitle());

		rows.performItemClick(null, 0, 0);
		Intent detail = shadowOf(logs).getNextStartedActivity();
		AntispamLogDetailActivity screen = Robolectric.buildActivity(AntispamLogDetailActivity.class, detail).setup().get();
		assertEquals(sms.getPhone(), ((TextView) screen.findViewById(R.id.textViewLogDetailTitle)).getText().toString());
		assertEquals("Cheap loans", ((TextView) screen.findViewById(R.id.textViewLogDetailMsg)).getText().toString());
	}
}
