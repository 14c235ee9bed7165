/*
 * Covers account handling on the account manager's side. Binding the authentication service gives
 * a local IAccountAuthenticator, and its addAccount answers with an intent for the login screen.
 * AccountHelper reports no user when the phone has no account. It registers a number once and
 * refuses a second registration of the same number. A new helper then reads back the user,
 * password and extra values.
 */
package com.belrolix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belrolix.logdisreservas.LoginActivity;
import com.belrolix.util.AccountHelper;

import com.belrolix.logdisreservas.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AuthenticatationServiceTest extends Screens {

    @Test
    public void bindingGivesTheAuthenticatorWhoseAddAccountOpensLogin() throws Exception {
        AuthenticatationService service = Robolectric.buildService(AuthenticatationService.class).create().get();
        IBinder binder = service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        // A non-null local interface shows the binder is the authenticator itself, running in this
        // process.
        assertNotNull(binder.queryLocalInterface("android.accounts.IAccountAuthenticator"));

        // Only the account type is given; the answer carries the login intent under KEY_INTENT.
        Bundle answer = new AccountAuthenticator(service).addAccount(null, "com.belrolix.logdisreservas", null, null, null);
        Intent login = answer.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void accountHelperReadsTheAccountOfTheAppsType() {
        // startHost leaves the phone with no account, as no registration runs in this test.
        AccountHelper none = new AccountHelper(app);
        assertFalse(none.isUserLogin());
        assertNull(none.getUser());

        Bundle extra = new Bundle();
        extra.putString("id", "42");
        assertTrue(none.register("0991234567", "clave1234", extra));
        // A second registration of the same number fails, even with a different password.
        assertFalse(none.register("0991234567", "otra", extra));
        // A new helper sees the account the first one stored.
        AccountHelper account = new AccountHelper(app);
        assertTrue(account.isUserLogin());
        assertEquals("0991234567", account.getUser());
        assertEquals("clave1234", account.getPass());
        assertEquals("42", account.getExtra("id"));
    }
}
