/*
 * Runs one update pass using the owner Updater's objects. It checks connectivity and metafile
 * reachability, fetches the metafile, opens the download stream, writes and verifies the file,
 * then replaces the database. Each action that completes is pushed onto owner.revertStack. An
 * ActionExecutionException sends the failing action's error code and then calls owner.revert().
 * owner.done is rechecked between steps so a pass can stop early, and the finally block sends -999
 * last, including after the early returns.
 */
package com.quanorix.emsw.update.download;

import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.update.action.ActionExecutionException;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;

class UpdateTask implements Runnable {
    final Updater owner;
    private String user;
    private String password;

    public UpdateTask(Updater owner, String tag, String user, String password) {
        this.owner = owner;
        this.user = user;
        this.password = password;
    }

    @Override
    public void run() {
        File _downloadedDB = null;
        URL result = null;

        // A task that starts after the owner is done sends nothing at all, not even -999.
        if (!owner.done) {

            try {

                // first perform the update check
                if (owner.debugLog) {
                    Log.d("EmsUpdate", "!Tools.isNetworkAvailable(myContext)");
                }

                if (!Tools.isNetworkAvailable(owner.context)) {
                    LogHelper.getInstance().logEvent(256, LogConstants.maskError, LogConstants.flagScan,
                            "Updater.revertable() == No internet connection available, thus ending the update process");
                    // no internet connection, status connect is set
                    owner.sendStatus(500);
                    // Returning inside the try still runs finally, so the listener gets 500 and
                    // then -999; the same holds for 508 below.
                    return;
                }

                if (owner.debugLog) {
                    Log.d("EmsUpdate", "!Tools.isServerAccessible(GlobalConstants.VIRUS_DB_METAFILE)");
                }
                if (!Tools.isUrlStringReachable("http://update.example/mobile/ad/update.ver")) {
                    LogHelper.getInstance().logEvent(256, LogConstants.maskError, LogConstants.flagScan,
                            "Updater.revertable() == The virus database metafile is not accessible, maybe due to a proxy ?");
                    // no access to the server
                    owner.sendStatus(508);
                    return;
                }

                if (owner.debugLog) {
                    Log.d("EmsUpdate", "URL result = myGetMetaFile.execute(null);");
                }
                // A null URL means there is no update to fetch. metaFetcher's errorCode is then 0
                // for an up-to-date database, or 506 for an unparseable metafile.
                result = (URL) owner.metaFetcher.execute(null);
                if (result != null) {
                    if (owner.done) {
                        return;
                    }
                    if (owner.debugLog) {
                        Log.d("EmsUpdate", " if( result != null)");
                    }

                    BufferedInputStream _bufferStream = (BufferedInputStream) owner.downloader
                            .execute(StreamParams.create(result, user, password));
                    // An action is pushed only after execute returns, so one that throws is not on
                    // the stack when revert runs.
                    owner.revertStack.add(owner.downloader);

                    if (owner.done) {
                        return;
                    }
                    if (owner.debugLog) {
                        Log.d("EmsUpdate",
                                "File _downloadedDB = myVersionCheckAction.execute(ActionVersionCheckParams.create(_bufferStream, mySettings));");
                    }

                    // A null stream from openStream makes downloadDb return null without setting a
                    // code, which leads to the else branch below.
                    _downloadedDB = (File) owner.fileWriter.execute(VersionCheckParams.create(_bufferStream, owner.settings));
                    owner.revertStack.add(owner.fileWriter);

                    if (owner.debugLog) {
                        Log.d("EmsUpdate", "if(_downloadedDB != null)");
                    }
                    if (_downloadedDB != null) {
                        owner.backup.close();
                        if (owner.done) {
                            return;
                        }
                        if (owner.debugLog) {
                            Log.d("EmsUpdate", "myReplaceDBAction.execute(_downloadedDB);");
                        }

                        owner.replacer.execute(_downloadedDB);
                        owner.revertStack.add(owner.replacer);
                        owner.sendStatus(1); // database replaced
                    } else {
                        // The codes come from VersionCheckAction: 507 when the response looked
                        // like a failed login, -4 when the integrity check failed.
                        owner.sendStatus(owner.fileWriter.getErrorCode());
                    }
                } else {
                    if (owner.debugLog) {
                        Log.d("EmsUpdate", " if( result != null) else");
                    }
                    if (owner.metaFetcher.getErrorCode() == 0) {
                        owner.backup.close();
                    }
                    owner.sendStatus(owner.metaFetcher.getErrorCode());
                }

            } catch (ActionExecutionException ex) {
                if (owner.debugLog) {
                    Log.d("EmsUpdate", "ActionExecutionException ex");
                }
                // The exception carries the action that threw, so that action's own code is sent,
                // for example 508 from the downloader or 506 from the metafile step.
                int errorCode = ex.getAction().getErrorCode();

                owner.sendStatus(errorCode);

                if (LogFile.debugLogging) {
                    Log.e("EmsUpdate", String.valueOf(ex.getMessage()));
                    Log.d("EmsUpdate", "Performing revert of all actions");
                }

                // revert() runs only after the error status has been sent.
                owner.revert();// performs revert of actions
            } finally {
                owner.sendStatus(-999); // for listener
            }
        }
    }

}
