package com.quanorix.emsw.antispam;

import static com.quanorix.emsw.antispam.AntispamTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.quanorix.emsw.antitheft.services.CommandHandlerService;
import com.quanorix.emsw.library.LogApiAntispam;
import com.quanorix.emsw.library.LogApiCall;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.PasswordManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * AntispamIntentReceiver. It acts only with an active licence, so after the first test, which
 * shows that nothing happens without one, the tests begin behind that check (handleIntent).
 */
@RunWith(RobolectricTestRunner.class)
public class AntispamReceiverTest
{
	static final String SPAMMER = "+421900777777";
	static final String FRIEND = "+421900888888";

	AntispamIntentReceiver receiver = new AntispamIntentReceiver();

	@Before
	public void setUp() throws Exception
	{
		reset();
		rules().add(typedRule("Spammer", SPAMMER, false, false, false, false));
	}

	/** The receiver as Android calls it for an ordered broadcast, which it may abort. */
	private BroadcastReceiver ordered(String resultData)
	{
		receiver.setPendingResult(new BroadcastReceiver.PendingResult(0, resultData, null, 0, true, false, null, 0, 0));
		return receiver;
	}

	/** A GSM SMS-DELIVER PDU (7-bit text) from the given number. */
	static byte[] deliverPdu(String from, String text)
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		pdu.write(0x00);                    // no service centre address
		pdu.write(0x04);                    // SMS-DELIVER
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < digits.length(); i += 2)
		{
			int high = (i + 1 < digits.length()) ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write((high << 4) | (digits.charAt(i) - '0'));
		}
		pdu.write(0x00);                    // protocol id
		pdu.write(0x00);                    // GSM 7-bit alphabet
		pdu.write(new byte[] { 0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00 }, 0, 7);
		pdu.write(text.length());
		int bits = 0, acc = 0;
		for (char c : text.toCharArray())
		{
			acc |= (c & 0x7F) << bits;
			bits += 7;
			while (bits >= 8)
			{
				pdu.write(acc & 0xFF);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0)
		{
			pdu.write(acc & 0xFF);
		}
		return pdu.toByteArray();
	}

	static Intent sms(String from, String text)
	{
		return new Intent(AntispamIntentReceiver.ACTION_SMS_RECEIVED).putExtra("pdus", new Object[] { deliverPdu(from, text) });
	}

	static Intent ringing(String number)
	{
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra("incoming_number", number);
	}

	private static int lastIdx(int category)
	{
		return Native.LogGetLastIdx(category);
	}

	private static LogApiAntispam lastMessageLog()
	{
		LogApiAntispam item = new LogApiAntispam();
		LogConstants.readAntispam(lastIdx(LogConstants.logCategoryThreat), item);
		return item;
	}

	private static LogApiCall lastCallLog()
	{
		LogApiCall item = new LogApiCall();
		LogConstants.readCall(lastIdx(LogConstants.logCategoryAuditProc), item);
		return item;
	}

	@Test
	public void withoutAnActiveLicenceNothingIsBlocked()
	{
		ordered(null).onReceive(context(), sms(SPAMMER, "Win a prize"));
		assertFalse(shadowOf(receiver).isBroadcastAborted());
	}

	@Test
	public void smsFromABlockedNumberIsLoggedAndDropped()
	{
		int before = lastIdx(LogConstants.logCategoryThreat);
		ordered(null);
		receiver.handleIntent(context(), sms(FRIEND, "See you"));
		assertFalse(shadowOf(receiver).isBroadcastAborted());

		receiver.handleIntent(context(), sms(SPAMMER, "Win a prize"));
		assertTrue(shadowOf(receiver).isBroadcastAborted());
		assertEquals(before + 1, lastIdx(LogConstants.logCategoryThreat));
		LogApiAntispam log = lastMessageLog();
		assertEquals(SPAMMER, log.strPhoneNumber);
		assertEquals("Win a prize", log.strMessageBody);
		assertEquals(LogApiAntispam.SPAM_YES, log.iSpam);
	}

	@Test
	public void antitheftCommandIsHandedToTheCommandService() throws Exception
	{
		PasswordManager.initialize(context()).setPassword("secret12");
		ordered(null);
		receiver.handleIntent(context(), sms(FRIEND, "#RC# LP secret12"));

		assertTrue(shadowOf(receiver).isBroadcastAborted());
		Intent service = shadowOf(context()).getNextStartedService();
		assertEquals(CommandHandlerService.class.getName(), service.getComponent().getClassName());
		assertEquals("Lock", service.getStringExtra("SMS_BODY_COMMANDHANDLER"));
		assertEquals(FRIEND, service.getStringExtra("SMS_TELNUM_COMMANDHANDLER"));
	}

	@Test
	public void mmsFromABlockedNumberIsDeletedAndLogged() throws Exception
	{
		int before = lastIdx(LogConstants.logCategoryThreat);
		ordered(null);
		receiver.handleIntent(context(), new Intent("BROADCAST_ANTISPAM_INIT"));
		while (AntispamIntentReceiver._AntispamThread.getState() != Thread.State.WAITING)
		{
			Thread.sleep(5);   // the filter thread is up and waits for messages
		}
		FakePhoneProvider.mms.add(new Object[] { 7, "1000", SPAMMER });
		FakePhoneProvider.mms.add(new Object[] { 8, "1001", FRIEND });
		receiver.handleIntent(context(), new Intent(AntispamIntentReceiver.ACTION_MMS_RECEIVED).setType(AntispamIntentReceiver.MMS_DATA_TYPE));

		// the filter thread checks both messages
		long end = System.currentTimeMillis() + 5000;
		while (lastIdx(LogConstants.logCategoryThreat) < before + 2 && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertEquals(1, FakePhoneProvider.mms.size());
		assertEquals(8, FakePhoneProvider.mms.get(0)[0]);
		LogApiAntispam log = new LogApiAntispam();
		LogConstants.readAntispam(before + 1, log);
		assertEquals(SPAMMER, log.strPhoneNumber);
		assertEquals(LogApiAntispam.MESSAGE_TYPE_MMS, log.iMessageType);
		assertEquals(LogApiAntispam.SPAM_YES, log.iSpam);
	}

	@Test
	public void incomingCallFromABlockedNumberIsEndedLoggedAndRemovedFromTheCallLog() throws Exception
	{
		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		FakePhoneProvider.calls.add(SPAMMER);
		ordered(null);
		receiver.handleIntent(context(), ringing(SPAMMER));

		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		LogApiCall log = lastCallLog();
		assertEquals(LogApiCall.BLOCKED_YES, log.iBlocked);
		assertEquals(LogApiCall.CALL_TYPE_INCOMING, log.iCallType);
		assertEquals(SPAMMER, log.strPhoneNumber);
		// the call log is cleaned a second later
		for (long end = System.currentTimeMillis() + 10000; !FakePhoneProvider.calls.isEmpty() && System.currentTimeMillis() < end; )
		{
			Thread.sleep(20);
		}
		assertTrue(FakePhoneProvider.calls.isEmpty());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void hiddenCallersAreBlockedOnlyWhenSet()
	{
		AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		int before = lastIdx(LogConstants.logCategoryAuditProc);
		ordered(null);
		receiver.handleIntent(context(), ringing(null));
		assertEquals(before, lastIdx(LogConstants.logCategoryAuditProc));

		settings().putBoolean("AntispamBlockCLIR", true);
		receiver.handleIntent(context(), ringing(""));
		assertEquals(before + 1, lastIdx(LogConstants.logCategoryAuditProc));
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
	}

	@Test
	public void outgoingCallToABlockedNumberIsStoppedAndLogged()
	{
		ordered(FRIEND);
		receiver.handleIntent(context(), new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, FRIEND));
		assertEquals(FRIEND, receiver.getResultData());

		ordered(SPAMMER);
		receiver.handleIntent(context(), new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, SPAMMER));
		assertNull(receiver.getResultData());
		LogApiCall log = lastCallLog();
		assertEquals(LogApiCall.CALL_TYPE_OUTGOING, log.iCallType);
		assertEquals(SPAMMER, log.strPhoneNumber);
	}
}
