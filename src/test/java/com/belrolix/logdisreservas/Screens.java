/*
 * Base class for the app's tests. Before each test it runs Start.host and keeps the returned
 * booking service handle and the application. After each test it closes the screens Start opened.
 * The helpers act as a user would: they type into views, click them, wait by running the main
 * looper until a condition holds, and read the alert a click brings up. registerUser creates an
 * account through the registration screen. registeredElsewhere then takes that account and the
 * registration id away again, so a test has to log in.
 */
package com.belrolix.logdisreservas;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;

import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standins.BookingServer;

/** What the tests share: the host of the start, and a user's steps on the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    /**
     * Password that registerUser sets and that callers pass to loginScreen when they log in with
     * that account.
     */
    protected static final String PASS = "clave1234";
    private static final Random random = new Random();

    /**
     * Set again by startHost before every test; tests read stored requests from it and get pushes
     * to deliver from it.
     */
    protected BookingServer booking;
    protected Application app;

    @Before
    public void startHost() throws Exception {
        booking = Start.host();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void closeScreens() {
        Start.closeAll();
    }

    /**
     * Gives "09" followed by eight digits: nextInt(90000000) gives 0..89999999, and adding
     * 10000000 makes that 10000000..99999999. The result is always ten characters; a draw of 0
     * gives "0910000000".
     */
    protected static String newNumber() {
        return "09" + (10000000 + random.nextInt(90000000));
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        // performClick returns true only when the view has a click listener, so clicking a view
        // with no handler fails the test here.
        assertTrue(screen.findViewById(id).performClick());
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        Start.waitFor(condition);
    }

    /** Clicks the button and waits for the alert that follows, after the screen's request if it makes one; gives its message. */
    protected static String alertOn(Activity screen, int button) throws Exception {
        // Kept so the wait below can tell a new alert from the one the shadow still reports from
        // earlier.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(screen, button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog is an AlertDialog subclass, so it is excluded here; otherwise a
                // loading dialog shown during the request would be taken for the answer.
                return latest != null && latest != before && latest.isShowing() && !(latest instanceof android.app.ProgressDialog);
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected static void waitFinished(final Activity screen) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the button click posted, such as starting an activity, so the caller can
        // check its effect right away.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Registers a new number on the registration screen; the app then keeps its account and opens the map. */
    protected String registerUser() throws Exception {
        String number = newNumber();
        Activity registro = Start.open(new android.content.Intent(app, RegistrousuarioActivity.class));
        type(registro, R.id.input_user, number);
        type(registro, R.id.input_pass, PASS);
        type(registro, R.id.input_pass_confirm, PASS);
        type(registro, R.id.input_nombres, "María Pérez");
        click(registro, R.id.btn_registro);
        // The registration screen finishes only after its request is done, so a return from here
        // means the account exists.
        waitFinished(registro);
        return number;
    }

    /** A number registered on another phone: this one has neither its account nor a registration id yet. */
    protected String registeredElsewhere() throws Exception {
        String number = registerUser();
        // With no account left on the phone, the app sees no logged-in user.
        shadowOf(android.accounts.AccountManager.get(app)).removeAllAccounts();
        GlobalVars.getInstance().setStringParam(app, "REG_ID", null);
        // Drops the map activity that registration started, so the next getNextStartedActivity or
        // Start.next sees only what the test itself triggers.
        shadowOf(app).clearNextStartedActivities();
        return number;
    }

    /**
     * Fills in the fields without clicking, so the caller decides how and when to submit.
     */
    protected Activity loginScreen(String number, String pass) throws Exception {
        Activity login = Start.open(new android.content.Intent(app, LoginActivity.class));
        type(login, R.id.input_user, number);
        type(login, R.id.input_pass, pass);
        return login;
    }
}
