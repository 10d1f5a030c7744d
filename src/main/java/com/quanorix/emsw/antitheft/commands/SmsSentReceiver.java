package com.quanorix.emsw.antitheft.commands;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "SMS_SENT" result of SmsSender's sends. A sent message drops one kept task; any
 * failure makes the sender retry the kept ones.
 */
class SmsSentReceiver extends BroadcastReceiver {
  final SmsSender sender;

  SmsSentReceiver(SmsSender sender) {
    this.sender = sender;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Activity.RESULT_OK == getResultCode()) {
      if (!sender.sentMessages.isEmpty()) {
        sender.sentMessages.remove(0);
      }
    } else {
      sender.retry();
    }
  }
}
