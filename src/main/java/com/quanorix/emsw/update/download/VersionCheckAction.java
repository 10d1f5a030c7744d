/*
 * Writes the downloaded database stream to a private file and accepts it only if
 * Native.ScanCheckDbIntegrity returns 1. A rejected file stays on disk and is classified by the
 * last chunk read. Text containing both Authorization and Required sets error 507, and anything
 * else sets -4. close() closes the output and deletes the file.
 */
package com.quanorix.emsw.update.download;

import android.content.Context;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.update.action.ActionExecutionException;

import java.io.File;
import java.io.FileOutputStream;

public class VersionCheckAction extends UpdateAction {
    Context context;
    FileOutputStream output;
    /**
     * scanStatus and scanFlags are passed as the two-element array to the integrity check; nothing
     * in this class changes them from 0.
     */
    int scanStatus = 0;
    int scanFlags = 0;

    final String authHeader = "Authorization";
    final String authRequiredValue = "Required";

    public VersionCheckAction(Context context) {
        this.context = context;
    }

    private boolean checkIntegrity(File file) {
        int res = Native.ScanCheckDbIntegrity(file.getAbsolutePath(), new int[] {scanStatus, scanFlags}, 1165190516 );
        return res == 1;
    }

    @Override
    public Object execute(Object args) throws ActionExecutionException {
        VersionCheckParams params = (VersionCheckParams) args;
        return downloadDb(params);
    }

    @Override
    public void close() {
        try {
            output.close();
            // Removes the written file so no rejected or partial download remains.
            context.deleteFile("esetav_ad.up3");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public File downloadDb(VersionCheckParams params) throws ActionExecutionException {

        File result = null;

        // Null params or a null stream return null with errorCode unchanged.
        if (params != null && params.stream != null) {
            try {
                int read;
                int lastRead = 0;
                // Mode 0 is Context.MODE_PRIVATE, which truncates any earlier file of the same
                // name.
                output = context.openFileOutput("esetav_ad.up3", 0);
                byte[] buffer = new byte[1024];

                while ((read = params.stream.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    // Only the size of the last read is kept. buffer still holds those bytes at
                    // its start, so the check below sees just the final chunk.
                    lastRead = read;
                }
                output.close();
                params.stream.close();

                File downloadedFile = new File(context.getFilesDir(), "esetav_ad.up3");

                if (checkIntegrity(downloadedFile)) {
                    result = downloadedFile;
                } else {
                    // checking http authentication in the last chunk read
                    String bufferString = new String(buffer, 0, lastRead);
                    // Both words must be in that final chunk. An empty body, for example, leaves
                    // lastRead at 0 and gives -4.
                    if (bufferString.contains(authHeader) && bufferString.contains(authRequiredValue)) {
                        LogHelper.getInstance().logEvent(16, LogConstants.maskError, LogConstants.flagScan,
                                "ActionVersionCheck.execute() == Authentification has failed!");
                        errorCode = 507;
                    } else {
                        errorCode = -4;
                    }
                }
            } catch (Exception e) {
                // Both streams are closed best effort, and errorCode is not set, so the failure
                // carries the action's prior code.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    params.stream.close();
                } catch (Exception ignored) {
                }
                throw new ActionExecutionException(this);
            }
        }
        return result;
    }

}
