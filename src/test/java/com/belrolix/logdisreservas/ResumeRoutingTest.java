/*
 * Checks how each trip screen reacts on resume to the stored CURRENT_SCREEN value. 0 leads to the
 * map, 1 to BuscandounidadActivity and 2 to VehiculoencaminoActivity. A screen whose own stage is
 * stored starts nothing.
 */
package com.belrolix.logdisreservas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ResumeRoutingTest extends Screens {

    /** Pauses the screen, stores where the trip stands and resumes it; gives the screen it went to, or null. */
    private String resumeAt(ActivityController<? extends Activity> screen, int currentScreen) {
        // The value is written between pause and resume, so only a check made in onResume can see
        // it.
        screen.pause();
        GlobalVars.getInstance().setIntParam(app, "CURRENT_SCREEN", currentScreen);
        screen.resume();
        // getNextStartedActivity removes the intent it returns, and null means the resume started
        // nothing.
        android.content.Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private <T extends Activity> ActivityController<T> screen(Class<T> type) {
        // Cleared first so intents left by earlier screens cannot be mistaken for this screen's.
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(type).setup();
    }

    @Test
    public void eachScreenGoesWhereTheTripStands() {
        // Stored up front so the trip screens built below have pickup coordinates and a driver
        // position to read.
        GlobalVars.getInstance().setStringParam(app, "CARRERA_COORDENAS", "-2.1922,-79.8795");
        GlobalVars.getInstance().setStringParam(app, "CONDUCTOR_UBICACION", "-2.1935,-79.883");

        ActivityController<MapaActivity> mapa = screen(MapaActivity.class);
        assertEquals(null, resumeAt(mapa, 0));
        assertEquals(BuscandounidadActivity.class.getName(), resumeAt(screen(MapaActivity.class), 1));
        assertEquals(VehiculoencaminoActivity.class.getName(), resumeAt(screen(MapaActivity.class), 2));

        ActivityController<BuscandounidadActivity> buscando = screen(BuscandounidadActivity.class);
        // Building this screen stores 1 by itself, as VehiculoencaminoActivity stores 2 below.
        assertEquals(1, GlobalVars.getInstance().getIntParam(app, "CURRENT_SCREEN"));
        assertEquals(null, resumeAt(buscando, 1));
        assertEquals(VehiculoencaminoActivity.class.getName(), resumeAt(screen(BuscandounidadActivity.class), 2));
        assertEquals(MapaActivity.class.getName(), resumeAt(screen(BuscandounidadActivity.class), 0));

        ActivityController<VehiculoencaminoActivity> encamino = screen(VehiculoencaminoActivity.class);
        assertEquals(2, GlobalVars.getInstance().getIntParam(app, "CURRENT_SCREEN"));
        assertEquals(null, resumeAt(encamino, 2));
        assertFalse(encamino.get().isFinishing());
        assertEquals(MapaActivity.class.getName(), resumeAt(screen(VehiculoencaminoActivity.class), 0));
        ActivityController<VehiculoencaminoActivity> last = screen(VehiculoencaminoActivity.class);
        // Going back from stage 2 to 1 also finishes the current screen, which the staying case
        // above does not.
        assertEquals(BuscandounidadActivity.class.getName(), resumeAt(last, 1));
        assertTrue(last.get().isFinishing());
        last.pause();
    }
}
