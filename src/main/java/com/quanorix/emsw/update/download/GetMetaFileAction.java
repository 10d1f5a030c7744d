/*
 * Downloads the update metafile from a fixed URL and decides whether a newer database is
 * available. Up to 1024 bytes are read and handed to MetaFile.parse. The parsed version is then
 * compared with the one reported by Native.ScanIsDbOpened. A newer version yields the update URL.
 * Otherwise null is returned with errorCode 0 (nothing to do) or 506 (metafile unparseable), and
 * any exception becomes 506 plus ActionExecutionException.
 */
package com.quanorix.emsw.update.download;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.update.action.ActionExecutionException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetMetaFileAction extends UpdateAction {

    @Override
    public Object execute(Object args) throws ActionExecutionException {
        GetMetaFileParams params = (GetMetaFileParams) args;

        URL result = fetchUpdateUrl(params);

        return result;
    }

    public URL fetchUpdateUrl(GetMetaFileParams params) throws ActionExecutionException {
        URL fileUrl = null;
        URL metaFileUrl = metaFileUrl();

        // This is null only if the constant URL fails to parse in metaFileUrl().
        if (metaFileUrl == null) {
            errorCode = 506;
            throw new ActionExecutionException(this);
        }

        try {
            // This is a process-wide default. The connection below sets its own 60-second connect
            // and read timeouts for this request.
            System.setProperty("sun.net.client.defaultReadTimeout", "6000");
            URLConnection metaFileConnection = metaFileUrl.openConnection();
            metaFileConnection.setConnectTimeout(60000);
            metaFileConnection.setReadTimeout(60000);
            InputStream stream = metaFileConnection.getInputStream();
            BufferedInputStream _bufferedstream = new BufferedInputStream(stream);

            MetaFile metaFile = parseMetaFile(_bufferedstream);
            if (metaFile != null) {
                int[] version = new int[2];
                int dbReady = Native.ScanIsDbOpened(version);
                // An update is offered only when the database is open (return 1) and its second
                // version int is lower than the metafile version. For example, 4 against 5 returns
                // the URL, while 5 against 5 returns null with code 0. A database that is not open
                // also lands in the else branch.
                if (dbReady == 1 && version[1] < metaFile.getVersion()) {
                    _bufferedstream.close();
                    // getUpdateUrl can itself be null when the metafile had no usable file line;
                    // errorCode is then left as it was.
                    fileUrl = metaFile.getUpdateUrl();
                } else {
                    stream.close();
                    _bufferedstream.close();
                    errorCode = 0;
                }
            } else {
                stream.close();
                _bufferedstream.close();
                errorCode = 506;
            }

        } catch (Exception e) {
            // A NumberFormatException from MetaFile's integer fields also ends here, because
            // parseMetaFile only catches IOException.
            errorCode = 506;
            LogHelper.getInstance().logEvent(256, LogConstants.maskError, LogConstants.flagScan,
                    "ActionGetMetaFile.execute() += An Exception has been thrown");
            LogHelper.getInstance().logEvent(256, LogConstants.maskError, LogConstants.flagScan,
                    "ActionGetMetaFile.execute() == Exception message:" + e.getMessage());
            throw new ActionExecutionException(this);
        }

        return fileUrl;
    }

    @Override
    public void close() {

    }

    /**
     * Reads until 1024 bytes are gathered or EOF is hit; anything past 1024 bytes is ignored. A
     * short file of, say, 300 bytes is copied into a 300-byte array so parse sees no trailing
     * zeros. Returns null on IOException.
     */
    private MetaFile parseMetaFile(BufferedInputStream bufferedstream) {
        MetaFile result = null;
        byte[] bytes = new byte[1024];

        if (bufferedstream != null) {
            try {
                int read = 0;
                int n;
                while (read < bytes.length
                        && (n = bufferedstream.read(bytes, read, bytes.length - read)) != -1) {
                    read += n;
                }
                byte[] shortened;
                if (read != 1024) {
                    shortened = new byte[read];
                    System.arraycopy(bytes, 0, shortened, 0, read);
                } else {
                    shortened = bytes;
                }

                bufferedstream.close();
                // The fixed metafile URL is passed as the base for resolving relative file names.
                result = MetaFile.parse(shortened, "http://update.example/mobile/ad/update.ver");
            } catch (IOException e) {
                LogHelper.getInstance().logEvent(256, LogConstants.maskError, LogConstants.flagScan,
                        "ActionGetMetaFile.readMetaFile() += An Exception has been thrown");
                LogHelper.getInstance().logEvent(256, LogConstants.maskError, LogConstants.flagScan,
                        "ActionGetMetaFile.readMetaFile()() == Exception message:" + e.getMessage());

                if (LogFile.debugLogging) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    private URL metaFileUrl() {
        URL url = null;

        try {
            url = new URL("http://update.example/mobile/ad/update.ver");
        } catch (MalformedURLException e) {
        }

        return url;
    }

}
