package com.belrolix.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialogos comunes de las pantallas: la alerta con boton de aceptar y la notificacion de espera,
 * de la que se mantiene una sola abierta.
 */
public class DialogHelper {
	private static DialogHelper instance = new DialogHelper();

	public static DialogHelper getInstance()
	{
		return instance;
	}

	private ProgressDialog notification = null;

	public void alertDialog(Context context, String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title)
			   .setMessage(message)
			   .setPositiveButton("Aceptar", null)
			   .show();
	}

	public void showNotification(Context context, String message){
		closeNotification();
		notification = ProgressDialog.show(context, "Por favor espere", message, true, false);
	}

	public void closeNotification(){
		if(notification != null && notification.isShowing()){
			notification.dismiss();
		}
		notification = null;
	}
}
