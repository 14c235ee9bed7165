/*
 * Plays the registration screen under Robolectric. It checks the Android account the screen leaves
 * behind and the alert for a number already in use. It also checks the list of field errors,
 * followed by a successful retry on the same screen.
 */
package com.belrolix.logdisreservas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class RegistrousuarioActivityTest extends Screens {

    @Test
    public void aNewNumberGetsItsAccountAndTheMap() throws Exception {
        String number = registerUser();
        Account[] accounts = AccountManager.get(app).getAccountsByType(GlobalVars.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals(number, accounts[0].name);
        // The account stores the number as its name, PASS as its password, and under user data the
        // same id that GlobalVars keeps as USUARIO_ID.
        assertEquals(PASS, AccountManager.get(app).getPassword(accounts[0]));
        assertEquals(GlobalVars.getInstance().getStringParam(app, "USUARIO_ID"), AccountManager.get(app).getUserData(accounts[0], "id"));
        assertEquals(MapaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNumberAlreadyRegisteredGetsItsAlert() throws Exception {
        String number = registerUser();
        Activity registro = Start.open(new Intent(app, RegistrousuarioActivity.class));
        type(registro, R.id.input_user, number);
        type(registro, R.id.input_pass, PASS);
        type(registro, R.id.input_pass_confirm, PASS);
        type(registro, R.id.input_nombres, "Otro Usuario");
        assertTrue(alertOn(registro, R.id.btn_registro).contains("ya se encuentra registrado"));
        // A refused registration keeps the screen open.
        assertFalse(registro.isFinishing());
    }

    @Test
    public void shortFieldsAreListed() throws Exception {
        Activity registro = Start.open(new Intent(app, RegistrousuarioActivity.class));
        type(registro, R.id.input_user, "0991");
        type(registro, R.id.input_pass, "corta");
        type(registro, R.id.input_pass_confirm, "otra");
        type(registro, R.id.input_nombres, "Ana");
        type(registro, R.id.input_email, "sin-arroba");
        String message = alertOn(registro, R.id.btn_registro);
        // Each field breaks one rule: four digits, five characters, a different confirmation, one
        // word and no @. All five phrases must be in a single alert, and a failure names the
        // phrase that is missing.
        for (String error : new String[] {"número de celular válido", "al menos 8 caracteres", "no concuerda",
                "nombre y apellido", "email válida"}) {
            assertTrue(error, message.contains(error));
        }

        type(registro, R.id.input_user, newNumber());
        type(registro, R.id.input_pass, PASS);
        type(registro, R.id.input_pass_confirm, PASS);
        type(registro, R.id.input_nombres, "Ana Vera");
        // An address with dots, a digit, a hyphen and a multi-level domain must pass. The earlier
        // alert must not stop the second submit from finishing the screen.
        type(registro, R.id.input_email, "Ana.Vera@correo-1.espol.edu.ec");
        click(registro, R.id.btn_registro);
        waitFinished(registro);
    }
}
