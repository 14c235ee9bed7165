/*
 * Runs the map screen under Robolectric, starting it the way the launcher would and waiting until
 * its request button reads SOLICITAR TAXI before checking anything. Location providers are
 * switched, or fed a fix, through the LocationManager shadow, and searches are typed into the
 * action bar SearchView. Each test reads the status line, the request button, the camera or the
 * options menu. The menu is built fresh on each call, so it reflects the state at that moment.
 */
package com.belrolix.logdisreservas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.belrolix.util.AccountHelper;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;

public class MapaActivityTest extends Screens {

    /**
     * Set by launch and by the no-fix test. Every helper below reads it, so one of those must run
     * first.
     */
    private MapaActivity mapa;

    private MapaActivity launch() throws Exception {
        // The package's launch intent, as the home screen would send it, must resolve to
        // MapaActivity.
        mapa = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitForAddress();
        return mapa;
    }

    private void waitForAddress() throws Exception {
        // The tests take this label as the sign that the address lookup for the current camera
        // target has finished. It is waited on again after searches.
        final Button solicitar = (Button) mapa.findViewById(R.id.btn_solicitar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return solicitar.getText().toString().equals("SOLICITAR TAXI");
            }
        });
    }

    /** The options menu as the window builds it for the action bar. */
    private Menu menu() {
        // MenuBuilder is a framework internal class that can hold the inflated items without a
        // window.
        Menu menu = new MenuBuilder(mapa);
        mapa.onCreateOptionsMenu(menu);
        return menu;
    }

    private String status() {
        return ((TextView) mapa.findViewById(R.id.text_status)).getText().toString();
    }

    private GoogleMap map() {
        return ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void theFixBecomesTheAddressAndEnablesTheRequest() throws Exception {
        launch();
        // The starting fix resolves to this address and centres the camera on Start.LAT at
        // GlobalVars.MAP_ZOOM, with the zoom compared exactly.
        assertEquals("Malecón Simón Bolívar y Av. 9 de Octubre, Guayaquil, Ecuador", status());
        assertTrue(mapa.findViewById(R.id.btn_solicitar).isEnabled());
        assertEquals(Start.LAT, map().getCameraPosition().target.latitude, 1e-9);
        assertEquals(GlobalVars.MAP_ZOOM, map().getCameraPosition().zoom, 0);
        assertNotNull(mapa.getSupportFragmentManager().findFragmentByTag(GooglePlayServicesUtil.GMS_ERROR_DIALOG));
    }

    @Test(timeout = 30000)
    public void withoutAFixTheMapSaysSoAndTriesAgain() throws Exception {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off there is no fix, and the status line says so at once.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        mapa = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals("Hubó un error al geolocaliar, intentando nuevamente...", status());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Moves the main looper clock five seconds so a delayed retry can run, now with GPS
        // enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForAddress();
        assertEquals("Malecón Simón Bolívar y Av. 9 de Octubre, Guayaquil, Ecuador", status());
    }

    @Test
    public void aFixFarFromAnyAddressLeavesTheRequestOff() throws Exception {
        // Fed before launch so this is the fix the screen starts from. The test expects the
        // request button to stay off for this point.
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(-2.30);
        far.setLongitude(-79.70);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(far);
        launch();
        assertFalse(mapa.findViewById(R.id.btn_solicitar).isEnabled());
    }

    @Test
    public void aSearchedPlaceMovesTheCameraAndItsAddressFollows() throws Exception {
        launch();
        SearchView search = (SearchView) menu().findItem(R.id.action_search).getActionView();
        // Submitting the query moves the camera to the place found, at latitude -2.1693, and the
        // reverse lookup of that target fills the status line.
        search.setQuery("Urdesa Central", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status().startsWith("Av. Víctor Emilio Estrada");
            }
        });
        waitForAddress();
        assertEquals(-2.1693, map().getCameraPosition().target.latitude, 1e-9);
        assertTrue(mapa.findViewById(R.id.btn_solicitar).isEnabled());

        // For a query with no match, only the status message is checked.
        search.setQuery("Calle que no existe", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status().equals("No se encontró la dirección");
            }
        });
    }

    @Test
    public void theMenuFollowsTheLoginState() throws Exception {
        launch();
        Menu menu = menu();
        // Without an account the register item is titled Registrarse, addresses are off and login
        // is on.
        assertEquals("Registrarse", menu.findItem(R.id.action_register).getTitle().toString());
        assertFalse(menu.findItem(R.id.action_address).isEnabled());
        assertTrue(menu.findItem(R.id.action_login).isEnabled());
        shadowOf(mapa).clickMenuItem(R.id.action_register);
        assertEquals(RegistrousuarioActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(mapa).clickMenuItem(R.id.action_login);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Bundle extra = new Bundle();
        extra.putString("id", "7");
        // Adding an account directly on the device and relaunching flips the menu to its logged-in
        // form.
        new AccountHelper(app).register(newNumber(), PASS, extra);
        launch();
        menu = menu();
        assertEquals("Perfil", menu.findItem(R.id.action_register).getTitle().toString());
        assertTrue(menu.findItem(R.id.action_address).isEnabled());
        assertFalse(menu.findItem(R.id.action_login).isEnabled());
        shadowOf(mapa).clickMenuItem(R.id.action_address);
        assertEquals(DireccionesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(mapa).clickMenuItem(R.id.action_register);
        // The Perfil item starts no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
