/*
 * Minimal SessionInvoke callback that prints a session's expire data to standard output when the
 * session expires.
 */
package com.syvelio.at.utils.session;

public class SessionInvokeTest implements SessionManager.SessionInvoke {
	@Override
	public void callOnExpirationTime(String sessionId, String expirationData) {
		System.out.println("Expired : " + expirationData);
	}
}
