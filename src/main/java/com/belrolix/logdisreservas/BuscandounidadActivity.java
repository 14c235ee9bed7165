/*
 * Shows a waiting screen: a fixed, non-interactive map centred on coordinates stored under
 * CARRERA_COORDENAS, or on the device position when none are stored, with a pulsing green circle.
 * onResume drives the flow. It may redirect to VehiculoencaminoActivity or MapaActivity depending
 * on the saved CURRENT_SCREEN value, checks Google Play services, registers a receiver for
 * BROADCAST_CHAT broadcasts and builds the map; onPause unregisters the receiver. A static flag
 * and a static instance reference let other screens check whether this one is open and finish it.
 * A broadcast carrying vehiculo_en_camino replaces this screen with VehiculoencaminoActivity.
 */
package com.belrolix.logdisreservas;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.belrolix.util.GPSTracker;

public class BuscandounidadActivity extends ActionBarActivity {

    private String TAG = "BUSCANDO_ACTIVITY";
    private LatLng currentLocation;

    //Actualizar activity desde un notification intent
    private static boolean active = false;
    /**
     * Static reference set in onCreate so another screen, such as CalificarActivity, can finish
     * this one; it is used together with active.
     */
    public static Activity ActivityThis;

    //Map vars
    private GoogleMap mapa = null;

    //Location
    private Location loc = null;

