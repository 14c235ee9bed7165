/*
 * Bound Android service whose onBind builds a new AccountAuthenticator for this service and
 * returns that authenticator's binder.
 */
package com.belrolix.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatationService extends Service {
	@Override
	public IBinder onBind(Intent intent) {

		AccountAuthenticator authenticator = new AccountAuthenticator(this);
		return authenticator.getIBinder();
	}
}
