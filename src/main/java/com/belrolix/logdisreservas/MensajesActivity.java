/*
 * Shows a chat between the client and a vehicle as a scrolling list of message bubbles. On create
 * it rebuilds the list from the message store in GlobalVars and starts a background update.
 * Sending adds the typed text at once as a client message and starts another update; if that
 * update succeeds, the list is rebuilt from the store again. While the activity is resumed,
 * messages pushed through the "BROADCAST_CHAT" broadcast are added as vehicle messages. A static
 * flag, read through activityIsOpen, tracks whether the activity is between onStart and onStop.
 */
package com.belrolix.logdisreservas;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrolix.services.HttpRequestHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MensajesActivity extends Activity {

	private static String TAG = "MENSAJES_ACTIVITY";
	
	/**
	 * Message owner codes as they appear in the stored "owner" field. getLayoutRow treats only "2"
	 * specially, so any other value, "1" included, is drawn on the left.
	 */
	private final String TYPE_MESSAGE_CLIENTE = "1";
    private final String TYPE_MESSAGE_VEHICLE = "2";

    /**
     * Set to the most recently created instance in onCreate and not cleared by this class.
     */
    public static Activity ActivityThis;
	
	public MensajesActivity() {}

	/**
	 * Static, so it is shared by all instances and can be read through activityIsOpen without a
	 * reference to the activity.
	 */
	private static boolean active = false;
	private ViewGroup messagesContainer;
    private ScrollView scrollContainer;
    private EditText inputMensaje;
    
    /**
     * setFinishOnTouchOutside needs API 11. The annotation only silences the lint check and adds
     * no runtime guard.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws, so
		// this call has to stay ahead of the layout inflation.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
        // Inflate our UI from its XML layout description.
        setContentView(R.layout.activity_mensajes);
        setFinishOnTouchOutside(false);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);

        messagesContainer = (ViewGroup) findViewById(R.id.messagesContainer);
        scrollContainer = (ScrollView) findViewById(R.id.scrollContainer);
        inputMensaje = (EditText) findViewById(R.id.input_message);

        // The container is filled from the store first, then a background update starts. The views
        // must be looked up above because both calls use them.
        loadMessages();
        updateMessages();

        ActivityThis = this;
        active = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mensajes, menu);
		// Returning false keeps the inflated menu from being displayed.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Click handler for the send button. Empty or whitespace-only text does nothing. Otherwise the
	 * trimmed text is shown at once as a client message with the local time, the field is cleared,
	 * and a new update task copies valueMensaje when it is constructed.
	 */
	public void enviarMensaje(View view){
		valueMensaje = inputMensaje.getText().toString().trim();
		if(valueMensaje != null && valueMensaje.length() > 0){
			insertMessage(TYPE_MESSAGE_CLIENTE, valueMensaje, getCurrentDate());
			inputMensaje.setText("");
			new asyncUpdateMessages().execute();
		}
	}
	
	/**
	 * Holds the last trimmed text sent. Each asyncUpdateMessages copies it when constructed, so
	 * the first task, started from onCreate, sees null.
	 */
	private String valueMensaje = null;

    /**
     * Clears every row and re-adds one per stored map, reading the "owner", "fecha" and "mensaje"
     * keys. Rows added directly by enviarMensaje or updateUI are dropped unless the store holds
     * them too.
     */
    private void loadMessages() {
        if (GlobalVars.DEBUG_STATUS) {
            Log.i(TAG, "Solicitando mensajes...");
        }
        messagesContainer.removeAllViews();

        ArrayList<HashMap<String, String>> mensajes = GlobalVars.getInstance().getMessajes();

        Log.i(TAG, "Total mensajes: " + mensajes.size());

        for (int i = 0; i < mensajes.size(); i++) {
            HashMap<String, String> mensaje = mensajes.get(i);
            String owner = mensaje.get("owner");
            String fecha = mensaje.get("fecha");
            String msg = mensaje.get("mensaje");
            insertMessage(owner, msg, fecha);
        }
    }

    private void updateMessages(){
        new asyncUpdateMessages().execute();
    }
    
    /**
     * Sends the captured message through HttpRequestHelper.updateMessage off the UI thread. Back
     * on the UI thread, it rebuilds the list only when the result equals HTTP_RESULT_OK; any other
     * result leaves the screen unchanged.
     */
    public class asyncUpdateMessages extends AsyncTask<Void, Integer, Void>{

    	private int http_result;
    	// El mensaje de este envio, tomado al crear la tarea
    	private final String mensaje = valueMensaje;
    	
		@Override
		protected Void doInBackground(Void... params) {
			HttpRequestHelper REQUEST = new HttpRequestHelper(MensajesActivity.this);
	    	http_result = REQUEST.updateMessage(mensaje);
			return null;
		}
    	
    	@Override
		protected void onPostExecute(Void result) {
    		
    		switch (http_result) {
    		
    		case GlobalVars.HTTP_RESULT_OK:
    			loadMessages();
    			break;
    		}
		}
    	
    }
    
    /**
     * Appends one bubble and scrolls to the end. The first two scroll calls run before the new row
     * is measured, so the posted fullScroll repeats the scroll after the pending layout pass to
     * reach the real bottom.
     */
    public void insertMessage(String direccionMensaje, String msg, String date) {
    	LinearLayout newMessage = getLayoutRow(direccionMensaje, msg, date);
        // add message to container
        messagesContainer.addView(newMessage);

        // Scroll to bottom
        if (scrollContainer.getChildAt(0) != null) {
            scrollContainer.scrollTo(scrollContainer.getScrollX(), scrollContainer.getChildAt(0).getHeight());
        }
        scrollContainer.fullScroll(View.FOCUS_DOWN);
        scrollContainer.post(new Runnable() {
            public void run() {
                scrollContainer.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
        
    /**
     * Inflated with a null parent, so the root's layout_ attributes from XML are ignored and
     * explicit wrap_content params are set below. direccion must not be null, since equals is
     * called on it.
     */
    private LinearLayout getLayoutRow(String direccion, String msg, String date){

    	LinearLayout newMessage = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.rowschat, null);
    	TextView msg_text = (TextView) newMessage.findViewById(R.id.message_text);
    	TextView date_text = (TextView) newMessage.findViewById(R.id.time_text);
    	
    	msg_text.setText(msg);
    	date_text.setText(date);
    	
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	
    	int bg = R.drawable.left_message_bg;
    	
    	// Vehicle messages get the right-hand background and right gravity. The same params object
    	// is applied to both the time label and the row.
    	if(direccion.equals(TYPE_MESSAGE_VEHICLE)){
    		
    		bg = R.drawable.right_message_bg;
    	    params.gravity = Gravity.RIGHT;
    	    date_text.setLayoutParams(params);
    	}
    	newMessage.setLayoutParams(params);
    	msg_text.setBackgroundResource(bg);
    	
    	return newMessage;
    	
    }
    
    private String getCurrentDate() {

		Calendar now = Calendar.getInstance();

		// Fields are not zero-padded and Calendar.MONTH is zero-based. So month index 2 prints as
		// 3, and a time of 9 h 7 min 3 s prints as "9:7:3".
		String fecha = Integer.toString(now.get(Calendar.YEAR)) + "-"
				+ Integer.toString(now.get(Calendar.MONTH) + 1) + "-"
				+ Integer.toString(now.get(Calendar.DATE)) + " "
				+ Integer.toString(now.get(Calendar.HOUR_OF_DAY)) + ":"
				+ Integer.toString(now.get(Calendar.MINUTE)) + ":"
				+ Integer.toString(now.get(Calendar.SECOND));

		return fecha;
		
	}
	
	/***
	 * LIFE CYCLE
	 */
	@Override
	public void onStart() {
		super.onStart();          
		// active is true from onStart through onStop, so it also stays true while the activity is
		// paused.
		active = true;
	}

	@Override
	public void onResume() {
		super.onResume();   
		active = true;
		// Registration here and unregistration in onPause must stay paired, because unregistering
		// a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(broadcastChatReceiver, new IntentFilter("BROADCAST_CHAT"));
	}

	@Override
	public void onPause() {
		super.onPause();
		active = false;
		unregisterReceiver(broadcastChatReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();     
		active = false;
	}

	public static boolean activityIsOpen(){
		return active;
	}
	
	/***
	 * BROADCAST CHAT
	 */
	private BroadcastReceiver broadcastChatReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// For a receiver registered this way, onReceive runs on the main thread, so updateUI
			// can touch views directly.
			updateUI(intent);
		}
	};

	/**
	 * Only intents carrying a "message" extra add a row. It is shown as a vehicle message stamped
	 * with the device's local time, not a time from the sender.
	 */
	private void updateUI(Intent intent) {
		Bundle extra = intent.getExtras();
		if(intent.hasExtra("message")){
			String msg = extra.getString("message");
			if(GlobalVars.DEBUG_STATUS) Log.i(TAG, "BroadCast: " + msg);
			insertMessage(TYPE_MESSAGE_VEHICLE, msg, getCurrentDate());
		}
	}
		
}
