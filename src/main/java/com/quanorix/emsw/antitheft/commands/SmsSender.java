/*
 * Shared sender that builds identity report texts and sends SMS messages through SmsSendTask. Each
 * task runs at once on the caller's thread and is then kept in sentMessages. retry() reschedules
 * every kept task on a Timer for a limited number of rounds and drops the queue when the rounds
 * run out. The constructor registers a receiver for the "SMS_SENT" broadcast on the given context;
 * unregister() removes it, and it must be called on the same instance.
 */
package com.quanorix.emsw.antitheft.commands;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SmsSender {
  // Helper members.
  public final static Object lock = new Object();
  /**
   * Read and set only inside the synchronized getInstance.
   */
  private static volatile SmsSender instance = null;
  // SMS sending members.
  BroadcastReceiver sentReceiver = new SmsSentReceiver(this);
  /**
   * Broadcast PendingIntent for the "SMS_SENT" action, built with request code 0 and flags 0.
   */
  final PendingIntent sentIntent;
  final Context context;
  /**
   * Tasks already sent, kept so retry() can re-create them; cleared only when the retry rounds are
   * used up.
   */
  volatile List sentMessages;
  // SMS queue timer.
  Timer timer;
  /**
   * Remaining retry rounds: starts at 6, goes down by one per retry() call and is reset to 6 when
   * it reaches 0.
   */
  byte retryCount;

  public SmsSender(final Context context) {
    this.context = context;
    // Initialize sendIntent to observer SMS sent event.
    sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);
    // Initialize member for SMS
    sentMessages = new ArrayList<SmsSendTask>();
    // Retry timer and remaining retry rounds.
    timer = new Timer();
    retryCount = (byte) 6;
    // Register the SMS receiver (send event observer).
    if (LogFile.debugLogging) Log.d("Ems","Constructor:SMSender  + Registering BroadcastReceiver");
    // The receiver stays registered on this context until unregister() is called.
    this.context.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
  }

  /**
   * The first call creates the instance and keeps its context; the context passed to later calls
   * is ignored.
   */
  public static synchronized SmsSender getInstance(Context context) {
    if (instance == null) {
      instance = new SmsSender(context);
    }
    return instance;
  }

  /**
   * Body lines, in order: IMEI label with Tools.getHwKey, IMSI label with SimTools.getImsi, an
   * optional password line, then an empty line. header stays null, so send() sends the body as a
   * single part.
   */
  public static SmsMessage2 buildMessage(Context context, String pwd, String num) {
    SmsMessage2 message = new SmsMessage2();
    // Header data
    StringBuilder msg;

    msg = new StringBuilder();
    msg.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMEI));

    msg.append(" " + Tools.getHwKey(context, false));

    msg.append('\n');
    msg.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMSI));
    msg.append(" " + SimTools.getImsi(context, false));
    msg.append('\n');
    // The password line is added only for two or more characters: "ab" is included, "a" is not.
    if (pwd != null && pwd.length() > 1) {
      msg.append(context.getResources().getString(R.string.Antitheft_SMS_Message_Confirmed));
      msg.append(" " + pwd);
      msg.append('\n');
    }
    msg.append('\n');
    message.body = msg.toString();
    message.header = null;
    return message;
  }

  /**
   * Same layout as buildMessage, but the values come straight from TelephonyManager; returns null
   * when the telephony service is unavailable. A null id from getDeviceId or getSubscriberId is
   * appended as the text "null".
   */
  public static String buildReportText(Context context, String pwd) {
    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephony == null) return null;
    StringBuilder report = new StringBuilder();
    report.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMEI));
    report.append(" " + telephony.getDeviceId());
    report.append('\n');
    report.append(context.getResources().getString(R.string.Antitheft_SMS_Message_IMSI));
    report.append(" " + telephony.getSubscriberId());
    report.append('\n');
    if (pwd != null && pwd.length() > 1) {
      report.append(context.getResources().getString(R.string.Antitheft_SMS_Message_Confirmed));
      report.append(" " + pwd);
      report.append('\n');
    }
    report.append('\n');
    return report.toString();
  }

  public void unregister() {
    this.context.unregisterReceiver(sentReceiver);
  }

  /**
   * A null message is ignored without error; the phone check runs only for a non-null message and
   * throws before anything is queued.
   */
  public void send(String phone, SmsMessage2 message) {
    if (LogFile.debugLogging) Log.d("Ems","method:SMSender.send()  + Starting");
    if (message != null) {
      // Do NOT send anything for null phone number.
      if (phone == null || phone.length() < 1) {
        throw new IllegalArgumentException("The phone number cannot be empty.");
      }
      // Be sure the array contains atleast the header.
      ArrayList parts = new ArrayList();
      if (message.header == null) {
        parts.add(message.body);
      } else {
        parts.add(message.header);
        parts.add(message.body);
      }
      try {
        if (LogFile.debugLogging) Log.d("Ems","method:SMSender.send()  + Sending actual separated/formated messages");
        SmsSendTask task = new SmsSendTask(this, phone, parts);
        // run() executes synchronously; if it throws, the task is never added to sentMessages, so
        // it is never retried.
        task.run();
        sentMessages.add(task);
      } catch (Exception ex) {
        LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SMSSender.send().catch+=" + ex.getMessage());
        LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SMSSender.send().printStackTrace+=" + LogHelper.FormatStackTrace(ex.getStackTrace()));
        if (LogFile.debugLogging) Log.d("Ems","----------------ERROR UNABLE TO SEND SMS----------------------");
      }
    }
  }

  /**
   * Unlike the SmsMessage2 overload, the phone check always runs, and a null message is still
   * placed in the parts list.
   */
  public void send(String phone, String message) {
    if (LogFile.debugLogging) Log.d("Ems","method:SMSender.send()  + Starting");
    // Do NOT send anything for null phone number.
    if (phone == null || phone.length() < 1) {
      throw new IllegalArgumentException("The phone number cannot be empty.");
    }
    ArrayList parts = new ArrayList();
    parts.add(message);

    try {
      if (LogFile.debugLogging) Log.d("Ems","method:SMSender.send()  + Sending actual separated/formated messages");
      SmsSendTask task = new SmsSendTask(this, phone, parts);
      task.run();
      sentMessages.add(task);
    } catch (Exception ex) {
      LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SMSSender.send().catch+=" + ex.getMessage());
      LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SMSSender.send().printStackTrace+=" + LogHelper.FormatStackTrace(ex.getStackTrace()));
      if (LogFile.debugLogging) Log.d("Ems","----------------ERROR UNABLE TO SEND SMS----------------------");
    }

  }

  // Reschedules all pending tasks; once the retry rounds are used up, the queue is dropped.
  protected void retry() {
    // A cancelled Timer cannot schedule new tasks, so it is replaced before the counter is reset
    // and the queue is cleared.
    if (retryCount <= 0) {
      timer.cancel();
      timer = new Timer();
      retryCount = (byte) 6;
      sentMessages.clear();
    } else {
      for (int num = 0; num < sentMessages.size(); num++) {
        // Each queued task is copied into a new SmsSendTask and delayed 10000 ms plus 10 ms times
        // its index, e.g. index 2 runs after 10020 ms. The queue is not emptied here, so the same
        // tasks are scheduled again in every round.
        timer.schedule(new SmsSendTask(this, (SmsSendTask) sentMessages.get(num)), 10000 + (num * 10));
      }
      // Starting from 6, six calls reschedule and the seventh call drops the queue.
      retryCount--;
    }
  }
}
