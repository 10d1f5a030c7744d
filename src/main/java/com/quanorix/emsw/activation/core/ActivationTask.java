/*
 * Runnable that ActivationRunner starts on its worker thread. It performs the same activation
 * steps as activateSync but reports the outcome through the runner's handler instead of returning
 * it. It reads the runner's context and debugLog flag, builds the request XML from the
 * LicenseRequest, exchanges it with the server, and saves the parsed state on success.
 */
package com.quanorix.emsw.activation.core;

import android.util.Log;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;

class ActivationTask implements Runnable {

    final ActivationRunner runner;
    final LicenseRequest listener;
    /**
     * The task keeps its own copy of the type, so a later startActivation call on the same runner
     * does not change this run.
     */
    final int activationType;

    ActivationTask(ActivationRunner runner, LicenseRequest listener, int activationType) {
      this.runner = runner;
      this.listener = listener;
      this.activationType = activationType;
    }

    @Override
    public void run() {
      LogHelper.getInstance().logEvent(
          32,
          LogConstants.categoryGeneral,
          LogConstants.flagDefault,
          "ActivationRunner.activate().Thread.run() += entering method...");
      // Codes match activateSync: 500 to 505 for local failures, or the server's own nonzero code.
      try {
        if (!Tools.isNetworkAvailable(runner.context)) {
          throw new ActivationException(500);
        }
        if (listener != null) {
          String data = new RegistrationRequestBuilder(activationType, listener).buildXml();
          if (runner.debugLog) {
            Log.i("Ems", "Activation xml " + data);
          }
          if (data == null) {
            throw new ActivationException(502);
          }
          ActivationClient myClient = new ActivationClient(data);
          if (!myClient.isServerReachable()) {
            throw new ActivationException(503);
          }
          byte[] response = myClient.exchangeData();
          if (response == null) {
            throw new ActivationException(504);
          } else {
            ActivationState result = myClient.parseState(response);
            if (result == null) {
              throw new ActivationException(505);
            }
            result.init(Tools.getHwKey(runner.context, false));
            result.debugDump();
            int opCode = result.getErrorCode();
            if (opCode != 0) {
              throw new ActivationException(opCode);
            }
            LogHelper.getInstance().logEvent(
                32,
                LogConstants.levelDefault,
                LogConstants.flagDefault,
                "ActivationRunner.activate().Thread.run() == "
                    + "myStateResult.getErrorCode() = NO_ERROR");
            result.saveToFile(runner.context);

            // 0 is sent only after the state file is saved. Only ActivationException is caught, so
            // any other exception ends the thread with no message.
            runner.notifyHandler(0);
          }
        } else {
          throw new ActivationException(501);
        }
      } catch (ActivationException error) {
        error.logError();
        runner.notifyHandler(error.getErrorCode());
      }
    }
  }
