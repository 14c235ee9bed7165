package com.belrolix.logdisreservas;

import android.annotation.TargetApi;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.belrolix.util.AccountHelper;
import com.belrolix.util.GPSTracker;
import com.belrolix.util.GoogleMapsHelper;

import org.json.JSONObject;

/**
 * Clase que se ejecuta cuando la persona desea encontrar el taxi en su ubicación
 *
 */
@TargetApi(11)
public class MapaActivity extends FragmentActivity implements GoogleMap.OnMapClickListener,SearchView.OnQueryTextListener{
    private String TAG = "MAP_ACTIVITY";//Constante de referencia para el logcat de la clase
	private GoogleMap mapa = null; // Inicialiar el objeto mapa de google maps
	private boolean isUserLogin = false; //Usuario conectado en el sistema
	
	TextView text_status;
	Button btn_solicitar;
	
	
	private Location loc; // *** LOCATION : Objeto contiene latitude/longitude
	private LatLng currentLocation; // *** LatLng : Objeto contiene latitude/longitude
	
	/**
	 * Filled by the geocoding tasks as the map moves. They are copied to GlobalVars only when a
	 * taxi is requested.
	 */
	private String currentLatLng = null, currentDireccion = null,currentZona = null;
	
    private SearchView mSearchView;
    
