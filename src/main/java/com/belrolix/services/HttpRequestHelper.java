/*
 * Sends account, ride, message, rating and password requests to a server as POST form parameters,
 * and turns the JSON reply into an int status code. Every public method except updateGCMID follows
 * the same path. It gathers values from GlobalVars and AccountHelper, then joins the device imei,
 * a method-specific subset of fields and the current datetime into one string for
 * MCryptUtil.getToken. It then builds an ordered NameValuePair list and calls getJsonObjetRequest,
 * which keeps only the first object of the returned JSONArray. On an OK status some methods store
 * reply fields in GlobalVars or the local address database. Later calls read those values back, so
 * requestCancel and getUbicacionVehiculo rely on the CARRERA_ID that a successful
 * sendDataSolicitud stores.
 */
package com.belrolix.services;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.belrolix.logdisreservas.GlobalVars;
import com.belrolix.util.AccountHelper;
import com.belrolix.util.GCMIntentServiceHelper;
import com.belrolix.util.HttpJsonAux;
import com.belrolix.util.MCryptUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps the Context given at construction and passes it to every GlobalVars,
 * AccountHelper and DataBaseHelper call, so one helper serves all requests for that context.
 */
public class HttpRequestHelper {
	
	private String TAG = "HTTP_REQUEST_HELPER";  
	/**
	 * Replaced with a fresh HttpJsonAux on each getJsonObjetRequest call, so it only refers to the
	 * object used by the most recent request.
	 */
	private HttpJsonAux REQUEST = null;
	/**
	 * Gates only the log line in getJsonObjetRequest; the public methods gate their logging on
	 * GlobalVars.DEBUG_STATUS instead.
	 */
	private boolean debug;
	GCMIntentServiceHelper gcm = null;
	private Context context;
	//Constructor con contexto por parametro
	public HttpRequestHelper(Context cont){
		context = cont;
		gcm = new GCMIntentServiceHelper(context);
	}
	
	/**
	 * Metodo que realiza el registro de un nuevo usuario
	 * @param number
	 * @param pass
	 * @param names
	 * @param email
	 * @return
	 */
	public int sendDataRegister(String number, String pass, String names, String email){
		// The token string is imei, number, pass and datetime joined with no separator: imei "A1",
		// number "77", pass "x", datetime "D" give "A1" + "77" + "x" + "D" = "A177xD".
		String imei = GlobalVars.getInstance().getImei(context);
		String gcmid = GlobalVars.getInstance().getStringParam(context, "REG_ID");
		// The datetime is read once and used both in the token string and as the datetime
		// parameter, so the two always carry the same value.
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		
		String strToToken = imei + number + pass + datetime;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			// If getToken throws, the stack trace is printed and token stays null, and the request
			// is still built and sent with that null value under "token".
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Register sends the phone under the key "number", while login sends its identifier under
		// "user"; changing a key changes the field the server receives.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("gcm", gcmid));
		params.add(new BasicNameValuePair("number", number));
		params.add(new BasicNameValuePair("pass", pass));
		params.add(new BasicNameValuePair("names", names));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "Enviando datos a: "+GlobalVars.URL_USER_REGISTER);
		
