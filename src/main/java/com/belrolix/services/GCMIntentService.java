/*
 * Handles Google Cloud Messaging push intents on the IntentService worker thread. onHandleIntent
 * filters by GCM message type and then by the "type" extra, and hands vehicle-assigned,
 * service-finished and chat-message pushes to one handler each. Each handler saves data in
 * GlobalVars or reads the message. It then either broadcasts "BROADCAST_CHAT" to a screen that is
 * already open, or posts a notification through sendNotification. The first two handlers also
 * start the next activity directly when the phone is not locked. TYPE_* values select the
 * notification content, and TYPE_NOTIFICATION_* values are the ids it is posted under.
 */
package com.belrolix.services;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrolix.logdisreservas.BuscandounidadActivity;
import com.belrolix.logdisreservas.CalificarActivity;
import com.belrolix.logdisreservas.GlobalVars;
import com.belrolix.logdisreservas.MensajesActivity;
import com.belrolix.logdisreservas.R;
import com.belrolix.logdisreservas.VehiculoencaminoActivity;

/**
 * Procesa los mensajes GCM entregados por {@code GCMBroadcastReceiver} y libera el wake lock al
 * terminar mediante {@code GCMBroadcastReceiver.completeWakefulIntent()}.
 */
public class GCMIntentService extends IntentService {

	public static final String		TAG							= "GCMIntentService";

	/**
	 * Keys that sendNotification switches on to pick the title, the target activity and the
	 * notification id.
	 */
	public static final int			TYPE_VEHICLE_ASSIGN			= 1;
	public static final int			TYPE_FINAL_CARRERA			= 2;
	public static final int			TYPE_MENSAJE_VEHICLE		= 3;

	/**
	 * Ids passed to NotificationManager.notify; a new notification with the same id replaces the
	 * one already shown under that id.
	 */
	public static final int			TYPE_NOTIFICATION_VEHICLE_ASSING	= 1;
	public static final int			TYPE_NOTIFICATION_FINAL_CARRERA		= 2;
	public static final int			TYPE_NOTIFICATION_MENSAJE_VEHICLE	= 2;

