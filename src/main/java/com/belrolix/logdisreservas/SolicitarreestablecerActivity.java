/*
 * Runs a two-step account reset: the user enters a phone number to ask the server for a code, then
 * enters the code received to verify it. Each button handler checks its field, stores the trimmed
 * text in an activity field, and starts an AsyncTask whose doInBackground reads that field and
 * calls HttpRequestHelper off the UI thread. onPostExecute maps the returned int to a dialog, and
 * a successful verification opens ActualizarpasswordActivity instead. Because the tasks read
 * numberValue and codeValue, a handler must set its field before calling execute().
 */
package com.belrolix.logdisreservas;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.belrolix.services.HttpRequestHelper;
import com.belrolix.util.DialogHelper;

public class SolicitarreestablecerActivity extends ActionBarActivity {

	EditText user_number, user_code;
	/**
	 * Written by the button handlers and read by the background tasks. Each keeps the last value
	 * that passed validation.
	 */
	String numberValue, codeValue;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solicitarreestablecer);
		
		user_number = (EditText)findViewById(R.id.input_numero);
        user_code = (EditText)findViewById(R.id.input_codigo);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.solicitarreestablecer, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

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

    public void actionButtonSolicitar(View view){

            // The button is enabled again at the end of this same method, right after the task is
            // started, so it is not held disabled while the request runs.
            view.setEnabled(false);
            int errores = 0;
            String error_msg = "";
            boolean number_ok;


            numberValue = user_number.getText().toString().trim();
            // Only the length is checked, after trimming: "1234567" (7 characters) is rejected and
            // "12345678" is accepted.
            number_ok = (numberValue.length() > 7)?true:false;

            if(!number_ok){
                user_number.setError("Ingrese su número de celular");
                error_msg += "\n- Ingrese su número de celular";
                errores++;
            }

            // Each failed check adds a line to error_msg and one to errores, so the dialog lists
            // every problem on its own line.
            if(errores > 0){
                DialogHelper.getInstance().alertDialog(this, "Ups!", "Por favor atienda lo siguiente para continuar: \n"+error_msg);

            }else{
                new asyncSendRestablecer().execute();
            }
        	view.setEnabled(true);
	}

    public void actionButtonVerificarCodigo(View view){

        view.setEnabled(false);
        int errores = 0;
        String error_msg = "";
        boolean code_ok;


        codeValue = user_code.getText().toString().trim();
        // The code must be exactly 5 characters: "1234" and "123456" are both rejected.
        code_ok = (codeValue.length() == 5)?true:false;

        if(!code_ok){
            user_code.setError("Ingrese códigor");
            error_msg += "\n- Ingrese el código recibido por sms o email";
            errores++;
        }

        if(errores > 0){
            DialogHelper.getInstance().alertDialog(this, "Ups!", "Por favor atienda lo siguiente para continuar: \n"+error_msg);

        }else{
            new asyncVerificarPassCode().execute();
        }
        view.setEnabled(true);
    }

    /**
     * Sends the reset request for numberValue and reports the server's answer in a dialog.
     */
    public class asyncSendRestablecer extends AsyncTask<String, Integer, Void>{

        /**
         * Set on the worker thread in doInBackground and read on the UI thread in onPostExecute.
         * AsyncTask makes the write visible there.
         */
        private int http_result;

        @Override
        protected void onPreExecute() {

            DialogHelper.getInstance().showNotification(SolicitarreestablecerActivity.this, "Se está enviando su solicitud, por favor espere un momento.");
        }

        @Override
        protected void onPostExecute(Void result) {

            // The waiting notice from onPreExecute is closed first, so it never stays under the
            // result dialog.
            DialogHelper.getInstance().closeNotification();

            // Any value other than the four named results, for example a failed connection, falls
            // to default and shows the connection-problem dialog.
            switch (http_result){
                case GlobalVars.HTTP_RESULT_ERROR_MISSING_DATA:
                    DialogHelper.getInstance().alertDialog(SolicitarreestablecerActivity.this, "????", "No se recibieron todos los datos, por favor revise que ingreso todo correctamente.");
                    break;
                case GlobalVars.HTTP_RESULT_NO_FOUNT_RECORD:
                    DialogHelper.getInstance().alertDialog(SolicitarreestablecerActivity.this, "Algo no va bien", "EL número que ingreso no se encuentra en nuestros registros");
                    break;
                case GlobalVars.HTTP_RESULT_ERROR_DB_PROCESS:
                    DialogHelper.getInstance().alertDialog(SolicitarreestablecerActivity.this,"Lo sentimos", "Ocurrió un error y no se pudo completar la solicitud, intentelo nuevamente.");
                    break;
                case GlobalVars.HTTP_RESULT_OK:
                    DialogHelper.getInstance().alertDialog(SolicitarreestablecerActivity.this,"En hora buena", "Todo marcha bien, dentro de poco recibirá un sms o un email con el código para poder restablecer su cuenta, dicho código ingreselo en la casilla inferior.");
                    break;
                default:
                    DialogHelper.getInstance().alertDialog(SolicitarreestablecerActivity.this,"Envío fallido", "Parece que hay problemas con su conexión de internet");
                    break;
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            HttpRequestHelper REQUEST = new HttpRequestHelper(SolicitarreestablecerActivity.this);
            // The params are ignored. The number comes from the activity field set by
            // actionButtonSolicitar.
            http_result = REQUEST.sendRestablecerPass(numberValue);

            return null;
        }
    }

    /**
     * Sends codeValue for verification and, if it is accepted, moves on to the password update
     * screen.
     */
    public class asyncVerificarPassCode extends AsyncTask<String, Integer, Void>{

        private int http_result;

        @Override
        protected void onPreExecute() {

            DialogHelper.getInstance().showNotification(SolicitarreestablecerActivity.this, "Verificando código.");
        }

        @Override
        protected void onPostExecute(Void result) {

            DialogHelper.getInstance().closeNotification();

            switch (http_result){
                case GlobalVars.HTTP_RESULT_ERROR_MISSING_DATA:
                    DialogHelper.getInstance().alertDialog(SolicitarreestablecerActivity.this, "Ups!", "No se recibieron todos los datos, por favor revise que ingreso todo correctamente.");
                    break;
                case GlobalVars.HTTP_RESULT_NO_FOUNT_RECORD:
                    DialogHelper.getInstance().alertDialog(SolicitarreestablecerActivity.this, "Algo no anda bien", "El código ingresado no es el correcto o ha caducado");
                    break;
                case GlobalVars.HTTP_RESULT_ERROR_DB_PROCESS:
                    DialogHelper.getInstance().alertDialog(SolicitarreestablecerActivity.this,"Estamos apenados", "Ocurrió un error y no se pudo completar la solicitud, intentelo nuevamente.");
                    break;
                case GlobalVars.HTTP_RESULT_OK:

                    // Only the OK result navigates. The code is not passed in the Intent.
                    Intent iUpdate = new Intent(SolicitarreestablecerActivity.this, ActualizarpasswordActivity.class);
                    startActivity(iUpdate);

                    break;
                default:
                    DialogHelper.getInstance().alertDialog(SolicitarreestablecerActivity.this,"Envío fallido", "Parece que hay problemas con su conexión de internet");
                    break;
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            HttpRequestHelper REQUEST = new HttpRequestHelper(SolicitarreestablecerActivity.this);
            // Reads codeValue, which actionButtonVerificarCodigo set before calling execute().
            http_result = REQUEST.verificarPassCode(codeValue);

            return null;
        }
    }
}
