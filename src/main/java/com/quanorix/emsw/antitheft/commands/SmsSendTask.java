package com.quanorix.emsw.antitheft.commands;

import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * Sends the parts of one message to one number, each part as its own SMS with the sender's shared
 * sent intent. A null part is skipped.
 */
class SmsSendTask extends TimerTask {
  final SmsSender sender;
  final String phone;
  final ArrayList parts;

  SmsSendTask(SmsSender sender, String phone, ArrayList parts) {
    this.sender = sender;
    this.phone = phone;
    this.parts = parts;
  }

  /**
   * A copy of an earlier task, scheduled again by SmsSender.retry().
   */
  SmsSendTask(SmsSender sender, SmsSendTask task) {
    this(sender, task.phone, task.parts);
  }

  @Override
  public void run() {
    SmsManager smsManager = SmsManager.getDefault();
    for (Object part : parts) {
      if (part != null) {
        smsManager.sendTextMessage(phone, null, (String) part, sender.sentIntent, null);
      }
    }
  }
}
