/*
 * Plays the login screen under Robolectric. The number from registeredElsewhere starts with no
 * account on the device. Each test checks whether logging in creates the account, which screen
 * comes next and what the alert says.
 */
package com.belrolix.logdisreservas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends Screens {

    @Test
    public void theRegisteredNumberLogsInAndReachesTheMap() throws Exception {
        String number = registeredElsewhere();
        Activity login = loginScreen(number, PASS);
        click(login, R.id.btn_login);
        // Success finishes the login screen, adds an account named by the number and starts the
        // map.
        waitFinished(login);
        assertEquals(number, AccountManager.get(app).getAccountsByType(GlobalVars.ACCOUNT_TYPE)[0].name);
        assertEquals(MapaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredRequestIsOfferedAfterLogin() throws Exception {
        String number = registeredElsewhere();
        // With a trip still stored, login first asks about the pending request, and accepting goes
        // to SolicitarActivity.
        GlobalVars.getInstance().setStringParam(app, "CARRERA_COORDENAS", "-2.1922,-79.8795");
        GlobalVars.getInstance().setStringParam(app, "CARRERA_DIRECCION", "Malecón Simón Bolívar y Av. 9 de Octubre");
        Activity login = loginScreen(number, PASS);
        assertTrue(alertOn(login, R.id.btn_login).contains("solicitud pendiente"));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(SolicitarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Removing the account lets the same number log in again while the stored trip is still
        // there. Declining this time goes to the map and clears the stored coordinates.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        alertOn(loginScreen(number, PASS), R.id.btn_login);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MapaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(GlobalVars.getInstance().getStringParam(app, "CARRERA_COORDENAS"));
    }

    @Test
    public void aWrongPasswordGetsTheWrongDataAlert() throws Exception {
        String number = registeredElsewhere();
        assertTrue(alertOn(loginScreen(number, "otraclave99"), R.id.btn_login).contains("los datos no son los correctos"));
        // A rejected login leaves the device with no account.
        assertEquals(0, AccountManager.get(app).getAccountsByType(GlobalVars.ACCOUNT_TYPE).length);
    }

    @Test
    public void shortFieldsAreListed() throws Exception {
        // Four digits and seven characters fail both checks, and both messages come in one alert.
        String message = alertOn(loginScreen("0991", "1234567"), R.id.btn_login);
        assertTrue(message.contains("Ingrese su número de celular"));
        assertTrue(message.contains("Ingrese su contraseña"));
    }
}
