package com.belrolix.logdisreservas;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.belrolix.services.HttpRequestHelper;
import com.belrolix.util.DialogHelper;

/**
 * Dialog-style confirmation for cancelling the current request. Back presses and outside taps are
 * ignored, so the user must choose one of the two buttons.
 */
public class CancelarsolicitudActivity extends Activity {

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_cancelarsolicitud);
        // setFinishOnTouchOutside requires API 11.
        this.setFinishOnTouchOutside(false);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cancelarsolicitud, menu);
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

    //Desactivar botón de atrás
    @Override
    public void onBackPressed() {

    }

    public void actionButtonCancelarSolicitud(View view){
        // Each tap starts a new task, so repeated taps send repeated cancel requests.
        new asyncCancelarSolicitud().execute();
    }

    public void actionButtonCancelarAccion(View view){
        //Terminar la activity
        this.finishActivity();
    }


    public void finishActivity(){
        //Terminar la activity
        this.finish();
    }


    public class asyncCancelarSolicitud extends AsyncTask<String, Integer, Void> {
        private int http_result;

        @Override
        protected void onPreExecute() {
            DialogHelper.getInstance().showNotification(CancelarsolicitudActivity.this, "Cancelando solicitud...");
        }

        @Override
        protected void onPostExecute(Void result) {
            DialogHelper.getInstance().closeNotification();

            switch (http_result){
                case GlobalVars.HTTP_RESULT_OK:
                // Code 8 is handled like success, so the locally stored request is cleared for it
                // too.
                case GlobalVars.HTTP_RESULT_NO_FOUNT_RECORD:
                    //Borrar datos de la solicitud actual en las preferencias de la APP
                    GlobalVars.getInstance().clearSolicitud(CancelarsolicitudActivity.this);
                    //Redirigir al activity principal
                    Intent iMapa = new Intent(CancelarsolicitudActivity.this, MapaActivity.class);
                    finish();
                    startActivity(iMapa);
                    break;

                // Any other code keeps the stored request and this screen, so the user can retry.
                default:
                    DialogHelper.getInstance().alertDialog(CancelarsolicitudActivity.this, "Cancelación fallida", "Parece que hay problemas con su conexión de internet");
                    break;
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            HttpRequestHelper REQUEST = new HttpRequestHelper(CancelarsolicitudActivity.this);
            http_result = REQUEST.requestCancel();

            return null;
        }
    }
}
