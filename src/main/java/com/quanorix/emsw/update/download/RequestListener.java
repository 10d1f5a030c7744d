/*
 * A callback that receives a URL together with a user name and password.
 */
package com.quanorix.emsw.update.download;

public interface RequestListener {
	public void onRequest(String url, String user, String password);
}
