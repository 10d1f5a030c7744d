/*
 * Opens the HTTP download of an update file and returns its body wrapped in a BufferedInputStream.
 * The request is a GET that carries a preemptive Basic Authorization header and a custom
 * User-Agent. The agent string packs the loaded database version, app version, OS release,
 * SIM-derived country and a signing-key check into userAgentFormat. The raw and buffered streams
 * are also kept in fields, so close() can release them after the caller has read the body.
 * Transport errors, and any status other than 2xx or 401, end as error 508 through
 * ActionExecutionException.
 */
package com.quanorix.emsw.update.download;

import android.content.Context;
import android.os.Build;

import com.quanorix.emsw.antitheft.commands.SimTools;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.Tools;
import com.quanorix.emsw.update.action.ActionExecutionException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Formatter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class CreateStreamAction extends UpdateAction {

    private BufferedInputStream bufferedStream;
    private InputStream stream;
    private final String userAgentHeader = "User-Agent";
    private final String userAgentFormat = "EMS Update (Android; U; 32bit; VDB %d; BPC %s; OS: %s; APP ems; LOC %s; BEO %d;)";
    /**
     * Recreated on every buildUserAgent call. A Formatter appends to its own buffer, so reusing
     * one would join successive agent strings together.
     */
    private Formatter formatter;
    private final Context context;

    public CreateStreamAction(Context context) {
        super();
        this.context = context;
        formatter = new Formatter();
    }

    /**
     * Placeholders fill in order: dbVersion() as %d, then the software version, OS release and
     * country name as %s, then the signing-key result as %d. A value whose type does not match its
     * conversion makes format throw.
     */
    private String buildUserAgent() {
        formatter = new Formatter();
        return formatter.format(userAgentFormat, dbVersion(), Tools.getSoftwareVersion(context), osVersion(),
                SimTools.getCountryName(context, SimTools.getImsi(context, false), 1, 0), Tools.checkSigningKey(context))
                .toString();
    }

    private Object osVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Combines the two ints filled by Native.ScanIsDbOpened as first*10000+second, but only when
     * the call returns 1; for example {3, 512} gives 30512. Any other return leaves -1, which then
     * appears in the agent as VDB -1.
     */
    private int dbVersion() {
        int version = -1;
        int[] arr = new int[2];
        if (Native.ScanIsDbOpened(arr) == 1) {
            version = arr[0];
            version = version * 10000 + arr[1];
        }
        return version;
    }

    @Override
    public Object execute(Object args) throws ActionExecutionException {
        return openStream((StreamParams) args);
    }

    /**
     * Open HTTP stream
     */
    public BufferedInputStream openStream(StreamParams transferObject) throws ActionExecutionException {
        BufferedInputStream _bufferStream = null;

        // If the params object, or any of url, user or password, is null, nothing is requested.
        // errorCode is left untouched and null is returned instead of a stream.
        if (transferObject != null && transferObject.url != null && transferObject.user != null && transferObject.password != null) {
            try {
                LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan,
                        "ActionCreateStream.execute() += entering method");

                // System.setProperty is process-wide, so this empties http.agent for the whole
                // app, not just this request. The User-Agent header set below carries the agent
                // for this GET.
                System.setProperty("http.agent", "");
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(transferObject.url.toExternalForm());
                // BasicScheme.authenticate with proxy=false builds an Authorization header, so the
                // credentials go with the first request instead of waiting for a challenge.
                httpget.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(transferObject.user, transferObject.password), "UTF-8",
                        false));
                String userAgent = buildUserAgent();
                httpget.setHeader(userAgentHeader, userAgent);
                HttpResponse response = httpclient.execute(httpget);
                int statusCode = response.getStatusLine().getStatusCode();
                // A 401 page goes on: VersionCheckAction reads it as a failed login (507).
                if (statusCode != 401 && (statusCode < 200 || statusCode >= 300)) {
                    // For example, 404 or 500 throws here and becomes error 508 in the catch
                    // below, while 200 or 204 go on to read the entity.
                    throw new IOException("Unexpected HTTP status " + statusCode);
                }
                HttpEntity entity = response.getEntity();

                stream = entity.getContent();
                _bufferStream = new BufferedInputStream(stream);
                // Stored so close() can close both streams. The caller reads from the returned
                // stream, so close() must wait until reading is done.
                bufferedStream = _bufferStream;

                LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan,
                        "ActionCreateStream.execute() -= leaving method");

            } catch (Exception e) {
                LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan,
                        "ActionCreateStream.execute() == An IOException has been thrown");
                LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan,
                        "ActionCreateStream.execute() == IOException:message = " + e.getMessage());
                LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan,
                        "ActionCreateStream.execute() -= IOException:stackTrace = " + LogHelper.FormatStackTrace(e.getStackTrace()));
                LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan,
                        "ActionCreateStream.execute() -= leaving method");
                // Every failure in the try ends with code 508, whatever the exception type,
                // including the status check above.
                errorCode = 508;
                throw new ActionExecutionException(this);

            }
        }
        return _bufferStream;
    }

    @Override
    public void close() {
        try {
            // If openStream never produced a stream these fields are null; the resulting exception
            // is caught below and only printed.
            bufferedStream.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
