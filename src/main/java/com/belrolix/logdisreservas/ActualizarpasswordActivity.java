/*
 * Lets the user set a new password. The button handler reads and trims both inputs into shared
 * fields. verificarCampos checks them and lists every problem in one dialog. Only when the check
 * passes does an AsyncTask send the new password through HttpRequestHelper, reading newpassValue
 * from the activity on its background thread. On success it shows a toast, closes this screen and
 * opens LoginActivity; any other result code opens an alert dialog instead.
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
import android.widget.Toast;

import com.belrolix.services.HttpRequestHelper;
import com.belrolix.util.DialogHelper;

public class ActualizarpasswordActivity extends ActionBarActivity {

    EditText input_newpass, input_newpass_confirm;

    /**
     * Trimmed copies of both inputs, set by actionButtonActualizarPass before verificarCampos and
     * the background task read them, so they must be filled before execute is called.
     */
    String newpassValue, newpassConfirmValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actualizarpassword);

        //Instancia de campos en pantalla
        input_newpass = (EditText) findViewById(R.id.input_newpass);
        input_newpass_confirm = (EditText) findViewById(R.id.input_newpass_confirm);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actualizarpassword, menu);
        // Returning false means the inflated menu is not displayed.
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

    public void actionButtonActualizarPass(View view){
        // The clicked view is disabled while the fields are read and checked.
        view.setEnabled(false);

        newpassValue = input_newpass.getText().toString().trim();
        newpassConfirmValue = input_newpass_confirm.getText().toString().trim();

        //Verificar la longitud y coincidencia de los campos
        boolean verificacion = verificarCampos();
        if(verificacion){
            new asyncActualizarPass().execute();
        }
        // Re-enabled as soon as execute returns, which only starts the task, so the button is
        // usable again while the request is still running.
        view.setEnabled(true);
    }

    /**
     * Runs every check instead of stopping at the first, so all problems are gathered into one
     * message. Example: "abc" and "abd" give three errors (first field short, confirmation short,
     * mismatch), and the confirmation field keeps the mismatch text because the later setError
     * replaces the earlier one.
     */
    public boolean verificarCampos() {
        boolean valid = false;
        int error_count = 0;
        String error_message = "";

        boolean isValid_pass = false, isValid_pass_confirm = false;

        // A length greater than 7 after trimming means at least 8 characters; an empty field gives
        // length 0 and fails.
        if (newpassValue.length() > 7) {
            isValid_pass = true;
        }
        if (newpassConfirmValue.length() > 7) {
            isValid_pass_confirm = true;
        }

        if(!isValid_pass){
            input_newpass.setError("Ingrese su nueva contraseña, recuerde que debe contener al menos 8 caracteres");
            error_message += "\n- La contraseña debe contener al menos 8 caracteres";
            error_count += 1;
        }

        if(!isValid_pass_confirm){
            input_newpass_confirm.setError("Repita su contraseña");
            error_message += "\n- Confirme su contraseña";
            error_count += 1;
        }

        // Compares the trimmed values, so surrounding spaces typed in either field do not cause a
        // mismatch.
        if(!newpassValue.equals(newpassConfirmValue)){
            input_newpass_confirm.setError("No concuerdan las contraseñas");
            error_message += "\n- La contraseña de confirmación no concuerda";
            error_count += 1;
        }


        // valid stays false unless no error was counted, so the caller starts the request only for
        // two equal values of 8 or more characters.
        if(error_count > 0){
            DialogHelper.getInstance().alertDialog(this, "Ups!", "Por favor atienda lo siguiente para continuar: \n"+error_message);
        }else{
            valid = true;
        }

        return valid;
    }


    public class asyncActualizarPass extends AsyncTask<String, Integer, Void> {
        /**
         * Written by doInBackground and read by onPostExecute, which AsyncTask runs on the UI
         * thread after the background step ends.
         */
        private int http_result;

        @Override
        protected void onPreExecute() {
            DialogHelper.getInstance().showNotification(ActualizarpasswordActivity.this, "Actualizando contraseña...");
        }

        @Override
        protected void onPostExecute(Void result) {
            DialogHelper.getInstance().closeNotification();

            // Any code other than the four listed cases falls to the default message.
            switch (http_result){
                case GlobalVars.HTTP_RESULT_OK:
                    Toast.makeText(ActualizarpasswordActivity.this, "La contraseña se actualizó con éxito", Toast.LENGTH_LONG).show();
                    Intent iLogin = new Intent(ActualizarpasswordActivity.this, LoginActivity.class);
                    finish();
                    // finish is requested before startActivity, so this screen leaves the back
                    // stack and back from the login screen does not return here.
                    startActivity(iLogin);
                    break;

                case GlobalVars.HTTP_RESULT_ERROR_DB_PROCESS:
                    DialogHelper.getInstance().alertDialog(ActualizarpasswordActivity.this, "Lo sentimos", "Ocurrió un error y no se pudo completar la solicitud, intentelo nuevamente.");
                    break;

                case GlobalVars.HTTP_RESULT_ERROR_MISSING_DATA:
                    DialogHelper.getInstance().alertDialog(ActualizarpasswordActivity.this, "????", "No se recibieron todos los datos, por favor revise que ingreso todo correctamente.");
                    break;

                case GlobalVars.HTTP_RESULT_NO_FOUNT_RECORD:
                    DialogHelper.getInstance().alertDialog(ActualizarpasswordActivity.this, "Algo no va bien", "No se encontró el usuario");
                    break;

                default:
                    DialogHelper.getInstance().alertDialog(ActualizarpasswordActivity.this, "Envío fallido", "Parece que hay problemas con su conexión de internet");
                    break;
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpRequestHelper REQUEST = new HttpRequestHelper(ActualizarpasswordActivity.this);
            // Runs off the UI thread; it only stores the code, and all dialogs wait for
            // onPostExecute.
            http_result = REQUEST.actualizarPassword(newpassValue);

            return null;
        }
    }

}
