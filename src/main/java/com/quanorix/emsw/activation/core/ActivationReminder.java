/*
 * Decides whether a license-expiry reminder is due and, when built with an activity, offers a
 * dialog for choosing the reminder period. Both constructors read the saved period name from
 * settings key REMINDER_PERIOD, falling back to Ignore. shouldRemind reads that key again on every
 * call and compares the current time in seconds with REMINDER_START_TIME.
 */
package com.quanorix.emsw.activation.core;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.Finishable;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.gui.SelectorDialog;

public class ActivationReminder {

  final Context context;
  ReminderPeriod reminderPeriod;
  final PreferenceStore settings;
  private final SelectorDialog dialog;

  /**
   * Settings and the context field come from the application, while the dialog is built on the
   * passed context. Each remindme_options entry becomes one row in resource order. Enum.valueOf
   * throws IllegalArgumentException if the stored name is not a ReminderPeriod constant.
   */
  public ActivationReminder(EmsApplication app, Context context,
      Finishable activity) {
    this.context = app;
    settings = app.getSettings();

    reminderPeriod = ReminderPeriod.valueOf(ReminderPeriod.class,
        settings.getStringOr("REMINDER_PERIOD",
            ReminderPeriod.Ignore.name()));

    ArrayAdapter<CharSequence> choices = ArrayAdapter.createFromResource(app,
        R.array.remindme_options, android.R.layout.simple_spinner_dropdown_item);

    dialog = new SelectorDialog(context);
    dialog.setTitle(
        context.getString(R.string.ActivationExpire_RemindLater));
    dialog.setSingleChoiceListener(new ReminderClickListener(this, choices, activity));
    for (int i = 0; i < choices.getCount(); i++) {
      dialog.add((String) choices.getItem(i));
    }
  }
  /**
   * Builds no dialog, so showDialog does nothing for instances made here.
   */
  public ActivationReminder(EmsApplication app) {
    this.context = app;
    dialog = null;
    settings = app.getSettings();
    reminderPeriod = ReminderPeriod.valueOf(ReminderPeriod.class,
        settings.getStringOr("REMINDER_PERIOD",
            ReminderPeriod.Ignore.name()));
  }

  /**
   * REMINDER_START_TIME holds epoch seconds as a string, and -1 (also the default when unset)
   * counts as elapsed. Example: a start of 1000 with the 12-hour period of 43200 seconds returns
   * true once the clock reaches 44200.
   */
  private boolean isPeriodElapsed(int period) {
    long reminderStartTime = Long.parseLong(settings.getStringOr(
        "REMINDER_START_TIME", "-1"));
    long ignoreTime = Long.parseLong("-1");
    return reminderStartTime == ignoreTime || System.currentTimeMillis() / 1000 >= (reminderStartTime + period);
  }

  public void showDialog() {
    if (dialog != null) {
      dialog.show();
    }
  }
  /**
   * A null settings store and Ignore both give true, and Never gives false. The two timed periods
   * defer to isPeriodElapsed, and any constant not listed in the switch leaves true.
   */
  public boolean shouldRemind() {
    boolean ret = true;
    if (settings != null) {
      ReminderPeriod period = Enum.valueOf(ReminderPeriod.class,
          settings.getStringOr("REMINDER_PERIOD",
          ReminderPeriod.Ignore.name()));
      switch (period) {
        case Ignore:
          ret = true;
          break;
        case Never:
          ret = false;
          break;
        case Period12hours:
          ret = isPeriodElapsed(60 * 60 * 12);
          break;
        case Period1day:
          ret = isPeriodElapsed(60 * 60 * 24);
          break;
      }
    }
    return ret;
  }
}
