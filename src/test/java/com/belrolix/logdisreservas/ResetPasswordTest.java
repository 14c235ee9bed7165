/*
 * Walks through the password reset: request a code for a number, read the sent code from the
 * booking log, verify it, set a new password and log in with it. The other tests check the alerts
 * for an unknown number, a wrong code and mismatched passwords.
 */
package com.belrolix.logdisreservas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class ResetPasswordTest extends Screens {

    private Activity resetScreen(String number) throws Exception {
        Activity reset = Start.open(new Intent(app, SolicitarreestablecerActivity.class));
        type(reset, R.id.input_numero, number);
        return reset;
    }

    /** The code that the stand-in's log holds in place of the SMS. */
    private String sentCode(String number) {
        // Takes the newest log entry, which must end with the number, and returns its third
        // space-separated word. An empty log throws.
        String line = booking.log.get(booking.log.size() - 1);
        assertTrue(line.endsWith(number));
        return line.split(" ")[2];
    }

    @Test
    public void aResetCodeSetsTheNewPasswordThatThenLogsIn() throws Exception {
        String number = registerUser();
        // With no account left, the one found at the end can only come from logging in with the
        // new password.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        Activity reset = resetScreen(number);
        assertTrue(alertOn(reset, R.id.btn_solicitar).contains("recibirá un sms"));
        type(reset, R.id.input_codigo, sentCode(number));
        click(reset, R.id.btn_verificar);
        // peekNextStartedActivity does not consume the intent, so the wait can poll. The queue is
        // cleared once it matches.
        waitFor(() -> ActualizarpasswordActivity.class.getName().equals(
                shadowOf(app).peekNextStartedActivity() == null ? null : shadowOf(app).peekNextStartedActivity().getComponent().getClassName()));
        shadowOf(app).clearNextStartedActivities();

        // Opened with a bare intent, so nothing from the verify step reaches it through extras.
        Activity update = Start.open(new Intent(app, ActualizarpasswordActivity.class));
        type(update, R.id.input_newpass, "nuevaclave1");
        type(update, R.id.input_newpass_confirm, "nuevaclave1");
        click(update, R.id.btn_actualizar);
        waitFinished(update);
        Activity login = Start.next();
        assertEquals(LoginActivity.class, login.getClass());

        type(login, R.id.input_user, number);
        type(login, R.id.input_pass, "nuevaclave1");
        click(login, R.id.btn_login);
        waitFinished(login);
        assertEquals(number, AccountManager.get(app).getAccountsByType(GlobalVars.ACCOUNT_TYPE)[0].name);
    }

    @Test
    public void anUnknownNumberAndAWrongCodeGetTheirAlerts() throws Exception {
        assertTrue(alertOn(resetScreen(newNumber()), R.id.btn_solicitar).contains("no se encuentra en nuestros registros"));

        String number = registerUser();
        Activity reset = resetScreen(number);
        alertOn(reset, R.id.btn_solicitar);
        // Picks a five-digit code sure to differ: 00000, unless that was sent, then 11111.
        String wrong = sentCode(number).equals("00000") ? "11111" : "00000";
        type(reset, R.id.input_codigo, wrong);
        assertTrue(alertOn(reset, R.id.btn_verificar).contains("no es el correcto"));
    }

    @Test
    public void differentPasswordsAreListed() throws Exception {
        // No reset request comes first, and the mismatch alone raises the alert.
        Activity update = Start.open(new Intent(app, ActualizarpasswordActivity.class));
        type(update, R.id.input_newpass, "nuevaclave1");
        type(update, R.id.input_newpass_confirm, "nuevaclave2");
        assertTrue(alertOn(update, R.id.btn_actualizar).contains("no concuerda"));
    }
}
