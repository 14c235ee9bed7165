/*
 * With no account on the phone, sendDataSolicitud returns 7, and sendCalificacion(0) and
 * syncAddress each return 3. No new request reaches the booking service, and no request id is
 * stored.
 */
package com.belrolix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrolix.logdisreservas.GlobalVars;
import com.belrolix.logdisreservas.Screens;

import org.junit.Test;

public class HttpRequestHelperTest extends Screens {

    @Test
    public void withoutAnAccountNoRequestGetsThroughNorALowRating() {
        GlobalVars.getInstance().setStringParam(app, "CARRERA_COORDENAS", "-2.1922,-79.8795");
        int requests = booking.carreras.size();
        HttpRequestHelper request = new HttpRequestHelper(app);
        assertEquals(7, request.sendDataSolicitud());
        assertEquals(3, request.sendCalificacion(0));
        assertEquals(3, request.syncAddress());
        // The request count is unchanged, so nothing was posted to the service.
        assertEquals(requests, booking.carreras.size());
        assertNull(GlobalVars.getInstance().getStringParam(app, "CARRERA_ID"));
    }
}
