package com.quanorix.emsw.antispam;

import static com.quanorix.emsw.antispam.AntispamTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.quanorix.emsw.library.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The blocking rules of AntispamRulesList.checkNumber: 1 blocks, 0 allows; channel 0 SMS, 1 MMS,
 * 2 incoming call, 3 outgoing call.
 */
@RunWith(RobolectricTestRunner.class)
public class AntispamFilterTest
{
	static final String KNOWN_BLOCKED = "+421900000001";
	static final String KNOWN_ALLOWED = "+421900000002";
	static final String KNOWN_OTHER = "+421900000003";
	static final String TYPED_BLOCKED = "+421911000001";
	static final String TYPED_ALLOWED = "+421911000002";
	static final String UNKNOWN = "+421911000009";

	AntispamRulesList list;

	@Before
	public void setUp() throws Exception
	{
		reset();
		Uri blockedFriend = FakePhoneProvider.addContact("Blocked Friend", KNOWN_BLOCKED);
		Uri allowedFriend = FakePhoneProvider.addContact("Allowed Friend", KNOWN_ALLOWED);
		FakePhoneProvider.addContact("Other Friend", KNOWN_OTHER);
		// contact rules: one blocks SMS and incoming calls, one allows everything
		rules().add(new AntispamRule(Contact.createFrom(context(), blockedFriend), flags(false, true, false, true)));
		rules().add(new AntispamRule(Contact.createFrom(context(), allowedFriend), flags(true, true, true, true)));
		// typed numbers: one blocked on every channel, one allowed on every channel
		rules().add(typedRule("Typed Spam", TYPED_BLOCKED, false, false, false, false));
		rules().add(typedRule("Typed Friend", TYPED_ALLOWED, true, true, true, true));
		list = new AntispamRulesList(context());
	}

	private void block(String which, boolean on)
	{
		for (String channel : new String[] { "SMS", "MMS", "InCalls", "OutCalls" })
		{
			settings().putBoolean("AntispamBlock" + which + channel, on);
		}
		list.loadSettings();
	}

	@Test
	public void knownNumbersFollowContactRulesAndTheBlockKnownSetting()
	{
		assertEquals(1, list.checkNumber(0, KNOWN_BLOCKED));
		assertEquals(0, list.checkNumber(1, KNOWN_BLOCKED));     // the rule allows MMS
		assertEquals(1, list.checkNumber(2, "00421900000001")); // same number, other form
		assertEquals(0, list.checkNumber(0, KNOWN_OTHER));       // no rule: allowed

		block("Known", true);
		assertEquals(1, list.checkNumber(0, KNOWN_OTHER));       // no allowing rule: blocked
		assertEquals(0, list.checkNumber(0, KNOWN_ALLOWED));
		assertEquals(0, list.checkNumber(3, KNOWN_BLOCKED));     // the rule allows outgoing calls
	}

	@Test
	public void unknownNumbersFollowTypedRulesAndTheBlockUnknownSetting()
	{
		assertEquals(1, list.checkNumber(0, TYPED_BLOCKED));
		assertEquals(1, list.checkNumber(3, TYPED_BLOCKED));
		assertEquals(0, list.checkNumber(0, UNKNOWN));

		settings().putBoolean("AntispamBlockUnknownSMS", true);
		list.loadSettings();
		assertEquals(1, list.checkNumber(0, UNKNOWN));
		assertEquals(0, list.checkNumber(0, TYPED_ALLOWED));
		assertEquals(0, list.checkNumber(2, UNKNOWN));           // only SMS is blocked
	}

	@Test
	public void hiddenNumbersAreNotBlockedByTheRules()
	{
		block("Known", true);
		block("Unknown", true);
		assertEquals(0, list.checkNumber(2, null));
		assertEquals(0, list.checkNumber(2, "Private"));
	}
}
