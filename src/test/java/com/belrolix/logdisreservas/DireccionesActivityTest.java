/*
 * Drives DireccionesActivity under Robolectric. Rows are written straight into the database, the
 * screen is opened, and taps, long presses and the sync menu item are played against its list.
 * Each check reads the adapter's rows, the trip values the screen stores in GlobalVars, the next
 * started activity or the latest alert.
 */
package com.belrolix.logdisreservas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.belrolix.services.DataBaseHelper;
import com.belrolix.util.AccountHelper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DireccionesActivityTest extends Screens {

    /**
     * Writes the same three columns the list shows, and closes its own helper afterwards.
     */
    private void save(String direccion, String zona, String coordenadas) {
        DataBaseHelper database = new DataBaseHelper(app);
        ContentValues vals = new ContentValues();
        vals.put("DIRECCION", direccion);
        vals.put("ZONA", zona);
        vals.put("COORDENADAS", coordenadas);
        database.insert(DataBaseHelper.TABLE_NAME, vals);
        database.close();
    }

    private static Map<?, ?> row(ListView list, int position) {
        // Adapter items are maps keyed by column name, so a row's fields are read with the column
        // strings used in save.
        return (Map<?, ?>) list.getAdapter().getItem(position);
    }

    @Test
    public void anEmptyTableShowsThePlaceholderRow() throws Exception {
        DireccionesActivity direcciones = Start.open(new Intent(app, DireccionesActivity.class));
        ListView list = (ListView) direcciones.findViewById(R.id.lista_items);
        // An empty table still yields one adapter item, the placeholder text, so the count is 1
        // rather than 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("No tiene direcciones guardadas", row(list, 0).get("DIRECCION"));
    }

    @Test
    public void aTapRequestsThatAddressAndALongPressDeletesIt() throws Exception {
        save("Av. Víctor Emilio Estrada y Las Monjas", "Urdesa Central", "-2.1693,-79.9095");
        save("Av. Isidro Ayora y Calle 15 NE", "Sauces", "-2.1242,-79.899");
        DireccionesActivity direcciones = Start.open(new Intent(app, DireccionesActivity.class));
        ListView list = (ListView) direcciones.findViewById(R.id.lista_items);
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is the second saved row, Sauces, so the list keeps insertion order. The tap
        // stores that row's three fields under the CARRERA_ keys and starts SolicitarActivity.
        list.performItemClick(null, 1, 1);
        assertEquals(SolicitarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Av. Isidro Ayora y Calle 15 NE", GlobalVars.getInstance().getStringParam(app, "CARRERA_DIRECCION"));
        assertEquals("Sauces", GlobalVars.getInstance().getStringParam(app, "CARRERA_ZONA"));
        assertEquals("-2.1242,-79.899", GlobalVars.getInstance().getStringParam(app, "CARRERA_COORDENAS"));

        // Cancelling the delete confirmation keeps both rows. Confirming it removes row 0, leaving
        // only Sauces.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sauces", row(list, 0).get("ZONA"));

        // Deleting the last row brings the placeholder back. The placeholder has no item click
        // listener, so performItemClick returns false, and it has no long click listener either.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("No tiene direcciones guardadas", row(list, 0).get("DIRECCION"));
        assertFalse(list.performItemClick(null, 0, 0));
        assertNull(list.getOnItemLongClickListener());
    }

    @Test
    public void syncForAUserTheServiceDoesNotKnowSaysSo() throws Exception {
        Bundle extra = new Bundle();
        extra.putString("id", "1");
        new AccountHelper(app).register(newNumber(), PASS, extra);
        DireccionesActivity direcciones = Start.open(new Intent(app, DireccionesActivity.class));
        // Captured first so an alert already showing is not taken for the sync result.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(direcciones).clickMenuItem(R.id.action_sync);
        // A ProgressDialog is also an AlertDialog, so the wait dialog alone would satisfy the
        // first condition.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("No se encontró el usuario", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
