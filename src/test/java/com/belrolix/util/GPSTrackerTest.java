/*
 * GPSTracker gives the last known location from GPS, or from the network when GPS is off, and
 * reports whether GPS is enabled and whether any location can be had. It also rebroadcasts new
 * locations as "BROATCAST_LOCATION" intents with a "location" extra. One test walks a single
 * tracker and several new ones through the LocationManager shadow's states.
 */
package com.belrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belrolix.logdisreservas.Screens;
import com.belrolix.logdisreservas.Start;

import java.util.List;

import org.junit.Test;

public class GPSTrackerTest extends Screens {

    /**
     * A location for the given provider, stamped with the current time.
     */
    private static Location fix(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void givesTheLastFixOfGpsElseNetworkAndRebroadcastsNewOnes() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        GPSTracker tracker = new GPSTracker(app);
        // A tracker made right after startHost reads the GPS location that Start.host simulated.
        assertEquals(Start.LAT, tracker.getLatitude(), 1e-9);
        assertTrue(tracker.getGPSStatus());
        assertTrue(tracker.canGetLocation());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -2.17, -79.90));
        // GPS off and network on: a new tracker takes the network location and reports GPS as off.
        GPSTracker network = new GPSTracker(app);
        assertEquals(-2.17, network.getLocationObj().getLatitude(), 1e-9);
        assertFalse(network.getGPSStatus());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, -2.19, -79.88));
        // The first tracker is still listening: after the looper runs, it holds the new GPS
        // location and has broadcast it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-79.88, tracker.getLongitude(), 1e-9);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("BROATCAST_LOCATION", last.getAction());
        assertEquals(-2.19, ((Location) last.getParcelableExtra("location")).getLatitude(), 1e-9);

        // With no last GPS location, a network location is both broadcast and taken by a new
        // tracker (latitude -2.15).
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -2.15, -79.89));
        shadowOf(Looper.getMainLooper()).idle();
        broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(-2.15, ((Location) broadcasts.get(broadcasts.size() - 1).getParcelableExtra("location")).getLatitude(), 1e-9);
        assertEquals(-2.15, new GPSTracker(app).getLatitude(), 1e-9);

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, a new tracker reports it cannot get a location.
        assertFalse(new GPSTracker(app).canGetLocation());
    }
}
