/*
 * Collects registration data, validates it, stores it in GlobalVars and sends it to the server in
 * a background task. onCreate registers for GCM push before the user does anything. When the
 * server accepts the data, the stored phone and password are registered as a device account along
 * with the stored user id. The user then resumes a pending request or goes to the map; if account
 * registration fails, the user goes to the login screen instead. Every navigation out of here
 * finishes this activity before starting the next one.
 */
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
import android.widget.EditText;

import com.belrolix.services.HttpRequestHelper;
import com.belrolix.util.AccountHelper;
import com.belrolix.util.DialogHelper;
import com.belrolix.util.GCMIntentServiceHelper;

public class RegistrousuarioActivity extends ActionBarActivity {

	EditText 	input_number, 
				input_pass, 
				input_pass_confim, 
				input_names, 
				input_email;
	private String TAG = "REGISTROUSUARIO_ACTIVITY";

	/**
	 * Trimmed copies of the inputs. They are set on each tap of the register button and read later
	 * by verficarCampos and by the background task.
	 */
	private String numberValue = null;
	private String passValue = null;
	private String namesValue = null;
	private String emailValue = null;
	private String cpassValue = null;

	GCMIntentServiceHelper gcm = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registrousuario);

		input_number = (EditText) findViewById(R.id.input_user);
		input_pass = (EditText) findViewById(R.id.input_pass);
		input_pass_confim = (EditText) findViewById(R.id.input_pass_confirm);
		input_names = (EditText) findViewById(R.id.input_nombres);
		input_email = (EditText) findViewById(R.id.input_email);
		
		// Registration starts on creation, whether or not the user finishes registering.
		gcm = new GCMIntentServiceHelper(this);
		gcm.registerGCM();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registrousuario, menu);
		return true;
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
	 * Button click handler. The button is disabled during validation and enabled again right after
	 * the task is queued, not when it finishes. The values are written to GlobalVars before the
	 * request because the success path reads the phone and password back from there.
	 */
	public void actionButtonRegistro(View view) {
		view.setEnabled(false);
		numberValue = input_number.getText().toString().trim();
		passValue = input_pass.getText().toString().trim();
		cpassValue = input_pass_confim.getText().toString().trim();
		namesValue = input_names.getText().toString().trim();
		emailValue = input_email.getText().toString().trim();

		if (verficarCampos()) {
			GlobalVars.getInstance().setStringParam(getApplicationContext(), "USUARIO_TELEFONO", numberValue);
			GlobalVars.getInstance().setStringParam(getApplicationContext(), "USUARIO_PASS", passValue);
			GlobalVars.getInstance().setStringParam(getApplicationContext(), "USUARIO_NOMBRES", namesValue);
			GlobalVars.getInstance().setStringParam(getApplicationContext(), "USUARIO_EMAIL", emailValue);
			new asyncSendDataRegister().execute();
			view.setEnabled(true);
		} else {
			view.setEnabled(true);
		}
	}

	// metodo para validar campos registro
	public boolean verficarCampos() {

		// Every rule is checked before deciding, so all failing fields are marked with setError
		// and listed in one dialog. The rules are: phone exactly 10 characters, password at least
		// 8, confirmation equal to the password, names at least 6, email optional. Returns true
		// only when there are no errors.
		int num_errores = 0;

		String msg;
		boolean number_ok, pass_ok, cpass_ok, names_ok, email_ok;
		
		String aux = "";
		
		number_ok = (numberValue.length() == 10);
		pass_ok = (passValue.length() > 7);
		cpass_ok = passValue.equals(cpassValue);
		names_ok = (namesValue.length() > 5);
		// Requires one or more letters, digits, dots, underscores or hyphens, then an @, then at
		// least one label ending in a dot, then a letters-only ending. A value with no dot after
		// the @ fails.
		email_ok = emailValue.matches("[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+");

		if (!number_ok) {
			input_number.setError("Ingrese un número de celular válido");
			aux += "\n- Ingrese un número de celular válido";
			num_errores++;
		}
		if (!pass_ok) {
			input_pass.setError("La contraseña debe contener al menos 8 caracteres");
			aux += "\n- La contraseña debe contener al menos 8 caracteres";
			num_errores++;
		}
		if (!cpass_ok) {
			input_pass_confim.setError("La contraseña de verificación no concuerda");
			aux += "\n- La contraseña de verificación no concuerda";
			num_errores++;
		}
		if (!names_ok) {
			input_names.setError("Ingrese su nombre y apellido");
			aux += "\n- Ingrese su nombre y apellido";
			num_errores++;
		}
		// The email rule applies only when the field is not empty. This test uses the untrimmed
		// field while emailValue is trimmed, so three spaces count as filled and then fail the
		// pattern as an empty string.
		if (input_email.length() > 0) {
			if (!email_ok) {
				input_email.setError("Ingrese una dirección de email válida");
				aux += "\n- Ingrese una dirección de email válida";
				num_errores++;
			}
		}

		if (num_errores > 0) {

			msg = "Por favor atienda lo siguiente para continuar: " + "\n";
			msg += aux;

			DialogHelper.getInstance().alertDialog(this, "Ups!", msg);

		} else {

			return true;

		}

		return false;

	}
	
	/**
	 * Routes the user after registration using the stored request coordinates and address. The map
	 * opens when the coordinate string is null or empty, the address is empty, the coordinate
	 * string has 3 characters or fewer, or any exception occurs. Otherwise a non-cancelable dialog
	 * asks whether to continue.
	 */
	public void verificarSolictudPendiente() {

		String latlng = GlobalVars.getInstance().getStringParam(getApplicationContext(), "CARRERA_COORDENAS");
		String direccion = GlobalVars.getInstance().getStringParam(getApplicationContext(), "CARRERA_DIRECCION");

		if (latlng != null) {
			if ("".equals(latlng) || "".equals(direccion)) {
				loadMapaActivity();
			} else {
				
				try {
					if (latlng.length() > 3) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Solicitud pendiente")
						.setMessage("Tiene una solicitud pendiente, desea continuar con ella?")
						.setCancelable(false)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("SI",
								new DialogInterface.OnClickListener() {
									// Continues the pending request in SolicitarActivity, keeping
									// the stored data.
									public void onClick(
											DialogInterface dialog, int id) {
										Intent iSolicitar = new Intent(
												RegistrousuarioActivity.this,
												SolicitarActivity.class);
										RegistrousuarioActivity.this.finish();
										RegistrousuarioActivity.this.startActivity(iSolicitar);
									}
								})
						.setNegativeButton("NO",new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								// Declining clears the stored request before opening the map.
								GlobalVars.getInstance().clearSolicitud(RegistrousuarioActivity.this);
								Intent iMapa = new Intent(RegistrousuarioActivity.this, MapaActivity.class);
								RegistrousuarioActivity.this.finish();
								RegistrousuarioActivity.this.startActivity(iMapa);
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						loadMapaActivity();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					loadMapaActivity();
				}
				
			}
		} else {
			loadMapaActivity();
		}
	}

	/**
	 * finish is called before startActivity. The new activity still starts, and this one is not
	 * left on the back stack.
	 */
	public void loadMapaActivity() {
		Intent iMapa = new Intent(RegistrousuarioActivity.this,	MapaActivity.class);
		RegistrousuarioActivity.this.finish();
		RegistrousuarioActivity.this.startActivity(iMapa);
	}
	
	// asincrono para enviar datos
	public class asyncSendDataRegister extends AsyncTask<String, Integer, Void> {

		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask makes the background write
		 * visible to onPostExecute.
		 */
		private int http_result;

		@Override
		protected void onPreExecute() {
			// Shown before the request starts and closed first thing in onPostExecute, whatever
			// the result.
			DialogHelper.getInstance().showNotification(RegistrousuarioActivity.this, "El proceso de registro está en marcha, por favor espere unos segundos");
		}

		@Override
		protected Void doInBackground(String... params) {

			HttpRequestHelper REQUEST = new HttpRequestHelper(RegistrousuarioActivity.this);
			// Uses the outer activity's fields set by actionButtonRegistro; they are not passed
			// through params.
			http_result = REQUEST.sendDataRegister(numberValue, passValue, namesValue, emailValue);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			DialogHelper.getInstance().closeNotification();
			
			switch (http_result) {

			case GlobalVars.HTTP_RESULT_OK:

				// USUARIO_ID is read from GlobalVars here and handed to the account as the "id"
				// extra.
				String id = GlobalVars.getInstance().getStringParam(RegistrousuarioActivity.this, "USUARIO_ID");
				AccountHelper account = new AccountHelper(RegistrousuarioActivity.this);
				Bundle extraData = new Bundle();
				extraData.putString("id", id);
				// The account name and password are read back from GlobalVars, the values saved
				// before the request.
				boolean registerAccountResult = account.register(GlobalVars.getInstance().getStringParam(RegistrousuarioActivity.this, "USUARIO_TELEFONO"), 
						GlobalVars.getInstance().getStringParam(RegistrousuarioActivity.this, "USUARIO_PASS"), extraData);
				
				// A created account leads to the pending-request check; otherwise the user is sent
				// to log in.
				if(registerAccountResult){
					verificarSolictudPendiente();
				} else {
					Intent iLogin = new Intent(RegistrousuarioActivity.this, LoginActivity.class);
					RegistrousuarioActivity.this.finish();
					RegistrousuarioActivity.this.startActivity(iLogin);
				}
				
				break;
				
			case GlobalVars.HTTP_RESULT_ERROR_ALREADY_FOUND_DATA:
				DialogHelper.getInstance().alertDialog(RegistrousuarioActivity.this, "Algo no va bien!",
						"Hemos notado que tu número ya se encuentra registrado en nuestros sistemas, no podemos volver a registrarte");
				break;

			// Any result other than the two handled codes is reported as a connection problem.
			default:
				DialogHelper.getInstance().alertDialog(RegistrousuarioActivity.this, "Registro fallido",
						"Parece que hay problemas con su conexión de internet");
				break;
			}
			
		}

	}

}
