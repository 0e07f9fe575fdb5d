package com.evnevo.AndroidApp.MtelPassport;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of the Mtel Passport login and logout; the passport plug-in fires them,
 * possibly on a worker thread
 */
public final class MPassportSessionEvents {
	private static final CopyOnWriteArrayList<AuthListener> authListeners = new CopyOnWriteArrayList<AuthListener>();
	private static final CopyOnWriteArrayList<LogoutListener> logoutListeners = new CopyOnWriteArrayList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	public static void onLoginSuccess(_InterfaceMPassportRT passport) {
		for (AuthListener listener : authListeners) listener.onAuthSucceed(passport);
	}

	public static void onLoginError(_InterfaceMPassportRT passport, Exception ex) {
		for (AuthListener listener : authListeners) listener.onAuthFail(passport, ex);
	}

	public static void onLogoutBegin(_InterfaceMPassportRT passport) {
		for (LogoutListener listener : logoutListeners) listener.onLogoutBegin(passport);
	}

	public static void onLogoutFinish(_InterfaceMPassportRT passport) {
		for (LogoutListener listener : logoutListeners) listener.onLogoutFinish(passport);
	}

	public interface AuthListener {
		public void onAuthSucceed(_InterfaceMPassportRT passport);

		public void onAuthFail(_InterfaceMPassportRT passport, Exception ex);
	}

	public interface LogoutListener {
		public void onLogoutBegin(_InterfaceMPassportRT passport);

		public void onLogoutFinish(_InterfaceMPassportRT passport);
	}
}
