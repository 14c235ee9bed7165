/*
 * Answers Android's account framework for the app's account type. A request to add an account gets
 * back no account, only an intent to LoginActivity for the caller to start. Every other
 * authenticator operation throws UnsupportedOperationException back to its caller.
 */
package com.belrolix.services;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrolix.logdisreservas.LoginActivity;

/**
 * Autenticador de la cuenta de Android de la aplicacion. Agregar una cuenta abre el inicio de
 * sesion, que crea la cuenta; las demas operaciones no se ofrecen.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

	/**
	 * Kept so addAccount can build an explicit intent to the login screen in this app's package.
	 */
	private Context context;

	public AccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Intent intent = new Intent(context, LoginActivity.class);
		// The response object travels with the intent so the started screen can report its result
		// back to the AccountManager caller. A bundle holding KEY_INTENT instead of account data
		// tells AccountManager that user interaction is needed.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Thrown rather than returning null, so a caller of this or any method below gets an
		// exception instead of a result.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		throw new UnsupportedOperationException();
	}
}
