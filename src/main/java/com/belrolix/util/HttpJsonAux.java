/*
 * Fetches a JSON array from a server over GET or POST. A connect method stores the response stream
 * in data, getResponse reads that stream into result, and getJSONArray parses result.
 * getServerData runs these steps in that order. Because data and result are fields, they persist
 * between calls on the same instance.
 */
package com.belrolix.util;

import android.util.Log;

import com.belrolix.logdisreservas.GlobalVars;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class HttpJsonAux {
	
	private String TAG = "HTTP_JSON_AUX";
	
	InputStream data;
	String result = "";

	// Constructor
	public HttpJsonAux() {
	}
	
	// Obtiene los datos del servidor
	public JSONArray getServerData(ArrayList<NameValuePair> params, String URL, String tipo) {
		
		// Any tipo other than exactly "POST" (case-sensitive) is sent as GET.
		if(tipo.equals("POST"))	PostConnect(params, URL);
		else GetConnect(params, URL);
		
		
		JSONArray jArray = null;
		if (data != null) {
			getResponse();
			jArray = getJSONArray();
			
			// An empty array is also turned into null, so null stands for both an empty answer and
			// a failed parse.
			if(jArray != null && jArray.length() > 0){
				return jArray;
			}else{
				return null;
			}
		} else {
			return null;
		}
	}
	
	// Prepara la conexion por medio de GET
	public void GetConnect(ArrayList<NameValuePair> params, String url) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			String str_params = "";
			
			// With params a=1 and b="x y", the URL gets ?a=1&b=x+y. After the first pair,
			// str_params holds more than the lone "?", so every later pair is prefixed with "&".
			// Names are appended without encoding.
			if(!params.isEmpty()){
				str_params = str_params + "?";
				for (NameValuePair p : params) {
					
					String aux = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
					
					if (str_params.length() > 1) str_params = str_params + "&" + aux;
					else str_params = str_params + aux;
					
				}
			}
			
			HttpGet httpget = new HttpGet(url + str_params);
			
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			data = entity.getContent();
			
		} catch (Exception e) {
			if (GlobalVars.DEBUG_STATUS) Log.e(TAG, "Error en conexion HTTP: " + e.toString());
			e.printStackTrace();
		}
	}
	
	// Prepara la conexion por medio de POST
	public void PostConnect(ArrayList<NameValuePair> params, String url) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);

			// Sends the pairs as a form body. Encoding and network exceptions are both caught
			// below, and then data is left as it was.
			httppost.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();

			data = entity.getContent();

		} catch (Exception e) {
			if (GlobalVars.DEBUG_STATUS) Log.e(TAG, "Error en conexion HTTP: " + e.toString());
			e.printStackTrace();
		}
	}
	
	//  Obtenemos la respuesta del servidor
	public void getResponse() {
		StringBuilder sb;
		
		try {
			// Decodes the body as ISO-8859-1 using an 8-character buffer. readLine strips line
			// endings and each line gets "\n" added back, so result ends with a newline.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					data, "iso-8859-1"), 8);
			sb = new StringBuilder();
			
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			data.close();
			result = sb.toString();
			
			if (GlobalVars.DEBUG_STATUS) Log.i(TAG, "Response result="+sb.toString());
		} catch (Exception e) {
			if (GlobalVars.DEBUG_STATUS) Log.e(TAG, "Error convirtiendo resultado "
					+ e.toString());
			e.printStackTrace();
		}
	}
	
	//  Convertimos el resultado de la respuesta a JSONArray
	public JSONArray getJSONArray() {
		JSONArray jArray;
		try {
			// Parsing succeeds only for a body holding a JSON array; an object or an HTML error
			// page throws and yields null.
			jArray = new JSONArray(result);
		} catch (Exception e) {
			if (GlobalVars.DEBUG_STATUS) Log.e(TAG, "Error parseando datos " + e.toString());
			jArray = null;
		}
		return jArray;
	}
}
