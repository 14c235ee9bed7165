/*
 * End-to-end tests of a trip. A user logs in, requests a taxi from the map through the form,
 * waits, gets a driver assigned by a push, follows the vehicle, chats, ends the trip and rates it.
 * The helpers chain in order: loggedInMap, formFromMap, send, assignDriver. Each one opens the
 * activity the previous step started through Start.next. Screens and tests share state through
 * GlobalVars string and int params (CARRERA_ID, CARRERA_COORDENAS, CONDUCTOR_*, CURRENT_SCREEN,
 * REG_ID) and through the booking service's carreras map. Pushes reach the phone only through
 * Start.deliver.
 */
package com.belrolix.logdisreservas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.services.DataBaseHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standins.BookingServer;

public class TripTest extends Screens {
    /**
     * The driver's position as "latitude,longitude"; the vehicle screen's red marker is expected
     * at its latitude, -2.1935.
     */
    private static final String DRIVER_AT = "-2.1935,-79.883";
    /**
     * Set by loggedInMap; the first test compares the form's phone field and the stored request's
     * user with it.
     */
    private String number;

    /** A user who logs in on this phone and reaches the map with the fix's address. */
    private MapaActivity loggedInMap() throws Exception {
        // The account and registration id left on the phone afterwards come from this login, not
        // from the registration.
        number = registeredElsewhere();
        Activity login = loginScreen(number, PASS);
        click(login, R.id.btn_login);
        waitFinished(login);
        final MapaActivity mapa = Start.next();
        // The request button is clicked only after the map has enabled it.
        waitFor(() -> mapa.findViewById(R.id.btn_solicitar).isEnabled());
        return mapa;
    }

    private SolicitarActivity formFromMap(MapaActivity mapa) throws Exception {
        click(mapa, R.id.btn_solicitar);
        // Opens the activity that the click on the map's request button started.
        SolicitarActivity form = Start.next();
        type(form, R.id.input_descripcion, "Frente al Hemiciclo de la Rotonda");
        ((CheckBox) form.findViewById(R.id.check_grabar_direccion)).setChecked(true);
        return form;
    }

    private BuscandounidadActivity send(SolicitarActivity form) throws Exception {
        click(form, R.id.btn_enviar);
        // The form finishes once the request has been sent, and it has then started the waiting
        // screen that Start.next opens.
        waitFinished(form);
        return Start.next();
    }

    private BuscandounidadActivity requestTaxi() throws Exception {
        return send(formFromMap(loggedInMap()));
    }

    /**
     * Null when the phone holds no current request, as after a cancel or a rating.
     */
    private String carrera() {
        return GlobalVars.getInstance().getStringParam(app, "CARRERA_ID");
    }

    private VehiculoencaminoActivity assignDriver() throws Exception {
        BookingServer.Push push = booking.assignDriver(carrera(), "Carlos Mendoza", "Hyundai Accent amarillo GSA-1234",
                "0987654321", "conductor.png", DRIVER_AT);
        // Start.deliver quietly drops a push for any other registration id, so a mismatch would
        // only show up later when Start.next finds nothing; checking here fails at the cause.
        assertEquals(GlobalVars.getInstance().getStringParam(app, "REG_ID"), push.to);
        Start.deliver(push);
        return Start.next();
    }

