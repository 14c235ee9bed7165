/*
 * Obtains a push registration id for the device and keeps it in the default shared preferences.
 * registerGCM first reads any stored id; only when none is found does it start the inner
 * background task. That task registers with the project key and stores the id together with the
 * app's version code. The helper and the task share the gcm and regId fields.
 */
package com.belrolix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrolix.logdisreservas.GlobalVars;

import java.io.IOException;

public class GCMIntentServiceHelper {
	
	public static final String TAG = "GCMIntentServiceHelper";
	public static final String PREF_REG_ID = "REG_ID"; 
	public static final String PREF_APP_VERSION = "appVersion";
	
	GoogleCloudMessaging gcm = null;
	private SharedPreferences preferences;
	private Context context = null;
	private String regId = null;

	public GCMIntentServiceHelper(Context cont){
		this.context = cont;
	}
	
	public String registerGCM(){
		if (GlobalVars.DEBUG_STATUS) Log.i(TAG, "Registrando dispositivo");
		
		this.gcm = GoogleCloudMessaging.getInstance(this.context);
		// Returns the stored id or null; the stored app version is not compared here.
		regId = getRegistrationID();
		// Only register in the background when no id is stored yet
		if (TextUtils.isEmpty(regId)) {
			new asyncSaveGCMID().execute();
		}else {
			if (GlobalVars.DEBUG_STATUS) Log.i(TAG, "El dispositivo ya se encuentra registrado: "+regId);
		}
		// On a first run this is still empty: the background task fills regId and the preferences
		// later, so callers only see the new id on a later call.
		return regId;
	}
	
	public class asyncSaveGCMID extends AsyncTask<String, Integer, Void>{
		
		@Override
		protected Void doInBackground(String... params) {
			//Register GCM service
			try {
				// Covers a task executed directly, without registerGCM having created the instance
				// first.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				// A blocking network call, allowed because doInBackground runs off the main
				// thread. On IOException nothing is stored, so the next registerGCM tries again.
				regId = gcm.register(GlobalVars.GOOGLE_API_PROYECT_KEY);
				if (GlobalVars.DEBUG_STATUS) Log.i(TAG, "Dispositivo registrado: "+regId);
				
				storeRegistrationID(regId);
				
			} catch (IOException e) {
				if (GlobalVars.DEBUG_STATUS) Log.e(TAG, "Error :"+e.getMessage());
			}
			return null;
		}
		
	}
	
 	/**
 	 * Reads the installed package's versionCode; a missing package is rethrown as an unchecked
 	 * exception.
 	 */
 	private static int getAppVersion(Context context) {
		try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	if (GlobalVars.DEBUG_STATUS) Log.e(TAG, "Error obteniendo nversión de la app");
            throw new RuntimeException(e);
        }
	}
	
 	private void storeRegistrationID(String regId) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
 		SharedPreferences.Editor editor = this.preferences.edit();
 		
 		editor.putString(PREF_REG_ID, regId);
 		editor.putInt(PREF_APP_VERSION, getAppVersion(this.context));
		// commit writes synchronously, which suits the background thread this runs on.
		editor.commit();
	}
 	
 	private String getRegistrationID() {
		SharedPreferences recuperarPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		return recuperarPrefs.getString(PREF_REG_ID, null);
	}

}