    //Pulso del círculo, se detiene al destruir la pantalla
    private ValueAnimator vAnimator = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscandounidad);
        // Stores BUSCANDO as the current screen, so the switch in onResume redirects only if the
        // value is later changed to ENCAMINO or MAP.
        GlobalVars.getInstance().setIntParam(this, "CURRENT_SCREEN", GlobalVars.CURRENT_SCREEN_BUSCANDO);

        ActivityThis = this;
        active = true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.buscandounidad, menu);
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

    /**
     * Opens the cancel screen on top of this one without finishing it; since back is disabled
     * here, this button is the user's way out.
     */
    public void actionButtonCancelar(View view){
        Intent iCancelar = new Intent(this, CancelarsolicitudActivity.class);
        startActivity(iCancelar);
    }

    /////////////////////////////////////
    ///////  FUNCIONES DE MAPA  ////////
    /////////////////////////////////////
    public void instanceMap(){
        // The map is built once and reused on later resumes, so the options and the pulse are
        // applied only on the first non-null getMap; a null result means the next onResume tries
        // again.
        if (mapa == null) {
            mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            if(mapa != null){
                setMapOptions();
            }
        }
    }

    public void setMapOptions(){
        mapa.setMyLocationEnabled(true);
        mapa.getUiSettings().setCompassEnabled(true);

        //Obtenemos las coordenadas actuales de la carrera y las usamos para centrar el mapa
        getCurrentLocation();
        // Without a device location nothing is centred and no pulse starts, even when stored
        // coordinates exist, because they are only read inside this branch.
        if(loc != null){

            String latLngStr = GlobalVars.getInstance().getStringParam(this, "CARRERA_COORDENAS");

            if(latLngStr != null){
                // Expects "lat,lng"; for example "10.5,-66.9" gives LatLng(10.5, -66.9). A value
                // without a comma throws ArrayIndexOutOfBoundsException at the next index.
                String geoDataArray[] = latLngStr.split(",");
                double lat = Double.parseDouble(geoDataArray[0]);
                double lng = Double.parseDouble(geoDataArray[1]);

                currentLocation = new LatLng(lat, lng);
            }else{
                currentLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
            }

            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, GlobalVars.MAP_ZOOM));

            mapa.getUiSettings().setTiltGesturesEnabled(false);
            mapa.getUiSettings().setZoomControlsEnabled(false);
            mapa.getUiSettings().setMyLocationButtonEnabled(false);
            mapa.getUiSettings().setZoomGesturesEnabled(false);
            // Turning all gestures off already covers the single-gesture calls around it, which
            // leaves the map as a fixed view.
            mapa.getUiSettings().setAllGesturesEnabled(false);
            mapa.getUiSettings().setScrollGesturesEnabled(false);

            startAnimation();
        }

    }

    @TargetApi(11)
    public void startAnimation(){
        // Created with a 100 m radius, but the first animation update resets it toward 0, so the
        // pulse always grows from the centre.
        final Circle circle = mapa.addCircle(new CircleOptions()
                .center(currentLocation)
                .strokeColor(Color.GREEN)
                .strokeWidth(2.0f)
                .radius(100));

        final int START_SIZE = 0;
        final int FINAL_SIZE = 100;

        // setIntValues and the IntEvaluator define the animation range, but the listener reads
        // only the animated fraction, so FINAL_SIZE alone sets the maximum radius.
        vAnimator = new ValueAnimator();
        vAnimator.setRepeatCount(ValueAnimator.INFINITE);
        vAnimator.setRepeatMode(ValueAnimator.RESTART);
        vAnimator.setIntValues(START_SIZE, FINAL_SIZE);
        vAnimator.setDuration(2000);
        vAnimator.setEvaluator(new IntEvaluator());
        vAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            @TargetApi(12)
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Uses the interpolated fraction rather than the int value. At 1000 ms of the 2000
                // ms cycle the radius is 50 m, and it restarts from 0 every 2 s until onDestroy.
                float animatedFraction = valueAnimator.getAnimatedFraction();
                // El radio del círculo crece de 0 a FINAL_SIZE en cada ciclo
                circle.setRadius(FINAL_SIZE * animatedFraction);
            }
        });
        vAnimator.start();
    }


    ////////////////////////////////////////////////////////////////
    ///////    Funciones para obtener la geolocalización  //////////
    ////////////////////////////////////////////////////////////////
    public void getCurrentLocation(){
        // Tries up to five times back to back, with no delay, and stops at the first non-null
        // location. If loc is already set, it keeps that value and makes no call. A thrown
        // exception shows a toast for that attempt and the loop goes on, so up to five toasts can
        // queue.
        int count = 0;
        GPSTracker GPS = new GPSTracker(this);
        if(loc == null){
            do {
                try {
                    loc = GPS.getLocationObj();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "No se pudo determinar su geolocalización", Toast.LENGTH_LONG).show();
                }
                count++;
            }while (loc == null && count < 5);
        }

    }

    ///////////////////////////////////////////////
    ///////  FUNCIONES PARA ACTIVITY EN USO  //////
    ///////////////////////////////////////////////
    //Desactivar botón de atrás
    @Override
    public void onBackPressed() {

    }

    /**
     * active is set true in onStart and onResume and false in onPause and onStop, so
     * activityIsOpen is true from start until pause.
     */
    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Registrar acción de llegada
        BuscandounidadActivity.active = true;

        //Debug
        if(GlobalVars.DEBUG_STATUS){
            Log.i(TAG, "onResume");
        }

        //Resumir screen dependiendo del parámetro
        int currentScreen = GlobalVars.getInstance().getIntParam(this, "CURRENT_SCREEN");
        // After finish and startActivity the method keeps going, so the Play services check,
        // receiver registration and map setup below still run on this finishing instance.
        switch (currentScreen){
            case GlobalVars.CURRENT_SCREEN_ENCAMINO:
                //Redirigir a EnCaminoActivity
                Intent iEncamino = new Intent(this, VehiculoencaminoActivity.class);
                finish();
                startActivity(iEncamino);
                break;

            case GlobalVars.CURRENT_SCREEN_MAP:
                //Redirigir a mapaActivity
                Intent iMap = new Intent(this, MapaActivity.class);
                finish();
                startActivity(iMap);
                break;

            default:
                break;
        }

		//Google Play
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
        	// Shows the platform's error dialog with request code 1 when Play services are
        	// missing, need an update or are disabled.
        	GooglePlayServicesUtil.showErrorDialogFragment(resultCode, this, 1);
        }else{
            if(GlobalVars.DEBUG_STATUS){
                Log.i(TAG, "isGooglePlayServicesAvailable SUCCESS");
            }
        }

        //Registrar el broadcastReceiver
        registerReceiver(broadcastCarreraReceiver, new IntentFilter("BROADCAST_CHAT"));

        //Instancia Map
        instanceMap();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Must mirror the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(broadcastCarreraReceiver);
        active = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pulse repeats without end, so it stops with the screen.
        if(vAnimator != null) vAnimator.cancel();
    }

    /**
     * Static, so it reports the last value set by any instance, not a specific one.
     */
    public static boolean activityIsOpen(){
        return active;
    }


    //////////////////////////////////////////////////////////////
    ////////////////  Broadcast Receiver Actions  ////////////////
    //////////////////////////////////////////////////////////////
    private BroadcastReceiver broadcastCarreraReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };
    private void updateUI(Intent intent) {
		intent.getExtras();
		
		//Redirigir cuando el vehículo ya va en camino
		if (intent.hasExtra("vehiculo_en_camino")) {
			Intent iVehiculo = new Intent(this, VehiculoencaminoActivity.class);
			// With NO_HISTORY, VehiculoencaminoActivity leaves the back stack as soon as the user
			// navigates away from it.
			iVehiculo.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			finish();
			startActivity(iVehiculo);
		}


	}

}