	public GCMIntentService() {
		// Names the worker thread on which IntentService runs onHandleIntent, one intent at a
		// time.
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your
		// BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "HandleIntent On: " + extras.toString());
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			if (GlobalVars.DEBUG_STATUS)
				Log.i(TAG, "Extras Receive");
			/*
			 * Filter messages based on message type; message types that are
			 * not handled here are ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				if (GlobalVars.DEBUG_STATUS)
					Log.e(TAG, "Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				if (GlobalVars.DEBUG_STATUS)
					Log.e(TAG, "Deleted messages on server: " + extras.toString());
			}
			// If it's a regular GCM message, do some work.
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// The three checks are separate ifs compared against exact strings, so an unknown
				// type does nothing.
				if (intent.hasExtra("type")) {
					String type = intent.getStringExtra("type");
					if (GlobalVars.DEBUG_STATUS)
						Log.i(TAG, ">> " + extras.toString());
					if (type.equals("vehiculo_asignado")) {
						procesarVehiculoAsignado(intent);
					}
					if (type.equals("carrera_terminada")) {
						procesarFinDeCarrera(intent);
					}
					if (type.equals("mensajes")) {
						procesarMensajes(intent);
					}
				}
			}
		}
		// Placed outside every branch, so empty bundles and ignored message types also release the
		// wake lock.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	public void procesarVehiculoAsignado(Intent intent) {
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "run procesarVehiculoAsignado");
		String type = intent.getStringExtra("type");
		String message = intent.getStringExtra("message");
		// The six driver extras are stored under CONDUCTOR_* keys before any broadcast or activity
		// start, so they are already saved when the next screen opens.
		GlobalVars.getInstance().setStringParam(this, "CONDUCTOR_ID", intent.getStringExtra("idconductor"));
		GlobalVars.getInstance().setStringParam(this, "CONDUCTOR_UBICACION",
				intent.getStringExtra("ubicacion"));
		GlobalVars.getInstance().setStringParam(this, "CONDUCTOR_NOMBRES",
				intent.getStringExtra("nombres"));
		GlobalVars.getInstance().setStringParam(this, "CONDUCTOR_FOTO", intent.getStringExtra("avatar"));
		GlobalVars.getInstance().setStringParam(this, "CONDUCTOR_VEHICULO",
				intent.getStringExtra("vdescripcion"));
		GlobalVars.getInstance().setStringParam(this, "CONDUCTOR_CELULAR",
				intent.getStringExtra("celular"));

		// If the search screen is showing, it is told through a broadcast carrying
		// vehiculo_en_camino=1, and no notification is posted.
		if (BuscandounidadActivity.activityIsOpen()) {
			Intent intentVehiculoToBuscando = new Intent("BROADCAST_CHAT");
			intentVehiculoToBuscando.putExtra("vehiculo_en_camino", 1);
			sendBroadcast(intentVehiculoToBuscando);
		}else {
			sendNotification(
					"El vehículo que solicitó está en camino",
					TYPE_VEHICLE_ASSIGN);
			KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// True while the lock screen is up. In that case only the notification is left;
			// otherwise the screen is also opened directly.
			boolean phoneLocked = myKM.inKeyguardRestrictedInputMode();
			if (!phoneLocked) {
				Intent iVehiculo = new Intent(getBaseContext(), VehiculoencaminoActivity.class);
				// NEW_TASK is required to start an activity from a service context. CLEAR_TOP with
				// SINGLE_TOP reuses an existing instance instead of stacking a new one.
				iVehiculo.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getApplicationContext().startActivity(iVehiculo);
			}
		}
	}

	private void procesarFinDeCarrera(Intent intent) {
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "run procesarFinDeCarrera");
		GlobalVars.getInstance().setStringParam(this, "CONDUCTOR_ID", intent.getStringExtra("idconductor"));
		if (BuscandounidadActivity.activityIsOpen()) {
			// Closes the search screen through its static instance before the rating flow starts,
			// and marks the map as the current screen.
			BuscandounidadActivity.ActivityThis.finish();
		}
		GlobalVars.getInstance().setIntParam(this, "CURRENT_SCREEN", GlobalVars.CURRENT_SCREEN_MAP);
		if (VehiculoencaminoActivity.activityIsOpen()) {
			Intent intentFinToVehiculo = new Intent("BROADCAST_CHAT");
			intentFinToVehiculo.putExtra("vehiculo_en_camino", 1);
			sendBroadcast(intentFinToVehiculo);
		}else {
			sendNotification(
					"Por favor califique el servicio",
					TYPE_FINAL_CARRERA);
			KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			boolean phoneLocked = myKM.inKeyguardRestrictedInputMode();
			if (!phoneLocked) {
				Intent iCalificar = new Intent(getBaseContext(), CalificarActivity.class);
				// NO_HISTORY keeps the rating screen off the back stack once the user leaves it.
				iCalificar.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getApplicationContext().startActivity(iCalificar);
			}
		}
	}

	private void procesarMensajes(Intent intent) {
		if (GlobalVars.DEBUG_STATUS)
			Log.i(TAG, "run procesarMensajes");
		// Without a "message" extra, only an error is logged.
		if (intent.hasExtra("message")) {
			final String mensaje = intent.getStringExtra("message");
			HttpRequestHelper helper = new HttpRequestHelper(this);
			helper.updateMessage("");
			// The text reaches an open chat screen through the broadcast. Otherwise a notification
			// is posted, but no activity is launched here.
			if (MensajesActivity.activityIsOpen()) {
				Intent intentMessagesToChat = new Intent("BROADCAST_CHAT");
				intentMessagesToChat.putExtra("message", mensaje);
				sendBroadcast(intentMessagesToChat);
			} else {
				sendNotification(
						"El conductor asignado le ha enviado un mensaje",
						TYPE_MENSAJE_VEHICLE);
			}
		} else {
			if (GlobalVars.DEBUG_STATUS)
				Log.e(TAG, "precesarMensajes: No se encontro extra <mensajes> ");
		}
	}

	/**
	 * Put the message into a notification and post it.
	 * 
	 * @param msg
	 * @param typeNotification
	 */
	public void sendNotification(String msg, int typeNotification) {
		Context context = getApplicationContext();
		String titleNotify = null;
		Intent intent = null;
		// First switch: title and tap target for each of the three TYPE_* values.
		switch (typeNotification) {
		case TYPE_VEHICLE_ASSIGN:
			titleNotify = "Vehículo en camino";
			intent = new Intent(this, VehiculoencaminoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NO_HISTORY);
			break;
		case TYPE_FINAL_CARRERA:
			titleNotify = "Servicio concluido";
			intent = new Intent(this, CalificarActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
		case TYPE_MENSAJE_VEHICLE:
			titleNotify = "Nuevo mensaje";
			intent = new Intent(this, MensajesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			break;

		default:
			break;
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent that matches
		// the same target activity, so a tap opens the latest intent. The builder below uses this
		// intent for both the body tap and the action button, cancels the notification when
		// tapped, and vibrates after 100 ms for 250 ms, pauses 100 ms, then vibrates 500 ms.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		/**
		 * Builder para notificaciones
		 */
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setContentIntent(contentIntent)
				.setTicker(titleNotify)
				.setContentTitle(titleNotify)
				// Set Text
				.setContentText(msg)
				// Set Icon
				.setSmallIcon(R.drawable.ic_launcher)
				// Set Action
				.addAction(R.drawable.ic_launcher, titleNotify, contentIntent)

				// Set Vibrate
				.setVibrate(new long[] { 100, 250, 100, 500 })

				// Set Sound
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				// Dismiss Notification
				.setAutoCancel(true);
		/**
		 * Generando notificación
		 */
		Notification notification = builder.build();
		// Second switch: picks the notification id, so a type outside the three cases posts
		// nothing.
		switch (typeNotification) {
		case TYPE_VEHICLE_ASSIGN:
			mNotificationManager.notify(TYPE_NOTIFICATION_VEHICLE_ASSING, notification);
			break;
		case TYPE_FINAL_CARRERA:
			mNotificationManager.notify(TYPE_NOTIFICATION_FINAL_CARRERA, notification);
			break;
		case TYPE_MENSAJE_VEHICLE:
			mNotificationManager.notify(TYPE_NOTIFICATION_MENSAJE_VEHICLE, notification);
			break;
		default:
			break;
		}

	}
}
