/*
 * Lets objects register and unregister for session state changes forwarded by a host.
 */
package com.fentavio.app.mensagensparacelular.facebook;

import com.facebook.Session;

public interface StatusCallbackReceiver {
	public void addStatusCallback(Session.StatusCallback callback);
	public void removeStatusCallback(Session.StatusCallback callback);
}
