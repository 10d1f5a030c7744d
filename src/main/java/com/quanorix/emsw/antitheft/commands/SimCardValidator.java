package com.quanorix.emsw.antitheft.commands;

import android.content.Context;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

import java.util.List;

/**
 * Checks the current IMSI against the stored own SIM cards. It returns 0 on a match, 1 on no match
 * and 2 for the all-zero placeholder or any error.
 */
public final class SimCardValidator implements StateProvider {

  private final Context context;

  /**
   * A list of SIM identifiers initialized in the constructor.
   */
  List simCards;

  /**
   * This stays null until computeState sees a SIM change. getImsi() reports null as the all-zero
   * placeholder.
   */
  String imsi = null;

  public SimCardValidator(String imsi, Context context, RecipientStore storage) {
    this.simCards = SimCardStore.getInstance(context).getItems();
    this.context = context;
  }

  @Override
  public int computeState(int currentState, boolean forceEvent, boolean simChanged) {
    try {
      // t holds the IMSI from before this call and is read before the refresh below.
      String t = getImsi();
      //set valid simid if simid change has occured
      if (simChanged) {
        imsi = SimTools.getImsi(context, false);
        LogHelper.getInstance().logEvent(4, LogConstants.categoryGeneral, LogConstants.flagPassword, "SimCardValidator.validate()+=Change ");
      }
      // If imsi is still null here, contains() throws and the catch block returns state 2.
      if (imsi.contains("000000000000000")) currentState = 2; // null simid is not allowed
      else if (!imsi.contains(t) || forceEvent) {// the SIM differs from the previous one, or a check is forced
        currentState = matchSimCards();
        if (LogFile.debugLogging) Log.d("Ems","method:validate() + mySimCards.size()=:" + String.valueOf(simCards.size()));
      }
    } catch (Exception ex) {
      LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SimCardValidator.validate().catch+=" + ex.getMessage());
      LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag, LogConstants.flagPassword, "SimCardValidator.validate().printStackTrace+=" + LogHelper.FormatStackTrace(ex.getStackTrace()));
      // errors are treated as an invalid SIM
      currentState = 2;
    }
    return currentState;
  }

  public String getImsi() {
    return (imsi == null) ? ("000000000000000") : (imsi);
  }

  /**
   * Matching tests substring containment, so the IMSI only has to contain a stored ID. An empty
   * list always yields 1.
   */
  public int matchSimCards() {
    int currentState = 1;
    LogHelper.getInstance().logEvent(4, LogConstants.categoryGeneral, LogConstants.flagPassword, "SimCardValidator.validate()+=Count mySimCards:" + simCards.size());
    for (int k = 0; k < simCards.size(); k++) {
      if (imsi.contains(((IdentityBase) simCards.get(k)).getDeviceId())) {
        currentState = 0; // the SIM is identified as among the ones defined as mine -> everything is fine
        break;
      } else {
        if (LogFile.debugLogging) Log.d("Ems","method:validate() + actualSim:" + imsi + " does not matched :" + ((IdentityBase) simCards.get(k)).getDeviceId());
      }
    }
    return currentState;
  }

}
