/*
 * Looks up places through a Geocoding web service. The two query methods fetch the whole JSON
 * reply, and each reader method takes that reply and pulls one field from its first result. A
 * caller can make one request and read coordinates, formatted address and zone from the same
 * object. Network, HTTP or parse failures and replies whose status is not OK all end as null, and
 * every reader passes that null through.
 */
package com.belrolix.util;

import android.content.Context;
import android.util.Log;

import com.belrolix.logdisreservas.GlobalVars;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Consultas al servicio web de Geocoding de Google: de una direccion a coordenadas y de
 * coordenadas a una direccion. Cada metodo de lectura devuelve null si la respuesta no trae
 * resultados.
 */
public class GoogleMapsHelper {

	private String TAG = "GOOGLE_MAPS_HELPER";

	/**
	 * La propiedad del sistema logdis.geocoder puede apuntar a otro servidor.
	 */
	public static String URL_GEOCODE = System.getProperty("logdis.geocoder", "https://maps.googleapis.com/maps/api/geocode/json");

	public GoogleMapsHelper(Context cont){
	}

	public JSONObject getLocationFormGoogle(String address){
		try {
			// URLEncoder form-encodes the text, so "Urdesa Central" becomes
			// address=Urdesa+Central.
			return getGeocode("address=" + URLEncoder.encode(address, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONObject getAddressFromLocation(LatLng latLng){
		// Coordinates are written as Java prints doubles, e.g. -2.1693 and -79.9095 give
		// latlng=-2.1693,-79.9095. Errors are caught inside getGeocode.
		return getGeocode("latlng=" + latLng.latitude + "," + latLng.longitude);
	}

	private JSONObject getGeocode(String query){
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(URL_GEOCODE + "?" + query + "&sensor=true").openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, returns
			// null. The log line appears only when DEBUG_STATUS is set.
			if (GlobalVars.DEBUG_STATUS) Log.e(TAG, "Error consultando geocoding: " + e.toString());
			return null;
		}
	}

	private JSONObject getFirstResult(JSONObject json){
		// Replies such as ZERO_RESULTS fail the status check. optString gives an empty string when
		// status is absent, so that case fails too.
		if (json == null || !"OK".equals(json.optString("status"))) return null;
		JSONArray results = json.optJSONArray("results");
		return (results != null) ? results.optJSONObject(0) : null;
	}

	public LatLng getLatLng(JSONObject json){
		JSONObject result = getFirstResult(json);
		if (result == null) return null;
		JSONObject location = result.optJSONObject("geometry").optJSONObject("location");
		return new LatLng(location.optDouble("lat"), location.optDouble("lng"));
	}

	public String getAddress(JSONObject json){
		JSONObject result = getFirstResult(json);
		return (result != null) ? result.optString("formatted_address", null) : null;
	}

	/**
	 * La zona es el componente de tipo sublocality o neighborhood de la direccion.
	 */
	public String getZone(JSONObject json){
		JSONObject result = getFirstResult(json);
		JSONArray components = (result != null) ? result.optJSONArray("address_components") : null;
		if (components == null) return null;
		for (int i = 0; i < components.length(); i++) {
			JSONObject component = components.optJSONObject(i);
			String types = component.optJSONArray("types").toString();
			// Matching the quoted type inside the array's JSON text keeps a type like
			// sublocality_level_1 from matching on its own. The first component in order that has
			// either type wins.
			if (types.contains("\"sublocality\"") || types.contains("\"neighborhood\"")) {
				return component.optString("long_name", null);
			}
		}
		return null;
	}

	/**
	 * "lat,lng" en grados decimales, por ejemplo "-2.19,-79.88".
	 */
	public LatLng getLatLngFromString(String latLng){
		String geo[] = latLng.split(",");
		// Spaces around the parts are trimmed, so "-2.19, -79.88" works. Text without a comma
		// throws ArrayIndexOutOfBoundsException.
		return new LatLng(Double.parseDouble(geo[0].trim()), Double.parseDouble(geo[1].trim()));
	}
}