    //Control de actividad en el sistema
    private static boolean active = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapa);
		
		//Inicializar los componentes iniciales
		Log.i(TAG,"onCreate");
		
		//Asignar valor de pantalla actual en el sistema
		GlobalVars.getInstance().setIntParam(MapaActivity.this, "CURRENT_SCREEN", GlobalVars.CURRENT_SCREEN_MAP);
		
		text_status = (TextView) findViewById(R.id.text_status);
		btn_solicitar = (Button)findViewById(R.id.btn_solicitar);
		// Stays off until a reverse geocode of the map centre returns an address.
		btn_solicitar.setEnabled(false);
		
	
		//*** VERIFICACION DE DEPENDENCIA
		boolean isGooglePlayInstalled = false;// *** Instaliacion de google play services
		if(GlobalVars.DEBUG_STATUS)
			Log.i(TAG,"Activity iniciado");
		
		//Verficar status de google play services
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(MapaActivity.this) == ConnectionResult.SUCCESS)
			isGooglePlayInstalled = true;

		if(!isGooglePlayInstalled){	
			// Only the update-required status opens the store. Other failure statuses fall
			// through, and the map is still set up in onResume.
			if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(MapaActivity.this) == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
			{
				//Abrir la tienda para actualizar Google Play Services
	            final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW,
	            Uri.parse("market://details?id=com.google.android.gms"));
	            startActivity(playStoreIntent);
				
			}
		}else{
			// *** Google Play Services si esta instalado ***
			if(GlobalVars.DEBUG_STATUS)
				Log.i(TAG,"PlayService Instalado");
		}//if(!isGooglePlayInstalled){
		//***
		
		
		/**************************************************************************/
		//Verificar si hay usuarios conectados
		AccountHelper account = new AccountHelper(getApplicationContext());
		// Read once per onCreate. The menu and onOptionsItemSelected use this value even if the
		// login state changes later.
		isUserLogin = account.isUserLogin();		
		
		
		//Test preferences
		GlobalVars.getInstance().setStringParam(MapaActivity.this, "TEST", "Frase de ejemplo con palabras con tíldes y cañón");
		if(GlobalVars.DEBUG_STATUS)
			Log.i(TAG,GlobalVars.getInstance().getStringParam(MapaActivity.this, "TEST"));
		/**************************************************************************/
		
		//Indicar que la actividad esta abierta
		active = true;
	}//FINALIZA onCreate
	//------------------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mapa, menu);
        
        MenuItem searchItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) searchItem.getActionView();
        //Set Search Hint
        mSearchView.setQueryHint("Buscar dirección");
        mSearchView.setOnQueryTextListener(this);
        
        //Opciones del middlebar
        MenuItem ItemAddress = menu.findItem(R.id.action_address);
        MenuItem ItemRegister = menu.findItem(R.id.action_register);
        MenuItem ItemLogin = menu.findItem(R.id.action_login);
       
        // The register item becomes "profile" and addresses are enabled only for a logged-in user.
        // Login is disabled once logged in.
        if(isUserLogin){
        	ItemRegister.setTitle(R.string.action_profile);
        	ItemAddress.setEnabled(true);
        	ItemLogin.setEnabled(false);
        }else{
        	ItemRegister.setTitle(R.string.action_register);
        	ItemAddress.setEnabled(false);
        	ItemLogin.setEnabled(true);
        }
        
        return true;        
	}//FINALIZA onCreateOptionsMenu
	//------------------------------------------------------------------------------
	
	
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		//Menu de opciones del middlebar
	    switch (item.getItemId()) {
	    	//Se cargan las opciones para que la persona inicie sesion o cree un nuevo usuario
	        case R.id.action_register:
	            // For a logged-in user this item does nothing, yet the click is still reported as
	            // handled.
	            if(!isUserLogin){//Si no ha iniciado crear una nueva actividad de registro de usuario
	            	Intent iRegister = new Intent(MapaActivity.this,RegistrousuarioActivity.class);
	            	startActivity(iRegister);
	            }
	            break;
	            
		    //Elementos de la barra de direcciones
	        case R.id.action_address:
	        	//Si el usuario ya tiene iniciada una session, se selecciona la actividad de direcciones
	        	Intent iAddress = new Intent(MapaActivity.this,DireccionesActivity.class);
	        	startActivity(iAddress);
	            break;
	            
	        //Menu de login de usuario 
	        case R.id.action_login:
	        	Intent iLogin = new Intent(MapaActivity.this,LoginActivity.class);
	        	startActivity(iLogin);
	            break;
	            
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
	    }
	    
	    return result;
	}//FINALIZA onOptionsItemSelected
	//------------------------------------------------------------------------------
	
	public void solicitarTaxi (View view){
		if(!"".equals(currentLatLng)&&!"".equals(currentDireccion)){
			//Borrar cualquier solicitud pendiente
			GlobalVars.getInstance().clearSolicitud(MapaActivity.this);
			//Despues de mover el mapa se envian los datos a la actividad solicitar taxi
			//Guardar las coordenadas y las direcciones del servicio 
			GlobalVars.getInstance().setStringParam(MapaActivity.this, "CARRERA_COORDENAS", currentLatLng);//Variable con la localizacion gps
			// Written right after clearSolicitud, so the saved request holds only this location.
			// LoginActivity reads these keys to offer resuming it.
			GlobalVars.getInstance().setStringParam(MapaActivity.this, "CARRERA_DIRECCION", currentDireccion);//Variable que contiene la direccion a la que se dirige
			// May be null when the geocoder gave no zone.
			GlobalVars.getInstance().setStringParam(MapaActivity.this, "CARRERA_ZONA", currentZona);//Variable que contiene la zona en caso de no estar definida la direccion del sector
			
			Intent iLoad = new Intent(MapaActivity.this,SolicitarActivity.class);
			startActivity(iLoad);
		}else{
			text_status.setText("Ocurrió algo inesperado, mueva el mapa y ubique su localización nuevamente");
		}
	}//FINALIZA solicitarTaxi
	//------------------------------------------------------------------------------
	
	/**
	 * Metodo encargado de obtener la referencia del fragment con el mapa 
	 * y definir las opciones basicas iniciales 
	*/
	public void instanceMap (){
		//Verificar si existen instancias de google maps inicializadas
		if(mapa == null){
			// *** Inicializar las opciones y los elementos del mapa ***//
			mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// getMap() can return null while the map is not ready. mapa then stays null, so the
			// next onResume tries again.
			if(mapa!=null){
				setMapOptions();
			}
		}
    }//FINALIZA instanceMap
	//------------------------------------------------------------------------------
    
    /**
     * Metodo que obtiene los datos iniciales del mapa y los 
     * utiliza para definir opciones dentro de este
     * y crea el evento de cambio de camara para el mapa
     */
    public void setMapOptions (){
    	// *** OPCIONES PARA EL MAPA ***//
		mapa.setMyLocationEnabled(true);//Activar el control de gps
		mapa.getUiSettings().setCompassEnabled(true);//Activa la brujula que apunta al norte
    	
        //*** Obtener localizacion ***
		getCurrentLocation();
		// The camera listener and UI settings are attached only once a location exists. Until then
		// no reverse geocoding happens.
		if(loc!=null){//Si se obtuvo algun valor gps 
			currentLocation = new LatLng(loc.getLatitude(), loc.getLongitude());//Crear objeto LatLng con la localizacion
			
			/* *** ESTABLECER ZOOM Y LLEVAR LA CAMARA A LA UBICACION *** 
			// Movemos la camara a nuestra ubicacion con nivel de zoom medio 
			 * 2 = World 
			 * 5 = Continent 
			 * 10 = City 
			 * 15 = Streets 
			 * 20 = Buildings 
			 */
			mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, GlobalVars.MAP_ZOOM));

			//Cracion de los eventos
			mapa.setOnCameraChangeListener(getCameraChangeListener());
			//Definiendo opciones de GoogleMaps
			mapa.getUiSettings().setTiltGesturesEnabled(false); //Desabilitar el gesto titl
			mapa.getUiSettings().setZoomControlsEnabled(false); //Quitar los controles de Zoom
			mapa.getUiSettings().setMyLocationButtonEnabled(true);//Habilitar la posibilidad de colocar GPS
			
		}else{
			//Notificar que no se pudo geolocalizar e intentar nuevamente
			text_status.setText("Hubó un error al geolocaliar, intentando nuevamente...");
			// Repeats the whole setup 5000 ms later without holding the UI thread. This ends when
			// a location is found or the screen's views are gone.
			text_status.postDelayed(new Runnable() {
				public void run() {
					setMapOptions();//Ejecutar nuevamente el metodo para ubicar su localizacion
				}
			}, 5000);//Pausar por 5 segundos
		}
    }//FINALIZA setMapOptions
    //------------------------------------------------------------------------------
    
    /**
     * Metodo encargado de establecer le evento que se ejecuta cuando
     * se osbserva algun cambio en la ubicacion del mapa
     * e implementa el asyncTask para obtener la direccion de la nueva ubicacion
     * 
     * @return GoogleMap.OnCameraChangeListener (eventos cuando la camara cambia)
     */
    public GoogleMap.OnCameraChangeListener getCameraChangeListener()
    {
        // Each camera change starts its own asyncGetAddress task for the new centre.
        return new GoogleMap.OnCameraChangeListener() {
            
        	@Override
            public void onCameraChange(CameraPosition position) {
            	LatLng center = position.target;//Posicion central en la que ha quedado el mapa
            	//Enviar las coordenadas a la tarea asincrona
            		new asyncGetAddress().execute(center);
            }//FINALIZA onCameraChange
            //------------------------------------------------------------------------------
        };
      }//FINALIZA getCameraChangeListener
      //------------------------------------------------------------------------------

    /**
     * Metodo encargado de instanciar el objeto Location 
     * y obtener la localizacion actual del equipo a partir de 
     * de la señal gps
     * 
     */
    public void getCurrentLocation(){
    	//Verificar gps activo
    	GPSTracker GPS = new GPSTracker(MapaActivity.this);
    	// Once loc is set it is reused and no new fix is requested. Otherwise up to 5 attempts are
    	// made back to back with no delay.
    	if(loc==null){
    		//Solicitar actualizacion y esperar que exista señal diferente de null
    		int counter = 0;// Contador de intentos
    		do {
    			try {
					// An exception shows a toast and counts as one of the 5 attempts.
					loc = GPS.getLocationObj();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MapaActivity.this, "No se pudo determinar su geolocalización", Toast.LENGTH_LONG).show();
				}
    			//Aumentar el contador
    			counter++;
    		} while (loc==null&&counter<5);//esperar que exista señal GPS, evitar en caso de requerir mas de este numero
    	}//loc==null
    }//FINALIZA getCurrentLocation
    //------------------------------------------------------------------------------
    
    /**
     * Metodo que informa si la actividad esta en ejecucion
     * @return actividad en ejecucion
     */
    public static boolean activityIsOpen(){
    	// Static, so shared by all instances. It is set true in onCreate and onResume and false in
    	// onPause and onStop.
    	return active;
    }//FINALIZA activityIsOpen
    //------------------------------------------------------------------------------
    
    
    //Cuando el activity hubo pausa
    @Override
    public void onPause()
    {
    	super.onPause();
        active = false;
    }//FINALIZA onPause
    //------------------------------------------------------------------------------
    
    
    //Cuando el activity fue detenido
    @Override
    public void onStop()
    {
    	super.onStop();
        active = false;
    }//FINALIZA onStop
    //------------------------------------------------------------------------------

    
    //Cuando la actividad resume, este metodo se ejectuta cuando la actividad vuelve a estar en primer plano en la pantalla
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	active = true;
    	Log.i(TAG,"onResume");
    	//Crear una nueva actividad dependiendo de la pantalla en la que se encontraba
    	//Esto se deberia ejecutar cuando se cambia de activitivity y se vuelve a esta
		int currentScreen = GlobalVars.getInstance().getIntParam(MapaActivity.this, "CURRENT_SCREEN");
		// CURRENT_SCREEN 1 redirects to the search screen and 2 to the vehicle-on-the-way screen.
		// 0, set in onCreate, or any other value keeps the map. After a redirect the rest of this
		// method still runs.
		switch(currentScreen){
			case GlobalVars.CURRENT_SCREEN_BUSCANDO://Pantalla buscando taxi
				Intent iBuscando = new Intent(MapaActivity.this,BuscandounidadActivity.class);
				finish();
				startActivity(iBuscando);	
				break;
				
			case GlobalVars.CURRENT_SCREEN_ENCAMINO://Pantalla taxi en camino
				Intent iEncamino = new Intent(MapaActivity.this,VehiculoencaminoActivity.class);
				finish();
				startActivity(iEncamino);	
				break;
		}
		
		
    	//Verificar que los google play services estan funcionando
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (resultCode==ConnectionResult.SUCCESS){
			Log.i(TAG,"isGooglePlayServicesAvailable SUCCESS");
		} else {
			GooglePlayServicesUtil.showErrorDialogFragment(resultCode, MapaActivity.this, 1);
		}
		
		//instaciar el mapa para activar el gps y configurar opciones basicas del mapa
    	instanceMap();
    	
    }//FINALIZA onResume
    //------------------------------------------------------------------------------
    
    /**
     * Evento de clic sobre el mapa, no realiza ninguna accion
     * 
     */
	@Override
	public void onMapClick(LatLng pinLocation) {
	}//FINALIZA onMapClick
	//------------------------------------------------------------------------------
	
	//Funciones necesarias para listener del envio de busqueda del search view.
	@Override
	public boolean onQueryTextSubmit(String keyword) {
		// The GlobalVars.SUF_MAP_SEARCH suffix is appended to every query before geocoding.
		String search_keyword = keyword + GlobalVars.SUF_MAP_SEARCH; // agregar el sufijo a la busqueda
		if(GlobalVars.DEBUG_STATUS)
			Log.i(TAG,"Buscando "+search_keyword);
		new asyncSearchAddress().execute(search_keyword);
		// false lets the SearchView run its default submit handling as well.
		return false;
	}
	//------------------------------------------------------------------------------
	
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}//FINALIZA onQueryTextChange
	//------------------------------------------------------------------------------
    

	public class asyncSearchAddress extends AsyncTask<String, Integer, Void> {

    	private LatLng newcenter;
    	
        @Override
        protected void onPreExecute() {
	     	text_status.setText("Buscando dirección...");
	    	btn_solicitar.setEnabled(false);
			btn_solicitar.setText("ESPERE POR FAVOR");
        }//FINALIZA onPreExecute
      //------------------------------------------------------------------------------

        @Override
        protected void onPostExecute(Void result) {
        	if(newcenter!=null){
        		// Keeps the current zoom. Moving the camera fires the camera listener, which
        		// reverse-geocodes the new centre and updates the address and button.
        		mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(newcenter, mapa.getCameraPosition().zoom));
        		
        		// Only the coordinates are set here. currentDireccion and currentZona change when
        		// the camera listener's task finishes.
        		currentLatLng = newcenter.latitude + "," +newcenter.longitude;
        		
        		mSearchView.setIconified(true);
        		mSearchView.clearFocus();
        		text_status.setText("Busqueda finalizada, desplace a la ubicación cercana");
        	}else{//No hubo exito en al busqueda
        		text_status.setText("No se encontró la dirección");
        	}
        }//FINALIZA onPostExecute
        //------------------------------------------------------------------------------

        @Override
        protected Void doInBackground(String... args) {
        	String keyword = args[0];
        	GoogleMapsHelper GoogleHelper = new GoogleMapsHelper(MapaActivity.this);
        	LatLng ll = GoogleHelper.getLatLng(GoogleHelper.getLocationFormGoogle(keyword));
        	// A failed lookup leaves newcenter null, which onPostExecute reports as "not found".
        	if(ll!=null)
        		newcenter = ll;
        	else
        		newcenter = null;
            return null;
        }//FINALIZA doInBackground
        //------------------------------------------------------------------------------
    }//FINALIZA asyncSearchAddress
    //------------------------------------------------------------------------------
    
    /**
     * Clase encargada de obtener la direccion desde las coordenadas obtenidas
     * haciendo uso de GoogleMapsHelper
     *
     */
    public class asyncGetAddress extends AsyncTask<LatLng, Integer, Void> {

    	private String direccion = null;
    	private String zona = null;
    	private LatLng latLng = null;
    	private boolean result_process = false;//identifica si se realizo la busqueda correctamente
    	
        @Override
        protected void onPreExecute() {
        	text_status.setText("Buscando dirección...");
        	btn_solicitar.setEnabled(false);
			btn_solicitar.setText("ESPERE POR FAVOR");
        }//FINALIZA onPreExecute
      //------------------------------------------------------------------------------

        @Override
        protected void onPostExecute(Void result) {
        	
        	//Almacenar la propiedades del objeto
        	currentLatLng = latLng.latitude + "," +latLng.longitude;
        	// Stored even when the lookup failed. result_process decides whether the button can be
        	// pressed.
        	currentDireccion = direccion;
        	currentZona = zona;
        	
        	text_status.setText(direccion);
        	// The request button is enabled only when getAddress returned a non-null address.
        	if(result_process)
        		btn_solicitar.setEnabled(true);
        	else
        		btn_solicitar.setEnabled(false);
        	btn_solicitar.setText("SOLICITAR TAXI");
        }//FINALIZA onPostExecute
        //------------------------------------------------------------------------------

        @Override
        protected Void doInBackground(LatLng... args) {
        	latLng = args[0];
        	direccion = "No se encontro referencia de la ubicación";
        	result_process = false;
        	
        	//Obtener la direccion enviada por la capa de servicios
        	GoogleMapsHelper mapsHelper = new GoogleMapsHelper(MapaActivity.this);
        	final JSONObject jsonObject = mapsHelper.getAddressFromLocation(latLng);
        	String address = mapsHelper.getAddress(jsonObject);
        	if(address!=null)//Sin direccion se mantiene el mensaje de referencia no encontrada
        		direccion = address;
        	zona = mapsHelper.getZone(jsonObject);
        	
        	//mostrar el resultado del proceso
        	if(GlobalVars.DEBUG_STATUS)
        		Log.i(TAG,"-------------------------------------------------------------");
        	if(GlobalVars.DEBUG_STATUS)
        		Log.i(TAG,direccion);
        	if(GlobalVars.DEBUG_STATUS)
        		Log.i(TAG,">"+zona);
        	if(GlobalVars.DEBUG_STATUS)
        		Log.i(TAG,"-------------------------------------------------------------");
        	// Success needs only a non-null address. zona may still be null.
        	if(address!=null)
        		result_process = true;
        	
            return null;
        }//FINALIZA doInBackground
        //------------------------------------------------------------------------------
    }//FINALIZA asyncGetAddress
    //------------------------------------------------------------------------------
    
};//FINALIZA CLASE PRINCIPAL