		// A null result covers three cases: no array returned, an empty array, or a first element
		// that is not a JSON object.
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_USER_REGISTER, params);
		
		if (jsonObject!=null){
			try {
				// getInt throws JSONException when "status" is missing or not numeric; the catch
				// below lets execution fall through to HTTP_RESULT_ERROR_CONNECT, so such a reply
				// reads as a connection failure.
				int logStatus = jsonObject.getInt("status");				
	            // USUARIO_ID is overwritten only when the status is OK and the reply has
	            // idcliente; otherwise any previously stored value is kept.
	            if (logStatus == GlobalVars.HTTP_RESULT_OK) {
	            	//Obtenemos parametros importantes
	    			if (jsonObject.has("idcliente"))
	    				GlobalVars.getInstance().setStringParam(context, "USUARIO_ID", jsonObject.getString("idcliente"));
	            }
	            // Any non-OK status from the server is returned unchanged, so callers see the
	            // server's own code rather than a local one.
	            return logStatus;
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	
	
	/**
	 * Metodo que envia valores de login al servidor
	 * @param user
	 * @param pass
	 * @return
	 */
	public int sendDataLogin(String user, String pass){
		//Obtenemos parametros adicionales de variables globales
		String imei = GlobalVars.getInstance().getImei(context);
		String gcmid = GlobalVars.getInstance().getStringParam(context, "REG_ID");
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		// The token uses the same layout as registration, with the user value in the place of the
		// number.
		String strToToken = imei + user + pass + datetime;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("gcm", gcmid));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("pass", pass));
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "Enviando datos a: "+GlobalVars.URL_USER_LOGIN);
		
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_USER_LOGIN, params);
		
		if (jsonObject!=null){
			try {
				int logStatus = jsonObject.getInt("status");				
	            // As in registration, USUARIO_ID is stored only for an OK reply that has
	            // idcliente, so a successful login keeps whatever id was already stored if the
	            // field is absent.
	            if (logStatus == GlobalVars.HTTP_RESULT_OK) {
	            	//Obtenemos parametros importantes
	    			if (jsonObject.has("idcliente"))
	    				GlobalVars.getInstance().setStringParam(context, "USUARIO_ID", jsonObject.getString("idcliente"));
	            }
	            return logStatus;
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	
	
	/**
	 * Metodo que hace una solicitud de automovil
	 * @return
	 */
	public int sendDataSolicitud(){
		//Obtenemos valores de los campos
		String coordenadas = GlobalVars.getInstance().getStringParam(context, "CARRERA_COORDENAS");
		// All ride fields come from GlobalVars string params, so they must be saved under these
		// exact keys before this method runs.
		String direccion = GlobalVars.getInstance().getStringParam(context, "CARRERA_DIRECCION");
		String descripcion =  GlobalVars.getInstance().getStringParam(context, "CARRERA_DESCRIPCION");
		String zona =  GlobalVars.getInstance().getStringParam(context, "CARRERA_ZONA");
		String telefono =  GlobalVars.getInstance().getStringParam(context, "CARRERA_TELEFNO");
		String grabar_direccion;
		// The stored boolean becomes the text flag sent to the server: true gives "1", false gives
		// "0".
		if(GlobalVars.getInstance().getBooleanParam(context, "CARRERA_GRABAR_DIRECCION"))
			grabar_direccion = "1";
		else
			grabar_direccion = "0";
		//Obtenemos parametros importantes
		
		AccountHelper account = new AccountHelper(context);
		String user = account.getUser();
		String pass = account.getPass();
		
		// Comprobamos el usuario antes de enviar
		try{
			// A null user makes length() throw, which the catch maps to the same
			// HTTP_RESULT_ERROR_LOGIN_FAILED as an empty user, so no request is made without a
			// stored account user.
			if (user.length()<=0){
				return GlobalVars.HTTP_RESULT_ERROR_LOGIN_FAILED;
			}
		}catch (Exception e) {
			e.printStackTrace();
			return GlobalVars.HTTP_RESULT_ERROR_LOGIN_FAILED;
		}		
		String imei = GlobalVars.getInstance().getImei(context);
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		
		//Construyendo token de seguridad 
		String strToToken = imei + user + coordenadas + datetime;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("pass", pass));
		params.add(new BasicNameValuePair("coordenadas", coordenadas));
		params.add(new BasicNameValuePair("direccion", direccion));
		params.add(new BasicNameValuePair("descripcion", descripcion));
		params.add(new BasicNameValuePair("zona", zona));
		params.add(new BasicNameValuePair("telefono", telefono));
		params.add(new BasicNameValuePair("grabar_direccion", grabar_direccion));
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "Enviando datos a: "+GlobalVars.URL_USER_SOLICITUD);
		
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_USER_SOLICITUD, params);
		
		if (jsonObject!=null){
			try {
				int logStatus = jsonObject.getInt("status");				
	            if (logStatus == GlobalVars.HTTP_RESULT_OK) {
	            	//Obtenemos parametros importantes
	    			String idcarrera = jsonObject.getString("idcarrera");
					// The stored CARRERA_ID is later read by requestCancel and
					// getUbicacionVehiculo to name this ride.
					GlobalVars.getInstance().setStringParam(context, "CARRERA_ID", idcarrera);
	            }
	            return logStatus;
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	
	
	/**
	 * Metodo para el ID de Google Cloud; no envia nada al servidor
	 * @param id
	 * @return
	 */
	public int updateGCMID(String id){
		AccountHelper account = new AccountHelper(context);
		account.getUser();
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	
	/**
	 * Metodo que realiza una cancelacion de la carrera
	 * @return
	 */
	public int requestCancel(){
		AccountHelper account = new AccountHelper(context);
		
		String user = account.getUser();
		String imei = GlobalVars.getInstance().getImei(context);
		// Reads the ride id saved by a successful sendDataSolicitud; it is both sent and joined
		// into the token.
		String idcarrera = GlobalVars.getInstance().getStringParam(context, "CARRERA_ID");
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		
		//Construyendo token de seguridad 
		String strToToken = imei + user + idcarrera + datetime;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("idcarrera", idcarrera));
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		// The debug log prints the full parameter list, token included, before sending.
		if (GlobalVars.DEBUG_STATUS)
		Log.i(TAG, "Enviando: " + params.toString() + " a: "+GlobalVars.URL_USER_CANCELAR);
		
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_USER_CANCELAR, params);
		
		if (jsonObject!=null){
			try {
				// The status is returned directly and no stored value changes, whatever the reply.
				return jsonObject.getInt("status");
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	
	
	/**
	 * Metodo que consulta la ubicacion del vehiculo con la url especificada
	 */
	public int getUbicacionVehiculo(){
		AccountHelper account = new AccountHelper(context);
		
		String user = account.getUser();
		
		String imei = GlobalVars.getInstance().getImei(context);
		String idcarrera = GlobalVars.getInstance().getStringParam(context, "CARRERA_ID");
		// CONDUCTOR_ID is read here but not written anywhere in this class; the token uses it
		// rather than the ride id, though both are sent.
		String idconductor = GlobalVars.getInstance().getStringParam(context, "CONDUCTOR_ID");
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		
		//Construyendo token de seguridad 
		String strToToken = imei + user + idconductor + datetime ;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("idcarrera", idcarrera));
		params.add(new BasicNameValuePair("idconductor", idconductor));
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		if (GlobalVars.DEBUG_STATUS)
		Log.i(TAG, "Enviando: " + params.toString() + " a: "+GlobalVars.URL_USER_OBTENERUBICACION);
		
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_USER_OBTENERUBICACION, params);
		
		if (jsonObject!=null){
			try {
				int logStatus = jsonObject.getInt("status");				
	            if (logStatus == GlobalVars.HTTP_RESULT_OK) {
	            	// An OK reply without "ubicacion" is logged and still returns OK, so
	            	// CONDUCTOR_UBICACION may then hold a location from an earlier call.
	            	if (jsonObject.has("ubicacion")){
	            		String ubicacion = jsonObject.getString("ubicacion");
	            		GlobalVars.getInstance().setStringParam(context, "CONDUCTOR_UBICACION", ubicacion);	            		
	            	}else{
	            		if (GlobalVars.DEBUG_STATUS)
	            			Log.e(TAG, "No se recibi\u00f3 parametro de ubicaci\u00f3n de vehiculo");
	            	}
	            }
            	return logStatus;
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	

	
	
	/**
	 * Metodo que se conecta al servidor, y obtiene el JSONObject response
	 * @param URL: URL en la cual se realizara la consulta POST
	 * @param PARAMS: Parametros en formato NameValuePair
	 * @return JSONObject de la respuesta resultante
	 */
	private JSONObject getJsonObjetRequest(String URL, ArrayList<NameValuePair> PARAMS){
		// A new HttpJsonAux is built per call and kept in REQUEST, so no request object is reused
		// between calls.
		REQUEST = new HttpJsonAux();
		 if(debug)
         	Log.i(TAG,"Enviando datos a " + URL);

		// The server reply is expected as a JSON array, and the method is always "POST".
		JSONArray jsonArray = REQUEST.getServerData(PARAMS, URL, "POST");
		// Only element 0 is used; any further elements in the array are ignored.
		if (jsonArray!=null)
			if (jsonArray.length()>0)
				try {
					return jsonArray.getJSONObject(0);
				} catch (JSONException e) {
					// If element 0 is not a JSON object, the exception is printed and the method
					// returns null below, which callers treat as a connection error.
					e.printStackTrace();
				}
		return null;
	}


	/**
	 * Metodo que actualiza los mensajes
	 * @param message: Mensaje a enviar
	 */
	public int updateMessage(String message){
		AccountHelper account = new AccountHelper(context);
		
		String user = account.getUser();
		// idcliente comes from the account extra "id" and is sent as a parameter but is not part
		// of the token.
		String idcliente = account.getExtra("id");
		
		String imei = GlobalVars.getInstance().getImei(context);
		String idconductor = GlobalVars.getInstance().getStringParam(context, "CONDUCTOR_ID");
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		
		//Construyendo token de seguridad 
		String strToToken = imei + user + idconductor + datetime ;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("idcliente", idcliente));
		params.add(new BasicNameValuePair("idconductor", idconductor));
		params.add(new BasicNameValuePair("mensaje", message));
		
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		if (GlobalVars.DEBUG_STATUS)
		Log.i(TAG, "Enviando: " + params.toString() + " a: "+GlobalVars.URL_USER_ACTUALIZARMENSAJES);
		
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_USER_ACTUALIZARMENSAJES, params);
		
		if (jsonObject!=null){
			try {
				int logStatus = jsonObject.getInt("status");				
	            if (logStatus == GlobalVars.HTTP_RESULT_OK) {
	            	if (jsonObject.has("mensajes")){
	            		// getJSONArray throws if "mensajes" exists but is not an array, which the
	            		// outer catch turns into HTTP_RESULT_ERROR_CONNECT before anything is
	            		// handed to GlobalVars.
	            		JSONArray mensajes = jsonObject.getJSONArray("mensajes");
	            		GlobalVars.getInstance().setMessagesList(mensajes);
	            		
	            	}else{
	            		if (GlobalVars.DEBUG_STATUS)
	            			Log.e(TAG, "No se recibi\u00f3 parametro mensajes");
	            	}
	            }
            	// Returned for any parsed status, including OK replies that carried no messages.
            	return logStatus;
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	
	
	
	/**
	 * Metodo que envia la calificacion del vehiculo
	 * @param calificacion: Estrellas, minimo 1
	 */
	public int sendCalificacion(int calificacion){
		// Ratings below 1 return HTTP_RESULT_ERROR_MISSING_DATA with no network call; no upper
		// bound is checked here, so 7 would be sent as "7".
		if (calificacion<1) return GlobalVars.HTTP_RESULT_ERROR_MISSING_DATA;
		
		AccountHelper account = new AccountHelper(context);
		
		String user = account.getUser();
		String idcliente = account.getExtra("id");
		
		String imei = GlobalVars.getInstance().getImei(context);
		String idconductor = GlobalVars.getInstance().getStringParam(context, "CONDUCTOR_ID");
		// The rating travels as decimal text, for example 4 becomes "4", and is not included in
		// the token.
		String idcalificacion = Integer.toString(calificacion);
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		
		//Construyendo token de seguridad 
		String strToToken = imei + user + idconductor + datetime ;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("idcliente", idcliente));
		params.add(new BasicNameValuePair("idconductor", idconductor));
		params.add(new BasicNameValuePair("calificacion", idcalificacion));
		
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		if (GlobalVars.DEBUG_STATUS)
		Log.i(TAG, "Enviando: " + params.toString() + " a: "+GlobalVars.URL_USER_CALIFICAR);
		
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_USER_CALIFICAR, params);
		
		if (jsonObject!=null){
			try {
				return jsonObject.getInt("status");
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	
	
	
	
	/**
	 * Metodo que solicita al servidor el restablecimiento del password
	 */
	public int sendRestablecerPass(String numero){
		String imei = GlobalVars.getInstance().getImei(context);
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		
		// No account lookup is done for a reset request, so it works before login; the token joins
		// imei, numero and datetime only.
		String strToToken = imei + numero + datetime;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("number", numero));
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "Enviando: " + params.toString() + " a: "+GlobalVars.URL_SOLICITAR_RESTABLECER_PASS);
		
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_SOLICITAR_RESTABLECER_PASS, params);
		
		if (jsonObject!=null){
			try {
				return jsonObject.getInt("status");
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	

	/**
	 * Metodo que envia el codigo pin al servidor para su verificacion
	 */
	public int verificarPassCode(String codigo){
		String imei = GlobalVars.getInstance().getImei(context);
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		
		// The pin code is both sent and joined into the token together with imei and datetime.
		String strToToken = imei + codigo + datetime;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("codigo", codigo));
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "Enviando datos a: "+GlobalVars.URL_SOLICITAR_VERIFICAR_PASSCODE);
		
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_SOLICITAR_VERIFICAR_PASSCODE, params);
		
		if (jsonObject!=null){
			try {
				return jsonObject.getInt("status");
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	
	
	/**
	 * Metodo que envia la nueva password del cliente, para actualizarla
	 * @param newpass
	 * @return
	 */
	public int actualizarPassword(String newpass){
		String imei = GlobalVars.getInstance().getImei(context);
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		
		// Only imei, the new password and datetime identify this request; no user or account value
		// is sent.
		String strToToken = imei + newpass + datetime;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		// The key is "newspass", not the argument name; the server reads this exact key.
		params.add(new BasicNameValuePair("newspass", newpass));
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "Enviando datos a: "+GlobalVars.URL_ACTUALIZAR_PASSWORD);
		
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_ACTUALIZAR_PASSWORD, params);
		
		if (jsonObject!=null){
			try {
				return jsonObject.getInt("status");
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	
	/**
	 * Metodo que sincroniza direcciones con el servidor 
	 * @return
	 */
	public int syncAddress(){
		//Obtenemos variables para construir el token
		String imei = GlobalVars.getInstance().getImei(context);
		AccountHelper account = new AccountHelper(context);
		String user = account.getUser();
		String idcliente = account.getExtra("id");
		String datetime = GlobalVars.getInstance().getCurrentDateTime();
		
		// The sync token joins only imei, user and datetime, while idcliente is sent alongside it.
		String strToToken = imei + user + datetime;
		String token = null;
		MCryptUtil crypt = new MCryptUtil();
		try {
			token = crypt.getToken(strToToken);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("idcliente", idcliente));
		params.add(new BasicNameValuePair("datetime", datetime));
		params.add(new BasicNameValuePair("token", token));
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "Enviando: " + params.toString() + " a: "+GlobalVars.URL_SINCRONIZAR_DIRECCIONES);
		
		JSONObject jsonObject = getJsonObjetRequest(GlobalVars.URL_SINCRONIZAR_DIRECCIONES, params);
		
		if (jsonObject!=null){
			try {
				int logStatus = jsonObject.getInt("status");	
				
	            if (logStatus == GlobalVars.HTTP_RESULT_OK) {
	            	//Obtenemos parametros importantes
	            	if(jsonObject.has("direcciones")){
	            		//Obtenemos las direcciones
	            		JSONArray direcciones = jsonObject.getJSONArray("direcciones");
	            		// Only a non-empty list touches the database; a missing or empty
	            		// "direcciones" leaves the stored addresses as they were and returns the
	            		// status.
	            		if (direcciones.length()>0){
	            			//Abriendo la base de datos y reemplazando las direcciones guardadas
		            		DataBaseHelper database = new DataBaseHelper(context);
		            		database.open();
		            		// Runs once before the insert loop with null selection and arguments;
		            		// nothing here restores removed rows if later inserts fail.
		            		database.delete(DataBaseHelper.TABLE_NAME, null, null);
		            		
		            		for (int i = 0; i<direcciones.length(); i++){
		            			// Each element is parsed in its own try, so one bad entry is
		            			// skipped without ending the loop: with three entries where the
		            			// second lacks "zona", two rows are inserted.
		            			try{
		            				JSONObject jdata = direcciones.getJSONObject(i);
		        	            	//Obteniendo datos individuales de las direcciones
		            				String direccion = jdata.getString("direccion");
		            				String zona = jdata.getString("zona");
		            				String coordenadas = jdata.getString("coordenadas");
		            				// Column names DIRECCION, ZONA and COORDENADAS must match the
		            				// table defined in DataBaseHelper.
		            				ContentValues vals = new ContentValues();
		            				vals.put("DIRECCION", direccion);
		            				vals.put("ZONA", zona);
		            				vals.put("COORDENADAS", coordenadas);
		            				//Insertando en la base de datos
		            				database.insert(DataBaseHelper.TABLE_NAME, vals);
		            				Log.e(TAG, "Direcci\u00f3n Grabada");
		            				
		            			}catch (JSONException e) {
		    						e.printStackTrace();
		    					}
		            		}   
		            		// Closed after the loop, before returning the OK status for a replaced
		            		// address list.
		            		database.close();
		            		return logStatus;
	            		}
	            		
	            	}
			}
	            // Reached for a non-OK status, or for OK when the reply has no non-empty address
	            // list.
	            return logStatus;
			}catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return GlobalVars.HTTP_RESULT_ERROR_CONNECT;
	}
	
}
