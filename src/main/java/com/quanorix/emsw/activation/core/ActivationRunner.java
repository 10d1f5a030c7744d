/*
 * Runs the network activation exchange either on a named worker thread or on the caller's thread.
 * The asynchronous path hands an ActivationTask this runner, and the task reads its context and
 * debugLog and reports through notifyHandler. activateSync repeats the same steps and returns the
 * code instead. Both paths yield 0 after saving the parsed activation state, or an error code from
 * whichever step failed.
 */
package com.quanorix.emsw.activation.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;

public class ActivationRunner {

    private Handler handler;
    Context context;
    boolean debugLog = false;
    private int activationType = 0;

    /**
     * Only the public constructor chains here. The handler is cleared before that caller assigns
     * the real one.
     */
    private ActivationRunner() {
        LogHelper.getInstance().logEvent(32,
                LogConstants.categoryGeneral, LogConstants.flagDefault,
                "ActivationRunner.ActivationRunner() += entering constructor...");
        // Intrinsically set the handler to null
        this.handler = null;
        LogHelper.getInstance().logEvent(32,
                LogConstants.categoryGeneral, LogConstants.flagDefault,
                "ActivationRunner.ActivationRunner() -= leaving constructor...");
    }

    public ActivationRunner(Handler handler, Context context) {
        this();
        this.handler = handler;
        this.context = context;
    }

    /**
     * Message.obtain stores status in the message's what field. With no handler set, the result is
     * dropped without notice.
     */
    void notifyHandler(int status) {
        if (handler != null) {
            Message msg = Message.obtain(null, status);
            handler.sendMessage(msg);
        }
    }

    /**
     * Start activation process in separated thread
     */

    public void startActivation(int activationType, LicenseRequest listener) {
        // Returns at once. The result arrives later through notifyHandler, so a handler set only
        // after the exchange ends never sees it.
        this.activationType = activationType;

        new Thread(new ActivationTask(this, listener, activationType), "ActivationThread").start();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Perform activation in the same thread, i.e. block until done
     *
     * @param activationType type of activation
     * @param listener       request data
     * @return error code, 0 on success
     */
    public int activateSync(int activationType, LicenseRequest listener) {
        this.activationType = activationType;
        int returnCode;
        LogHelper.getInstance().logEvent(32,
                LogConstants.categoryGeneral, LogConstants.flagDefault,
                "ActivationRunner.activate().Thread.run() += entering method...");
        // Each failed step throws its own code: 500 no network, 501 null listener, 502 no XML, 503
        // server unreachable, 504 no response, 505 unparsable state. A nonzero code from the
        // server itself is rethrown unchanged.
        try {
            if (!Tools.isNetworkAvailable(context)) {
                throw new ActivationException(500);
            }
            if (listener != null) {
                String data = new RegistrationRequestBuilder(activationType, listener).buildXml();
                // The XML is logged before the null check, so debug output may show null.
                if (debugLog) {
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
                    // The parsed state is initialized with the hardware key before its error code
                    // is read or it is saved.
                    result.init(Tools.getHwKey(context, false));
                    result.debugDump();
                    int opCode = result.getErrorCode();
                    if (opCode != 0) {
                        throw new ActivationException(opCode);
                    }
                    LogHelper.getInstance().logEvent(32, LogConstants.levelDefault,
                            LogConstants.flagDefault,
                            "ActivationRunner.activate().Thread.run() == " +
                                    "myStateResult.getErrorCode() = NO_ERROR");
                    // Only a zero server code gets here, so only successful activations are
                    // persisted.
                    result.saveToFile(context);
                    returnCode = 0;
                }
            } else {
                throw new ActivationException(501);
            }
        } catch (ActivationException error) {
            error.logError();
            returnCode = error.getErrorCode();
        }
        return returnCode;
    }

}
