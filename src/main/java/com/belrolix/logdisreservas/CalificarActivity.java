/*
 * Collects a rating chosen from four radio buttons and sends it in the background through
 * HttpRequestHelper.sendCalificacion. On each resume it cancels the notification whose id is
 * GCMIntentService.TYPE_NOTIFICATION_FINAL_CARRERA. When the task ends, whatever the result code,
 * it finishes BuscandounidadActivity and VehiculoencaminoActivity through their static references
 * if they report open. It then clears the stored request in GlobalVars, closes the progress
 * notification and closes itself.
 */
package com.belrolix.logdisreservas;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrolix.services.GCMIntentService;
import com.belrolix.services.HttpRequestHelper;
import com.belrolix.util.DialogHelper;

public class CalificarActivity extends ActionBarActivity {

    RadioGroup calificacionRG;
    private String TAG = "CALIFICAR_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calificar);

        calificacionRG = (RadioGroup) findViewById(R.id.radio_group_calificacion);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calificar, menu);
        // Returns true, so unlike the other screens here this menu is displayed.
        return true;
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

    @Override
    protected void onResume() {
        super.onResume();
        //Borrar la notificación de la solicitud
        try {
            if(GlobalVars.DEBUG_STATUS){ Log.i(TAG, "Eliminando Notification Task"); }
            // Any failure getting the service or cancelling the notification is caught and
            // printed, so resuming continues either way.
            final NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(GCMIntentService.TYPE_NOTIFICATION_FINAL_CARRERA);
        } catch (Exception writeException) {
            writeException.printStackTrace();
        }
    }

    public void actionButtonCalificar(View view){
        //Obtenemos la id del button seleccionado
        int selectID = calificacionRG.getCheckedRadioButtonId();
        // With nothing checked the id is -1, findViewById returns null, and the switch falls to
        // default, so no request is sent and no log is written.
        RadioButton seleccionado = (RadioButton) findViewById(selectID);

        //Objeto de la clase asyncSendCalificacion
        AsyncTask<Integer, Integer, Void> async = new asyncSendCalificacion();

        //Verificar qué button se seleccionó
        switch (selectID){
            case R.id.calificacion1:
                // The chosen GlobalVars constant becomes params[0] in doInBackground.
                async.execute(GlobalVars.PREF_CALIFICACION_EXCELENTE);
                break;

            case R.id.calificacion2:
                async.execute(GlobalVars.PREF_CALIFICACION_BUENA);
                break;

            case R.id.calificacion3:
                async.execute(GlobalVars.PREF_CALIFICACION_REGULAR);
                break;

            case R.id.calificacion4:
                async.execute(GlobalVars.PREF_CALIFICACION_MALA);
                break;

            default:
                break;
        }

        if(GlobalVars.DEBUG_STATUS && seleccionado != null){ Log.i(TAG, "> "+seleccionado.getText());}
    }



    public class asyncSendCalificacion extends AsyncTask<Integer, Integer, Void> {

        //Result code
        private int http_result;

        @Override
        protected void onPreExecute() {
            DialogHelper.getInstance().showNotification(CalificarActivity.this, "Estamos recibiendo la calificación que realizaste, gracias!");
        }

        @Override
        protected void onPostExecute(Void result) {

            //Cerrar activities existentes mediante su static var
            if(BuscandounidadActivity.activityIsOpen()){
                // activityIsOpen reads a static flag; for BuscandounidadActivity that flag is
                // cleared in its onPause, so that screen is finished here only while its flag is
                // still true.
                BuscandounidadActivity.ActivityThis.finish();
            }

            if(VehiculoencaminoActivity.activityIsOpen()){
                VehiculoencaminoActivity.ActivityThis.finish();
            }

            //Borrar la solicitud actual de App prefs
            GlobalVars.getInstance().clearSolicitud(CalificarActivity.this);

            //Eliminar notification
            DialogHelper.getInstance().closeNotification();

            // Closing this screen last lets the closeNotification call above finish while the
            // activity is still alive.
            CalificarActivity.this.finish();
        }

        @Override
        protected Void doInBackground(Integer... params) {

            // Only the first argument is read; the click handler passes exactly one constant per
            // execute.
            int calificacion =  params[0];

            HttpRequestHelper REQUEST = new HttpRequestHelper(CalificarActivity.this);
            http_result = REQUEST.sendCalificacion(calificacion);

            return null;
        }
    }
}
