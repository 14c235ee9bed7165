package com.belrolix.logdisreservas;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrolix.services.HttpRequestHelper;
import com.belrolix.util.AccountHelper;
import com.belrolix.util.DialogHelper;
import com.belrolix.util.GCMIntentServiceHelper;

/**
 * Login screen. It checks the form, then sends the credentials in a background task. On success it
 * registers an Android account and goes either to the pending request or to the map.
 */
public class LoginActivity extends ActionBarActivity  {

	//LOGCAT TAG
	private String TAG = "LOGIN_ACTIVITY";
	
	//DEFINICION DE OBJETOS QUE INTERACTUAN EN LA ACTIVIDAD
	EditText input_user,input_pass;
	Button btn_login,btn_registro;
	
	//VALORES DE LOS CAMPOS
	private String userValue;
	private String passValue;
	
	/**
	 * A new helper is created and registerGCM() runs on every onCreate of this activity.
	 */
	GCMIntentServiceHelper gcm = null;//Clase encargada del regisro GCM
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		//INICIALIZACION DE COMPONENTES DE LA INTERFAZ
		input_user = (EditText)findViewById(R.id.input_user);
		input_pass = (EditText)findViewById(R.id.input_pass);
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_registro = (Button)findViewById(R.id.btn_registrarme);
		