    private static GoogleMap map(android.support.v4.app.FragmentActivity screen) {
        // The tests read markers, circles and camera position straight from the map object the
        // fragment gives.
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private int savedAddresses() {
        DataBaseHelper database = new DataBaseHelper(app);
        // Counts every row of the saved-address table, and closes the cursor and the database
        // before returning.
        Cursor rows = database.rawQuery("SELECT * FROM " + DataBaseHelper.TABLE_NAME, null);
        int count = rows.getCount();
        rows.close();
        database.close();
        return count;
    }

    @Test
    public void theRequestIsSentKeepsItsAddressOnceAndWaits() throws Exception {
        // The form comes filled from the map's location and the account: address, phone number and
        // zone are checked before anything is sent.
        SolicitarActivity form = formFromMap(loggedInMap());
        assertEquals("Malecón Simón Bolívar y Av. 9 de Octubre, Guayaquil, Ecuador",
                ((TextView) form.findViewById(R.id.input_direccion)).getText().toString());
        assertEquals(number, ((TextView) form.findViewById(R.id.input_telefono)).getText().toString());
        assertEquals("Centro", ((TextView) form.findViewById(R.id.input_zona)).getText().toString());
        assertEquals(BuscandounidadActivity.class, send(form).getClass());

        JSONObject request = booking.carreras.get(carrera());
        assertEquals(number, request.getString("user"));
        assertEquals("Frente al Hemiciclo de la Rotonda", request.getString("descripcion"));
        // The coordinates sent must be the ones the phone stored for the request.
        assertEquals(GlobalVars.getInstance().getStringParam(app, "CARRERA_COORDENAS"), request.getString("coordenadas"));
        // Checking "save address" stores one row.
        assertEquals(1, savedAddresses());

        SolicitarActivity again = Start.open(new Intent(app, SolicitarActivity.class));
        // The checkbox comes back checked on a new form, and sending the same address again still
        // leaves one row.
        assertTrue(((CheckBox) again.findViewById(R.id.check_grabar_direccion)).isChecked());
        send(again);
        assertEquals(1, savedAddresses());
    }

    @Test
    public void loggedOutTheFormListsShortFieldsThenAsksForLogin() throws Exception {
        // Starts the app as its launcher does, with no account on the phone.
        MapaActivity mapa = Start.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitFor(() -> mapa.findViewById(R.id.btn_solicitar).isEnabled());
        click(mapa, R.id.btn_solicitar);
        SolicitarActivity form = Start.next();
        // Sending an empty description with no valid phone number gives one alert that lists both
        // problems.
        String message = alertOn(form, R.id.btn_enviar);
        assertTrue(message.contains("descripción de su dirección es muy corta"));
        assertTrue(message.contains("número celular válido"));
        type(form, R.id.input_descripcion, "Frente al Hemiciclo de la Rotonda");
        type(form, R.id.input_telefono, newNumber());
        type(form, R.id.input_zona, "Las Peñas");
        click(form, R.id.btn_enviar);
        // With valid fields but no account, sending opens the login screen and no request id is
        // stored.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(carrera());
    }

    @Test
    public void theWaitingScreenCentresOnTheRequestAndTheAssignmentOpensTheVehicle() throws Exception {
        BuscandounidadActivity buscando = requestTaxi();
        // CURRENT_SCREEN is 1 while the waiting screen shows, 2 once the vehicle screen opens, and
        // 0 after the trip ends.
        assertEquals(1, GlobalVars.getInstance().getIntParam(app, "CURRENT_SCREEN"));
        // Splits "latitude,longitude" into point[0] and point[1].
        String[] point = GlobalVars.getInstance().getStringParam(app, "CARRERA_COORDENAS").split(",");
        assertEquals(Double.parseDouble(point[0]), map(buscando).getCameraPosition().target.latitude, 1e-9);
        Circle circle = map(buscando).circles.get(0);
        assertEquals(Double.parseDouble(point[1]), circle.center.longitude, 1e-9);
        assertEquals(Color.GREEN, circle.strokeColor);
        buscando.onBackPressed();
        // Back does not close the waiting screen; the request can only be left through cancel.
        assertFalse(buscando.isFinishing());
        click(buscando, R.id.btn_cancelar);
        assertEquals(CancelarsolicitudActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        VehiculoencaminoActivity encamino = assignDriver();
        // The assignment push finishes the waiting screen and stores the driver's name, position
        // and id, the id matching the one the service recorded.
        assertTrue(buscando.isFinishing());
        assertEquals("Carlos Mendoza", GlobalVars.getInstance().getStringParam(app, "CONDUCTOR_NOMBRES"));
        assertEquals(DRIVER_AT, GlobalVars.getInstance().getStringParam(app, "CONDUCTOR_UBICACION"));
        assertEquals(booking.carreras.get(carrera()).getString("idconductor"), GlobalVars.getInstance().getStringParam(app, "CONDUCTOR_ID"));
        assertEquals(2, GlobalVars.getInstance().getIntParam(app, "CURRENT_SCREEN"));
        assertEquals(VehiculoencaminoActivity.class, encamino.getClass());
    }

    @Test
    public void cancellingClearsTheRequestAndOpensTheMap() throws Exception {
        BuscandounidadActivity buscando = requestTaxi();
        String id = carrera();
        click(buscando, R.id.btn_cancelar);
        CancelarsolicitudActivity dialog = Start.next();
        // The dialog's other button only closes it, and no screen is started.
        click(dialog, R.id.btn_cancelar_accion);
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        String url = GlobalVars.URL_USER_CANCELAR;
        // Port 9 on the loopback address has no service, so the cancel request fails with a
        // connection alert. The URL is restored at once, before the request id is checked to be
        // unchanged.
        GlobalVars.URL_USER_CANCELAR = "http://127.0.0.1:9/mobile/cancelarsolicitud";
        dialog = Start.open(new Intent(app, CancelarsolicitudActivity.class));
        assertTrue(alertOn(dialog, R.id.btn_cancelar_solicitud).contains("problemas con su conexión"));
        GlobalVars.URL_USER_CANCELAR = url;
        assertEquals(id, carrera());

        click(dialog, R.id.btn_cancelar_solicitud);
        waitFinished(dialog);
        // A cancel that gets through marks the request "cancelada" on the service, clears
        // CARRERA_ID and opens the map.
        assertEquals("cancelada", booking.carreras.get(id).getString("estado"));
        assertNull(carrera());
        assertEquals(MapaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Restores the id of a request the service has already cancelled: cancelling it again
        // still clears it and opens the map.
        GlobalVars.getInstance().setStringParam(app, "CARRERA_ID", id);
        dialog = Start.open(new Intent(app, CancelarsolicitudActivity.class));
        click(dialog, R.id.btn_cancelar_solicitud);
        waitFinished(dialog);
        assertNull(carrera());
        assertEquals(MapaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theVehicleScreenFollowsTheDriverAndCallsHim() throws Exception {
        requestTaxi();
        // Shortens the polling interval so position updates come within the 20 s wait. It is set
        // back to 20000 at the end of the test.
        GlobalVars.TIMER_INTERVAL = 200;
        final VehiculoencaminoActivity encamino = assignDriver();
        assertEquals("Carlos Mendoza", ((TextView) encamino.findViewById(R.id.text_name)).getText().toString());
        assertEquals("Hyundai Accent amarillo GSA-1234", ((TextView) encamino.findViewById(R.id.text_description)).getText().toString());
        final ImageView photo = (ImageView) encamino.findViewById(R.id.photo);
        // The photo loads in the background; the wait ends once it is a bitmap of width 64.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

        // Marker 0 is the pickup point (green) and marker 1 is the driver (red) at DRIVER_AT.
        MarkerOptions pickup = map(encamino).markers.get(0);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, pickup.icon.hue, 0);
        assertEquals(BitmapDescriptorFactory.HUE_RED, map(encamino).markers.get(1).icon.hue, 0);
        assertEquals(-2.1935, map(encamino).markers.get(1).position.latitude, 1e-9);

        booking.moveDriver(GlobalVars.getInstance().getStringParam(app, "CONDUCTOR_ID"), "-2.1930,-79.8810");
        // A poll moves the driver's marker and keeps exactly two markers, rather than adding a
        // third.
        waitFor(() -> map(encamino).markers.size() == 2 && map(encamino).markers.get(1).position.latitude == -2.1930);
        assertEquals("-2.1930,-79.8810", GlobalVars.getInstance().getStringParam(app, "CONDUCTOR_UBICACION"));
        // The vehicle button centres the camera on the driver's last position.
        click(encamino, R.id.btn_vehiculo);
        assertEquals(-79.8810, map(encamino).getCameraPosition().target.longitude, 1e-9);

        click(encamino, R.id.btn_llamar);
        // The call button asks first; only the positive answer starts ACTION_CALL with a "tel:"
        // URI of the stored number.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0987654321", call.getDataString());
        // With "2345" stored as the driver's number, the call button shows a toast and places no
        // call.
        GlobalVars.getInstance().setStringParam(app, "CONDUCTOR_CELULAR", "2345");
        click(encamino, R.id.btn_llamar);
        assertEquals("El número del conductor no está disponible", ShadowToast.getTextOfLatestToast());
        GlobalVars.TIMER_INTERVAL = 20000;
    }

    @Test
    public void theVehicleScreenWaitsForAFixAndPollsOnlyWhileShown() throws Exception {
        requestTaxi();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off before the vehicle screen is built, so it has no location yet.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Start.deliver(booking.assignDriver(carrera(), "Carlos Mendoza", "Hyundai Accent amarillo GSA-1234",
                "0987654321", "conductor.png", DRIVER_AT));
        // Built here rather than through Start.open so the test can pause and resume it.
        // Start.closeAll does not know this controller, so it is destroyed at the end of the test.
        ActivityController<VehiculoencaminoActivity> screen = Robolectric.buildActivity(VehiculoencaminoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        final VehiculoencaminoActivity encamino = screen.get();
        assertTrue(map(encamino).markers.isEmpty());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS back on, updateUIMap draws both markers, the pickup one at CARRERA_COORDENAS.
        encamino.updateUIMap();
        waitFor(() -> map(encamino).markers.size() == 2);
        String[] point = GlobalVars.getInstance().getStringParam(app, "CARRERA_COORDENAS").split(",");
        assertEquals(Double.parseDouble(point[0]), map(encamino).markers.get(0).position.latitude, 1e-9);

        String conductor = GlobalVars.getInstance().getStringParam(app, "CONDUCTOR_ID");
        GlobalVars.TIMER_INTERVAL = 200;
        booking.moveDriver(conductor, "-2.1930,-79.8810");
        encamino.updateUIMap();
        // Pausing right after updateUIMap still lets that update store the new position.
        screen.pause();
        waitFor(() -> "-2.1930,-79.8810".equals(GlobalVars.getInstance().getStringParam(app, "CONDUCTOR_UBICACION")));
        booking.moveDriver(conductor, "-2.1928,-79.8805");
        // Runs the looper for about one second, five 200 ms intervals, while paused; the position
        // stays at the first move, so no poll ran.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("-2.1930,-79.8810", GlobalVars.getInstance().getStringParam(app, "CONDUCTOR_UBICACION"));
        // Resuming starts polling again, and the second move is picked up.
        screen.resume();
        waitFor(() -> "-2.1928,-79.8805".equals(GlobalVars.getInstance().getStringParam(app, "CONDUCTOR_UBICACION")));
        screen.pause().stop().destroy();
        GlobalVars.TIMER_INTERVAL = 20000;
    }

    @Test
    public void theChatSendsAndShowsTheDriversMessages() throws Exception {
        requestTaxi();
        VehiculoencaminoActivity encamino = assignDriver();
        click(encamino, R.id.btn_chat);
        // Built directly so the test can pause and stop the chat.
        ActivityController<MensajesActivity> chatScreen = Robolectric.buildActivity(MensajesActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        final MensajesActivity chat = chatScreen.get();
        final ViewGroup messages = (ViewGroup) chat.findViewById(R.id.messagesContainer);
        type(chat, R.id.input_message, "Estoy en la entrada principal");
        click(chat, R.id.btn_enviar);
        // A sent message is added both to GlobalVars' message list and to the chat's view.
        waitFor(() -> GlobalVars.getInstance().getMessajes().size() == 1 && messages.getChildCount() == 1);
        assertEquals("Estoy en la entrada principal", GlobalVars.getInstance().getMessajes().get(0).get("mensaje"));

        Start.deliver(booking.sendDriverMessage(carrera(), "Llego en dos minutos"));
        // A driver message delivered while the chat is shown appears as a second view at once.
        assertEquals(2, messages.getChildCount());
        TextView last = (TextView) messages.getChildAt(1).findViewById(R.id.message_text);
        assertEquals("Llego en dos minutos", last.getText().toString());

        chatScreen.pause().stop();
        // With the chat stopped, a driver message still joins the list (three in all) and raises a
        // notification with id 2 titled "Nuevo mensaje".
        Start.deliver(booking.sendDriverMessage(carrera(), "Ya estoy afuera"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Nuevo mensaje", shadowOf(shadowOf(notifications).getNotification(2)).getContentTitle().toString());
        assertEquals(3, GlobalVars.getInstance().getMessajes().size());
    }

    @Test
    public void theEndOfTheTripLeadsToTheRatingThatClearsTheRequest() throws Exception {
        requestTaxi();
        VehiculoencaminoActivity encamino = assignDriver();
        String id = carrera();
        Start.deliver(booking.endTrip(id));
        // The end-of-trip push resets CURRENT_SCREEN to 0, finishes the vehicle screen and starts
        // the rating screen.
        assertEquals(0, GlobalVars.getInstance().getIntParam(app, "CURRENT_SCREEN"));
        assertTrue(encamino.isFinishing());
        CalificarActivity calificar = Start.next();
        ((android.widget.RadioButton) calificar.findViewById(R.id.calificacion2)).setChecked(true);
        click(calificar, R.id.btn_calificar);
        waitFinished(calificar);
        // Choosing calificacion2 sends a rating of 2 for this request, and rating clears
        // CARRERA_ID.
        assertEquals(2, booking.carreras.get(id).getInt("calificacion"));
        assertNull(carrera());
    }

    @Test
    public void theEndOfTheTripWithTheVehicleScreenClosedNotifiesAndOpensTheRating() throws Exception {
        BuscandounidadActivity buscando = requestTaxi();
        // The assignment push is never delivered, so the waiting screen is still open when the
        // trip ends. It then finishes, a "Servicio concluido" notification with id 2 is shown, and
        // the rating screen starts.
        booking.assignDriver(carrera(), "Luis Torres", "Kia Rio GSB-5678", "0981112223", "conductor.png", DRIVER_AT);
        Start.deliver(booking.endTrip(carrera()));
        assertTrue(buscando.isFinishing());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Servicio concluido", shadowOf(shadowOf(notifications).getNotification(2)).getContentTitle().toString());
        assertEquals(CalificarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncBringsBackTheAddressesSavedWithRequests() throws Exception {
        requestTaxi();
        DataBaseHelper database = new DataBaseHelper(app);
        // Empties the local table, so whatever the list shows afterwards comes from the sync.
        database.delete(DataBaseHelper.TABLE_NAME, null, null);
        database.close();
        DireccionesActivity direcciones = Start.open(new Intent(app, DireccionesActivity.class));
        final ListView list = (ListView) direcciones.findViewById(R.id.lista_items);
        shadowOf(direcciones).clickMenuItem(R.id.action_sync);
        // Waits for a single item carrying an "ID" key; its zone must be the one the form sent
        // with the request.
        waitFor(() -> list.getAdapter().getCount() == 1 && ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).containsKey("ID"));
        assertEquals("Centro", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("ZONA"));
    }
}
