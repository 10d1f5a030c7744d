/*
 * A plain holder for the URL and Basic-auth credentials used by CreateStreamAction.openStream,
 * which requests nothing unless all three are non-null.
 */
package com.quanorix.emsw.update.download;

import java.net.URL;

/*this represents the required parameters for stream creation*/
public class StreamParams {
    public URL url;
    public String user;
    public String password;

    public static StreamParams create(URL url, String user, String password) {
        StreamParams params = new StreamParams();
        params.url = url;
        params.user = user;
        params.password = password;
        return params;
    }
}
