package com.belrolix.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.belrolix.logdisreservas.GlobalVars;

/**
 * Listens to both the GPS and network providers and rebroadcasts each fix as "BROATCAST_LOCATION".
 * It is built directly with a Context rather than bound, and onBind returns null.
 */
public class GPSTracker extends Service implements LocationListener {
	
	private String TAG = "GPS_TRACKER";
	
	// flag for GPS status
	boolean isGPSEnabled = false;
	// flag for network status
	boolean isNetworkEnabled = false;
	// flag for location availability
	boolean canGetLocation = false;
	boolean GPSStatus = false;

	Location location; // location
	double latitude; // latitude
	double longitude; // longitude

	/* Declaración de constantes del GPS */

	// distance in meters
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	// time in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;

	/* Declaración de Objetos y variables del GPS */
	protected LocationManager LM = null;
	private final Context mContext;
	public Location CURRENT_BEST_LOCATION = null;

	// Constructor
	public GPSTracker(Context context) {
		this.mContext = context;
		
		// Any failure here is printed and swallowed, including a SecurityException when location
		// permission is missing. The object then exists without receiving updates.
		try {
			LM = (LocationManager) this.mContext.getSystemService(LOCATION_SERVICE);

			LM.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

			LM.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
			setLocationMagager();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLocationMagager() {
		if (LM != null) {
			// getting GPS status
			isGPSEnabled = LM.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			isNetworkEnabled = LM
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (isNetworkEnabled) {
				location = LM
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				GPSStatus = false;
				if (GlobalVars.DEBUG_STATUS) Log.d(TAG, "Network");
			}

			// GPS is checked after network, so when both are enabled the GPS last known location
			// wins. Without a GPS fix the network one stays.
			if (isGPSEnabled && LM.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
				location = LM
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				GPSStatus = true;
				if (GlobalVars.DEBUG_STATUS) Log.d(TAG, "GPS");
			}

			canGetLocation = isGPSEnabled || isNetworkEnabled;

			// Without a fix, latitude and longitude keep their previous values, which start at
			// 0.0.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}

		}
	}

	/* Detenemos el uso del GPS */
	public void stopUsingGPS() {
		if (LM != null) {
			// The same listener was registered for both providers, so this one call stops both.
			LM.removeUpdates(GPSTracker.this);
		}
	}

	/* Obtenemos el estado GPS/RED */
	public boolean getGPSStatus() {

		// True when the current location was taken from the GPS branch.
		return GPSStatus;
	}

	/* Recuperamos latitud */
	public double getLatitude() {
		if (location != null) {
			latitude = location.getLatitude();
		}
		return latitude;
	}

	/* Recuperamos longitud */
	public double getLongitude() {
		if (location != null) {
			longitude = location.getLongitude();
		}
		return longitude;
	}

	/* Obtenemos el objeto de localicacion */
	public Location getLocationObj() {
		return location;
	}

	/**
	 * Function to check GPS/wifi enabled
	 * 
	 * @return boolean
	 * */
	public boolean canGetLocation() {
		return canGetLocation;
	}

	@Override
	public void onLocationChanged(Location location) {

		setLocationMagager();

		// The fix that arrived is the newest, whichever provider gave it.
		this.location = location;
		Location loc = getLocationObj();

		Intent broadcastIntent = new Intent("BROATCAST_LOCATION");

		broadcastIntent.putExtra("location", loc);

		this.mContext.sendBroadcast(broadcastIntent);

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
