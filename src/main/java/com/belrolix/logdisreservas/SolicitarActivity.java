/*
 * Lets a logged-in user fill in and send a pickup request with address, description, zone and
 * phone. The form is prefilled from values stored in GlobalVars under the CARRERA_ keys, and every
 * valid submit rewrites those keys from the form, so the two stay in step. If the user is logged
 * in and ticks the checkbox, the address is also saved in the local database, once per coordinate
 * string, before the request is sent in a background task. A successful send moves on to
 * BuscandounidadActivity. A user who is not logged in is sent to LoginActivity instead.
 */
package com.belrolix.logdisreservas;

import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belrolix.services.DataBaseHelper;
import com.belrolix.services.HttpRequestHelper;
import com.belrolix.util.AccountHelper;
import com.belrolix.util.DialogHelper;

public class SolicitarActivity extends ActionBarActivity {

	private String TAG = "SOLICITAR_ACTIVITY";

	EditText	input_direccion, 
				input_descripcion, 
				input_zona, 
				input_telefono;

	CheckBox check_grabar;

	private AccountManager accountManager;
	/**
	 * Read once in onCreate. enviarSolicitud uses this cached value, so a login made elsewhere is
	 * not seen until the activity is created again.
	 */
	private boolean isLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solicitar);

		input_direccion = (EditText) findViewById(R.id.input_direccion);
		input_descripcion = (EditText) findViewById(R.id.input_descripcion);
		input_zona = (EditText) findViewById(R.id.input_zona);
		input_telefono = (EditText) findViewById(R.id.input_telefono);
		check_grabar = (CheckBox) findViewById(R.id.check_grabar_direccion);
		
		AccountHelper account = new AccountHelper(getApplicationContext());
		isLogin = account.isUserLogin();	
		
		// The address is restored whether or not the user is logged in; the other fields are
		// restored only when logged in.
		setValue(input_direccion, "CARRERA_DIRECCION");
		
		if (isLogin) {
			
			// The account user name is the default phone; a non-empty stored CARRERA_TELEFNO
			// replaces it.
			input_telefono.setText(account.getUser());
			
			String num = GlobalVars.getInstance().getStringParam(this, "CARRERA_TELEFNO");
			if(num != null) setValue(input_telefono, "CARRERA_TELEFNO");
			
			setValue(input_descripcion, "CARRERA_DESCRIPCION");
			setValue(input_zona, "CARRERA_ZONA");
			
			boolean grabar = GlobalVars.getInstance().getBooleanParam(this, "CARRERA_GRABAR_DIRECCION");
			if(grabar) check_grabar.setChecked(true);			
		
		}
		
	}

	/**
	 * Copies a stored string into the field only when it is non-null and non-empty, so an empty
	 * stored value keeps the field's current text.
	 */
	private void setValue(EditText input, String prefijo){
		String value = GlobalVars.getInstance().getStringParam(SolicitarActivity.this, prefijo);
		if(value != null){
			if(value.length() > 0){
				input.setText(value);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.solicitar, menu);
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
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void enviarSolicitud(View view){
		// Disabled while validating; every path below enables it again before returning.
		view.setEnabled(false);
		
		// inicializamos el asyncronico
		if (verificarCampos()) {
			
			// Values are stored trimmed, even before the login check, so a user sent to log in
			// keeps them for the next time onCreate fills the form.
			GlobalVars.getInstance().setStringParam(this, "CARRERA_DIRECCION", input_direccion.getText().toString().trim());
			GlobalVars.getInstance().setStringParam(this, "CARRERA_DESCRIPCION", input_descripcion.getText().toString().trim());
			GlobalVars.getInstance().setStringParam(this, "CARRERA_ZONA", input_zona.getText().toString().trim());
			GlobalVars.getInstance().setStringParam(this, "CARRERA_TELEFNO", input_telefono.getText().toString().trim());
			GlobalVars.getInstance().setBoolenParam(SolicitarActivity.this, "CARRERA_GRABAR_DIRECCION", check_grabar.isChecked());
			
			if(isLogin){
			
				if(check_grabar.isChecked()){
					
					DataBaseHelper database = new DataBaseHelper(this);
					database.open();
					try{
						//buscamos sis ya existe la direccion
						String query = "SELECT COORDENADAS FROM " + DataBaseHelper.TABLE_NAME + " WHERE COORDENADAS = ?";
						String [] query_args = { GlobalVars.getInstance().getStringParam(this, "CARRERA_COORDENAS") };
						Cursor row = database.rawQuery(query, query_args);
						
						if(row.getCount() > 0){
							Log.i(TAG, "Las coordenadas de la dirección ya se encuentran grabadas");
						} else {
							ContentValues vals = new ContentValues();
							vals.put("DIRECCION", input_direccion.getText().toString().trim());
							vals.put("ZONA", input_zona.getText().toString().trim());
							vals.put("COORDENADAS", GlobalVars.getInstance().getStringParam(this, "CARRERA_COORDENAS"));
							database.insert(DataBaseHelper.TABLE_NAME, vals);
							Log.e(TAG, "Dirección Grabada");
						}
						row.close();
					
					} catch (Exception e){
						// Database errors are logged and not rethrown, so the request below is
						// still sent.
						Log.e(TAG, "Error insertando datos en la DB local");
					}
					
					// Closed after the try block, whether or not the query or insert succeeded.
					database.close();

				}

				// Called with no arguments; the form values were written to GlobalVars above,
				// before this task starts.
				new asyncSendDataSolicitud().execute();
				// Re-enabled once the task is queued, not when it finishes.
				view.setEnabled(true);
			
			} else {
				view.setEnabled(true);
				// When not logged in, no request is sent and this activity stays under the login
				// screen.
				Intent iLoad = new Intent(this, LoginActivity.class);
				startActivity(iLoad);
			}

		} else {
			view.setEnabled(true);
		}
	} 
	
	// metodo para validar campos de la solicitud
	public boolean verificarCampos(){
		
		// Each rule is checked before returning, so all failing fields are marked at once. Lengths
		// are measured on the untrimmed field text: address and description need at least 11
		// characters, zone at least 6, phone exactly 10. An address of 9 letters plus two trailing
		// spaces passes with length 11 yet is stored as 9 characters.
		int num_errores = 0;

		String msg;

		boolean direccion_ok, descripcion_ok, zona_ok, telefono_ok;
		
		String aux = "";

		direccion_ok = (input_direccion.length() > 10);
		descripcion_ok = (input_descripcion.length() > 10);
		zona_ok = (input_zona.length() > 5);
		telefono_ok = (input_telefono.length() == 10);
		

		if (!direccion_ok) {
			input_direccion.setError("Ingrese una dirección válida");
			aux += "\n- Ingrese una dirección válida";
			num_errores++;
		}
		if (!descripcion_ok){ 
			input_descripcion.setError("La descripción de su dirección es muy corta");
			aux += "\n- La descripción de su dirección es muy corta";
			num_errores++;
		}
		if (!zona_ok) {
			input_zona.setError("Ingrese el nombre del barrio, ciudadela o sector donde se encuentra");
			aux += "\n- Ingrese el nombre del barrio, ciudadela o sector donde se encuentra";
			num_errores++;
		}
		if (!telefono_ok) {
			input_telefono.setError("Es importante que ingrese un número celular válido");
			aux += "\n- Es importante que ingrese un número celular válido";
			num_errores++;
		}

		if (num_errores > 0) {

			msg = "Por favor solucione lo siguiente para continuar: " + "\n";
			msg += aux;

			// One dialog with an empty title lists every failed rule, each on its own line after
			// the heading.
			DialogHelper.getInstance().alertDialog(this, "", msg);

		} else {
			return true;
		}

		return false;
	}

	// asincrono para enviar datos
	public class asyncSendDataSolicitud extends AsyncTask<String, Integer, Void> {

		private int http_result;

		@Override
		protected void onPreExecute() {
			// Shown before the request starts and closed first thing in onPostExecute, whatever
			// the result.
			DialogHelper.getInstance().showNotification(SolicitarActivity.this, "Estamos recibiendo los datos de su ubicación, por favor espere unos segundos");
		}

		@Override
		protected Void doInBackground(String... params) {
			HttpRequestHelper REQUEST = new HttpRequestHelper(SolicitarActivity.this);
			http_result = REQUEST.sendDataSolicitud();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			DialogHelper.getInstance().closeNotification();
			
			switch (http_result) {

			case GlobalVars.HTTP_RESULT_OK:
				Intent iBuscar = new Intent(SolicitarActivity.this, BuscandounidadActivity.class);
				// NO_HISTORY keeps the search screen out of the back stack once the user leaves
				// it. This activity is finished too, so back does not return to the form.
				iBuscar.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				SolicitarActivity.this.finish();
				SolicitarActivity.this.startActivity(iBuscar);
				break;
			
			case GlobalVars.HTTP_RESULT_ERROR_LOGIN_FAILED:
				// A rejected identity asks the user to log out and in again. The stored form
				// values are kept, and the user stays on the form.
				DialogHelper.getInstance().alertDialog(SolicitarActivity.this, "No se puede identificar usuario", "Por favor cierre sesión y vuelva a identificarse");
				break;
				
			// Any other result is reported as a connection problem, and the form stays open for
			// another try.
			default:
				DialogHelper.getInstance().alertDialog(SolicitarActivity.this, "Recepción fallida",
						"Parece que hay problemas con su conexión de internet");
				break;
			}

		}

	}
}
