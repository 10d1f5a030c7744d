package com.quanorix.emsw.library.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

import java.lang.reflect.Method;

/**
 * Base for services that go foreground through reflection. It calls startForeground and
 * stopForeground where they exist and setForeground otherwise.
 */
public abstract class ForegroundCompatService extends Service {

	private NotificationManager _nm;
	private Method _setForeground;
	private Method _startForeground;
	private Method _stopForeground;
	/**
	 * These arrays are allocated once and refilled on every call.
	 */
	private Object[] _setForegroundArgs = new Object[1];
	private Object[] _startForegroundArgs = new Object[2];
	private Object[] _stopForegroundArgs = new Object[1];

	private static final Class[] mSetForegroundSignature = new Class[] { boolean.class };
	private static final Class[] mStartForegroundSignature = new Class[] {
			int.class, Notification.class };
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };

	/**
	 * Any failure of the reflective call is dropped, including a null method when no foreground
	 * API was found.
	 */
	void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate() {
		_nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		try {
			// Lookup runs on the runtime subclass; getMethod also finds the public methods it
			// inherits from Service.
			_startForeground = getClass().getMethod("startForeground",
					mStartForegroundSignature);
			_stopForeground = getClass().getMethod("stopForeground",
					mStopForegroundSignature);

		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			_startForeground = _stopForeground = null;

			try {
				_setForeground = getClass().getMethod("setForeground",
						mSetForegroundSignature);
			} catch (NoSuchMethodException ee) {
				// Should not happen.
			}
		}
	}

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	public void startForegroundCompat(int id, Notification notification) {
		if (_startForeground != null) {
			this._startForegroundArgs[0] = Integer.valueOf(id);
			this._startForegroundArgs[1] = notification;
			invokeMethod(this._startForeground, this._startForegroundArgs);
		} else {
			// Fall back on the old API.
			_setForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(_setForeground, _setForegroundArgs);
		}
	}

	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	public void stopForegroundCompat(int id) {
		if (_stopForeground != null) {
			// TRUE also removes the notification shown by startForeground, so no separate cancel
			// is needed here.
			_stopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(_stopForeground, _stopForegroundArgs);
		} else {
			// Fall back on the old API. Note to cancel BEFORE changing the
			// foreground state, since we could be killed at that point.
			_nm.cancel(id);
			_setForegroundArgs[0] = Boolean.FALSE;
			invokeMethod(_setForeground, _setForegroundArgs);
		}
	}
}