		//INICIALIZAR EL SERVICIO DE NOTIFICACIONES PUSH (GOOGLE CLOUD MESSAGES)
		gcm = new GCMIntentServiceHelper(LoginActivity.this);
		gcm.registerGCM();
	}
	//---------------------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		// Returning false means the inflated menu is never shown for this activity.
		return false;
	}
	//---------------------------------------------------------------------------------
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	//---------------------------------------------------------------------------------
	
	/**
	 * Metodo que envia la peticion de inicio de sesion a la capa de 
	 * servicios usando un objeto especialmente creado para esta tarea
	 * previamente se hace una validacion de los campos.
	 * @param view
	 */
	public void actionButtonLogin(View view){
		// The button is off only while the fields are read and checked. execute() returns as soon
		// as the task is queued, so the button is on again before the server answers.
		view.setEnabled(false);
		// Kept in fields because the background task and onPostExecute read userValue and
		// passValue. Both are trimmed, so surrounding spaces are neither checked nor sent.
		userValue = input_user.getText().toString().trim();
		passValue = input_pass.getText().toString().trim();
		if(verficarCampos()){
			//Enviar los datos de inicio de sesion al servidor web mediante el servicio datos
			asyncSendDataLogin send = new asyncSendDataLogin();
			send.execute();
		}
		view.setEnabled(true);
	}//Finaliza actionButtonLogin
	//---------------------------------------------------------------------------------
	
	
	/**
	 * Metodo encargado de crear laactividad para 
	 * registrar nuevos usuario
	 * @param view vista de la aplicacion de logdis
	 */
	public void actionButtonRegistrar (View view){
		Intent iLoad = new Intent(LoginActivity.this,RegistrousuarioActivity.class);
		startActivity(iLoad);
	}//Finaliza actionButtonRegistrar
	//---------------------------------------------------------------------------------
	
	
	/**
	 * Metodo encargado de crear la actividad para
	 * restablecer una contraseña olvidada
	 * teniendo como argumento la vista 
	 * @param view
	 */
	public void actionButtonRestablecer (View view){
		//Crear la actividad para solicitar el restablecimiento
		Intent iSolicitar = new Intent(LoginActivity.this,SolicitarreestablecerActivity.class);
		startActivity(iSolicitar);
	}//Fin actionButtonRestablecer
	//---------------------------------------------------------------------------------
	
	
	/**
	 * Metodo encargado de realizar la validacion de los campos 
	 * del formulario
	 * deben tenerse presente de ingrese todos los campos obligatorios
	 * @return validacion de campos
	 */
	public boolean verficarCampos(){
		//VALIDACION DE LOS CAMPOS
		boolean resultado = false;
		int errores = 0;//Contador de campos errados
		
		
		//Variables de respaldo logico
		boolean validar_user = false;
		boolean validar_pass = false;
		
		//Variables con el error presente
		String error_message = "";
		
		//Verificar la longitud de los campos
		validar_user = (userValue.length()>7) ? true : false ;
		// Like the user check just above, a value passes only with 8 or more characters after
		// trim. For example "1234567" fails and "12345678" passes.
		validar_pass = (passValue.length()>7) ? true : false ;
		
		//Verificar campo usuario
		if(!validar_user){
			// Each failing field gets its own inline error and one line in error_message, so a
			// single dialog lists both problems.
			input_user.setError("Ingrese su número de celular");
			error_message = error_message + "\n- "+"Ingrese su número de celular";
			errores++;
		}
		
		//Verificar campo contraseña
		if(!validar_pass){
			input_pass.setError("Ingrese su contraseña");
			error_message = error_message + "\n- "+"Ingrese su contraseña";
			errores++;
		}
		
		// The dialog appears only when at least one field failed. True is returned only when both
		// fields pass.
		if(errores>0)
			DialogHelper.getInstance().alertDialog(LoginActivity.this, "Ups!", "Por favor atienda lo siguiente para continuar: \n"+error_message);
		else
			resultado = true;
		return resultado;
	}//Finaliza verificarCampos
	//---------------------------------------------------------------------------------
	
	/**
	 * Metodo encargado de verificar que hay solitiudes 
	 * pendientes 
	 */
	public void verificarSolictudPendiente (){
		/****Verificamos si existe una solicitud previa guardada***/
		String coordenadas = GlobalVars.getInstance().getStringParam(getApplicationContext(), "CARRERA_COORDENAS");
		// These are the keys MapaActivity.solicitarTaxi writes when a request is started.
		String direccion = GlobalVars.getInstance().getStringParam(getApplicationContext(), "CARRERA_DIRECCION");
		// A null coordinates value means no request was ever saved, so the map opens directly.
		if(coordenadas!=null){
			if("".equals(coordenadas) || "".equals(direccion)){//No existen datos, realizar geolocalizacion de nuevo
				loadMapaActivity();
			}else{//Existen datos de una solicitud previa, plantear al usuario si continua 
				
				try{
				// Only coordinates longer than 3 characters count as a saved request worth
				// offering. Anything shorter goes straight to the map.
				if(coordenadas.length()>3){//Se continua con la solicitud 
					
					// 1. Instantiate an AlertDialog.Builder with its constructor
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					
					// 2. Chain together various setter methods to set the dialog characteristics
					builder.setTitle("Solicitud pendiente")
							.setMessage("Tiene una solicitud pendiente, desea continuar con ella?")
						   .setCancelable(false)
						   .setIcon(android.R.drawable.ic_dialog_info)
						   .setPositiveButton("SI", new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						            	   // User clicked OK button
						            	   Intent iSolicitar = new Intent(LoginActivity.this,SolicitarActivity.class);
						            	   // finish() comes before startActivity so the login
						            	   // screen leaves the back stack. The dialog is not
						            	   // cancelable, so one of the two buttons must be
						            	   // pressed.
						            	   finish();
						            	   startActivity(iSolicitar);
						            	   
						               }
						           })
						   .setNegativeButton("NO", new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						            	   // User cancelled the dialog
						            	   GlobalVars.getInstance().clearSolicitud(LoginActivity.this);//Eliminar todas las preferencias para crear una nueva solicitud
							       		   Intent iMapa = new Intent(LoginActivity.this,MapaActivity.class);
						            	   finish();
							       		   startActivity(iMapa);
						               }
						           });
					
					// 3. Get the AlertDialog from create()
					AlertDialog alert = builder.create();
					
					// 4. Show the dialog
					alert.show();
				}else{//No se continua
					loadMapaActivity();
				}
				}catch(Exception e){
					// Any failure while building or showing the dialog falls back to the map.
					e.printStackTrace();
					loadMapaActivity();
				}
			}
		}else{
			//Iniciar sesion nueva
			loadMapaActivity();
		}
	}//Finaliza verificarSolictudPendiente
	//---------------------------------------------------------------------------------
	
	/**
	 * Metodo encargado de crear nueva actividad
	 * con la clase con el mapa 
	 */
	public void loadMapaActivity(){
		Intent iMapa = new Intent(LoginActivity.this,MapaActivity.class);
		// Finishing first keeps Back on the map from returning to the login screen.
		finish();
		startActivity(iMapa);
	}
	//Finaliza loadMapaActivity
	//---------------------------------------------------------------------------------
	
	
	
	  /************************************************************************************* 
	  *   CLASE INTERNA ENCARGADA DE ENVIAR LOS DATOS DEL FORMULARIO Y  
	  *   REALIZAR EL INICIO DE SESION EN EL SERVIDOR WEB USANDO LAS 
	  *   CLASES DE LA CAPA DE SERVICIOS
	  *   
	  ************************************************************************************/
	
	public class asyncSendDataLogin extends AsyncTask<String,Integer,Void> {
		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask makes the background write
		 * visible on the UI thread.
		 */
		private int http_result;
	  	
	  	@Override
      protected void onPreExecute(){
	  		//Mostrar una notificacion de espera
			DialogHelper.getInstance().showNotification(LoginActivity.this, "El proceso de registro está en marcha, por favor espere unos segundos");
		}//Finaliza onPreExecute
	  	//---------------------------------------------------------------------------------
	  	
	  	@Override
      protected void onPostExecute(Void result){
	  		//Cerrar la notificacion mostrada
	  		DialogHelper.getInstance().closeNotification();
	  		// Server codes: 1 is accepted, 7 means wrong credentials. Every other value is
	  		// reported as a connection problem.
	  		switch (http_result) {
			case GlobalVars.HTTP_RESULT_OK://EXITO LA VALIDACION EN EL WEBSERVICE
				//Crear una cuenta en el sistema de android
				AccountHelper account = new AccountHelper(LoginActivity.this);
				Bundle extraData = new Bundle();
				// The account carries the user id stored in GlobalVars under USUARIO_ID as extra
				// data.
				extraData.putString("id", GlobalVars.getInstance().getStringParam(LoginActivity.this, "USUARIO_ID"));
				boolean registerAccountResult = account.register(userValue, passValue, extraData);
				// The next screen opens only when the Android account was created. Otherwise the
				// user stays here with an error.
				if(registerAccountResult){
					//Cargar la actividad sollo si se ha creado la cuenta
					//Verificar si hay una solicitud anterior
					//Sino hay una solicitud anterior entonces cargar mapa
					verificarSolictudPendiente();
				}else{//sino hubo exito en la creacion de la cuenta
					DialogHelper.getInstance().alertDialog(LoginActivity.this, "Lo sentimos", "Algo no salió bien, por favor intentelo nuevamente");
				}
				break;
			case GlobalVars.HTTP_RESULT_ERROR_LOGIN_FAILED:
				DialogHelper.getInstance().alertDialog(LoginActivity.this, "Algo no va bien", "Al parecer los datos no son los correctos, intenta nuevamente");
				break;
			default://ERROR
				DialogHelper.getInstance().alertDialog(LoginActivity.this, "Registro fallido", "Parece que hay problemas con su conexión de internet");
				break;
			}
	  	
		}//Finaliza onPostExecute
	  	//---------------------------------------------------------------------------------
	  	
	  	@Override
      protected Void doInBackground(String... params) {
	  		
	  		// Runs off the UI thread, so nothing in here touches views.
	  		HttpRequestHelper REQUEST = new HttpRequestHelper(LoginActivity.this);
	  		http_result = REQUEST.sendDataLogin(userValue,passValue);//Enviar los datos de inicio de sesion al servidor
	  		     
		return null;
		}
	  	//---------------------------------------------------------------------------------
	  }//Finaliza asyncSendDataLogin que extiende de la clase AsyncTask
	  //---------------------------------------------------------------------------------
	

	
	
	
}
