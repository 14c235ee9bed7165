/*
 * Process-wide singleton that holds the app's constants: server URLs, HTTP result codes,
 * preference keys, screen ids and rating values. It also offers helpers over the default
 * SharedPreferences. Reads go straight to the preferences of the given Context, and every setter
 * commits synchronously, so one screen can write a value that another reads right away, as
 * DireccionesActivity does for the request address. Besides that, it keeps an in-memory message
 * list parsed from JSON, and it reports the device id and the drawable folder that matches the
 * screen density.
 */
package com.belrolix.logdisreservas;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalVars {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static GlobalVars instance = new GlobalVars();

    public static GlobalVars getInstance()
    {
        return instance;
    }
    /**
     * Callers such as DireccionesActivity.loadAddress check this flag before verbose logging.
     */
    public static boolean DEBUG_STATUS = false;

    //Constantes generales
    public static int MAP_ZOOM = 16;
    public static String ACCOUNT_TYPE = "com.belrolix.logdisreservas";
    public static String SUF_MAP_SEARCH = ", guayaquil, ecuador";
    public static String GOOGLE_API_PROYECT_KEY = "YOUR_GOOGLE_PROJECT_NUMBER";
    /**
     * 20000 ms is 20 seconds.
     */
    public static int TIMER_INTERVAL = 20000; //milisegundos (1000 ms = 1 seg)

    //Configuracion de red
    public static String URLBASE = System.getProperty("logdis.urlbase", "https://booking.example/");
    public static String URLHTTPBASE = System.getProperty("logdis.urlhttpbase", "http://static.example/");
    //Paths relativos a la variable URLBASE
    public static String URL_USER_LOGIN = URLBASE + "mobile/login";
    public static String URL_USER_REGISTER = URLBASE + "mobile/userregistration";
    public static String URL_USER_SOLICITUD = URLBASE + "mobile/solicitud";
    public static String URL_USER_CANCELAR= URLBASE + "mobile/cancelarsolicitud";
    public static String URL_USER_OBTENERUBICACION= URLBASE + "mobile/ubicacionvehiculo";
    public static String URL_USER_ACTUALIZARGCM= URLBASE + "mobile/actualizargcm";
    public static String URL_USER_CALIFICAR= URLBASE + "mobile/calificar";
    public static String URL_USER_ACTUALIZARMENSAJES= URLBASE + "mobile/actualizarmensajes";
    public static String URL_SOLICITAR_RESTABLECER_PASS= URLBASE + "mobile/restablecerpass";
    public static String URL_SOLICITAR_VERIFICAR_PASSCODE= URLBASE + "mobile/verificarpasscode";
    public static String URL_ACTUALIZAR_PASSWORD= URLBASE + "mobile/actualizarpassword";
    public static String URL_SINCRONIZAR_DIRECCIONES= URLBASE + "mobile/syncaddress";

    /**
     * Built from URLHTTPBASE, not URLBASE.
     */
    public static String URL_HTTP_IMAGES_AVATAR= URLHTTPBASE+ "src/images/avatars/formats/";

    public static String FOLDER_HDPI= "drawable-hdpi";
    public static String FOLDER_MDPI= "drawable-mdpi";
    public static String FOLDER_XHDPI= "drawable-xhdpi";
    public static String FOLDER_XXHDPI= "drawable-xxhdpi";

    //Constantes para el manejo del http_result
    public static final int HTTP_RESULT_ERROR_CONNECT = 0;
    public static final int HTTP_RESULT_OK = 1;
    public static final int HTTP_RESULT_ERROR_TOKEN = 2;
    public static final int HTTP_RESULT_ERROR_MISSING_DATA = 3;
    public static final int HTTP_RESULT_ERROR_ALREADY_FOUND_DATA = 4;
    public static final int HTTP_RESULT_ERROR_DB_PROCESS = 5;
    public static final int HTTP_RESULT_ERROR_UNKNOWN = 6;
    public static final int HTTP_RESULT_ERROR_LOGIN_FAILED = 7;
    public static final int HTTP_RESULT_NO_FOUNT_RECORD = 8;

    //Constantes para el manejo de preferencias
    public static final String PREF_USER_EMAIL = "USUARIO_EMAIL";
    public static final String PREF_USER_PASS = "USUARIO_PASS";
    public static final String PREF_USER_NAMES = "USUARIO_NOMBRES";
    public static final String PREF_USER_ID = "USUARIO_ID";
    public static final String PREF_USER_PHONE = "USUARIO_TELEFONO";

    public static final String PREF_INTENT_FILTER_CHAT = "BROADCAST_CHAT";
    public static final String PREF_INTENT_FILTER_CARRERA = "BROADCAST_CHAT";

    public static final String PREF_CURRENT_SCREEN = "CURRENT_SCREEN";

    /**
     * Each setter overwrites this cached reference; the getters ignore it and read the preferences
     * directly.
     */
    private SharedPreferences PARAMS;

    public static final String PREF_CARRERA_DIRECCION = "CARRERA_DIRECCION";
    public static final String PREF_CARRERA_COORDENADAS = "CARRERA_COORDENAS";
    public static final String PREF_CARRERA_DESCRIPCION = "CARRERA_DESCRIPCION";
    public static final String PREF_CARRERA_ZONA = "CARRERA_ZONA";
    public static final String PREF_CARRERA_TELEFONO = "CARRERA_TELEFNO";
    public static final String PREF_CARRERA_GRABAR_DIRECCION = "CARRERA_GRABAR_DIRECCION";
    public static final String PREF_CARRERA_ID = "CARRERA_ID";

    public static final String PREF_CONDUCTOR_ID = "CONDUCTOR_ID";
    public static final String PREF_CONDUCTOR_NOMBRES = "CONDUCTOR_NOMBRES";
    public static final String PREF_CONDUCTOR_VEHICULO = "CONDUCTOR_VEHICULO";
    public static final String PREF_CONDUCTOR_CELULAR = "CONDUCTOR_CELULAR";
    public static final String PREF_CONDUCTOR_UBICACION = "CONDUCTOR_UBICACION";
    public static final String PREF_CONDUCTOR_FOTO = "CONDUCTOR_FOTO";

    public static final int CURRENT_SCREEN_MAP = 0;
    public static final int CURRENT_SCREEN_BUSCANDO = 1;
    public static final int CURRENT_SCREEN_ENCAMINO = 2;

    public static final int PREF_CALIFICACION_EXCELENTE = 1;
    public static final int PREF_CALIFICACION_BUENA = 2;
    public static final int PREF_CALIFICACION_REGULAR = 3;
    public static final int PREF_CALIFICACION_MALA = 4;

    /**
     * Kept in memory only and never persisted. setMessagesList refills it, and getMessajes hands
     * out this same list object, so callers see later refills.
     */
    private ArrayList<HashMap<String, String>> MENSAJES = new ArrayList<HashMap<String, String>>();

    public SharedPreferences getParams(Context ct)
    {
        return PreferenceManager.getDefaultSharedPreferences(ct);
    }

    public int getIntParam(Context ct,String param_name)
    {
        // A missing key yields 0.
        return PreferenceManager.getDefaultSharedPreferences(ct).getInt(param_name, 0);
    }

    public void setIntParam(Context ct, String param_name, int value)
    {
        this.PARAMS = PreferenceManager.getDefaultSharedPreferences(ct);
        SharedPreferences.Editor editor = PARAMS.edit();
        editor.putInt(param_name, value);
        // commit writes synchronously and returns whether it succeeded; that result is not checked
        // here.
        editor.commit();
    }

    public String getStringParam(Context ct,String param_name)
    {
        // A missing key yields null.
        return PreferenceManager.getDefaultSharedPreferences(ct).getString(param_name, null);
    }

    public void setStringParam(Context ct, String param_name, String value)
    {
        this.PARAMS = PreferenceManager.getDefaultSharedPreferences(ct);
        SharedPreferences.Editor editor = PARAMS.edit();
        editor.putString(param_name, value);
        editor.commit();
    }

    public boolean getBooleanParam(Context ct,String param_name)
    {
        // A missing key yields false.
        return PreferenceManager.getDefaultSharedPreferences(ct).getBoolean(param_name, false);
    }

    public void setBoolenParam(Context ct, String param_name, boolean value)
    {
        this.PARAMS = PreferenceManager.getDefaultSharedPreferences(ct);
        SharedPreferences.Editor editor = PARAMS.edit();
        editor.putBoolean(param_name, value);
        editor.commit();
    }

    public void clearSolicitud(Context ct)
    {
        this.PARAMS = PreferenceManager.getDefaultSharedPreferences(ct);
        SharedPreferences.Editor editor = PARAMS.edit();

        // Putting a null string in a SharedPreferences editor removes the key, so getStringParam
        // returns null for each of these afterwards.
        editor.putString(PREF_CARRERA_COORDENADAS,null);
        editor.putString(PREF_CARRERA_DIRECCION,null);
        editor.putString(PREF_CARRERA_DESCRIPCION,null);
        editor.putString(PREF_CARRERA_ZONA,null);
        editor.putString(PREF_CARRERA_TELEFONO,null);
        editor.putString(PREF_CARRERA_ID, null);
        // The flag is set to false rather than removed, which reads the same as absent through
        // getBooleanParam.
        editor.putBoolean(PREF_CARRERA_GRABAR_DIRECCION, false);
        editor.commit();
    }

    public void clearConductorData(Context ct)
    {
        this.PARAMS = PreferenceManager.getDefaultSharedPreferences(ct);
        SharedPreferences.Editor editor = PARAMS.edit();

        // Same removal-by-null as clearSolicitud, applied to the driver keys.
        editor.putString(PREF_CONDUCTOR_ID,null);
        editor.putString(PREF_CONDUCTOR_NOMBRES,null);
        editor.putString(PREF_CONDUCTOR_VEHICULO,null);
        editor.putString(PREF_CONDUCTOR_CELULAR,null);
        editor.putString(PREF_CONDUCTOR_UBICACION,null);
        editor.putString(PREF_CONDUCTOR_FOTO,null);
        editor.commit();
    }

    public String getImei(Context ct){
        TelephonyManager tm = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever TelephonyManager reports, which can be null when no device id is
        // available.
        String imei = tm.getDeviceId();
        return imei;
    }

    public String getSourceFolderResolution(Context ct){
        // Display density is a scale factor relative to 160 dpi, so 1.0 is mdpi and 2.0 is xhdpi.
        float density = ct.getResources().getDisplayMetrics().density;
        String subFolder;
        // Only exact matches of 1.0, 1.5 and 2.0 pick their own folder, and anything above 2.0
        // maps to xxhdpi. Other values below 2.0, such as 0.75 or 1.33, fall back to mdpi.
        if(density == 1.0f){
            subFolder = GlobalVars.FOLDER_MDPI;
        }else if(density == 1.5f){
            subFolder = GlobalVars.FOLDER_HDPI;
        }else if(density == 2.0f){
            subFolder = GlobalVars.FOLDER_XHDPI;
        }else if(density > 2.0f){
            subFolder = GlobalVars.FOLDER_XXHDPI;
        }else{
            subFolder = GlobalVars.FOLDER_MDPI;
        }
        return subFolder;
    }

    public void setMessagesList(JSONArray mensajes){
        // Null or empty input leaves the previous list as it is instead of clearing it.
        if(mensajes!=null && mensajes.length()>0)
        {
            this.MENSAJES.clear();
            for(int item=0;item<mensajes.length();item++) {
                HashMap<String, String> mensaje = new HashMap<String, String>();
                // An element with a missing field or a non-object entry is logged and skipped
                // while the others are still added, so the list can end up shorter than the array.
                try {
                    JSONObject jdata = mensajes.getJSONObject(item);
                    mensaje.put("owner",jdata.getString("owner"));
                    mensaje.put("leido", jdata.getString("leido"));
                    mensaje.put("fecha",jdata.getString("fecha"));
                    mensaje.put("mensaje",jdata.getString("mensaje"));
                    this.MENSAJES.add(mensaje);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }
    public ArrayList<HashMap<String, String>> getMessajes(){
        return this.MENSAJES;
    }

    public String getCurrentDateTime(){
        // Uses the default locale's date-time style, so the text depends on the device settings.
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        Date date = new Date();
        String current = dateFormat.format(date);
        return current;
    }
}
