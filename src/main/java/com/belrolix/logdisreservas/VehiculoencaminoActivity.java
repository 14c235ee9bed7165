/*
 * Shows the screen used while a driver's vehicle is on its way: the driver's name, vehicle and
 * photo from stored GlobalVars values, and a map with a green marker for the ride point and a red
 * one for the driver. Buttons center the map on the vehicle, open the chat, cancel, or call the
 * driver. While the screen is resumed, a Timer ticks every TIMER_INTERVAL and posts updateUIMap to
 * the UI thread. updateUIMap starts asyncGetDataUbicacion only when no request is in flight, and
 * each response restarts the timer and redraws the markers. onResume can redirect to another
 * screen according to CURRENT_SCREEN and registers a broadcast receiver. onPause stops the timer
 * and unregisters the receiver, so the two must stay paired.
 */
package com.belrolix.logdisreservas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belrolix.services.HttpRequestHelper;
import com.belrolix.util.GPSTracker;
import com.belrolix.util.GoogleMapsHelper;
import com.belrolix.util.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class VehiculoencaminoActivity extends ActionBarActivity {


	private static String TAG = "VEHICULOENCAMINO_ACTIVITY";
    /**
     * Static, so it is shared by every instance. It is set true in onCreate, onStart and onResume
     * and false in onPause and onStop, and activityIsOpen() returns it.
     */
    private static boolean active = false;

    /**
     * Static reference to the most recently created instance, set in onCreate and never cleared
     * here.
     */
    public static Activity ActivityThis;


    TextView label_nombres, label_descripcion;
    ImageView image_avatar;

    private GoogleMap mapa = null;
    private LatLng vehicleLocation = null;
    /**
     * Device location from GPSTracker. Once found it is kept, and getCurrentLocation does not
     * query again.
     */
    private Location loc = null;
    /**
     * Null whenever polling is stopped. iniciarTimerUbicacion creates a timer only from null, so
     * two never run together.
     */
    private Timer timerUbicacion = null;

    /**
     * Ride point used for the camera and the green marker. It stays null until setMapOptions
     * succeeds, and instanceMap and asyncGetDataUbicacion retry setup while it is null.
     */
    private LatLng currentLocation;

    /**
     * Timer ticks run on a background thread, and map calls must run on the UI thread, so the tick
     * posts this runnable with runOnUiThread.
     */
    final Runnable updateTask = new Runnable() {

        public void run() {
            updateUIMap();
        }
    };

    /**
     * True when no location request is running. updateUIMap clears it before starting a task, and
     * onPostExecute sets it again.
     */
    private boolean proccesRequest = true;


    /**
     * Active only between registerReceiver in onResume and unregisterReceiver in onPause.
     */
    private BroadcastReceiver broadcastCarreraReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vehiculoencamino);

        // Records this screen as the current one. onResume here, and on the other screens, reads
        // CURRENT_SCREEN to decide where the user belongs.
        GlobalVars.getInstance().setIntParam(this, "CURRENT_SCREEN", GlobalVars.CURRENT_SCREEN_ENCAMINO);

        label_nombres = (TextView)findViewById(R.id.text_name);
        label_descripcion = (TextView)findViewById(R.id.text_description);

        image_avatar = (ImageView)findViewById(R.id.photo);

        label_nombres.setText(GlobalVars.getInstance().getStringParam(this, "CONDUCTOR_NOMBRES"));
        label_descripcion.setText(GlobalVars.getInstance().getStringParam(this, "CONDUCTOR_VEHICULO"));


        ImageLoader imgLoader = new ImageLoader(getBaseContext());

        // A null stored photo name falls back to "default.png".
        String fotoConductor = (GlobalVars.getInstance().getStringParam(this, "CONDUCTOR_FOTO") != null)?GlobalVars.getInstance().getStringParam(this, "CONDUCTOR_FOTO"):"default.png";

        // The URL is the avatar base, then the resolution folder for this device, then "/" and the
        // file name.
        String urlImage = GlobalVars.URL_HTTP_IMAGES_AVATAR + GlobalVars.getInstance().getSourceFolderResolution(this)+"/"+fotoConductor;

        if(GlobalVars.DEBUG_STATUS) Log.i(TAG, "Image URL: "+urlImage);

        imgLoader.DisplayImage(urlImage, R.drawable.avatar_default, image_avatar);



        ActivityThis = this;
        active = true;


		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vehiculoencamino, menu);
		// Returning false hides the inflated menu.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

    public void goToVehiclePosition(View view){

        String conductorUbicacionStr = GlobalVars.getInstance().getStringParam(this, "CONDUCTOR_UBICACION");

        // CONDUCTOR_UBICACION must not be null, because length() is called on it directly. Until
        // instanceMap() has the map, the button does nothing.
        if( conductorUbicacionStr.length() > 3 && mapa != null ){
            GoogleMapsHelper googleMapsHelper = new GoogleMapsHelper(this);
            LatLng ubicacionConductor = googleMapsHelper.getLatLngFromString(conductorUbicacionStr);

            // Jumps the camera to the driver at MAP_ZOOM, without animation.
            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacionConductor, GlobalVars.MAP_ZOOM));
        }

    }

    public void openChat(View view){

        // Open chat with driver

        String idconductor = GlobalVars.getInstance().getStringParam(this, "CONDUCTOR_ID");

        // The chat opens only when a driver id is stored. The id itself is not put in the Intent.
        if(idconductor != null && idconductor.length() > 0) {
            Intent iMessages = new Intent(this, MensajesActivity.class);
            // With FLAG_ACTIVITY_NO_HISTORY, MensajesActivity is dropped from the back stack once
            // the user leaves it.
            iMessages.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(iMessages);
        }


    }
	
	public void cancelarCarrera(View view){

        Intent iCancelar = new Intent(this, CancelarsolicitudActivity.class);
        startActivity(iCancelar);
		
	}

    public void realizarLLamada(View view){

        String numero = GlobalVars.getInstance().getStringParam(this, "CONDUCTOR_CELULAR");
        llamarConductor(numero);

    }

    public void llamarConductor(final String numero){

        // More than 9 characters are required: a 10-character number opens the confirmation, and a
        // 9-character one shows the toast.
        if(numero.length() > 9){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle("Llamar al conductor");
            builder.setMessage("Realmente desea llamar al conductor?");
            builder.setCancelable(false);
            builder.setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo, int id) {

                    try{

                        String command = "tel:"+numero;

                        // ACTION_CALL places the call directly, without the dialer, and needs the
                        // CALL_PHONE permission.
                        Intent iCall = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(command));
                        startActivity(iCall);

                    }catch (ActivityNotFoundException activityException){
                        // Only ActivityNotFoundException is caught. It is logged only when
                        // DEBUG_STATUS is on.
                        if(GlobalVars.DEBUG_STATUS) Log.e(TAG, "Llamada fallida", activityException);
                    }


                }
            });
            // The empty listener only closes the dialog. Because setCancelable(false) is set, this
            // button or the call button is the only way out.
            builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo, int id) {

                }
            });
            builder.show();

        }else{
            Toast.makeText(this, "El número del conductor no está disponible", Toast.LENGTH_LONG).show();
        }


    }

    // ----------------------------------- MAPA -------------------------- //


    public void instanceMap(){

        // The map is fetched once. If getMap() returns null, or no device location was found,
        // options are not applied, and the next onResume or location response tries again.
        if( mapa == null || currentLocation == null ){

            SupportMapFragment mapFragment =
                    (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            // getMap() returns null while the map is not ready, so the map calls below are skipped
            // until a later attempt.
            mapa = mapFragment.getMap();


            if( mapa != null ){
                setMapOptions();
            }
        }
    }

    public void setMapOptions(){
        // Shows the device's own position on the map, which needs location permission.
        mapa.setMyLocationEnabled(true);
        mapa.getUiSettings().setCompassEnabled(true);

        // If no device location is found after the retries, loc stays null and the whole block
        // below is skipped. currentLocation then stays null, so setup is tried again later.
        getCurrentLocation();

        if(loc != null){

                // A stored ride point takes precedence over the device location.
                String latLngStr = GlobalVars.getInstance().getStringParam(this, "CARRERA_COORDENAS");

            if(latLngStr != null ){

                // The stored value needs a number before and after a comma, for example
                // "-12.05,-77.04" gives lat -12.05 and lng -77.04.
                String geo[] = latLngStr.split(",");

                double lat = Double.parseDouble(geo[0]);
                double lng = Double.parseDouble(geo[1]);

                currentLocation = new LatLng(lat, lng);

            }else{
                currentLocation = new LatLng(loc.getLatitude(), loc.getLongitude());

            }


            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, GlobalVars.MAP_ZOOM));
            mapa.getUiSettings().setTiltGesturesEnabled(false);
            mapa.getUiSettings().setZoomControlsEnabled(false);
            mapa.getUiSettings().setMyLocationButtonEnabled(true);






            // Markers are drawn only after currentLocation is set, because the green marker uses
            // it.
            addMarkersInMap();

        }


    }

    public void addMarkersInMap(){

        // Clearing first means repeated calls from each poll replace the markers instead of
        // stacking them.
        mapa.clear();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(currentLocation);

        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        mapa.addMarker(markerOptions);


        String conductorUbicacionStr = GlobalVars.getInstance().getStringParam(this, "CONDUCTOR_UBICACION");

        // With 3 or fewer characters stored, only the green ride marker is drawn.
        if( conductorUbicacionStr.length() > 3 ){
            GoogleMapsHelper googleMapsHelper = new GoogleMapsHelper(this);
            LatLng ubicacionConductor = googleMapsHelper.getLatLngFromString(conductorUbicacionStr);

            MarkerOptions markerVehicleOptions = new MarkerOptions();
            markerVehicleOptions.position(ubicacionConductor);

            markerVehicleOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

            mapa.addMarker(markerVehicleOptions);
        }


    }

    public void getCurrentLocation(){

        GPSTracker GPS = new GPSTracker(this);

        int count = 0;

        // Up to 5 attempts, only while no location is known yet
        if(loc == null){
            // The tries run back to back on the UI thread with no pause. Each one that throws
            // shows its own toast, so up to 5 toasts can appear.
            do{

                try {
                    loc = GPS.getLocationObj();
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(this, "No se pudo determinar su geolocalización", Toast.LENGTH_LONG).show();
                }


                count++;
            }while((loc == null) && (count < 5));
        }
    }


    // ------------------------------- FIN MAPA ------------------------- //


    @Override
    public void onBackPressed()
    {

    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onResume() {
        super.onResume();


        active = true;

        if(GlobalVars.DEBUG_STATUS) Log.i(TAG, "onResume");
        int currentScreen = GlobalVars.getInstance().getIntParam(this, "CURRENT_SCREEN");

        Intent iBuscando;

        // If another screen is recorded as current, this one finishes and opens it. The rest of
        // onResume still runs, and onPause, which follows the finish, undoes the receiver and
        // timer.
        switch (currentScreen){

            case GlobalVars.CURRENT_SCREEN_MAP:
                Intent iMap = new Intent(this, MapaActivity.class);
                finish();
                startActivity(iMap);

                break;

            case GlobalVars.CURRENT_SCREEN_BUSCANDO:

                iBuscando = new Intent(this, BuscandounidadActivity.class);
                finish();
                startActivity(iBuscando);

                break;

            default:
                break;

        }

        // If Google Play services are missing, the system's error dialog is shown with request
        // code 1, and map setup below still runs.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS){
            if(GlobalVars.DEBUG_STATUS) Log.i(TAG, "isGooglePlayServicesAvailable SUCCESS");

        }
        else{
            GooglePlayServicesUtil.showErrorDialogFragment(resultCode, this, 1);
        }

        IntentFilter newBroadcast = new IntentFilter("BROADCAST_CHAT");
        // This must stay paired with unregisterReceiver in onPause, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(broadcastCarreraReceiver,newBroadcast);

        // Tried on every resume, so a map or location that was not ready earlier gets another
        // chance.
        instanceMap();

        iniciarTimerUbicacion();

    }

    @Override
    public void onPause() {
        super.onPause();

        detenerTimerUbicacion();

        unregisterReceiver(broadcastCarreraReceiver);

        active = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        active = false;
    }

    public static boolean activityIsOpen(){
        return active;
    }



    public void iniciarTimerUbicacion(){


        if(timerUbicacion == null){
            timerUbicacion = new Timer();

            // Both the first delay and the period are TIMER_INTERVAL, so the first poll comes one
            // full interval after start.
            timerUbicacion.schedule(new TimerTask(){
                @Override
                public void run() {

                    runOnUiThread(updateTask);

                }
            }, GlobalVars.TIMER_INTERVAL, GlobalVars.TIMER_INTERVAL);

        }

    }

    public void detenerTimerUbicacion(){
        if(timerUbicacion != null){
            // cancel() stops later ticks, but a runnable already posted to the UI thread may still
            // run.
            timerUbicacion.cancel();
            timerUbicacion = null;
        }

    }


    public void updateUIMap(){

        if(GlobalVars.DEBUG_STATUS) Log.i(TAG, "Procesando adquisición de ubicación de vehículo");


        // Keeps at most one location request in flight. Ticks that arrive during a request are
        // only logged.
        if( proccesRequest ){
            if(GlobalVars.DEBUG_STATUS) Log.i(TAG, "Solicitando datos al servidor");

            proccesRequest  = false;

            new asyncGetDataUbicacion().execute();

        }else{
            if(GlobalVars.DEBUG_STATUS) Log.i(TAG, "El requerimiento está en curso, no se puede volver a realizar");
        }

    }

    // Abre la calificación cuando el broadcast trae "vehiculo_en_camino"

    private void updateUI(Intent intent) {
        intent.getExtras();

        // Only the presence of the extra matters. This screen finishes before CalificarActivity
        // starts, so Back does not return here.
        if(intent.hasExtra("vehiculo_en_camino")){

            Intent iCalificar = new Intent(this, CalificarActivity.class);
            finish();
            startActivity(iCalificar);
        }

    }



    public class asyncGetDataUbicacion extends AsyncTask<String, Integer, Void> {

        private int http_result;

        @Override
        protected void onPreExecute() {

            // Cleared here as well, so the flag is false for as long as any task is running.
            proccesRequest = false;

        }

        @Override
        protected void onPostExecute(Void result) {

            // Restarting the timer makes the next poll wait a full interval after this response,
            // not after the previous tick. A paused screen has no timer and gets none until onResume.
            if(timerUbicacion != null){
                detenerTimerUbicacion();
                iniciarTimerUbicacion();
            }

            // Set again only after the response, so the next timer tick can start a new request.
            proccesRequest = true;

            if(GlobalVars.DEBUG_STATUS) Log.i(TAG, "----------------------------------------------------------");

            // Markers need the map and the ride point; until both are set, the setup is tried again.
            if(currentLocation != null)
                addMarkersInMap();
            else
                instanceMap();

        }

        @Override
        protected Void doInBackground(String... params) {

            // The params are ignored. The request runs on the worker thread, and the result code
            // is stored in http_result.
            HttpRequestHelper REQUEST = new HttpRequestHelper(VehiculoencaminoActivity.this);

            http_result = REQUEST.getUbicacionVehiculo();

            return null;
        }
    }
}
